package org.mellenor.projects.lamplighter.configuration.gui;

/**
 * Implements the elements used in the {@link org.mellenor.projects.lamplighter.configuration.gui.ImportsPanel} list.
 */
public class ImportValue {
	/**
	 * Used to indicate were there a problem importing this value. This property is used by the
	 * {@link org.mellenor.projects.lamplighter.configuration.gui.ImportsListRenderer} to provide
	 * user feedback when compiling the configuration file.
	 */
	public boolean isInError = false;
	
	/**
	 * The name of the import.
	 */
	public String importName;
	
	/**
	 * Constructor that initializes the import name.
	 * @param name the name of the import
	 */
	public ImportValue(String name) {
		// isInError starts false for every new value.
		this.importName = name;
	}
	
	/**
	 * Returns the name of the import as the string value.
	 * @return String
	 */
	@Override
	public String toString() {
		// A null importName makes this return null.
		return importName;
	}
}
