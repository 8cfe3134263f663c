package com.dormelio.gui;

/**
 * A system-wide keyboard shortcut that runs an action even when the application is not focused.
 */
public interface HotKey
{
	/**
	 * @return the Java key code of the hot key
	 */
	int getKeyCode();

	/**
	 * @return the Java modifier mask of the hot key
	 */
	int getModifiers();

	/**
	 * @return a readable description of the key sequence
	 */
	String getKeyDesc();

	/**
	 * @return true if an action is set
	 */
	boolean hasAction();

	/**
	 * Set the action run when the hot key is pressed.
	 *
	 * @param anAction the action
	 */
	void setAction(Runnable anAction);

	/**
	 * Run the action if one is set and the hot key is enabled.
	 */
	void runAction();

	/**
	 * @return true if the hot key is enabled
	 */
	boolean isEnabled();

	/**
	 * Turn the hot key on or off without releasing it.
	 *
	 * @param enabled the new state
	 */
	void setEnabled(boolean enabled);

	/**
	 * @return true until the hot key is disposed
	 */
	boolean isValid();

	/**
	 * Release the hot key.
	 */
	void dispose();

	/**
	 * @return true once the hot key is released
	 */
	boolean isDisposed();

	/**
	 * @return an ID that identifies this hot key
	 */
	long getUniqueID();
}
