package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.subattributes.AbstractSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleRunSubAttribute;

/**
 * Attribute list containing Style Run sub attributes in an array.
 */
public class ToolStyleRunList
   extends AbstractAttributeList
{
   /**
    * Default Constructor
    *
    * @param wbContext Context this instance is associated with.
    */
   public ToolStyleRunList(WhiteboardContext wbContext)
   {
      super(wbContext);
   }

   /**
    * Constructor
    *
    * @param wbContext Context this instance is associated with.
    * @param toolName  The name of the tool this attribute is for
    */
   public ToolStyleRunList(WhiteboardContext wbContext, String toolName)
   {
      super(wbContext, toolName);
   }

   /**
    * Insert element into an existing list or construct a new list.
    * This is used for processing TextDocument inserts.
    *
    * @param offset   The absolute position in the document of the first
    *                 change.
    * @param length   The length of text to Insert.
    * @param styleId  The new value.
    * @param docLen   The current document length
    */
   public void insertUpdate(int offset, int length, int styleId, int docLen)
   {
      //  Create the first list position if needed
      if (attributeList.size() == 0) {
         // With no runs yet, the inserted range becomes the only run.
         StyleRunSubAttribute styleRunAt =
            new StyleRunSubAttribute(context, getName(), offset, length, styleId);
         attributeList.add(styleRunAt);
         notifyVisibleChange();
         setAttributeChanged();
         notifySizingChange();
         notifyAttributeChange();
      }
      else {
         boolean updated = false;
         // A snapshot is walked, so runs added or removed below are not visited in this pass and
         // do not disturb the loop.
         Object[] attributes = attributeList.toArray();
         for (int i = 0; i < attributes.length; i++) {
            StyleRunSubAttribute sa = (StyleRunSubAttribute)attributes[i];
            int saEndPos = sa.getOffset() + sa.getLength();
            // Runs ending before the insert point are left alone.
            if (saEndPos >= offset) {
               // It is possible that text was inserted at the end of
               // an existing style run.  It is important to check
               // this case before the case below, as it will drag along
               // any new inserted text with it.
               if (saEndPos == offset) {
                  // If the previous style is the same as the incoming
                  // style, then just add the length.
                  if (sa.getSaId() == styleId) {
                     sa.setLength(sa.getLength() + length);
                  }
                  else {
                     StyleRunSubAttribute styleRunAt = new StyleRunSubAttribute(context, sa.getName(), offset, length, styleId);
                     attributeList.add(styleRunAt);
                  }
                  updated = true;
               }
               // Text is inserted in the middle of an existing run
               // so we need contain it with the same style id.
               else if (sa.getOffset() < offset) {
                  // If the previous style is the same as the incoming
                  // style, just add the length to the previous one.
                  if (sa.getSaId() != styleId) {
                     // Set new sub attribute
                     StyleRunSubAttribute styleRunAt = new StyleRunSubAttribute(context, sa.getName(), offset, length, styleId);
                     // Splits the run around the inserted text. With run (0, 10, A) and 3
                     // characters of style B inserted at 4, the run becomes (0, 4, A), a new (4,
                     // 3, B) is added, and the tail is added as (7, 6, A).
                     attributeList.add(styleRunAt);
                     int oldSaLength = sa.getLength();
                     // Adjust previous sub attribute
                     sa.setLength(offset - sa.getOffset());
                     int newLen = oldSaLength - sa.getLength();
                     // Recalculate the offset and length
                     int endPos = offset + length;
                     StyleRunSubAttribute saNew =
                        new StyleRunSubAttribute(context, sa.getName(),
                              endPos, newLen, sa.getSaId());
                     attributeList.add(saNew);
                  }
                  else {
                     // Text of the same style inserted inside a run only lengthens it.
                     sa.setLength(sa.getLength() + length);
                  }
                  updated = true;
               }
               // Insert occurs at start of this run then offset
               // moves to the right.
               else if (sa.getOffset() >= offset) {
                  // Runs starting at or after the insert point move right by the inserted length.
                  int newOffset = sa.getOffset() + length;
                  // Making this adjustment may remove the entire
                  // sub attribute.
                  if (newOffset > docLen) {
                     // A run pushed past docLen is dropped rather than shifted.
                     attributeList.remove(sa);
                  }
                  else {
                     sa.setOffset(newOffset);
                  }
               }
            }
         }

         // Position was not updated so there probably was an ambiguity
         // and the sub attribute position is after all other plots
         // so append new sub attribute to the list.
         if (!updated) {
            // No run reached the insert point, so the text gets a run of its own.
            StyleRunSubAttribute sa = new StyleRunSubAttribute(context, getName(), offset, length, styleId);
            attributeList.add(sa);
         }
         notifyVisibleChange();
         setAttributeChanged();
         notifySizingChange();
         notifyAttributeChange();
      }
   }

   /**
    * Set the change element to an existing list or construct a new list.
    *
    * @param offset   The absolute position in the document of the first
    *                 change.
    * @param length   The length of text to change.
    * @param styleId  The new value.
    */
   public void changeUpdate(int offset, int length, int styleId)
   {
      //  Create the first list position if needed
      if (attributeList.size() == 0) {
         StyleRunSubAttribute styleRunAt =
            new StyleRunSubAttribute(context, getName(), offset, length, styleId);
         attributeList.add(styleRunAt);
         notifyVisibleChange();
         setAttributeChanged();
         notifySizingChange();
         notifyAttributeChange();
      }
      else {
         // Find and update the existing position  or add it new one.
         int endPos = offset + length;
         boolean updated = false;
         // Walks a snapshot for the same reason as insertUpdate.
         Object[] attributes = attributeList.toArray();
         for (int i = 0; i < attributes.length; i++) {
            StyleRunSubAttribute sa = (StyleRunSubAttribute)attributes[i];
            int saEndPos = sa.getOffset() + sa.getLength();
            if (saEndPos >= offset) {
               // Entire sub attribute is changed (completely contained)
               if (sa.getOffset() >= offset && saEndPos <= endPos) {
                  if (updated) {
                     attributeList.remove(sa);
                  }
                  else {
                     // Easy, just change the existing sub attribute
                     sa.setOffset(offset);
                     sa.setLength(length);
                     sa.setSaId(styleId);
                  }
                  updated = true;
               }
               // Two sub attributes have been added, one on
               // each side of new sub attribute.
               else if (sa.getOffset() < offset && saEndPos > endPos) {
                  // If the style differs, split the existing run
                  // around the new sub attribute.
                  if (sa.getSaId() != styleId) {
                     // Set new sub attribute
                     StyleRunSubAttribute styleRunAt =
                        new StyleRunSubAttribute(context, sa.getName(),
                              offset, length, styleId);
                     // Splits the run around the change: run (0, 10, A) changed to B over (3, 2)
                     // gives (0, 3, A), (3, 2, B) and (5, 5, A). A run already of the new style is
                     // left as it is.
                     attributeList.add(styleRunAt);
                     // Adjust previous sub attribute
                     sa.setLength(offset - sa.getOffset());
                     StyleRunSubAttribute saNew = new StyleRunSubAttribute(context, sa.getName(), endPos, saEndPos - endPos, sa.getSaId());
                     attributeList.add(saNew);
                  }
                  updated = true;
               }
               // Existing sub attribute ends within the new area.
               else if (sa.getOffset() < offset && isInRange(saEndPos, offset, endPos)) {
                  // If the previous style is the same as the incoming
                  // style, just add the length difference.
                  if (sa.getSaId() == styleId) {
                     // Same style: the run is stretched to end at endPos, e.g. (0, 5, A) with a
                     // change over (3, 4) becomes (0, 7, A).
                     sa.setLength(sa.getLength() + (endPos - saEndPos));
                  }
                  else {
                     // Otherwise the run is cut at offset and the changed range becomes a run of
                     // its own.
                     sa.setLength(offset - sa.getOffset());
                     StyleRunSubAttribute styleRunAt =
                        new StyleRunSubAttribute(context, sa.getName(),
                              offset, length, styleId);
                     if (!updated) {
                        attributeList.add(styleRunAt);
                     }
                  }
                  updated = true;
               }
               // Existing sub attribute starts within the new area.
               else if (isInRange(sa.getOffset(), offset, endPos) && saEndPos > endPos) {
                  // If the previous style is the same as the incoming
                  // style, just add the length difference.
                  if (sa.getSaId() == styleId) {
                     // Same style: the run is extended back to start at offset and keeps its end.
                     sa.setOffset(offset);
                     sa.setLength(saEndPos - offset);
                  }
                  else {
                     // Set new sub attribute
                     sa.setLength(saEndPos - endPos);
                     // The run keeps only its part after endPos: run (4, 6, A) with B over (2, 4)
                     // becomes (6, 4, A) plus a new (2, 4, B).
                     sa.setOffset(endPos);
                     StyleRunSubAttribute styleRunAt =
                        new StyleRunSubAttribute(context, sa.getName(),
                              offset, length, styleId);
                     if (!updated) {
                        attributeList.add(styleRunAt);
                     }
                  }
                  updated = true;
               }
            }
         }
         // Position was not updated so there probably was an ambiguity
         // and the sub attribute position is after all other plots
         // so append new sub attribute to the list.
         if (!updated) {
            StyleRunSubAttribute sa = new StyleRunSubAttribute(context, getName(), offset, length, styleId);
            attributeList.add(sa);
         }
         notifyVisibleChange();
         setAttributeChanged();
         notifySizingChange();
         notifyAttributeChange();
      }
   }

   /**
    * Remove element from list. This is used for processing TextDocument
    * removes.
    *
    * @param offset The absolute position in the document of the first
    *               change.
    * @param length The length of text to remove.
    */
   public void removeUpdate(int offset, int length)
   {
      int endPos;
      int newOffset = 0, newLength = 0;
      endPos = offset + length;
      // Work from the end of the list first.
      // Find and update the existing position.
      boolean updated = false;
      Object[] attributes = attributeList.toArray();
      for (int i = attributes.length - 1; i >= 0; i--) {
         StyleRunSubAttribute sa = (StyleRunSubAttribute)attributes[i];
         int saEndPos = sa.getOffset() + sa.getLength();
         if (saEndPos >= offset) {
            // Old sub attribute is after the selected area.
            if (sa.getOffset() > endPos) {
               // Runs starting after the deleted area move left by its length.
               newOffset = sa.getOffset() - length;
               sa.setOffset(newOffset);
            }
            // Selected area is overlapping first or complete
            // portion of the sub attribute.
            else if (isInRange(sa.getOffset(), offset, endPos)) {
               // Sub attribute is completely within the deleted area.
               if (saEndPos <= endPos) {
                  // Remove it from the attribute list.
                  attributeList.remove(sa);
               }
               // Otherwise Shift Sub Attribute Left to start
               // at the beginning of the deleted area.
               else {
                  // The surviving part moves to the start of the deletion: run (5, 10) with a
                  // delete over (3, 4) keeps 7..15, which becomes (3, 8).
                  newOffset = offset;
                  newLength = sa.getLength() - (endPos - sa.getOffset());
                  sa.setOffset(newOffset);
                  sa.setLength(newLength);
               }
            }

            // Sub attribute is not completely within the deleted area.
            else if (isInRange(offset, sa.getOffset(), saEndPos)) {
               // Keep the offset, and shorten the length.
               // Deleted area is completely within the sub attribute.
               if (endPos <= saEndPos) {
                  // Keeps the offset and cuts only the deleted part: run (0, 10) with a delete
                  // over (4, 3) becomes (0, 7). When the deletion reaches past the run's end,
                  // everything from offset on is cut.
                  newLength = sa.getLength() - length;
               }
               else {
                  newLength = sa.getLength() - (saEndPos - offset);
               }
               sa.setLength(newLength);
            }
            // Notifications fire only when some run ended at or after the delete offset.
            updated = true;
         }
      }
      if (updated) {
         notifyVisibleChange();
         setAttributeChanged();
         notifySizingChange();
         notifyAttributeChange();
      }
   }

   /**
    * Set or add a new position to the list
    *
    * @param attribute The attribute to set.  Assumed to be correct type.
    */
   public void setAttribute(AbstractSubAttribute attribute)
   {
      // Appended as given, with no merging or range checks.
      attributeList.add(attribute);
   }

   /**
    * Create a blank attribute so that an instance exists to set the data
    * from.  This can be overridden by sub classes.
    *
    * @return Invalid Sub Attribute object
    */
   public AbstractSubAttribute attributeFactory()
   {
      return new StyleRunSubAttribute(context);
   }
}
