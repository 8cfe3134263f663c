package com.dormelio.groupware.whiteboard.tools;

/**
 * A class that draws pen tools.
 */
public interface PenUIInterface extends AbstractUIInterface
{
}
