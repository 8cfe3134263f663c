package com.dormelio.groupware.whiteboard.interfaces;

/**
 * Marks an object that the object manager keeps under a unique ID.
 */
public interface UniqueObjectID
{
}
