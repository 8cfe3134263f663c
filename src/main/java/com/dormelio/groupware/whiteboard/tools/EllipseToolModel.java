package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/*
-----------------------------------------------------------------------------
EllipseTool -- A simple Ellipse tool which knows how to create, alter and
               save Ellipse tools. Drawing is done by the EllipseUI class
               through the EllipseUIInterface interface.
-----------------------------------------------------------------------------
*/
public class EllipseToolModel
    extends AbstractToolModel
    implements Cloneable
{
  /** The file(WBD) ID for this container class. */
  static final String WBD_NAME = "EllipseTool";

  /** The UI class definition. */
  static final String ELLIPSE_UI_CLASS =
                      "com.dormelio.groupware.whiteboard.module.ui.EllipseUI";

    /** The color to use to fill the Ellipse */
    protected ToolColor fillColor = null;
    
  /** The filled state of the Ellipse */
  protected boolean filled = false;

  /**
   * Creates a default ellipse tool model with a default name.
   *
   * @param ctx   the whiteboard context for the tool instance.
   */
  public EllipseToolModel(WhiteboardContext ctx)
  {
    // Uses WBD_NAME as the model name.
    this(ctx, WBD_NAME);
  }

  /**
   * Creates a default ellipse tool model with the given name.
   *
   * @param ctx        the whiteboard context for the tool instance.
   * @param givenName  the name to use for this model
   */
  public EllipseToolModel(WhiteboardContext ctx, String givenName)
  {
    super(ctx, givenName);

    // The inherited color is the border; the fill gets its own attribute below.
    color.setAlternateName("BorderColor");

    // add fillColor parameters to the class
    fillColor = new ToolColor(
                          ctx, "FillColor");
    fillColor.setDisplayName(I18N.getString(StringsProperties.TOOL_FILLCOLOR));
    fillColor.setPanelKey("shapeProperties");
    // A new ellipse fills white until setFilled(true) makes color its master.
    fillColor.setColor(Color.white,0);

    // Set the default defaults
    color.setQuickAttribute(true);
    stroke.setQuickAttribute(true);

    // Runs after fillColor exists and uses this class's name. Subclasses call it again with their
    // own name.
    registerIfClass("EllipseToolModel");
  }

  /**
   * Creates an ellipse tool from a WBElement.
   *
   * @param ctx      the whiteboard context for the tool instance.
   * @param objElem  the XML element with which to initially populate the
   *                 tool model.
   * @param updater  interface for progress bar update.
   */

  public EllipseToolModel( WhiteboardContext ctx, WBElement objElem, ProgressUpdate updater )
  {
    this(ctx); // call the other constructor to register the attributes


    try
    {
      // Load errors are logged and swallowed; the tool keeps whatever was set before the failure.
      elementToObject(objElem, updater);
    }
    catch ( Exception alpha )
    {
      LogSupport.exception(this, "elementToObject constructor", alpha, true);
    }
  }

  /**
   * Creates an ellipse tool from a WBInputStream.
   *
   * @param ctx     the whiteboard context for the tool instance.
   * @param istream  the stream object that contains the elements of the ellipse
   */

  public EllipseToolModel(WhiteboardContext ctx, WBInputStream istream )
  {
    this(ctx); // call the other constructor to register the attributes

    try
    {
      streamToObject(istream);
    }
    catch( Exception alpha )
    {
      LogSupport.exception(this, "StreamToObject constructor", alpha, true);
    }
  }

  /**
   * Indicates if there is a reciprocal action of this tool.
   *
   * @return false for this class
   */

  public boolean hasReciprocalAction()
  {
    return false;
  }

  /**
   * The action factory. Creates a new, uninitialized ellipse tool as a
   * clone of this one.
   *
   * @param screen      the screen to be modified.
   * @param container   the container modified.
   * @param ev          the event that created the action.
   * @param reciprocal  true if the reciprocal action should be performed
   * @return the created Tool perform by the action.
   */

  public AbstractToolModel toolFactory(ScreenModel screen, WBNode container, ActionEvent ev, boolean reciprocal)
  {
    EllipseToolModel tool;

    try
    {
      // If cloning fails, a fresh default ellipse is used instead, and this tool's attribute
      // values are lost.
      tool=(EllipseToolModel)clone();
    }
    catch (CloneNotSupportedException e)
    {
      LogSupport.exception(this, "toolFactory", e, true);
      tool = new EllipseToolModel(context);
    }
    // A 1x1 placeholder. The first mouse press resets size and location and sets initialized.
    tool.initialized = false; // flag for immediate default action
    tool.toolRect.setSize(1.0, 1.0);
    return tool;
  }

  /**
   * The action factory variant with an ancestor tool; not used by this tool.
   *
   * @param screen      the screen to be modified.
   * @param container   the container modified.
   * @param reciprocal  true if the reciprocal action should be performed
   * @param ancestor   the tool used to retrieve the action listener
   * @return always null
   */

  public AbstractToolModel toolFactory(ScreenModel screen, WBNode container,  boolean reciprocal, AbstractToolModel ancestor)
  {
      return null;
  }

  /**
   * Sets the filled state.  When filled, the fill color follows the
   * color; otherwise it is its own master.
   *
   * @param filled  the new filled state.
   */

  protected void setFilled( boolean filled )
  {
    this.filled=filled;
    // Null after delete() and in FilledEllipseToolModel; then only the flag changes.
    if ( fillColor != null ) {
      if ( filled ) {
        fillColor.setMasterColor(color);
      } else {
        // When unfilled, the fill color's master points back at itself, which detaches it from
        // color.
        fillColor.setMasterColor(fillColor);
      }
    }
  }

  /**
   * Gets whether this tool exists only for the WBCanvas.
   *
   * @return false for normal behavior
   */

  public boolean createOnlyToScreen()
  {
    return false;
  }

  /**
   * Gets the create mouse event state.
   * <p>
   * A press places the tool, a drag sizes it (square when shift is held)
   * and a release completes it.
   *
   * @param e the MouseEvent that took place.
   * @return the creation state
   */

  public int creationMouseEvent(MouseEvent e) {
    // Returns 0 while the gesture continues and 2 on release. Any other event ID, such as a move,
    // leaves it 0.
    int creationState = 0; // default is to keep on creating

    switch(e.getID())
    {
      case MouseEvent.MOUSE_PRESSED:
        toolRect.setSize(1.0, 1.0, false);
        initialized = true;
        setLocation(e.getX(), e.getY()); // set the new location of the tool
        break;

      case MouseEvent.MOUSE_RELEASED:
        creationState = 2;
        break;

      case MouseEvent.MOUSE_DRAGGED:
        // The size is measured from the integer location set on press, so dragging up or left
        // gives negative sizes.
        int w = e.getX() - getLocation().getIntLocation().x;
        int h = e.getY() - getLocation().getIntLocation().y;
        // Shift squares the box on the larger side and keeps each sign, with zero treated as
        // negative. Example: w=30, h=-10 becomes 30, -30; w=0, h=20 becomes -20, 20.
        if ( e.isShiftDown() ) {
          int tmp = Math.max( Math.abs(w), Math.abs(h) );
          w = (w<=0) ? -tmp : tmp;
          h = (h<=0) ? -tmp : tmp;
        }
        setSize(w, h);
    }

    return creationState;
  }

  /**
   * Keys never end creation. Releases go to the controller for navigation when one exists.
   */
  public int creationKeyEvent(KeyEvent e) {
    int creationState = 0; // default is to keep on creating
    if ( e.getID() == KeyEvent.KEY_RELEASED ) {
      if ( context.getController() != null )
        context.getController().processNavKey(e);
    }
    return creationState;
  }

  /**
   * Get the UI class responsible for drawing the tool
   *
   * @return the UI class responsible for drawing the tool
   */

  public AbstractUI getUI()
  {
    // Created once from ELLIPSE_UI_CLASS and then cached. render casts it to EllipseUIInterface,
    // so that class must implement this interface.
    if( toolUI == null )
      toolUI = toolUIFactory( ELLIPSE_UI_CLASS );
    return toolUI;
  }

  /**
   * Clones this class and all of the attributes that must have separate copies.
   *
   * @return a clone of the object
   */
  public Object clone() throws CloneNotSupportedException
  {
    // The fill color is replaced below with its own copy, so the clone and this tool do not share
    // one ToolColor.
    EllipseToolModel ellipse = (EllipseToolModel) super.clone();

    // clone my fill color attribute
    if( fillColor != null )
        ellipse.fillColor = (ToolColor) fillColor.clone();

    ellipse.registerIfClass("EllipseToolModel");

    return ellipse;
  }


  /**
   * Register all attributes for the tool.
   */
  protected void registerAttributes()
  {
      super.registerAttributes();
      // Null-checked because delete() and FilledEllipseToolModel clear the field.
      if ( fillColor != null )
        addAttribute(fillColor);
  }

  /**
   * Delete this tool, dropping the fill color.
   */
  public void delete() {

    // After this, setFillColor does nothing and getFillColor returns null.
    fillColor = null;

    super.delete();
  }


  /**
   * Populates the ellipse Tool object from an input stream.
   *
   * @param istr  the stream object that contains the elements of the ellipse Tool object
   * @return  the created template
   * @throws Exception an error processing the stream
   */
  public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
  {
    super.streamToObject(istr);

    // Returns this tool, not a new one.
    return this;
  }

  /**
   * Creates a single line summary of the object.
   *
   * @param istr the WBInputStream object that contains the elements of the object
   * @return a summary
   */
  public String streamToString(WBInputStream istr)
  {
    return super.streamToString(istr);
  }

  /**
   * Saves the ellipse attributes to the stream.
   *
   * @param ostr  the stream object which is used to record the ellipse
   * @throws Exception
   */
  public void objectToStream(WBOutputStream ostr) throws Exception
  {
    super.objectToStream(ostr);
  }

  /**
   * WBSerializable override
   */
  public WBElement objectToElement(WBElement parent, ProgressUpdate updater)
     throws Exception
  {
    // The element is named after this tool's name, and the base class writes all of its
    // attributes.
    WBElement e = new WBElement(getName());

    // since all the attributes need to be stored
    // just call the base class method
    super.objectToElement(e, updater);

    return(e);
  }


  /**
   * Paints this tool using its UI class.
   *
   * @param g The graphics context into which to draw the tool.
   */

  public void render(Graphics g)
  { ((EllipseUIInterface)getUI()).draw(g, this); }



   public ToolColor getFillColor(){
       return fillColor;
      }

   /**
     * User sets the fill color for the tool.
     *
     * @param color  the color to set.
     */

   public void setFillColor(Object color)
   {
     // Ignored when fillColor is null. Otherwise listeners get a visible-change notice.
     if(fillColor !=null)
     {
       fillColor.setColor(color);
       notifyVisibleChange();
     }
   }
}
