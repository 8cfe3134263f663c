/*
 * Checks how HintEnum values are numbered inside a HintEnumSet and how numeric and list hint types
 * treat values out of bounds. In these assertions validate returns null on rejection and the
 * parsed value otherwise.
 */
package com.dormelio.framework.feature.hints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rules of hint values: enumeration numbering and numeric bounds.
 */
class HintTypesTest
{
	@Test
	void unnumberedValuesBeforeTheFirstOrdinalCountBackFromIt()
	{
		HintEnum x = new HintEnum("x");
		HintEnum b = new HintEnum("b");
		HintEnumSet set = new HintEnumSet("e", List.of(x, new HintEnum("a", 5), b, new HintEnum("c", 7)));

		// x stands before a(5) and gets 4; b follows a and gets 6; c keeps its own 7.
		assertEquals(4, x.getOrdinal());
		assertEquals(6, b.getOrdinal());
		assertEquals("e[x(4),a(5),b(6),c(7)]", set.toString());
	}

	@Test
	void outOfRangeNumbersAreRejected()
	{
		LocalizationContext none = LocalizationContext.NONE;

		assertNull(new HintTypeInteger().setMaxValue(10).validate("11", none, null));
		assertNull(new HintTypeFloat().setMinValue(0f).validate("-0.5", none, null));
		// One element out of range, 11, rejects the whole list.
		assertNull(new HintTypeList(new HintTypeInteger().setMaxValue(10)).validate("1,11", none, null));
		assertEquals(List.of(1, 10), new HintTypeList(new HintTypeInteger().setMaxValue(10))
			.validate("1,10", none, null));
	}
}
