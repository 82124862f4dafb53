/*
 * Lets the user edit component templates held in a TemplateDB. templateCombo picks a template, and
 * the table shows that template's entries through ComponentTableModel. Buttons copy, rename,
 * delete, import or export whole templates, or add and remove single entries. The combo's listener
 * sets currentComponent and hands it to ctm, and every edit path, including tableChanged for cell
 * edits, ends by storing the whole DB. Methods that rebuild or clear the combo disable it first,
 * because its listener acts only while it is enabled; the table and entry buttons stay disabled
 * until a template is chosen.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.mellenor.projects.lamplighter.configuration.scan.ComponentTableModel;
import org.mellenor.projects.lamplighter.configuration.scan.ComponentTemplate;
import org.mellenor.projects.lamplighter.configuration.scan.TemplateDB;

public class ComponentDefinitionDialog extends JDialog implements TableModelListener {
    /**
     * Shared editor for the Value column, built in the constructor once jTable1 exists;
     * tableChanged installs this one instance for every type branch.
     */
    ConstructorCellEditor ed;

    /**
     * Runs after each model change. A change in the Type column chooses the editor for the Value
     * column.
     * The whole DB is then stored, whatever column changed.
     */
    public void tableChanged(TableModelEvent e) {
        // The first changed row and the changed column locate the cell, and its value is read back
        // from the model that fired the event.
        int row = e.getFirstRow();
        int column = e.getColumn();
        TableModel model = (TableModel) e.getSource();
        String columnName = model.getColumnName(column);
        Object value = model.getValueAt(row, column);

        if (columnName.equals("Type")) {
            if (value != null) {
                // Custom... is the combo entry that asks for a class name typed by hand instead of
                // a listed type.
                if (value.toString().equals("Custom...")) {
                    String className = GuiUtils.showInputDialog(this, "Please enter the fully qualified class name");

                    // The typed name replaces Custom... in the cell before the null check, so a
                    // cancelled prompt writes null into the cell.
                    model.setValueAt(className, row, column);
                    // A closed prompt leaves the type empty.
                    if (className == null) return;

                    // Get a cell renderer or cell editor
                    TableColumn tc = jTable1.getColumnModel().getColumn(ComponentTableModel.VALUE);

                    // A trailing [] marks an array type and is cut from the name; for example,
                    // String[] becomes String.
                    if (className.endsWith("[]")) {
                        className = className.substring(0, className.length() - 2);

                        tc.setCellEditor(this.ed);
                    } else {
                        tc.setCellEditor(this.ed);
                    }
                } else {
                    String className = (String) value;
                    TableColumn tc = jTable1.getColumnModel().getColumn(ComponentTableModel.VALUE);

                    if (className.endsWith("[]")) {
                        tc.setCellEditor(this.ed);
                    } else {
                        tc.setCellEditor(this.ed);
                    }
                }
            }
        }
        // A failed store is only printed, and the edit stays in the in-memory model.
        try	{
            templatedb.store();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Construct the dialog.
     */
    public ComponentDefinitionDialog() {
        // init runs first because the editor built below needs jTable1, which init creates.
        init();
        // Closing disposes the dialog; main exits once the modal dialog is closed.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);

                ComponentDefinitionDialog.this.dispose();
            }
        });
        ed = new ConstructorCellEditor("", true, jTable1);
    }

    /**
     * Lets the anonymous listeners pass the dialog as the parent of their prompts, since this
     * inside them is the listener.
     */
    JDialog passdlg = this;
    /**
     * Lists New... first, then the DB's template names; its selection decides which template the
     * table edits.
     */
    JComboBox templateCombo = new JComboBox();
    private JLabel jLabel1;
    private JTable jTable1;
    /**
     * The template shown in the table; it is set from the combo selection and handed to ctm.
     */
    private ComponentTemplate currentComponent;
    /**
     * Table model over currentComponent, and the source of the events that reach tableChanged.
     */
    private ComponentTableModel ctm;

    /**
     * Colours String cells by column: name blue, comment dark green, value dark red, all others
     * black. The colour is set even on selected cells.
     */
    private class ColorStringCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            Component c =
                    super.getTableCellRendererComponent(
                            table, value, isSelected, hasFocus, row, column);

            // Only String values are recoloured; other values keep the colour the superclass
            // already set.
            if((value instanceof String)) {
                switch (column) {
                    case ComponentTableModel.NAME : {
                        c.setForeground(Color.BLUE);
                        break;
                    }
                    case ComponentTableModel.VALUE : {
                        c.setForeground(Color.RED.darker());
                        break;
                    }
                    case ComponentTableModel.COMMENT : {
                        c.setForeground(Color.GREEN.darker().darker());
                        break;
                    }
                    default : {
                        c.setForeground(Color.BLACK);
                    }
                }
            }
            return c;
        }
    }

    //Component initialization
    private void init() {
        try {
            // The DB is loaded before setComboListing reads its names; templatedb already exists
            // because field initializers run before the constructor body. A failed load is
            // printed, and the dialog continues with whatever the DB holds.
            templatedb.load();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        jLabel1 = new JLabel();

        jTable1 = new JTable();
        // Registered for Object.class, so it draws every column that has no more specific
        // renderer.
        jTable1.setDefaultRenderer(Object.class, new ColorStringCellRenderer());

        JPanel panel = new JPanel();
        this.getContentPane().add(panel);
        panel.setLayout(new GridBagLayout());

        // Grid plan: row 0 holds the label, combo and template buttons in columns 0 to 2; row 1
        // holds the table across all three columns; row 2 holds the entry buttons in column 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(12, 0, 0, 12);
        panel.add(templateCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(12, 0, 0, 12);

        JPanel modifyPanel = new JPanel();
        modifyPanel.setLayout(new GridLayout(1, 0, 6, 6));

        JButton renameButton = new JButton("Rename");
        renameButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRename();
            }
        });

        JButton copyButton = new JButton("Copy");
        copyButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doCopy();
            }
        });


        JButton deleteButton = new JButton("Delete");
        deleteButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doDelete();
            }
        });

        JButton importButton = new JButton("Import");
        importButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doImport();
            }
        });

        JButton exportButton = new JButton("Export");
        exportButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doExport();
            }
        });

        modifyPanel.add(copyButton);
        modifyPanel.add(renameButton);
        modifyPanel.add(deleteButton);
        modifyPanel.add(importButton);
        modifyPanel.add(exportButton);

        panel.add(modifyPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(12, 12, 12, 12);

        // Filled before templateCombo's listener is added, so the selection changes made here
        // reach no listener.
        this.setComboListing();

        JPanel actionPanel = new JPanel();
        actionPanel.setLayout(new GridLayout(1, 0, 6, 6));


        addButton = new JButton("Add Entry");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String entryName = GuiUtils.showInputDialog(passdlg, "New Entry Name");
                // A closed prompt adds nothing.
                if (entryName == null) return;

                // The new row goes into ctm and so into currentComponent; updateUI redraws the
                // table before the DB is stored.
                ctm.addNewEntry(entryName);
                jTable1.updateUI();
                try {
                    templatedb.store();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
        addButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        actionPanel.add(addButton);


        templateCombo.setFont(new Font("Dialog", Font.PLAIN, 10));

        removeButton = new JButton("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = jTable1.getSelectedRow();

                // -1 means no row is selected. The entry is removed by the name in its row.
                if (row != -1) {
                    String name = (String) jTable1.getValueAt(row, ComponentTableModel.NAME);

                    ctm.removeEntry(name);
                    jTable1.updateUI();
                    try {
                        templatedb.store();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        removeButton.setFont(new Font("Dialog", Font.PLAIN, 10));
        actionPanel.add(removeButton);

        panel.add(actionPanel, gridBagConstraints);

        jLabel1.setDisplayedMnemonic('c');

//		 layout the table to the font..

        int pref = jTable1.getRowHeight();

        // Eight pixels are added to the current row height; for example, 16 becomes 24.
        pref = pref + 8;

        jTable1.setRowHeight(pref);

        jLabel1.setLabelFor(templateCombo);

        jLabel1.setText("Choose Template");
        jLabel1.setFont(new Font("Dialog", Font.PLAIN, 10));

        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(12, 12, 0, 6);

        panel.add(jLabel1, gridBagConstraints);
        // The table starts on a template named Test that is not added to the DB, so ctm has a
        // component before any choice; editing stays off until one is picked.
        currentComponent = new ComponentTemplate("Test");
        ctm = new ComponentTableModel(currentComponent);

        jTable1.setModel(ctm);

        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(6, 12, 12, 12);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // The Value column gets no maximum width, so it can take the spare width; the named
        // columns below override these defaults.
        for (int i = 0; i < ctm.getColumnCount(); i++) {

            TableColumn tabcol = jTable1.getColumnModel().getColumn(i);

            tabcol.setPreferredWidth(100);
            if (i != ComponentTableModel.VALUE)
                tabcol.setMaxWidth(150);

        }
        jTable1.setFont(new Font("Dialog", Font.PLAIN, 10));

        // Columns are looked up by header text, so these strings must match the model's column
        // names.
        TableColumn tc = jTable1.getColumn("Comment");

        tc.setPreferredWidth(200);
        tc.setMaxWidth(300);
        tc.setMinWidth(150);

        tc = jTable1.getColumn("Type");
        tc.setPreferredWidth(150);
        tc.setMinWidth(150);
        // Equal minimum and maximum fix the Type column at 150 pixels.
        tc.setMaxWidth(150);

        tc = jTable1.getColumn("Value");
        tc.setPreferredWidth(200);

        tc = jTable1.getColumn("Optional");
        tc.setPreferredWidth(50);
        tc.setMaxWidth(56);
        // Optional holds a boolean, so it is drawn by CheckRenderer and edited by the check box
        // below.
        tc.setCellRenderer(new CheckRenderer());


        // the optional column is a boolean...need a special editor

        JCheckBox checkEditor = new JCheckBox();

        checkEditor.setHorizontalAlignment(SwingConstants.CENTER);
        // The check box takes the selection colour because the row being edited is the selected
        // row.
        checkEditor.setBackground(jTable1.getSelectionBackground());

        // From here on, each model change calls tableChanged, which stores the DB.
        jTable1.getModel().addTableModelListener(this);

        tc.setCellEditor(new DefaultCellEditor(checkEditor));

        JScrollPane spane = new JScrollPane(jTable1);
        JPanel tablePanel = new JPanel();

        tablePanel.setLayout(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        tablePanel.add(spane, BorderLayout.CENTER);
        panel.add(tablePanel, gridBagConstraints);
        tc.setWidth(20);

        JComboBox combo = new JComboBox();

        combo.setFont(new Font("Dialog", Font.PLAIN, 10));

        // The Type choices are SuperClassManager's names, added in the order they are returned.
        SuperClassManager cch = new SuperClassManager();
        String[] names = cch.getNames();

        for (int i = 0; i < names.length; i++)
            combo.addItem(names[i]);

        // The Type column is edited through a combo of the SuperClassManager names; a choice there
        // reaches tableChanged.
        jTable1.getColumnModel().getColumn(ComponentTableModel.TYPE).setCellEditor(new DefaultCellEditor(combo));

        templateCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                String choice = (String) cb.getSelectedItem();

                // A disabled combo means a caller is rebuilding or clearing it, so those events
                // are ignored; a null choice comes from clearing the selection.
                if (cb.isEnabled() && choice != null) {
                    if (choice.equals("New...")) {
                        String componentName = GuiUtils.showInputDialog(passdlg, "Input the name for the new Component template");
                        // A closed prompt adds no template.
                        if (componentName == null) return;
                        // The new template becomes current and is stored at once; then the list is
                        // rebuilt and the new name selected.
                        ComponentTemplate c = new ComponentTemplate(componentName);

                        currentComponent = c;
                        templatedb.addTemplate(c);
                        try {
                            templatedb.store();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        setComboListing();
                        // Selecting the new name fires this listener again, and that call fetches
                        // the same template from the DB by name.
                        cb.setSelectedItem(componentName);
                    } else {
                        currentComponent = templatedb.getComponentTemplate(choice);
                    }
                    // Whichever branch ran, the table now shows currentComponent and its editing
                    // controls are enabled.
                    ctm.setComponent(currentComponent);
                    jTable1.updateUI();
                    enableEditComponents(true);
                }
            }
        });

        // The table, Add Entry and Remove stay off until a template is chosen, while the template
        // buttons stay on.
        enableEditComponents(false);
    }

    /**
     * Clears the selection, then empties the combo and refills it with New... followed by the DB
     * names in the order getTemplateNames returns them. Callers disable the combo around this so
     * its listener skips the events fired; the first fill in init comes before the listener
     * exists.
     */
    private synchronized void setComboListing() {
        String[] fillCombo = templatedb.getTemplateNames();
        this.templateCombo.setSelectedIndex(-1);
        this.templateCombo.removeAllItems();
        this.templateCombo.addItem("New...");

        for (int i = 0; i < fillCombo.length; i++) {
            System.out.println("Adding " + i + fillCombo[i]);	
            this.templateCombo.addItem(fillCombo[i]);
        }
    }

    private JButton addButton;

    /**
     * Turns table editing and both entry buttons on or off together; the template combo and its
     * buttons are left unchanged.
     */
    private void enableEditComponents(boolean b) {
        jTable1.setEnabled(b);
        addButton.setEnabled(b);
        removeButton.setEnabled(b);
    }

    /**
     * The one DB this dialog reads, and stores after each edit.
     */
    TemplateDB templatedb = new TemplateDB();
    private JButton removeButton;

    public static void main(String[] args) {
        ComponentDefinitionDialog dlg = new ComponentDefinitionDialog();

        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.setSize(800, 400);
        // Because the dialog is modal, setVisible blocks until the dialog is closed, and then the
        // process exits.
        dlg.setModal(true);
        dlg.setVisible(true);
        System.exit(0);
    }

    private void loadTemplates() {
    }

    /**
     * Asks for confirmation, then removes the template selected in the combo, by name.
     */
    private void doDelete() {
        int option = GuiUtils.showConfirmDialog(this, "Are you sure you want to delete this item?",
                "Confirm");

        if (option == JOptionPane.OK_OPTION) {	
            String currentName = (String) this.templateCombo.getSelectedItem();

            // The combo is disabled while its selection is cleared and its items rebuilt, so the
            // listener ignores those events.
            this.templateCombo.setEnabled(false);
            this.templateCombo.setSelectedIndex(-1);
            this.templatedb.removeTemplate(currentName);
            this.setComboListing();
            this.jTable1.updateUI();
            this.templateCombo.setEnabled(true);
            try {
                this.templatedb.store();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void doCopy() {
        String currentName = (String) this.templateCombo.getSelectedItem();
        // "New..." names no template, so there is nothing to copy.
        if (this.templatedb.getComponentTemplate(currentName) == null) return;

        this.templateCombo.setEnabled(false);
        // The selection is cleared before the prompt, and currentName keeps the name.
        this.templateCombo.setSelectedIndex(-1);

        String newName = GuiUtils.showInputDialog(this, "Please enter the name for the duplicate\n" +
                currentName);

        // A cancelled or empty name copies nothing; the combo is enabled again below in either
        // case.
        if (newName != null && !newName.equals("")) {	
            try {
                ComponentTemplate tmpl = this.templatedb.getComponentTemplate(currentName);

                // get a really deep copy of the template...

                ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                ObjectOutputStream oos = new ObjectOutputStream(baos);

                oos.writeObject(tmpl);
                oos.flush();
                oos.close();

                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
                ComponentTemplate serTempl = (ComponentTemplate) ois.readObject();

                ois.close();
                // Only the copy is renamed before it is added.
                serTempl.setComponentName(newName);

                this.templatedb.addTemplate(serTempl);

                this.setComboListing();
                this.templateCombo.setEnabled(true);
                // With the combo enabled again, selecting the new name fires its listener, which
                // loads the copy into the table.
                this.templateCombo.setSelectedItem(newName);
                this.jTable1.updateUI();
                try {
                    this.templatedb.store();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        this.templateCombo.setEnabled(true);
    }

    private void doExport() {
        JFileChooser chooser = new JFileChooser();

        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        // Cancelling the save dialog exports nothing.
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
        // The template named by the combo's current selection is written to the chosen file's
        // absolute path.
        this.templatedb.exportTemplate((String) this.templateCombo.getSelectedItem(), chooser.getSelectedFile().getAbsolutePath());
    }

    private void doImport() {
        JFileChooser chooser = new JFileChooser();

        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        // The file is read into the DB, the DB is stored, and the combo is rebuilt so the imported
        // name appears.
        this.templatedb.importTemplate(chooser.getSelectedFile().getAbsolutePath());
        try {
            this.templatedb.store();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.templateCombo.setEnabled(false);
        this.setComboListing();
        this.templateCombo.setEnabled(true);
    }

    private void doRename() {

        String currentName = (String) this.templateCombo.getSelectedItem();
        // "New..." names no template, so there is nothing to rename.
        if (this.templatedb.getComponentTemplate(currentName) == null) return;

        this.templateCombo.setEnabled(false);
        this.templateCombo.setSelectedIndex(-1);

        String newName = GuiUtils.showInputDialog(this, "Please enter the new name for\n" +
                currentName);

        if (newName != null && !newName.equals("")) {	
            ComponentTemplate tmpl = this.templatedb.getComponentTemplate(currentName);

            // The same object is renamed in place, then removed by its old name and added back.
            tmpl.setComponentName(newName);
            this.templatedb.removeTemplate(currentName);
            this.templatedb.addTemplate(tmpl);

            this.setComboListing();
            // The new name is selected while the combo is still disabled, so the listener does not
            // reload the table here.
            this.templateCombo.setSelectedItem(newName);
            this.jTable1.updateUI();
            try {
                this.templatedb.store();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.templateCombo.setEnabled(true);
    }
}
