package com.dormelio.groupware.whiteboard.tools;

/**
 * A class that draws pointer tools.
 */
public interface PointerUIInterface extends AbstractUIInterface
{
}
