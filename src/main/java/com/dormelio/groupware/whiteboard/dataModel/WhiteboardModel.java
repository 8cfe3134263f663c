package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.MediaCache;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

/**
 * A whiteboard read from a file: its top screens, outside the data model until the user places
 * them. The file's media are taken into the context's media cache first, so the images find them.
 */
public class WhiteboardModel extends ScreenModel
{
	static final String WBD_NAME = "Whiteboard";

	/**
	 * An empty whiteboard.
	 */
	public WhiteboardModel(WhiteboardContext context)
	{
		super(context, WBD_NAME);
	}

	/**
	 * A loaded whiteboard limits nothing: it offers no terms, so its screens' empty terms take
	 * their defaults.
	 */
	@Override
	public ACLTerm getACLTerm(String name)
	{
		return null;
	}

	/**
	 * Takes the media cache, then makes a screen of each other child element.
	 */
	@Override
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress) throws Exception
	{
		WBElement cache = (WBElement) element.getChild(MediaCache.ELEMENT);
		if (cache != null)
		{
			context.getMediaCache().readMediaCache(cache);
		}
		for (Object child : element.getChildren())
		{
			WBElement childElement = (WBElement) child;
			RegisteredTemplate node = context.getTemplateRegistry().templateFactory(childElement.getName(),
				childElement, progress);
			if (node instanceof ScreenModel)
			{
				add((ScreenModel) node);
			}
		}
		return this;
	}
}
