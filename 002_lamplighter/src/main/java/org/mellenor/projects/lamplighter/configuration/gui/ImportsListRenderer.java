package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Shows an import the checker found faulty in white on red, with the warning icon.
 */
public class ImportsListRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (((ImportValue) value).isInError) {
			setBackground(Color.RED);
			setForeground(Color.WHITE);
			setIcon(new ImageIcon(getClass().getResource("images/warningsmall.png")));
		}
		return this;
	}
}
