package com.dormelio.gui;

import com.dormelio.util.SwingRunnerSupport;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows modal option-pane dialogs over a parent component and positions windows over their
 * parents, kept inside the screen.
 */
public class ModalDialog
{
	/**
	 * No instances.
	 */
	private ModalDialog()
	{
	}

	/**
	 * Show a message and wait until the user closes it.
	 *
	 * @param parent the component the dialog is placed over; may be null
	 * @param message the message (text or component)
	 * @param title the dialog title
	 * @param messageType a {@link JOptionPane} message type, e.g. {@link JOptionPane#ERROR_MESSAGE}
	 */
	public static void showMessageDialog(Component parent, Object message, String title, int messageType)
	{
		showCustomDialog(parent, new JOptionPane(message, messageType), title, null);
	}

	/**
	 * Show a message without waiting: the dialog is opened later on the event thread.
	 *
	 * @param timeout milliseconds after which the dialog closes by itself; 0 or less keeps it open
	 *            until the user closes it
	 * @param parent the component the dialog is placed over; may be null
	 * @param message the message (text or component)
	 * @param title the dialog title
	 * @param messageType a {@link JOptionPane} message type
	 */
	public static void showMessageDialogAsync(final int timeout, final Component parent, final Object message,
			final String title, final int messageType)
	{
		SwingRunnerSupport.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				showPane(parent, new JOptionPane(message, messageType), title, null, timeout);
			}
		});
	}

	/**
	 * Ask a question and wait for the answer.
	 *
	 * @param parent the component the dialog is placed over; may be null
	 * @param message the message (text or component)
	 * @param title the dialog title
	 * @param optionType a {@link JOptionPane} option type, e.g. {@link JOptionPane#YES_NO_OPTION}
	 * @param messageType a {@link JOptionPane} message type
	 * @return the chosen option, e.g. {@link JOptionPane#YES_OPTION}, or
	 *         {@link JOptionPane#CLOSED_OPTION} when the dialog was closed
	 */
	public static int showConfirmDialog(Component parent, Object message, String title, int optionType,
			int messageType)
	{
		JOptionPane pane = new JOptionPane(message, messageType, optionType);
		showCustomDialog(parent, pane, title, null);
		Object value = pane.getValue();
		return value instanceof Integer ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;
	}

	/**
	 * Show a prepared option pane in a modal dialog and wait until it closes; the answer is then
	 * the pane's {@link JOptionPane#getValue() value}.
	 *
	 * @param parent the component the dialog is placed over; may be null
	 * @param pane the option pane
	 * @param title the dialog title
	 * @param initialFocus the component that gets the focus when the dialog opens; null for the
	 *            pane's default
	 */
	public static void showCustomDialog(Component parent, JOptionPane pane, String title, Component initialFocus)
	{
		showPane(parent, pane, title, initialFocus, 0);
	}

	/**
	 * Place a window centred over the window of a component, or over the screen when there is no
	 * showing component, moved as needed to lie on the screen.
	 *
	 * @param window the window to place
	 * @param parent the component to centre on; may be null
	 */
	public static void positionWindow(Window window, Component parent)
	{
		Window over = parent == null ? null
				: parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		GraphicsConfiguration gc = (over != null ? over : window).getGraphicsConfiguration();
		Rectangle screen = gc.getBounds();
		Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		screen = new Rectangle(screen.x + in.left, screen.y + in.top, screen.width - in.left - in.right,
				screen.height - in.top - in.bottom);
		Rectangle base = over != null && over.isShowing() ? over.getBounds() : screen;

		int x = base.x + (base.width - window.getWidth()) / 2;
		int y = base.y + (base.height - window.getHeight()) / 2;
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - window.getWidth()));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - window.getHeight()));
		window.setLocation(x, y);
	}

	/**
	 * Show an option pane in a modal dialog, optionally closing it after a time.
	 */
	private static void showPane(Component parent, JOptionPane pane, String title, final Component initialFocus,
			int timeout)
	{
		final JDialog dlg = pane.createDialog(parent, title);
		positionWindow(dlg, parent);
		if (initialFocus != null)
		{
			dlg.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowOpened(WindowEvent e)
				{
					// Queued so it comes after the pane selects its own initial value.
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							initialFocus.requestFocusInWindow();
						}
					});
				}
			});
		}
		Timer closer = null;
		if (timeout > 0)
		{
			closer = new Timer(timeout, new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					dlg.setVisible(false);
				}
			});
			closer.setRepeats(false);
			closer.start();
		}
		dlg.setVisible(true);
		if (closer != null)
			closer.stop();
		dlg.dispose();
	}
}
