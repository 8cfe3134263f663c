package com.dormelio.gui.macosx;

import com.dormelio.gui.GUIDebug;
import com.dormelio.platform.MacOSXPlatform;
import com.dormelio.util.log.LogSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * Installs the one Carbon event handler for hot-key presses and hands each press to the
 * {@link CarbonHotKey} whose ID the event carries.
 */
public class CarbonHotKeyManager
{
	/** Carbon event class of keyboard events ('keyb'). */
	private static final int K_EVENT_CLASS_KEYBOARD = MacOSXPlatform.convertFileType("keyb");

	/** Carbon event kind of a hot-key press. */
	private static final int K_EVENT_HOT_KEY_PRESSED = 5;

	/** Carbon parameter holding the hot-key ID ('----'). */
	private static final int K_EVENT_PARAM_DIRECT_OBJECT = MacOSXPlatform.convertFileType("----");

	/** The registered hot keys by ID. */
	private static final Map<Long, CarbonHotKey> KEYS = new HashMap<Long, CarbonHotKey>();

	/** True once the event handler is installed. */
	private static boolean loadedOK = false;

	static
	{
		try
		{
			int err = MacOSXPlatform.getCarbonLock().runCarbonInt(new MacOSXPlatform.RunnableResult()
			{
				int result = -1;

				@Override
				public void run()
				{
					long[] ref = new long[1];
					result = CarbonHotKey.carbonInstallEventHandler(new CarbonHotKey.CarbonEventHandlerInterface()
					{
						@Override
						public int carbonEventHandler(long nextHandler, long event, int eventKind)
						{
							return handle(nextHandler, event, eventKind);
						}
					}, K_EVENT_CLASS_KEYBOARD, 1, K_EVENT_HOT_KEY_PRESSED, ref);
				}

				@Override
				public int intResult()
				{
					return result;
				}
			});
			loadedOK = err == 0;
			if (!loadedOK)
				LogSupport.message(CarbonHotKeyManager.class, "<clinit>", "MacOS error installing hot key handler: " + err);
		}
		catch (Throwable t)
		{
			LogSupport.exception(CarbonHotKeyManager.class, "<clinit>", t, false);
		}
	}

	/**
	 * No instances.
	 */
	private CarbonHotKeyManager()
	{
	}

	/**
	 * @return true if the hot-key event handler is installed
	 */
	public static boolean loadedOK()
	{
		return loadedOK;
	}

	/**
	 * Deliver presses of a registered hot key to it.
	 *
	 * @param key the hot key
	 */
	public static void registerHotKey(CarbonHotKey key)
	{
		synchronized (KEYS)
		{
			KEYS.put(key.getUniqueID(), key);
		}
	}

	/**
	 * Stop delivering presses to a hot key.
	 *
	 * @param key the hot key
	 */
	public static void unregisterHotKey(CarbonHotKey key)
	{
		synchronized (KEYS)
		{
			KEYS.remove(key.getUniqueID());
		}
	}

	/**
	 * Run the action of the hot key the event names; other events go to the next handler.
	 */
	private static int handle(long nextHandler, long event, int eventKind)
	{
		CarbonHotKey key = null;
		if (eventKind == K_EVENT_HOT_KEY_PRESSED)
		{
			long[] id = new long[1];
			if (CarbonHotKey.carbonGetEventParameterHotKeyID(event, K_EVENT_PARAM_DIRECT_OBJECT, id) == 0)
			{
				synchronized (KEYS)
				{
					key = KEYS.get(id[0]);
				}
			}
			if (GUIDebug.HOT_KEYS.show())
				LogSupport.message(CarbonHotKeyManager.class, "handle", "Hot key " + Long.toHexString(id[0]) + ": " + key);
		}
		if (key == null)
			return CarbonHotKey.carbonCallNextEventHandler(nextHandler, event);
		key.runAction();
		return 0;
	}
}
