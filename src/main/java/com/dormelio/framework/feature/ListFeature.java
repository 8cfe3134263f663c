package com.dormelio.framework.feature;

import com.dormelio.util.event.FiringFunctor;
import com.dormelio.util.event.ListenerRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A feature holding a list of elements; listeners are told of each element added.
 *
 * @param <T> the element type
 */
public class ListFeature<T>
	extends AbstractFeature
{
	private final List<T> elements = new ArrayList<T>();
	private final ListenerRegistry<ListElementChangeListener> listListeners =
		new ListenerRegistry<ListElementChangeListener>(throwableProxy);

	/**
	 * Appends an element and fires elementAdded.
	 *
	 * @param element element to add
	 */
	public void add(T element)
	{
		int index;
		synchronized (elements)
		{
			elements.add(element);
			index = elements.size() - 1;
		}
		final ListElementChangeEvent e = new ListElementChangeEvent(this, element, index);
		listListeners.fire(new FiringFunctor<ListElementChangeListener>()
		{
			@Override
			public void fire(ListElementChangeListener l)
			{
				l.elementAdded(e);
			}
		});
	}

	/**
	 * @return a copy of the elements
	 */
	public List<T> getElements()
	{
		synchronized (elements)
		{
			return Collections.unmodifiableList(new ArrayList<T>(elements));
		}
	}

	/** @param l listener to add */
	public void addListElementChangeListener(ListElementChangeListener l)
	{
		listListeners.add(l);
	}
}
