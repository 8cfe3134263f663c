package com.dormelio.groupware.chat.module;

import com.dormelio.groupware.chat.Chat;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * A popup that displays an announcement together with its sender and the
 * time it was received.
 */
public class AnnouncementDisplayDialog extends EasyDialog
{
    /**
     * Lays out the sender on the left, the time on the right and the wrapped text below them. msg
     * must be non-null; a sender who has left the session is shown with an empty name.
     */
    public AnnouncementDisplayDialog(Component owner, final Chat msg)
    {
        super(owner, null, false);
        
        I18n i18n = I18n.create(AnnouncementDisplayDialog.class);

        setTitle(i18n.getString(StringsProperties.ANNOUNCEMENT_DISPLAY_TITLE));
        
        JButton dismissButton = makeButton(i18n.getString(StringsProperties.ANNOUNCEMENT_DISPLAY_DISMISS_BUTTON));
        addActionButton(dismissButton);
        
        JPanel headerPanel = new JPanel(new BorderLayout(8, 0));
        headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY), BorderFactory.createEmptyBorder(0, 0, 6, 0)));
        
        JLabel fromLabel = new JLabel(msg.getOriginator() == null ? "" : msg.getOriginator().getName());
        headerPanel.add(fromLabel, BorderLayout.WEST);
        
        // Only the time is shown, in the default locale's SHORT style, e.g. "3:07 PM" in US
        // English.
        String shortTimeStr = DateFormat.getTimeInstance(DateFormat.SHORT).format(msg.getTimestamp());
        JLabel timeLabel = new JLabel(shortTimeStr);
        headerPanel.add(timeLabel, BorderLayout.EAST);
        
        JPanel contentPanel = new JPanel(new BorderLayout(0, 6));
        contentPanel.add(headerPanel, BorderLayout.NORTH);

        MultilineLabel messageLabel = new MultilineLabel(msg.getText());
        messageLabel.setFocusable(true);
        
        // Fix the width so the text wraps at 300 pixels.
        messageLabel.setSize(300, Integer.MAX_VALUE);
        messageLabel.setWrapStyleWord(true);
        messageLabel.setMargin(new Insets(2, 4, 2, 4));
        final JScrollPane messagePane = new JScrollPane(messageLabel);
        // Horizontal scrolling is turned off because the label wraps words at the 300 pixel width
        // set above.
        messagePane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        messagePane.setBorder(BorderFactory.createEmptyBorder());
        // The viewport takes the label's background so the area below short text matches it.
        messagePane.getViewport().setBackground(messageLabel.getBackground());
        messagePane.setSize(300, Integer.MAX_VALUE);
        // The preferred size is read only after the width is set, so its height is the wrapped
        // height. The pane's height is capped at 480: text 900 pixels tall gets a 480 pixel pane
        // with a vertical scroll bar, and text 120 pixels tall gets a 120 pixel pane.
        messagePane.setPreferredSize(new Dimension(300, Math.min(messageLabel.getPreferredSize().height, 480)));
        contentPanel.add(messagePane, BorderLayout.CENTER);
        
        setContent(contentPanel);

        // The following ensures the text is scrolled to the top instead of the bottom.
        SwingRunnerSupport.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // This runs later on the event thread, once layout has given the scroll bar its
                // range.
                messagePane.getVerticalScrollBar().setValue(messagePane.getVerticalScrollBar().getMinimum());
            }
        });
    }
}
