package org.mellenor.projects.lamplighter.configuration.scan;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Models a component 
 * 
 *
 */
public class ComponentTemplate implements Serializable {

	/**
	 * Fixed so that objects already written to templates.db or to exported files still
	 * deserialize.
	 */
	public static final long serialVersionUID = 7542926630105132742L;

	private String componentName;
	private Map entryTemplates;
	private String version;
	
	public String getVersion() {
		// An unset version reads as "1.0.0" and is kept from then on.
		if (version == null) version = "1.0.0";
		
		return version;
	}
	
	public void setVersion(String versionNumber) {
		this.version = versionNumber;
	}

	public ComponentTemplate() {
		// TreeMap keeps entries sorted by name, which gives getEntryAt and the table a stable row
		// order.
		entryTemplates = new TreeMap();
	}
	
	public ComponentTemplate(String componentName) {
		this();
		this.componentName = componentName;
	}
	
	/**
	 * Adds an entry template to this ComponentTemplate
	 * 
	 * @param t Adds an entry template to this ComponentTemplate
	 */
	public void addTemplate(EntryTemplate t) {
		// Keyed by entry name, so a duplicate name replaces the earlier entry. A TreeMap with
		// natural ordering rejects a null name.
		entryTemplates.put(t.getName(),t);
	}
	
	/**
	 * Removes the template with the supplied unique name
	 * 
	 * @param name The unique name of the entry
	 */
	public void removeTemplate(String name) {
		entryTemplates.remove(name);
	}
	
	/**
	 * Returns an entry template for a particular name or null if not found
	 * 
	 * @param name The unique name of the entry
	 * @return The entry template asociated with the name
	 */
	public EntryTemplate getTemplate(String name) {
		return (EntryTemplate) entryTemplates.get(name);
	}

	public Map getEntryTemplates() {
		// Returns the internal map itself, so changes made through it change this template.
		return entryTemplates;
	}

	/**
	 * Gets the component name for this template. Typically this is the full
	 * class name
	 * 
	 * @return Returns the componentName.
	 */
	public String getComponentName() {
		return componentName;
	}
	
	/**
	 * Returns the entry at a particular index
	 * 
	 * @param index The index
	 * @return The EntryTemplate or null if the index was out of range
	 */
	public EntryTemplate getEntryAt(int index) {
		int count = 0;
		
		// An empty map returns null for index 0, so next() is never called on an empty iterator.
		// Callers must pass a non-negative index.
		if (index >= entryTemplates.size()) {
			System.out.println("Out of range...returning");
			return null;
		}
		
		EntryTemplate currentTemplate = null;
			
		Iterator iter = entryTemplates.entrySet().iterator();
		
		// Walks from the start, so the cost grows with the index. For index 2, entries 0, 1 and 2
		// are read: the comparison uses count before it is incremented.
		do {
			Map.Entry entr = (Map.Entry) iter.next();
			currentTemplate = (EntryTemplate) entr.getValue();
		} while (count++ != index);
		
		return currentTemplate;
	}

	public int getEntryCount() {
		return entryTemplates.size();
	}

	/**
	 * @param componentName The componentName to set.
	 */
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
}
