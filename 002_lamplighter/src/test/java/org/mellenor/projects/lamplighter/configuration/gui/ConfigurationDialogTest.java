/*
 * Opens the configuration dialog on small files written to the temporary folder, or on
 * src/samplefile.config. It checks the Check button's verdicts, that edits are saved back to the
 * file, and that closed prompts change nothing. Helpers reach into the dialog: panel returns the
 * file panel inside the selected tab, and label finds an entry's LabelPanel by its text.
 * answerInput and choose answer a modal prompt through a Gui thread, which is started before the
 * click that opens it. Saved results are checked by scanning the file again with
 * ConfigurationFileScan.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.projects.lamplighter.Gui;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationComponent;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationFileScan;

public class ConfigurationDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text to a new file in the temporary folder and returns it, so each case gets a
	 * file of its own.
	 */
	File file(String text) throws Exception {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/**
	 * The selected tab is a scroll pane wrapped around the file panel; any other tab content makes
	 * the casts fail.
	 */
	static ConfigurationFilePanel panel(ConfigurationDialog dlg) {
		JTabbedPane tabs = (JTabbedPane) Gui.find(dlg, JTabbedPane.class, null);
		return (ConfigurationFilePanel) ((JScrollPane) tabs.getSelectedComponent()).getViewport().getView();
	}

	/**
	 * Searches depth first and returns the first LabelPanel whose text matches, or null.
	 */
	static LabelPanel label(Container c, String text) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof LabelPanel && ((LabelPanel) comps[i]).getText().equals(text)) {
				return (LabelPanel) comps[i];
			}
			if (comps[i] instanceof Container && label((Container) comps[i], text) != null) {
				return label((Container) comps[i], text);
			}
		}
		return null;
	}

	/**
	 * The icon is told apart by the file name at the end of its description.
	 */
	static String checkIcon(ConfigurationDialog dlg) {
		return ((javax.swing.ImageIcon) ((JButton) Gui.find(dlg, JButton.class, "Check")).getIcon()).getDescription();
	}

	/**
	 * Answers the first option pane that shows with the text and OK, then stops.
	 */
	static void answerInput(final String text) {
		Gui.answer(JOptionPane.class, new Gui.Answer() {
			public void give(Component found) {
				((JOptionPane) found).setInputValue(text);
				((JOptionPane) found).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
			}
		});
	}

	@Test
	public void checkMarksTheFaultyEntryOrImportRedAndAGoodFileGreen() throws Exception {
		Gui.temporaryHome(tmp);
		// Each file completes this unfinished assignment differently, so only one fault differs
		// between the cases.
		String component = "\ncom.sun.jini.reggie {\n    initialMemberGroups = new String[] { \"public\" };\n    persistenceDirectory = ";
		ConfigurationDialog dlg = new ConfigurationDialog(new JFrame(), false,
				file("import net.jini.jeri.BasicILFactory;\n" + component + "new Unknown();\n}\n").getPath());
		Gui.click(dlg, "Check");
		assertTrue(checkIcon(dlg).endsWith("redbutton.png"));
		assertTrue(label(panel(dlg), "persistenceDirectory").isWarningOn());
		assertFalse(label(panel(dlg), "initialMemberGroups").isWarningOn());

		// With a valid component, the only fault is an import of a class that does not exist, and
		// the first import is marked.
		dlg = new ConfigurationDialog(new JFrame(), false, file("import net.jini.nosuch.Thing;\n" + component + "\"log\";\n}\n").getPath());
		Gui.click(dlg, "Check");
		JList imports = (JList) Gui.find(panel(dlg).getImportsPanel(), JList.class, null);
		assertTrue(((ImportValue) imports.getModel().getElementAt(0)).isInError);

		// An undefined name inside an array flags groups and leaves port alone.
		dlg = new ConfigurationDialog(new JFrame(), false, file("com.example.Service {\n    port = 4160;\n    groups = new String[] {\n"
				+ "        \"public\",\n        undefinedName\n    };\n}\n").getPath());
		Gui.click(dlg, "Check");
		assertTrue(label(panel(dlg), "groups").isWarningOn());
		assertFalse(label(panel(dlg), "port").isWarningOn());

		// The sample file has no faults, so the button turns green.
		dlg = new ConfigurationDialog(new JFrame(), false, "src/samplefile.config");
		Gui.click(dlg, "Check");
		assertTrue(checkIcon(dlg).endsWith("greenbutton.png"));
	}

	/**
	 * Selects the item in a combo box or list, then presses Okay in that same window.
	 */
	static void choose(final Class type, final Object item) {
		Gui.answer(type, new Gui.Answer() {
			public void give(Component found) {
				if (found instanceof JComboBox) {
					((JComboBox) found).setSelectedItem(item);
				} else {
					((JList) found).setSelectedValue(item, false);
				}
				Gui.click(SwingUtilities.getWindowAncestor(found), "Okay");
			}
		});
	}

	@Test
	public void editsRemovalsAndTemplateAdditionsAreSaved() throws Exception {
		Gui.temporaryHome(tmp);
		File config = tmp.newFile("edited.config");
		// Works on a copy, so saving leaves the shared sample unchanged.
		java.nio.file.Files.copy(new File("src/samplefile.config").toPath(), config.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ConfigurationDialog dlg = new ConfigurationDialog(new JFrame(), false, config.getPath());
		ConfigurationFilePanel panel = panel(dlg);

		Component[] row = label(panel, "persistenceDirectory").getParent().getComponents();
		JTextArea area = null;
		for (int i = 0; i < row.length; i++) {
			// The text area sits in the same row as the label and carries the entry's name.
			if (row[i] instanceof JTextArea && "persistenceDirectory".equals(row[i].getName())) {
				area = (JTextArea) row[i];
			}
		}
		area.setText("\"other_log\"");
		FocusListener[] listeners = area.getFocusListeners();
		// Edits are taken when the area loses focus, so the listeners are called directly instead
		// of moving focus.
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].focusLost(new FocusEvent(area, FocusEvent.FOCUS_LOST));
		}

		IncludePanel includes = (IncludePanel) Gui.find(panel, IncludePanel.class, null);
		((JList) Gui.find(includes, JList.class, null)).setSelectedIndex(0);
		Gui.click(includes, "Remove");
		assertEquals(0, panel.getScan().getIncludes().length);

		// Remove Component asks for a component name, and outrigger is removed.
		answerInput("com.sun.jini.outrigger");
		Gui.click(panel, "Remove Component");
		choose(JComboBox.class, "com.sun.jini.mahalo");
		Gui.click(panel, "Add Component");
		// mahalo comes after reggie, so an added component is appended.
		assertEquals("[com.sun.jini.reggie, com.sun.jini.mahalo]", panel.getScan().getComponents().keySet().toString());
		assertEquals(2, panel.getComponentPanels().size());

		choose(JList.class, "initialUnicastDiscoveryPort");
		// Adds the template entry to reggie, the first panel; its value 4160 and its comment come
		// from the template, as checked after saving.
		Gui.click(((ComponentPanel) panel.getComponentPanels().get(0)).getEntryPanel(), "Add Entry");

		Gui.click(dlg, "Save");
		// Manage configuration Templates opens a window holding a table; disposing it lets the
		// click return.
		Gui.answer(javax.swing.JTable.class, new Gui.Answer() {
			public void give(Component found) {
				SwingUtilities.getWindowAncestor(found).dispose();
			}
		});
		Gui.click(dlg, "Manage configuration Templates");
		ConfigurationFileScan saved = new ConfigurationFileScan(config.getPath());
		assertEquals(0, saved.getIncludes().length);
		ConfigurationComponent reggie = (ConfigurationComponent) saved.getComponents().get("com.sun.jini.reggie");
		assertEquals("\"other_log\"", reggie.getEntry("persistenceDirectory").getAssignedexpression());
		assertEquals("4160", reggie.getEntry("initialUnicastDiscoveryPort").getAssignedexpression());
		assertEquals("Type: int<br>\nPort for unicast discovery", reggie.getEntry("initialUnicastDiscoveryPort").getComment());
		ConfigurationComponent mahalo = (ConfigurationComponent) saved.getComponents().get("com.sun.jini.mahalo");
		// A component added from a template gets that template's entries, in this order.
		assertEquals(Arrays.asList(new String[] {"initialLookupGroups", "persistenceDirectory"}), Arrays.asList(mahalo.getEntryNames()));
		assertNull(saved.getComponents().get("com.sun.jini.outrigger"));

		Gui.click(dlg, "Okay");
		assertEquals(config.getAbsolutePath(), dlg.getSelectedConfigFile());
		// A new dialog lists the file chosen with Okay first, so that choice outlives the dialog.
		JList files = (JList) Gui.find(new ConfigurationDialog(new JFrame(), false), JList.class, null);
		assertEquals(config.getAbsolutePath(), files.getModel().getElementAt(0));
	}

	@Test
	public void closedPromptsAddNothing() throws Exception {
		Gui.temporaryHome(tmp);
		ConfigurationDialog dlg = new ConfigurationDialog(new JFrame(), false,
				file("import net.jini.jeri.BasicILFactory;\n//#include common.config\n\ncom.example.Service {\n    port = 4160;\n}\n").getPath());
		ConfigurationFilePanel panel = panel(dlg);
		// The imports and includes lists each start with one item from the file.
		Container[] lists = {panel.getImportsPanel(), (Container) Gui.find(panel, IncludePanel.class, null)};
		for (int i = 0; i < lists.length; i++) {
			// The Add prompt is closed, so the list keeps its single item.
			Gui.close(JOptionPane.class, 1);
			Gui.click(lists[i], "Add");
			assertEquals(1, ((JList) Gui.find(lists[i], JList.class, null)).getModel().getSize());
		}
		assertEquals(1, panel.getScan().getImports().length);
		assertEquals(1, panel.getScan().getIncludes().length);

		// A component without a template asks for comment, variable and value in turn.
		Gui.close(JOptionPane.class, 3);
		// Three closed prompts leave port as the only entry.
		Gui.click(((ComponentPanel) panel.getComponentPanels().get(0)).getEntryPanel(), "Add Entry");
		ConfigurationComponent service = (ConfigurationComponent) panel.getScan().getComponents().get("com.example.Service");
		assertEquals(Arrays.asList(new String[] {"port"}), Arrays.asList(service.getEntryNames()));
	}

	@Test
	public void clickLabelPaints() {
		BufferedImage image = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB);
		// Paints on an off-screen image; the test passes if no exception is thrown.
		new ClickLabel("Label").paint(image.getGraphics());
	}

	@Test
	public void filePanelPreviewShowsTheSample() {
		ConfigurationFilePanel.main(new String[0]);
		java.awt.Frame[] frames = java.awt.Frame.getFrames();
		// main opens a frame; the last frame listed is taken as that preview.
		ConfigurationFilePanel preview = (ConfigurationFilePanel) Gui.find(frames[frames.length - 1], ConfigurationFilePanel.class, null);
		// The sample holds two components, and outrigger is the second.
		assertEquals(2, preview.getComponentPanels().size());
		assertEquals("com.sun.jini.outrigger", ((ComponentPanel) preview.getComponentPanels().get(1)).getComponentName());
		frames[frames.length - 1].dispose();
	}
}
