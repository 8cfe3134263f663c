package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.AbstractToolEditorUI;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.TabPropertiesChangeListener;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The properties of the selected tools of a screen: one editor per kind of attribute (colour,
 * fill colour, stroke...), on tabs by the attributes' panels, each editing the attribute of all
 * selected tools at once. The edits are applied by OK or Apply.
 */
public class ToolPropertiesPanel extends JPanel implements TabPropertiesChangeListener
{
	private static final I18n i18n = I18n.create(ToolPropertiesPanel.class);

	/** The tab of attributes that name no panel. */
	private static final String DEFAULT_TAB = "toolProperties";

	private final Map<String, AbstractToolEditorUI> editors = new LinkedHashMap<>();

	private final JTabbedPane tabs = new JTabbedPane();

	private final JButton okButton = new JButton();

	private final JButton applyButton = new JButton();

	private final JButton cancelButton = new JButton();

	/**
	 * @param context the whiteboard
	 * @param screen the screen whose selected tools are edited
	 * @param holder the dialog showing this panel
	 */
	public ToolPropertiesPanel(WhiteboardContext context, ScreenModel screen, ToolPropertiesPanelInterface holder)
	{
		super(new BorderLayout());
		Map<String, JPanel> tabPanels = new LinkedHashMap<>();
		for (AbstractToolModel tool : screen.getSelectedToolList())
		{
			for (AbstractAttribute attribute : tool.getAttributeList())
			{
				if (attribute.getEditorUIName() == null || !attribute.isVisible())
				{
					continue;
				}
				String key = attribute.getEditorUIName() + '/' + attribute.getName();
				AbstractToolEditorUI editor = editors.get(key);
				if (editor == null)
				{
					editor = newEditor(context, attribute.getEditorUIName());
					if (editor == null)
					{
						continue;
					}
					editors.put(key, editor);
					String tab = (attribute.getTabName() == null) ? DEFAULT_TAB : attribute.getTabName();
					JPanel panel = tabPanels.get(tab);
					if (panel == null)
					{
						panel = new JPanel();
						panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
						tabPanels.put(tab, panel);
						tabs.addTab(i18n.getStringLegacy("ToolPropertiesPanel." + tab), panel);
					}
					editor.setBorder(BorderFactory.createTitledBorder(attribute.getDisplayName()));
					panel.add(editor);
					editor.addTabPropertiesChangeListener(this);
				}
				editor.addAttribute(attribute);
			}
		}
		okButton.setText(i18n.getString(StringsProperties.SCREENPROPERTIESDIALOG_OKTEXT));
		applyButton.setText(i18n.getString(StringsProperties.SCREENPROPERTIESDIALOG_APPLYTEXT));
		cancelButton.setText(i18n.getString(StringsProperties.SCREENPROPERTIESDIALOG_CANCELTEXT));
		applyButton.setEnabled(false);
		okButton.addActionListener(e ->
		{
			if (apply())
			{
				holder.setVisible(false);
			}
		});
		applyButton.addActionListener(e -> apply());
		cancelButton.addActionListener(e -> holder.setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(applyButton);
		buttons.add(cancelButton);
		add(tabs, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private static AbstractToolEditorUI newEditor(WhiteboardContext context, String className)
	{
		try
		{
			AbstractToolEditorUI editor = (AbstractToolEditorUI) Class.forName(className).getDeclaredConstructor()
				.newInstance();
			editor.setContext(context);
			return editor;
		}
		catch (Exception | LinkageError ex)
		{
			LogSupport.exception(ToolPropertiesPanel.class, "newEditor", ex, true);
			return null;
		}
	}

	/**
	 * Applies the edits of every editor, if all are valid.
	 *
	 * @return true if they were applied
	 */
	public boolean apply()
	{
		for (AbstractToolEditorUI editor : editors.values())
		{
			if (!editor.isApplyValid())
			{
				return false;
			}
		}
		for (AbstractToolEditorUI editor : editors.values())
		{
			editor.applyChanges();
		}
		applyButton.setEnabled(false);
		return true;
	}

	/** An editor was edited: the edits may be applied. */
	@Override
	public void onTabPropertiesChange(AbstractToolEditorUI toolEditor)
	{
		applyButton.setEnabled(true);
	}

	@Override
	public void onEvaluate(AbstractToolEditorUI toolEditor)
	{
	}
}
