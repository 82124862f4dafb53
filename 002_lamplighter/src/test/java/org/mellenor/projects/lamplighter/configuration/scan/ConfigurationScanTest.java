package org.mellenor.projects.lamplighter.configuration.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.projects.lamplighter.Gui;
import org.mellenor.projects.lamplighter.configuration.DocGenerate;

public class ConfigurationScanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		assertEquals("[com.sun.jini.reggie, com.sun.jini.outrigger]", scan.getComponents().keySet().toString());
		ConfigurationComponent reggie = (ConfigurationComponent) scan.getComponents().get("com.sun.jini.reggie");
		assertEquals(Arrays.asList(new String[] {"initialMemberGroups", "persistenceDirectory", "serverExporter"}),
				Arrays.asList(reggie.getEntryNames()));
		assertEquals("new String[] { \"public\" }", reggie.getEntry("initialMemberGroups").getAssignedexpression());
		assertEquals("Where the lookup service keeps its state", reggie.getEntry("persistenceDirectory").getComment());
	}

	@Test
	public void reconstitutingAndParsingAgainKeepsEverything() throws Exception {
		ConfigurationFileScan scan = new ConfigurationFileScan("src/samplefile.config");
		ConfigurationComponent added = new ConfigurationComponent("net.jini.lookup.JoinManager");
		added.addEntry(new ConfigurationEntry("Type: long<br>\n", "maxLeaseDuration", "300000L"));
		scan.addComponent(added);
		File again = tmp.newFile("again.config");
		FileWriter w = new FileWriter(again);
		w.write(scan.reconstitute());
		w.close();
		ConfigurationFileScan reread = parse(again.getPath());
		assertEquals(Arrays.asList(scan.getImports()), Arrays.asList(reread.getImports()));
		assertEquals(Arrays.asList(scan.getIncludes()), Arrays.asList(reread.getIncludes()));
		assertEquals(scan.getComponents().keySet(), reread.getComponents().keySet());
		for (Iterator iter = scan.getComponents().values().iterator(); iter.hasNext();) {
			ConfigurationComponent c = (ConfigurationComponent) iter.next();
			ConfigurationComponent r = (ConfigurationComponent) reread.getComponents().get(c.getComponentName());
			assertEquals(Arrays.asList(c.getEntryNames()), Arrays.asList(r.getEntryNames()));
			String[] names = c.getEntryNames();
			for (int i = 0; i < names.length; i++) {
				assertEquals(c.getEntry(names[i]).getComment(), r.getEntry(names[i]).getComment());
				assertEquals(c.getEntry(names[i]).getAssignedexpression().replaceAll("\\s+", " "),
						r.getEntry(names[i]).getAssignedexpression());
			}
		}
		// One entry a line, so a line number names one entry.
		assertTrue(scan.reconstitute(), scan.reconstitute().contains(
				"    serverExporter = new BasicJeriExporter(TcpServerEndpoint.getInstance(0), new BasicILFactory());\n"));
	}

	@Test
	public void docGeneratePrintsATableOfEachComponentsEntries() {
		String html = Gui.printed(new Runnable() {
			public void run() {
				DocGenerate.main(new String[] {"src/samplefile.config"});
			}
		});
		assertTrue(html, html.contains("<h2>com.sun.jini.reggie</h2>"));
		assertTrue(html, html.contains("<tr><td>persistenceDirectory</td><td>\"reggie_log\"</td><td>Where the lookup service keeps its state</td></tr>"));
		assertTrue(html, html.contains("<h2>com.sun.jini.outrigger</h2>"));
		assertTrue(html, html.trim().endsWith("</body></html>"));
	}
}
