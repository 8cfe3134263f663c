package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.log.LogSupport;

import java.awt.event.ActionEvent;

/**
 * An ellipse with no separate fill color; the single color attribute fills the shape. filled is
 * forced true after every load, clone and factory call.
 */
public class FilledEllipseToolModel extends EllipseToolModel
{

    static final String FILLED_WBD_NAME = "FilledEllipseTool";

    /**
     * Creates a default filled ellipse tool model with a default name.
     *
     * @param ctx  the whiteboard context for the tool instance.
     */

    public FilledEllipseToolModel(WhiteboardContext ctx)
    {
      this(ctx, FILLED_WBD_NAME);
    }

    /**
     * Creates a default filled ellipse tool model with the given name and context.
     *
     * @param ctx        the whiteboard context for the tool instance.
     * @param givenName  the name to use for this model
     */

    public FilledEllipseToolModel(WhiteboardContext ctx, String givenName)
    {
      super(ctx, givenName);
      
      // The inherited color is relabelled for filled shapes, and the stroke is given no panel key.
      color.setDisplayName(I18N.getString(StringsProperties.FILLEDSHAPE_COLORNAME));
      color.setPanelKey("filledShapeProperties");
      stroke.setPanelKey(null);
      // Drops the fill color the superclass created. As a result setFilled only sets the flag and
      // setFillColor does nothing.
      fillColor = null;
      
      registerIfClass("FilledEllipseToolModel");
    }

  /**
   * Creates an Filled ellipse tool from a WBElement.
   *
   * @param ctx     the whiteboard context for the tool instance.
   * @param objElem  the XML element with which to initially populate the
   *                 tool model.
   * @param updater  interface for progress bar update.
   */

  public FilledEllipseToolModel( WhiteboardContext ctx, WBElement objElem, ProgressUpdate updater )
  {
    this(ctx);
    try
    {
      // Errors are logged here, and setFilled(true) inside elementToObject runs only if loading
      // returns normally.
      elementToObject(objElem, updater);
    }
    catch ( Exception alpha )
    {
      LogSupport.exception(this, "elementToObject constructor", alpha, true);
      setFilled(true);
    }
  }

  /**
   * Creates an Filled ellipse tool from a WBInputStream.
   *
   * @param ctx     the whiteboard context for the tool instance.
   * @param istream  the stream object that contains the elements of the ellipse
   */

  public FilledEllipseToolModel(WhiteboardContext ctx, WBInputStream istream )
  {
   this(ctx);
    try
    {
      streamToObject(istream);
    }
    catch( Exception alpha )
    {
      LogSupport.exception(this, "streamToObject constructor", alpha, true);
      setFilled(true);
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
   * The action factory. Creates a new, uninitialized filled ellipse tool
   * as a clone of this one.
   *
   * @param screen      the screen to be modified.
   * @param container   the container modified.
   * @param ev          the event that created the action.
   * @param reciprocal  true if the reciprocal action should be performed
   * @return the created Tool perform by the action.
   */

  public AbstractToolModel toolFactory(ScreenModel screen, WBNode container, ActionEvent ev, boolean reciprocal)
  {
    FilledEllipseToolModel tool;

    try
    {
      tool=(FilledEllipseToolModel)clone();
    }
    catch (CloneNotSupportedException e)
    {
      LogSupport.exception(this, "toolFactory", e, true);
      tool = new FilledEllipseToolModel(context);
    }
    // A 1x1 placeholder until the first press, as in the parent.
    tool.initialized = false; // flag for immediate default action
    tool.setSize(1.0, 1.0);
    // Also covers the fallback path, where the tool was built by the constructor rather than by
    // clone.
    tool.setFilled(true);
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
  {   return null;              }

  /**
   * Clones this class and all of the attributes that must have separate copies.
   *
   * @return a clone of the object
   */

  public Object clone() throws CloneNotSupportedException
  {
    FilledEllipseToolModel ellipse = (FilledEllipseToolModel) super.clone();
    
    // clone my fill color attribute
    if( fillColor != null )
        ellipse.fillColor = (ToolColor) fillColor.clone();
   
    
    ellipse.registerIfClass("FilledEllipseToolModel");
    // Copies always come back filled.
    ellipse.setFilled(true);

    return ellipse;
  }


  /**
   * Populates the filled ellipse Tool object from an input stream.
   *
   * @param istr  the stream object that contains the elements of the ellipse Tool object
   * @return  the created template
   * @throws Exception an error processing the stream
   */
  public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
  {
    super.streamToObject(istr);
    // Set after loading, so the flag is true on return whatever the stream held.
    setFilled(true);
    return this;
  }

  /**
   * Get an instance of the object from an element.
   *
   * @return an object of the correct type
   */
   public RegisteredTemplate elementToObject(WBElement e,
      ProgressUpdate updater) throws Exception
    {
    // The parent's result is cast to this class and returned unchanged.
    FilledEllipseToolModel ellipseTool =
    (FilledEllipseToolModel) super.elementToObject(e, updater);
    setFilled(true);
    return ellipseTool;
    }

}
