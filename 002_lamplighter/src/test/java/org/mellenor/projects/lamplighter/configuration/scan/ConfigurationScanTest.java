/*
 * Tests the configuration scanner against the sample file: parsing through ConfigurationHandler, a
 * scan that is reconstituted and parsed again, each template default fed to River's own parser,
 * and DocGenerate's printed HTML. Paths such as src/samplefile.config are relative, so the tests
 * expect to run from the module folder. The round-trip test also keeps River's ConfigurationFile
 * as the judge of whether generated text is a valid configuration.
 */
package org.mellenor.projects.lamplighter.configuration.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.projects.lamplighter.Gui;
import org.mellenor.projects.lamplighter.configuration.DocGenerate;

public class ConfigurationScanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a handler for a path, parses it, and returns the resulting scan; getScan is read only
	 * after parse has run.
	 */
	static ConfigurationFileScan parse(String file) throws Exception {
		ConfigurationHandler handler = new ConfigurationHandler(file);
		handler.parse();
		return handler.getScan();
	}

	@Test
	public void theSampleIsReadWithItsImportsIncludesComponentsEntriesAndComments() throws Exception {
		ConfigurationFileScan scan = parse("src/samplefile.config");
		assertEquals(Arrays.asList(new String[] {"net.jini.jeri.BasicILFactory", "net.jini.jeri.BasicJeriExporter",
				"net.jini.jeri.tcp.TcpServerEndpoint"}), Arrays.asList(scan.getImports()));
		assertEquals(Arrays.asList(new String[] {"common.config"}), Arrays.asList(scan.getIncludes()));
		// Comparing the key set's string also pins the order, so reggie must come before outrigger
		// as in the file.
		assertEquals("[com.sun.jini.reggie, com.sun.jini.outrigger]", scan.getComponents().keySet().toString());
		ConfigurationComponent reggie = (ConfigurationComponent) scan.getComponents().get("com.sun.jini.reggie");
		assertEquals(Arrays.asList(new String[] {"initialMemberGroups", "persistenceDirectory", "serverExporter"}),
				Arrays.asList(reggie.getEntryNames()));
		// The assigned expression is kept as source text, with its spaces and quotes as written.
		assertEquals("new String[] { \"public\" }", reggie.getEntry("initialMemberGroups").getAssignedexpression());
		assertEquals("Where the lookup service keeps its state", reggie.getEntry("persistenceDirectory").getComment());
	}

	/** River's own parser, as the configuration editor's Check runs it; it throws on a fault. */
	static void riverAccepts(String text) throws Exception {
		// The empty options array means no overrides, so only the text itself is checked.
		new ConfigurationFile(new StringReader(text), new String[0]);
	}

	@Test
	public void reconstitutingAndParsingAgainKeepsEverythingAndRiverAcceptsTheText() throws Exception {
		// A second block of a component, and a value over two lines with a comment in it.
		File file = tmp.newFile("sample.config");
		// Appends a second outrigger block to the sample text and writes the result as UTF-8 into
		// the temporary folder.
		Files.write(file.toPath(), (new String(Files.readAllBytes(new File("src/samplefile.config").toPath()), "UTF-8")
				+ "\ncom.sun.jini.outrigger {\n    serverExporter = new BasicJeriExporter( // the endpoint\n"
				+ "        TcpServerEndpoint.getInstance(0), new BasicILFactory());\n}\n").getBytes("UTF-8"));
		ConfigurationFileScan scan = new ConfigurationFileScan(file.getPath());
		ConfigurationComponent outrigger = (ConfigurationComponent) scan.getComponents().get("com.sun.jini.outrigger");
		// The second block's serverExporter joins the first block's initialLookupGroups under the
		// one outrigger component, so the entries of both blocks merge.
		assertEquals(Arrays.asList(new String[] {"initialLookupGroups", "serverExporter"}), Arrays.asList(outrigger.getEntryNames()));
		// The added component exists only in memory, so the reread file shows whether reconstitute
		// writes new components as well as scanned ones.
		ConfigurationComponent added = new ConfigurationComponent("net.jini.lookup.JoinManager");
		added.addEntry(new ConfigurationEntry("Type: long<br>\n", "maxLeaseDuration", "300000L"));
		scan.addComponent(added);
		File again = tmp.newFile("again.config");
		FileWriter w = new FileWriter(again);
		w.write(scan.reconstitute());
		w.close();
		// River is given the same text that was written to the file.
		riverAccepts(scan.reconstitute());
		// The file is reread through ConfigurationHandler rather than the ConfigurationFileScan
		// constructor, so two parsing paths must agree.
		ConfigurationFileScan reread = parse(again.getPath());
		assertEquals(Arrays.asList(scan.getImports()), Arrays.asList(reread.getImports()));
		assertEquals(Arrays.asList(scan.getIncludes()), Arrays.asList(reread.getIncludes()));
		assertEquals(scan.getComponents().keySet(), reread.getComponents().keySet());
		// Each component is matched by name in the reread scan, then compared entry by entry on
		// comment and expression.
		for (Iterator iter = scan.getComponents().values().iterator(); iter.hasNext();) {
			ConfigurationComponent c = (ConfigurationComponent) iter.next();
			ConfigurationComponent r = (ConfigurationComponent) reread.getComponents().get(c.getComponentName());
			assertEquals(Arrays.asList(c.getEntryNames()), Arrays.asList(r.getEntryNames()));
			String[] names = c.getEntryNames();
			for (int i = 0; i < names.length; i++) {
				assertEquals(c.getEntry(names[i]).getComment(), r.getEntry(names[i]).getComment());
				assertEquals(c.getEntry(names[i]).getAssignedexpression(), r.getEntry(names[i]).getAssignedexpression());
			}
		}
	}

	@Test
	public void riverAcceptsEveryDefaultOfTheTemplatesInItsComponent() throws Exception {
		// Points the home folder at the temporary folder, so TemplateDB loads and stores its
		// templates there.
		Gui.temporaryHome(tmp);
		TemplateDB db = new TemplateDB();
		db.load();
		String[] components = db.getTemplateNames();
		for (int c = 0; c < components.length; c++) {
			Collection entries = db.getComponentTemplate(components[c]).getEntryTemplates().values();
			for (Iterator iter = entries.iterator(); iter.hasNext();) {
				EntryTemplate entry = (EntryTemplate) iter.next();
				// Builds a one-entry configuration, for example "com.sun.jini.reggie {" then
				// "initialMemberGroups = <default>;" then "}", from the template's name and
				// initial assignment.
				String text = components[c] + " {\n    " + entry.getName() + " = " + entry.getInitialAssignment() + ";\n}\n";
				try {
					riverAccepts(text);
				} catch (ConfigurationException e) {
					// The failure carries the rejected text, so the message shows which default
					// River refused.
					throw new AssertionError(text + e);
				}
			}
		}
	}

	@Test
	public void docGeneratePrintsATableOfEachComponentsEntries() {
		// Gui.printed runs the block and returns what it printed, which here is DocGenerate's HTML
		// for the sample file.
		String html = Gui.printed(new Runnable() {
			public void run() {
				DocGenerate.main(new String[] {"src/samplefile.config"});
			}
		});
		assertTrue(html, html.contains("<h2>com.sun.jini.reggie</h2>"));
		// Each entry becomes a row of name, assigned expression and comment.
		assertTrue(html, html.contains("<tr><td>persistenceDirectory</td><td>\"reggie_log\"</td><td>Where the lookup service keeps its state</td></tr>"));
		assertTrue(html, html.contains("<h2>com.sun.jini.outrigger</h2>"));
		// The document must end closed, after the last component's table.
		assertTrue(html, html.trim().endsWith("</body></html>"));
	}
}
