package com.dormelio.gui.macosx;

import com.dormelio.gui.GUIDebug;
import com.dormelio.gui.GuiUtils;
import com.dormelio.gui.HotKey;
import com.dormelio.platform.MacOSXPlatform;
import com.dormelio.util.SerializerThread;
import com.dormelio.util.log.LogSupport;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

/**
 * Helper class for managing a single Carbon global hot key on Mac OS X platforms. Hot keys are
 * keyboard events that can be handled even when the application is not focused on the desktop.
 * <p>
 * In order to create hot keys, use the {@link CarbonHotKey#CarbonHotKey(int,int,Runnable)}
 * constructor, providing the corresponding
 * {@link java.awt.event.KeyEvent KeyEvent.VK_"key code"} value ({@link #getKeyCode()}), a bit mask
 * of modifier keys ({@link #getModifiers()}) (such as used by
 * {@link java.awt.event.InputEvent#getModifiers InputEvent.getModifiers()}), and the action to take
 * when the hot key is pressed ({@link #setAction(Runnable)}). To disable an existing hot key, call
 * {@link #setEnabled(boolean) setEnabled(false)}; use {@link #setEnabled(boolean) setEnabled(true)}
 * to restart it. Finally, when the hot key is no longer needed, call {@link #dispose()}.
 * <p>
 * More than one instance may be registered at a time.
 * <p>
 * <b>Requirements:</b> This class requires a working copy of the "macguisupport" native library.
 * 
 * @see CarbonHotKeyManager
 */
public final class CarbonHotKey implements HotKey
{
   /**
    * Tests if this class and the associated "macguisupport" native library was successfully
    * loaded at startup time. Otherwise, hot keys will not be available.
    * 
    * @return true if class was loaded correctly; false if not
    */
   public static boolean isLoadedOK()
   {
      return loadedOK;
   }

   /**
    * Constructor specifying the initial value for all properties. After initializing the state of
    * the new hot key object, the hot key is immediately registered.
    * 
    * @param javaKeyCode   Java key code for the desired hot key.
    * @param javaKeyMod   Java modifier mask for the desired hot key; may be zero.
    * @param anAction   action to take when the key is pressed.
    * @throws RuntimeException   if the native library loaded incorrectly or registration failed.
    */
   public CarbonHotKey(int javaKeyCode, int javaKeyMod, Runnable anAction)
   {
      // Both native checks come before any state is set, so a failed construction registers
      // nothing.
      if (!loadedOK)
         throw new RuntimeException("CarbonHotKey failed to load correctly, hot keys unavailable.");
      if (!CarbonHotKeyManager.loadedOK())
         throw new RuntimeException("CarbonHotKeyManager failed to load correctly, hot keys unavailable.");

      this.javaKeyCode = javaKeyCode;
      this.javaKeyMod = javaKeyMod;
      this.action = anAction;

      // Build the hot key ID from the class type code and the instance hashcode.
      long  id = vClassSignature;
      // The class signature fills the upper 32 bits and this instance's hash code the lower 32, so
      // IDs of two instances differ only where their hash codes do.
      id <<= 32;
      id = id | this.hashCode();
      this.id = id;

      // Any nonzero result aborts construction: -2 for no Carbon key mapping, -1 for a Java
      // exception, otherwise the OS error code.
      int  err = registerHotKey();
      if (err != 0)
         throw new RuntimeException("Mac error " + err + " registering hot key: " + Long.toHexString(getUniqueID())
               + " (key=" + javaKeyCode + ", mod=" + javaKeyMod + ")");
      // Set only after a successful registration, so an object that was constructed starts
      // enabled.
      enabledFlag = true;
      if (GUIDebug.HOT_KEYS.show())
         LogSupport.message(this, "<init>", "Registered hot key: ID=" + Long.toHexString(getUniqueID())
               + " key=" + (javaKeyMod != 0 ? KeyEvent.getKeyModifiersText(javaKeyMod) + "+" : "")
               + KeyEvent.getKeyText(javaKeyCode) + " (CarbonKey=" + carbonKeyCode + " CarbonMod=" + carbonKeyMod
               + ")");
      return;
   }


   /**
    * Get the value of the Java Key Code for this hot key, as defined by
    * {@link java.awt.event.KeyEvent#getKeyCode}
    */
   public int getKeyCode()
   {
      return javaKeyCode;
   }


   /**
    * Get the value of the Java modifier mask for this hot key, as described by
    * {@link java.awt.event.InputEvent#getModifiers}.
    */
   public int getModifiers()
   {
      return javaKeyMod;
   }


   /**
    * Get a human readable string describing the key sequence. This string is composed by
    * {@link com.dormelio.gui.GuiUtils#getKeystrokeText}.
    */
   public String getKeyDesc()
   {
      return GuiUtils.getKeystrokeText(javaKeyCode, javaKeyMod);
   }


   /**
    * Test if an action is currently registered.
    * 
    * @return true if an action has been set; false if not
    */
   public boolean hasAction()
   {
      return action != null;
   }


   /** Add an action to take when this hot key is pressed. */
   public void setAction(Runnable anAction)
   {
      action = anAction;
   }


   /** Run the action, if one has been registered and the hot key is enabled. */
   public void runAction()
   {
      execute();
   }


   /**
    * Test if the hot key has been enabled.
    * 
    * @return true if the hot key is enabled; false if not
    */
   public boolean isEnabled()
   {
      return enabledFlag;
   }


   /** Turn the hot key on or off without destroying its properties. */
   public void setEnabled(boolean enabled)
   {
      // The key stays registered with the OS either way, and presses while disabled are dropped in
      // execute().
      enabledFlag = enabled;
   }


   /**
    * Check whether this HotKey is valid (has not been disposed).
    * 
    * @return true if the hot key has not yet been disposed; false if not
    * @see #dispose()
    */
   public boolean isValid()
   {
      return !isDisposed();
   }


   /** Unregister this hot key. */
   public void dispose()
   {
      // Safe to call more than once, because unregisterHotKey returns at once when hotKeyRef is
      // already 0.
      unregisterHotKey();
   }


   /** Check whether this hot key has been unregistered. */
   public boolean isDisposed()
   {
      // hotKeyRef is nonzero only between a successful native registration and the start of
      // unregistration.
      return hotKeyRef == 0;
   }


   /** Get an ID that uniquely identifies this hot key. */
   public long getUniqueID()
   {
      return id;
   }


   /**
    * Get a printable summary of this hot key object. The summary includes the keycode description,
    * the modifier description, the unique ID of the hot key, the enabled state and the action.
    */
   @Override
   public String toString()
   {
      return getClass().getName() + ": " + "key=" + KeyEvent.getKeyText(javaKeyCode) + " mod="
            + KeyEvent.getKeyModifiersText(javaKeyMod) + " id=" + Long.toHexString(getUniqueID()) + " enabled="
            + enabledFlag + " action=" + (action == null ? "NONE" : action.toString());
   }


   // Run the action on the action thread if the hot key is enabled.
   private void execute()
   {
      // Enabled state and action are read here, when the press is handed to the shared action
      // thread. Disabling afterwards does not cancel a press already handed over.
      if (enabledFlag && action != null)
         actionThread.invokeLater(action);
   }


   /** Actually registers the hot key with the OS. */
   protected int registerHotKey()
   {
      // Translate the Java key codes to OS carbon codes.
      carbonKeyCode = MacGuiSupport.translateKeyCode(javaKeyCode);
      carbonKeyMod = MacGuiSupport.translateModifier(javaKeyMod);
      // Either translation returning -1 means the key or modifier has no Carbon equivalent, and
      // the native call is never made.
      if (carbonKeyCode == -1 || carbonKeyMod == -1)
      {
         LogSupport.message(this, "registerHotKey", "No carbon key mapping: key=" + KeyEvent.getKeyText(javaKeyCode)
               + "=" + Integer.toHexString(javaKeyCode) + " mod=" + KeyEvent.getKeyModifiersText(javaKeyMod) + "="
               + Integer.toHexString(javaKeyMod));
         return -2;
      }

      int  err = carbonLock.runCarbonInt(new MacOSXPlatform.RunnableResult()
      {
         int  result = 0;

         public void run()
         {
            try
            {
               // One-element array used as the out-parameter for the native hot key reference.
               long[]  tmpRef = new long[1];
               tmpRef[0] = 0;
               result = carbonRegisterEventHotKey(carbonKeyCode, carbonKeyMod, getUniqueID(), tmpRef);
               if (result != 0)
                  return;
               // Stored only on success, so after a failed registration the object still reports
               // itself disposed.
               hotKeyRef = tmpRef[0];
            }
            catch (Throwable t)
            {
               LogSupport.exception(this, "run", t, true);
               // Keeps a native error code that was already set, and uses -1 only when the
               // exception came first.
               if (result == 0)
                  result = -1;
            }
         }


         // return -1 if there was a Java exception 
         public int intResult()
         {
            return result;
         }
      });
      if (err == 0)
      {
         // The manager learns of this key only after the OS registration succeeded.
         CarbonHotKeyManager.registerHotKey(this);
         if (GUIDebug.HOT_KEYS.show())
            LogSupport.message(this, "registerHotKey", "Created hot key: " + toString());
      }
      else
      {
         if (GUIDebug.HOT_KEYS.show())
         {
            if (err != -1) // was not Java exception
            {
               if (err == -9878) // eventHotKeyExistsErr
                  LogSupport.message(this, "registerHotKey", "Hot key already in use by this process.");
               else
                  LogSupport.message(this, "registerHotKey", "MacOS error in RegisterEventHotKey: " + err);
            }
         }
      }
      return err;
   }


   /** Actually unregisters the hot key from the OS. */
   protected void unregisterHotKey()
   {
      // Early return makes repeated dispose() calls do nothing, including no second call to the
      // manager.
      if (hotKeyRef == 0)
         return; // Already been disposed

      // First remove from the hot key manager, then unregister from the OS.
      CarbonHotKeyManager.unregisterHotKey(this);

      int  err = carbonLock.runCarbonInt(new MacOSXPlatform.RunnableResult()
      {
         int  result = 0;

         public void run()
         {
            try
            {
               if (hotKeyRef != 0)
               {
                  long  tmp = hotKeyRef;
                  // Zeroed before the native call, so the object counts as disposed even if
                  // UnregisterEventHotKey fails or throws.
                  hotKeyRef = 0;
                  result = carbonUnregisterEventHotKey(tmp);
               }
            }
            catch (Throwable t)
            {
               LogSupport.exception(this, "run", t, true);
               if (result == 0)
                  result = -1;
            }
         }


         // return -1 if there was a Java exception 
         public int intResult()
         {
            return result;
         }
      });
      if (err != 0)
      {
         if (GUIDebug.HOT_KEYS.show())
            LogSupport.message(this, "unregisterHotKey", "MacOS error in UnregisterEventHotKey: " + err);
      }
      else
      {
         if (GUIDebug.HOT_KEYS.show())
            LogSupport.message(this, "unregisterHotKey", "De-registered hot key: " + toString());
      }
      return;
   }

   // utility methods...

   private static int findKeyCode(String name)
   {
      try
      {
         Field  field = KeyEvent.class.getField(name);
         return field.getInt(null);
      }
      catch (Throwable t)
      {
         return 0;
      }
   }


   private static boolean checkAlias(int a, int b)
   {
      if (a == 0)
         return false;
      if (b == 0)
         return false;
      return MacGuiSupport.translateKeyCode(a) == MacGuiSupport.translateKeyCode(b);
   }

//  // ==============================================================  JNI 

   static native int carbonGetEventParameter(
         long  eventRef,
         int  paramName,
         int  paramType,
         int  bufferSize,
         byte []  data);


   static native int carbonGetEventParameterHotKeyID(
         long  eventRef,
         int  paramName,
         long []  hotKeyIdOut);


   static native int carbonCallNextEventHandler(
         long  handlerCallRef,
         long  eventRef);


   static native int carbonInstallEventHandler(
         CarbonEventHandlerInterface  handlerInterface,
         int  eventClass,
         int  eventCount,
         int  eventKind,
         long []  handlerRef);


   static native int carbonRemoveEventHandler(
         long  handlerRef);


   /* package */static native int carbonRegisterEventHotKey(
         int  keyCode,
         int  modifiers,
         long  hotKeyId,
         long []  hotKeyRefOut);


   /* package */static native int carbonUnregisterEventHotKey(
         long  hotKeyRef);


   static native void setDebugIONative(boolean on);


   static native int getHotKeysVersionNative();


//  // ==========================================================  INTERFACES 

   /**
    * Interface for the Carbon event handler, used for JNI registration.
    */
   public interface CarbonEventHandlerInterface
   {
      /**
       * Carbon event handler.
       * 
       * @param nextHandler   Pointer to the already installed event handler.
       * @param event   Pointer to the current event.
       * @param eventKind   Value of the current event.
       * @return int   OS error code associated with the event if handled; eventNotHandledError if not
       */
      public int carbonEventHandler(
            long  nextHandler,
            long  event,
            int  eventKind);
   }

//  // ================================================  IMPLEMENTATION DATA 

   private static final String  JNI_LIB_NAME = "macguisupport";
   private static MacOSXPlatform.CarbonLock  carbonLock = MacOSXPlatform.getCarbonLock();
   private static final String  vClassSignatureStr = "vCls";
   private static final long  vClassSignature = MacOSXPlatform.convertFileType(vClassSignatureStr);

   /**
    * One thread shared by every hot key, so actions run away from the thread that delivered the
    * key press.
    */
   private static final SerializerThread  actionThread = new SerializerThread("HotKey Action Thread");

   private static boolean loadedOK = false;

   static
   {
      try
      {
         System.loadLibrary(JNI_LIB_NAME);
         int  vers = getHotKeysVersionNative();
         // Set only after the library loaded and its version call returned.
         loadedOK = true;
         // The version word packs major, minor and patch, for example 0x010203 prints as 1.2.3.
         LogSupport.message("Loaded native library " + JNI_LIB_NAME + ", version " + ((vers >> 16) & 0xffff)
               + "." + ((vers >> 8) & 0xff) + "." + (vers & 0xff));
      }
      catch (Throwable t)
      {
         LogSupport.message("Failed to load native library " + JNI_LIB_NAME + ": " + t);
      }
   }

   private Runnable  action = null;
   private boolean  enabledFlag = false;
   private long  hotKeyRef = 0;
   private int  javaKeyCode = 0;
   private int  javaKeyMod = 0;
   private int  carbonKeyCode = 0;
   private int  carbonKeyMod = 0;
   private long  id = 0;
}
