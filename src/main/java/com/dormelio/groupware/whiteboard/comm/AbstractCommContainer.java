package com.dormelio.groupware.whiteboard.comm;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;

public abstract class AbstractCommContainer extends RegisteredTemplate
{
	public AbstractCommContainer(WhiteboardContext context)
	{
		// Falls back to the generic name; a descendant needs the two-argument form so the
		// TemplateRegistry finds its own templateFactory.
		this(context, "_CommContainer");
	}

	/**
	 * Creates an abstract base class for communication containers such as AddObject and AttributeChange.
	 * A descendent must pass its RegisterTemplate name into this constructor.  The name allows the
	 * TemplateRegistry to reference the proper templateFactory.
	 *
	 * @param context
	 * @param templateName the name to be applied for this RegisteredTemplate.
	 */
	public AbstractCommContainer(WhiteboardContext context, String templateName)
	{
		setName(templateName);
		setContext(context);
	}
}
