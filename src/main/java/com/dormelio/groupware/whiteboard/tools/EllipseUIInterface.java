package com.dormelio.groupware.whiteboard.tools;

import java.awt.Graphics;

/*
-----------------------------------------------------------------------------
EllipseUIInterface -- A simple interface for classes that paint Ellipse tools.
-----------------------------------------------------------------------------
*/
public interface EllipseUIInterface extends AbstractUIInterface
{
  /**
   * render casts the tool's UI to this interface before drawing.
   */
  public void draw(Graphics g, AbstractToolModel t);
}
