/*
 * Shows a small progress dialog while a SaveProcessor writes a whiteboard file on a daemon worker
 * thread, and implements ProgressUpdate so the processor can report progress back to it.
 * processFile builds the worker. If the dialog is shown, the worker starts from windowOpened, so
 * the dialog is on screen before work begins; otherwise it starts at once. The worker calls the
 * progress methods from its own thread, and each of them posts the bar change to Swing with
 * invokeLater. Cancel and window closing both call endOperation, and the worker's finally block
 * hides the dialog. On any Throwable the dialog hides, shows the cause chain in a message box and
 * logs the error, except for OutOfMemoryError.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.module.SaveProcessor;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.log.LogSupport;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class WBDSaveDialog extends CDialog implements ProgressUpdate
{
    private final I18n i18n = I18n.create(this);
    private WhiteboardContext context;
    private int modalReturn = 64;
    private Point origin;
    /**
     * One percent of the maximum (integer division), set by setMaximum; setValue skips redraws for
     * smaller steps, so a maximum of 5000 gives 50, and a maximum below 100 gives 0, which redraws
     * every change.
     */
    private int delta = 0;
    JPanel panel = new JPanel();
    GridBagLayout progressLayout = new GridBagLayout();
    JLabel fileName = new JLabel();
    JButton cancelButton = new JButton();
    JLabel readLabel = new JLabel();
    JProgressBar writeProgress = new JProgressBar();
    /**
     * Null until the worker thread starts running; until then setMaximum and incrementMaximum do
     * nothing, and getValue and getMaximum return 0.
     */
    JProgressBar progress = null;

    String progressName;
    int nameWidth = 0;

    /**
     * Last value given to setValue, stored even when the bar redraw was skipped; getValue returns
     * it.
     */
    int progressValue = 0;
    SaveProcessor saveProcessor;
    /**
     * Built by processFile; started either by windowOpened or directly, depending on the visible
     * flag.
     */
    Thread saveThread = null;

    public WBDSaveDialog(WhiteboardContext context, Frame frame, String title,
        String file, boolean modal)
    {
        super(frame, title, modal);
		getRootPane().putClientProperty("Window.style", "small");
        // getLocationOnScreen throws IllegalComponentStateException if the frame is not showing,
        // so the parent must already be on screen.
        origin = frame.getLocationOnScreen();
        this.context = context;
        fileName.setText(file);
        // Layout failures are logged rather than thrown, so the constructor always returns a
        // dialog.
        try
        {
            jbInit();
            pack();
        }
        catch(Exception ex)
        {
            LogSupport.exception(this,"constructor", ex, true);
        }
    }

    void jbInit() throws Exception
    {
        // Rig up the primary working panel.
        panel.setLayout(progressLayout);

        // Setup the member components
        readLabel.setText(i18n.getString(StringsProperties.WBDDIALOG_FILEWRITING));
        // Fixed size, because the bar's GridBag cell uses fill NONE and would otherwise take the
        // bar's default width.
        writeProgress.setMinimumSize(new Dimension(300,16));
        writeProgress.setPreferredSize(new Dimension(300,16));
        writeProgress.setStringPainted(true);

        getContentPane().add(panel);

        // Row 0 holds the file name across two columns; row 1 holds the label, the bar (the only
        // cell with x weight) and the cancel button.
        panel.add(fileName,new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
        panel.add(readLabel,new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,2,2,2),0,0));
        panel.add(writeProgress,new GridBagConstraints(1,1,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
        panel.add(cancelButton,new GridBagConstraints(2,1,1,1,0,1,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
        cancelButton.setText(i18n.getString(StringsProperties.WBDDIALOG_CANCEL));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // saveProcessor stays null until processFile runs, so a click before that does
                // nothing; the dialog itself is hidden later by the worker's finally block.
                if (saveProcessor != null)
                {
                    saveProcessor.endOperation();

                }
            }
        });

        // Closing the window does not hide it; processWindowEvent ends the operation, and the
        // window disappears when the worker finishes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                // Starting here rather than in processFile means progress callbacks only begin
                // once the dialog is visible.
                if (saveThread != null)
                {
                    saveThread.start();
                }
            }
        });
    }

    public void processFile(boolean visible, final SaveProcessor saveProcessor )
    {
        Runnable saver;
        saver = new Runnable()
        {
            public void run()
            {
                // Binding the bar at the start of the worker is what switches the progress methods
                // from doing nothing to updating the bar.
                progress = writeProgress;
                try
                {
                    saveProcessor.saveProcessor( WBDSaveDialog.this );
                }
                catch( Throwable e )
                {
                    setVisible( false );
                    // Requests a collection before building the error message; after an
                    // OutOfMemoryError, this may free memory held by the failed save.
                    System.gc();

                    // Holds the throwable's text followed by each nested cause on its own line,
                    // walking getCause until it returns null.
                    StringBuffer details = new StringBuffer();
                    details.append( e.toString() );
                    Throwable cause = e.getCause();
                    while( cause != null )
                    {
                        details.append( "\n" + cause.toString() );
                        cause = cause.getCause();
                    }

                    File f = saveProcessor.getFileToSave();
                    // A null file is concatenated with an empty string, so the message shows the
                    // text "null".
                    String fileNameText = f == null ? ( f + "" ) : f.getName();

                    String title = i18n.getString( StringsProperties.WBDDIALOG_ERRORWRITINGWBDTITLE );

                    String msg = i18n.getString( StringsProperties.WBDDIALOG_ERRORWRITINGWBDMSG,
                        new Object[]{fileNameText, details} );

                    ModalDialog.showMessageDialog( context.getDialogParentFrame(),
                            msg, title, 0 );

                    // An OutOfMemoryError is reported to the user but not logged.
                    if( !( e instanceof OutOfMemoryError ) )
                    {
                        LogSupport.exception( this, "run", e, true );
                    }
                }
                finally
                {
                    // Runs on both success and failure, so the dialog always closes when the save
                    // ends.
                    setVisible( false );
                }
            }
        };

        // Kept for the cancel button and processWindowEvent, which end the operation through it.
        this.saveProcessor = saveProcessor;

        saveThread = new WorkerThread(saver, "Whiteboard Saver");
        // Daemon, so an unfinished save does not keep the JVM alive.
        saveThread.setDaemon( true );
        Dimension paneSize = getSize();
        Frame appFrame = context.getDialogParentFrame();
        Point screenLocation = appFrame.getLocation();
        Dimension screenSize = appFrame.getSize();

        // Centers the dialog over the parent frame: for a frame at (100,50) sized 800x600 and a
        // dialog of 400x100, the dialog goes to (300,300).
        this.setLocation(screenLocation.x +
                         (screenSize.width - paneSize.width) / 2,
                         screenLocation.y +
                         (screenSize.height - paneSize.height) / 2);

        if(visible)
        {
            this.setVisible(visible);
        }
        else
        {
            saveThread.start();
        }
    }

    /**
     * Ends the running save when the window is being closed.
     * @param e WindowEvent
     */
    protected void processWindowEvent(WindowEvent e)
    {
        // Only a close request stops the save here; every event still goes on to the default
        // handling.
        if(e.getID() == WindowEvent.WINDOW_CLOSING && saveProcessor != null)
        {
            saveProcessor.endOperation();
        }
        super.processWindowEvent(e);
    }

    public void setMaximum(final int value)
    {
        delta = value / 100;

        if(progress != null)
        {
            // Called from the worker thread, so the bar change is posted to the event thread.
            SwingRunnerSupport.invokeLater(new Runnable()
            {
                public void run()
                {
                    progress.setMaximum(value);
                }
            });
        }
    }

    public void incrementMaximum(final int increment)
    {
        if( progress != null )
        {
            SwingRunnerSupport.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Reads the maximum on the event thread, so queued increments add up in order,
                    // after any earlier queued setMaximum.
                    int newValue = progress.getMaximum() + increment;
                    progress.setMaximum( newValue );
                }
            });
        }
    }

    public int getValue()
    {
        return(progress != null) ? progressValue : 0;
    }

    public void setValue(final int value)
    {
        // Redraws only when the value has moved at least delta past the shown value, has reached
        // the maximum, or has moved backward; with delta 50 and the bar at 100, 140 is skipped and
        // 150 is drawn.
        if(progress != null &&
           ((value-delta) >= progress.getValue() ||
            value >= progress.getMaximum() ||
            value < progress.getValue()))
        {
             SwingRunnerSupport.invokeLater(new Runnable()
             {
                 public void run()
                 {
                     progress.setValue(value);
                 }
             });
         }
         progressValue = value;
    }

    public void setValue(WBElement element)
    {
        // Uses the element's instance count as the progress position.
        setValue(element.getInstanceCount());
    }

    public int getMaximum()
    {
        return(progress != null) ? progress.getMaximum() : 0;
    }

    public void setFilename(String name)
    {
        // The runnable reads the field when it runs, so after quick repeated calls the label shows
        // the latest name.
        progressName = name;
        SwingRunnerSupport.invokeLater(new Runnable()
        {
            public void run()
            {
                fileName.setText(progressName);
            }
        });
    }

}
