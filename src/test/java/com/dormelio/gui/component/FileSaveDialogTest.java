/*
 * Approves three selections on a save dialog whose required suffix is wbd, while a DialogDriver
 * answers the three questions this raises with Yes, No and Yes, in that order. The listener
 * records each file that is finally approved, so the list's length shows which approvals went
 * through, and the driver's recorded messages show what each question was about.
 */
package com.dormelio.gui.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dormelio.gui.DialogDriver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The save dialog adds a missing required suffix, asks before overwriting, and offers to
 * create a missing folder.
 */
@Timeout(value = 30, unit = TimeUnit.SECONDS)
class FileSaveDialogTest
{
	@Test
	void approveChecksSuffixOverwriteAndFolder(@TempDir Path dir) throws Exception
	{
		FileSaveDialog dlg = new FileSaveDialogFactoryImpl().makeFileSaveDialog(dir.toFile());
		dlg.setDefaultRequiredSuffix("wbd");
		List<File> approved = new ArrayList<>();
		dlg.addActionListener(e ->
		{
			if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
				approved.add(dlg.getSelectedFile());
		});
		File existing = Files.createFile(dir.resolve("old.wbd")).toFile();
		File nested = dir.resolve("sub").resolve("x.wbd").toFile();

		try (DialogDriver driver = new DialogDriver("Yes", "No", "Yes"))
		{
			// The name notes has no suffix; after the first Yes, the approved file is notes.wbd.
			dlg.setSelectedFile(dir.resolve("notes").toFile());
			dlg.approveSelection();
			assertEquals(List.of(dir.resolve("notes.wbd").toFile()), approved);

			// old.wbd already exists; answering No to the overwrite question leaves one approved
			// entry and clears the selection.
			dlg.setSelectedFile(existing);
			dlg.approveSelection();
			assertEquals(1, approved.size());
			assertNull(dlg.getSelectedFile());

			// The sub folder does not exist yet; the final Yes creates it before x.wbd is
			// approved.
			dlg.setSelectedFile(nested);
			dlg.approveSelection();
			assertEquals(nested, approved.get(1));
			assertTrue(nested.getParentFile().isDirectory());

			assertEquals(3, driver.messages.size());
			assertTrue(driver.messages.get(0).contains("\"notes.wbd\""), driver.messages.get(0));
			assertTrue(driver.messages.get(1).contains("old.wbd"), driver.messages.get(1));
			assertTrue(driver.messages.get(2).contains(nested.getParent()), driver.messages.get(2));
		}
	}
}
