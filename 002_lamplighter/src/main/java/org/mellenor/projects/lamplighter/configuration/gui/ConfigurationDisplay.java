/*
 * A JPanel subclass that adds no fields or methods of its own.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import javax.swing.JPanel;

public class ConfigurationDisplay extends JPanel {
}
