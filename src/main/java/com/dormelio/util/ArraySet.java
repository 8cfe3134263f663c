package com.dormelio.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A small set kept in an array list, iterated in the order its elements were added.
 *
 * @param <E> the element type
 */
public class ArraySet<E> extends AbstractSet<E>
{
	/** The elements. */
	private final ArrayList<E> elements = new ArrayList<E>();

	/**
	 * Adds an element that is not already in the set.
	 *
	 * @param e the element
	 * @return true if it was added
	 */
	@Override
	public boolean add(E e)
	{
		if (elements.contains(e))
			return false;
		return elements.add(e);
	}

	@Override
	public Iterator<E> iterator()
	{
		return elements.iterator();
	}

	@Override
	public int size()
	{
		return elements.size();
	}
}
