/*
 * Checks several widgets from this package: a menu button filled when clicked, a timer field, a
 * button group that can be cleared, a placeholder that takes a sibling's height, the disabled form
 * of an icon, and the separator line of a labeled border. The widgets in the first test are built
 * and used on the event thread inside invokeAndWait, and the frame is disposed in finally.
 */
package com.dormelio.gui.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.gui.swing.CButtonGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The widgets of the library, and the rules their drawing and sizing rest on.
 */
@Timeout(value = 30, unit = TimeUnit.SECONDS)
class WidgetsTest
{
	/** An icon whose left half is black and right half white. */
	private static final Icon HALVES = new Icon()
	{
		// Paints 8 by 4 pixels, black over x 0..3 and white over x 4..7, so the probes at (1, 1)
		// and (6, 1) land one in each half.
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(Color.BLACK);
			g.fillRect(x, y, 4, 4);
			g.setColor(Color.WHITE);
			g.fillRect(x + 4, y, 4, 4);
		}

		@Override
		public int getIconWidth()
		{
			return 8;
		}

		@Override
		public int getIconHeight()
		{
			return 4;
		}
	};

	@Test
	void menuButtonTimerFieldAndButtonGroup() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			JFrame f = new JFrame();
			try
			{
				int[] populated = new int[1];
				CMenuButton btn = new CMenuButton("More")
				{
					private static final long serialVersionUID = 1L;

					@Override
					public void populateMenu()
					{
						// The counter shows populateMenu ran once for the one click, and the
						// single added item is what getMenuComponents returns.
						populated[0]++;
						add(new JMenuItem("Item"));
					}

					@Override
					public void clearMenu()
					{
						removeAll();
					}
				};
				f.add(btn);
				f.pack();
				f.setVisible(true);
				btn.doClick();
				assertEquals(1, populated[0]);
				assertEquals(1, btn.getMenuComponents().length);

				TimerFormattedTextField timer = new TimerFormattedTextField();
				// 3725 seconds is 3600 (one hour) plus 120 (two minutes) plus 5 seconds, shown as
				// 01:02:05.
				timer.setValue(3725L);
				assertEquals("01:02:05", timer.getText());
				assertEquals(3725L, timer.getTotalSeconds());

				CButtonGroup group = new CButtonGroup();
				JToggleButton a = new JToggleButton("a");
				group.add(a);
				a.setSelected(true);
				group.clearSelection();
				assertFalse(a.isSelected());
				assertNull(group.getSelection());
			}
			catch (Exception e)
			{
				// The Runnable cannot throw checked exceptions, so a failure is wrapped here to
				// leave it and surface through invokeAndWait as an InvocationTargetException.
				throw new IllegalStateException(e);
			}
			finally
			{
				f.dispose();
			}
		});
	}

	@Test
	void placeholderTakesTheHeightOfTheAddedChild()
	{
		JPanel panel = new JPanel(new FlowLayout());
		GrowableHeightPlaceholder holder = new GrowableHeightPlaceholder();
		panel.add(holder);
		// The placeholder must listen to the panel before the child is added, or it misses the add
		// event; the child's preferred height of 300 then becomes the holder's.
		panel.addContainerListener(holder);
		JLabel child = new JLabel("x");
		child.setPreferredSize(new java.awt.Dimension(50, 300));
		panel.add(child);
		assertEquals(300, holder.getPreferredSize().height);
	}

	@Test
	void disabledIconKeepsWhiteAndHalvesBlack()
	{
		Icon disabled = DisabledIcon.getDisabledIcon(HALVES, new JLabel());
		BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		disabled.paintIcon(null, g, 0, 0);
		g.dispose();
		// 0xff808080 is opaque mid gray: the black half is lifted halfway toward white, while the
		// white half stays pure white.
		assertEquals(0xff808080, img.getRGB(1, 1));
		assertEquals(0xffffffff, img.getRGB(6, 1));
	}

	@Test
	void labeledBorderSeparatorFollowsTheBorderPosition()
	{
		JPanel panel = new JPanel();
		panel.setBackground(new Color(200, 200, 200));
		LabeledBorder border = new LabeledBorder(null, "Title");
		int band = border.getBorderInsets(panel).top;
		BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 120);
		border.paintBorder(panel, g, 10, 30, 150, 80);
		g.dispose();
		// The border is painted from y 30, so its separator is expected on the last row of the top
		// band, 30 + band - 1; x 155 lies inside the border's x range of 10..159. The probe at
		// (100, band - 1) is where the line would fall if it were drawn from y 0, and it must stay
		// white.
		int line = 30 + band - 1;
		assertEquals(Color.GRAY.getRGB(), img.getRGB(155, line));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(100, band - 1));
		assertTrue(band > 8);
	}
}
