/*
 * Shows a table of script variables in a dialog, with one row per Pair (the key is the name and
 * the value is the description) and a third column holding the current value. Only the value
 * column can be edited. Every constructor calls init to build the empty table and the Okay button.
 * setScriptVarList must run before getVariables, because the model is only assigned there. Edits
 * go through the inner model straight into the map given to setScriptVarList, and getVariables
 * returns that same map object.
 */
package org.mellenor.projects.lamplighter.launcher;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.mellenor.projects.lamplighter.installer.Pair;

public class ScriptVarsDialog extends JDialog {
    /**
     * Each constructor passes its arguments to the matching JDialog constructor and then calls
     * init, so the table and button exist before any list is set.
     */
    public ScriptVarsDialog() throws HeadlessException {
        init();
    }

    public ScriptVarsDialog(Dialog owner) throws HeadlessException {
        super(owner);
        init();
    }

    public ScriptVarsDialog(Dialog owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        init();
    }

    public ScriptVarsDialog(Frame owner) throws HeadlessException {
        super(owner);
        init();
    }

    public ScriptVarsDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        init();
    }

    public ScriptVarsDialog(Dialog owner, String title) throws HeadlessException {
        super(owner, title);
        init();
    }

    public ScriptVarsDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        init();
    }

    public ScriptVarsDialog(Frame owner, String title) throws HeadlessException {
        super(owner, title);
        init();
    }

    public ScriptVarsDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        init();
    }

    public ScriptVarsDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException {
        super(owner, title, modal, gc);
        init();
    }

    public ScriptVarsDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
        init();
    }

    /**
     * Holds the list from the latest setScriptVarList call; the model keeps its own reference to
     * the same list and reads rows from it.
     */
    ArrayList scriptVars;
    private JTable tb;

    /**
     * Builds a fresh model on every call, so earlier edits survive only inside the map that was
     * passed in then. Rows follow the list order, and values are looked up by each Pair's key.
     */
    public void setScriptVarList(ArrayList scriptVars,
                                 HashMap values) {
        this.scriptVars = scriptVars;
        model = new ScriptVarsDataModel(scriptVars, values);
        tb.setModel(model);
        tb.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // Runs after setModel because the table rebuilds its columns from the new model, which
        // would drop widths set earlier.
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn tabcol = tb.getColumnModel().getColumn(i);
            tabcol.setPreferredWidth(120);
            // With AUTO_RESIZE_ALL_COLUMNS, every column starts at 120 pixels, but the name column
            // can never be wider than 200 pixels, so the extra width goes to the description and
            // value columns.
            if (i == ScriptVarsDataModel.NAME) tabcol.setMaxWidth(200);
        }

    }

    /**
     * Puts the scroll pane in row 0 of a GridBagLayout with weight 1 both ways, so the table takes
     * any resize. The button bar goes in row 1, where it stretches only horizontally.
     */
    public void init() {
        this.setSize(600,300);
        JPanel myPanel = new JPanel();
        tb = new JTable();
        JScrollPane sp = new JScrollPane(tb);
        myPanel.setLayout(new GridBagLayout());

        this.setTitle("Script Variables");
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(12, 12, 6, 12);
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        myPanel.add(sp, gc);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(myPanel);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setBorder(new EtchedBorder());
        // TRAILING puts the button at the end of the row: the right side in a left-to-right
        // layout.
        bottomPanel.setLayout(new FlowLayout(FlowLayout.TRAILING,5,5));


        JButton okaybtn;
        bottomPanel.add(okaybtn =new JButton("Okay"));
        okaybtn.setMnemonic('O');
        okaybtn.setFont(new Font("Dialog", Font.PLAIN, 10));
        okaybtn.addActionListener(new java.awt.event.ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            // A value still being typed is kept, as Enter
                                            // would keep it. Closing the dialog is what lets a
                                            // modal show() return to the caller.
                                            if (tb.isEditing()) tb.getCellEditor().stopCellEditing();
                                            dispose();
                                        }
                                    }
        );

        // A new constraints object keeps the table's weighty and BOTH fill from carrying over to
        // the button bar; gridy 1 places the bar below the table.
        gc = new GridBagConstraints();
        gc.insets = new Insets(0, 12, 12, 12);
        gc.weightx = 1.0;
        gc.gridy = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        myPanel.add(bottomPanel, gc);

    }


    /**
     * Returns every entry of the caller's map, including names that are not in the list, along
     * with the values typed into the table.
     */
    public java.util.Map getVariables() {
        return model.getVarValues();
    }
    ScriptVarsDataModel model;

    /**
     * Adapts the Pair list and the value map to JTable. Row indexes are list indexes, and the
     * column constants index columnNames.
     */
    class ScriptVarsDataModel extends AbstractTableModel {
        private String[] columnNames = {"Name", "Description", "Value"};
        public static final int NAME = 0;
        public static final int COMMENT = 1;
        public static final int VALUE = 2;
        private ArrayList scripts;
        /**
         * This empty map is always replaced by the constructor argument.
         */
        private HashMap values = new HashMap();


        public ScriptVarsDataModel(ArrayList list, HashMap values) {
            scripts = list;
            this.values = values;
        }

        public Map getVarValues() {
            return values;
        }

        /**
         * The JTable will call this to get data
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Example with main's data: row 0, VALUE gives "/usr/local/java/jini2_0"; row 1, VALUE
            // gives "" because LOGLEVEL has no entry. A stored value that is not a String fails
            // this cast.
            Pair p = (Pair)scripts.get(rowIndex);
            Object retObject = null;

            switch (columnIndex) {
                case NAME:
                    retObject = p.getKey();
                    break;
                case COMMENT:
                    retObject = p.getValue();
                    break;
                case VALUE:
                    String v;
                    if (values.containsKey(p.getKey()))
                        v = (String) values.get(p.getKey());
                    else
                        v = "";
                    retObject = v;
                    break;
            }
            // A null key, a null description or a name mapped to null shows as an empty cell,
            // never as the text "null".
            if (retObject == null)
                return "";

            return retObject;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }


        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Only the value column is editable
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == VALUE)
                return true;
            else
                return false;
        }

        public int getRowCount() {
            return scripts.size();// NUMER OF ROWS
        }

        /**
         * Stores the value under the row's name whatever the column index is; only VALUE is
         * editable, so table edits arrive with that column. It then fires an update event for that
         * single cell so the view repaints it.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Set the value at the appropriate location
            Pair p = (Pair)scripts.get(rowIndex);
            values.put(p.getKey(), aValue);
            // Fire the data has changed for this cell
            super.fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
        }
    }

    /**
     * Demo: the modal show() blocks until Okay disposes the dialog, then each map entry is
     * printed. That is JINI_HOME plus any value typed for the other two names.
     */
    public static void main(String args[]) {
        ScriptVarsDialog dlg = new ScriptVarsDialog();
        dlg.setModal(true);
        dlg.setSize(new Dimension(500, 300));
        ArrayList vars = new ArrayList();
        vars.add(new Pair("JINI_HOME", "Jini home directory"));
        vars.add(new Pair("LOGLEVEL", "Athena's Logging Level"));
        vars.add(new Pair("TOMCAT_HOME", "Installation DIrectory for Tomcat"));
        java.util.HashMap h = new HashMap();
        h.put("JINI_HOME", "/usr/local/java/jini2_0");
        dlg.setScriptVarList(vars, h);
        dlg.show();
        Map m = dlg.getVariables();
        Iterator iter = m.entrySet().iterator();
        while (iter.hasNext() == true) {
            java.util.Map.Entry entr = (java.util.Map.Entry) iter.next();
            System.out.println("Var: " + entr.getKey() + " = " + entr.getValue());
        }

        System.exit(0);
    }

}
