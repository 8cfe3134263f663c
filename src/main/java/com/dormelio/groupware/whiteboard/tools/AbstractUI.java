/*
 * Abstract base whose subclasses paint a given tool model into a Graphics.
 */
package com.dormelio.groupware.whiteboard.tools;

import java.awt.Graphics;

public abstract class AbstractUI implements AbstractUIInterface {

    public abstract void draw(Graphics g, AbstractToolModel toolObj);

}
