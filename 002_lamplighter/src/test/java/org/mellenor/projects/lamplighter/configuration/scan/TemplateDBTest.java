/*
 * Checks TemplateDB under a temporary home folder. On a first load the default templates are
 * present with their types and optional flags, and a stored user template loads again with its
 * flag. A stored file holding other classes, or an empty stored file, falls back to the defaults.
 * Import and export round-trip one template and refuse a stream of another class.
 */
package org.mellenor.projects.lamplighter.configuration.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.projects.lamplighter.Gui;

public class TemplateDBTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void defaultsAreImportedAndStoredTemplatesLoadAgain() throws Exception {
		Gui.temporaryHome(tmp);
		TemplateDB db = new TemplateDB();
		db.load();
		assertTrue(Arrays.asList(db.getTemplateNames()).contains("com.sun.jini.reggie"));
		EntryTemplate groups = db.getComponentTemplate("com.sun.jini.reggie").getTemplate("initialMemberGroups");
		assertEquals("String[]", groups.getType());
		// initialMemberGroups is required while serverExporter is optional; both flags come from
		// the defaults.
		assertFalse(groups.isOptional());
		assertTrue(db.getComponentTemplate("com.sun.jini.reggie").getTemplate("serverExporter").isOptional());

		ComponentTemplate mine = new ComponentTemplate("Mine");
		EntryTemplate entry = new EntryTemplate();
		entry.setName("port");
		entry.setOptional(true);
		mine.addTemplate(entry);
		db.addTemplate(mine);
		db.store();
		// A fresh TemplateDB has to read back what store wrote, so the optional flag is shown to
		// survive a store.
		TemplateDB again = new TemplateDB();
		again.load();
		assertTrue(again.getComponentTemplate("Mine").getTemplate("port").isOptional());
	}

	@Test
	public void streamsHoldingOtherClassesAreRefused() throws Exception {
		File home = Gui.temporaryHome(tmp);
		// A map holding a Date is a stream of a class the loader refuses.
		TreeMap bad = new TreeMap();
		bad.put("when", new Date());
		new File(home, ".lamplighter").mkdirs();
		// Overwrites the stored templates at .lamplighter/templates.db under the home folder,
		// where load reads them.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(home, ".lamplighter/templates.db")));
		out.writeObject(bad);
		out.close();
		TemplateDB db = new TemplateDB();
		db.load();
		// Loading falls back to the defaults rather than failing, and nothing from the refused map
		// appears.
		assertNotNull("defaults restored", db.getComponentTemplate("com.sun.jini.reggie"));
		assertNull(db.getComponentTemplate("when"));

		// An empty file, as an interrupted store leaves it, has no stream header at all.
		new FileOutputStream(new File(home, ".lamplighter/templates.db")).close();
		TemplateDB fromEmpty = new TemplateDB();
		fromEmpty.load();
		assertNotNull("defaults restored", fromEmpty.getComponentTemplate("com.sun.jini.reggie"));

		File exported = tmp.newFile("reggie.template");
		// Export, remove and import round-trip the reggie template, each import or export
		// returning true on success.
		assertTrue(db.exportTemplate("com.sun.jini.reggie", exported.getPath()));
		db.removeTemplate("com.sun.jini.reggie");
		assertTrue(db.importTemplate(exported.getPath()));
		assertNotNull(db.getComponentTemplate("com.sun.jini.reggie"));

		File date = tmp.newFile("date.template");
		out = new ObjectOutputStream(new FileOutputStream(date));
		out.writeObject(new Date());
		out.close();
		// A stream holding a Date is refused, and importTemplate returns false.
		assertFalse(db.importTemplate(date.getPath()));
	}
}
