package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.BasicStroke;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.jdom.Attribute;

/**
 * This class is used to hold information for line styles.
 */
public class ToolStroke
      extends AbstractAttribute
      implements Cloneable
{
    /**
     * The width of the stroke
     */
   float lineWidth = 2.0f;

   /**
    * The end cap style
    */
   int endCap = BasicStroke.CAP_ROUND;

   /**
    * The join style
    */
   int lineJoin = BasicStroke.JOIN_ROUND;

   /**
    * The miter limit
    */
   float miterLimit = 10.0f;

   /**
    * The dash array for a patterned stroke
    */
   float[] dashArray = null;

   /**
    * The starting phase for looking at a dash array
    */
   float dashPhase = 0.0f;

   /**
    * A cache of the object instance of the line style to save instantiation
    * later.
    */
   Object stroke = null;

   /**
    * The name of this attribute type.
    */
   private static final String toolName = "ToolStroke";

   /**
    * Constructor
    */
   public ToolStroke()
   {
      // Chains through ToolStroke(WhiteboardContext) with a null context, so every value comes
      // from the field initializers.
      this(null);
   }

   /**
    * Constructor
    *
    * @param wbContext Context this instance is associated with.
    */
   public ToolStroke(WhiteboardContext wbContext)
   {
      this(wbContext, toolName);
   }

   /**
    * ToolStroke constructor.
    *
    * @param wbContext Context this instance is associated with.
    * @param name      The name of this tool
    */
   public ToolStroke(WhiteboardContext wbContext, String name)
   {
      super(wbContext, name);
      // Every constructor chains through here, so each instance carries this editor class name
      // whatever name it was given.
      this.editorUIName = "com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolStrokeEditorUI";
   }

   /**
    * Constructor with width only
    *
    * @param wbContext Context this instance is associated with.
    * @param width    The width of the stroke
    */
   public ToolStroke(WhiteboardContext wbContext, float width)
   {
      this(wbContext);
      lineWidth = width;
   }

   /**
    * Constructor
    *
    * @param wbContext Context this instance is associated with.
    * @param width    The width of the stroke
    * @param cap      The end cap type
    * @param join     The join type
    * @param miter    The miter limit
    */
   public ToolStroke(WhiteboardContext wbContext, float width, int cap, int join, float miter)
   {
      this(wbContext);
      lineWidth = width;
      endCap = cap;
      lineJoin = join;
      miterLimit = miter;
   }

   /**
    * Constructor without Miter Limit
    *
    * @param wbContext Context this instance is associated with.
    * @param width    The width of the stroke
    * @param cap      The end cap type
    * @param join     The join type
    */
   public ToolStroke(WhiteboardContext wbContext, float width, int cap, int join)
   {
      // 10.0f matches the field default for miterLimit.
      this(wbContext, width, cap, join, 10.0f);
   }

   /**
    * Constructor
    *
    * @param wbContext Context this instance is associated with.
    * @param width     The width of the stroke
    * @param cap       The end cap type
    * @param join      The join type
    * @param miter     The miter limit
    * @param dash      The dash array for the pattern
    * @param dashPhase The starting phase for looking at a dash array
    */
   public ToolStroke(WhiteboardContext wbContext, float width, int cap, int join, float miter, float[] dash,
                     float dashPhase)
   {
      this(wbContext, width, cap, join, miter);
      // The array is stored by reference, so later writes by the caller into it reach this stroke.
      dashArray = dash;
      this.dashPhase = dashPhase;
   }

   /**
    * Constructor
    *
    * @param wbContext Context this instance is associated with.
    * @param element   The WBElement to build the attribute from.
    * @param pUpdate   The progress update interface to use for notifications.
    */
   public ToolStroke(WhiteboardContext wbContext, WBElement element, ProgressUpdate pUpdate)
   {
      this(wbContext);
   }

   /**
    * Constructor
    *
    * @param wbContext Context this instance is associated with.
    * @param istr      The input stream
    */
   public ToolStroke(WhiteboardContext wbContext, DataInputStream istr)
   {
      this(wbContext);
   }

   /**
    * Clone the current object and return the resulting object
    *
    * @return The new ToolStroke Object
    *
    * @throws CloneNotSupportedException If a clone can't be made
    */
   public Object clone() throws CloneNotSupportedException
   {
      // The cached stroke reference is shared with the copy; BasicStroke instances are immutable.
      ToolStroke newStroke = (ToolStroke)super.clone();
      // The dash array is copied so that writing into one object's array, as returned by
      // getDashArray, does not alter the other.
      newStroke.dashArray = (dashArray == null)?null:dashArray.clone();
      return newStroke;
   }

   /**
    * Perform the delete operations.
    *
    * @see AbstractAttribute#delete
    */
   @Override
   public void delete()
   {
      super.delete();
   }

   /**
    * Set the stroke of this attribute
    *
    * @param width     Width of the stroke to use.
    * @param cap       Stroke end cap style
    * @param join      Stroke join style
    * @param miter     Miter limit
    * @param dashArray Dash array for the stroke pattern
    * @param dashPhase Initial starting point for looking at the dash array.
    */
   public void setStroke(float width, int cap, int join, float miter, float[] dashArray, float dashPhase)
   {
      // Visible change is announced before any field changes, and sizing and attribute changes
      // after all of them; keep this order.
      notifyVisibleChange();
      this.lineWidth = width;
      this.endCap = cap;
      this.lineJoin = join;
      this.miterLimit = miter;
      this.dashArray = dashArray;
      this.dashPhase = dashPhase;
      // Clearing the cache makes the next getStroke build a BasicStroke from the new values;
      // without it the old stroke would keep being returned.
      stroke = null;
      setAttributeChanged();
      notifySizingChange();
      notifyAttributeChange();
   }

   /**
    * Set the stroke of this attribute
    *
    * @param bStroke The stroke to use.
    */
   public void setStroke(Object bStroke)
   {
      notifyVisibleChange();
      // An argument that is not a BasicStroke throws ClassCastException here, after
      // notifyVisibleChange has already fired but before any field changes.
      this.lineWidth = ((BasicStroke)bStroke).getLineWidth();
      this.endCap = ((BasicStroke)bStroke).getEndCap();
      this.lineJoin = ((BasicStroke)bStroke).getLineJoin();
      this.miterLimit = ((BasicStroke)bStroke).getMiterLimit();
      this.dashArray = ((BasicStroke)bStroke).getDashArray();
      this.dashPhase = ((BasicStroke)bStroke).getDashPhase();
      stroke = null;
      setAttributeChanged();
      notifySizingChange();
      notifyAttributeChange();
   }

   /**
    * Calculate dash array values with respect to a lineCap value.
    *
    * @param lineWidth Width of the stroke to use.
    * @param lineCap   Stroke end cap style
    * @param dashArray Dash array for the stroke pattern, or null
    *
    * @return The possibly modified array of dashes.
    */
   private float[] calculateDashes(float lineWidth, int lineCap, float[] dashArray)
   {
      // A null array gives BasicStroke a solid line; null and empty arrays are passed on
      // untouched.
      if (dashArray == null || dashArray.length == 0)
         return dashArray;

      // The stored dashArray is never altered; the adjusted values go into a new array used only
      // for the BasicStroke.
      float[] newDashes = new float[dashArray.length];

      // Values are taken as dash/gap pairs. Each dash grows by the line width, each gap by twice
      // the width, or by one width with CAP_BUTT. With width 2 and {4, 4}: round caps give {6, 8},
      // butt caps give {6, 6}.
      for (int i = 1; i < dashArray.length; i += 2) {
         newDashes[i - 1] = dashArray[i - 1] + lineWidth;
         if (lineCap != BasicStroke.CAP_BUTT) {
            newDashes[i] = dashArray[i] + lineWidth * 2;
         }
         else {
            newDashes[i] = dashArray[i] + lineWidth;
         }
      }
      if (dashArray.length % 2 != 0)
         newDashes[dashArray.length - 1] = dashArray[dashArray.length - 1] + lineWidth;

      return newDashes;
   }

   /**
    * Sync the data with other WhiteboardApp instances.
    *
    * @param istr Input stream to read data from.
    */
   public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
   {
      // Base class fields come first, matching objectToStream, which writes them first.
      super.streamToObject(istr);
      float width, miter;
      int cap, join, count;
      float[] dashes;
      //  Read the Width
      width = WBUtils.readFloat(istr, "ToolStroke width");

      //  Read the end cap
      cap = WBUtils.readInt(istr, "ToolStroke cap");

      //  Read the join
      join = WBUtils.readInt(istr, "ToolStroke join");

      //  Read the miter limit
      miter = WBUtils.readFloat(istr, "ToolStroke mitre");

      //  Read the dash array
      count = WBUtils.readInt(istr, "ToolStroke count");
      // Layout after the base fields: width, cap, join, miter, dash count, that many dash floats,
      // then the phase only when the count is positive. objectToStream writes the same order.
      dashes = null;
      // A zero or negative count means no dashes: dashes stay null and the phase is reset to 0
      // without reading one from the stream.
      if (count > 0) {
         dashes = readDashes(istr, count);
         //  Read the dash phase
         dashPhase = WBUtils.readFloat(istr, "ToolStroke phase");
      }
      else
         dashPhase = 0.0f;

      // Goes through setStroke so the cached stroke is cleared and change notifications fire.
      setStroke(width, cap, join, miter, dashes, dashPhase);
      return null;
   }

   /**
    * Read an attribute from the stream and make a string representation of
    * it.
    *
    * @param istr The stream to read data from.
    *
    * @return A string describing this attribute.
    */
   public String streamToString(WBInputStream istr)
   {
      // Reads the same layout as streamToObject but only formats it; no field of this object
      // changes.
      try {
         float width, miter, phase;
         int cap, join, count;
         float[] dashes;
         //  Read the Width
         width = WBUtils.readFloat(istr, "ToolStroke width");

         //  Read the end cap
         cap = WBUtils.readInt(istr, "ToolStroke cap");

         //  Read the join
         join = WBUtils.readInt(istr, "ToolStroke join");

         //  Read the miter limit
         miter = WBUtils.readFloat(istr, "ToolStroke mitre");

         //  Read the dash array
         count = WBUtils.readInt(istr, "ToolStroke count");
         dashes = null;
         phase = 0.0f;
         if (count > 0) {
            dashes = readDashes(istr, count);
            //  Read the dash phase
            phase = WBUtils.readFloat(istr, "ToolStroke phase");
         }
         // Only the first two dash values are shown.
         return getName() + ": Width=" + width + ", Cap=" + cap + ", Join=" + join + ", Miter=" + miter +
                ((count > 0)?", Dash=(" + dashes[0] + ", " + dashes[1] + ")":"") + ", Phase=" + phase;
      }
      catch (IOException ioe) {
         return getName() + " IOException: " + ioe.getMessage();
      }
   }

   /**
    * Read the dash values from the stream, growing the array as values
    * arrive rather than sizing it up front from the count.
    *
    * @param istr  The stream to read data from.
    * @param count The number of dash values to read.
    *
    * @return The dash values read.
    */
   private static float[] readDashes(WBInputStream istr, int count) throws IOException
   {
      // The array starts at no more than 16 entries and doubles only as values are actually read,
      // so a large count from the stream does not allocate its full size before the data arrives.
      // With count 40 the sizes are 16, 32, then 40.
      float[] dashes = new float[Math.min(count, 16)];
      for (int i = 0; i < count; i++) {
         if (i == dashes.length)
            dashes = Arrays.copyOf(dashes, (int)Math.min((long)count, dashes.length * 2L));
         dashes[i] = WBUtils.readFloat(istr, "ToolStroke dash");
      }
      return dashes;
   }

   /**
    * Sync the data with other WhiteboardApp instances.
    *
    * @param ostr The data stream to write data to.
    *
    * @throws Exception If an error occurs while getting the data for this
    *                   template.
    */
   public void objectToStream(WBOutputStream ostr) throws Exception
   {
      // Base fields go first; streamToObject reads in the same order.
      super.objectToStream(ostr);

      //  Write the Width
      ostr.writeFloat(lineWidth);

      //  Write the end cap
      ostr.writeInt(endCap);

      //  Write the join
      ostr.writeInt(lineJoin);

      //  Write the miter limit
      ostr.writeFloat(miterLimit);

      //  Write the dash array
      if (dashArray == null)
         ostr.writeInt(0);  //  Write the count
      else {
         // A non-null array writes its length, its values and the phase; a null one writes count 0
         // and no phase.
         ostr.writeInt(dashArray.length);
         for (int i = 0; i < dashArray.length; i++)
            ostr.writeFloat(dashArray[i]);
         //  Write the dash phase
         ostr.writeFloat(dashPhase);
      }
   }

   /**
    * @param element The WBElement to get the data from.
    */
   public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate pUpdate)
   {
      // These defaults equal the field defaults, which objectToElement leaves out, so a missing
      // attribute restores the default.
      float width = 2.0f, miter = 10.0f, phase = 0.0f;
      int cap = BasicStroke.CAP_ROUND, join = BasicStroke.JOIN_ROUND, count;
      float[] dashes = null;
      String wString = element.getAttributeValue("WIDTH");
      if (wString != null && !wString.equals(""))
         width = Float.valueOf(wString);
      String cString = element.getAttributeValue("CAP");
      if (cString != null && !cString.equals(""))
         cap = Integer.valueOf(cString);
      String jString = element.getAttributeValue("JOIN");
      if (jString != null && !jString.equals(""))
         join = Integer.valueOf(jString);
      String mString = element.getAttributeValue("MITER");
      if (mString != null && !mString.equals(""))
         miter = Float.valueOf(mString);
      //  Read the dash array
      String daString = element.getAttributeValue("DASHARRAY");
      // The literal "null" is what dashArrayToXML writes for a null array; it and a blank value
      // both mean no dashes.
      if (daString != null && !daString.equals("")
          && (!daString.equalsIgnoreCase("null"))) {
         // Exactly two values are read, split at the first comma; text without a comma or with a
         // malformed number throws.
         count = 2;
         dashes = new float[count];
         //  Format is dashes[0] comma, dashes[1]
         dashes[0] = Float.valueOf(daString.substring(0, daString.indexOf(',')));
         daString = daString.substring(daString.indexOf(',') + 1);
         dashes[1] = Float.valueOf(daString);

      }
      String dpString = element.getAttributeValue("DASHPHASE");
      if (dpString != null && !dpString.equals(""))
         phase = Float.valueOf(dpString);

      // All values are applied in one setStroke call, which clears the cached stroke.
      setStroke(width, cap, join, miter, dashes, phase);
      return null;
   }

   /**
    * @param parent The WBElement containing this object.
    */
   public WBElement objectToElement(WBElement parent, ProgressUpdate pUpdate)
   {
      WBElement ts = new WBElement(getName());

      //  Only write the attributes that are not default
      if (lineWidth != 2.0f)
         ts.setAttribute(new Attribute("WIDTH", Float.toString(lineWidth)));
      if (endCap != BasicStroke.CAP_ROUND)
         ts.setAttribute(new Attribute("CAP", Integer.toString(endCap)));
      if (lineJoin != BasicStroke.JOIN_ROUND)
         ts.setAttribute(new Attribute("JOIN", Integer.toString(lineJoin)));
      if (miterLimit != 10.0f)
         ts.setAttribute(new Attribute("MITER", Float.toString(miterLimit)));
      // The phase is written only together with a dash array, as in the stream form.
      if (dashArray != null) {
         // Only the first two dash values are written, the two-value form elementToObject reads
         // back.
         ts.setAttribute(new Attribute("DASHARRAY", dashArrayToXML(dashArray)));
         ts.setAttribute(new Attribute("DASHPHASE", Float.toString(dashPhase)));
      }

      parent.addContent(ts);
      return null;
   }

   /**
    * String representation of this class.
    *
    * @return String representation of this class.
    */
   public String toString()
   {
      try {
         // Only the first two dash values are shown; an array shorter than two ends in the catch
         // below.
         return super.toString() + ": Width=" + getWidth() + ", Cap=" + getCap() + ", Join=" + getLineJoin() +
                ", Miter=" + getMiterLimit() + ((getDashArray() != null)?", Dash=(" + getDashArray()[0] + ", " +
                getDashArray()[1] + ")":"") + ", Phase=" + getDashPhase();
      }
      catch (Exception ex) {
         return super.toString() + ": Exception in toString: " + ex.getMessage();
      }
   }

   /**
    * Make a string representation of the dash array
    *
    * @param dashArray Dash array to convert.
    *
    * @return The string representation of the dash array.
    */
   private String dashArrayToXML(float[] dashArray)
   {
      // This "null" text is read back by elementToObject as no dashes.
      if (dashArray == null)
         return "null";
      StringBuilder buffer = new StringBuilder();
      buffer.append(Float.toString(dashArray[0]));
      buffer.append(',');
      buffer.append(Float.toString(dashArray[1]));
      return buffer.toString();
   }

   /**
    * Merge this attribute with a new attribute for the incremental updates.
    *
    * @param newAttribute The attribute to merge.
    */
   public void merge(AbstractAttribute newAttribute)
   {
      // Attributes of other types are ignored.
      if (newAttribute instanceof ToolStroke) {
         setAttributeNotificationSuppression();
         ToolStroke newStroke = (ToolStroke)newAttribute;
         // The stored values are copied; getStroke's dashes are already widened by calculateDashes.
         setStroke(newStroke.getWidth(), newStroke.getCap(), newStroke.getLineJoin(), newStroke.getMiterLimit(),
               (newStroke.getDashArray() == null) ? null : newStroke.getDashArray().clone(), newStroke.getDashPhase());
         clearAttributeNotificationSuppression(true);
      }
   }

   /**
    * Get the stroke used to draw with
    *
    * @return The stroke used for drawing
    */
   public Object getStroke()
   {
      // Built on first use and kept until a setStroke call clears it.
      if (stroke == null)
         stroke = new BasicStroke(lineWidth, endCap, lineJoin, miterLimit, calculateDashes(lineWidth, endCap,
               dashArray), dashPhase);
      return stroke;
   }

   /**
    * @return Width of the stroke
    */
   public float getWidth()
   {
      return lineWidth;
   }

   /**
    * @return End cap of the stroke
    */
   public int getCap()
   {
      return endCap;
   }

   /**
    * @return Join of the stroke
    */
   public int getLineJoin()
   {
      return lineJoin;
   }

   /**
    * @return Miter limit of the stroke
    */
   public float getMiterLimit()
   {
      return miterLimit;
   }

   /**
    * @return Dash pattern of the stroke
    */
   public float[] getDashArray()
   {
      // Returns the stored array itself, not a copy.
      return dashArray;
   }

   /**
    * @return Starting point within the dash pattern of the stroke
    */
   public float getDashPhase()
   {
      return dashPhase;
   }
}
