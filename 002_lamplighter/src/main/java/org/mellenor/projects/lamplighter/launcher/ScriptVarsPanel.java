/*
 * Builds a themed form with one label and one text field per script variable, laid out on an
 * image-backed gradient panel inside a scroll pane. setScriptVarList fills the form from a Pair
 * list of name and description and a map of starting values. Text typed into a field is copied
 * into that same map when Enter is pressed or the field loses focus, and getVariables returns the
 * map. setScriptVar pushes a value into both the map and the visible field. The constructor stores
 * theme and imageName before calling init, because init reads both.
 */
package org.mellenor.projects.lamplighter.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.mellenor.projects.lamplighter.installer.Pair;
import org.mellenor.projects.lamplighter.installer.gui.ImagePanel;
import org.mellenor.projects.lamplighter.installer.gui.themes.BlackTheme;
import org.mellenor.projects.lamplighter.installer.gui.themes.LamplighterTheme;

public class ScriptVarsPanel extends JPanel {

    /**
     * Supplies the colours, gradient ends and font read in init and setScriptVarList.
     */
    LamplighterTheme theme;

    public ScriptVarsPanel(LamplighterTheme theme,
                           String imageName) {
        this.theme = theme;
        this.imageName = imageName;
        // Not opaque, so whatever lies behind the panel shows through its edges.
        this.setOpaque(false);
        init();
    }

    /**
     * Maps a variable name to its text field so setScriptVar can find it. It is never cleared, so
     * a name from an earlier list keeps its old field.
     */
    HashMap fields = new HashMap();
    ArrayList scriptVars;
    private JTable tb;
    /**
     * Replaced by the caller's map in setScriptVarList, so field edits land directly in the
     * caller's map.
     */
    private HashMap returnData = new HashMap();

    public void setScriptVarList(ArrayList scriptVars,
                                 HashMap values) {
        returnData = values;
        this.scriptVars = scriptVars;
        listPanel.setBackground(Color.WHITE);
        listPanel.setLayout(new BorderLayout());
        listPanel.setGradientEnd(theme.getPanelColorTo());
        listPanel.setGradientStart(theme.getPanelColorFrom());

        // Clearing first means a repeated call rebuilds the rows instead of adding to them. The
        // GridBagLayout then replaces the BorderLayout set a few lines above.
        listPanel.removeAll();
        listPanel.setLayout(new GridBagLayout());

        for (int i = 0; i < scriptVars.size(); i++) {
            Pair p = (Pair) scriptVars.get(i);
            JLabel lineLabel = new JLabel((String) p.getKey());
            lineLabel.setForeground(theme.getCommentThemeText());
            lineLabel.setToolTipText((String) p.getValue());
            lineLabel.setFont(theme.getPanelFont());
            GridBagConstraints gc = new GridBagConstraints();
            // Row i holds the label in column 0 and the field in column 1. Only the field has
            // weightx 1, so it takes all the spare width.
            gc.gridx = 0;   gc.gridy = i;
            gc.insets = new Insets(6,6,6,6);
            listPanel.add(lineLabel, gc);
            final JTextField lineText = new JTextField();
            fields.put(p.getKey(), lineText);
            lineText.setBackground(theme.getTextBackground());
            lineText.setForeground(theme.getTextColor());
            gc = new GridBagConstraints();
            gc.gridx = 1;   gc.gridy = i;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 1;
            gc.insets = new Insets(3,6,3,6);

            lineText.setToolTipText((String)p.getValue());
            // The component name carries the variable key, which the listeners below use as the
            // map key.
            lineText.setName((String)p.getKey());
            lineText.setMargin(new Insets(0, 3, 0, 3));

            // Text is recorded only on Enter or on focus loss. Example: typing "INFO" in the
            // LOGLEVEL field and tabbing away puts LOGLEVEL=INFO in returnData; typing without
            // either leaves the map unchanged.
            lineText.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    returnData.put(lineText.getName(), lineText.getText());
                }
            });

            lineText.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    super.focusLost(e);
                    returnData.put(lineText.getName(), lineText.getText());
                }
            });

            // A name with no value, or a null value, leaves the field empty and adds no map entry
            // until the user commits text.
            if (values.get(p.getKey()) != null)
                lineText.setText((String)values.get(p.getKey()));

            listPanel.add(lineText, gc);
        }
    }

    /**
     * Writes the map even when no field exists for the name. setText alone does not fire the Enter
     * or focus listeners, which is why the map is written directly first. Every call also prints a
     * trace line to standard output.
     */
    public void setScriptVar(String var, String value) {
        returnData.put(var, value);
        System.out.println("Looking for Text field for:" + var);
        JTextField tf = (JTextField)fields.get(var);
        if (tf != null) {
            tf.setText(value);
        }
    }


    public void init() {
        this.setSize(600, 300);
        JPanel myPanel = new JPanel();
        myPanel.setOpaque(false);
        // The image path is built from the process working directory (user.dir) and imageName, not
        // from the classpath.
        listPanel = new ImagePanel(new ImageIcon(System.getProperty("user.dir") + File.separator + imageName), 12, 12, 0.5, 5, false);
        listPanel.setBackground(Color.WHITE);
        listPanel.setForeground(theme.getTextColor());
        JScrollPane sp = new JScrollPane(listPanel);
        myPanel.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(12, 12, 6, 12);
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        myPanel.add(sp, gc);
        this.setLayout(new BorderLayout());
        this.add(myPanel);
    }

    private ImagePanel listPanel;
    private String imageName;

    /**
     * Returns the caller's map, holding the starting values plus every committed edit.
     */
    public java.util.Map getVariables() {
        return returnData;
    }

    ScriptVarsDataModel model;

    /**
     * The same three-column adapter as in the dialog, over a Pair list and a value map, with an
     * extra setter by name.
     */
    class ScriptVarsDataModel extends AbstractTableModel {
        private String[] columnNames = {"Name", "Description", "Value"};
        public static final int NAME = 0;
        public static final int COMMENT = 1;
        public static final int VALUE = 2;
        private ArrayList scripts;
        private HashMap values = new HashMap();


        public ScriptVarsDataModel(ArrayList list, HashMap values) {
            scripts = list;
            this.values = values;
        }

        public Map getVarValues() {
            return values;
        }

        /**
         * Unlike setValueAt, this fires no change event, so any table showing this model is not
         * told to repaint.
         */
        public void setValueForVar(String var, String value) {
            values.put(var, value);
        }

        /**
         * The JTable will call this to get data
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Example with the demo data: row 0, VALUE gives "/usr/local/java/jini2_0"; row 2,
            // VALUE gives "".
            Pair p = (Pair) scripts.get(rowIndex);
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
         * Stores the value under the row's name and fires an update event for that single cell.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Set the value at the appropriate location
            Pair p = (Pair) scripts.get(rowIndex);
            values.put(p.getKey(), aValue);
            // Fire the data has changed for this cell
            super.fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
        }
    }

    /**
     * Demo: the panel is placed in a modal JDialog whose setVisible(true) blocks until the dialog
     * is closed. The map, holding only committed values, is then printed.
     */
    public static void main(String args[]) {
        ScriptVarsPanel dlg = new ScriptVarsPanel(new BlackTheme(), null);
        dlg.setSize(new Dimension(500, 300));
        ArrayList vars = new ArrayList();
        vars.add(new Pair("JINI_HOME", "Jini home directory"));
        vars.add(new Pair("LOGLEVEL", "Athena's Logging Level"));
        vars.add(new Pair("TOMCAT_HOME", "Installation DIrectory for Tomcat"));
        java.util.HashMap h = new HashMap();
        h.put("JINI_HOME", "/usr/local/java/jini2_0");
        dlg.setScriptVarList(vars, h);
        dlg.setVisible(true);
        JDialog jf = new JDialog();
        jf.getContentPane().add(dlg);
        jf.setSize(dlg.getSize());
        jf.setModal(true);
        jf.setVisible(true);
        Map m = dlg.getVariables();
        Iterator iter = m.entrySet().iterator();
        while (iter.hasNext() == true) {
            java.util.Map.Entry entr = (java.util.Map.Entry) iter.next();
            System.out.println("Var: " + entr.getKey() + " = " + entr.getValue());
        }

        System.exit(0);
    }

}
