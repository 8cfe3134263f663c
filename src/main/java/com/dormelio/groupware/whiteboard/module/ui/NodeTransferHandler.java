/*
 * Declares a Swing TransferHandler subclass constructed from a list of tree paths, a list of
 * whiteboard nodes and a whiteboard context.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.util.ArrayList;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class NodeTransferHandler extends TransferHandler
{
   public NodeTransferHandler(ArrayList<TreePath> treePaths, ArrayList<WBNode> nodes, WhiteboardContext context)
   {
   }
}
