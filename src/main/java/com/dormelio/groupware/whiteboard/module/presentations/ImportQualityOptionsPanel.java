/*
 * Swing panel that holds a single check box for including notes in an import. The box sits inside
 * a titled, padded border. The caller's ActionListener is attached to the box so the caller hears
 * each toggle, and the two accessors read or set the box's state.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.module.StringsProperties;
import com.dormelio.util.I18n;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ImportQualityOptionsPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JCheckBox         notesImportChkBx;

	public ImportQualityOptionsPanel(final ActionListener listener, I18n i18n)
	{
		setLayout(new GridBagLayout());

		// The outer border is titled, and the inner empty border adds 4 pixels of padding at the
		// top and 10 at the left, bottom and right.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(i18n.getString(StringsProperties.WHITEBOARDIMPORT_QUALITYTITLE)), BorderFactory.createEmptyBorder(4, 10, 10, 10)));

		GridBagConstraints gbcImportOptions = new GridBagConstraints();

		gbcImportOptions.gridx = 0;
		gbcImportOptions.gridy = 0;
		gbcImportOptions.insets.top = 0;
		gbcImportOptions.insets.left = 0;
		gbcImportOptions.anchor = GridBagConstraints.WEST;
		gbcImportOptions.fill = GridBagConstraints.HORIZONTAL;
		gbcImportOptions.weightx = 1;

		notesImportChkBx = new JCheckBox(i18n.getString(StringsProperties.WHITEBOARDIMPORT_INCLUDENOTES));
		notesImportChkBx.setToolTipText(i18n.getString(StringsProperties.WHITEBOARDIMPORT_INCLUDENOTESTIP));
		notesImportChkBx.addActionListener(listener);
		// gridy is raised to 1 before adding, so the box sits in row 1 and row 0 is left empty.
		// With weightx 1 and horizontal fill, the box stretches across the panel's width.
		gbcImportOptions.gridy++;
		add(notesImportChkBx, gbcImportOptions);
	}

	public boolean isNotesImportSelected()
	{
		return notesImportChkBx.isSelected();
	}

	public void setNotesImportSelected(boolean value)
	{
		notesImportChkBx.setSelected(value);
	}
}
