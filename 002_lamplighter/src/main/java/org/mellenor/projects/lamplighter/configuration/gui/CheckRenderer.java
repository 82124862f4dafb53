/*
 * Renders a table cell as a centred check box, with one component reused for every cell.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a check box.
 */
public class CheckRenderer extends JCheckBox implements TableCellRenderer {

	public CheckRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Only Boolean.TRUE ticks the box; null or any other value leaves it clear.
		setSelected(Boolean.TRUE.equals(value));
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}
}
