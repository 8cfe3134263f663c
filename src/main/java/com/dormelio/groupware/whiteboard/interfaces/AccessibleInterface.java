package com.dormelio.groupware.whiteboard.interfaces;

/**
 * Marks an object whose accessibility can be asked.
 */
public interface AccessibleInterface
{
}
