package com.dormelio.groupware.whiteboard.attributes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.BasicStroke;

import org.junit.jupiter.api.Test;

/**
 * A merged stroke has the dashes of the stroke merged, not the widened ones drawn.
 */
class ToolStrokeTest
{
	@Test
	void mergeKeepsDashes()
	{
		ToolStroke dashed = new ToolStroke(null, 2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f,
			new float[] {4.0f, 4.0f}, 0.0f);
		ToolStroke merged = new ToolStroke(null);
		merged.merge(dashed);
		assertArrayEquals(new float[] {4.0f, 4.0f}, merged.getDashArray());
		assertArrayEquals(((BasicStroke) dashed.getStroke()).getDashArray(),
			((BasicStroke) merged.getStroke()).getDashArray());
	}
}
