package com.dormelio.groupware.whiteboard.xml;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.dataModel.MediaItem;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.dataModel.WBNodeProxy;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.ProcessingInstruction;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class fulfills two tasks. One, it can read in a file and create a Whiteboard object
 * from it. Two, it can write a file given a Whiteboard object. It also keeps a JDOM tree
 * of the file information.
 *
 */
public class WhiteboardDataFile {
	// This is the Java class that hold data in a JDOM tree. It
	// is used to both create an update the data from a saved file.
	private Document jdoc = null;
	/**
	 * Builder and factory are replaced on every successful read call.
	 */
	private WBSAXBuilder builder = null;
	private WhiteboardContext context;
	private WBJDOMFactory factory = null;
	private int depth;

	// This value is only used when writing to provide updates
	private int progressValue = 0;

	// This boolean switches to true if we encounter a proxy node during a save.
	private boolean proxiesEncountered = false;

	/**
	 * Once endOperation sets this false, nothing in this class sets it back, so every later walk
	 * stops early.
	 */
	private boolean continueOperation = true;

	// Hash set to hold media items when writing for later serialization (cache)
	private HashSet mediaSet = new HashSet();

	/**
	 * The constructor for the WhiteboardDataFile class.
	 * @param context the whiteboard context to work with.
	 */
	public WhiteboardDataFile(WhiteboardContext context) {
		// zero out the beginning
		jdoc = null;
		builder = null;
		this.context = context;
	}

	/**
	 * This method allows the creation of the jdom tree from an InputStream
	 * Used when the WB initially loads
	 *
	 * @param stream   this is the InputStream to build the JDOM tree from
	 * @exception exception if the wrong stream is supplied.
	 * @return true if the document was read in successfully.
	 */
	public synchronized boolean readDataStream(BufferedInputStream stream)
		throws Exception, WhiteboardDataFileException {
		if (stream == null) {
			throw new WhiteboardDataFileException("No stream supplied.");
		} else if (jdoc != null) {
			// Each instance reads only once; a write also sets jdoc, so a read after a write is
			// refused.
			throw new WhiteboardDataFileException("Existing JDOM document.");
		} else {
			// A fresh factory per read, so the maximum line count starts again from zero.
			builder = new WBSAXBuilder(false);
			factory = new WBJDOMFactory();
			// The factory must be in place before build, so configureContentHandler can give it
			// the handler.
			builder.setFactory(factory);
			// Don't resolve external entities referenced by the input.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// With both entity features off, the parser does not fetch content that entities in
			// the input refer to.
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If build throws, jdoc stays null and a later read is still accepted.
			jdoc = builder.build(stream);
			return true;
		}
	}

	/**
	 * Only valid after readDataStream; before that factory is null.
	 */
	public synchronized int getMaxInstances() {
		return factory.getInstanceCount();
	}

	/**
	 * This method allows the buildup of a JDOM doc out of a Whiteboard tree.
	 *
	 * @param writeRoots The root (or roots) of the whiteboard trees to
	 * save.
	 * @param outFile the file to write to
	 * @param progress update struct for telling our users what we are up to right now.
	 * @return boolean whether the write succeeded or  not.
	 * @exception exception
	 */
	public boolean writeData(File outFile,
		ScreenModel[] writeRoots,ProgressUpdate progress)
		throws Exception, WhiteboardDataFileException {
		if (outFile == null) {
			throw new WhiteboardDataFileException("No file selected.");
		} else if (writeRoots == null) {
			// progress is not checked and must not be null.
			throw new WhiteboardDataFileException("Null whiteboard tree.");
		}
		// Replaces any earlier document held by this instance.
		jdoc = new Document(treeToJDOM(writeRoots,progress));
		progress.setFilename(" - writing data to file -");
		//send the document to the file
		XMLOutputter fmt = new XMLOutputter(Format.getPrettyFormat());

		// An existing outFile is overwritten.
		final FileOutputStream out = new FileOutputStream(outFile);
		try {
			fmt.output(jdoc, out);
		} finally {
			out.close();
		}
		// The maximum was only an estimate, so it is set to the reached value to show the bar as
		// complete.
		progress.setMaximum(progress.getValue());
		return true;
	}

	/**
	 * This method allows the buildup of a JDOM doc out of a Whiteboard tree.
	 *
	 * @param writeRoots The root (or roots) of the whiteboard trees to
	 * save.
	 * @param progress update struct for telling our users what we are up to right now.
	 * @return the document written out as a string.
	 * @exception exception
	 */
	public String writeToString(ScreenModel[] writeRoots,ProgressUpdate progress)
		throws Exception, WhiteboardDataFileException {
		if (writeRoots == null) {
			throw new WhiteboardDataFileException("Null whiteboard tree.");
		}
		jdoc = new Document(treeToJDOM(writeRoots,progress));
		progress.setFilename(" - writing data to file -");
		//send the document to the string
		XMLOutputter fmt = new XMLOutputter(Format.getPrettyFormat());

        StringWriter out = new StringWriter();
		fmt.output(jdoc, out);
        String str = out.toString();
		out.close();
		progress.setMaximum(progress.getValue());
		return str;
	}

	/**
	 * This method will attempt to get a list of the children of the
	 * specified WBElement for the corresponding
	 * tag name.
	 *
	 * @param node      This is the WBElement being queried for it's
	 *                  children.
	 * @param tagName   This is the name of the tag being searched for
	 *                  under the parent node.
	 * @return          This returns back the list of children meeting
	 *                  the condition specified.
	 */
	public List getChildren(Object node, String tagName) {
		// Any other object, including null, gives null rather than an empty list.
		if (!(node instanceof WBElement)) {
			return null;
		}
		WBElement eNode = (WBElement) node;
		return eNode.getChildren(tagName);
	}

	public WBElement getRootElement() {
		// The cast holds because elements come from WBJDOMFactory on read and are built as
		// WBElement on write.
		return jdoc == null ? null : (WBElement)jdoc.getRootElement();
	}

	/**
	 * This method takes a WhiteboardModel tree and breaks it down into
	 * the JDOM xml string of data that represents the whiteboard.
	 *
	 * @param treeRoots The roots of the whiteboard tree to save.
	 * @param progress  Counts how far we have come for updating UI.
	 * @return Element out the current JDOM element of the whiteboard.
	 * This is used to process the whiteboard with recursive loops.
	 * @exception Exception
	 */
	private WBElement treeToJDOM(WBNode[] treeRoots,ProgressUpdate progress)
		throws Exception {
		// Reset at the start of every walk.
		proxiesEncountered = false;
		mediaSet.clear();

		//This is the root from which the recursive loops will start:
		WBElement whiteboardModel = null;

		int children = 0;

		// Sums countChildren over all roots as the progress estimate.
		for (int i = 0; i < treeRoots.length; i++) {
			children += countChildren(treeRoots[i]);
		}

		// Estimate the number of items for the progress bar.
		// Estimate 20% higher since we will be unraveling
		// containership in this method.
		progress.setMaximum((int) ((float) children * 1.2));
		// With 50 counted items the maximum becomes 60; progressValue restarts at 0 for each walk.
		progressValue = 0;
		progress.setValue(progressValue);

		// processJDOM later accepts only this root name, compared without regard to case.
		whiteboardModel = new WBElement("Whiteboard");

		WBNode rt;
		// Checking continueOperation lets endOperation stop the save between roots and between
		// screens.
		for (int i = 0; i < treeRoots.length && continueOperation; i++) {
			rt = treeRoots[i];
			// A whole-whiteboard root has its screens saved one by one; a single screen root is
			// saved on its own.
			if (rt instanceof ScreenRoot || rt instanceof WhiteboardModel) {
				// We process the child screens of the whiteboard root
				// node in order to get rid of any node containership (recognizing that
				// live nodes can have several parents).
				final Iterator iter = rt.iterateScreens();
				while (iter.hasNext() && continueOperation) {
					final Object obj = iter.next();
					if (obj instanceof RegisteredTemplate) {
						// Proxies are left out of the file but recorded in proxiesEncountered.
						if (!(obj instanceof WBNodeProxy)) {
							RegisteredTemplate treeNode = (RegisteredTemplate) obj;
							// No depth limit here, so every nested screen is saved.
							depth = Integer.MAX_VALUE;
							// Passing no parent makes the screen's element its own root, which is
							// then added under "Whiteboard".
							WBElement element = processChildren((WBNode) treeNode, null, 1, progress);
							if (element != null) {
								whiteboardModel.addContent(element);
							}
						} else {
							proxiesEncountered = true;
						}
					}
				}
			} else if (rt instanceof ScreenModel) {
				// We process the screen node plus its children to one level depth
				depth = 1;
				// With depth 1, nested screens at descent 2 are skipped; the same whiteboardModel
				// comes back with this screen's element added.
				whiteboardModel = processChildren(rt,
					whiteboardModel, 1, progress);
			}
		}

		// Write the collected media items into the document
		context.getMediaCache().emitMediaCache(whiteboardModel, mediaSet, progress);

		if (proxiesEncountered){

		}
		// This is the finished JDOM for the whiteboard in question.
		return whiteboardModel;
	}

	/**
	 * Each node counts one for itself plus its tools, plus the counts of the nodes it contains; a
	 * screen with 3 tools holding a screen with 2 tools counts 4 + 3 = 7.
	 */
	private int countChildren(WBNode root) {
		int children = 0;
		children = root.getToolCount() + 1;
		if (root.isContainer()) {
			Iterator iter = root.iterateContainer();
			while (iter.hasNext()) {
				children += countChildren((WBNode) iter.next());
			}
		}
		return children;
	}

	/**
	 * This is an internal method that the treeToJDOM uses to walk the
	 * tree in order to spool information to a JDOM for use in saving
	 * the tree.
	 *
	 * @param treeRoot  This is the current root or node we are working
	 * on.
	 *
	 * @param root      This is the JDOM as it is currently being built.
	 * This is how the base JDOM gets passed back and forth through the
	 * method calls.
	 *
	 * @param descent   This is the number describing how far down the
	 * rabbit hole we have descended.
	 *
	 * @return WBElement the root of the JDOM built so far
	 * @exception Exception
	 */
	private WBElement processChildren(WBNode treeRoot,
		WBElement root, int descent,
		ProgressUpdate progress)
			throws Exception {
		/** This is the list of iterators to my different iterations.*/
		LinkedList oldIterators = new LinkedList();

		// A screen that can't be saved, or lies deeper than depth, is left out together with
		// everything below it; the caller's root comes back unchanged.
		if (treeRoot instanceof ScreenModel
			&& (!((ScreenModel) treeRoot).canSave() || descent > depth)) {
			// We don't save this screen, so no children either as they should only be here because
			// they belong to this screen.
			return root;
		}
		// Adds the tools plus one for the node itself, matching what countChildren counted.
		progressValue += treeRoot.getToolCount();
		progress.setValue(++progressValue);
		if (treeRoot instanceof ScreenModel) {
			ScreenModel screen = (ScreenModel) treeRoot;
			progress.setFilename(screen.getScreenName());
			// Nested groups are walked with a list of saved iterators instead of recursion; the
			// loop ends once the current iterator and the list are both empty.
			for (Iterator iter = ((ScreenModel) treeRoot).iterateTools(); ;) {
				while (iter.hasNext()) {
					WBNode node = (WBNode) iter.next();
					if (!(node instanceof WBNodeProxy)) {
						if (node instanceof GroupToolModel) {
							oldIterators.add(iter);
							// continue restarts the while loop on the group's own tools.
							iter = ((GroupToolModel) node).iterateTools();
							// Stay in there and iterate over the new items.
							continue;
						} else if (node instanceof ImageToolModel) {
							// Remember the image's media item so it is saved in the file's media cache.
							WBImage image = ((ImageToolModel)node).getImage();
							if (image != null && image.getMediaData() != null) {
								// mediaSet is a HashSet, so the same item added more than once is
								// kept once.
								MediaItem mediaItem = context.getMediaCache().getMediaItem(image.getMediaData().getMediaID());
								mediaSet.add(mediaItem);
							}
						}
					} else {
						proxiesEncountered = true;
					}
				}
				if (!oldIterators.isEmpty()) {
					// Saved iterators are resumed from the front of the list, so an outer level
					// can resume before an inner one; every tool is still visited, and order does
					// not matter since this loop only fills mediaSet and sets proxiesEncountered.
					iter = (Iterator) oldIterators.removeFirst();
				} else {
					break;
				}
			}
		}

		// The element is built with the parent passed in.
		WBElement thisElement = treeRoot.objectToElement(root, progress);
		// With no parent, this element becomes the root handed back to the caller.
		if (root == null) {
			root = thisElement;
		} else if (thisElement == null) {
			// A null element is logged and nothing is added to root.
			WBUtils.timedLog("WhiteboardDataFile", "processChildren, objectToElement returns null");
		} else {
			root.addContent(thisElement);
		}

		// Child screens attach to thisElement one level deeper, so the value returned by the
		// recursive call is not needed.
		Iterator iter = treeRoot.iterateScreens();
		while (iter.hasNext() && continueOperation) {
			final Object obj = iter.next();
			if (obj instanceof RegisteredTemplate && !(obj instanceof WBNodeProxy)) {
				final RegisteredTemplate treeNode = (RegisteredTemplate) obj;
				processChildren((WBNode) treeNode, thisElement, descent+1, progress);
			}
		}

		return root;
	}

	/**
	 * This method will initially process the JDOM out
	 * into a different data store output for use by the calling program.
	 *
	 * @param jdom              This is the JDOM tree to be processed out
	 * @param context           This is the program context where things
	 * are regstered properly.
	 * @exception               An internal exception as to why the
	 * tree is having problems.
	 */
	public synchronized WhiteboardModel processJDOM(WhiteboardDataFile jdom, WhiteboardContext context, ProgressUpdate progress)
		throws Exception {

		// Reads the root of the jdom argument, not of this instance; that file must already hold a
		// document.
		WBElement rootElement = jdom.getRootElement();
		String elementName = rootElement.getName();
		if (elementName.equalsIgnoreCase("Whiteboard")) {

			// The template registry builds the whole model from the root element.
			RegisteredTemplate obj = context.getTemplateRegistry().templateFactory(
				elementName, rootElement, progress);
			if (obj instanceof WhiteboardModel) {
				return (WhiteboardModel) obj;
			} else {
				throw new Exception("Top of JDOM is not a Whiteboard: "
					+ WBUtils.objectName(obj));
			}
		} else {
			throw new Exception("File is not a WhiteboardDataFile.");
		}
	}

	/**
	 * This method allows the addition of Processing Instructions to the
	 * JDOM object.
	 *
	 * @param instruction       This describes the object (i.e. class name)
	 * that you wish to instruct what to do.
	 *
	 * @param valueMap          This is the Map of items to be added as processing instructions.
	 *
	 * @return boolean          false if there is no JDOM document yet.
	 */
	public boolean addProcessingInstruction(String instruction, Map valueMap) {
		// The instruction is appended after the root element; without a read or write first there
		// is no document and nothing is added.
		if (jdoc != null) {
			jdoc.addContent(
				new ProcessingInstruction(
					instruction,
					valueMap));
			return true;
		}
		return false;
	}

	/**
	 * This task or mode of operation allows you to generate a
	 * JDOM tree and hook it to a JTree to display what is there.
	 *
	 * @param root      DefaultMutableTreeNode from which to start the
	 * rendering of the JDOM tree.
	 */
	public void treeOutputter(DefaultMutableTreeNode root) {
		// With no document, root is left unchanged.
		if (jdoc != null) {
			processElement((WBElement) jdoc.getRootElement(), root);
		}
	}

	/**
	 * This is an internal method designed only to be used by the
	 * treeOutputter mode of operation.
	 * @param el        This is the current Element being pulled apart to
	 * generate the dmtn.
	 * @param dmtn      This is the current DefaultMutableTreeNode as we
	 * start making it a JDOM tree.
	 */
	protected void processElement(WBElement el, DefaultMutableTreeNode dmtn) {
		WBElement nextEl;
		DefaultMutableTreeNode dmtnLocal = new DefaultMutableTreeNode(el.getName());

		// Normalized text is empty for whitespace-only content, so no text node is added then.
		String elText = el.getTextNormalize();

		if (elText != null && !elText.equals("")) {
			dmtnLocal.add(new DefaultMutableTreeNode(elText));
		}

		processAttributes(el, dmtnLocal);

		Iterator iter = el.getChildren().iterator();
		while (iter.hasNext() && continueOperation) {
			// The cast holds for documents read through WBJDOMFactory, which creates every element
			// as WBElement.
			nextEl = (WBElement) iter.next();
			processElement(nextEl, dmtnLocal);
		}
		dmtn.add(dmtnLocal);
	}

	/**
	 * This adds a node for all the items in an Element that
	 * are attributes instead of just straight cdata.
	 *
	 * @param el        This is the current WBElement being pulled apart
	 * to find it's attributes.
	 *
	 * @param dmtn      This is the DefaultMutableTreeNode that the
	 * attributes will get attached to.
	 */
	protected void processAttributes(WBElement el,
		DefaultMutableTreeNode dmtn) {
		Iterator atts = el.getAttributes().iterator();
		while (atts.hasNext() && continueOperation) {
			Attribute att = (Attribute) atts.next();

			DefaultMutableTreeNode node =
				new DefaultMutableTreeNode("@" + att.getName());
			node.add(new DefaultMutableTreeNode(att.getValue()));
			dmtn.add(node);
		}
	}

	/**
	 * Call this method if we are in the process of tearing down a Whiteboard.
	 * It will prevent the output routines from trying to walk the entire
	 * tree. As soon as the first one stops the rest just return.
	 */
	public void endOperation() {
		// One-way: once false, later and running walks in this instance stop at their next check.
		continueOperation = false;
	}
}
