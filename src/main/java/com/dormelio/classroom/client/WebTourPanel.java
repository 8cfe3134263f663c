/*
 * Shows a web browser tab: the constructor adds the browser pane's component and, only when the
 * pane reports it started, adds the button bar and address field and registers itself as the
 * pane's listener. The listener callbacks arrive off the Swing event thread, so they post address
 * and button updates to it.
 */
package com.dormelio.classroom.client;

import com.dormelio.browser.BrowserPaneListener;
import com.dormelio.browser.macosx.JxBrowserContainer;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The main window's web tour: the browser pane under an address field and back, forward and stop
 * buttons. Where the browser cannot be started the tab shows only what the pane gives.
 */
public class WebTourPanel extends JPanel implements BrowserPaneListener
{
	private final I18n i18n = I18n.create(this);
	private final JxBrowserContainer browser = new JxBrowserContainer();
	private final JTextField address = new JTextField();
	private final JButton back = new JButton(i18n.getString(StringsProperties.WEBTOURPANEL_BACK));
	private final JButton forward = new JButton(i18n.getString(StringsProperties.WEBTOURPANEL_FORWARD));

	/**
	 * Starts the browser and builds the tab.
	 */
	public WebTourPanel()
	{
		super(new BorderLayout());
		Component view = browser.getComponent();
		if (view != null)
		{
			add(view, BorderLayout.CENTER);
		}
		// Anything but 1 leaves the tab with only the pane's component: no controls and no
		// listener.
		if (browser.getInitState() != 1)
		{
			return;
		}
		JButton stop = new JButton(i18n.getString(StringsProperties.WEBTOURPANEL_STOP));
		// Both start disabled; the pane turns them on through setBackEnabled and setFwdEnabled.
		back.setEnabled(false);
		forward.setEnabled(false);
		// Enter in the address field opens its trimmed text.
		address.addActionListener(e -> browser.openURL(address.getText().trim()));
		back.addActionListener(e -> browser.goBack());
		forward.addActionListener(e -> browser.goForward());
		stop.addActionListener(e -> browser.stop());
		Box bar = Box.createHorizontalBox();
		bar.add(back);
		bar.add(forward);
		bar.add(stop);
		bar.add(new JLabel(" " + i18n.getString(StringsProperties.WEBTOURPANEL_ADDRESS) + " "));
		bar.add(address);
		add(bar, BorderLayout.NORTH);
		// Registered last, once the controls its callbacks update exist.
		browser.addBrowserPaneListener(this);
	}

	/**
	 * Returns the tab's title.
	 */
	public String getTitle()
	{
		return i18n.getString(StringsProperties.WEBTOURPANEL_TITLE);
	}

	@Override
	public void setCurrentURL(String url)
	{
		// Pane callbacks come off the event thread, so Swing updates are posted with invokeLater.
		SwingRunnerSupport.invokeLater(() -> address.setText(url));
	}

	/**
	 * The page title is not shown.
	 */
	@Override
	public void setPageTitle(String title)
	{
	}

	@Override
	public void setBackEnabled(boolean enabled)
	{
		SwingRunnerSupport.invokeLater(() -> back.setEnabled(enabled));
	}

	@Override
	public void setFwdEnabled(boolean enabled)
	{
		SwingRunnerSupport.invokeLater(() -> forward.setEnabled(enabled));
	}

	@Override
	public void onNavigate(String url)
	{
	}
}
