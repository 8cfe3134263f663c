package com.dormelio.classroom.swing.location;

import com.dormelio.framework.session.CRSession;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

import java.awt.Component;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * The chair's control of the permissions of all participants: a button whose menu grants or
 * denies each permission by default. Each permission group shows a granted or denied icon.
 */
public class GlobalPermissionsSupport
{
	/** The permissions a chair sets for everybody, in menu order */
	private static final String[] PERMISSIONS = { "AudioPermission", "VideoPermission", "ChatPermission",
			"AppSharePermission", "WhiteBoardPermission", "WebTourPermission", "CaptionPermission" };

	private static final I18n i18n = I18n.create(GlobalPermissionsSupport.class);
	/** The icon of each permission group */
	private static final Map<String, Icon> icons = new ConcurrentHashMap<String, Icon>();

	private CRSession session;
	private JButton button;

	/**
	 * Sets the session whose permissions are controlled.
	 */
	@Inject
	public void initSession(CRSession session)
	{
		this.session = session;
	}

	/**
	 * Sets the icon of a permission group to granted or denied.
	 */
	public static void setIcons(String group, boolean granted)
	{
		icons.put(group, i18n.getIcon((granted ? StringsProperties.GLOBALPERMISSIONS_GRANTED_ICON
				: StringsProperties.GLOBALPERMISSIONS_DENIED_ICON).propName()));
	}

	/**
	 * Returns the panel (created once): the button that opens the menu of permissions.
	 */
	public Component getPanel()
	{
		if (button == null)
		{
			final JPopupMenu menu = new JPopupMenu();
			button = new JButton(i18n.getString(StringsProperties.GLOBALPERMISSIONS_BUTTON));
			button.setToolTipText(i18n.getString(StringsProperties.GLOBALPERMISSIONS_TOOLTIP));
			button.addActionListener(e ->
			{
				menu.removeAll();
				for (final String name : PERMISSIONS)
				{
					JCheckBoxMenuItem item = new JCheckBoxMenuItem(
							i18n.getStringLegacy("GlobalPermissions." + name), session.getPermissionDefault(name));
					item.setIcon(icons.get(name));
					item.addActionListener(a -> session.setPermissionDefault(name, item.isSelected()));
					menu.add(item);
				}
				menu.show(button, 0, button.getHeight());
			});
		}
		return button;
	}
}
