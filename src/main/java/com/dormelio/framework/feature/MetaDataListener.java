package com.dormelio.framework.feature;

/**
 * Receives the changes of a feature's meta data (name, enabled state, icons, value...).
 */
public interface MetaDataListener
{
	/**
	 * @param e the change, its id names the property that changed
	 */
	void metaDataChanged(MetaDataEvent e);
}
