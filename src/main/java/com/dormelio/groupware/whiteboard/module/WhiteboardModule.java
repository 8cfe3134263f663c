package com.dormelio.groupware.whiteboard.module;

import com.dormelio.framework.feature.FeatureBroker;
import com.dormelio.framework.feature.FeatureFactory;
import com.dormelio.framework.imps.Imps;
import com.dormelio.framework.location.FeatureAdapterFactory;
import com.dormelio.groupware.whiteboard.WhiteboardProtocol;
import com.dormelio.groupware.whiteboard.module.imageloading.AutoScaleSizeProvider;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationImport;
import com.dormelio.jinx.Client;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.image.ImageSupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The whiteboard module of the program: its bean, joined to the program's conference client, and
 * its menu. Create it on the Swing thread.
 */
@Singleton
public class WhiteboardModule
{
	private final I18n i18n = I18n.create(this);

	private final WhiteboardBean bean;

	/**
	 * Starts the whiteboard on the program's client.
	 *
	 * @param bean the whiteboard bean
	 * @param client the program's conference client
	 * @param protocol the whiteboard protocol
	 * @param imps the program's registry of shared services
	 * @param broker the program's feature broker, which publishes the whiteboard's features
	 * @param features makes the features
	 * @param adapters shows the features in the whiteboard's tool bar
	 */
	@Inject
	public WhiteboardModule(WhiteboardBean bean, Client client, WhiteboardProtocol protocol, Imps imps,
		FeatureBroker broker, FeatureFactory features, FeatureAdapterFactory adapters)
	{
		this.bean = bean;
		ImageSupport.setSizeProvider(new AutoScaleSizeProvider(new Preferences(), "whiteboard"));
		bean.start(client, protocol, imps);
		bean.addToolBar(broker, features, adapters);
	}

	/**
	 * @return the whiteboard bean
	 */
	public WhiteboardBean getWhiteboardBean()
	{
		return bean;
	}

	/**
	 * @return the title of the module's tab
	 */
	public String getTitle()
	{
		return i18n.getString(StringsProperties.WHITEBOARDBEAN_TITLE, "").trim();
	}

	/**
	 * Makes the module's menu: thumbnails in the navigator, images to put on the screen, and the
	 * presentation imports that are installed.
	 *
	 * @return the menu
	 */
	public JMenu createMenu()
	{
		JMenu menu = new JMenu(i18n.getString(StringsProperties.WHITEBOARDMODULE_SHOWMENU));
		JCheckBoxMenuItem thumbnails = new JCheckBoxMenuItem(i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWTHUMBNAILS));
		thumbnails.addActionListener(e -> bean.setShowThumbnails(thumbnails.isSelected()));
		menu.add(thumbnails);
		JMenuItem images = new JMenuItem(i18n.getString(StringsProperties.WHITEBOARDMODULE_IMPORTIMAGES));
		images.addActionListener(e -> bean.importImages());
		menu.add(images);
		addImport(menu, StringsProperties.WHITEBOARDMODULE_IMPORTWITHPOWERPOINT, PresentationImport.POWERPOINT);
		addImport(menu, StringsProperties.WHITEBOARDMODULE_IMPORTWITHOPENOFFICE, PresentationImport.STAROFFICE);
		return menu;
	}

	private void addImport(JMenu menu, StringsProperties label, String processor)
	{
		JMenuItem item = new JMenuItem(i18n.getString(label));
		item.setEnabled(PresentationImport.isSupported(processor));
		item.addActionListener(e -> bean.importPresentation(processor));
		menu.add(item);
	}
}
