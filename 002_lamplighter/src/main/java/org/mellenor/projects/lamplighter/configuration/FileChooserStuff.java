/*
 * Opens a file chooser whose label fonts GuiUtils has set, then exits the VM once the dialog
 * closes.
 */
package org.mellenor.projects.lamplighter.configuration;

import javax.swing.JFileChooser;

import org.mellenor.projects.lamplighter.configuration.gui.GuiUtils;

public class FileChooserStuff {

	public static void main(String args[]) {
		JFileChooser jf = new JFileChooser();
		
		jf.getComponents();
		
        GuiUtils.setLabelFonts(jf);
		
		
		jf.showOpenDialog(null);
		
		System.exit(0);
	}
}
