/*
 * Drives the launcher's Swing parts without showing them. The script-variable panel and dialog
 * write edits into the map they were given. The readme dialog loads a page, and PatternTest prints
 * the link it finds. Gui.find locates a component of a given class inside each window.
 */
package org.mellenor.projects.lamplighter.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;
import org.mellenor.projects.lamplighter.Gui;
import org.mellenor.projects.lamplighter.installer.Pair;
import org.mellenor.projects.lamplighter.installer.gui.themes.BlackTheme;

public class LauncherWindowsTest {

	/**
	 * Each Pair holds a variable name and its description.
	 */
	static ArrayList vars() {
		ArrayList vars = new ArrayList();
		vars.add(new Pair("JINI_HOME", "Jini home directory"));
		vars.add(new Pair("LOGLEVEL", "Logging level"));
		return vars;
	}

	@Test
	public void scriptVarsPanelKeepsTypedAndSetValues() {
		ScriptVarsPanel panel = new ScriptVarsPanel(new BlackTheme(), "instlib/logo");
		HashMap values = new HashMap();
		values.put("JINI_HOME", "/usr/local/jini");
		// The map passed in is the one later edits write into, so the test reads it directly
		// afterwards.
		panel.setScriptVarList(vars(), values);
		JTextField jiniHome = (JTextField) Gui.find(panel, JTextField.class, null);
		assertEquals("/usr/local/jini", jiniHome.getText());
		jiniHome.setText("/opt/jini");
		// Firing the field's first action listener by hand stands in for pressing Enter in it.
		jiniHome.getActionListeners()[0].actionPerformed(new ActionEvent(jiniHome, ActionEvent.ACTION_PERFORMED, ""));
		// A variable outside the list can still be set and is returned by getVariables.
		panel.setScriptVar("serviceui", "/opt/serviceui.jar");
		assertEquals("/opt/jini", values.get("JINI_HOME"));
		assertEquals("/opt/serviceui.jar", panel.getVariables().get("serviceui"));
	}

	@Test
	public void scriptVarsDialogEditsOnlyTheValueColumn() {
		ScriptVarsDialog dlg = new ScriptVarsDialog();
		HashMap values = new HashMap();
		dlg.setScriptVarList(vars(), values);
		JTable table = (JTable) Gui.find(dlg, JTable.class, null);
		// Column 1 shows the description and column 2 holds the editable value.
		assertEquals("Logging level", table.getValueAt(1, 1));
		assertTrue(table.getModel().isCellEditable(1, 2) && !table.getModel().isCellEditable(1, 1));
		table.getModel().setValueAt("DEBUG", 1, 2);
		assertEquals("DEBUG", dlg.getVariables().get("LOGLEVEL"));

		// A value still being typed when Okay is pressed is kept.
		table.editCellAt(0, 2);
		((JTextField) table.getEditorComponent()).setText("/opt/jini");
		// Pressing Okay has to commit the cell still being edited, or the typed path would be
		// lost.
		Gui.click(dlg, "Okay");
		assertEquals("/opt/jini", dlg.getVariables().get("JINI_HOME"));
	}

	@Test
	public void readmeDialogShowsTheGivenPage() throws Exception {
		ReadmeDialog dlg = new ReadmeDialog();
		dlg.setTheme(new BlackTheme());
		dlg.init("prerequisites.html");
		dlg.setPage(new File("../examples/sample/prerequisites.html").toURI().toURL());
		JEditorPane page = (JEditorPane) Gui.find(dlg, JEditorPane.class, null);
		// The page may load in the background, so this polls up to 100 times at 100 ms, about ten
		// seconds in all.
		for (int tries = 0; tries < 100 && !text(page).contains("Greeting library 1.0"); tries++) {
			Thread.sleep(100);
		}
		assertTrue(text(page), text(page).contains("Greeting library 1.0"));
		dlg.dispose();
	}

	static String text(JEditorPane page) throws Exception {
		// Reads the whole text of the document, from offset zero to its length.
		return page.getDocument().getText(0, page.getDocument().getLength());
	}

	@Test
	public void patternTestFindsTheMirrorLink() {
		String out = Gui.printed(new Runnable() {
			public void run() {
				PatternTest.main(new String[0]);
			}
		});
		// PatternTest prints exactly one line, the first match it finds.
		assertEquals("Found: HREF=/vex/vex-1.0.0.0-win32.zip?use_mirror=voxel>", out.trim());
	}
}
