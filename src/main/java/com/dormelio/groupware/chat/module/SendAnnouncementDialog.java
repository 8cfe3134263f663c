package com.dormelio.groupware.chat.module;

import com.dormelio.gui.FixedLengthDocument;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

/**
 * This dialog allows a user to send announcements to the rooms in
 * a session.
 */
public class SendAnnouncementDialog extends EasyDialog
{
    /** The recommended size of the message entry field. */
    private static final Dimension MessageFieldSize = new Dimension(300, 200);

    /** The maximum length of an announcement, in characters. */
    private static final int MessageMaxLength = 2000;

    /** The field holding the announcement message. */
    private JEditorPane messageField;

    /** Checkbox indicating whether the announcement should be sent to all rooms. */
    private JCheckBox sendToAllRooms;
    /**
     * Create an instance of a SendAnnouncement dialog.
     *
     * @param owner component providing the parent container for this dialog
     * @param body a string with the text to show in the announcement, or null
     * if not specified
     */
    public SendAnnouncementDialog(
                    Component owner,
                    String body)
    {
        // The modal flag is true, so showing the dialog blocks the caller until Send or Cancel
        // closes it.
        super(owner, null, true);
        I18n i18n = I18n.create(SendAnnouncementDialog.class);

        setTitle(i18n.getString(StringsProperties.ROOM_ANNOUNCE_DIALOG_TITLE));
        final JButton sendButton = makeButton(i18n.getString(StringsProperties.ROOM_ANNOUNCE_SEND_BUTTON));
        // Send stays disabled until the document listener sees at least one non-whitespace
        // character.
        sendButton.setEnabled(false);
        addActionButton(sendButton, true);
        JButton cancelButton = makeButton(0);
        addCancelButton(cancelButton, false);
        sendToAllRooms =
            new JCheckBox(i18n.getString(StringsProperties.ROOM_ANNOUNCE_ALL_ROOMS_CHECKBOX));
        addPassiveComponent(sendToAllRooms);

        // The document is built with MessageMaxLength (2000), so the cap applies to typed and
        // pasted text and to the initial body.
        final FixedLengthDocument doc = new FixedLengthDocument(MessageMaxLength);
        doc.addDocumentListener(
            new DocumentListener()
            {
                /** Update the button state based on how much text has been entered. */
                private void determineSendEnabled()
                {
                    String text;
                    int trimmedLength = 0;
                    
                    try
                    {
                        text = doc.getText(0, doc.getLength());
                        // Trimming keeps whitespace-only input from enabling Send; for example, "
                        // " gives a trimmed length of 0.
                        trimmedLength = text.trim().length();
                    }
                    catch (BadLocationException bx)
                    {
                    }
                    sendButton.setEnabled(trimmedLength > 0);
                }
                public void removeUpdate(DocumentEvent event)
                {
                    determineSendEnabled();
                }
                public void insertUpdate(DocumentEvent event)
                {
                    determineSendEnabled();
                }
                // Attribute changes do not alter the text, so there is nothing to recheck.
                public void changedUpdate(DocumentEvent event)
                {
                }        
            });
        
        messageField = new JEditorPane();
        messageField.setEditable(true);
        // The document must be installed before setText so the listener sees the initial body and
        // enables Send when it holds real text.
        messageField.setDocument(doc);
        messageField.setMargin(new Insets(2, 4, 2, 4));
        messageField.setPreferredSize(MessageFieldSize);
        messageField.setText((body != null) ? body : "");
        // A null set makes the field inherit its parent's traversal keys, so Tab and Shift-Tab
        // move focus instead of being typed into the message.
        messageField.setFocusTraversalKeys(
            KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        messageField.setFocusTraversalKeys(
            KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

        // A new keymap is created whose parent is the field's keymap, so only Enter is overridden
        // and every other binding still resolves through the parent.
        final Keymap kmap = JTextComponent.addKeymap(null, messageField.getKeymap());
        kmap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                               new TextAction("send-announcement-action")
                               {
                                   public void actionPerformed(ActionEvent e) {
                                       // Enter submits instead of inserting a newline. doClick
                                       // does nothing while Send is disabled, so an empty message
                                       // cannot be sent this way.
                                       sendButton.doClick();
                                   }
                               });
        messageField.setKeymap(kmap);

        JScrollPane messagePane = new JScrollPane(messageField);
        messagePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JLabel label = new JLabel(i18n.getString(StringsProperties.ROOM_ANNOUNCE_MESSAGE_LABEL),
                                  SwingConstants.LEADING);
        label.setLabelFor(messageField);
        
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout(0, 6));
        messagePanel.add(label, BorderLayout.NORTH);
        messagePanel.add(messagePane, BorderLayout.SOUTH);

        setContent(messagePanel);
        setInitialFocus(messageField);        
    }

    /**
     * Get the text entered in the announcement message field.
     *
     * @return a string containing the announcement message entered by the
     * user
     */
    public String getMessageText()
    {
        // The text is returned untrimmed, with any leading or trailing whitespace.
        return messageField.getText();
    }

    /**
     * Get whether the announcement should be sent to all rooms.
     *
     * @return true if the announcement should be sent to all rooms, false if
     * it should show up in the current room only
     */
    public boolean getToAllRooms()
    {
        return sendToAllRooms.isSelected();
    }
    
}
