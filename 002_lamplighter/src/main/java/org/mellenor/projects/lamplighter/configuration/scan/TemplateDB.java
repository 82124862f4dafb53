/*
 * Holds component templates in a map sorted by name and persists it with Java serialization to
 * templates.db in the .lamplighter folder under the user's home. load reads that map. When the
 * file is absent, cannot be read or holds null, load rebuilds the map from the bundled
 * templates.xml, which TemplateHandler parses, and then writes it back with store. importTemplate
 * and exportTemplate move single templates to and from any file. Every read goes through
 * openTemplateStream. The map stays null until load or addTemplate runs.
 */
package org.mellenor.projects.lamplighter.configuration.scan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class TemplateDB {
	/**
	 * These JDK types, together with the scan package's own classes, are the only classes a
	 * template stream may resolve.
	 */
	private static final Collection TEMPLATE_STREAM_CLASSES = Arrays
			.asList(new String[] { "java.lang.String", "java.lang.Boolean",
					"java.lang.Number", "java.lang.Integer", "java.lang.Long",
					"java.util.TreeMap" });

	/**
	 * Keyed by component name.
	 */
	Map templates;

	private static ObjectInputStream openTemplateStream(InputStream in)
			throws IOException {
		// Keeps the trailing dot, e.g. "org.mellenor.projects.lamplighter.configuration.scan.", so
		// names in other packages that merely share the prefix do not match.
		final String pkg = ComponentTemplate.class.getName().substring(0,
				ComponentTemplate.class.getName().lastIndexOf('.') + 1);
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// A name passes if it sits directly in the scan package or is in the list. No
				// further dot may follow the prefix, so "...scan.EntryTemplate" resolves, while
				// "...scan.sub.X" and "java.util.HashMap" are rejected.
				if (!(name.startsWith(pkg) && name.indexOf('.', pkg.length()) < 0)
						&& !TEMPLATE_STREAM_CLASSES.contains(name)) {
					throw new InvalidClassException(name,
							"Unexpected class in template stream");
				}
				return super.resolveClass(desc);
			}
		};
	}

	public String[] getTemplateNames() {
		Collection c = templates.values();

		String returnValues[] = new String[c.size()];

		int loop = 0;
		for (Iterator iter = c.iterator(); iter.hasNext();) {
			ComponentTemplate ct = (ComponentTemplate) iter.next();
			returnValues[loop++] = ct.getComponentName();
		}

		return returnValues;
	}

	/**
	 * Loads the templates DB and, if none is found or it can't be read,
	 * restores the defaults from templates.xml
	 * 
	 */
	public void load() throws IOException {
		System.out.println("Loading template DB");
		File lamplightersettings = new File(System.getProperty("user.home")
				+ File.separator + ".lamplighter");

		File f = new File(lamplightersettings, "templates.db");

		if (f.exists()) {
			InputStream in = new BufferedInputStream(new FileInputStream(f));

			try {
				// An empty or corrupt stream header fails here and restores the defaults too.
				ObjectInputStream ois = openTemplateStream(in);
				// A stream holding anything other than a TreeMap fails this cast, and the catch
				// below restores the defaults.
				templates = (TreeMap) ois.readObject();
				
				if (templates == null) {
					System.out.println("Initialising template database");
					try {
						importXML(getClass().getResourceAsStream("templates.xml"));
						store();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else {
					System.out.println("Templates loaded");
				}
			} catch (Exception e) {
				System.out
						.println("Problem during loading restoring defaults");
				
				try {
					importXML(getClass().getResourceAsStream("templates.xml"));
					store();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			// Reached after either branch, because both the success path and the fallback swallow
			// their exceptions.
			in.close();
		} else {
			try {
				importXML(getClass().getResourceAsStream("templates.xml"));
				store();	
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each parsed template goes through addTemplate, so a template with the same component name
	 * replaces the one already stored.
	 */
	public void importXML(InputStream stream) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Don't resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		SAXParser parser = factory.newSAXParser();

		TemplateHandler saxhandler = new TemplateHandler();

		// parse drives TemplateHandler's element callbacks, and the handler collects the templates
		// it builds.
		parser.parse(stream, saxhandler);

		List l = saxhandler.getImportedTemplates();

		for (int i = 0; i < l.size(); i++) {
			ComponentTemplate ct = (ComponentTemplate) l.get(i);
			System.out.println("Adding template: " + ct.getComponentName());

			addTemplate(ct);
		}
	}

	public ComponentTemplate getComponentTemplate(String name) {
		return (ComponentTemplate) templates.get(name);
	}

	public void addTemplate(ComponentTemplate c) {
		// Lazily creates the map, so importXML works before any load.
		if (templates == null) {
			templates = new TreeMap();
		}

		templates.put(c.getComponentName(), c);
	}

	public void removeTemplate(String name) {
		templates.remove(name);
	}

	/**
	 * Creates the settings folder if needed and overwrites templates.db with the whole map.
	 */
	public void store() throws IOException {
		File lamplightersettings = new File(System.getProperty("user.home")
				+ File.separator + ".lamplighter");

		if (!lamplightersettings.exists()) {
			lamplightersettings.mkdirs();
		}

		File f = new File(lamplightersettings, "templates.db");

		ObjectOutputStream oos = new ObjectOutputStream(
				new BufferedOutputStream(new FileOutputStream(f)));

		try {
			System.out.println("Writing templates");
			// A write failure is printed rather than thrown, and the stream is still closed below.
			oos.writeObject(templates);
			oos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		oos.close();
	}

	/**
	 * Always returns true. It only adds the template to the map without storing it.
	 */
	public boolean addExternalTemplate(ComponentTemplate ct) {
		addTemplate(ct);
		return true;
	}

	public boolean importTemplate(String location) {
		File f = new File(location);

		ObjectInputStream ois;
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			ois = openTemplateStream(in);

			// A file written by exportTemplate holds a single ComponentTemplate, which is what
			// this reads.
			ComponentTemplate ct = (ComponentTemplate) ois.readObject();
			ois.close();

			addExternalTemplate(ct);
			return true;
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} catch (ClassCastException e) {
			// Another object, such as the map in templates.db, is not a template.
			e.printStackTrace();
		} finally {
			// Closes the file stream even when opening the object stream fails.
			if (in != null) try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return false;
	}

	public boolean exportTemplate(String name, String location) {
		File f = new File(location);

		try {
			// An unknown name returns false, before the file is touched.
			ComponentTemplate ct = getComponentTemplate(name);

			if (ct == null)
				return false;

			// Writes one template unbuffered, in the form importTemplate reads back.
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(f));

			oos.writeObject(ct);
			oos.flush();
			oos.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return false;
		} catch (IOException e) {

			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Parses a fixed file into a fresh database and prints each template it adds, without storing
	 * the result.
	 */
	public static void main(String args[]) {
		TemplateDB db = new TemplateDB();

		try {
			db.importXML(new FileInputStream("d:\\templates.xml"));
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
