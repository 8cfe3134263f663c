package com.dormelio.framework.session.listener;

import com.dormelio.framework.session.listener.event.CRAnnotationChangeEvent;

/**
 * Is told when a participant's annotation changes.
 */
public interface CRAnnotationChangeListener
{
	/**
	 * Called after the value of an annotation changed.
	 */
	void onAnnotationValueChange(CRAnnotationChangeEvent e);
}
