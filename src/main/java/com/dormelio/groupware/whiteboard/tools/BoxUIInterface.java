package com.dormelio.groupware.whiteboard.tools;

import java.awt.Graphics;

/**
 * The BoxUIInterface class is a simple interface for classes that draw a box
 * tool. It has one method, draw, to draw a tool into the given Graphics.
 */

public interface BoxUIInterface extends AbstractUIInterface
{
   /**
    * Draws a Box into a Graphics object.
    * @param g The Graphics to draw to.
    * @param t The tool to get information from.
    */
   public void draw(Graphics g, AbstractToolModel t);
}
