package com.dormelio.framework.session.listener.event;

import com.dormelio.framework.session.CRAnnotation;

import java.util.EventObject;

/**
 * An annotation changed; the source is the session.
 */
public class CRAnnotationChangeEvent extends EventObject
{
	private final CRAnnotation annotation;

	/**
	 * Creates the event.
	 */
	public CRAnnotationChangeEvent(Object source, CRAnnotation annotation)
	{
		super(source);
		this.annotation = annotation;
	}

	/**
	 * Returns the annotation with its new value.
	 */
	public CRAnnotation getNewAnnotation()
	{
		return annotation;
	}
}
