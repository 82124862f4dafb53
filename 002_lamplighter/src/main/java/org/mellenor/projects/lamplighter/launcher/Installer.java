/*
 * Holds no state or behaviour; construction only runs the Object constructor.
 */
package org.mellenor.projects.lamplighter.launcher;

public class Installer {

	/**
	 * Constructor.
	 */
	public Installer() {
		super();
	}

}
