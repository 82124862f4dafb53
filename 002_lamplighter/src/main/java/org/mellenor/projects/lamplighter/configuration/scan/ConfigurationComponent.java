package org.mellenor.projects.lamplighter.configuration.scan;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A component block of a configuration file: its name and its entries, keyed by variable name in
 * file order.
 */
public class ConfigurationComponent {
	private String componentName;
	private HashMap entries = new LinkedHashMap();

	public ConfigurationComponent(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentName() {
		return componentName;
	}

	public HashMap getEntries() {
		return entries;
	}

	public String[] getEntryNames() {
		return (String[]) entries.keySet().toArray(new String[entries.size()]);
	}

	public ConfigurationEntry getEntry(String name) {
		return (ConfigurationEntry) entries.get(name);
	}

	public void addEntry(ConfigurationEntry entry) {
		entries.put(entry.getVariable(), entry);
	}

	public void removeEntry(String name) {
		entries.remove(name);
	}
}
