/*
 * Presents the entries of one ComponentTemplate as a five-column Swing table, with one row per
 * entry in the template's name order. Cell reads and writes look the entry up by row index through
 * getEntryAt, and each edit fires a single-cell change event. The template is held by reference,
 * so addNewEntry and removeEntry change it directly and fire no event.
 */
package org.mellenor.projects.lamplighter.configuration.scan;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class ComponentTableModel extends AbstractTableModel {

	private String columnNames[] = { "Name", "Type", "Comment", "Optional",
			"Value" };

	public final static int NAME = 0;

	public final static int TYPE = 1;

	public final static int COMMENT = 2;

	public final static int OPTIONAL = 3;

	public final static int VALUE = 4;

	private ComponentTemplate template;

	public ComponentTableModel(ComponentTemplate comptmp) {
		super();
		setComponent(comptmp);
	}

	public void setComponent(ComponentTemplate comptmp) {
		this.template = comptmp;

	}

	/**
	 * The template's map is keyed by name, so adding a name that is already present replaces that
	 * entry. Adding "a" twice leaves one row.
	 */
	public void addNewEntry(String entryname) {
		EntryTemplate newTmp = new EntryTemplate();
		newTmp.setName(entryname);
		template.addTemplate(newTmp);
	}

	public void removeEntry(String entryname) {
		template.removeTemplate(entryname);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		// The row count is the size of the template's name-sorted map, so row indexes follow the
		// alphabetical order of the entry names.
		return template.getEntryCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// getEntryAt walks the sorted map from its start, so reading row 5 steps through six
		// entries. An index at or past the size yields null.
		EntryTemplate tmp = template.getEntryAt(rowIndex);

		if (tmp == null) {
			System.out.println("Why is it null?");
		}

		Object retObject = null;
		switch (columnIndex) {
		case NAME:
			retObject = tmp.getName();
			break;
		case TYPE:
			retObject = tmp.getType();
			break;

		case COMMENT:
			retObject = tmp.getComment();
			break;

		case OPTIONAL:
			retObject = new Boolean(tmp.isOptional());
			break;

		case VALUE:
			retObject = tmp.getInitialAssignment();
			break;

		}
		// Fields that are unset show as an empty string instead of null.
		if (retObject == null)
			return "";
		return retObject;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Indicates that all cells are editable.
	 */

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		EntryTemplate tmp = template.getEntryAt(rowIndex);

		if (tmp == null) {
			System.out.println("Why is it null?");
		}

		switch (columnIndex) {
		case NAME:
			// Entries are keyed by name, so the entry is filed again under its new one.
			template.removeTemplate(tmp.getName());
			// Because rows are ordered by name, a rename can move the entry to a different row.
			tmp.setName((String) aValue);
			template.addTemplate(tmp);
			break;
		case TYPE:
			tmp.setType((String) aValue);
			break;

		case COMMENT:
			tmp.setComment((String) aValue);
			break;

		case OPTIONAL:
			tmp.setOptional((Boolean) aValue);
			break;

		case VALUE:
			tmp.setInitialAssignment((String) aValue);
			break;

		}
		// The event names only the edited row and column.
		super.fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex,
				columnIndex));
	}

}
