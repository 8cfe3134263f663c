package com.dormelio.framework.feature.hints;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class manages a set of {@link HintEnum}s (enumeration values) assigned
 * to a {@link HintType} as the possible list of legal values.
 */
public class HintEnumSet
{
	/**
	 * Name of this enumeration.
	 */
	private String name;

	/**
	 * Map of enumeration values indexed by enum value name.
	 */
	private Map<String, HintEnum> byName = new HashMap<String, HintEnum>();

	/**
	 * Map of enumeration values indexed by enum value ordinal.
	 */
	private Map<Integer, HintEnum> byOrdinal = new TreeMap<Integer, HintEnum>();

	/**
	 * Create the enumeration set.
	 * @param name the name of the enumeration
	 * @param values the list of initial enumeration values
	 */
	HintEnumSet(String name, List<HintEnum> values)
	{
		this.name = name;

		// First pass checks whether the explicit ordinals leave room for the unnumbered values
		// between them. span counts unnumbered values since the last explicit value that fitted;
		// last holds that value.
		HintEnum last = null;
		boolean outOfOrder = false;
		boolean hasOrdinals = true;
		int span = 0;
		int initial = 1;
		for (HintEnum v : values)
		{
			if (v.hasOrdinal())
			{
				if (last == null)
				{
					last = v;
					// Unnumbered values before the first explicit ordinal count back from it: [a,
					// b, c(5)] gives initial 3, so a=3 and b=4. This can reach zero or below.
					initial = (v.getOrdinal() - span);
					span = 0;
				}
				else
				{
					// The gap must be larger than span; with a(2), b, c(3) there is no free
					// ordinal left for b.
					if (last.getOrdinal() + span >= v.getOrdinal())
						outOfOrder = true;
					else
					{
						last = v;
						span = 0;
					}
				}
			}
			else
			{
				hasOrdinals = false;
				span++;
			}
		}

		if (hasOrdinals)
		{
			// Every value is numbered, so input order does not matter, but names and ordinals must
			// both be unique.
			for (HintEnum v : values)
			{
				String vName = v.toString();
				Integer vOrd = v.getOrdinal();

				if (byName.containsKey(vName))
					throw new IllegalArgumentException("Duplicate enumeration value name '" + vName + "'");
				if (byOrdinal.containsKey(vOrd))
					throw new IllegalArgumentException("Duplicate enumeration value ordinal '" + vOrd + "'");

				byName.put(vName, v);
				byOrdinal.put(vOrd, v);
				v.setEnumeration(this);
			}
		}
		else if (outOfOrder)
		{
			// Explicit ordinals are claimed first, then unnumbered values take the lowest free
			// ordinals from 1, so a(2), b, c(3) gives b=1.
			for (HintEnum v : values)
			{
				if (v.hasOrdinal())
				{
					String vName = v.toString();
					Integer vOrd = v.getOrdinal();

					if (byName.containsKey(vName))
						throw new IllegalArgumentException("Duplicate enumeration value name '" + vName + "'");
					if (byOrdinal.containsKey(vOrd))
						throw new IllegalArgumentException("Duplicate enumeration value ordinal '" + vOrd + "'");

					v.setEnumeration(this);
					byName.put(vName, v);
					byOrdinal.put(vOrd, v);
				}
			}
			int ordinal = 1;
			for (HintEnum v : values)
			{
				if (! v.hasOrdinal())
				{
					String vName = v.toString();
					if (byName.containsKey(vName))
						throw new IllegalArgumentException("Duplicate enumeration value name '" + vName + "'");
					while (byOrdinal.containsKey(ordinal))
						ordinal++;
					v.setOrdinal(ordinal++);
					v.setEnumeration(this);

					byName.put(vName, v);
					byOrdinal.put(v.getOrdinal(), v);
				}
			}
		}
		else
		{
			// Each explicit ordinal restarts the count after itself, so [a, b(5), c] gives 4, 5,
			// 6, and a list with no ordinals gives 1..n.
			int ordinal = initial;
			for (HintEnum v : values)
			{
				if (v.hasOrdinal())
				{
					ordinal = v.getOrdinal() + 1;
				}
				else
				{
					v.setOrdinal(ordinal++);
				}
				v.setEnumeration(this);

				String vName = v.toString();
				if (byName.containsKey(vName))
					throw new IllegalArgumentException("Duplicate enumeration value name '" + vName + "'");

				byName.put(vName, v);
				byOrdinal.put(v.getOrdinal(), v);
			}
		}
	}

	/**
	 * Return the name of this enumeration type.
	 * @return the name value
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Return the {@link HintEnum} instance with the specified name.
	 * @param name the name of the requested instance
	 * @return the instance or {@code null} if not found
	 */
	public HintEnum get(String name)
	{
		return byName.get(name);
	}

	/**
	 * Return the {@link HintEnum} instance with the specified ordinal.
	 * @param ordinal the ordinal of the requested instance
	 * @return the instance or {@code null} if not found
	 */
	public HintEnum get(int ordinal)
	{
		return byOrdinal.get(ordinal);
	}

	@Override
	public String toString()
	{
		// Values are listed by ascending ordinal, e.g. "size[small(1),large(2)]".
		StringBuilder builder = new StringBuilder(name);

		char sep = '[';
		for (HintEnum value : byOrdinal.values())
		{
			builder.append(sep);
			builder.append(value.toString());
			builder.append('(');
			builder.append(value.getOrdinal());
			builder.append(')');
			sep = ',';
		}
		if (byOrdinal.isEmpty())
			builder.append('[');
		builder.append(']');

		return builder.toString();
	}
}
