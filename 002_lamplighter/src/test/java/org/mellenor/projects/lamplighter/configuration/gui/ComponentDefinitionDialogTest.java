/*
 * Tests the template editor dialog in a temporary home, so each test starts from the default
 * template set and its saved changes stay apart. Each test drives the dialog directly. Its modal
 * prompts and file choosers are answered by Gui threads, which must be started before the click or
 * selection that opens them, because that click blocks until the prompt closes. Results are
 * checked both in the dialog and in a freshly loaded TemplateDB, which shows what reached disk.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.projects.lamplighter.Gui;
import org.mellenor.projects.lamplighter.configuration.scan.ComponentTemplate;
import org.mellenor.projects.lamplighter.configuration.scan.TemplateDB;

public class ComponentDefinitionDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rows shift when entries are added, renamed or removed, so tests look a row up by name each
	 * time instead of keeping an index.
	 */
	static int row(JTable table, String name) {
		for (int i = 0; i < table.getRowCount(); i++) {
			if (name.equals(table.getValueAt(i, 0))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void defaultTemplatesAreListedAndEditsLastAfterARestart() throws Exception {
		// user.home points at a fresh folder, so the templates start as the defaults.
		Gui.temporaryHome(tmp);
		ComponentDefinitionDialog dlg = new ComponentDefinitionDialog();
		assertEquals("New...", dlg.templateCombo.getItemAt(0));
		// The New... marker plus 4 default templates; the import test counts the same 4 on disk.
		assertEquals(5, dlg.templateCombo.getItemCount());
		dlg.templateCombo.setSelectedItem("com.sun.jini.reggie");
		JTable table = (JTable) Gui.find(dlg, JTable.class, null);
		// The reggie template has 5 entries by default.
		assertEquals(5, table.getRowCount());

		// Started before the click, since the click blocks in the name prompt until this thread
		// answers it.
		ConfigurationDialogTest.answerInput("extra");
		Gui.click(dlg, "Add Entry");
		// Answers the prompt that choosing Custom... in the type column opens, so the type of
		// extra becomes java.util.Date.
		ConfigurationDialogTest.answerInput("java.util.Date");
		table.getModel().setValueAt("Custom...", row(table, "extra"), 1);
		// Column 3 is the optional flag, checked after the restart below.
		table.getModel().setValueAt(Boolean.TRUE, row(table, "extra"), 3);
		table.setRowSelectionInterval(row(table, "serverExporter"), row(table, "serverExporter"));
		Gui.click(dlg, "Remove");

		// A new TemplateDB loaded from the same home shows the edits were saved with no explicit
		// save step.
		TemplateDB restarted = new TemplateDB();
		restarted.load();
		ComponentTemplate reggie = restarted.getComponentTemplate("com.sun.jini.reggie");
		assertEquals("java.util.Date", reggie.getTemplate("extra").getType());
		assertTrue(reggie.getTemplate("extra").isOptional());
		assertNull(reggie.getTemplate("serverExporter"));
		dlg.dispose();
	}

	@Test
	public void importOfAnExportedTemplateAsksNothingAndAnEmptyCopyLeavesTheChoiceOpen() throws Exception {
		Gui.temporaryHome(tmp);
		ComponentDefinitionDialog dlg = new ComponentDefinitionDialog();
		dlg.templateCombo.setSelectedItem("com.sun.jini.reggie");
		// An empty name for the copy ends the copy, and the template choice stays enabled.
		ConfigurationDialogTest.answerInput("");
		Gui.click(dlg, "Copy");
		assertTrue(dlg.templateCombo.isEnabled());

		dlg.templateCombo.setSelectedItem("com.sun.jini.reggie");
		File exported = new File(tmp.getRoot(), "reggie.template");
		DownloadDialogTest.choose(exported);
		Gui.click(dlg, "Export");
		// The delete prompt is answered OK, which removes reggie and leaves the marker and 3
		// templates.
		ConfigurationDialogTest.answerInput("");
		Gui.click(dlg, "Delete");
		assertEquals(4, dlg.templateCombo.getItemCount());

		// Stays null unless a prompt appears; the thread would answer any prompt with junk, so the
		// click cannot hang.
		final String[] asked = {null};
		Thread prompt = Gui.answer(JOptionPane.class, new Gui.Answer() {
			public void give(Component found) {
				asked[0] = String.valueOf(((JOptionPane) found).getMessage());
				((JOptionPane) found).setInputValue("junk");
				((JOptionPane) found).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			}
		});
		DownloadDialogTest.choose(exported);
		Gui.click(dlg, "Import");
		// Stops the waiting thread, so it cannot answer a prompt from a later step.
		prompt.interrupt();
		assertNull(asked[0], asked[0]);
		TemplateDB restarted = new TemplateDB();
		restarted.load();
		// Import brings reggie back with its 5 entries: 4 templates on disk, and 5 combo items
		// with the marker.
		assertEquals(4, restarted.getTemplateNames().length);
		assertEquals(5, restarted.getComponentTemplate("com.sun.jini.reggie").getEntryTemplates().size());
		assertEquals(5, dlg.templateCombo.getItemCount());
		dlg.dispose();
	}

	@Test
	public void closedPromptsCancelledChoosersAndTheNewMarkerChangeNothing() throws Exception {
		Gui.temporaryHome(tmp);
		ComponentDefinitionDialog dlg = new ComponentDefinitionDialog();
		// "New..." is selected at the start and names no template to rename or copy.
		for (String button : new String[] {"Rename", "Copy"}) {
			// Each thread would answer a rename or copy prompt; it is interrupted after the click
			// whether or not a prompt came.
			Thread prompt = Gui.answer(JOptionPane.class, new Gui.Answer() {
				public void give(Component found) {
					((JOptionPane) found).setInputValue("Other");
					((JOptionPane) found).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
				}
			});
			Gui.click(dlg, button);
			prompt.interrupt();
		}
		// Cancelled choosers for export and import must write or read nothing.
		DownloadDialogTest.cancel(null);
		Gui.click(dlg, "Export");
		DownloadDialogTest.cancel(null);
		Gui.click(dlg, "Import");
		// Selecting the marker again, with any prompt it opens closed, adds no template.
		Gui.close(JOptionPane.class, 1);
		dlg.templateCombo.setSelectedItem("New...");
		assertEquals(5, dlg.templateCombo.getItemCount());

		dlg.templateCombo.setSelectedItem("com.sun.jini.reggie");
		// Closing the delete confirmation keeps reggie.
		Gui.close(JOptionPane.class, 1);
		Gui.click(dlg, "Delete");
		assertEquals(5, dlg.templateCombo.getItemCount());
		JTable table = (JTable) Gui.find(dlg, JTable.class, null);
		// Closing the name prompt of Add Entry adds no row.
		Gui.close(JOptionPane.class, 1);
		Gui.click(dlg, "Add Entry");
		assertEquals(5, table.getRowCount());
		// Closing the prompt of Custom... leaves the type cell empty.
		Gui.close(JOptionPane.class, 1);
		table.getModel().setValueAt("Custom...", row(table, "serverExporter"), 1);
		assertEquals("", table.getValueAt(row(table, "serverExporter"), 1));
		dlg.dispose();
	}

	@Test
	public void aRenamedEntryIsRemovedUnderItsNewName() throws Exception {
		Gui.temporaryHome(tmp);
		ComponentDefinitionDialog dlg = new ComponentDefinitionDialog();
		dlg.templateCombo.setSelectedItem("com.sun.jini.reggie");
		JTable table = (JTable) Gui.find(dlg, JTable.class, null);
		// Column 0 holds the entry name, so this renames initialMemberGroups to groups.
		table.getModel().setValueAt("groups", row(table, "initialMemberGroups"), 0);
		table.setRowSelectionInterval(row(table, "groups"), row(table, "groups"));
		Gui.click(dlg, "Remove");
		// 5 entries less the removed one; the restarted TemplateDB shows the same 4.
		assertEquals(4, table.getRowCount());
		TemplateDB restarted = new TemplateDB();
		restarted.load();
		assertEquals(4, restarted.getComponentTemplate("com.sun.jini.reggie").getEntryTemplates().size());
		dlg.dispose();
	}

	@Test
	public void anArrayTypeOffersTheConstructorsOfItsElementClass() throws Exception {
		Gui.temporaryHome(tmp);
		ComponentDefinitionDialog dlg = new ComponentDefinitionDialog();
		dlg.templateCombo.setSelectedItem("com.sun.jini.reggie");
		final JTable table = (JTable) Gui.find(dlg, JTable.class, null);
		final int row = row(table, "serverExporter");
		table.getModel().setValueAt("net.jini.core.entry.Entry[]", row, 1);
		table.setRowSelectionInterval(row, row);
		// Closes a single option pane if one appears while the value is edited, and is interrupted
		// afterwards otherwise.
		Thread prompt = Gui.close(JOptionPane.class, 1);
		Gui.answer(JTree.class, new Gui.Answer() {
			public void give(Component found) {
				JTree tree = (JTree) found;
				// Row 2, under the expanded row 1, is expected to be a Name constructor, as the
				// assertion shows.
				tree.expandRow(1);
				tree.setSelectionRow(2);
				Gui.click(SwingUtilities.getWindowAncestor(found), "Okay");
			}
		});
		// Column 4 holds the value, and its editor is a button that opens the constructor tree.
		table.editCellAt(row, 4);
		((JButton) table.getEditorComponent()).doClick();
		prompt.interrupt();
		// For the array type, the value is an array initializer whose element is built with the
		// chosen constructor.
		assertTrue(String.valueOf(table.getValueAt(row, 4)),
				String.valueOf(table.getValueAt(row, 4)).startsWith("new net.jini.core.entry.Entry[] {new net.jini.lookup.entry.Name("));
		dlg.dispose();
	}
}
