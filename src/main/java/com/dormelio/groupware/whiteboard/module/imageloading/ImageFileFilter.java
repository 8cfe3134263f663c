package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.groupware.whiteboard.module.StringsProperties;
import com.dormelio.util.I18n;
import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.image.PICTImporter;
import com.dormelio.util.io.FileSysUtils;
import com.dormelio.util.log.LogSupport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Internationalized filter for image files that provides both preview and
 * file ordering choices.
 */
public class ImageFileFilter extends FileFilter implements PropertyChangeListener
{
    private final static I18n i18n = I18n.create(ImageFileFilter.class);

    /** The cached description String */
    private String description = null;
    /** The preview accessory */
    private ImagePreview preview = null;
    /** The ordering panel */
    private JPanel orderingPanel = null;
    /** Preview panel holder */
    private JPanel previewPanel = new JPanel( new GridBagLayout() );

    private TitledBorder border = null;
    private JRadioButton selectedOrder = new JRadioButton();
    private JRadioButton alphaOrder = new JRadioButton();
    private JRadioButton numericOrder = new JRadioButton();
    private ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * files holds the chooser's latest selection. oldFileSet and fileList track it across events,
     * with fileList keeping the order in which files were first selected.
     */
    private File [] files = new File [0];
    private HashSet oldFileSet = new HashSet();
    private LinkedList fileList = new LinkedList();

    /** The accessory component */
    private JComponent accessory = null;

    /**
     * Create a default ImageFileFilter
     */
    public ImageFileFilter()
    {
        super();
        description = i18n.getString(StringsProperties.IMAGEFILEFILTER_DESCRIPTION);
        border = new TitledBorder(i18n.getString(StringsProperties.IMAGEFILEFILTER_ORDERINGTITLE));
        selectedOrder.setText(i18n.getString(StringsProperties.IMAGEFILEFILTER_SELECTEDORDER));
        alphaOrder.setText(i18n.getString(StringsProperties.IMAGEFILEFILTER_ALPHAORDER));
        numericOrder.setText(i18n.getString(StringsProperties.IMAGEFILEFILTER_NUMERICORDER));
        buttonGroup.add(selectedOrder);
        buttonGroup.add(alphaOrder);
        buttonGroup.add(numericOrder);
        orderingPanel = new JPanel(new GridBagLayout());
        orderingPanel.setBorder(border);
        orderingPanel.add(selectedOrder, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        orderingPanel.add(alphaOrder, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        orderingPanel.add(numericOrder, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Selection order is the default, so getFiles returns files unsorted until the user picks
        // another order.
        buttonGroup.setSelected(selectedOrder.getModel(), true);
        previewPanel.add(orderingPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Stays hidden until more than one file is selected; see propertyChange.
        orderingPanel.setVisible( false );
    }

    /**
     * See if the supplied file is a valid image file
     *
     * @param f the file to test
     *
     * @return true if the file is a valid image file, otherwise return false
     */
    public boolean accept(File f)
    {
        try
        {
            if (f == null)
            {
                return false;
            }

            // Directories are accepted so the user can navigate into them.
            if (FileSysUtils.isTraversableDirectory(f))
            {
                return true;
            }

            if (!ImageMimeUtilities.isValidImageMimeFile(f))
            {
                return false;
            }

            // PICT files pass only when the PICT importer is supported here.
            if (!PICTImporter.isPICT(f))
            {
                return true;
            }

            return PICTImporter.isSupported();
        }
        catch (Exception ex)
        {
            // Any failure rejects the file. Interruptions are rejected without being logged.
            if (!(ex instanceof InterruptedException))
            {
                LogSupport.exception(this, "accept", ex, false);
            }

            return false;
        }
    }

    /**
     * Retrieve the description for this FileFilter
     *
     * @return A String description of this FileFilter
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Dispose of acquired resources
     */
    public void dispose()
    {
        // accessory and preview are always set together, so testing accessory also covers preview.
        if (accessory != null)
        {
            preview.dispose();
            preview = null;
            accessory = null;
        }
    }

    /**
     * Build the accessory to correpond with chooser's current settings
     *
     * @param chooser A JFileChooser instance
     * @param width The desired component width
     * @param height The desired component height
     */
    public void addChoosableFileFilter(JFileChooser chooser, int width, int height)
    {
        chooser.addChoosableFileFilter(this);
        chooser.addPropertyChangeListener("fileFilterChanged", this);

        // The preview is built only once, for the first chooser. Later calls add the filter and
        // listeners but set no accessory.
        if (accessory == null)
        {
            preview = new ImagePreview(chooser, width, height);
            previewPanel.add( preview, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0) );
            preview.setVisible(true);
            accessory = previewPanel;
            chooser.setAccessory(accessory);
        }

        // This registers for all properties as well as "fileFilterChanged", so an event can arrive
        // twice. The set difference in propertyChange makes repeats harmless.
        chooser.addPropertyChangeListener(this);

    }

    /**
     * Process a PropertyChangeEvent
     *
     * @param e A PropertyChangeEvent instance
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        JFileChooser chooser = null;

        if (e.getSource() instanceof JFileChooser)
        {
            chooser = (JFileChooser) e.getSource();
            String prop = e.getPropertyName();

            if (prop.equals("fileViewChanged") ||
                prop.equals("ChoosableFileFilterChangedProperty") ||
                prop.equals("directoryChanged") ||
                prop.equals("SelectedFileChangedProperty") ||
                prop.equals("SelectedFilesChangedProperty") )
            {
                // getSelectedFiles gives no ordering history, so fileList is updated by
                // difference. Removed files are dropped and new ones appended, which keeps earlier
                // files in place. Files added in a single event are appended in HashSet order,
                // which is arbitrary.
                files = chooser.getSelectedFiles();

                // Get the current set of files
                HashSet current = new HashSet( files.length );
                for( int i = 0; i < files.length; i++ ) current.add(files[i]);
                // Create sets for processing
                HashSet added = (HashSet)current.clone();
                HashSet removed = (HashSet)oldFileSet.clone();
                // Find out what has been added by removing what is already known
                added.removeAll( oldFileSet );
                // ... and what has been removed by removing what is current
                removed.removeAll( current );
                // Now remove files that are no longer selected
                Iterator iter = removed.iterator();
                while( iter.hasNext() ) fileList.remove( (File)iter.next() );
                // Now add the files that are new
                iter = added.iterator();
                while( iter.hasNext() ) fileList.add( (File)iter.next() );
                // Set oldFileSet for next iteration tests
                oldFileSet = current;

                if (preview != null)
                {
                    // The single-image preview shows for zero or one file; the ordering choice
                    // shows only for several.
                    preview.setVisible( files.length <= 1 );
                }

                //Test if ordering is necessary and hide the panel if not
                orderingPanel.setVisible( files.length > 1 );
            }

            previewPanel.repaint();
        }
    }

    /**
     * Return the files selected in the JFileChooser on which this PropertyChangeListener
     * is registered
     *
     * @return the list of images that has been selected
     */
    public File [] getFiles()
    {
        // Sorting works on a copy, so fileList keeps the selection order for later events.
        Comparator comparator = null;
        // Get a shallow copy of the list to work on
        LinkedList newFileList = (LinkedList)fileList.clone();
        // See if other than default ordering and if so setup to reorder
        if( !selectedOrder.isSelected() )
        {
            if( alphaOrder.isSelected() ) comparator = new AlphaFileComparator();
            if( numericOrder.isSelected() ) comparator = new AlphaNumericFileComparator();
            if( comparator != null ) Collections.sort( newFileList, comparator );
        }
        // Get the files
        files = (File [])newFileList.toArray(files);
        return files;
    }

    /**
     * Orders by file name, ignoring case; the directory is not compared.
     */
    class AlphaFileComparator implements Comparator
    {
        /**
         * Compare the file names to see which comes first in alphabetic order
         *
         * @return negative for o1 before o2, 0 for equality, otherwise positive
         */
        public int compare( Object o1, Object o2 )
        {
            String file1 = ((File)o1).getName().toLowerCase();
            String file2 = ((File)o2).getName().toLowerCase();
            return file1.compareTo( file2 );
        }

        /**
         * Throws on any call, so these comparators must not be compared with each other or placed
         * anywhere equals is called on them.
         */
        public boolean equals( Object obj )
        {
            throw new RuntimeException( "attempt to use equals in AlphaFileComparator" );
        }
    }

    /**
     * Compares names as alternating text and number runs. "img2.png" sorts before "img10.png"
     * because 2 < 10, and "a" sorts before "a1".
     */
    class AlphaNumericFileComparator implements Comparator
    {
        /**
         * Compare the file names to see which comes first, comparing
         * embedded numbers by their numeric value
         *
         * @return negative for o1 before o2, 0 for equality, otherwise positive
         */
        public int compare( Object o1, Object o2 )
        {
            int comparison = 0;
            BigInteger file1Int = BigInteger.ZERO;
            BigInteger file2Int = BigInteger.ZERO;
            boolean file1Digits = false;
            boolean file2Digits = false;
            StringBuffer file1Part = new StringBuffer();
            StringBuffer file2Part = new StringBuffer();
            int file1Index = 0;
            int file2Index = 0;
            String file1 = ((File)o1).getName().toLowerCase();
            String file2 = ((File)o2).getName().toLowerCase();

            // Stops as soon as either name is used up and returns 0, so "img1" and "img1.png"
            // compare equal.
            while( file1Index < file1.length() && file2Index < file2.length() )
            {
                // Reads text up to the first digit, then the number run. It stops at the next
                // non-digit, which starts the following round.
                for(; file1Index < file1.length(); file1Index++ )
                {
                    if( !Character.isDigit(file1.charAt(file1Index) )  )
                    {
                        if( file1Digits )
                            break;
                        else
                            file1Part.append( file1.charAt(file1Index) );
                    }
                    else
                    {
                        file1Digits = true;
                        file1Int = file1Int.multiply( BigInteger.TEN ).add( BigInteger.valueOf( Character.digit( file1.charAt(file1Index), 10 ) ) );
                    }
                }
                for(; file2Index < file2.length(); file2Index++ )
                {
                    if( !Character.isDigit( file2.charAt(file2Index) ) )
                    {
                        if( file2Digits )
                            break;
                        else
                            file2Part.append( file2.charAt(file2Index) );
                    }
                    else
                    {
                        file2Digits = true;
                        file2Int = file2Int.multiply( BigInteger.TEN ).add( BigInteger.valueOf( Character.digit( file2.charAt(file2Index), 10 ) ) );
                    }
                }
                // Text parts are never reset, so each round compares all the text seen so far.
                // Earlier rounds already matched, so only the new text decides.
                comparison = file1Part.toString().compareTo( file2Part.toString() );
                if( comparison != 0 )
                    // Strings differ primarily and this is answer
                    return comparison;
                else
                {
                    //Strings equal, see if embedded numbers differ
                    if( file1Digits && !file2Digits )
                        return +1; // Later number
                    // Together with the test above, this makes a run with a number sort after a
                    // run without one.
                    if( file2Digits && !file1Digits )
                        return -1; // Later number
                    if( file1Int.compareTo( file2Int ) != 0 )
                        // Numbers differ and this is answer
                        return file1Int.compareTo( file2Int );
                    else { // Numbers equal, start next loop
                        file1Int = BigInteger.ZERO;
                        file2Int = BigInteger.ZERO;
                        file1Digits = false;
                        file2Digits = false;
                    }
                }

            }
            return 0;
        }

        public boolean equals( Object obj )
        {
            throw new RuntimeException( "attempt to use equals in AlphaNumericFileComparator" );
        }
    }

}
