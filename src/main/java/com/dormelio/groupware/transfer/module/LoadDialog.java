package com.dormelio.groupware.transfer.module;

import com.dormelio.gui.component.EasyDialog;
import com.dormelio.util.I18n;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>Title: LoadDialog</p>
 * <p>Description: Dialog for entering the source URL for importing a file</p>
 */
public class LoadDialog extends EasyDialog
{
   private static final I18n i18n = I18n.create(LoadDialog.class);

   private JPanel content = new JPanel();

   private JButton loadBtn = new JButton();
   private JButton cancelBtn = new JButton();
   private JLabel urlLabel = new JLabel();
   private GridBagLayout gridBagLayout1 = new GridBagLayout();
   private JTextField urlField = new JTextField();
   private JCheckBox push = new JCheckBox();

   private URL url = null;
   private File file = null;
   private File wdir = null;                       // working directory

   private boolean canceled;

   public LoadDialog(Component msgBoard)
   {
      super(msgBoard, i18n.getString(StringsProperties.TRANSFERBEAN_LOADURLTITLE));

      try
      {
         jbInit();
         this.pack();
         // Width is fixed at 425 pixels after pack; only the packed height is kept.
         setSize(425, getSize().height);
      }
      catch(Exception e)
      {
         // A failure while building is only printed, so the dialog may be left without some of its
         // content.
         e.printStackTrace();
      }
   }

   /**
    * Builds the dialog content, buttons and listeners.
    */
   private void jbInit() throws Exception
   {
      // Closing the window hides rather than disposes, so one instance can be shown again by
      // showDialog.
      this.setDefaultCloseOperation(HIDE_ON_CLOSE);
      content.setLayout(gridBagLayout1);
      GridBagConstraints gbc = new GridBagConstraints();



      gbc.anchor = gbc.WEST;
      gbc.gridy = 0;
      gbc.gridx = 0;
      gbc.fill = gbc.NONE;
      urlLabel.setText(i18n.getString(StringsProperties.LOADDIALOG_SRCURLLABEL));           // Set the text of "urlLabel"
      content.add(urlLabel, gbc);            // Add "urlLabel" to "content" where gbc is

      gbc.gridx = 1;
      gbc.weightx = 100;
      gbc.insets.left = 6;
      gbc.fill = gbc.HORIZONTAL;
      if (url != null)
      {
         urlField.setText(url.getRef());
      }
      content.add(urlField, gbc);

      gbc.gridy = 1;
      gbc.gridx = 0;
      gbc.gridwidth = 2;
      gbc.weightx = 0;
      gbc.insets.top = 6;
      gbc.insets.left = 0;
      gbc.fill = gbc.NONE;
      push.setText(i18n.getString(StringsProperties.LOADDIALOG_PUSH));
      content.add(push, gbc);

      this.setContent(content);              // Method in EasyDialog

      cancelBtn.setText(i18n.getString(StringsProperties.LOADDIALOG_CANCEL));                       // button text
      this.addCancelButton(cancelBtn);

      loadBtn.setText(i18n.getString(StringsProperties.LOADDIALOG_LOAD));                    // button text
      this.addActionButton(loadBtn, true);   // Method of EasyDialog

      this.setInitialFocus(urlField);
      // Enables or disables the Load button depending on whether the URL field holds a valid URL.
      // The routine validateURL is farther down in this file.
      urlField.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent e)
         {
            validateURL(); }
         public void removeUpdate(DocumentEvent e)
         {
            validateURL(); }
         public void changedUpdate(DocumentEvent e)
         {
            validateURL(); }
      });

      // Action for "Load" button. ActionListeners have actionPerformed methods where the desired
      // action should be located.
      loadBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Cleared before parsing. Load is only enabled when validateURL accepted the text, so
            // the parse is expected to succeed and hide the dialog.
            canceled = false;
            try
            {
               url = new URL(urlField.getText());
               hide();
            } catch(MalformedURLException ex){}
         }
      });

      // Action for "Cancel" button
      cancelBtn.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Cancel clears the URL, so getSelectedURL returns null afterwards.
            canceled = true;
            url = null;
            hide();
         }
      });
   }

   /**
    * Only stores the URL; the text field is left unchanged.
    */
   public void setSelectedURL(URL url)
   {
      this.url = url;
   }

   public URL getSelectedURL()
   {
      return this.url;
   }

   public void setPushSelected(boolean b)
   {
      push.setSelected(b);
   }

   public boolean isPushSelected()
   {
      return push.isSelected();
   }





   private void validateURL()
   {
      try
      {
         URL u = new URL(urlField.getText());
         String fsep = System.getProperty("file.separator", "/");

         // method of the java.net.URL class
         String host = u.getHost();
         String path = u.getPath();

         boolean hasHost = (host != null) && (host.length() > 0);

         boolean hasPath = (path != null) && (path.length() > 0) &&
            !path.equals("/") && !path.equals(fsep);

         loadBtn.setEnabled(hasHost && hasPath);
      }
      catch(MalformedURLException ex)
      {
         loadBtn.setEnabled(false);
      }
   }


   /**
    * Shows the dialog.
    *
    * @return 0 if a URL was loaded, 1 if the dialog was canceled
    */
   public int showDialog()
   {
      // Assume cancel, so closing the window without pressing Load returns 1.
      canceled = true;

      // Kept so a canceled session restores the text the field had before it was shown.
      String oldURL = urlField.getText();     // saves old url text in oldURL

      validateURL();                         // enables the Load button only
                                             // if the url is valid

      show();

      // If cancel is clicked, the text will get reset to whatever oldURL is set to
      if (canceled)
      {
         urlField.setText(oldURL);
      }

      return (canceled ? 1 : 0);
   }
}
