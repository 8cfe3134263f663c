package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.dnd.WBNodeSelection;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.gui.dnd.DataFlavorManager;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * ActionUtilities implements the whiteboard actions that
 * operate accross the ui and the model
 */

public class ActionUtilities2
{
    /** private constructor */
    private ActionUtilities2()
    {
    }
    
    
    /**
     * Iterates through a list of selected tools and places the group trees
     * into a UITransferable object and then removes all the selected items
     * from the screen and group.
     *
     * @param screen the screen the tool is on 
     * @param context the context with the local user's information
     */
    public static void cutSelectedTools(ScreenModel screen, WhiteboardContext context)
    {
        // Nothing happens unless the screen is accessible, copying is allowed and something is
        // selected.
        if (context.isAccessible(screen) && screen.canCopy() && !screen.selectedToolListIsEmpty())
        {
            // Get eligible tools for deletion (not children of another selected object).
            LinkedList toolList = ActionUtilities.getToolsEligibleForDeletion(screen);
            if (toolList.isEmpty())
                return;

            // Only top-level selections are cut; a child of another selected tool goes along with
            // its parent.
            AbstractToolModel[] cutTools = new AbstractToolModel[toolList.size()];
            cutTools = (AbstractToolModel[])toolList.toArray(cutTools);

            try
            {
                // The clipboard is filled before the tools are cut. If that throws, the cut is
                // skipped and the tools stay on the screen.
                if (cutTools.length > 0)
                    placeOnSystemClipboard(context, Arrays.asList(cutTools));

                // The original tools go on the clipboard here, whereas copy places clones.
                ActionUtilities.cutToolTree(context, cutTools, true);
            }
            catch (Exception ex)
            {
                LogSupport.exception(ActionUtilities2.class, "cutSelectedTools", ex, true);
            }
        } // end of if()
    } // end of cutSelectedTools( )
  
           
    /**
        * Iterates over selected tools and make copies of those tools to place
        * in the UITransferable object. Then the tools on the screen get deselected
        * 
        * @param screen the ScreenModel from which to copy the selected tools
        * @param context the context with the local user's information
        */ 
    public static void copySelectedTools(ScreenModel screen, WhiteboardContext context)
    {
        // first check if there tools  to be copied
        if (context.isAccessible(screen) && !screen.selectedToolListIsEmpty() && screen.canCopy())
        {
            List clones = new ArrayList();
            AbstractToolModel[] tools = new AbstractToolModel[screen.getSelectedToolCount()];
            tools = screen.getSelectedToolList().toArray(tools);
            // Sorted so the clones are in the tools' index order.
            ActionUtilities.sortToIndexOrder(tools);

            try
            {
                for (int i = 0; i < tools.length; i++)
                {
                    if (tools[i] != null)
                    {
                        // Null entries and null clones are skipped, so the clipboard can hold
                        // fewer tools than were selected.
                        AbstractToolModel tool = (AbstractToolModel) tools[i].clone();
                        
                        if (tool != null)
                        {
                            // Clones are taken out of the conference before they reach the
                            // clipboard.
                            tool.setInConference(false); // make sure node is not in group graph                                                                          
                            tool.propagateInConference();                                                  
                            // add to copy list
                            clones.add(tool);
                        }
                    }
                }
 
                // next set the paste-offset of the screen to 10 (for easier multiple paste ops)
                screen.setPasteOffset(10.0);

                // Deselection only happens after the clipboard is set; an exception stops the
                // remaining deselections.
                placeOnSystemClipboard(context, clones);

                // now, go and deselect copied tools
                for (int i = 0; i < tools.length; i++)
                {
                    if (tools[i] != null)
                    {
                        if (!((Object) tools[i] instanceof GroupToolModel))
                        {
                        } 
                        tools[i].findScreenParent().deSelectTool(tools[i]);
                    }
                }
            }
            catch (Exception ex)
            {
                LogSupport.exception(ActionUtilities2.class, "copySelectedTools", ex, true);
            }
        }
    }
    
    
    
    /**
     * Updates the Clipboard with the provided tools in a UITransferable.
     * @param context  the controlling instance
     * @param nodes  The tools to place on the Clipboard
     * @throws Exception  for an unhandled exception
     */
    
    private static void placeOnSystemClipboard (WhiteboardContext context,
                                                List                nodes)
        throws Exception
    {
        ControllerPane controller = (ControllerPane)context.getController();
        // The controller is passed as the clipboard owner, so it is the one notified when the
        // content is replaced.
        Clipboard clipboard = controller.getToolkit().getSystemClipboard();
        WBNodeSelection toolSelection = new WBNodeSelection(context, nodes);
        if (toolSelection != null)
        { //just incase
            clipboard.setContents(toolSelection, controller);
        } // end of if()
    } // end of placeOnSystemClipboard( )

    
    /**
     * Pastes the Clipboard content to the destination screen if it is
     * accessible.
     * @param screen  the screen onto which the tools will be pasted  .
     * @param context  the controlling instance
     * @param location the x:y index of the offset to apply to the location of pasted clips
     *  If location not required, pass null.
     */
    
    public static void pasteSelectedTools (ScreenModel   screen,
                                           WhiteboardContext context,
                                           DPoint        location)
    {
        
        // The clipboard is read before the access check, even when the screen turns out not to be
        // accessible.
        Transferable content = getValidClipboardContent(context);
        if (context.isAccessible(screen) && (content != null))
        {
        
        
            // setup the clipboard for getting content
            ControllerPane controller = (ControllerPane)context.getController();            
        
            DataFlavorManager dfManager = controller.getDataFlavorManager();
            DataFlavor chosen = dfManager.chooseBestFlavor(content);       
        
            // Without a supported flavor nothing is pasted, and nothing is reported.
            if (chosen == null)
                return;
        
            if (dfManager.getDropHelper(chosen).isDataValid(content, chosen, 0, null))
            {
                Point loc = null;
                // With no location, the drop helper gets a null point.
                if(location != null)
                    loc = location.getIntLocation();                
                
                dfManager.getDropHelper(chosen).objectDropped(content, chosen, loc, screen);
        
            } // end of if()
        
        } // end of if()
    } // end of pasteSelectedTools(ScreenModel, WhiteboardContext, DPoint) 

    /**
     * Returns the Clipboard content if valid (can be pasted into the
     * Whiteboard), or null otherwise.
     * @param context  the controlling instance
     * @return  a valid Transferable or null
     */
    
    public static Transferable getValidClipboardContent (WhiteboardContext context)
    {
        ControllerPane controller = (ControllerPane)context.getController();
        Clipboard clipboard = controller.getToolkit().getSystemClipboard();
                      
        DataFlavorManager dfManager = controller.getDataFlavorManager();
        Transferable content = clipboard.getContents(controller);
        
        // Checks only that some flavor is supported, not that the data is valid. A non-null result
        // may still paste nothing; isValidClipboardContent also asks the drop helper.
        if ((content != null) && dfManager.isFlavorSupported(content))
        {
            return(content);
        }
        else
        {
            return(null);
        } // end of if-else()
    } // end of getValidClipboardContent( )

    /**
     * Returns whether there is valid content the clipboard to be pasted
     * into the tree.
     * @param context  the controlling instance
     * @return  whether data is available in a valid format
     */
    
    public static boolean isValidClipboardContent (WhiteboardContext context)
    {
        ControllerPane controller = (ControllerPane)context.getController();
        Clipboard clipboard = controller.getToolkit().getSystemClipboard();
                      
        DataFlavorManager dfManager = controller.getDataFlavorManager();
        Transferable content = clipboard.getContents(controller);
        if (content != null)
        {
            DataFlavor chosen = dfManager.chooseBestFlavor(content);

            if (WhiteboardDebug.DATAFLAVORS.show())
            {        
                LogSupport.message(ActionUtilities2.class,
                                   "isValidClipboardContent()",
                                   "available DataFlavors:");
                DataFlavor fl[] = content.getTransferDataFlavors();
                // Flavors are listed starting from 1.
                for (int i = 0; i < fl.length; i++)
                {
                    LogSupport.message(ActionUtilities2.class,
                                       "isValidClipboardContent()",
                                       (i+1) + ": " + fl[i].getMimeType());
                }
                LogSupport.message(ActionUtilities2.class,
                                   "isValidClipboardContent()",
                                   "Chosen: " + chosen);
            }

            if (chosen != null)
            {
            
                // True only when a best flavor exists and its drop helper accepts the data.
                if (dfManager.getDropHelper(chosen).isDataValid(content, chosen, 0, null))
                {
                    if (WhiteboardDebug.DATAFLAVORS.show())
                    {
                        LogSupport.message(ActionUtilities2.class,
                                           "isValidClipboardContent()",
                                           "Clipboard data is available");
                    } // end of if()
                    return(true);
                } // end of if
                if (WhiteboardDebug.DATAFLAVORS.show())
                {
                    LogSupport.message(ActionUtilities2.class,
                                       "isValidClipboardContent()",
                                       "Clipboard data is not available");
                } // end of if()
            } // end of if()
        } // end of if()
        return(false);
    } // end of isValidClipboardContent( )


      /**
         * Converts a Point from the coordinate system of srcComponent, which should be the screen,
         * to that of the Canvas, taking into account the scale factor.
         */
        public static Point translateMouseLocation( Point iLoc,
                                             Component srcComponent,
                                             WhiteboardContext context )
        {
            // The point is taken as being in the controller's coordinates, then moved into the
            // canvas.
            Point canvasLoc =
                    SwingUtilities.convertPoint( (ControllerPane)context.getController(), iLoc,
                    (( ControllerPane ) context.getController() ).getCanvas() );

            double scaleX = context.getScaleX();
            double scaleY = context.getScaleY();

            // Scaling is applied when either scale factor differs from 1.0.
            if ( scaleX != 1.0 || scaleY != 1.0 )
            {
                // A scale near zero leaves that coordinate unscaled instead of dividing by it.
                double newX = Math.abs( scaleX ) > 1e-9
                        ? canvasLoc.getX() / scaleX : canvasLoc.getX();
                double newY = Math.abs( scaleY ) > 1e-9
                        ? canvasLoc.getY() / scaleY : canvasLoc.getY();
                // Example: scale 2.0 and canvas point (100, 60) give (50, 30); the fraction is
                // dropped by the int cast.
                int xTranslate = ( int )newX - canvasLoc.x;
                int yTranslate = ( int )newY - canvasLoc.y;
                canvasLoc.translate( xTranslate, yTranslate );
            }

            return canvasLoc;
        }

    
} // end of class ActionUtilities2
