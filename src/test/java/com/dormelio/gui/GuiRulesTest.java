package com.dormelio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

/**
 * Rules of the library helpers the windows rest on: mnemonic labels, the length cap of
 * documents, and the placing of dialogs.
 */
class GuiRulesTest
{
	@Test
	void mnemonicMarkerIsStrippedAndApplied()
	{
		JButton b = new JButton();
		Mnemonic.setTextAndMnemonic(b, "R&&D &Save");
		assertEquals("R&D Save", b.getText());
		assertEquals(KeyEvent.VK_S, b.getMnemonic());
		assertEquals(4, b.getDisplayedMnemonicIndex());
		Mnemonic.setTextAndMnemonic(b, "Plain");
		assertEquals(KeyEvent.VK_UNDEFINED, b.getMnemonic());
	}

	@Test
	void fixedLengthDocumentCutsInsertsToTheRoomLeft() throws Exception
	{
		PlainDocument doc = new FixedLengthDocument(5);
		doc.insertString(0, "abc", null);
		doc.insertString(1, "XYZ", null);
		doc.insertString(0, "more", null);
		assertEquals("aXYbc", doc.getText(0, doc.getLength()));
	}

	@Test
	void positionWindowCentresOverParentAndKeepsOnScreen()
	{
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		JFrame parent = new JFrame();
		JFrame edge = new JFrame();
		JDialog dlg = new JDialog(parent);
		try
		{
			parent.setBounds(screen.x + 100, screen.y + 100, 400, 300);
			parent.setVisible(true);
			dlg.setSize(200, 100);
			ModalDialog.positionWindow(dlg, parent.getContentPane());
			assertEquals(new Rectangle(screen.x + 200, screen.y + 200, 200, 100), dlg.getBounds());

			edge.setBounds(screen.x + screen.width - 150, screen.y + 100, 400, 300);
			edge.setVisible(true);
			ModalDialog.positionWindow(dlg, edge);
			assertEquals(screen.x + screen.width - 200, dlg.getX());
		}
		finally
		{
			dlg.dispose();
			parent.dispose();
			edge.dispose();
		}
	}
}
