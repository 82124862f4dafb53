package org.mellenor.projects.lamplighter.configuration.scan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a Jini configuration file holds: its imports, the files it includes and its components in
 * file order. Includes are not part of Jini's syntax, so each is kept as a comment line that Jini
 * ignores and ConfigurationHandler reads back.
 */
public class ConfigurationFileScan {
	static final String INCLUDE = "//#include ";

	private Map components = new LinkedHashMap();
	private List imports = new ArrayList();
	private List includes = new ArrayList();

	public ConfigurationFileScan() {
	}

	/**
	 * Reads the file as ConfigurationHandler does; a read failure is printed and leaves the scan
	 * empty.
	 */
	public ConfigurationFileScan(String filename) {
		ConfigurationHandler handler = new ConfigurationHandler(filename);
		try {
			handler.parse();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ConfigurationFileScan scan = handler.getScan();
		components = scan.components;
		imports = scan.imports;
		includes = scan.includes;
	}

	public Map getComponents() {
		return components;
	}

	public void addComponent(ConfigurationComponent component) {
		components.put(component.getComponentName(), component);
	}

	public String[] getImports() {
		return (String[]) imports.toArray(new String[imports.size()]);
	}

	public void addImport(String name) {
		imports.add(name);
	}

	public void removeImport(String name) {
		imports.remove(name);
	}

	public String[] getIncludes() {
		return (String[]) includes.toArray(new String[includes.size()]);
	}

	public void addInclude(String location) {
		includes.add(location);
	}

	public void removeInclude(String location) {
		includes.remove(location);
	}

	/**
	 * The file's text again: imports, includes, then each component block with its entries, each
	 * value with its line breaks as read and its comment on the lines before it.
	 */
	public String reconstitute() {
		StringBuffer b = new StringBuffer();
		for (Iterator iter = imports.iterator(); iter.hasNext();) {
			b.append("import " + iter.next() + ";\n");
		}
		for (Iterator iter = includes.iterator(); iter.hasNext();) {
			b.append(INCLUDE + iter.next() + "\n");
		}
		for (Iterator iter = components.values().iterator(); iter.hasNext();) {
			ConfigurationComponent component = (ConfigurationComponent) iter.next();
			b.append("\n" + component.getComponentName() + " {\n");
			for (Iterator entries = component.getEntries().values().iterator(); entries.hasNext();) {
				ConfigurationEntry entry = (ConfigurationEntry) entries.next();
				if (entry.getComment() != null && entry.getComment().length() > 0) {
					String[] lines = entry.getComment().split("\n", -1);
					for (int i = 0; i < lines.length; i++) {
						b.append("    //" + (lines[i].length() > 0 ? " " + lines[i] : "") + "\n");
					}
				}
				String expression = entry.getAssignedexpression() == null ? "" : entry.getAssignedexpression();
				b.append("    " + entry.getVariable() + " = " + expression.trim() + ";\n");
			}
			b.append("}\n");
		}
		return b.toString();
	}
}
