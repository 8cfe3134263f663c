/*
 * Shows a modal dialog where the user picks a location relation, a screen size and a count of 1 to
 * 99 screens with editable names, then creates those screens under each chosen parent.
 * setVisible(visible, parents) resets the count and flags, stores the parents, builds the name
 * rows and enables the controls according to whether any parent can create screens.
 * processScreenCount parses the count field and calls createRows, which resizes the screenNames
 * array that the inner table model reads directly. The haveChanges and validScreenCount flags
 * decide whether OK creates screens, asks to discard, or simply closes. Cancel restores the panel
 * settings saved when the dialog was last shown or hidden.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenPasteEntry;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CTable;
import com.dormelio.util.log.LogSupport;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AbstractDocument;

/**
 * Dialog for creating new screens within the whiteboard
 */
public class NewScreenDialog extends com.dormelio.gui.component.EasyDialog
    implements com.dormelio.groupware.whiteboard.module.ui.ScreenSizePanelListener
{
   /**
    * Column indexes shared by the table model and the column setup; only NAME_COLUMN is editable,
    * and the number column is pinned to 50 pixels.
    */
   private static final int NUMBER_COLUMN = 0;
   private static final int NAME_COLUMN = 1;
   private static final int TOTAL_COLUMNS = 2;


   private static com.dormelio.util.I18n i18n = com.dormelio.util.I18n.create(new Object() {});
   private JPanel dialogPanel = new JPanel(new GridBagLayout());
   private JButton cancelButton = new JButton();
   private JButton okButton = new JButton();
   private JButton applyButton = new JButton();
   private ScreenSizePanel screenSizePanel;
   private ScreenRelationPanel creationLocation;
   private JPanel screenNamesPanel = new JPanel(new GridBagLayout());
   private TitledBorder screenNamesBorder;
   private JLabel numberOfScreens = new JLabel();
   private JTextField numberOfScreensText = new JTextField();
   private JTable screenNameTable = new CTable();
   private NewScreenDialog.ScreenNameTableModel tableModel = new NewScreenDialog.ScreenNameTableModel();
   private JScrollPane scrollPane;
   /**
    * Relation shown as selected in the location panel; it seeds the panel, is updated from the
    * panel on every exit, and is reapplied when the dialog reopens with a parent that is not a
    * ScreenRoot.
    */
   private int defaultButtonSelection = 1;

   /**
    * Backing array for the table rows; the model reads its length and entries directly, so any
    * replacement must be followed by a row event, as createRows does, and it is emptied whenever
    * the dialog is hidden.
    */
   private ScreenName[] screenNames = new ScreenName[0];
   private boolean editLock = false;
   /**
    * Count last accepted by processScreenCount, clamped to 1..99; createScreens makes this many
    * screens per parent from screenNames[0..screenCount-1].
    */
   private int screenCount = 1;
   /**
    * Count text last parsed; processScreenCount returns early while the field still holds it, so
    * setVisible and createScreens clear it to force a fresh parse.
    */
   private String lastScreenCountText = "";

   /**
    * Set false before each parse and left false when the text is not a number; OK and
    * createScreens refuse to create screens while it is false.
    */
   private boolean validScreenCount = true;

   private ScreenModel[] screenParents = new ScreenModel[0];

   private String numberColumnHeaderText = null;
   private String nameColumnHeaderText = null;
   /**
    * Read by okProcessing to decide whether screens still need creating, and by the runnable in
    * setHaveChanges to enable the Apply button and count field.
    */
   private boolean haveChanges = true;

   private WhiteboardContext context;

   /**
    * Builds a modal dialog owned by the context's dialog frame; hiding on close keeps the instance
    * and its components so it can be reopened through setVisible.
    */
   public NewScreenDialog(WhiteboardContext context)
   {
      super(context.getDialogParentFrame(), "", true);

      setDefaultCloseOperation(HIDE_ON_CLOSE);

      this.context = context;

      setTitle(i18n.getString(StringsProperties.NEWSCREENDIALOG_DIALOGTITLE));
      numberColumnHeaderText = i18n.getString(StringsProperties.NEWSCREENDIALOG_NUMBERCOLUMN);
      nameColumnHeaderText = i18n.getString(StringsProperties.NEWSCREENDIALOG_NAMECOLUMN);

      // A layout failure is logged rather than thrown, so the constructor still returns a dialog
      // holding whatever components were built.
      try
      {
         jbInit();
      }
      catch (Exception ex)
      {
         LogSupport.exception(this, "constructor", ex, true);
      }

   }

   /**
    * Stacks the location, size and names sections in a one-column grid where only the names
    * section grows vertically, then wires the listeners that keep haveChanges and the row count in
    * step with the user's edits.
    */
   private void jbInit() throws Exception
   {
      creationLocation = new ScreenRelationPanel(i18n.getString(StringsProperties.NEWSCREENDIALOG_LOCATIONBORDER),
                                                 defaultButtonSelection,
                                                 true);

      // The dialog registers itself as the size panel's listener, so size edits reach
      // onScreenSizePanelChange.
      screenSizePanel = new ScreenSizePanel(context,
                                            this,
                                            4200,
                                            4200);
      screenSizePanel.setDefaultSize(WhiteboardContext.DEFAULT_SIZE);


      cancelButton.setText(i18n.getString(StringsProperties.NEWSCREENDIALOG_CANCEL));
      okButton.setText(i18n.getString(StringsProperties.NEWSCREENDIALOG_OK));
      applyButton.setText(i18n.getString(StringsProperties.NEWSCREENDIALOG_APPLY));

      screenNamesBorder = new TitledBorder(i18n.getString(StringsProperties.NEWSCREENDIALOG_SCREENNUMBERBORDER));

      screenNamesPanel.setBorder(BorderFactory.createCompoundBorder(screenNamesBorder, BorderFactory.createEmptyBorder(0, 10, 10, 10)));


      numberOfScreens.setHorizontalAlignment(SwingConstants.LEFT);
      numberOfScreens.setText(i18n.getString(StringsProperties.NEWSCREENDIALOG_NUMBEROFSCREENS));
      // processScreenCount still clamps whatever text the filter lets through to 1..99, so an
      // entered 0 becomes 1.
      AbstractDocument doc = (AbstractDocument) numberOfScreensText.getDocument();
      doc.setDocumentFilter(new SizedNumericFilter(2));
      numberOfScreensText.setHorizontalAlignment(SwingConstants.LEFT);
      // Pressing Enter in the count field reparses it and resizes the name table immediately.
      numberOfScreensText.addActionListener(
                                            new java.awt.event.ActionListener()
                                            {
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                  processScreenCount();
                                               }
                                            });
      numberOfScreensText.setToolTipText(i18n.getString(StringsProperties.NEWSCREENDIALOG_SCREENCOUNTRANGE,
                                                        new Object[]
                                                        {
                                                           new Integer(99)
                                                        }));

      dialogPanel.add(creationLocation,
                      new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                            , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      dialogPanel.add(screenSizePanel,
                      new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));

      dialogPanel.add(screenNamesPanel,
                      new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
                            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));

      screenNamesPanel.add(numberOfScreens,
                           new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                 , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

      screenNamesPanel.add(numberOfScreensText,
                           new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                 , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0), 0, 0));
      screenNameTable.createDefaultColumnsFromModel();
      screenNameTable.setModel(tableModel);
      screenNameTable.setIntercellSpacing(new Dimension(0, 1));
      screenNameTable.setShowHorizontalLines(false);
      screenNameTable.setShowVerticalLines(false);

      scrollPane = new JScrollPane(screenNameTable,
                                   JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

      // Matching the viewport background to the table makes the empty area below the rows look
      // like part of the table.
      scrollPane.getViewport().setBackground(screenNameTable.getBackground());
      // Clicks in the empty viewport area below the rows move focus to the table on press and
      // clear any row selection on release.
      scrollPane.getViewport().addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent e)
         {
            screenNameTable.requestFocus();
         }

         public void mouseReleased(MouseEvent e)
         {
            screenNameTable.clearSelection();
         }
      });
      screenNameTable.setPreferredScrollableViewportSize(new Dimension(100, 150));

      // The table spans both grid columns, below the count label and field.
      screenNamesPanel.add(scrollPane,
                           new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
                                 , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));

      okButton.addActionListener(
                                 new java.awt.event.ActionListener()
                                 {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                       okProcessing();
                                    }
                                 });
      // Apply creates screens but leaves the dialog open; on success createScreens clears
      // haveChanges, so Apply stays disabled until the next edit.
      applyButton.addActionListener(
                                    new java.awt.event.ActionListener()
                                    {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                          createScreens();
                                       }
                                    });
      cancelButton.addActionListener(
                                     new java.awt.event.ActionListener()
                                     {
                                        public void actionPerformed(ActionEvent e)
                                        {
                                           cancelDialog();
                                        }
                                     });

      screenNameTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      // With AUTO_RESIZE_LAST_COLUMN the fixed 50-pixel number column stays put and the name
      // column takes the remaining width.
      javax.swing.table.TableColumn col = screenNameTable.getColumnModel().getColumn(NUMBER_COLUMN);
      col.setMinWidth(50);
      col.setPreferredWidth(50);
      col.setMaxWidth(50);

      screenNameTable.getTableHeader().setReorderingAllowed(false);
      screenNameTable.getTableHeader().setResizingAllowed(false);

      setHaveChanges(true);
      java.awt.event.ActionListener buttonListener = new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setHaveChanges(true);
         }
      };
      // Choosing a different location relation counts as a change.
      creationLocation.addActionListener(buttonListener);
      creationLocation.addActionListener(createLocationListener());
      // A mouse release anywhere on the dialog reparses the count field, so a typed count is
      // applied without pressing Enter.
      addMouseListener(clickAdapter);
      numberOfScreensText.addMouseListener(new MouseAdapter()
      {
         public void mouseReleased(MouseEvent e)
         {
            setHaveChanges(true);
         }
      });
      // Clicks on the row numbers leave the change flag as it is; clicks in the name column set
      // it.
      screenNameTable.addMouseListener(new MouseAdapter()
      {
         public void mouseReleased(MouseEvent e)
         {
            // Only clicks in the editable name column count as a change. Clicks on the row numbers
            // leave the flag as it is.
            if (screenNameTable.columnAtPoint(e.getPoint()) == NAME_COLUMN)
            {
               setHaveChanges(true);
            }
         }
      });
      numberOfScreensText.addFocusListener(new FocusListener()
      {
         @Override
         public void focusGained(FocusEvent e)
         {
            // The listener removes itself while it works and re-adds itself afterwards, so focus
            // events caused by its own work (disabling the field, or dialogs opened while
            // reparsing) are not delivered to it again.
            numberOfScreensText.removeFocusListener(this);
            // A count field that gains focus while the size is invalid is disabled at once.
            if (!screenSizePanel.isSizeValid())
            {
               numberOfScreensText.setEnabled(false);
            }
            numberOfScreensText.addFocusListener(this);
         }

         @Override
         public void focusLost(FocusEvent e)
         {
            numberOfScreensText.removeFocusListener(this);
            // Moving focus to Cancel skips the reparse, so cancelling does not first resize the
            // table from a half-typed count.
            if (e.getOppositeComponent() != cancelButton)
            {
               processScreenCount();
            }
            numberOfScreensText.addFocusListener(this);
         }
      });
      setContent(dialogPanel);

      addActionButton(okButton, true);
      addCancelButton(cancelButton);
   }

   private ActionListener createLocationListener()
   {
      return new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            formatNames();
         }
      };
   }

   /**
    * Stores the flag immediately but applies the enabling later on the event thread; the runnable
    * reads haveChanges when it runs, so a later call made before then decides the outcome. Both
    * controls are enabled only when there are changes and the size panel reports a valid size.
    */
   private void setHaveChanges(boolean changes)
   {
      haveChanges = changes;
      com.dormelio.util.SwingRunnerSupport.invokeLater(new Runnable()
      {
         public void run()
         {
            applyButton.setEnabled(haveChanges && screenSizePanel.isSizeValid());
            numberOfScreensText.setEnabled(haveChanges && screenSizePanel.isSizeValid());
         }
      });
   }

   /**
    * With nothing pending and a valid count it just closes. An invalid size or count asks whether
    * to close anyway: Yes cancels and restores the saved settings, No keeps the dialog open.
    * Otherwise it creates the screens and stays open only if creation failed.
    */
   private void okProcessing()
   {
      if (haveChanges || !validScreenCount)
      {
         if (!screenSizePanel.isSizeValid() || !validScreenCount)
         {
            int result = ModalDialog.showConfirmDialog(
                                                      this,
                                                      i18n.getString(StringsProperties.NEWSCREENDIALOG_CANNOTDOOK),
                                                      i18n.getString(StringsProperties.NEWSCREENDIALOG_CANNOTDOOKTITLE),
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.YES_OPTION);
            if (result != JOptionPane.YES_OPTION)
            {
               return;
            }
            cancelDialog();
         }
         else if (!createScreens())
         {
            return;
         }
      }
      exitDialog();
   }

   /**
    * Rolls both panels back to the settings saved by the last setVisible call, then hides.
    */
   private void cancelDialog()
   {
      screenSizePanel.restoreSettings();
      creationLocation.restoreSettings();
      exitDialog();
   }

   //=================================================
   // ScreenSizePanelListener interface implementation
   //=================================================

   public void onScreenSizePanelChange()
   {
      // Any size edit marks the dialog as changed, and setHaveChanges re-checks size validity for
      // the Apply button and count field.
      setHaveChanges(true);
   }
   //=================================================
   // End of ScreenSizePanelListener implementation methods
   //=================================================

   private MouseAdapter clickAdapter =
      new MouseAdapter()
      {
         // Releasing the mouse on the dialog reparses the count field.
         public void mouseReleased(MouseEvent e)
         {
            processScreenCount();
         }
      };


   /**
    * Applies the count field to the name table when the size is valid, otherwise only disables the
    * field. A name edit in progress is committed first so it is not lost when rows change; the
    * text is then parsed, clamped and turned into rows. Example: a parsed 0 rewrites the field to
    * "1" and builds one row, and a value above 99 is rewritten to 99.
    */
   private void processScreenCount()
   {
      if (screenSizePanel.isSizeValid())
      {
         if (screenNameTable.isEditing())
         {
            javax.swing.table.TableCellEditor cellEditor = screenNameTable.getCellEditor();
            cellEditor.stopCellEditing();
         }
         setHaveChanges(true);
         // Unchanged text returns here, after the edit commit and change flag, so repeated clicks
         // do not rebuild the rows.
         if (numberOfScreensText.getText().equals(lastScreenCountText))
         {
            return;
         }
         // Cleared before parsing, so unparseable text leaves the count marked invalid while the
         // previous screenCount and rows stay as they were.
         validScreenCount = false;
         lastScreenCountText = numberOfScreensText.getText();
         try
         {
            screenCount = Integer.parseInt(numberOfScreensText.getText());
            if (screenCount <= 0)
            {
               numberOfScreensText.setText("1");
               screenCount = 1;
            }
            else if (screenCount > 99)
            {
               numberOfScreensText.setText(String.valueOf(99));
               screenCount = 99;
            }
            validScreenCount = true;
            createRows(screenCount);
         }
         catch (NumberFormatException ex)
         {
            // Unparseable text clears the change flag, disabling Apply, and a later runnable
            // re-enables the count field so the user can correct it.
            setHaveChanges(false);
            com.dormelio.util.SwingRunnerSupport.invokeLater(new Runnable()
            {
               public void run()
               {
                  numberOfScreensText.setEnabled(true);
               }
            });
         }
      }
      else
      {
         numberOfScreensText.setEnabled(false);
      }
   }

   /**
    * Creates screenCount screens under each parent that ActionUtilities.determinePastedParents
    * returns for the selected relation. Returns false without creating anything when the size or
    * count is invalid. An exception stops the rest of that parent's screens, shows the failing
    * name and message, and moves on to the next parent; the result is false if any parent failed.
    */
   private boolean createScreens()
   {
      String screenName = "";
      boolean success = true;

      // Clearing the remembered text forces the processScreenCount call below to reparse the
      // field, so a count typed but not yet applied is used.
      lastScreenCountText = "";
      if (!screenSizePanel.isSizeValid() || !validScreenCount)
      {
         return false;
      }
      processScreenCount();
      for (Iterator iter = ActionUtilities.determinePastedParents(screenParents,
                                                                  context,
                                                                  creationLocation.getSelectedRelation()).iterator();
           iter.hasNext();)
      {
         ScreenPasteEntry entry = (ScreenPasteEntry) iter.next();
         ScreenModel parentScreen = entry.screen;
         try
         {
            for (int i = 0; i < screenCount; i++)
            {
               // A parent that refuses creation is skipped without a message; the check is
               // repeated for each screen.
               if (parentScreen.canCreate())
               {
                  // Kept outside the loop so the error message can name the screen that was being
                  // created when the exception occurred.
                  screenName = screenNames[i].getScreenName();
                  Dimension screenSize = screenSizePanel.getSize(WhiteboardContext.DEFAULT_SIZE);
                  // entry.index++ passes the current position and then advances it, so an entry
                  // starting at 3 places three screens at positions 3, 4 and 5.
                  ActionUtilities.createScreen(screenNames[i],
                                               context,
                                               screenSize,
                                               parentScreen,
                                               entry.index++,
                                               false);
               }
            }
         }
         catch( Exception ex )
         {
            ModalDialog.showMessageDialog(this,
                               i18n.getString(StringsProperties.NEWSCREENDIALOG_ADDERROR,
                                              new Object[]
                                              {
                                                 screenName,
                                                 ex.getMessage()
                                              }),
                               i18n.getString(StringsProperties.NEWSCREENDIALOG_ADDERRORTITLE),
                               JOptionPane.ERROR_MESSAGE);
            success = false;
         }
      }
      // Only a run with no failures clears the change flag; after a failure Apply stays enabled
      // for a retry.
      if( success )
      {
         setHaveChanges(false);
      }
      return success;
   }

   /**
    * Remembers the chosen relation for the next opening, then hides; the hide also empties the
    * name rows and saves the panel settings.
    */
   void exitDialog()
   {
      defaultButtonSelection = creationLocation.getSelectedRelation();
      setVisible(false);
   }

   /**
    * Plain show and hide calls use the controller's current screen as the only parent, so every
    * visibility change goes through the two-argument form.
    */
   public void setVisible(boolean visible)
   {
      setVisible(visible, new ScreenModel[] {context.getController().getScreen()});
   }

   /**
    * Resets the count and flags on every call. On show it stores the parents and builds one
    * default row; editing controls are enabled only if some parent can create screens, and the
    * location choices only if some parent is not a ScreenRoot, otherwise the relation is forced to
    * SUBTOPIC. Settings are saved on both show and hide, so cancelDialog restores what was in
    * effect when the dialog was shown.
    */
   public void setVisible(boolean visible, ScreenModel[] screenParents)
   {
      boolean canModify = false;
      this.screenCount = 1;
      this.lastScreenCountText = "";
      this.haveChanges = false;
      this.validScreenCount = true;
      if (visible)
      {
         this.screenParents = screenParents;
         // Because hiding empties screenNames, showing usually grows the rows from 0 to 1 here and
         // generates a fresh name.
         numberOfScreensText.setText(Integer.toString(screenCount));
         createRows(screenCount);
         setHaveChanges(true);
         boolean enable = false;
         for (int ii = 0; ii < screenParents.length; ++ii)
         {
            if (!(screenParents[ii] instanceof ScreenRoot))
            {
               enable = true;
            }
            if (screenParents[ii].canCreate())
            {
               canModify = true;
            }
         }
         screenSizePanel.setEnabled(canModify);
         numberOfScreensText.setEnabled(canModify);
         screenNameTable.setEnabled(canModify);
         creationLocation.enableButtons(enable && canModify, 7);
         if (enable)
         {
            creationLocation.setButtonSelected(defaultButtonSelection);
         }
         else
         {
            creationLocation.setButtonSelected(ActionUtilities.SUBTOPIC);
         }
      }
      else
      {
         screenNames = new ScreenName[0];
      }
      screenSizePanel.saveSettings();
      creationLocation.saveSettings();
      super.setVisible(visible);
   }

   /**
    * Resizes screenNames to screenCount and keeps existing entries, user-edited names included, by
    * position; names are generated only for new rows. Example: going from 2 to 5 keeps rows 0-1,
    * generates rows 2-4 and fires an insert of 2..4, while going from 5 to 2 truncates and fires a
    * delete of 2..4. An equal count does nothing.
    */
   void createRows(int screenCount)
   {
      int oldLength = screenNames.length;
      if (screenCount != oldLength)
      {
         int newIndex = 0;
         ScreenName[] names = new ScreenName[screenCount];
         for (newIndex = 0; newIndex < oldLength && newIndex < screenCount; ++newIndex)
         {
            names[newIndex] = screenNames[newIndex];
         }
         if (screenCount > oldLength)
         {
            for (; newIndex < screenCount; ++newIndex)
            {
               ScreenModel screenParent = null;
               boolean singleParent = true;
               // Names come from the first parent only when every parent shares one root; with
               // mixed roots nextScreenName gets a null parent. The root check is repeated for
               // each new row.
               for (int i = 0; i < screenParents.length; i++)
               {
                  if (null == screenParent)
                  {
                     screenParent = screenParents[i].getRoot();
                  }
                  else if (screenParent != screenParents[i].getRoot())
                  {
                     singleParent = false;
                     break;
                  }
               }
               String screenName;
               if (singleParent)
               {
                  screenName = ActionUtilities.nextScreenName(screenParents[0], context);
               }
               else
               {
                  screenName = ActionUtilities.nextScreenName(null, context);
               }
               // setValueAt later calls setASystemGeneratedScreenName(false) on any row the user
               // renames.
               names[newIndex] = new ScreenName(context, screenName, true);
            }
         }
         // The array is swapped before the row event fires, so the table reads the new length
         // while it handles the insert or delete.
         screenNames = names;
         formatNames();
         if (screenCount > oldLength)
         {
            tableModel.fireTableRowsInserted(oldLength, screenCount - 1);
         }
         else
         {
            tableModel.fireTableRowsDeleted(screenCount, oldLength - 1);
         }
      }
   }

   private void formatNames()
   {
   }

   private int calcIndexOffset(ScreenModel parent)
   {
      if (null == parent)
      {
         return 1;
      }
      int relation = creationLocation.getSelectedRelation();
      return switch (relation)
             {
                case 1 -> parent.getIndex() + 2;
                case 2 -> parent.getParent().getChildCount() + 1;
                case 4 -> Math.max(parent.getIndex(), 1);
                case 8 -> 1;
                default -> 1;
             };
   }

   /**
    * Holds no rows of its own; it reads the dialog's screenNames array, so its row count always
    * follows that array's length.
    */
   class ScreenNameTableModel extends AbstractTableModel
   {
      //===============================
      // Implementation of Table Model
      //===============================
      public int getRowCount()
      {
         return screenNames.length;
      }

      public int getColumnCount()
      {
         return TOTAL_COLUMNS;
      }

      /**
       * Row numbers are shown 1-based. Any exception, such as a row past the end after the array
       * shrinks, yields null instead of reaching the renderer.
       */
      public Object getValueAt(int row, int column)
      {
         try
         {
            switch (column)
            {
               case NUMBER_COLUMN:
                  return new Integer(row + 1);
               case NAME_COLUMN:
                  return screenNames[row].getScreenName();
               default:
            }
         }
         catch (Exception ex)
         {
         }
         return null;
      }

      /**
       * An empty name is rejected with a message and the old name stays. A non-empty name is
       * ignored outside the current row range and when it equals the stored name, so only a real
       * rename clears the generated-name flag.
       */
      public void setValueAt(Object value, int row, int column)
      {
         if (column == NAME_COLUMN && value instanceof String)
         {
            if (((String) value).length() <= 0)
            {
               if (!editLock)
               {
                  ModalDialog.showMessageDialog(dialogPanel,
                                     i18n.getString(StringsProperties.NEWSCREENDIALOG_EMPTYNAME),
                                     i18n.getString(StringsProperties.NEWSCREENDIALOG_EMPTYNAMETITLE),
                                     JOptionPane.ERROR_MESSAGE);
                  java.lang.Thread.currentThread();
                  Thread.dumpStack();
               }
            }
            else if (row >= 0 && row < screenNames.length)
            {
               if (!screenNames[row].getScreenName().equals(value.toString()))
               {
                  screenNames[row].setScreenName(value.toString());
                  screenNames[row].setASystemGeneratedScreenName(false);
               }
            }
         }
      }

      public String getColumnName(int column)
      {
         switch (column)
         {
            case NUMBER_COLUMN:
               return numberColumnHeaderText;
            case NAME_COLUMN:
               return nameColumnHeaderText;
            default:
               return "unknown";
         }
      }

      /**
       * Reporting Integer for the number column lets the default JTable renderer right-align the
       * row numbers.
       */
      public Class getColumnClass(int column)
      {
         switch (column)
         {
            case NUMBER_COLUMN:
               return Integer.class;
            case NAME_COLUMN:
               return String.class;
            default:
               return Object.class;
         }
      }

      /**
       * Only names are editable; the row numbers come from position.
       */
      public boolean isCellEditable(int row, int column)
      {
         return (column == NAME_COLUMN);
      }
      // End Table Model Implementation
   }
}
