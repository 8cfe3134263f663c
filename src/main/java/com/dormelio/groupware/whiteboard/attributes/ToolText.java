package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Attribute holding a text of at most 10000 characters; the text is null only after setText(null),
 * which delete performs.
 */
public class ToolText
      extends AbstractAttribute
      implements Cloneable
{
   /**
    * The text used in this attribute.
    */
   protected String text = "";
   /**
    * This attribute tool name
    */
   private static final String toolName = "Text";

   /**
    * Constructor
    *
    * @param wbContext Context this instance is associated with.
    */
   public ToolText(WhiteboardContext wbContext)
   {
      this(wbContext, toolName);
   }

   /**
    * Constructor
    *
    * @param wbContext Context this instance is associated with.
    * @param name      The name of this attribute tool
    */
   public ToolText(WhiteboardContext wbContext, String name)
   {
      super(wbContext, name);
   }

   /**
    * Constructor
    *
    * @param wbContext Context this instance is associated with.
    * @param element  The WBElement to build the attribute from.
    * @param pUpdate  The progress update interface to use for notifications.
    */
   public ToolText(WhiteboardContext wbContext, WBElement element, ProgressUpdate pUpdate)
   {
      this(wbContext);
   }

   /**
    * Construct from an input stream
    *
    * @param wbContext Context this instance is associated with.
    * @param istr Input stream to get data from
    */
   public ToolText(WhiteboardContext wbContext, DataInputStream istr)
   {
      this(wbContext);
   }

   /**
    * Clone the current object and return the resulting object
    *
    * @return The new ToolText Object
    *
    * @throws CloneNotSupportedException If a clone can't be made
    */
   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }

   /**
    * Perform the delete operations.
    *
    * @see AbstractAttribute#delete
    */
   public void delete()
   {
      // Clearing through setText fires change notifications before the base delete runs.
      setText(null);
      super.delete();
   }

   /**
    * @return The text for this Attribute.
    */
   public String getText()
   {
      return text;
   }

   /**
    * Set the attributes text, fire window changed notifications if the text
    * has changed.
    *
    * @param text The string to store as the text for this attribute.
    */
   public void setText(String text)
   {
      // Null on either side counts as a change, so setText(null) fires notifications even when the
      // text is already null.
      if (this.text == null || text == null || !this.text.equals(text)) {
         notifyVisibleChange();
         // Limit the stored text to 10000 characters.
         if (text != null && text.length() > 10000) {
            // Longer text is cut to its first 10000 characters.
            this.text = text.substring(0, 10000);
         }
         else {
            this.text = text;
         }
         setAttributeChanged();
         notifySizingChange();
         notifyAttributeChange();
      }
   }

   /**
    * Merge this attribute with a new attribute for the incremental updates.
    *
    * @param newAttribute The attribute to merge.
    */
   public void merge(AbstractAttribute newAttribute)
   {
      if (newAttribute instanceof ToolText) {
         // setText runs between setting and clearing notification suppression; attributes of other
         // types are ignored.
         setAttributeNotificationSuppression();
         ToolText newText = (ToolText)newAttribute;
         setText(newText.getText());
         clearAttributeNotificationSuppression(true);
      }
   }

   /**
    * Sync the data with other WhiteboardApp instances.
    *
    * @param istr Input stream to read data from.
    */
   public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
   {
      super.streamToObject(istr);
      // These notifications fire even when setText finds the text unchanged; setText adds its own
      // only when it does change.
      notifyVisibleChange();
      setText(WBInputStream.readUTF(istr));
      notifySizingChange();
      notifyAttributeChange();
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
      // Reads the same single UTF string that streamToObject reads, without changing this object.
      try {
         //  Read the text
         return "Text=" + istr.readUTF();
      }
      catch (IOException ioe) {
         return getName() + " IOException: " + ioe.getMessage();
      }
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
      // Base fields go first; streamToObject reads them first too.
      super.objectToStream(ostr);

      //  Write the text
      ostr.writeUTF(text);
   }

   /**
    * Get the text from this element.
    *
    * @param element The WBElement to get the data from.
    */
   public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate pUpdate) throws Exception
   {
      // Takes the text of the element given, not of a child; objectToElement puts the text in a
      // child element named Text.
      setText(element.getText());
      return null;
   }

   /**
    * Add the text as a child element of the given element.
    *
    * @param parent The WBElement containing this object.
    */
   public WBElement objectToElement(WBElement parent, ProgressUpdate pUpdate)
   {
      // A null text adds no child element and is only logged.
      if (text != null) {
         WBElement te = new WBElement("Text");
         te.setText(text);
         parent.addContent(te);
      }
      else
         LogSupport.error("Null Text in objectToElement.");
      return null;
   }

   /**
    * String representation of this class.
    *
    * @return String representation of this class.
    */
   public String toString()
   {
      // A null text prints as an empty string.
      return getName() + ": " + ((text != null)?text:"");
   }
}
