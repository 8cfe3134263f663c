package com.dormelio.groupware.audio.module.windows;

import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

/**
 * Windows mixer control which allows recording and playback channels to be
 * controlled using Java code.  The mixer controls are accessed through a
 * native mixer manager and identified by the control index constants
 * defined in this class.
 **/

public class JIWMixer implements Runnable
{
	/** Off/minimum mixer control value */
	public final static int OFF = 0;

	/** On/maximum mixer control value */
	public final static int ON  = 10000;

	/** Mixer control range maximum */
	public final static int MAX = ON;

	/** Control index for the wave playback input mute control */
	public final static int PLAY_INPUT_MUTE = 0;

	/** Control index for the wave playback master mute control (not wave out) */
	public final static int PLAY_MASTER_MUTE = 1;

	/** Control index for the wave playback master volume control (not wave out) */
	public final static int PLAY_MASTER_VOLUME = 2;

	/** Control index for the wave playback out mute control */
	public final static int PLAY_WAVE_MUTE = 3;

	/** Control index for the wave playback out volume control */
	public final static int PLAY_WAVE_VOLUME = 4;

	/** Control index for the wave recording input gain control */
	public final static int REC_INPUT_GAIN = 5;

	/** Control index for the wave recording input mute control */
	public final static int REC_INPUT_MUTE = 6;

	/** Control index for the wave recording input select control */
	public final static int REC_INPUT_SELECT = 7;

	/** Control index for the wave recording microphone boost control */
	public final static int REC_MIKE_BOOST = 8;

	/** Name of the native library providing the mixer implementation */
	private final static String LIB_NAME = "JIWMixer";

	/**
	 * Event type generated when a mixer control changes.
	 **/

	public static class ChangeEvent extends EventObject
	{
		/**
		 * Control index which has changed.
		 **/

		public final int CONTROL_IDX;

		/**
		 * Create a new event instance
		 *
		 * @param source identifies the source of the event
		 * @param controlIdx
		 * identifies the mixer control which has changed
		 **/

		public ChangeEvent(JIWMixer source, int controlIdx)
		{
			super(source);

			CONTROL_IDX = controlIdx;
		}
	}

	/**
	 * Basic mixer control change listener.
	 **/

	public interface ChangeListener extends EventListener
	{
		/**
		 * Notification of a change in a mixer control configuration.  This
		 * method is invoked within the Swing event dispatch thread, which
		 * simplifies its use.
		 *
		 * @param e
		 * identifies the control which has changed
		 */

		public void stateChanged (ChangeEvent e);
	}

	/**
	 * listenerLock guards every replacement of listenerVec and monitorThread. listenerVec is
	 * copy-on-write: add and remove build a new list and swap it in, so a list already handed out
	 * for iteration is never modified afterwards.
	 */
	private Object					listenerLock = new Object();
	private ArrayList				listenerVec = new ArrayList();
	/**
	 * Zero means no native mixer manager exists. The listener methods throw while it is zero, and
	 * terminate does nothing.
	 */
	private long							mixerMgrHnd = 0;
	private Thread						monitorThread = null;
	private int								playbackMixerIdx = -1;
	private int								recordingMixerIdx = -1;
	/**
	 * Set to ask the monitor thread to stop. run clears it before entering the native monitor, and
	 * terminate sets it and then waits for the thread to end.
	 */
	private boolean						stopMonitoring = false;
	private String						wavePlaybackDevName = null;
	private String						waveRecordingDevName = null;

	/**
	 * The library loads once at class initialization, before any native method can be called, and
	 * the version query needs it already loaded. If the library cannot be found, the class fails
	 * to initialize.
	 */
	static
	{
		System.loadLibrary(LIB_NAME);
		LogSupport.message("Loaded native library " + LIB_NAME + ", version "
											 + nativeGetVersion());
	}

	/**
	 * Natively close those mixer channels which provide wave playback
	 * controls.  Once the channel is closed, it is not possible to
	 * communicate with it until it is reopened using
	 * nativeOpenPlaybackMixer().
	 *
	 * @param mixerMgrHnd native mixer manager handle
	 *
	 * @see JIWMixer#nativeOpenPlaybackMixer
	 **/

	private static native void nativeClosePlaybackMixer (long mixerMgrHnd);

	/**
	 * Natively close those mixer channels which provide wave recording
	 * controls.  Once the channel is closed, it is not possible to
	 * communicate with it until it is reopened using
	 * nativeOpenRecordingMixer().
	 *
	 * @param mixerMgrHnd native mixer manager handle
	 *
	 * @see JIWMixer#nativeOpenRecordingMixer
	 **/

	private static native void nativeCloseRecordingMixer (long mixerMgrHnd);

	/**
	 * Natively create a mixer manager handle.
	 *
	 * @return a handle which represents the newly created native mixer
	 * manager instance
	 **/

	private static native long nativeCreateMixerManager ();

	/**
	 * Natively destroy a mixer manager handle.
	 *
	 * @param mixerMgrHnd native mixer manager handle
	 **/

	private static native void nativeDestroyMixerManager (long mixerMgrHnd);

	/**
	 * Natively enumerate all of the wave sources (if devName is submitted) or
	 * return a list of possible wave source devices.
	 *
	 * @param devName identifies the wave source device which will be
	 * enumerated
	 *
	 * @return a list of possible wave source devices or a list of possible
	 * wave sources
	 **/

	private static native String[] nativeEnumerateWaveInSourceLines (String devName);

	/**
	 * Natively obtain the value of a playback or recording mixer control.
	 *
	 * @param mixerMgrHnd native mixer manager handle
	 * @param controlIdx identifies which of the mixer controls should be
	 * queried
	 *
	 * @return the current value of the requested mixer control
	 *
	 * @see JIWMixer#nativeMonitorControls
	 * @see JIWMixer#nativeSetControlValue
	 **/

	private static native int nativeGetControlValue (long mixerMgrHnd, int controlIdx);

	/**
	 * Natively obtain the number of available mixers devices.
	 *
	 * @return the count of available devices
	 **/

	private static native int nativeGetMixerCount ();

	/**
	 * Natively obtain the name of the currently selected recording line.
	 *
	 * @param mixerMgrHnd native mixer manager handle
	 *
	 * @return the name of the currently selected recording mixer line
	 **/

	private static native String nativeGetSelectedRecordingLineName (long mixerMgrHnd);

	/**
	 * Natively obtain the current version information.
	 *
	 * @return the version string of the native code
	 **/

	private static native String nativeGetVersion ();

	/**
	 * Natively open a mixer control for playback on the desired wave device.
	 *
	 * @param mixerMgrHnd native mixer manager handle
	 * @param devName the name of the wave device
	 *
	 * @return true if the mixer and mixer lines were opened
	 *
	 * @see #nativeEnumerateWaveInSourceLines
	 **/

	private static native boolean nativeOpenPlaybackMixer (long mixerMgrHnd,
														   String devName);

	/**
	 * Natively open a mixer control for recording on the desired wave device.
	 *
	 * @param mixerMgrHnd native mixer manager handle
	 * @param devName
	 * the name of the wave device
	 * @param sourceName
	 * the name of the wave device source to open
	 *
	 * @return true if the recording mixer channel was opened
	 *
	 * @see JIWMixer#nativeEnumerateWaveInSourceLines
	 **/

	private static native boolean nativeOpenRecordingMixer (long mixerMgrHnd,
															String devName,
															String sourceName);

	/**
	 * Natively monitor for external changes to the configuration of the
	 * recording and playback mixer controls.  When such a change is observed,
	 * report the change to the Java world using the controlChanged() method
	 * so that any attached components can be notified.
	 *
	 * @param mixerMgrHnd native mixer manager handle
	 *
	 * @see #nativeGetControlValue
	 * @see #nativeSetControlValue
	 * @see #controlChanged
	 **/
	
	private native void nativeMonitorControls (long mixerMgrHnd);

	/**
	 * Natively change the value of a playback or recording mixer control.
	 *
	 * @param mixerMgrHnd native mixer manager handle
	 * @param controlIdx indicates which mixer control is to be changed
	 * @param newValue
	 * the new value to be stored into the requested mixer control
	 *
	 * @return true if the change was successful
	 *
	 * @see JIWMixer#nativeGetControlValue
	 * @see JIWMixer#nativeMonitorControls
	 **/

	private static native boolean nativeSetControlValue (long mixerMgrHnd,
														 int controlIdx,
														 int newValue);

	/**
	 * Obtain the number of mixer devices which have been detected in the system.
	 *
	 * @return the count of available devices
	 **/

	public static int getMixerCount ()
	{
		return (nativeGetMixerCount());
	}

	/**
	 * Create a new, unopened instance.
	 **/

	public JIWMixer ()
	{
		// Every new instance holds a native manager handle that only terminate releases. No
		// playback or recording mixer is open yet.
		mixerMgrHnd = nativeCreateMixerManager();
	}

	/**
	 * Add a mixer control change listener.  Once added, the listener will
	 * be invoked within the Swing event thread when a change is observed
	 * in a mixer control.
	 *
	 * @param listener
	 * new change listener to be added to the list of mixer change listeners
	 **/

	public void addChangeListener (ChangeListener listener)
	{
		// On Windows versions above 5 the listener is dropped without error. No monitor thread
		// starts and no events are ever delivered to it.
		if (Platform.getVersion() > 5) {
			// change monitoring is not used on Windows versions after 5
			return;
		}
		if (mixerMgrHnd == 0)
		{
			throw (new IllegalStateException("Mixer not open"));
		}

		Debug.lockEnter(this, "addChangeListener", "listenerLock", listenerLock);

		synchronized (listenerLock)
		{
			// Adding the same listener twice has no effect.
			if (!listenerVec.contains(listener))
			{
				ArrayList newList = (ArrayList)listenerVec.clone();
				newList.add(listener);
				listenerVec = newList;

				// The monitor thread starts only when the list goes from empty to one listener.
				// Later additions share the running thread.
				if (listenerVec.size() == 1)
				{
					// A monitor thread asked to stop by an earlier removal may still be running, so
					// wait for it to exit before starting its replacement.
					while ((monitorThread != null) && monitorThread.isAlive())
					{
						stopMonitoring = true;

						try
						{
							Thread.sleep(50);
						}

						catch (Exception ex)
						{
						}
					}

					monitorThread = new WorkerThread(this, "JIWMixerMonitor");
					// As a daemon, the monitor thread does not keep the JVM alive.
					monitorThread.setDaemon(true);
					monitorThread.start();
				}
			}
		}

		Debug.lockLeave(this, "addChangeListener", "listenerLock", listenerLock);
	}

	/**
	 * Close those mixer channels which provide wave playback controls.
	 **/

	public void closePlaybackMixer ()
	{
		nativeClosePlaybackMixer(mixerMgrHnd);
	}

	/**
	 * Close those mixer channels which provided wave recording controls.
	 **/

	public void closeRecordingMixer ()
	{
		nativeCloseRecordingMixer(mixerMgrHnd);
	}

	/**
	 * Inform the mixer control tracker that a mixer control has changed
	 * because of some programmatic change or external modification from a
	 * system mixer utility.
	 *
	 * @param ctrlIdx indicates which control has been modified
	 **/

	protected void controlChanged (final int ctrlIdx)
	{
		// One event object is shared by every listener notified of this change.
		final ChangeEvent event = new ChangeEvent(this, ctrlIdx);
		SwingRunnerSupport.invokeLater(new Runnable()
		{
			public void run ()
			{
				// The list is read when this runnable runs on the Swing thread, not when the
				// change was reported, so a listener removed in between is not called. Because the
				// list is replaced rather than modified, iterating it here without the lock walks
				// a fixed snapshot.
				Iterator i = listenerVec.iterator();

				while (i.hasNext())
				{
					ChangeListener cl = (ChangeListener)i.next();

					// An exception from one listener is logged, and the remaining listeners are
					// still called.
					try
					{
						cl.stateChanged(event);
					}

					catch (Exception ex)
					{
						LogSupport.exception(this, "controlChanged", ex, true);
					}
				}
			}
		});
	}

	/**
	 * Create the mixer manager instance if, for some reason, it doesn't
	 * exist already.
	 **/

	public void createMixerManager ()
	{
		// A second manager would replace the existing handle, so this only succeeds after
		// terminate has reset the handle to zero.
		if (mixerMgrHnd != 0)
		{
			throw (new IllegalStateException("Mixer manager already exists"));
		}

		mixerMgrHnd = nativeCreateMixerManager();
	}

	/**
	 * Enumerate the contents of a specific wave source device or,
	 * alternatively, return a list of available wave devices.
	 *
	 * @param devName
	 * the name of the wave source to be enumerated
	 *
	 * @return the list of possible wave sources or the list of possible
	 * wave source devices
	 **/

	public static String[] enumerateWaveInSourceLines (String devName)
	{
		return (nativeEnumerateWaveInSourceLines(devName));
	}

	/**
	 * Obtain the value of an available mixer control.
	 *
	 * @param controlIdx indicates which mixer control is to be queried
	 *
	 * @return the current value of the requested mixer control
	 **/

	public int getControlValue (int controlIdx)
	{
		// Values lie between OFF and MAX, that is 0 to 10000, so 5000 is the midpoint of the
		// range. Mute controls use OFF or ON.
		return (nativeGetControlValue(mixerMgrHnd, controlIdx));
	}

	/**
	 * Obtain the name of the currently selected recording input line.
	 *
	 * @return the name of the currently selected recording input line
	 **/

	public String getSelectedRecordingLineName ()
	{
		return (nativeGetSelectedRecordingLineName(mixerMgrHnd));
	}

	/**
	 * Open the mixer controls for the system playback device.
	 *
	 * @param deviceName identifies the desired mixer device
	 *
	 * @return true if the mixer controls are opened successfully
	 **/

	public boolean openPlaybackMixer (String deviceName)
	{
		return (nativeOpenPlaybackMixer(mixerMgrHnd, deviceName));
	}

	/**
	 * Open the mixer controls for the system recording device (possibly a
	 * specific device).
	 *
	 * @param deviceName identifies the desired mixer device
	 * @param sourceName identifies the desired wave source
	 *
	 * @return true if the mixer controls are opened successfully
	 **/

	public boolean openRecordingMixer (String deviceName, String sourceName)
	{
		return (nativeOpenRecordingMixer(mixerMgrHnd, deviceName, sourceName));
	}

	/**
	 * Remove a mixer control change listener.  Once removed, the listener
	 * will never be invoked again.
	 *
	 * @param listener
	 * change listener to be removed from the list of mixer change
	 * listeners
	 **/

	public void removeChangeListener (ChangeListener listener)
	{
		if (mixerMgrHnd == 0)
		{
			throw (new IllegalStateException("Mixer not open"));
		}

		Debug.lockEnter(this, "removeChangeListener", "listenerLock", listenerLock);

		synchronized (listenerLock)
		{
			if (listenerVec.contains(listener))
			{
				ArrayList newList = (ArrayList)listenerVec.clone();
				newList.remove(listener);
				listenerVec = newList;

				// Removing the last listener only requests that monitoring stop. It does not wait
				// for the thread to end, and monitorThread keeps its reference.
				if (listenerVec.size() == 0)
				{
					stopMonitoring = true;
				}
			}
		}

		Debug.lockLeave(this, "removeChangeListener", "listenerLock", listenerLock);
	}

	/**
	 * The mixer control tracking thread implementation, called when the first
	 * change listener is added to the mixer control tracker.  This invokes
	 * the native implementation which monitors for external changes
	 * to the recording and playback mixer controls.
	 *
	 * @see #nativeMonitorControls
	 **/

	public void run ()
	{
			// The flag is reset before the native call so that a stop requested earlier does not
			// carry over. The native call runs on this thread until monitoring ends, and terminate
			// relies on the thread then exiting.
			stopMonitoring = false;
			nativeMonitorControls(mixerMgrHnd);
	}

	/**
	 * Set the value of an available mixer control.
	 *
	 * @param controlIdx indicates which mixer control is to be changed
	 * @param newValue the new value to be stored into the requested mixer
	 * control
	 **/

	public void setControlValue (int controlIdx, int newValue)
	{
		nativeSetControlValue(mixerMgrHnd, controlIdx, newValue);
	}

	/**
	 * Terminate mixer control access.  If the object is still configured to
	 * track external mixer control changes, cancel that tracking and
	 * release the mixer manager instance from the native code.
	 **/

	public void terminate ()
	{
		if (mixerMgrHnd != 0)
		{
			// Both mixers are closed before the monitor thread is stopped.
			closePlaybackMixer();
			closeRecordingMixer();

			Debug.lockEnter(this, "terminate", "listenerLock", listenerLock);

			synchronized (listenerLock)
			{
				// Clearing the list first means any event still queued for the Swing thread finds
				// no listeners.
				listenerVec = new ArrayList();

				// This polls every 50 ms until the monitor thread has exited. The lock is held the
				// whole time, so add and remove calls block until then. Interrupted sleeps are
				// ignored and the loop retries.
				while ((monitorThread != null) && monitorThread.isAlive())
				{
					stopMonitoring = true;

					try
					{
						Thread.sleep(50);
					}

					catch (Exception ex)
					{
					}
				}

				monitorThread = null;
			}

			Debug.lockLeave(this, "terminate", "listenerLock", listenerLock);

			// The native manager is destroyed only after the monitor thread is gone, since that
			// thread passes this handle to the native monitor. Zeroing the handle makes a second
			// terminate do nothing and allows createMixerManager to build a new one.
			nativeDestroyMixerManager(mixerMgrHnd);
			mixerMgrHnd = 0;
		}
	}
}
