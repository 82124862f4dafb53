package org.mellenor.projects.lamplighter.configuration.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.projects.lamplighter.Gui;
import org.mellenor.projects.lamplighter.configuration.scan.ComponentTemplate;
import org.mellenor.projects.lamplighter.configuration.scan.TemplateDB;

public class ComponentDefinitionDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		Gui.temporaryHome(tmp);
		ComponentDefinitionDialog dlg = new ComponentDefinitionDialog();
		assertEquals("New...", dlg.componentName.getItemAt(0));
		assertEquals(5, dlg.componentName.getItemCount());
		dlg.componentName.setSelectedItem("com.sun.jini.reggie");
		JTable table = (JTable) Gui.find(dlg, JTable.class, null);
		assertEquals(5, table.getRowCount());

		ConfigurationDialogTest.answerInput("extra");
		Gui.click(dlg, "Add Entry");
		ConfigurationDialogTest.answerInput("java.util.Date");
		table.getModel().setValueAt("Custom...", row(table, "extra"), 1);
		table.getModel().setValueAt(Boolean.TRUE, row(table, "extra"), 3);
		table.setRowSelectionInterval(row(table, "serverExporter"), row(table, "serverExporter"));
		Gui.click(dlg, "Remove");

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
		dlg.componentName.setSelectedItem("com.sun.jini.reggie");
		ConfigurationDialogTest.answerInput("");
		Gui.click(dlg, "Copy");
		assertTrue(dlg.componentName.isEnabled());

		dlg.componentName.setSelectedItem("com.sun.jini.reggie");
		File exported = new File(tmp.getRoot(), "reggie.template");
		DownloadDialogTest.choose(exported);
		Gui.click(dlg, "Export");
		ConfigurationDialogTest.answerInput("");
		Gui.click(dlg, "Delete");
		assertEquals(4, dlg.componentName.getItemCount());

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
		prompt.interrupt();
		assertNull(asked[0], asked[0]);
		TemplateDB restarted = new TemplateDB();
		restarted.load();
		assertEquals(4, restarted.getTemplateNames().length);
		assertEquals(5, restarted.getComponentTemplate("com.sun.jini.reggie").getEntryTemplates().size());
		assertEquals(5, dlg.componentName.getItemCount());
		dlg.dispose();
	}
}
