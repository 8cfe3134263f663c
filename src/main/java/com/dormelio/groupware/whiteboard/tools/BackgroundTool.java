package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.log.LogSupport;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A group that holds background content for a screen. It cannot be selected in the controller pane
 * and sits at z-order -1. Its factory acts on the current selection rather than returning a new
 * tool.
 */
public class BackgroundTool extends GroupToolModel implements Cloneable
{
  /** The file(WBD) ID for this container class. */
  private static final String WBD_NAME = "Background";

  private static final String DISPLAY_NAME = "Background";

  /**
   * Constructs a background Tool with default display name.
   *
   * @param ctx  the whiteboard context for the tool instance.
   */

  public BackgroundTool(WhiteboardContext ctx)
  {
    this(ctx, DISPLAY_NAME);
  }

  /**
   * Constructs a background Tool with name.
   *
   * @param ctx    the whiteboard context for the tool instance.
   * @param name   name for the display tool name
   */
  public BackgroundTool(WhiteboardContext ctx, String name)
  {
    super(ctx, name);
    controllerPaneSelectable = false;
    setZOrder(-1); // background zorder is lowest

    registerIfClass("BackgroundTool");
  }

  /**
   * Constructs a background tool object from a WBElement 
   * Note that the BackgroundTool is just a container.
   *
   * @param ctx      the whiteboard context for the tool instance.
   * @param elem     the WBElement from which the tool is recreated.
   * @param updater  interface class for updating the loading progress bar.
   */

  public BackgroundTool(WhiteboardContext ctx, WBElement elem, ProgressUpdate updater)
  {
    this(ctx); // call the other constructor to register the attributes

    try {
      // Load failures are logged, not thrown, so the constructor still yields a partly populated
      // tool.
      elementToObject(elem, updater);
    }
    catch (Exception e) {
      LogSupport.exception(this, "elementToObject constructor", e, true);
    }
  }

  /**
   * Constructs a background tool object from the WBInputStream 
   * Note that the BackgroundTool is just a container.
   *
   * @param ctx     the whiteboard context for the tool instance.
   * @param istr    the WBInputStream from which the tool is recreated.
   */

  public BackgroundTool(WhiteboardContext ctx, WBInputStream istr)
  {
    this(ctx); // call the other constructor to register the attributes

    try {
      streamToObject(istr);
    }
    catch (Exception e) {
      LogSupport.exception(this, "streamToObject constructor", e, true);
    }
  }

  /*===============================================================*/
  /*                     Tool Action methods                       */
  /*===============================================================*/

  /**
   * Creates Toggle Background tool to screen.
   *
   * @param screen      the screen to be drawn on/for
   * @param container   the container/tab drawn on/for
   * @param ev          the action event that triggered the action
   * @param reciprocal  True if this is reciprocal
   *
   * @return always null
   */
  public AbstractToolModel toolFactory(ScreenModel screen, WBNode container,
      ActionEvent ev, boolean reciprocal)
  {
    // Passes itself as the ancestor.
    return toolFactory(screen, container, reciprocal, this);
  }

  /**
   * Creates Toggle Background tool to screen.
   *
   * @param screen      the screen to be drawn on/for
   * @param container   the container/tab drawn on/for
   * @param reciprocal  True if this is reciprocal
   * @param ancestor    the ancestor class to get the Action from
   *
   * @return always null
   */

  public AbstractToolModel toolFactory(ScreenModel screen, WBNode container,
      boolean reciprocal, AbstractToolModel ancestor)
  {
    // The reciprocal action ungroups the first background. Otherwise the selected tools are
    // grouped into a background, and an empty selection does nothing. No tool is returned either
    // way.
    if (reciprocal) {
      // reciprocal action 
      performReciprocalAction(screen, container);
    } // regular action 
    else if (!screen.selectedToolListIsEmpty())
      ActionUtilities.groupSelectedToolsToBackground(screen, context);

    return null;
  }

  /**
   * Performs the reciprocal action by ungrouping the first background
   * of the screen.
   *
   * @param screen     the screen to be performed
   * @param container  the container/tab
   *
   * @return always true
   */

  private boolean performReciprocalAction(ScreenModel screen, WBNode container)
  {
    // Null when the screen has no background. Then nothing is ungrouped, yet true is still
    // returned.
    BackgroundTool toRegroup = ActionUtilities.getFirstBackground(screen);

    if (toRegroup != null)
      ActionUtilities.ungroupTools(new AbstractToolModel[] { toRegroup },
          screen, context);

    return true;
  }

  /**
   * Clones this class and all of the attributes that must have separate
   * copies.
   *
   * @return a clone of the object
   * @throws CloneNotSupportedException if the clone fails for some reason
   */
  public Object clone() throws CloneNotSupportedException
  {
    BackgroundTool t = (BackgroundTool) super.clone();

    // Repeats the constructor's registration on the copy.
    t.registerIfClass("BackgroundTool");

    return t;
  }

  /*===============================================================*/
  /*                     Setup methods                             */
  /*===============================================================*/

  /**
   * Register all attributes for the Background tool.
   */
  protected void registerAttributes()
  {
    super.registerAttributes();
  }

  /*===============================================================*/
  /*             Tool Rendering Creation methods                   */
  /*===============================================================*/

  /**
   * Gets whether this tool exists only to the WBCanvas.
   *
   * @return true if the tool only exists on the WBScreenModel
   */
  public boolean createOnlyToScreen()
  {
    return true;
  }

  /**
   * Gets whether this tool should be unselected immediately after it is
   * created.
   *
   * @return false, this tool does not unselect itself on creation
   */
  public boolean unselectOnCreation()
  {
    return false;
  }

  /**
   * Gets the create mouse event state.
   *
   * @param e  a non-null instance of a MouseEvent
   * @return the creation state
   */
  public int creationMouseEvent(MouseEvent e)
  {
    // Every mouse event yields the same state, 3; no event is tracked.
    return 3;
  }

  /**
   * Gets the create keyboard event state. Key releases are passed on to
   * the controller for navigation.
   *
   * @param e  a non-null instance of a KeyEvent
   * @return the creation state
   */
  public int creationKeyEvent(KeyEvent e)
  {
    // Only key releases are forwarded, and only when a controller exists. State 3 is returned for
    // every key.
    if (e.getID() == KeyEvent.KEY_RELEASED) {
      if (context.getController() != null)
        context.getController().processNavKey(e);
    }
    return 3;
  }

  /**
   * Gets the UI class that knows how to draw this tool.
   *
   * @return null, this tool has no UI class
   */
  public AbstractUI getUI()
  {
    return null;
  }

  /**
   * Gets the reciprocal action enabled state.
   *
   * @return true if performing this undoes one or more actions.
   */
  public boolean hasReciprocalAction()
  {
    return true;
  }

  /**
   * Gets the display name of this tool, used in the Controller.
   *
   * @return the display name of the subclass of AbstractToolModel
   */
  public String getDisplayName()
  {
    return DISPLAY_NAME;
  }

  /*===============================================================*/
  /*             Save Object methods                               */
  /*===============================================================*/

  /**
   * Populates this BackgroundTool from an element. When the element has a
   * name attribute, it describes an image which is added to this
   * container as an image tool.
   *
   * @param elem     the WBElement that contains the BackgroundTool
   * @param updater  interface class for updating the loading progress bar
   * @return always null
   * @throws Exception an error processing the element
   */
  public RegisteredTemplate elementToObject(WBElement elem,
      ProgressUpdate updater) throws Exception
  {
    // Never assigned, so both branches return null.
    BackgroundTool bgTool = null;
    
    
    // A name attribute marks the image form. The same element supplies both the group data and the
    // image data.
    if ( elem.getAttribute("name") != null ) {
      // Older format, the background is described as an image
      super.elementToObject(elem, updater);
      
      // Create an image tool for it
      ImageToolModel image = new ImageToolModel(context);
      // The template and the object-map entry are set before the image attributes are read from
      // the element.
      image.setTemplate(context);
      context.getObjectManager().setObjectInMap(image); // set the image manager as well 
      
      // Set all the image attribute and the location
      WBImage wbImage = image.getImage();
      wbImage.elementToObject(elem, updater);
      
      // An image from the background palette marks the whole group as a background as well.
      if (wbImage.getPaletteType() == WBImage.PaletteType.BACKGROUND) {
          setAsBackground(true);
      }
      
      // The image is pinned to the origin with no frame and sized from its loaded attributes.
      image.setLocation(new DPoint(0.0, 0.0));  // always (0,0)
      image.setSize();
      image.setFrameVisible(false);
      
      //Add image to model
      super.add(image);
 
    } else {
      // Without a name attribute the element describes a plain group.
      super.elementToObject(elem, updater);
    }
    
    return bgTool;
  }
  

  /**
   * A background tool is a background if the group says so, or if its
   * last child is an ImageTool that is a background.
   * @see com.dormelio.groupware.whiteboard.tools.GroupToolModel#isBackground()
   */
  public boolean isBackground(){
    
      // The group flag is checked first. The last child is examined only when that flag is false.
      boolean isBg = super.isBackground();
      
      // Try to determine if this tool is a background image
      if (!isBg  && getToolCount() > 0) {
          // Only the last child counts; earlier image children are never examined.
          Object lastobj = getToolAt(getToolCount()-1);

          if (lastobj instanceof ImageToolModel) {
              isBg = ((ImageToolModel)lastobj).isBackground();
              // Side effect: the flag is copied onto the group. Later calls then return true from
              // super.isBackground without looking at children.
              if ( isBg ) {
                  setAsBackground(isBg);
              }
              
          } 
      }
    
      return isBg;
  }
}
