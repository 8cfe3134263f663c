package com.dormelio.framework.feature;

/**
 * Event describing a change to the elements of a {@link ListFeature},
 * delivered through the {@link ListElementChangeListener} interface.
 */
public class ListElementChangeEvent
    extends FeatureEvent
{
    /**
     * The whole-list constructor leaves these defaults, so a null element with index -1 marks an
     * event about the entire list.
     */
    private Object  element = null;
    private int     index = -1;

    /**
     * Constructs a non-specific new <code>ListElementChangeEvent</code>,
     * usually in response to some major change to the entire list.
     *
     * @param <T> - the list element type
     * @param source the {@link Feature} producing the event
     */
    public <T> ListElementChangeEvent(ListFeature<T> source)
    {
        super(source);
    }

    /**
     * Constructs a new <code>ListElementChangeEvent</code>.
     *
     * @param <T> - the list element type
     * @param source the {@link Feature} producing the event
     * @param element the element added, removed or changed
     * @param index the index of the element in the list
     */
    public <T> ListElementChangeEvent(ListFeature<T> source, T element, int index)
    {
        super(source);
        // Stored as Object, so the element type T is lost and listeners must cast it.
        this.element = element;
        // Not range-checked here; the value is whatever the producing ListFeature passes in.
        this.index = index;
    }

    /**
     * Return the element added, removed or changed. This may be {@code null}
     * when the entire list was affected.
     * @return the element, or {@code null}
     */
    public Object getElement()
    {
        return element;
    }

    /**
     * Method to return the element index. This value is set to {@code -1}
     * when the entire list was affected.
     *
     * @return element index or {@code -1}
     */
    public int getIndex()
    {
        return index;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return "ListElementEvent [element=" + element + ", index=" + index + "]";
    }


}
