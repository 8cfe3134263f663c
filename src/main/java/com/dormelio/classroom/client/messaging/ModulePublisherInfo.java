package com.dormelio.classroom.client.messaging;

import javax.swing.Icon;

/**
 * What a module tells its message publishers about itself.
 */
public interface ModulePublisherInfo
{
	/** @return the module's icon */
	Icon getModuleIcon();

	/** @return the module's unique name */
	String getNameOfModule();

	/** @return the module's name for the user */
	String getDisplayNameOfModule();
}
