package com.dormelio.groupware.audio.module.javasound;

import com.dormelio.groupware.audio.module.AudioSupport;
import com.dormelio.groupware.audio.module.DeviceSelectionPanel;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.gui.swing.CTree;
import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JButton;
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
 * Audio access using the Java Sound API.
 */
public class JavaSoundAudioSupport
    implements AudioSupport
{
    private static final String DEFAULT             ="";   ///*I18N*///
    private static final String DESC_COMP_PREFIX    ="["; ///*I18N*///
    private static final String DESC_COMP_SUFFIX    ="]"; ///*I18N*///
    /**
     * Software gain spans 0.05x to 20x on a log scale, so percent 0 gives 0.05, percent 50 gives
     * exactly 1.0 (the midpoint of log 0.05 and log 20 is log 1), and percent 100 gives 20.
     */
    private static final float LOG_MAX_SCALE_FACTOR =
        (float)Math.log(20.0);
    private static final float LOG_MIN_SCALE_FACTOR =
        (float)Math.log(0.05);
    /**
     * Capture and playback buffers are sized in seconds. At 8000 Hz, 16-bit mono, 4 s is 4 * 8000
     * * 2 = 64000 bytes.
     */
    private static final float MIKE_BUFFER_SECS     = 4.0f;
    private static final float SOLARIS_MIKE_BUFFER_SECS     = 0.1f;
    private static final float SPKR_BUFFER_SECS     = 4.0f;
    /**
     * Order matters because openDataLine tries these in sequence, so little-endian is attempted
     * before big-endian at each rate and channel count.
     */
    private static final boolean[] STD_AUDIO_BYTE_ORDER =
        new boolean[] {false, true}; // LittleEndian, BigEndian
    /**
     * Mono is tried before stereo. readMike averages and writeSpkr duplicates across channels, so
     * either count works.
     */
    private static final int[] STD_AUDIO_CHNLS      = new int[] {1, 2};
    /**
     * Must stay in ascending order. openDataLine walks it forward for higher rates and backward
     * for lower ones, so the nearest rate is tried first.
     */
    private static final float[] STD_AUDIO_RATES    = new float[] {
        8000.0f, 11025.0f, 16000.0f, 22050.0f, 32000.0f, 44100.0f, 48000.0f
    };

    private I18n i18n = I18n.create(this);

    /* Physical mike (input device) relevant instance data. */
    private String inputDeviceName = DEFAULT;
    /**
     * open, close, flush and read all take mikeLock before touching mike or mikeFmt.
     */
    private TargetDataLine mike = null;
    private Object mikeLock = new Object();
    private AudioFormat mikeFmt = null;
    private int mikeGain = 50;

    /* Physical speaker (output device) relevant instance data. */
    private String outputDeviceName = DEFAULT;
    /**
     * Set when the open line has no MASTER_GAIN control. readMike and writeSpkr then apply the
     * matching scale factor to each sample in software.
     */
    private boolean simulateMikeGainControl = false;
    private boolean simulateSpkrVolControl = false;
    private float simulatedMikeGainScaleFactor = 1.0f;
    private float simulatedSpkrVolScaleFactor = 1.0f;
    private SourceDataLine spkr = null;
    private AudioFormat spkrFmt = null;
    private Object spkrLock = new Object();
    private int spkrVolume = 50;

    /**
     * No initialization is needed.
     */
    public void initialize()
    {
        // Nothing to do
    }

    /**
     * Close the microphone and the speaker if they are open.
     */
    public void terminate()
    {
        // Silence the microphone if it's open
        Debug.lockEnter(this, "terminate", "mikeLock", mikeLock);
        // closeMike takes mikeLock again; Java monitors are reentrant, so nesting on the same
        // thread does not deadlock.
        synchronized (mikeLock)
        {
            if (mike != null)
                closeMike();
        }
        Debug.lockLeave(this, "terminate", "mikeLock", mikeLock);

        // Silence the speaker if it's open
        Debug.lockEnter(this, "terminate", "spkrLock", spkrLock);
        synchronized (spkrLock)
        {
            if (spkr != null)
                closeSpkr();
        }
        Debug.lockLeave(this, "terminate", "spkrLock", spkrLock);
    }

    /**
     * Not used - does nothing.
     */
    public void setOwner(Component owner)
    {
        // We don't care about this
    }

    /**
     * Stop the microphone and release any resources associated with it. Stop
     * data transfer to/from the local physical microphone.
     */
    public void closeMike()
    {
        // Lock the mike as it is used by calling threads
        Debug.lockEnter(this, "closeMike", "mikeLock", mikeLock);
        synchronized (mikeLock)
        {
            if (mike != null)
            {
                // Stop the microphone
                mike.stop();
                // Flushing after stop discards captured bytes that were never read, so a later
                // open starts with no stale input.
                mike.flush();

                // Close the microphone
                mike.close();
                mike = null;
            }
        }
        Debug.lockLeave(this, "closeMike", "mikeLock", mikeLock);
    }

    /**
     * Stop the speaker and release any resources associated with it. Stop data
     * transfer to/from the local physical speaker.
     */
    public void closeSpkr()
    {
        // Lock the speaker as it is used by calling threads
        Debug.lockEnter(this, "closeSpkr", "spkrLock", spkrLock);
        synchronized (spkrLock)
        {
            if (spkr != null)
            {
                // Stop the speaker
                spkr.drain();
                spkr.stop();

                // Close the speaker
                spkr.close();
                spkr = null;
                // writeSpkr reads spkrFmt only after checking spkr, so clearing both keeps them
                // consistent.
                spkrFmt = null;
            }
        }
        Debug.lockLeave(this, "closeSpkr", "spkrLock", spkrLock);
    }

    /**
     * Create a text entry formatted for input to the audio device selection
     * dialog.
     */
    private JPanel createTextPanel(StringsProperties textI18nTag)
    {
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        innerPanel.add(getLabel(textI18nTag));
        return innerPanel;
    }

    /**
     * Create a label formatted for input to the audio device selection dialog.
     */
    private MultilineLabel getLabel(StringsProperties textI18nTag)
    {
        MultilineLabel label = new MultilineLabel(i18n.getString(textI18nTag));

        // Make label focusable if in screen-reader mode
        if ((Platform.usingScreenReader() == 1) ||
            (Platform.usingScreenReader() == -1))
            label.setFocusable(true);

        return label;
    }

    /**
     * Whenever mark/reset methods are added, we'll have to add code to flush
     * the mike per those commitments.
     */
    public void flushMike()
    {
        // Disable any mark/reset and flush any buffered data
        Debug.lockEnter(this, "flushMike", "mikeLock", mikeLock);
        synchronized (mikeLock)
        {
            if (mike != null)
                mike.flush();
        }
        Debug.lockLeave(this, "flushMike", "mikeLock", mikeLock);
    }

    /**
     * Whenever mark/reset methods are added, we'll have to add code to flush
     * the speaker per those commitments.
     */
    public void flushSpkr()
    {
        // Disable any mark/reset and flush any buffered data
        Debug.lockEnter(this, "flushSpkr", "spkrLock", spkrLock);
        synchronized (spkrLock)
        {
            if (spkr != null)
                spkr.flush();
        }
        Debug.lockLeave(this, "flushSpkr", "spkrLock", spkrLock);
    }

    private DeviceSelectionPanel getDeviceSelectionPanel(
        final JButton okBtn, final char deviceType,
        final ActionListener selectionAL)
    {
        DeviceSelectionPanel panel = new DeviceSelectionPanel(okBtn, selectionAL)
        {
            private DefaultTreeModel treeModel;
            private CTree treeViewer;
            private ActionListener inputRefreshBtnAL;
            // Starts true so that selections made by code during setup do not notify selectionAL.
            // Only user changes after the first refresh do.
            private boolean supressDuringRefresh = true;

            /**
             * Determine which device is selected and set the instance data to
             * reflect it.
             */
            public void apply()
            {
                TreePath selectionPath = treeViewer.getSelectionPath();
                if (selectionPath == null) return;

                int pathCount = selectionPath.getPathCount();
                // Component 0 is the hidden root and component 1 is a device node. A path of just
                // the root maps to DEFAULT.
                DefaultMutableTreeNode deviceNode =
                    (pathCount <= 1)? null :
                        (DefaultMutableTreeNode)
                            selectionPath.getPathComponent(1);
                String deviceDisplayName = (deviceNode == null)?
                    DEFAULT : deviceNode.toString();
                // Only the stored name changes here. An already open line keeps its mixer until
                // openMike or openSpkr runs again and looks the name up.
                if (deviceType == 'I') inputDeviceName = deviceDisplayName;
                else outputDeviceName = deviceDisplayName;
            }

            /**
             * Set up the elements needed to select a device and place them in
             * the selection panel.
             */
            public void setup(final JButton okBtn,
                final ActionListener selectionAL)
            {
                // 'I' builds the input (capture) list and 'O' builds the output (playback) list.
                // Any other value is rejected before the tree is built.
                if ((deviceType != 'I') && (deviceType != 'O'))
                    throw new IllegalArgumentException("deviceType invalid: " +
                        deviceType);
                final DefaultMutableTreeNode treeData =
                    new DefaultMutableTreeNode((deviceType == 'I')?
                        /*I18N*/"Audio Input Devices" :
                        /*I18N*/"Audio Output Devices");
                TreePath currentPath =
                    populateDeviceDataTree(treeData, deviceType);
                treeModel = new DefaultTreeModel(treeData);
                treeViewer = new CTree(treeModel);
                treeViewer.setRootVisible(false);
                treeViewer.setVisibleRowCount(15);
                treeViewer.setShowsRootHandles(true);
                treeViewer.getSelectionModel().setSelectionMode(
                    TreeSelectionModel.SINGLE_TREE_SELECTION);
                treeViewer.setExpandsSelectedPaths(true);
                treeViewer.expandAll();
                DefaultTreeCellRenderer renderer =
                    new DefaultTreeCellRenderer();
                renderer.setLeafIcon(null);
                renderer.setClosedIcon(null);
                renderer.setOpenIcon(null);
                treeViewer.setCellRenderer(renderer);
                // Preselects the node whose display name matches the stored device. OK is enabled
                // only when such a node exists.
                if (currentPath != null)
                {
                    treeViewer.getSelectionModel().
                        setSelectionPath(currentPath);
                    okBtn.setEnabled(true);
                }
                else okBtn.setEnabled(false);
                treeViewer.addMouseListener(new MouseAdapter()
                {
                    public void mousePressed(MouseEvent me)
                    {
                        DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode)
                                treeViewer.getLastSelectedPathComponent();
                        if (node == null) return;
                        // Device nodes are leaves. Double-clicking one acts as selecting it and
                        // pressing OK.
                        if ((me.getClickCount() == 2) && node.isLeaf())
                        {
                            okBtn.setEnabled(true);
                            okBtn.doClick();
                        }
                    }
                });
                treeViewer.addTreeSelectionListener(new TreeSelectionListener()
                {
                    public void valueChanged(TreeSelectionEvent e)
                    {
                        DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode)
                                treeViewer.getLastSelectedPathComponent();
                        if (node == null) return;
                        // Only a leaf (a device) can be confirmed. The selection listener fires on
                        // every change, including selections made by code.
                        okBtn.setEnabled(node.isLeaf());
                        if (!supressDuringRefresh) selectionAL.actionPerformed(null);
                    }
                });
                JScrollPane scrollPane = new JScrollPane(treeViewer,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                JButton refreshBtn = new JButton(
                    i18n.getString(StringsProperties.JSA_REFRESH_BTN_NAME));
                inputRefreshBtnAL = new ActionListener()
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        supressDuringRefresh = true;
                        TreePath currentPath =
                            populateDeviceDataTree(treeData, deviceType);
                        // populateDeviceDataTree edits treeData directly, not through the model.
                        // Without this event the view keeps showing the old rows.
                        treeModel.nodeStructureChanged(treeData);
                        treeViewer.expandAll();
                        // OK is disabled and selectionAL is told once before the previous device
                        // is reselected. The listener stays quiet during the reselection because
                        // of supressDuringRefresh.
                        okBtn.setEnabled(false);
                        selectionAL.actionPerformed(null);
                        if (currentPath != null)
                        {
                            treeViewer.getSelectionModel().
                                setSelectionPath(currentPath);
                            okBtn.setEnabled(true);
                        }
                        else okBtn.setEnabled(false);

                        // Reposition the keyboard focus
                        treeViewer.requestFocus();
                        // From here on, user selection changes notify selectionAL.
                        supressDuringRefresh = false;
                    }
                };
                refreshBtn.addActionListener(inputRefreshBtnAL);
                selectionPanel.setLayout(new GridBagLayout());
                selectionPanel.add(
                    createTextPanel((deviceType == 'I')?
                        StringsProperties.JSA_INPUT_SELECTION_TEXT :
                        StringsProperties.JSA_OUTPUT_SELECTION_TEXT),
                    new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
                        GridBagConstraints.NORTH, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
                selectionPanel.add(refreshBtn,
                    new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.NONE,
                        new Insets(4, 0, 4, 0), 0, 0));
                selectionPanel.add(scrollPane,
                    new GridBagConstraints(0, 2, 3, 1, 0.0, 1.0,
                        GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));

                // Move the keyboard focus to the tree when the panel gains it
                FocusAdapter panelFocusAdapter = new FocusAdapter()
                    {
                        public void focusGained(FocusEvent e)
                        {
                            // Forwards focus so keyboard users land on the device list rather than
                            // on the panel itself.
                            treeViewer.requestFocus();
                        }
                    };
                selectionPanel.addFocusListener(panelFocusAdapter);

                selectionPanel.addHierarchyListener(new HierarchyListener()
                {
                    // Determine whether the panel has become showing and
                    // thus visible so the devices are showed properly.
                    public void hierarchyChanged(HierarchyEvent he)
                    {
                        long flags = he.getChangeFlags();
                        if (((flags & HierarchyEvent.SHOWING_CHANGED) != 0)
                            && selectionPanel.isShowing())
                        {
                            // The device list is rebuilt each time the panel becomes showing. This
                            // picks up mixers added or removed since the last time and reselects
                            // the stored device if it is still present.
                            inputRefreshBtnAL.actionPerformed(null);
                        }
                    }
                    
                });
            }
        };
        return panel;
    }

    /**
     * What physical input device is being used for audio input? The string for
     * the currently selected input device or null if there is none.
     */
    public String getInputDevice()
    {
        String deviceDesc;
        // Wraps the name as DESC_COMP_PREFIX + name + DESC_COMP_SUFFIX, the form setInputDevice
        // strips again. For the default device it returns null instead.
        if ((inputDeviceName == null) || inputDeviceName.equals(DEFAULT))
            deviceDesc = null;
        else deviceDesc = DESC_COMP_PREFIX + inputDeviceName +
            DESC_COMP_SUFFIX;
        return deviceDesc;
    }

    /**
     * What physical devices are available for audio input? Provide a list
     * containing strings for each supported input device. There will always be
     * at least one element entry in the list.
     */
    public String[] getInputDeviceList()
    {
        // The list always has exactly one entry: DEFAULT, or the current device in wrapped form.
        String[] deviceDesc = new String[] {DEFAULT};
        if ((inputDeviceName != null) && !inputDeviceName.equals(DEFAULT))
            deviceDesc[0] = DESC_COMP_PREFIX + inputDeviceName +
                DESC_COMP_SUFFIX;
        return deviceDesc;
    }

    /**
     * Get the display name for the specified device.
     */
    public String getInputDeviceDisplayName(String deviceHnd)
    {
        // deviceHnd is ignored. The stored input device name is returned whatever handle is
        // passed.
        return inputDeviceName;
    }

    /**
     * Provide a device selection panel suitable for embedding in an
     * applications dialogs.
     */
    public DeviceSelectionPanel getInputDeviceSelectionPanel(JButton okBtn,
        ActionListener selectionAL)
    {
        return getDeviceSelectionPanel(okBtn, 'I', selectionAL);
    }

    /**
     * What is the mike boost setting? The mike boost setting is expressed as an
     * 8-bit index value apparently implying different levels might be
     * available. This is unused in the Java Sound solution because the Java
     * API does not expose such low level settings.
     */
    public int getMikeBoost()
    {
        // -1 is returned unconditionally; boost is not read from the line.
        return -1;
    }

    /**
     * What is the mike gain setting? The mike gain is a level within the range
     * of 0 to 100.
     */
    public int getMikeGain()
    {
        if (mike != null)
        {
            try
            {
                FloatControl ctrl = (FloatControl)
                    mike.getControl(FloatControl.Type.MASTER_GAIN);
                // Maps the control's current value onto 0..100 with rounding. For a range of
                // -80..6 and a value of -37, this is 100 * 43 / 86 + 0.5 = 50.5, which truncates
                // to 50.
                mikeGain = (int)(100.0f *
                    (ctrl.getValue() - ctrl.getMinimum()) /
                        (ctrl.getMaximum() - ctrl.getMinimum()) + 0.5);
                // The software scale factor is recomputed from the value read back, so simulated
                // and real gain agree if the simulation is later switched on.
                simulatedMikeGainScaleFactor = (float)
                    Math.exp(mikeGain *
                        (LOG_MAX_SCALE_FACTOR - LOG_MIN_SCALE_FACTOR) /
                            100.0f + LOG_MIN_SCALE_FACTOR);
            }
            catch (Throwable t)
            {
                // Not overly concerned about this, it might just be that the
                // simulateMikeGainControl is likely to be true.
            }
        }
        // When no line is open, or the line has no usable gain control, the last value set is
        // returned.
        return mikeGain;
    }

    private String getMixerDisplayName(Mixer.Info mixerInfo)
    {
        // Note that both name and description might be needed to uniquely
        // identify a specific mixer.
        String mixerName = mixerInfo.getName();
        String mixerDesc = mixerInfo.getDescription();
        // Name "X" with description "Y" gives "X (Y)". With only one of them present, that one is
        // used alone. This string is what the tree shows, what gets stored as the device name, and
        // what getMixerInfo matches against.
        String mixerDisplayName = (mixerDesc == null)? mixerName :
            ((mixerName == null)? mixerDesc :
                mixerName + " (" + mixerDesc + ")");
        return mixerDisplayName;
    }

    private Mixer.Info getMixerInfo(String displayName, char lineType)
    {
        // 'S' means source lines (playback) and 'T' means target lines (capture), as Java Sound
        // names them.
        if ((lineType != 'S') && (lineType != 'T'))
            throw new IllegalArgumentException("Invalid lineType: " + lineType);
        Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
        for (int i=0; i<mixerInfos.length; ++i)
        {
            // Skip mixers that have neither a name nor a description; they
            // can't be told apart from one another.
            if ((mixerInfos[i].getName() == null) &&
                (mixerInfos[i].getDescription() == null))
                continue;
            // DEFAULT matches every mixer, so a DEFAULT lookup returns the first mixer that offers
            // a data line in the requested direction.
            if (!(displayName.equals(DEFAULT) || displayName.equals(
                getMixerDisplayName(mixerInfos[i])))) continue;
            Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
            Line.Info[] lineInfos =
                (lineType == 'S')?
                    mixer.getSourceLineInfo() : mixer.getTargetLineInfo();
            for (int j=0; j<lineInfos.length; ++j)
            {
                // Only DataLine.Info entries count. Other line types, such as ports, cannot stream
                // samples.
                if (lineInfos[j] instanceof DataLine.Info)
                    return mixerInfos[i];
            }
        }
        return null;
    }

    /**
     * What physical output device is being used for audio output? The string
     * for the currently selected output device or null if there is none.
     */
    public String getOutputDevice()
    {
        String deviceDesc;
        if ((outputDeviceName == null) || outputDeviceName.trim().equals(DEFAULT))
            deviceDesc = null;
        else deviceDesc = DESC_COMP_PREFIX + outputDeviceName +
            DESC_COMP_SUFFIX;
        return deviceDesc;
    }

    /**
     * What physical devices are available for audio output? Provide a list
     * containing strings for each supported output device. There will always be
     * at least one element entry in the list.
     */
    public String[] getOutputDeviceList()
    {
        String[] deviceDesc = new String[] {DEFAULT};
        if ((outputDeviceName != null) &&
            !outputDeviceName.trim().equals(DEFAULT))
            deviceDesc[0] = DESC_COMP_PREFIX + outputDeviceName +
                DESC_COMP_SUFFIX;
        return deviceDesc;
    }

    /**
     * Get the display name for the specified device.
     */
    public String getOutputDeviceDisplayName(String deviceHnd)
    {
        return outputDeviceName;
    }

    /**
     * Provide a device selection panel suitable for embedding in an
     * applications dialogs.
     */
    public DeviceSelectionPanel getOutputDeviceSelectionPanel(JButton okBtn,
        ActionListener selectionAL)
    {
        return getDeviceSelectionPanel(okBtn, 'O', selectionAL);
    }

    /**
     * What is the speaker volume setting? The speaker volume is a level within
     * the range of 0 to 100.
     */
    public int getSpkrVolume()
    {
        if (spkr != null)
        {
            try
            {
                FloatControl ctrl = (FloatControl)
                    spkr.getControl(FloatControl.Type.MASTER_GAIN);
                spkrVolume = (int)(100.0f *
                    (ctrl.getValue() - ctrl.getMinimum()) /
                        (ctrl.getMaximum() - ctrl.getMinimum()) + 0.5);
                simulatedSpkrVolScaleFactor = (float)
                    Math.exp(spkrVolume *
                        (LOG_MAX_SCALE_FACTOR - LOG_MIN_SCALE_FACTOR) / 100.0f +
                            LOG_MIN_SCALE_FACTOR);
            }
            catch (Throwable t)
            {
                // Not overly concerned about this, it might just be that the
                // simulateSpkrVolControl is likely to be true.
            }
        }
        return spkrVolume;
    }

    /**
     * Is this implementation capable of selecting the audio input device? Can a
     * different input device source be selected and used by this
     * implementation of the audio support interface?
     *
     * @return <code>true</code> if input devices can be selected.
     */
    public boolean isInputDeviceSelectionSupported()
    {
        return true;
    }

    /**
     * Is this implementation capable of selecting the audio output device? Can
     * a different output device source be selected and audio played using this
     * implementation of the audio support interface?
     *
     * @return <code>true</code> if output devices can be selected.
     */
    public boolean isOutputDeviceSelectionSupported()
    {
        return true;
    }

    private DataLine openDataLine(char lineType, Mixer.Info mixerInfo,
        int desiredRate, float bufferSecs)
    {
        final int BitsPerSamp = 16;
        final boolean SampsSigned = true;
        // Lines are always 16-bit signed. readMike and writeSpkr rely on exactly 2 bytes per
        // channel per frame.
        if ((lineType != 'S') && (lineType != 'T'))
            throw new IllegalArgumentException("Invalid lineType: " + lineType);
        if (mixerInfo == null) throw new IllegalArgumentException(
            "null mixerInfo");
            
        // Is the desired rate supported? 
        for (int c=0; c<STD_AUDIO_CHNLS.length; ++c)
        {
            for (int b=0; b<STD_AUDIO_BYTE_ORDER.length; ++b)
            {
                AudioFormat fmt = new AudioFormat(desiredRate, BitsPerSamp,
                    STD_AUDIO_CHNLS[c], SampsSigned,
                    STD_AUDIO_BYTE_ORDER[b]);
                // For 4 s at 8000 Hz stereo (frame size 4) this is 4 * 8000 * 4 = 128000 bytes.
                int bufferSize = (int)(bufferSecs * desiredRate *
                    fmt.getFrameSize() + 0.5f);
                // Any failure, whether an unsupported format, an unavailable line or a refused
                // buffer size, just moves on to the next combination.
                try
                {
                    if (lineType == 'S')
                    {
                        SourceDataLine sourceDataLine =
                            AudioSystem.getSourceDataLine(fmt, mixerInfo);
                        sourceDataLine.open(fmt, bufferSize);
                        return sourceDataLine;
                    }
                    else
                    {
                        TargetDataLine targetDataLine =
                            AudioSystem.getTargetDataLine(fmt, mixerInfo);
                        targetDataLine.open(fmt, bufferSize);
                        return targetDataLine;
                    }
                }
                catch (Throwable t)
                {
                    // Nothing to do, try the next option.
                }
            }
        }
            
        // Is any higher rate supported? 
        for (int r=0; r<STD_AUDIO_RATES.length; ++r)
        {
            // Second pass: rates above the requested one, nearest first. Equal and lower rates are
            // skipped here.
            if (STD_AUDIO_RATES[r] <= desiredRate) continue;
            for (int c=0; c<STD_AUDIO_CHNLS.length; ++c)
            {
                for (int b=0; b<STD_AUDIO_BYTE_ORDER.length; ++b)
                {
                    AudioFormat fmt = new AudioFormat(STD_AUDIO_RATES[r],
                        BitsPerSamp, STD_AUDIO_CHNLS[c], SampsSigned,
                        STD_AUDIO_BYTE_ORDER[b]);
                    int bufferSize = (int)(bufferSecs * STD_AUDIO_RATES[r] *
                        fmt.getFrameSize() + 0.5f);
                    try
                    {
                        if (lineType == 'S')
                        {
                            SourceDataLine sourceDataLine =
                                AudioSystem.getSourceDataLine(fmt, mixerInfo);
                            sourceDataLine.open(fmt, bufferSize);
                            return sourceDataLine;
                        }
                        else
                        {
                            TargetDataLine targetDataLine =
                                AudioSystem.getTargetDataLine(fmt, mixerInfo);
                            targetDataLine.open(fmt, bufferSize);
                            return targetDataLine;
                        }
                    }
                    catch (Throwable t)
                    {
                        // Nothing to do, try the next option.
                    }
                }
            }
        }
            
        // Is any lower rate supported? 
        for (int r=STD_AUDIO_RATES.length-1; r>=0; --r)
        {
            // Third pass: rates below the requested one, nearest first because the loop runs
            // backward. For a request of 16000 the full order is 16000, then 22050 up to 48000,
            // then 11025 and 8000.
            if (STD_AUDIO_RATES[r] >= desiredRate) continue;
            for (int c=0; c<STD_AUDIO_CHNLS.length; ++c)
            {
                for (int b=0; b<STD_AUDIO_BYTE_ORDER.length; ++b)
                {
                    AudioFormat fmt = new AudioFormat(STD_AUDIO_RATES[r],
                        BitsPerSamp, STD_AUDIO_CHNLS[c], SampsSigned,
                        STD_AUDIO_BYTE_ORDER[b]);
                    int bufferSize = (int)(bufferSecs * STD_AUDIO_RATES[r] *
                        fmt.getFrameSize() + 0.5f);
                    try
                    {
                        if (lineType == 'S')
                        {
                            SourceDataLine sourceDataLine =
                                AudioSystem.getSourceDataLine(fmt, mixerInfo);
                            sourceDataLine.open(fmt, bufferSize);
                            return sourceDataLine;
                        }
                        else
                        {
                            TargetDataLine targetDataLine =
                                AudioSystem.getTargetDataLine(fmt, mixerInfo);
                            targetDataLine.open(fmt, bufferSize);
                            return targetDataLine;
                        }
                    }
                    catch (Throwable t)
                    {
                        // Nothing to do, try the next option.
                    }
                }
            }
        }
            
        // Reached only when no rate, channel count and byte order could be opened on this mixer.
        throw new IllegalArgumentException("Cannot find suitable data line");
    }

    /**
     * Make sure that the microphone is open and ready for input. Open the
     * physical microphone and get it ready for use. Data transfer starts
     * immediately.
     *
     * @param desiredRate The ideal sample rate. The actual sample rate may be
     * different because it depends on the sound system support available.
     *
     * @return An integer providing the actual sample rate used by the hardware.
     */
    public int openMike(int desiredRate)
    {
        // Lock the mike as it is used by calling threads
        int actualRate;
        Debug.lockEnter(this, "openMike", "mikeLock", mikeLock);
        synchronized (mikeLock)
        {
            float bufferSecs;
            // When Platform.getOS() returns 250, the capture buffer is 0.1 s instead of 4 s. At
            // 8000 Hz mono that is 1600 bytes instead of 64000.
            if (Platform.getOS() == 250)
                bufferSecs = SOLARIS_MIKE_BUFFER_SECS;
            else bufferSecs = MIKE_BUFFER_SECS;
            Mixer.Info mixerInfo = null;
            // The named mixer is tried first. If it is not found, or has no capture line, the
            // first suitable mixer is used instead.
            if (!inputDeviceName.equals(DEFAULT))
                mixerInfo = getMixerInfo(inputDeviceName, 'T');
            if (mixerInfo == null) mixerInfo = getMixerInfo(DEFAULT, 'T');
            if (mixerInfo == null)
                throw new RuntimeException("Cannot find a suitable mixer");
            try
            {
                // start comes before setMikeGain, and setMikeGain needs mike to be non-null to
                // reach the line's gain control.
                mike = (TargetDataLine)openDataLine('T', mixerInfo,
                    desiredRate, bufferSecs);

                // Start the microphone
                mike.start();

                // Make sure all gain controls are enabled, where supported.
                setMikeGain(mikeGain);
            }
            catch (Throwable t)
            {
                // Any open failure is reported as a RuntimeException carrying the localized "can't
                // open" text plus the cause's text.
                throw new RuntimeException(i18n.getString(StringsProperties.JSA_CANT_OPEN_MIC, new Object[] {t.toString()}));
            }
            // The actual format may differ from the request in rate, channels or byte order.
            // readMike decodes using mikeFmt, so it must be read from the opened line.
            mikeFmt = mike.getFormat();
            actualRate = (int)mikeFmt.getSampleRate();
            // The stored name becomes the mixer actually opened, so a fallback mixer is what the
            // selection tree later shows as current.
            inputDeviceName = getMixerDisplayName(mixerInfo);
        }
        Debug.lockLeave(this, "openMike", "mikeLock", mikeLock);
        return actualRate;
    }

    /**
     * Make sure that the speaker is open and ready for output. Open the
     * physical speaker and get it ready for use. Data transfer starts
     * immediately.
     *
     * @param desiredRate The ideal sample rate. The actual sample rate may be
     * different because it depends on the sound system support available.
     *
     * @return An integer providing the actual sample rate used by the hardware.
     */
    public int openSpkr(int desiredRate)
    {
        // Lock the speaker as it is used by calling threads
        int actualRate;
        Debug.lockEnter(this, "openSpkr", "spkrLock", spkrLock);
        synchronized (spkrLock)
        {
            Mixer.Info mixerInfo = null;
            // Same lookup order as openMike: the named mixer first, then any mixer with a playback
            // line.
            if (!outputDeviceName.equals(DEFAULT))
                mixerInfo = getMixerInfo(outputDeviceName, 'S');
            if (mixerInfo == null) mixerInfo = getMixerInfo(DEFAULT, 'S');
            if (mixerInfo == null)
                throw new RuntimeException("Cannot find a suitable mixer");
            try
            {
                spkr = (SourceDataLine)openDataLine('S', mixerInfo,
                    desiredRate, SPKR_BUFFER_SECS);

                // Start the speaker
                spkr.start();
            
                // Make sure all gain controls are enabled, where supported.
                setSpkrVolume(spkrVolume);
            }
            catch (Throwable t)
            {
                throw new RuntimeException(i18n.getString(StringsProperties.JSA_CANT_OPEN_SPKR, new Object[] {t.toString()}));
            }
            spkrFmt = spkr.getFormat();
            // The float rate is truncated, so 44100.0 becomes 44100.
            actualRate = (int)spkrFmt.getSampleRate();
            outputDeviceName = getMixerDisplayName(mixerInfo);
        }
        Debug.lockLeave(this, "openSpkr", "spkrLock", spkrLock);
        return actualRate;
    }

    /**
     * Construct an appropriate tree of devices suitable for choosing from.
     */
    private TreePath populateDeviceDataTree(DefaultMutableTreeNode treeData,
        char deviceType)
    {
        TreePath currentPath = null;
        if ((deviceType != 'I') && (deviceType != 'O'))
            throw new IllegalArgumentException("deviceType invalid: " +
                deviceType);
        // Cleared first so that a refresh does not append duplicate device nodes.
        treeData.removeAllChildren();
        ArrayList<Mixer.Info> suitableMixerInfos = new ArrayList<Mixer.Info>();
        Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
        for (int i=0; i<mixerInfos.length; ++i)
        {
            // Skip mixers that have neither a name nor a description; they
            // can't be told apart from one another.
            if ((mixerInfos[i].getName() == null) &&
                (mixerInfos[i].getDescription() == null))
                continue;
            Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
            Line.Info[] lineInfos =
                (deviceType == 'I')?
                    mixer.getTargetLineInfo() : mixer.getSourceLineInfo();
            for (int j=0; j<lineInfos.length; ++j)
            {
                if (lineInfos[j] instanceof DataLine.Info)
                {
                    suitableMixerInfos.add(mixerInfos[i]);
                    // One data line is enough; the break keeps each mixer in the list only once.
                    break;
                }
            }
        }
        for (int i=0; i<suitableMixerInfos.size(); ++i)
        {
            Mixer.Info mixerInfo =
                suitableMixerInfos.get(i);
            String mixerDisplayName = getMixerDisplayName(mixerInfo);
            DefaultMutableTreeNode deviceNode =
                new DefaultMutableTreeNode(mixerDisplayName);
            treeData.add(deviceNode);
            boolean isCurrentDevice;
            if (deviceType == 'I')
            {
                isCurrentDevice = (inputDeviceName == null)?
                    false : inputDeviceName.equals(mixerDisplayName);
            }
            else
            {
                isCurrentDevice = (outputDeviceName == null)?
                    false : outputDeviceName.equals(mixerDisplayName);
            }
            // If several nodes share the stored display name, the last one is the one selected.
            if (isCurrentDevice)
                currentPath = new TreePath(deviceNode.getPath());
        }
        return currentPath;
    }

    /**
     * Read an array of signed shorts from the microphone. Only data that is
     * already available is read; samples for which no data was available are
     * reported as silence. Multiple channels are averaged into one sample.
     *
     * @param samples A short array for the samples read.
     *
     * @param offset The index of the first sample element to use in the
     * samples array.
     *
     * @param length The number of samples to retrieve.
     */
    public void readMike(short[] samples, int offset, int length)
    {
        // Lock the mike as it is used by calling threads
        Debug.lockEnter(this, "readMike", "mikeLock", mikeLock);
        synchronized (mikeLock)
        {
            if (mike == null) return;
            if ((samples == null) || (offset < 0) ||
                ((offset + length) > samples.length))
                throw new IllegalArgumentException();
            // One frame per requested sample. For 160 samples in stereo this is 160 * 4 = 640
            // bytes.
            byte[] buffer = new byte[length * mikeFmt.getFrameSize()];
            try
            {
                // Reading stops once available() reports nothing. Bytes never filled stay zero and
                // decode as silence.
                for (int readCnt=0; readCnt<buffer.length &&
                        mike.available()>0;)
                {
                    readCnt += mike.read(buffer, readCnt,
                        buffer.length - readCnt);
                }
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex.getMessage());
            }
            int channelCnt = mikeFmt.getChannels();
            // i walks bytes and o walks output samples. Each output sample consumes 2 bytes per
            // channel.
            for (int i=0, o=offset; o < offset+length; ++o)
            {
                float value = 0.0f;
                for (int c=0; c < channelCnt; ++c)
                {
                    if (mikeFmt.isBigEndian())
                    {
                        // The high byte is shifted while still signed, which carries the sign, and
                        // the low byte is masked. Bytes 0xFF 0xFE decode to -2.
                        value +=
                            (buffer[i+1] & 0x00ff) | (buffer[i] << 8);
                        i += 2;
                    }
                    else
                    {
                        value +=
                            (buffer[i] & 0x00ff) | (buffer[i+1] << 8);
                        i += 2;
                    }
                }
                // Channels are averaged. A stereo frame of 1000 and 3000 yields 2000.
                if (channelCnt > 1) value /= (float)channelCnt;
                if (simulateMikeGainControl)
                    value *= simulatedMikeGainScaleFactor;
                // Software gain can reach 20x, so results are clamped to the short range instead
                // of wrapping.
                if (value < Short.MIN_VALUE) samples[o] = Short.MIN_VALUE;
                else if (value > Short.MAX_VALUE) samples[o] = Short.MAX_VALUE;
                else samples[o] = (short)value;
            }
        }
        Debug.lockLeave(this, "readMike", "mikeLock", mikeLock);
    }

    /**
     * Select the audio input device to be used. The device is specified by a
     * string of the format DESC_COMP_PREFIX + deviceName + DESC_COMP_SUFFIX,
     * which must conform to entries returned by
     * <code>getInputDeviceList()</code>.
     *
     * @param deviceDesc A string containing the device description from the
     * input device list.
     */
    public void setInputDevice(String deviceDesc)
    {
        // null, or anything that trims to DEFAULT, selects the default device.
        if ((deviceDesc != null) && !deviceDesc.trim().equals(DEFAULT))
        {
            int prefixLen = DESC_COMP_PREFIX.length();
            String prefix = deviceDesc.substring(0, prefixLen);
            if (!prefix.equals(DESC_COMP_PREFIX))
            {
                LogSupport.message(this, "setInputDevice",
                    "Invalid prefix in device descriptor: \"" + deviceDesc +
                    "\"");
                return;
            }
            int suffixLen = DESC_COMP_SUFFIX.length();
            String suffix =
                deviceDesc.substring(deviceDesc.length() - suffixLen);
            if (!suffix.equals(DESC_COMP_SUFFIX))
            {
                LogSupport.message(this, "setInputDevice",
                    "Invalid suffix in input device descriptor: \"" +
                    deviceDesc + "\"");
                return;
            }
            // Only the wrapper is removed, so "[Line In]" stores "Line In". That string must equal
            // a mixer display name for openMike to find the mixer.
            inputDeviceName =
                deviceDesc.substring(prefixLen,
                    deviceDesc.length() - suffixLen);
        }
        else inputDeviceName = DEFAULT;
    }

    /**
     * Set the mike boost setting is expressed as an 8-bit index value
     * apparently implying different levels might be available. This is unused
     * in the Java Sound solution because the Java API does not expose such low
     * level settings.
     *
     * @param percent A number up to 100 to represent the open to closed state
     * of the boost setting. Zero means that boost is closed and the gain
     * returned by getMikeGain is used directly. 100 means that boost is open
     * wide and the gain attenuates down to zero for lower gain settings.
     */
    public void setMikeBoost(int percent)
    {
        // Only the range is checked. The value is not stored or applied.
        if ((percent < 0) || (percent > 100))
            throw new IllegalArgumentException();
    }

    /**
     * Set the mike gain. The mike gain is a level within the range of 0 to
     * 100.
     *
     * @param percent An integer within the range of 0 to 100 reflecting the
     * new gain setting.
     *
     * @see getMikeGain
     */
    public void setMikeGain(int percent)
    {
        if ((percent < 0) || (percent > 100))
        {
            throw new IllegalArgumentException("percent invalid: " + percent);
        }
        // Stored even with no line open. openMike reapplies it through setMikeGain(mikeGain).
        mikeGain = percent;
        simulatedMikeGainScaleFactor = (float)
            Math.exp(percent *
                (LOG_MAX_SCALE_FACTOR - LOG_MIN_SCALE_FACTOR) / 100.0f +
                    LOG_MIN_SCALE_FACTOR);
        // With no line open the simulation flag keeps its previous value, and the next open
        // decides it.
        if (mike != null)
        {
            try
            {
                FloatControl ctrl = (FloatControl)
                    mike.getControl(FloatControl.Type.MASTER_GAIN);
                // Linear on the control's own scale: min + (max - min) * percent / 100. For -80..6
                // and 50 percent this gives -37.
                ctrl.setValue((ctrl.getMaximum() - ctrl.getMinimum()) *
                    percent / 100.0f + ctrl.getMinimum());
                simulateMikeGainControl = false;
            }
            catch (Throwable t)
            {
                // The line has no usable MASTER_GAIN control, so readMike scales samples by
                // simulatedMikeGainScaleFactor instead.
                simulateMikeGainControl = true;
            }
        }
    }

    /**
     * Select the audio output device to be used. The device is specified by a
     * string of the format DESC_COMP_PREFIX + deviceName + DESC_COMP_SUFFIX,
     * which must conform to entries returned by
     * <code>getOutputDeviceList()</code>.
     *
     * @param deviceDesc A string containing the device description from the
     * output device list.
     */
    public void setOutputDevice(String deviceDesc)
    {
        if ((deviceDesc != null) && !deviceDesc.trim().equals(DEFAULT))
        {
            int prefixLen = DESC_COMP_PREFIX.length();
            String prefix = deviceDesc.substring(0, prefixLen);
            if (!prefix.equals(DESC_COMP_PREFIX))
            {
                LogSupport.message(this, "setOutputDevice",
                    "Invalid prefix in device descriptor: \"" + deviceDesc +
                    "\"");
                return;
            }
            int suffixLen = DESC_COMP_SUFFIX.length();
            String suffix =
                deviceDesc.substring(deviceDesc.length() - suffixLen);
            if (!suffix.equals(DESC_COMP_SUFFIX))
            {
                LogSupport.message(this, "setOutputDevice",
                    "Invalid suffix in output device descriptor: \"" +
                    deviceDesc + "\"");
                return;
            }
            outputDeviceName =
                deviceDesc.substring(prefixLen,
                    deviceDesc.length() - suffixLen);
        }
        else outputDeviceName = DEFAULT;
    }

    /**
     * Set the speaker volume level.
     *
     * @param percent An integer within the range of 0 to 100 represeting the
     * new setting for the speaker gain.
     */
    public void setSpkrVolume(int percent)
    {
        if ((percent < 0) || (percent > 100))
        {
            throw new IllegalArgumentException("percent invalid: " + percent);
        }
        // Stored even with no line open. openSpkr reapplies it through setSpkrVolume(spkrVolume).
        spkrVolume = percent;
        simulatedSpkrVolScaleFactor = (float)
            Math.exp(percent *
                (LOG_MAX_SCALE_FACTOR - LOG_MIN_SCALE_FACTOR) / 100.0f +
                    LOG_MIN_SCALE_FACTOR);
        if (spkr != null)
        {
            try
            {
                FloatControl ctrl = (FloatControl)
                    spkr.getControl(FloatControl.Type.MASTER_GAIN);
                // Same mapping as setMikeGain: min + (max - min) * percent / 100 on the control's
                // scale.
                ctrl.setValue((ctrl.getMaximum() - ctrl.getMinimum()) *
                    percent / 100.0f + ctrl.getMinimum());
                simulateSpkrVolControl = false;
            }
            catch (Throwable t)
            {
                // The line has no usable MASTER_GAIN control, so writeSpkr scales samples by
                // simulatedSpkrVolScaleFactor instead.
                simulateSpkrVolControl = true;
            }
        }
    }

    /**
     * Is this implementation capable of supporting full duplex operation
     * (simultaneously input and output)?
     *
     * @return <code>true</code> if full duplex operation is supported.
     */
    public boolean supportsFullDuplex()
    {
        return Platform.checkJavaVersion("1.5+");
    }

    /**
     * Write an array of signed shorts to the speaker. The user of this write
     * method should make every effort to keep up with the sampling rate by
     * calling it frequently. Each sample is written to every channel of the
     * line.
     *
     * @param samples A short array containing the samples to be played. All of
     * these samples are played out.
     *
     * @param offset The index of the first sample element to use in the
     * samples array.
     *
     * @param length The number of samples to write.
     */
    public void writeSpkr(short[] samples, int offset, int length)
    {
        // Lock the speaker as it is used by calling threads
        Debug.lockEnter(this, "writeSpkr", "spkrLock", spkrLock);
        synchronized (spkrLock)
        {
            if (spkr == null) return;
            // Each sample fills one whole frame: 2 bytes for each channel.
            byte[] buffer = new byte[length * spkrFmt.getFrameSize()];
            int sample, channelCnt = spkrFmt.getChannels();
            boolean isBigEndian = spkrFmt.isBigEndian();
            if ((samples == null) || (offset < 0) ||
                ((offset + length) > samples.length))
                throw new IllegalArgumentException();
            for (int i=offset, o=0; i<offset+length; ++i)
            {
                sample = samples[i];
                if (simulateSpkrVolControl)
                {
                    // The result is clamped to the short range because the factor can reach 20x.
                    // At 20x, a sample of 2000 becomes 32767 rather than 40000.
                    final float scaledSample = sample *
                        simulatedSpkrVolScaleFactor;
                    if (scaledSample < Short.MIN_VALUE)
                        sample = Short.MIN_VALUE;
                    else if (scaledSample > Short.MAX_VALUE)
                        sample = Short.MAX_VALUE;
                    else sample = (short)scaledSample;
                }
                // The same sample is written to every channel, so mono input plays on both sides
                // of a stereo line.
                for (int c=0; c<channelCnt; ++c)
                {
                    if (isBigEndian)
                    {
                        // Sample -2 (0xFFFE) is written as 0xFF 0xFE big-endian, or 0xFE 0xFF
                        // little-endian.
                        buffer[o++] = (byte)((sample >> 8) & 0xff);
                        buffer[o++] = (byte)(sample & 0xff);
                    }
                    else
                    {
                        buffer[o++] = (byte)(sample & 0xff);
                        buffer[o++] = (byte)((sample >> 8) & 0xff);
                    }
                }
            }
            // SourceDataLine.write blocks until all bytes are queued, and spkrLock is held while
            // it waits.
            spkr.write(buffer,0,buffer.length);
        }
        Debug.lockLeave(this, "writeSpkr", "spkrLock", spkrLock);
    }

    /**
     * Tell how many samples behind we are filling the input buffers.
     *
     * @return Always -1, as this information is not provided.
     */
    public int getLatentInputSamplesCount()
    {
        // -1 is returned unconditionally, meaning the count is not available.
        return -1;
    }

    public int getLatentOutputSamplesCount()
    {
        return -1;
    }

}
