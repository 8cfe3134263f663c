package com.dormelio.classroom.client.messaging;

import java.util.List;

import javax.swing.Icon;

/**
 * Describes a publisher: its names, icon, module and the message types it sends.
 */
public class MessagePublisherMetadata
{
	private String publisherDisplayName;
	private String publisherUniqueName;
	private Icon publisherIcon;
	private String moduleName;
	private String moduleDisplayName;
	private List<MessageType> supportedTypes;

	/** @return the publisher's name for the user */
	public String getPublisherDisplayName()
	{
		return publisherDisplayName;
	}

	/** @param name the publisher's name for the user */
	public void setPublisherDisplayName(String name)
	{
		publisherDisplayName = name;
	}

	/** @return the publisher's unique name */
	public String getPublisherUniqueName()
	{
		return publisherUniqueName;
	}

	/** @param name the publisher's unique name */
	public void setPublisherUniqueName(String name)
	{
		publisherUniqueName = name;
	}

	/** @return the publisher's icon */
	public Icon getPublisherIcon()
	{
		return publisherIcon;
	}

	/** @param icon the publisher's icon */
	public void setPublisherIcon(Icon icon)
	{
		publisherIcon = icon;
	}

	/** @return the module's unique name */
	public String getModuleName()
	{
		return moduleName;
	}

	/** @param name the module's unique name */
	public void setModuleName(String name)
	{
		moduleName = name;
	}

	/** @return the module's name for the user */
	public String getModuleDisplayName()
	{
		return moduleDisplayName;
	}

	/** @param name the module's name for the user */
	public void setModuleDisplayName(String name)
	{
		moduleDisplayName = name;
	}

	/** @return the message types the publisher sends */
	public List<MessageType> getPublisherSupportedMessageTypes()
	{
		return supportedTypes;
	}

	/** @param types the message types the publisher sends */
	public void setPublisherSupportedMessageTypes(List<MessageType> types)
	{
		supportedTypes = types;
	}
}
