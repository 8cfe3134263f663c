package com.dormelio.groupware.audio.module.windows;

import com.dormelio.groupware.audio.AudioDebug;
import com.dormelio.groupware.audio.module.AudioEngine;
import com.dormelio.groupware.audio.module.AudioSupport;
import com.dormelio.groupware.audio.module.DeviceSelectionPanel;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.gui.swing.CTree;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Microsoft Windows-specific implementation of the <code>AudioSupport</code>
 * interface.
 */
public class WaveAudio implements AudioSupport {
    
    /**
     * '' stands for no specific device or source; null and blank names are normalised to it.
     */
    private static final String DEFAULT = "";
    
    /**
     * Prefix token used when composing and parsing combined
     * <code>inputDevices[]</code> descriptors.  A combined input device
     * descriptor has the form
     * <p>
     * <tt>[</tt><font color='blue'><i>deviceName</i></font><tt>]</tt>
     * <br><tt>&nbsp;&nbsp;&nbsp;&nbsp;-&gt;[</tt><font color='blue'><i>sourceLineName</i></font><tt>]</tt>
     */
    private static final String DESC_COMP_PREFIX = "[";
    
    /**
     * Joining token used when composing and parsing combined input device
     * descriptors.
     * @see #DESC_COMP_PREFIX
     */
    private static final String DESC_COMP_SEPARATOR = "->";
    
    /**
     * Suffix token used when composing and parsing combined input device
     * descriptors.
     * @see #DESC_COMP_PREFIX
     */
    private static final String DESC_COMP_SUFFIX = "]";
    
    /**
     * Upper bound of the logarithmic volume scale.
     */
    private static final float LOG_MAX_SCALE_FACTOR;
    
    /**
     * Lower bound of the logarithmic volume scale.
     */
    private static final float LOG_MIN_SCALE_FACTOR;
    
    /**
     * List of sampling rates which should be tried one by one, starting closest
     * to the desired rate, when doing device auto-negotiation.
     * @see #openMike(int)
     * @see #openSpkr(int)
     */
    private static final int[] TRIAL_RATES;
    /**
     * Platform.getVersion() values at or above this skip the master volume control and the screen
     * reader rule for speaker volume.
     */
    private static final int VISTA = 6;
    
    static {
        // ln 20 and ln 0.05 are negatives of each other, about plus and minus 3.0, so the scale
        // curve is symmetric and 50% maps to about 1.0, matching the initial scale factors.
        LOG_MAX_SCALE_FACTOR = (float) Math.log(20.0);
        LOG_MIN_SCALE_FACTOR = (float) Math.log(0.05);
        
        // The list must stay ascending, because openMike and openSpkr rely on that order for their
        // upward-then-downward search.
        TRIAL_RATES =
                new int[]{8000, 11025, 16000, 22050, 32000, 44100, 48000};
    }
    
    /**
     * Desired duration of each buffer.
     */
    private static final int BUFFER_MILLIS = 20;
    
    /**
     * Joining token used when composing and parsing combined input device
     * descriptors.
     * @see #DESC_COMP_PREFIX
     */
    private static final String DESC_COMP_JOIN
            = DESC_COMP_SUFFIX + DESC_COMP_SEPARATOR + DESC_COMP_PREFIX;
    
    /**
     * Number of buffers used for capture.
     */
    private static final int WAVEIN_BUFFER_CNT = 200;
    
    /**
     * Number of buffers used for playback.
     */
    private static final int WAVEOUT_BUFFER_CNT = 200;
    
    /**
     * Indicates whether or not the microphone device line is open and available
     * for input.
     */
    private volatile boolean mikeOpen = false;
    
    /**
     * Indicates whether or not the speaker device line is open and available
     * for output.
     */
    private volatile boolean spkrOpen = false;
    
    /**
     * Localized string access.
     */
    private I18n i18n = I18n.create(this);
    
    /**
     * Cached device descriptor for audio capture device currently connected to
     * this WaveAudio object (or <code>null</code> if none has been established
     * yet).
     */
    private String inputDeviceName = null;
    
    /**
     * The array of input (i.e., capture) device names currently recognized by
     * this WaveAudio object.
     */
    private String[] inputDevices = null;
    
    /**
     * Non-<code>null</code> recording source line on captured device, if any,
     * currently selected on this WaveAudio object.
     */
    private String inputSourceName = null;
    
    /**
     * The most-recently-employed microphone boost setting or <code>-1</code> if
     * microphone boost has not yet been set.  Whenever a new capture source
     * is selected (by <code>{@link #connectInputDevice connectInputDevice}</code>
     * or <code>{@link #openMike openMike}</code>), this boost setting will be
     * carried over to the new source.
     */
    private int mikeBoost = -1;
    
    /**
     * Microphone volume multiplication factor for capture sources that don't
     * support gain control.
     */
    private float mikeScaleFactor = 1.0f;
    
    /**
     * Mixer control for recording gain control.
     */
    private JIWMixer mixer = new JIWMixer();
    /**
     * Cached device descriptor for audio playback device currently connected to
     * this WaveAudio object (or <code>null</code> if none has been established
     * yet).
     */
    private String outputDeviceName = null;
    
    /**
     * The array of output (i.e., playback) device names currently recognized by
     * this WaveAudio object.
     */
    private String[] outputDevices = null;
    
    /**
     * Owner component for pop-up dialogs.
     */
    private Component owner = null;
    
    /**
     * Indicates whether or not microphone volume should be simulated (vs. acutally
     * controlling the currently selected recording source).
     */
    private boolean simulateMikeGainControl = false;
    
    /**
     * Indicates whether or not speaker volume should be simulated (vs. acutally
     * controlling the currently selected playback mixer).
     */
    private boolean simulateSpkrVolControl = false;
    
    /**
     * Simulated microphone gain (in the absence of real gain control).
     */
    private int simulatedMikeGain = 50;
    
    /**
     * Simulated speaker volume (in the absence of real volume control).
     */
    private int simulatedSpkrVol = 50;
    
    /**
     * Speaker volume multiplication factor for playback devices that don't
     * support volume control.
     */
    private float spkrScaleFactor = 1.0f;
    
    /**
     * Gets the net length of the current input buffer pipeline in 
     * <em>number of (16-bit) samples</em>.
     *
     * @return  the number of samples for the current input buffer pipeline
     * 
     * @see #flushMike()
     */
    public int getLatentInputSamplesCount ()
    {
        return JIWAudio.getWaveInBuffered();
    }
    /**
     * Gets the net length of the current output buffer pipeline in
     * <em>number of (16-bit) samples</em>.
     *
     * @return the number of samples for the current output buffer pipeline
     *
     * @see #flushSpkr()
     */
    public int getLatentOutputSamplesCount() {
        return JIWAudio.getWaveOutBuffered();
    }
        
    /**
     * Closes the microphone device and prevents further <code>{@link
     * #readMike readMike}</code>.  Note that any samples which are currently in
     * the pipeline will NOT be lost; <code>{@link #readMike readMike}</code>
     * may be invoked on a closed microphone device as long the input pipeline
     * is not entirely empty (as indicated by <code>{@link
     * #getLatentInputSamplesCount getLatentInputSamplesCount}</code>).
     *
     * @see #flushMike()
     */
    public void closeMike() {
        JIWAudio.closeWaveIn();
        
        // The flag is cleared only after the native close returns. If the close throws, mikeOpen
        // stays true and connectInputDevice keeps refusing.
        mikeOpen = false;
    }
    
    /**
     * Closes the speaker device and prevents further <code>{@link #writeSpkr
     * writeSpkr}</code>.  Note that any samples which are currently in the
     * pipeline will NOT be lost; <code>{@link #writeSpkr writeSpkr}</code> may
     * be invoked on a closed speaker device as long the output pipeline is not
     * entirely full (as indicated by <code>{@link
     * #getLatentOutputSamplesCount getLatentOutputSamplesCount}</code>).
     *
     * @see #flushSpkr()
     */
    public void closeSpkr() {
        JIWAudio.closeWaveOut();
        
        // The flag is cleared only after the native close returns. If the close throws, spkrOpen
        // stays true and connectOutputDevice keeps refusing.
        spkrOpen = false;
    }
    
    /**
     * Sets the audio capture (a.k.a., input, recording) device and recording
     * source line (if any) to which all subsequently opened capture streams
     * will be directed.  This method provides functionality that is analogous
     * to that provided by the more high-level set methods ({@link
     * #setInputDevice(java.lang.String) setInputDevice} and {@link
     * #setOutputDevice(java.lang.String) setOutputDevice}).
     * <p>
     * This method may only be invoked on a closed microphone device.
     *
     * @param devName       device display name, without brackets
     * @param sourceName    recording source line name, without brackets (or the
     *                      empty string if no recording source line is to be used)
     * @throws IllegalStateException    if the microphone device has not been
     *                                  closed
     * @see #getInputDeviceList()
     */
    private void connectInputDevice(String devName, String sourceName) {
        //  Make basic argument sanity check.
        if (mikeOpen) {
            throw new IllegalStateException("Mike is open");
        } else if (
                devName == null
                || devName.trim().equals(DEFAULT)) {
            // A blank device name also clears the source, so a source is never kept without a
            // device.
            devName = DEFAULT;
            sourceName = DEFAULT;
        } else if (
                sourceName == null
                || sourceName.trim().equals(DEFAULT)) {
            // A null or blank source becomes '' and skips the same-selection shortcut below, so
            // the device is reconnected even when unchanged.
            sourceName = DEFAULT;
        } else if (
                inputDeviceName != null
                && devName.equals(inputDeviceName)
                && inputSourceName != null
                && sourceName.equals(inputSourceName)) {
            // This returns early only when the device and source are both non-blank and match the
            // cached pair; no mixer is touched and no change is announced.
            return;
        }
        
        //  Close recording mixer (if any).
        mixer.closeRecordingMixer();
        
        //  Attempt to set and retrieve the desired input device name.  If
        //  unsuccessful, assume no input device is currently available.
        JIWAudio.setWaveInDevName(devName);
        // The name is read back rather than taking devName on trust, and null means no device.
        // inputSourceName is cleared first, so it stays null unless a recording mixer opens below.
        inputDeviceName = JIWAudio.getWaveInDevName();
        inputSourceName = null;
        if (inputDeviceName == null) {
            LogSupport.message
                    (this, "connectInputDevice", "No audio input device found.");
            //  Disable gain control simulation.
            simulateMikeGainControl = false;
        } else {
            //  Log input device name.
            LogSupport.message
                    (this, "connectInputDevice",
                    "Input device name = " + inputDeviceName);
            //  Attempt to open "Recording" mixer.
            if (mixer.openRecordingMixer(inputDeviceName, sourceName)) {
                //  Report discovered recording mixer capabilities.
                LogSupport.message
                        (this, "connectInputDevice",
                        "Recording mixer found.");
                //  Enable real gain control.
                simulateMikeGainControl = false;
                //  Select an input source.
                inputSourceName = mixer.getSelectedRecordingLineName();
                //  Log input source name.
                LogSupport.message
                        (this, "connectInputDevice",
                        "Input source name = " + inputSourceName);
                //  Update gain control.
                mixer.setControlValue(JIWMixer.PLAY_INPUT_MUTE, JIWMixer.ON);
                //  Connect microphone.
                mixer.setControlValue(JIWMixer.REC_INPUT_MUTE, JIWMixer.OFF);
                //  Set boost, if a boost control exists and boost has
                //  previously been set.
                if (mikeBoost >= 0) {
                    // Boost is reapplied only after an earlier setMikeBoost; while mikeBoost is -1
                    // the new source keeps its own setting.
                    mixer.setControlValue(JIWMixer.REC_MIKE_BOOST, mikeBoost);
                }
            } else if (AudioDebug.NO_GAIN_CTRL_SIMULATION.isEnabled()) {
                // This debug switch turns the fallback off, so gain is unavailable instead of
                // simulated.
                LogSupport.message
                        (this, "connectInputDevice",
                        "No recording mixer found: Disabling gain control.");
                //  Disable gain control simulation.
                simulateMikeGainControl = false;
            } else {
                LogSupport.message
                        (this, "connectInputDevice",
                        "No recording mixer found: Simulating gain control.");
                //  Enable gain control simulation.
                simulateMikeGainControl = true;
            }
        }
        
        //  Notify AudioEngine that we've changed the input device and/or
        //  source.
        AudioEngine.controlChanged(1);
    }
    
    /**
     * Sets the audio playback (a.k.a., output) device to which all subsequently
     * opened playback streams will be directed.  This method provides
     * functionality that is analogous to that provided by the more high-level
     * set methods ({@link #setInputDevice(java.lang.String) setInputDevice} and {@link
     * #setOutputDevice(java.lang.String) setOutputDevice}).
     * <p>
     * This method may only be invoked on a closed speaker device.
     *
     * @param  devName    device display name, without brackets
     * @throws IllegalStateException    if the speaker device has not been
     *                                  closed
     * @see #getOutputDeviceList()
     */
    private void connectOutputDevice(String devName) {
        //  Make basic argument sanity check.
        if (spkrOpen) {
            throw new IllegalStateException("Spkr is open");
        } else if (
                devName == null
                || devName.trim().equals(DEFAULT)) {
            devName = DEFAULT;
        } else if (
                outputDeviceName != null
                && devName.equals(outputDeviceName)) {
            // When the same device is already connected, nothing is reopened and no change is
            // announced.
            return;
        }
        if (outputDeviceName != null && !devName.equals(DEFAULT)
                && devName.equals(outputDeviceName)) {
            return;
        }
        
        //  Speaker volume control must be simulated on pre-Vista systems
        //  while a screen reader is running.
        boolean mustSimulateSpkrVolControl = (
                Platform.getVersion() < VISTA
                && Platform.usingScreenReader() == 1);
        
        //  Close playback mixer (if any).
        mixer.closePlaybackMixer();
        
        //  Attempt to set and retrieve the desired output device name.  If
        //  unsuccessful, assume no output device is currently available.
        JIWAudio.setWaveOutDevName(devName);
        
        // The name is read back rather than taking devName on trust; null means no output device.
        outputDeviceName = JIWAudio.getWaveOutDevName();
        if (outputDeviceName == null) {
            LogSupport.message
                    (this, "connectOutputDevice", "No audio output device found.");
            //  Simulate volume control only if required.
            simulateSpkrVolControl = mustSimulateSpkrVolControl;
        } else if (mustSimulateSpkrVolControl) {
            //  Enable volume control simulation.
            simulateSpkrVolControl = true;
            // While the screen reader condition holds, the playback mixer is never opened, so it
            // stays closed after the call above.
            LogSupport.message
                    (this, "connectOutputDevice", "Simulating speaker volume "
                    + "control due to screen reader");
        } else if (mixer.openPlaybackMixer(outputDeviceName)) {
            //  Log output device name.
            LogSupport.message
                    (this, "connectOutputDevice",
                    "Output device name = " + outputDeviceName);
            //  Report discovered playback mixer capabilities.
            LogSupport.message
                    (this, "connectOutputDevice",
                    "Playback mixer found.");
            //  Use real volume control.
            simulateSpkrVolControl = false;
            //  Configure mixer controls.
            mixer.setControlValue(JIWMixer.PLAY_MASTER_MUTE, JIWMixer.OFF);
            // These are the values the listener in initialize tries to keep: it asks the user when
            // control 0 drops to 0, when control 1 reaches 10000, or when control 3 leaves 0.
            mixer.setControlValue(JIWMixer.PLAY_INPUT_MUTE, JIWMixer.ON);
            mixer.setControlValue(JIWMixer.PLAY_WAVE_MUTE, JIWMixer.OFF);
        } else {
            //  Log output device name.
            LogSupport.message
                    (this, "connectOutputDevice",
                    "Output device name = " + outputDeviceName);
            // Without a mixer, a non-negative waveOut volume means that control is usable, and the
            // volume getter and setter fall back to it.
            if (JIWAudio.getWaveOutVolume() >= 0) {
                LogSupport.message
                        (this, "connectOutputDevice",
                        "No playback mixer found: Using waveOut volume control.");
                //  Disable volume control simulation.
                simulateSpkrVolControl = false;
            } else if (AudioDebug.NO_VOL_CTRL_SIMULATION.isEnabled()) {
                LogSupport.message
                        (this, "connectOutputDevice",
                        "No playback mixer found: Disabling volume control.");
                //  Disable volume control simulation.
                simulateSpkrVolControl = false;
            } else {
                LogSupport.message
                        (this, "connectOutputDevice",
                        "No playback mixer found: Simulating volume control.");
                //  Enable volume control simulation.
                simulateSpkrVolControl = true;
            }
        }
        
        //  Notify AudioEngine that we've changed the output device.
        AudioEngine.controlChanged(2);
    }
    
    /**
     * Convenience implementation for creating a simple preformatted panel
     * containing the specified UI string.
     */
    private JPanel createTextPanel (String textI18nTag)
    {
        JPanel wrapper;
        MultilineLabel text = new MultilineLabel (i18n.getStringLegacy (textI18nTag));
        
        // A screen reader result of 1 or -1 makes the label focusable.
        if ((Platform.usingScreenReader() == 1) ||
                (Platform.usingScreenReader() == -1))
        {
            text.setFocusable(true);
        }
        
        wrapper = new JPanel();
        wrapper.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        wrapper.add(text);
        JPanel rv;
        
        rv = new JPanel();
        rv.setLayout(new BoxLayout(rv, BoxLayout.Y_AXIS));
        // The glue above and below centers the label vertically.
        rv.add(Box.createGlue());
        rv.add(wrapper);
        rv.add(Box.createGlue());
        
        return rv;
    }
    
    /**
     * Flushes any captured samples which are currently in the microphone input
     * pipeline.
     */
    public void flushMike() {
        JIWAudio.flushWaveIn();
    }
    
    /**
     * Flushes any samples which are currently in the speaker output pipeline,
     * preventing them from being emitted and discarding them.  After calling
     * this method, <code>{@link #getLatentOutputSamplesCount() getLatentOutputSamplesCount()}
     * == 0</code>.
     */
    public void flushSpkr() {
        JIWAudio.flushWaveOut();
    }
    
    /**
     * Gets an encoded device descriptor for the input device presently serving
     * as the default microphone device.
     *
     * @return  encoded device descriptor or <code>null</code> if none currently exists
     * @see #getInputDeviceList()
     */
    public String getInputDevice() {
        // Produces '[dev]' or '[dev]->[src]', the form setInputDevice parses, so the result can be
        // passed back to it. A '' device name, as stored by openMike when no device exists, yields
        // null.
        String deviceDesc;
        if (
                inputDeviceName == null
                || inputDeviceName.equals(DEFAULT)) {
            deviceDesc = null;
        } else if (
                inputSourceName == null
                || inputSourceName.equals(DEFAULT)) {
            deviceDesc
                    = DESC_COMP_PREFIX
                    + inputDeviceName
                    + DESC_COMP_SUFFIX;
        } else {
            deviceDesc
                    = DESC_COMP_PREFIX
                    + inputDeviceName
                    + DESC_COMP_JOIN
                    + inputSourceName
                    + DESC_COMP_SUFFIX;
        }
        return deviceDesc;
    }
    
    /**
     * Gets a list of encoded descriptors for audio devices recognized as valid
     * microphone (i.e., input) devices.
     * <p>
     * Selecting from these input device descriptors has an effect that is
     * analogous to that of the more basic {@link #connectInputDevice(java.lang.String, java.lang.String)
     * connectInputDevice} method.
     *
     * @return list of device descriptors (always one element, which is empty
     *         if no device is connected)
     * @see #getInputDevice()
     */
    public String[] getInputDeviceList() {
        //  Only the current device/source combination is exposed.
        String[] deviceDescriptions = new String[] {DEFAULT};
        // The encoding matches getInputDevice, but '' is used instead of null when nothing is
        // connected, so the array always has exactly one element.
        if (
                inputDeviceName != null
                && !inputDeviceName.equals(DEFAULT)) {
            if (
                    inputSourceName == null
                    || inputSourceName.equals(DEFAULT)) {
                deviceDescriptions[0]
                        = DESC_COMP_PREFIX
                        + inputDeviceName
                        + DESC_COMP_SUFFIX;
            } else {
                deviceDescriptions[0]
                        = DESC_COMP_PREFIX
                        + inputDeviceName
                        + DESC_COMP_JOIN
                        + inputSourceName
                        + DESC_COMP_SUFFIX;
            }
        }
        return deviceDescriptions;
    }
    
    /**
     * Gets a user-friendly string for the specified input device.
     *
     * @param  deviceHnd handle for an audio device under consideration
     * @return           a user-friendly string associated with the specified input device for display purposes
     */
    public String getInputDeviceDisplayName(String deviceHnd) {
        // The handle is not consulted; the cached current device name, which may be null or '', is
        // returned.
        return inputDeviceName;
    }
    
    /**
     * Create a panel whose ancestor window can be displayed to allow the user
     * to select an audio input device to be used.
     *
     * @param okBtn reference to calling dialog's "OK" button
     * @param selectionAL listener that should be notified when the OK button
     *  is pressed
     *
     * @return the new panel
     */
    public DeviceSelectionPanel getInputDeviceSelectionPanel (
            final JButton okBtn,
            final ActionListener selectionAL)
    {
        
        // The tree has two levels: device nodes, each with one child per recording source line.
        // Only leaves, meaning source lines or devices without lines, enable OK.
        DeviceSelectionPanel rv = new DeviceSelectionPanel (okBtn, selectionAL) {
            private DefaultTreeModel treeModel;
            private CTree treeViewer;
            private JButton okBtn;
            private String deviceName;
            private String sourceName;
            private JButton refreshBtn;
            // This starts true so the initial selection made in setup does not notify selectionAL;
            // the first refresh sets it to false.
            private boolean supressDuringRefresh = true;
            public void setup (JButton okBtn, ActionListener selectionAL)
            {
                this.okBtn = okBtn;
                
                DefaultMutableTreeNode treeData =
                        new DefaultMutableTreeNode("Audio Output Devices");
                // This call also refreshes inputDevices, which parseSelection searches later. It
                // returns the path of the current device or source, or null.
                TreePath currentPath = populateInputDeviceDataTree(treeData);
                
                treeModel = new DefaultTreeModel(treeData);
                treeViewer = new CTree(treeModel);
                // The root is hidden, so its label is never displayed; root handles let each
                // device be collapsed.
                treeViewer.setRootVisible(false);
                treeViewer.setVisibleRowCount(15);
                treeViewer.setShowsRootHandles(true);
                treeViewer.getSelectionModel().setSelectionMode(
                        TreeSelectionModel.SINGLE_TREE_SELECTION);
                treeViewer.setExpandsSelectedPaths(true);
                treeViewer.expandAll();
                
                DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
                renderer.setLeafIcon(null);
                renderer.setClosedIcon(null);
                renderer.setOpenIcon(null);
                treeViewer.setCellRenderer(renderer);
                
                if (currentPath != null) {
                    //  Select the current configuration (if any).
                    treeViewer.getSelectionModel().setSelectionPath(currentPath);
                    //  We've got a valid selection.
                    okBtn.setEnabled(true);
                } else {
                    //  No selection is currently made.
                    okBtn.setEnabled(false);
                }
                
                treeViewer.addMouseListener
                        (new MouseAdapter() {
                    public void mousePressed(MouseEvent me) {
                        DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode)
                                treeViewer.getLastSelectedPathComponent();
                        if (node == null) {
                            //  Nothing's selected.
                            return;
                        }
                        // A double-click on a leaf confirms like the OK button. OK is enabled
                        // first because doClick fires nothing on a disabled button.
                        if (me.getClickCount() == 2
                                && node.isLeaf()) {
                            //  Double-click triggers same effect as
                            //  enter.
                            okBtn.setEnabled(true);
                            okBtn.doClick();
                        }
                    }
                });
                
                treeViewer.addTreeSelectionListener(
                        new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode)
                                treeViewer.getLastSelectedPathComponent();
                        if (node == null) {
                            //  Nothing's selected.
                            return;
                        }
                        // OK follows whether the selection is a leaf, so a device with source
                        // lines below it cannot be confirmed.
                        okBtn.setEnabled(node.isLeaf());
                        if (!supressDuringRefresh) {
                            selectionAL.actionPerformed(null);
                        }
                    }
                });
                
                //  Create tree viewer panel.
                JScrollPane scrollPane = new JScrollPane(
                        treeViewer,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                
                //  Create button to refresh setting list.
                refreshBtn = new JButton(
                        WaveAudio.this.i18n.getString(StringsProperties.WINAUDIO_REFRESH_BTN_NAME));
                refreshBtn.addActionListener(
                        new ActionListener()
                {
                    public void actionPerformed(ActionEvent ae) {
                        // Listener calls are suppressed while the tree is rebuilt and reselected;
                        // selectionAL is then notified once explicitly, with OK disabled.
                        supressDuringRefresh = true;
                        TreePath currentPath
                                = populateInputDeviceDataTree(treeData);
                        // This is needed because the children were replaced directly on the node,
                        // bypassing the model's insert events.
                        treeModel.nodeStructureChanged(treeData);
                        treeViewer.expandAll();
                        
                        okBtn.setEnabled(false);
                        selectionAL.actionPerformed(null);
                        
                        if (currentPath != null) {
                            //  Select the current configuration (if any).
                            treeViewer.getSelectionModel().
                                    setSelectionPath(currentPath);
                            //  We've got a valid selection.
                            okBtn.setEnabled(true);
                        } else {
                            //  No selection is currently made.
                            okBtn.setEnabled(false);
                        }
                        
                        treeViewer.requestFocus();
                        // The flag is cleared only here, so before the first refresh, selection
                        // changes never reach selectionAL.
                        supressDuringRefresh = false;
                    }
                }
                );
                JPanel refreshPanel
                        = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 12));
                refreshPanel.add(refreshBtn);
                
                selectionPanel.setLayout (new BorderLayout());
                selectionPanel.add(
                        createTextPanel("WinAudio.inputSelectionText"),
                        BorderLayout.NORTH);
                selectionPanel.add(refreshPanel,BorderLayout.CENTER);
                selectionPanel.add(scrollPane,BorderLayout.SOUTH);
                
                selectionPanel.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        treeViewer.requestFocus();
                    }
                });
                
                selectionPanel
                        .addHierarchyListener(new HierarchyListener() {
                    public void hierarchyChanged(HierarchyEvent he)
                    {
                        long flags = he.getChangeFlags();
                        
                        // Each time the panel becomes showing, the refresh button is clicked, so
                        // the tree is rebuilt from the current devices whenever the dialog
                        // appears.
                        if (((flags & HierarchyEvent.SHOWING_CHANGED)
                                != 0) && (selectionPanel.isShowing()))
                        {
                            refreshBtn.doClick();
                        }
                    }
                });
            }
            
            public void apply() {
                if (!parseSelection()) {
                    //  Nothing's been selected: nothing to apply.
                    return;
                }
                // Any failure, including IllegalStateException from an open stream, is logged and
                // shown as an error dialog instead of being propagated.
                try {
                    connectInputDevice(deviceName, sourceName);
                } catch (Throwable t) {
                    LogSupport.message(
                            this,
                            "inputDeviceSelectionOkBtn",
                            "Cant connect to selected audio device: " 
                            + t);
                    ModalDialog.showMessageDialogAsync(
                            -1,
                            okBtn,
                            WaveAudio.this.i18n.getString(
                            StringsProperties.WINAUDIO_CANT_CONNECT_AUDIO_DEVICE), 
                        WaveAudio.this.i18n.getString(
                            StringsProperties.WINAUDIO_ERROR_TITLE),
                        JOptionPane.ERROR_MESSAGE);                    
                }
            }
            
            /**
             * Parses the audio device selection embedded in the
             * <code>selectionPanel</code>.
             *
             * @return whether or not any selection was indicated
             */
            private boolean parseSelection() {
                //  Determine which (if any) node was selected.
                TreePath selectionPath = treeViewer.getSelectionPath();
                if (selectionPath == null) {
                    return false;
                }
                // Index 0 is the hidden root, 1 the device node and 2 the source node; a count of
                // 1 leaves both names as ''.
                int componentCnt = selectionPath.getPathCount();
                
                //  Extract the device and source nodes of the selected path
                //  (if present).
                DefaultMutableTreeNode component1
                        = (componentCnt <= 1)
                        ? null
                        : (DefaultMutableTreeNode)
                        selectionPath.getPathComponent(1);
                DefaultMutableTreeNode component2
                        = (componentCnt <= 2)
                        ? null
                        : (DefaultMutableTreeNode)
                        selectionPath.getPathComponent(2);
                
                //  Retrieve display device name and source name.
                String deviceDisplayName
                        = (component1 == null)
                        ? DEFAULT
                        : component1.toString();
                deviceName = deviceDisplayName;
                sourceName
                        = (component2 == null)
                        ? DEFAULT
                        : component2.toString();
                
                //  Map the display name back to the device name.
                for (int i = 0; i < inputDevices.length; i++) {
                    // Tree nodes hold display names. The first device whose display name matches
                    // wins; if none matches, the display name itself is passed on.
                    if (deviceDisplayName.equals(
                            JIWAudio.getInputDeviceDisplayName(inputDevices[i])))
                    {
                        deviceName = inputDevices[i];
                        break;
                    }
                }
                return true;
            }
            
        };
        
        return rv;
    }

    
    /**
     * Gets the input device's gain with respect to incoming signal as a
     * percentage.
     *
     * @return gain as a percentage between 0 and 100 (inclusive), or -1 if
     *         this value cannot be determined
     * @see #setMikeGain(int)
     */
    public int getMikeGain() {
        // Simulated gain is the stored percent, which is 50 until first set. Otherwise, control 7
        // at 0 means no gain is reported.
        if (simulateMikeGainControl) {
            return simulatedMikeGain;
        } else if (mixer.getControlValue(JIWMixer.REC_INPUT_SELECT) == JIWMixer.OFF) {
            //  Gain is unavailable for the current source.
            return -1;
        }
        //  Convert mixer gain to percent (noting rounding conversion
        //  and potential non-initialization).
        int mikeGain
                = mixer.getControlValue(JIWMixer.REC_INPUT_GAIN);
                // Mixer units 0 to 10000 round to a percent: 4950 gives (495,000+5000)/10000 = 50.
                // A negative reading gives -1.
                return mikeGain < 0
                ? -1
                : (100 * mikeGain + 5000) / 10000;
    }
    
    /**
     * Gets the microphone boosting setting for the selected recording device.
     * The boost setting, if applied by the currently selected device, provides
     * additional microphone sensitivity (gain).
     *
     * @return microphone boosting setting as a percentage between 0 and 100 (inclusive), or -1 if
     *         this value cannot be determined
     * @see #setMikeBoost(int)
     */
    public int getMikeBoost() {
        int mikeBoost = mixer.getControlValue(JIWMixer.REC_MIKE_BOOST);
        // This uses the same rounding as getMikeGain and reads the mixer rather than the cached
        // field, returning -1 when control 8 reads negative.
        return (mikeBoost < 0) ? -1 : (100 * mikeBoost+ 5000) / 10000;
    }

    /**
     * Gets an encoded device descriptor for the device presently serving as the
     * default output device for speaker audio.
     *
     * @return  encoded device descriptor or <code>null</code> if none currently exists
     * @see #getOutputDeviceList()
     */
    public String getOutputDevice() {
        String deviceDesc;
        // The name is trimmed here, so a whitespace-only output name also yields null.
        if (outputDeviceName == null || outputDeviceName.trim().equals("")) {
            deviceDesc = null;
        } else {
            deviceDesc
                    = DESC_COMP_PREFIX
                    + outputDeviceName
                    + DESC_COMP_SUFFIX;
        }
        return deviceDesc;
    }
    
    /**
     * Gets a list of encoded descriptors for audio devices recognized as valid
     * speaker (i.e., output) devices.
     * <p>
     * Selecting from these output device descriptors has an effect that is
     * analogous to that of the more basic {@link #connectOutputDevice(java.lang.String)
     * connectOutputDevice} method.
     *
     * @return list of device descriptors (always one element, which is empty
     *         if no device is connected)
     * @see #getOutputDevice()
     */
    public String[] getOutputDeviceList() {
        // This holds '' when nothing is connected, so callers always get one element.
        String[] deviceDescriptions = new String[] {DEFAULT};
        if (outputDeviceName != null
                && !outputDeviceName.trim().equals("")) {
            deviceDescriptions[0]
                    = DESC_COMP_PREFIX
                    + outputDeviceName
                    + DESC_COMP_SUFFIX;
        }
        return deviceDescriptions;
    }
    /**
     * Gets a user-friendly string for the specified output device.
     *
     * @param  deviceHnd handle for an audio device under consideration
     * @return           a user-friendly string associated with the specified out device for display purposes
     */
    public String getOutputDeviceDisplayName(String deviceHnd) {
        // The handle is not consulted; the cached current output name is returned.
        return outputDeviceName;
    }
    
    /**
     * Create a panel whose ancestor window can be displayed to allow the user
     * to select an audio output device to be used.
     *
     * @param okBtn reference to calling dialog's "OK" button
     * @param selectionAL listener that should be notified when the OK
     *   button is pressed
     *
     * @return the new panel
     */
    public DeviceSelectionPanel getOutputDeviceSelectionPanel (
            final JButton okBtn,
            final ActionListener selectionAL)
    {
        // This has the same structure as the input panel but only one level of device nodes, since
        // output devices have no source lines.
        DeviceSelectionPanel rv = new DeviceSelectionPanel (okBtn, selectionAL) {
            private DefaultTreeModel treeModel;
            private CTree treeViewer;
            private JButton okBtn;
            private String deviceName;
            private JButton refreshBtn;
            private boolean supressDuringRefresh = true;
            
            public void setup (JButton okBtn, ActionListener selectionAL)
            {
                this.okBtn = okBtn;
                
                DefaultMutableTreeNode treeData =
                        new DefaultMutableTreeNode("Audio Output Devices");
                TreePath currentPath = populateOutputDeviceDataTree(treeData);
                
                treeModel = new DefaultTreeModel (treeData);
                treeViewer = new CTree (treeModel);
                treeViewer.setRootVisible(false);
                treeViewer.setVisibleRowCount(15);
                treeViewer.setShowsRootHandles(true);
                treeViewer.getSelectionModel().setSelectionMode(
                        TreeSelectionModel.SINGLE_TREE_SELECTION);
                treeViewer.setExpandsSelectedPaths(true);
                treeViewer.expandAll();
                
                DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
                renderer.setLeafIcon(null);
                renderer.setClosedIcon(null);
                renderer.setOpenIcon(null);
                treeViewer.setCellRenderer(renderer);
                
                if (currentPath != null) {
                    //  Select the current configuration (if any).
                    treeViewer.getSelectionModel().setSelectionPath(currentPath);
                    //  We've got a valid selection.
                    okBtn.setEnabled(true);
                } else {
                    //  No selection is currently made.
                    okBtn.setEnabled(false);
                }
                
                treeViewer.addMouseListener
                        (new MouseAdapter() {
                    public void mousePressed(MouseEvent me) {
                        DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode)
                                treeViewer.getLastSelectedPathComponent();
                        if (node == null) {
                            //  Nothing's selected.
                            return;
                        }
                        if (me.getClickCount() == 2
                                && node.isLeaf()) {
                            //  Double-click triggers same effect as
                            //  enter.
                            okBtn.setEnabled(true);
                            okBtn.doClick();
                        }
                    }
                });
                
                treeViewer.addTreeSelectionListener(
                        new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode)
                                treeViewer.getLastSelectedPathComponent();
                        if (node == null) {
                            //  Nothing's selected.
                            return;
                        }
                        okBtn.setEnabled(node.isLeaf());
                        // selectionAL is notified only after the first refresh has finished, the
                        // same as on the input side.
                        if (!supressDuringRefresh) {
                            selectionAL.actionPerformed(null);
                        }
                    }
                });
                
                //  Create tree viewer panel.
                JScrollPane scrollPane = new JScrollPane(
                        treeViewer,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                
                //  Create button to refresh setting list.
                refreshBtn = new JButton(
                        WaveAudio.this.i18n.getString(StringsProperties.WINAUDIO_REFRESH_BTN_NAME));
                refreshBtn.addActionListener(
                        new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        supressDuringRefresh = true;
                        TreePath currentPath
                                = populateOutputDeviceDataTree(treeData);
                        treeModel.nodeStructureChanged(treeData);
                        treeViewer.expandAll();
                        
                        okBtn.setEnabled(false);
                        selectionAL.actionPerformed(null);
                        
                        if (currentPath != null) {
                            //  Select the current configuration (if any).
                            treeViewer.getSelectionModel().
                                    setSelectionPath(currentPath);
                            //  We've got a valid selection.
                            okBtn.setEnabled(true);
                        } else {
                            //  No selection is currently made.
                            okBtn.setEnabled(false);
                        }
                        
                        treeViewer.requestFocus();
                        supressDuringRefresh = false;
                    }
                }
                );
                JPanel refreshPanel = new JPanel(
                        new FlowLayout(FlowLayout.CENTER, 12, 12));
                refreshPanel.add(refreshBtn);
                
                selectionPanel.setLayout (new BorderLayout());
                selectionPanel.add(
                        createTextPanel("WinAudio.outputSelectionText"),
                        BorderLayout.NORTH);
                selectionPanel.add(refreshPanel,BorderLayout.CENTER);
                selectionPanel.add(scrollPane,BorderLayout.SOUTH);
                
                selectionPanel.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        treeViewer.requestFocus();
                    }
                });
                
                selectionPanel
                        .addHierarchyListener(new HierarchyListener() {
                    public void hierarchyChanged(HierarchyEvent he)
                    {
                        long flags = he.getChangeFlags();
                        
                        if (((flags & HierarchyEvent.SHOWING_CHANGED)
                                != 0) && (selectionPanel.isShowing()))
                        {
                            refreshBtn.doClick();
                        }
                    }
                });
            }
            
            // Returns '' when nothing is selected.
            public String getSelectedDeviceName ()
            {
                if (parseSelection()) {
                    return deviceName;
                } else {
                    return DEFAULT;
                }
            }
            
            public String getSelectedSourceName ()
            {
                //  There's no input source for output devices!
                return DEFAULT;
            }
            
            public void apply() {
                if (!parseSelection()) {
                    //  Nothing's been selected: nothing to apply.
                    return;
                }
                try {
                    connectOutputDevice(deviceName);
                } catch (Throwable t) {
                    LogSupport.message(this,
                            "outputDeviceSelectionOkBtn",
                            "Cant connect to selected audio device: " + t);
                    
                    ModalDialog.showMessageDialogAsync(
                            -1,
                            okBtn,
                            WaveAudio.this.i18n.getString(
                            StringsProperties.WINAUDIO_CANT_CONNECT_AUDIO_DEVICE),
                            WaveAudio.this.i18n.getString(StringsProperties.WINAUDIO_ERROR_TITLE),
                            JOptionPane.ERROR_MESSAGE);
                }
            }

            /**
             * Parses the audio device selection embedded in the
             * <code>selectionPanel</code>.
             *
             * @return whether or not any selection was indicated
             */
            private boolean parseSelection()
            {
                //  Determine which (if any) node was selected.
                TreePath selectionPath = treeViewer.getSelectionPath();
                if (selectionPath == null) {
                    return false;
                }
                int componentCnt = selectionPath.getPathCount();
                
                //  Extract the device node of the selected path (if present).
                DefaultMutableTreeNode component1
                        = (componentCnt <= 1)
                        ? null
                        : (DefaultMutableTreeNode)
                        selectionPath.getPathComponent(1);
                
                //  Map the display name back to the device name.
                String deviceDisplayName
                        = (component1 == null)
                        ? DEFAULT
                        : component1.toString();
                deviceName = deviceDisplayName;
                // The lookup is the same as on the input side: the first matching display name
                // wins, and with no match the display name is used as is.
                for (int i = 0; i < outputDevices.length; i++) {
                    if (deviceDisplayName.equals(
                            JIWAudio.getOutputDeviceDisplayName(outputDevices[i])))
                    {
                        deviceName = outputDevices[i];
                        break;
                    }
                }
                return true;
            }
        };
        return rv;
    }

    /**
     * Gets the output device's volume with respect to the outgoing signal as a
     * percentage.
     *
     * @return volume as a percentage between 0 and 100 (inclusive), or -1 if
     *         this value cannot be determined
     * @see #setSpkrVolume(int)
     */
    public int getSpkrVolume() {
        // In simulated mode this returns the last percent stored by setSpkrVolume, which is 50
        // until first set; no device is queried.
        if (simulateSpkrVolControl) {
            return simulatedSpkrVol;
        }
        
        //  Get master volume, if available.
        int masterVol
                = (Platform.getVersion() >= VISTA)
                ? -1
                : mixer.getControlValue(JIWMixer.PLAY_MASTER_VOLUME);

        //  Get volume of playback device, itself.
        int waveVol = mixer.getControlValue(JIWMixer.PLAY_WAVE_VOLUME);
        
        //  Determine what to return (noting that it may not be known or
        //  may not be possible to play on the currently selected source).
        int spkrVol;
        // On Platform versions at or above VISTA masterVol is forced to -1, so only the wave
        // control counts. If either reading is negative, the other alone decides. With both
        // present, the product is rescaled to mixer units: master 8000 and wave 5000 give
        // (40,000,000+5000)/10000 = 4000, which is 40%. The product is at most 100,000,000, which
        // fits in an int.
        if (masterVol < 0) {
            spkrVol = waveVol;
        } else if (waveVol < 0) {
            spkrVol = masterVol;
        } else {
            //  Combine master and source volume to achieve effective volume
            //  (noting rounding conversion).
            spkrVol = (masterVol * waveVol + 5000) / 10000;
        }
        // With no mixer reading, the 0 to 65535 waveOut level is rounded to a percent: 32768 gives
        // 3,309,567/65535 = 50. A negative waveOut level yields -1.
        if (spkrVol >= 0) {
            //  Convert mixer volume to percent (noting rounding conversion).
            return (100 * spkrVol + 5000) / 10000;
        } else {
            //  Get generic wave out volume.
            int waveOutVol = JIWAudio.getWaveOutVolume();
            return (waveOutVol < 0)
                    ? -1
                    : (100 * waveOutVol + 32767) / 65535;
        }
    }
    
    /**
     * Prepare this native workstation audio object.
     */
    public void initialize() {
        // For controls 0, 1, 3, 6, 7 and 8 the listener asks the user only when the control leaves
        // the state it expects, and a Yes answer (option 0) writes that state back. Controls 2, 4,
        // 5 and 7 are reported through AudioEngine.controlChanged, using 2 for output and 1 for
        // input, the same codes the connect methods use.
        mixer.addChangeListener(
                new JIWMixer.ChangeListener() {
            public void stateChanged(JIWMixer.ChangeEvent event) {
                // Indices not listed here are ignored.
                switch (event.CONTROL_IDX) {
                    case JIWMixer.PLAY_INPUT_MUTE:
                        if (mixer.getControlValue(JIWMixer.PLAY_INPUT_MUTE)
                                == JIWMixer.OFF) {
                            boolean disallow
                                    = JOptionPane.YES_OPTION == ModalDialog.showConfirmDialog(
                                            owner,
                                    i18n.getString(
                                    StringsProperties.WINAUDIO_MIC_ECHO_QUERY),
                                    i18n.getString(StringsProperties.WINAUDIO_WARNING_TITLE),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                            if (disallow) {
                                mixer.setControlValue(JIWMixer.PLAY_INPUT_MUTE, JIWMixer.ON);
                            }
                        }
                        break;
                    case JIWMixer.PLAY_MASTER_MUTE:
                        if (mixer.getControlValue(JIWMixer.PLAY_MASTER_MUTE)
                                == JIWMixer.ON) {
                            boolean disallow
                                    = JOptionPane.YES_OPTION == ModalDialog.showConfirmDialog(
                                            owner,
                                    i18n.getString(
                                    StringsProperties.WINAUDIO_MASTER_MUTE_QUERY),
                                    i18n.getString(
                                    StringsProperties.WINAUDIO_WARNING_TITLE),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                            if (disallow) {
                                mixer.setControlValue(JIWMixer.PLAY_MASTER_MUTE, JIWMixer.OFF);
                            }
                        }
                        break;
                    // Falls through: changes to 4 and to 2 both end in controlChanged(2).
                    case JIWMixer.PLAY_WAVE_VOLUME:
                    case JIWMixer.PLAY_MASTER_VOLUME:
                        //  If speaker volume changes, then notify the Audio
                        //  Engine Control of the change.
                        AudioEngine.controlChanged(2);
                        break;
                    case JIWMixer.PLAY_WAVE_MUTE:
                        if (mixer.getControlValue(JIWMixer.PLAY_WAVE_MUTE)
                                != JIWMixer.OFF) {
                            boolean disallow
                                    = JOptionPane.YES_OPTION == ModalDialog.showConfirmDialog(owner,
                                    i18n.getString(StringsProperties.WINAUDIO_SPKR_MUTE_QUERY),
                                    i18n.getString(StringsProperties.WINAUDIO_WARNING_TITLE),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                            if (disallow) {
                                mixer.setControlValue(JIWMixer.PLAY_WAVE_MUTE, JIWMixer.OFF);
                            }
                        }
                        break;
                    case JIWMixer.REC_INPUT_MUTE:
                        // A value of 10000 is queried only while control 7 is nonzero, the same
                        // condition under which getMikeGain reports a value.
                        if (mixer.getControlValue(JIWMixer.REC_INPUT_SELECT) != JIWMixer.OFF
                                && mixer.getControlValue(JIWMixer.REC_INPUT_MUTE)
                                == JIWMixer.ON) {
                            boolean disallow
                                    = JOptionPane.YES_OPTION == ModalDialog.showConfirmDialog(owner,
                                    i18n.getString(StringsProperties.WINAUDIO_MIC_MUTE_QUERY),
                                    i18n.getString(StringsProperties.WINAUDIO_WARNING_TITLE),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                            if (disallow) {
                                mixer.setControlValue(JIWMixer.REC_INPUT_MUTE, JIWMixer.OFF);
                            }
                        }
                        break;
                    case JIWMixer.REC_INPUT_SELECT:
                        // If the user leaves control 7 at 0, the input side is still notified,
                        // because the source has changed.
                        if (mixer.getControlValue(JIWMixer.REC_INPUT_SELECT) == JIWMixer.OFF) {
                            boolean disallow
                                    = JOptionPane.YES_OPTION == ModalDialog.showConfirmDialog(owner,
                                    i18n.getString(StringsProperties.WINAUDIO_MIC_SELECT_QUERY),
                                    i18n.getString(StringsProperties.WINAUDIO_WARNING_TITLE),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                            if (disallow) {
                                mixer.setControlValue(JIWMixer.REC_INPUT_SELECT, JIWMixer.ON);
                            } else {
                                //  Notify the Audio Engine Control of the
                                //  recording source change.
                                AudioEngine.controlChanged(1);
                            }
                        } else {
                            //  Notify the Audio Engine Control of the
                            //  recording source change.
                            AudioEngine.controlChanged(1);
                        }
                        break;
                    case JIWMixer.REC_INPUT_GAIN:
                        // Gain changes are announced only while control 7 is nonzero, when
                        // getMikeGain reports a value.
                        if (mixer.getControlValue(JIWMixer.REC_INPUT_SELECT) != JIWMixer.OFF) {
                            //  If microphone volume changes, then notify the Audio
                            //  Engine Control of the change.
                            AudioEngine.controlChanged(1);
                        }
                        break;
                    case JIWMixer.REC_MIKE_BOOST:
                        // Any change of control 8 prompts. Turning it on and turning it off each
                        // have their own query, and Yes restores the opposite extreme.
                        if (mixer.getControlValue(JIWMixer.REC_MIKE_BOOST) != JIWMixer.OFF) {
                            boolean disallow
                                    = JOptionPane.YES_OPTION == ModalDialog.showConfirmDialog(owner,
                                    i18n.getString(
                                    StringsProperties.WINAUDIO_MIKE_BOOST_ENABLED_QUERY),
                                    i18n.getString(
                                    StringsProperties.WINAUDIO_WARNING_TITLE),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                            if (disallow) {
                                mixer.setControlValue(JIWMixer.REC_MIKE_BOOST, JIWMixer.OFF);
                            }
                        } else {
                            boolean disallow
                                    = JOptionPane.YES_OPTION == ModalDialog.showConfirmDialog(owner,
                                    i18n.getString(
                                    StringsProperties.WINAUDIO_MIKE_BOOST_DISABLED_QUERY),
                                    i18n.getString(
                                    StringsProperties.WINAUDIO_WARNING_TITLE),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                            if (disallow) {
                                mixer.setControlValue(JIWMixer.REC_MIKE_BOOST, JIWMixer.ON);
                            }
                        }
                        break;
                }
            }
        });
        
    }
    
    
    /**
     * Whether or not input device selection is supported.
     */
    public boolean isInputDeviceSelectionSupported() {
        return true;
    }
    
    /**
     * Whether or not output device selection is supported.
     */
    public boolean isOutputDeviceSelectionSupported() {
        return true;
    }
    
    /**
     * <em>Opens</em> the microphone device, allowing it to be read from with
     * <code>{@link #readMike(short[], int, int) readMike}</code>; sets the
     * actual sampling rate to a value as close as possible to the supplied
     * value.
     * <p>
     * This method should only be called <i>once</i> before a subsequent call to
     * <code>{@link #closeMike closeMike}</code> and may not be invoked if the
     * microphone device is currently <em>opened</em>.
     * <p>
     * The net length of current input buffer pipeline in <em>number of
     * samples</em> may be obtained with <code>{@link #getLatentInputSamplesCount
     * getLatentInputSamplesCount}</code>, and all captured input samples may be
     * discarded with <code>{@link #flushMike flushMike}</code>.
     *
     * @param desiredRate
     *      desired sampling rate in Hz.
     * @return
     *      the actual sampling rate in Hz.
     * @throws RuntimeException
     *      if no sampling rate could be opened.
     */
    public int openMike(int desiredRate) {
        
        // 0 marks that nothing has been opened; every real rate is positive.
        int actualRate = 0;
        
        //  Attempt to open the desired sampling rate.  Upon failure, try some
        //  other, oftentimes supported sampling rates in the vicinity of the
        //  desired rate.
        try {
            // Frames per buffer are rounded up so each buffer holds at least BUFFER_MILLIS of
            // sound. 8000 Hz gives 160, 11025 Hz gives 221 and 44100 Hz gives (882,000+999)/1000 =
            // 882. With 200 buffers the pipeline spans about 4 s. The product desiredRate*20
            // overflows only above about 107,000,000 Hz.
            JIWAudio.openWaveIn(
                    desiredRate,
                    WAVEIN_BUFFER_CNT,
                    (desiredRate * BUFFER_MILLIS + 999) / 1000);
            actualRate = desiredRate;
            mikeOpen = true;
        } catch (RuntimeException x) {
            //  Make two passes over the trial rates.
            for (int i = 0; i < 2 * TRIAL_RATES.length; i++) {
                // Indices 0 to 6 walk TRIAL_RATES upward and keep only rates above desiredRate.
                // Indices 7 to 13 map to 6 down to 0 via 2*length-i-1 and keep only rates below
                // it. For 20000 Hz the order is 22050, 32000, 44100, 48000, 16000, 11025, 8000.
                // desiredRate itself is never retried, even when it is in the list.
                int trialRate;
                //  The first round ascends, and the second descends.
                if (i < TRIAL_RATES.length) {
                    trialRate = TRIAL_RATES[i];
                    if (trialRate <= desiredRate) {
                        continue;
                    }
                } else {
                    trialRate = TRIAL_RATES[2 * TRIAL_RATES.length - i - 1];
                    if (trialRate >= desiredRate) {
                        continue;
                    }
                }
                // Every failure of a trial rate is swallowed so that the next rate is tried; the
                // first rate that opens ends the loop.
                try {
                    JIWAudio.openWaveIn(
                            trialRate,
                            WAVEIN_BUFFER_CNT,
                            (trialRate * BUFFER_MILLIS + 999) / 1000);
                    actualRate = trialRate;
                    mikeOpen = true;
                    break;
                } catch (Throwable t) {
                }
            }
            // actualRate stays 0 only when every trial failed. In that case the first attempt's
            // exception is rethrown, not a trial's, and mikeOpen stays false.
            if (actualRate == 0) {
                //  Unable to open any rate-- rethrow the original exception.
                throw x;
            }
        }
        
        //  Record the name of the input device if no device has been
        //  established yet.
        if (inputDeviceName == null) {
            // This block runs only while no input device has ever been recorded, so the device is
            // probed once here.
            inputDeviceName = JIWAudio.getWaveInDevName();
            inputSourceName = null;
            if (inputDeviceName == null) {
                // Storing '' rather than null keeps this block from running again and makes
                // getInputDevice report null. Gain is then simulated, so the gain getters and
                // setters work on the stored percent.
                inputDeviceName = ""; //  No capture device is present.
                LogSupport.message(
                        this,
                        "openMike",
                        "Input device name unknown.");
                //  Enable gain control simulation.
                simulateMikeGainControl = true;
            } else if (mixer.openRecordingMixer(inputDeviceName, "")) {
                // The recording mixer is opened with '' as the source, so the line it ends up on
                // is read back into inputSourceName.
                LogSupport.message(this, "openMike", "Input device name = "
                        + inputDeviceName);
                //  Report discovered recording mixer capabilities.
                LogSupport.message(
                        this,
                        "openMike",
                        "Recording mixer found.");
                //  Disable gain control simulation.
                simulateMikeGainControl = false;
                //  Select an input source.
                inputSourceName = mixer.getSelectedRecordingLineName();
                //  Log input source name.
                LogSupport.message(
                        this,
                        "openMike",
                        "Input source name = " + inputSourceName);
                //  Update gain control.
                mixer.setControlValue(JIWMixer.PLAY_INPUT_MUTE, JIWMixer.ON);
                //  Connect microphone.
                mixer.setControlValue(JIWMixer.REC_INPUT_MUTE, JIWMixer.OFF);
                //  Set boost, if a boost control exists and boost has
                //  previously been set.
                if (mikeBoost >= 0) {
                    // mikeBoost is already in mixer units (0 to 10000), as stored by setMikeBoost,
                    // so it is passed through unchanged.
                    mixer.setControlValue(JIWMixer.REC_MIKE_BOOST, mikeBoost);
                }
            } else {
                LogSupport.message(this, "openMike", "Input device name = "
                        + inputDeviceName);
                LogSupport.message(
                        this,
                        "openMike",
                        "No recording mixer found: Simulating gain control.");
                //  Enable gain control simulation.
                simulateMikeGainControl = true;
            }
            
            //  Notify AudioEngine that we've changed the input device.
            AudioEngine.controlChanged(1);
        }
        
        return actualRate;
    }

    /**
     * <em>Opens</em> the speaker device, allowing it to be written to with
     * <code>{@link #writeSpkr(short[], int, int) writeSpkr}</code>; attempts
     * open the speaker at a sampling rate closest to the supplied value.
     * <p>
     * This method should only be called <i>once</i> before a subsequent call to
     * <code>{@link #closeSpkr closeSpkr}</code> and may not be invoked if the
     * speaker device is currently <em>opened</em>.
     * <p>
     * The length of the output buffer pipeline in <em>number of samples</em> may
     * be obtained with <code>{@link #getLatentOutputSamplesCount getLatentOutputSamplesCount}</code>,
     * and all undelivered output samples may be discarded with <code>{@link #flushSpkr flushSpkr}</code>.
     *
     * @param desiredRate
     *      desired sampling rate in Hz.
     * @return
     *      the actual sampling rate in Hz.
     * @throws RuntimeException
     *      if no sampling rate could be opened.
     */
    public int openSpkr (int desiredRate) {
        
        int actualRate = 0;
        
        //  Attempt to open the desired sampling rate.  Upon failure, try some
        //  other, oftentimes supported sampling rates in the vicinity of the
        //  desired rate.
        try {
            // The frames are rounded up the same way as in openMike: 48000 Hz gives 960 frames per
            // 20 ms buffer.
            JIWAudio.openWaveOut(
                    desiredRate,
                    WAVEOUT_BUFFER_CNT,
                    (desiredRate * BUFFER_MILLIS + 999) / 1000);
            actualRate = desiredRate;
            spkrOpen = true;
        } catch (RuntimeException x) {
            //  Make two passes over the trial rates.
            for (int i = 0; i < 2 * TRIAL_RATES.length; i++) {
                // The search order matches openMike: rates above desiredRate ascending, then rates
                // below it descending.
                int trialRate;
                //  The first round ascends, and the second descends.
                if (i < TRIAL_RATES.length) {
                    trialRate = TRIAL_RATES[i];
                    if (trialRate <= desiredRate) {
                        continue;
                    }
                } else {
                    trialRate = TRIAL_RATES[2 * TRIAL_RATES.length - i - 1];
                    if (trialRate >= desiredRate) {
                        continue;
                    }
                }
                try {
                    JIWAudio.openWaveOut(
                            trialRate,
                            WAVEOUT_BUFFER_CNT,
                            (trialRate * BUFFER_MILLIS + 999) / 1000);
                    actualRate = trialRate;
                    spkrOpen = true;
                    break;
                } catch (Throwable t) {
                }
            }
            // The first attempt's exception is rethrown and spkrOpen stays false.
            if (actualRate == 0) {
                //  Unable to open any rate-- rethrow the original exception.
                throw x;
            }
        }
        
        //  Record the name of the output device if no device has been
        //  established yet.
        if (outputDeviceName == null) {
            // This block runs only while no output device has been recorded. '' is stored when
            // none is reported, so the probe happens once.
            outputDeviceName = JIWAudio.getWaveOutDevName();
            if (outputDeviceName == null) {
                outputDeviceName = ""; //  No playback device is present.
                LogSupport.message
                        (this, "openSpkr", "Output device name unknown");
                //  Disable volume control simulation.
                simulateSpkrVolControl = false;
            } else if (mixer.openPlaybackMixer(outputDeviceName)) {
                LogSupport.message
                        (this, "openSpkr", "Output device name = "
                        + outputDeviceName);
                //  Report discovered playback mixer capabilities.
                LogSupport.message
                        (this, "openSpkr",
                        "Playback mixer found.");
                //  Use real volume control.
                simulateSpkrVolControl = false;
                //  Configure mixer controls.
                mixer.setControlValue(JIWMixer.PLAY_MASTER_MUTE, JIWMixer.OFF);
                mixer.setControlValue(JIWMixer.PLAY_INPUT_MUTE, JIWMixer.ON);
                mixer.setControlValue(JIWMixer.PLAY_WAVE_MUTE, JIWMixer.OFF);
            } else {
                LogSupport.message
                        (this, "openSpkr", "Output device name = "
                        + outputDeviceName);
                // Without a playback mixer, a non-negative waveOut volume means that level is used
                // directly; otherwise writeSpkr scales the samples.
                if (JIWAudio.getWaveOutVolume() >= 0) {
                    LogSupport.message
                            (this, "openSpkr",
                            "No playback mixer found: Using waveOut volume control.");
                    //  Disable volume control simulation.
                    simulateSpkrVolControl = false;
                } else {
                    LogSupport.message
                            (this, "openSpkr",
                            "No playback mixer found: Simulating volume control.");
                    //  Enable automatic volume control simulation.
                    simulateSpkrVolControl = true;
                }
            }
            
            //  Notify AudioEngine that we've changed the output device.
            AudioEngine.controlChanged(2);
        }
        
        return actualRate;
    }
    
    /**
     * Populates the input device tree control with formatted data.
     */
    private TreePath populateInputDeviceDataTree (
            DefaultMutableTreeNode treeData)
    {
        //  Locate the current selection as a new tree path is generated (if
        //  selection is found) so that it may be selected in the new tree.
        TreePath currentPath = null;
        
        //  Construct data components from scratch.
        treeData.removeAllChildren();
        // inputDevices is overwritten on every call, and parseSelection relies on it matching the
        // tree just built.
        inputDevices = JIWAudio.enumerateInputDevices();
        for (int i = 0; i < inputDevices.length; i++) {
            DefaultMutableTreeNode deviceNode
                    = new DefaultMutableTreeNode(JIWAudio.getInputDeviceDisplayName(inputDevices[i]));
            treeData.add(deviceNode);
            boolean isCurrentDevice = (
                    inputDeviceName != null
                    && inputDeviceName.equals(inputDevices[i]));
            // The device node is the current path only when no source is cached; otherwise the
            // matching line below sets it.
            if (isCurrentDevice
                    && (inputSourceName == null
                    || inputSourceName.equals(""))) {
                currentPath = new TreePath(deviceNode.getPath());
            }
            String[] sourceLines = JIWMixer.enumerateWaveInSourceLines(inputDevices[i]);
            
            for (int j = 0; j < sourceLines.length; j++) {
                DefaultMutableTreeNode sourceNode
                        = new DefaultMutableTreeNode(sourceLines[j]);
                deviceNode.add(sourceNode);
                if (isCurrentDevice
                        && inputSourceName != null
                        && inputSourceName.equals(sourceLines[j])) {
                    currentPath = new TreePath(sourceNode.getPath());
                }
            }
        }
        return currentPath;
    }
    
    /**
     * Populates the output device tree control with formatted data.
     */
    private TreePath populateOutputDeviceDataTree (
            DefaultMutableTreeNode treeData)
    {
        //  Locate the current selection as a new tree path is generated (if
        //  selection is found) so that it may be selected in the new tree.
        TreePath currentPath = null;
        
        //  Construct data components from scratch.
        treeData.removeAllChildren();
        outputDevices = JIWAudio.enumerateOutputDevices();
        for (int i = 0; i < outputDevices.length; i++) {
            DefaultMutableTreeNode deviceNode
                    = new DefaultMutableTreeNode(JIWAudio.getOutputDeviceDisplayName(outputDevices[i]));
            treeData.add(deviceNode);
            // Only the device whose handle equals the cached name is preselected.
            if (outputDeviceName != null
                    && outputDeviceName.equals(outputDevices[i])) {
                currentPath = new TreePath(deviceNode.getPath());
            }
        }
        return currentPath;
    }
    
    /**
     * Reads the next group of samples from the microphone.  If there are
     * insufficient data available for input, this method will block
     * indefinitely.
     *
     * @param samples
     *      destination array for audio samples.
     * @param samplesOff
     *      start of sample data in <code>samples</code>.
     * @param samplesCnt
     *      number of samples to read from the microphone.
     * @throws IndexOutOfBoundsException
     *      if the following condition is <code>false</code>:
     *      <code>samplesOff &gt;= 0 &amp;&amp; samplesCnt &gt;= 0 &amp;&amp;
     *      samplesOff + samplesCnt &lt;= samples.length</code>.
     * @throws NullPointerException
     *      if <code>samples == null</code>.
     * @see #getLatentInputSamplesCount()
     */
    public void readMike(short[] samples, int samplesOff, int samplesCnt) {
        // Samples are read first and then scaled in place, only within samplesOff to
        // samplesOff+samplesCnt.
        JIWAudio.readWaveIn(samples, samplesOff, samplesCnt);
        if (simulateMikeGainControl) {
            //  Apply gain to each sample (within correct range).
            for (int i = 0; i < samplesCnt; i++) {
                int sampIdx = samplesOff + i;
                // The product is truncated toward zero and clamped to the 16-bit range. At factor
                // 20, 2000 becomes 32767 rather than 40000; at 0.05, -32768 becomes -1638.
                int newSamp = (int) (mikeScaleFactor * samples[sampIdx]);
                if (newSamp < -0x00008000) { //  -32768 = 0x00008000 (minimum signed value)
                    //        0111111111111111 = 0x00007FFF (maximum signed value)
                    newSamp = -0x00008000;
                } else if (newSamp > 0x00007FFF) {
                    newSamp = 0x00007FFF;
                }
                samples[sampIdx] = (short) newSamp;
            }
        }
    }

    /**
     * Sets the audio capture (a.k.a., input, recording) device and recording
     * source line (if any) to which all subsequently opened capture streams
     * will be directed.
     * <p>
     * This method may only be invoked on a closed microphone device.
     *
     * @param deviceDesc
     *      encoded device descriptor of the form
     *      <br><tt>[</tt><font color='blue'><i>deviceName</i></font><tt>]-&gt;[</tt><font color='blue'><i>sourceLineName</i></font><tt>]</tt>
     */
    public void setInputDevice(String deviceDesc) {
        // A null or blank descriptor clears the selection by connecting '' as both device and
        // source.
        if (deviceDesc == null
                || deviceDesc.trim().equals(""))
        {
            connectInputDevice("", "");
            return;
        }
        String deviceName;
        String sourceName;
        
        //  Validate device descriptor prefix.
        int prefixLen = DESC_COMP_PREFIX.length();
        // The check is made on the untrimmed string, so leading spaces fail here and the call only
        // logs. A lone '[' passes this check but fails the suffix check.
        String prefix = deviceDesc.substring(0, prefixLen);
        if (!prefix.equals(DESC_COMP_PREFIX)) {
            LogSupport.message(this,
                    "setInputDevice",
                    "Invalid prefix in device descriptor: \""
                    + deviceDesc
                    + "\"");
            // Malformed descriptors are logged and ignored, and the current device stays
            // connected.
            return;
        }
        
        //  Validate device descriptor suffix.
        int suffixLen = DESC_COMP_SUFFIX.length();
        String suffix
                = deviceDesc.substring(deviceDesc.length() - suffixLen);
        if (!suffix.equals(DESC_COMP_SUFFIX)) {
            LogSupport.message(this,
                    "setInputDevice",
                    "Invalid suffix in input device descriptor: \""
                    + deviceDesc
                    + "\"");
            return;
        }
        
        //  Extract effective name of device.
        int joinIdx
                = deviceDesc.indexOf(DESC_COMP_JOIN);
        // indexOf finds the first ']->[', so '[Mic]->[Line 1]' gives device 'Mic' and source 'Line
        // 1'. A name that contains ']->[' is split at that point. '[]' gives '' for both and
        // clears the selection.
        if (joinIdx < 0) {
            //  No source line is provided.
            deviceName
                    = deviceDesc.substring(
                    prefixLen, deviceDesc.length() - suffixLen);
            
            sourceName = "";
        } else {
            //  A source line is provided.
            int joinLen = DESC_COMP_JOIN.length();
            deviceName
                    = deviceDesc.substring(prefixLen, joinIdx);
            sourceName
                    = deviceDesc.substring(
                    joinIdx + joinLen, deviceDesc.length() - suffixLen);
        }
        
        //  Set selected device/source.
        connectInputDevice(deviceName, sourceName);
    }
    
    /**
     * Sets the microphone boosting setting for the selected recording device.
     * The boost setting, if applied by the currently selected device, provides
     * additional microphone sensitivity (gain).
     * @param percent   boost as a percentage between 0 and 100 (inclusive)
     * @throws IllegalArgumentException
     *      if <code>percent</code> is out of range.
     */
    public void setMikeBoost(int percent) {
        if (percent < 0 || percent > 100) {
            throw new IllegalArgumentException();
        }

        // The value is stored in mixer units so later source changes can pass it straight to
        // control 8: 37% gives (370,000+50)/100 = 3700. It is kept even when the current source
        // has no boost control.
        mikeBoost = (percent * 10000 + 50) / 100;
        mixer.setControlValue(JIWMixer.REC_MIKE_BOOST, mikeBoost);
    }

    /**
     * Sets the input device's gain with respect to the incoming signal.
     *
     * @param percent   gain as a percentage between 0 and 100 (inclusive)
     * @throws IllegalArgumentException
     *      if <code>percent</code> is out of range.
     *
     * @see #getMikeGain()
     */
    public void setMikeGain(int percent) {
        final int MAX_GAIN = 100;
        
        if (percent < 0 || percent > MAX_GAIN) {
            throw new IllegalArgumentException();
        }
        // The simulated factor runs exponentially from 0.05 at 0%, through about 1.0 at 50%, to 20
        // at 100%, since ln 20 = -ln 0.05. 75% gives sqrt(20), about 4.47. readMike applies the
        // factor.
        if (simulateMikeGainControl) {
            //  Record the simulated gain percentage.
            simulatedMikeGain = percent;
            //  Derive scale factor (between 0.05 and 20) on a logarithmic
            //  scale.
            mikeScaleFactor
                    = (float) Math.exp(
                    //  slope factor
                    percent
                    * (LOG_MAX_SCALE_FACTOR - LOG_MIN_SCALE_FACTOR)
                    / MAX_GAIN
                    //  y-intercept factor
                    + LOG_MIN_SCALE_FACTOR);
        } else {
            // Without simulation, the write happens only while control 7 is nonzero; otherwise the
            // call does nothing and raises no error.
            if (mixer.getControlValue(JIWMixer.REC_INPUT_SELECT) != JIWMixer.OFF) {
                //  Convert to mixer gain units (noting rounding conversion).
                int mikeGain
                        = (percent * 10000 + 50) / 100;
                // 50% becomes 5000, which getMikeGain turns back into 50.
                mixer.setControlValue(JIWMixer.REC_INPUT_GAIN, mikeGain);
            }
        }
    }

    /**
     * Sets the owner component for pop-up dialogs (i.e., the container which
     * will be referenced when it's necessary to center a pop-up dialog).
     *
     * @param who  owner component
     */
    public void setOwner(Component who) {
        owner = who;
    }

    /**
     * Sets the audio playback (a.k.a., output) device to which all subsequently
     * opened playback streams will be directed.
     * <p>
     * This method may only be invoked on a closed speaker device.
     *
     * @param deviceDesc
     *      encoded device descriptor of the form
     *      <br><tt>[</tt><font color='blue'><i>deviceName</i></font><tt>]</tt>
     */
    public void setOutputDevice(String deviceDesc) {
        
        if (deviceDesc == null
                || deviceDesc.trim().equals(""))
        {
            // A blank descriptor reconnects with '' rather than keeping the current device.
            connectOutputDevice("");
            
            return;
            
        }
        
        //  Validate device descriptor prefix.
        int prefixLen = DESC_COMP_PREFIX.length();
        String prefix = deviceDesc.substring(0, prefixLen);
        if (!prefix.equals(DESC_COMP_PREFIX)) {
            LogSupport.message(
                    this,
                    "setOutputDevice",
                    "Invalid prefix in device descriptor: \""
                    + deviceDesc
                    + "\"");
            return;
        }
        
        //  Validate device descriptor suffix.
        int suffixLen = DESC_COMP_SUFFIX.length();
        String suffix
                = deviceDesc.substring(deviceDesc.length() - suffixLen);
        if (!suffix.equals(DESC_COMP_SUFFIX)) {
            LogSupport.message(
                    this,
                    "setOutputDevice",
                    "Invalid suffix in output device descriptor: \""
                    + deviceDesc
                    + "\"");
            // Parsing is the same as in setInputDevice but without the join: '[Speakers]' gives
            // 'Speakers'.
            return;
        }
        
        //  Extract effective name of device.
        String deviceName
                = deviceDesc.substring(prefixLen, deviceDesc.length() - suffixLen);
        
        //  Set selected device.
        connectOutputDevice(deviceName);
    }

    /**
     * Sets the output device's volume with respect to the outgoing signal.
     *
     * @param percent   volume as a percentage between 0 and 100 (inclusive)
     * @throws IllegalArgumentException
     *      if <code>percent</code> is out of range.
     * @see #getSpkrVolume()
     */
    public void setSpkrVolume (int percent) {
        final int MAX_VOL = 100;
        
        if (percent < 0 || percent > MAX_VOL) {
            throw new IllegalArgumentException();
        }
        // The simulated factor uses the same curve as setMikeGain, from 0.05 to 20 with about 1.0
        // at 50%; writeSpkr applies it.
        if (simulateSpkrVolControl) {
            //  Record the simulated volume percentage.
            simulatedSpkrVol = percent;
            //  Derive scale factor (between 0.05 and 20) on a logarithmic
            //  scale.
            spkrScaleFactor
                    = (float) Math.exp(
                    //  slope factor
                    percent
                    * (LOG_MAX_SCALE_FACTOR - LOG_MIN_SCALE_FACTOR)
                    / MAX_VOL
                    //  y-intercept factor
                    + LOG_MIN_SCALE_FACTOR);
        } else {
            //  Get master volume, if available.
            int masterVol
                    = (Platform.getVersion() >= VISTA)
                    ? -1
                    : mixer.getControlValue(JIWMixer.PLAY_MASTER_VOLUME);

            //  Get volume of playback device, itself.
            int waveVol = mixer.getControlValue(JIWMixer.PLAY_WAVE_VOLUME); 
            // A mixer control that is absent reads negative. With neither control present, the
            // waveOut level is used instead, on a 0 to 65535 scale: 50% gives (3,276,750+50)/100 =
            // 32768.
            if (masterVol < 0 && waveVol < 0) {
                //  Set generic wave out volume.
                int newVol = (percent * 65535 + 50) / 100;
                JIWAudio.setWaveOutVolume(newVol);
            } else if (masterVol < 0) {
                //  Convert to mixer volume units (noting complementary 
                //  rounding operation) and set wave device volume.
                int newVol = (percent * 10000 + 50) / 100;
                mixer.setControlValue(JIWMixer.PLAY_WAVE_VOLUME, newVol);
            } else if (waveVol < 0) {
                //  Convert to mixer volume units (noting complementary 
                //  rounding operation) and set master volume.
                int newVol = (percent * 10000 + 50) / 100;
                mixer.setControlValue(JIWMixer.PLAY_MASTER_VOLUME, newVol);
            } else {
                //  Determine requested effective volume (in mixer units).
                int newVol = (percent * 10000 + 50) / 100;
                // Both controls exist here. Zero is met by zeroing the wave control alone, which
                // leaves master as it was. A level above the current master raises master to it
                // and opens wave fully. Otherwise master stays and wave gets newVol/master,
                // rounded: master 8000 at 40% gives newVol 4000 and wave (40,000,000+4000)/8000 =
                // 5000, which getSpkrVolume reads back as 40. In that last branch newVol is at
                // least 1 and at most masterVol, so masterVol is positive and the division is
                // never by zero.
                if (newVol == 0) {
                    //  Zero-- resolve by minimizing effective wave volume.
                    mixer.setControlValue(JIWMixer.PLAY_WAVE_VOLUME, JIWMixer.OFF);
                } else if (newVol > masterVol) {
                    //  We can maximize the effective wave volume relative to
                    //  the current master volume (noting complementary 
                    //  rounding operation to previous conversion).
                    mixer.setControlValue(JIWMixer.PLAY_MASTER_VOLUME, newVol);
                    // With wave at full scale the effective volume equals the new master: 90% sets
                    // master 9000, and (9000*10000+5000)/10000 = 9000.
                    mixer.setControlValue(JIWMixer.PLAY_WAVE_VOLUME, JIWMixer.MAX);
                } else {
                    //  We can scale the (master and wave) effective volume 
                    //  relative to the current master volume (noting 
                    //  complementary rounding operation to previous
                    //  conversion).
                    mixer.setControlValue(
                            JIWMixer.PLAY_WAVE_VOLUME,
                            (10000 * newVol + masterVol / 2) / masterVol);
                }
            }
        }
    }

    /**
     * Determines whether full duplex mode is supported.  This entails reliably
     * capturing samples <i>while</i> playing back samples.
     */
    public boolean supportsFullDuplex() {
        return true;
    }

    /**
     * Abandons any shared resources and renders this object unusable.
     */
    public void terminate() {
        mixer.terminate();
    }
    
    /**
     * Unbuffered and blocking write operation of speaker samples (i.e.,
     * playback of audio samples).  If the speaker device currently buffers all
     * of its play-time capacity, then this method will block until the speaker
     * is ready for more samples.
     *
     * @param samples
     *      array of audio samples to write to speaker.
     * @param samplesOff
     *      start of sample data in <code>samples</code>.
     * @param samplesCnt
     *      number of samples to write to the speaker.
     * @throws IndexOutOfBoundsException
     *      if the following condition is <code>false</code>:
     *      <code>samplesOff &gt;= 0 &amp;&amp; samplesCnt &gt;= 0 &amp;&amp;
     *      samplesOff + samplesCnt &lt;= samples.length</code>.
     * @throws NullPointerException
     *      if <code>samples == null</code>.
     * @see #getLatentOutputSamplesCount()
     */
    public void writeSpkr(short[] samples, int samplesOff, int samplesCnt) {
        // Scaling is done in place before writing, so afterwards the caller's array holds the
        // scaled samples.
        if (simulateSpkrVolControl) {
            //  Apply volume to each sample (within correct range).
            for (int i = 0; i < samplesCnt; i++) {
                int sampIdx = samplesOff + i;
                // This clamps the same way as readMike, so large factors saturate at the 16-bit
                // limits instead of wrapping.
                int newSamp = (int) (spkrScaleFactor * samples[sampIdx]);
                if (newSamp < -0x00008000) { //  -32768 = 0x00008000 (minimum signed value)
                    //        0111111111111111 = 0x00007FFF (maximum signed value)
                    newSamp = -0x00008000;
                } else if (newSamp > 0x00007FFF) {
                    newSamp = 0x00007FFF;
                }
                samples[sampIdx] = (short) newSamp;
            }
        }
        // The write happens whether or not simulation is on; with simulation off the array is
        // passed unchanged.
        JIWAudio.writeWaveOut(samples, samplesOff, samplesCnt);
    }
    
}
