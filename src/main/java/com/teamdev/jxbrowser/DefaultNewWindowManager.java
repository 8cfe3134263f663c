/*
 * Backs each browser popup with its own JFrame. evaluateWindow returns a new container holding the
 * popup parameters; insertBrowser then builds the frame around a BrowserView, and setVisible,
 * setLocation and setSize act on that frame. Every method queues its work on the Swing event
 * thread with invokeLater, so the frame changes happen there in call order. insertBrowser must be
 * called first, because the other methods read the frame field it assigns.
 */
package com.teamdev.jxbrowser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The default implementation for present browser popups is to use a JFrame.
 *
 */
public class DefaultNewWindowManager implements NewWindowManager {

  /**
   * {@inheritDoc}
   */
  public NewWindowContainer evaluateWindow(NewWindowParams params) {
    return new DefaultNewWindowContainer(params);
  }

  /**
   * Implements the NewWindowContainer for a DefaultNewWindowManger.
   */
  final class DefaultNewWindowContainer extends VisualWindowContainer {

    /**
     * The internal JFrame to represent the Popup Window.
     */
    JFrame frame;
    final NewWindowParams params;

    DefaultNewWindowContainer(NewWindowParams params) {
      this.params = params;
    }

    /**
     * {@inheritDoc}
     */
    public final void insertBrowser(final Browser browser) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          BrowserView browserView = new BrowserView(browser);
          // A null title becomes an empty string before it reaches the JFrame.
          String title = params.getTitle() == null ? "" : params.getTitle();
          frame = new JFrame(title);
          frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
          frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
              // The JFrame close operation still disposes the window; this only notifies the
              // services of params.getBrowser().
              BrowserServices.getBrowserServices(params.getBrowser()).windowClose();
            }
          });
          Container contentPane = frame.getContentPane();
          // The cast relies on the JFrame's content pane being a JComponent, which the default
          // JPanel pane is.
          JComponent component = (JComponent)contentPane;
          component.add(browserView, BorderLayout.CENTER);
          // 640x480 is the outer frame size until setSize is called.
          frame.setSize(640, 480);
          // The frame starts hidden and is shown only through setVisible.
          frame.setVisible(false);
        }
      });
    }

    /**
     * {@inheritDoc}
     */
    public final void setVisible(final boolean visible) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {

          frame.setVisible(visible);
          if (visible) {
            // Validating after showing lays out the view in the now visible frame.
            frame.validate();
          }
        }
      });
    }

    /**
     * {@inheritDoc}
     */
    public final void setLocation(final Point point) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          frame.setLocation(point);
        }
      });
    }

    /**
     * {@inheritDoc}
     */
    public final void setSize(final Dimension dimension) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Container pane = frame.getContentPane();
          // Setting the preferred size lets pack fit the frame around the content area, so 800x600
          // gives an 800x600 page plus the window borders.
          pane.setPreferredSize(dimension);
          pane.setSize(dimension);
          frame.pack();
        }
      });
    }
  }
}
