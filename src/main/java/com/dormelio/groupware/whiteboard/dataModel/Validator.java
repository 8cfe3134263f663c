package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.util.log.LogSupport;

import java.util.Iterator;

/**
 * Checks the structure of a data model: every node is mapped under its ID and is a child of its
 * parent, and every term of a screen belongs to it. Faults are logged.
 */
public final class Validator
{
	private Validator()
	{
	}

	/**
	 * Checks the data model of a context.
	 *
	 * @param where names the check in the log
	 * @return true if no fault was found
	 */
	public static boolean validate(String where, WhiteboardContext context)
	{
		log("Validating: " + where);
		boolean valid = validate(context.getDataModel().getRoot(), context);
		log(where + (valid ? ": valid" : ": faults found"));
		return valid;
	}

	private static boolean validate(WBNode node, WhiteboardContext context)
	{
		boolean valid = true;
		if (node instanceof ScreenModel)
		{
			ScreenModel screen = (ScreenModel) node;
			for (String name : ScreenModel.TERM_NAMES)
			{
				ACLTerm term = screen.getACLTerm(name);
				valid = setValid(valid, term != null && term.validate(screen));
			}
		}
		for (Iterator<WBNode> iter = node.iterateScreens(); iter.hasNext();)
		{
			valid = setValid(valid, validateChild(iter.next(), node, context));
		}
		for (Iterator<WBNode> iter = node.iterateToolNodes(); iter.hasNext();)
		{
			valid = setValid(valid, validateChild(iter.next(), node, context));
		}
		return valid;
	}

	private static boolean validateChild(WBNode child, WBNode parent, WhiteboardContext context)
	{
		boolean valid = true;
		if (child.getParent() != parent)
		{
			log(WBUtils.objectName(child) + " has parent " + child.getParent() + ", not " + parent);
			valid = false;
		}
		if (child.getObjectID() == null || context.getObjectManager().getObjectFromMap(child.getObjectID()) != child)
		{
			log(child + " is not mapped under its ID");
			valid = false;
		}
		return setValid(valid, validate(child, context));
	}

	/** Logs a validation message. */
	public static void log(String msg)
	{
		LogSupport.message("Validator: " + msg);
	}

	/**
	 * @return the validity so far combined with a new finding
	 */
	public static boolean setValid(boolean valid, boolean newValid)
	{
		return valid && newValid;
	}
}
