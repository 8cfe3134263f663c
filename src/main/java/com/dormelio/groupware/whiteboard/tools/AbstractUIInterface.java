/*
 * Shared draw contract, extended by the box and ellipse UI interfaces.
 */
package com.dormelio.groupware.whiteboard.tools;

import java.awt.Graphics;

public interface AbstractUIInterface {

    public abstract void draw(Graphics g, AbstractToolModel toolObj);

}
