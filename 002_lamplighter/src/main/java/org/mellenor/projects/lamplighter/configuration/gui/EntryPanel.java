/*
 * Builds an editing grid for one configuration component: one row per entry, with the variable
 * name in a label and its assigned expression in a wrapping text area, and the entry comment shown
 * as an HTML tooltip on both. Text edits are written back to the ConfigurationEntry when a text
 * area loses focus. The Add and Remove buttons change the component, after which the panel is
 * cleared and rebuilt from the entries map by calling init again, so init must work when run
 * repeatedly on an emptied panel.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.mellenor.projects.lamplighter.configuration.scan.ComponentTemplate;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationComponent;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationEntry;
import org.mellenor.projects.lamplighter.configuration.scan.TemplateDB;

/**
 * The EntryPanel takes a hashmap of entries (pairs of comment, variable,
 * assigned expression) and displays a panel where the assigned expressions can be
 * modified.
 */
public class EntryPanel extends JPanel {

    /**
     * Values are ConfigurationEntry objects and the keys are not read; rows follow the map's
     * iteration order.
     */
    HashMap entries;

    ConfigurationComponent component;

    public EntryPanel (HashMap configEntries, ConfigurationComponent compo) {
        this.entries = configEntries;
        this.component = compo;
        setLayout(new GridBagLayout());
        setBackground(new Color(165, 163, 224));
        init();
    }

    private void init () {
        Iterator iter = entries.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entr = (Map.Entry) iter.next();
            ConfigurationEntry entry = (ConfigurationEntry)entr.getValue();
            // The label goes in column 0 and the text area in column 1, both with gridy RELATIVE,
            // so each column grows downward and a label lines up with its text area; only the text
            // area takes extra width.
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = GridBagConstraints.RELATIVE;
            gc.anchor = GridBagConstraints.WEST;
            gc.fill = GridBagConstraints.BOTH;
            gc.insets = new Insets(6, 18, 0, 0);
            LabelPanel varLabel = new LabelPanel(entry.getVariable());
            varLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
            varLabel.setToolTipText("<html><body>" + entry.getComment() + "</body></html>");
            add(varLabel, gc);
            gc = new GridBagConstraints();
            gc.gridx = 1;
            gc.gridy = GridBagConstraints.RELATIVE;
            gc.anchor = GridBagConstraints.WEST;
            gc.fill = GridBagConstraints.BOTH;
            gc.insets = new Insets(6, 18, 0, 12);
            gc.weightx = 1.0;
            JTextArea txtArea = new JTextArea(entry.getAssignedexpression());
            txtArea.setName(entry.getVariable());
            // One object serves as both key and focus listener for this text area and holds the
            // entry it writes to.
            AssigneeChanger chgr = new AssigneeChanger(entry);
            txtArea.addKeyListener(chgr);
            txtArea.addFocusListener(chgr);
            txtArea.setToolTipText("<html><body>" + entry.getComment() + "</body></html>");
            txtArea.setLineWrap(true);
            txtArea.setFont(new Font("Dialog",Font.PLAIN,10));
            add(txtArea, gc);
        }
        JPanel buttonPanel = new JPanel();
        JButton addEntry = new JButton("Add Entry");
        addEntry.addActionListener(new AddEntryAction(this.component));
        JButton removeEntry = new JButton("Remove Entry");
        buttonPanel.add(addEntry);
        buttonPanel.add(removeEntry);
        // Prompts for a name, removes it from the component and rebuilds the panel; a cancelled
        // prompt passes null to removeEntry.
        removeEntry.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                    String entryName = JOptionPane.showInputDialog(null, "Enter name of entry to remove");
                    component.removeEntry(entryName);
                    removeAll();
                    init();
                    updateUI();
            }
        });
        addEntry.setFont(new Font("Dialog",Font.PLAIN,10));
        removeEntry.setFont(new Font("Dialog",Font.PLAIN,10));
        // The button panel spans both columns below the last entry row.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(6, 18, 0, 12);
        gc.gridwidth = 2;
        gc.weightx = 1.0;
        buttonPanel.setOpaque(false);
        add(buttonPanel, gc);
    }

    private void showComponents () {

    }


    private class AddEntryAction implements ActionListener {
        private ConfigurationComponent comp;

        public AddEntryAction (ConfigurationComponent compo) {
            comp = compo;
        }

        /**
         * Looks for a template under the component's name; a load failure is printed and the
         * lookup still runs on whatever the TemplateDB holds.
         */
        public void actionPerformed (ActionEvent e) {
            String compname = comp.getComponentName();
            TemplateDB template = new TemplateDB();
            try {
                template.load();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            ComponentTemplate ct = template.getComponentTemplate(compname);
            if (ct != null) {
                //we need to choose from optional entries
                buildOptionalChooserDialog(ct);
            } else {
                String comment = JOptionPane.showInputDialog(null, "Please enter comment for new Entry");
                String variable = JOptionPane.showInputDialog(null, "Please enter variable name for new Entry");
                String expression = JOptionPane.showInputDialog(null, "Please enter initial value for new Entry");
                ConfigurationEntry entry = new ConfigurationEntry(comment, variable, expression);
                // A cancelled prompt adds nothing.
                if (comment != null && variable != null && expression != null) {
                    comp.addEntry(entry);
                }
            }
            // The chooser dialog is modal, so this rebuild runs only after it closes.
            removeAll();
            init();
            updateUI();
        }
    }


    /**
     * Modal at 400 by 500 pixels, so setVisible blocks until the dialog closes.
     */
    private void buildOptionalChooserDialog (ComponentTemplate ct) {
        OptionalChooserDialog dlg = new OptionalChooserDialog(ct, component);
        dlg.setModal(true);
        dlg.setSize(400, 500);
        dlg.setVisible(true);
    }

    private class AssigneeChanger extends KeyAdapter implements FocusListener {
        ConfigurationEntry entry;

        public void focusGained (FocusEvent e) {

        }

        /**
         * Commits the text area's full text to the entry; in this panel this is the only place an
         * edit reaches the ConfigurationEntry.
         */
        public void focusLost (FocusEvent e) {
            System.out.println("Focus Lost setting");
            JTextArea assigneeTextArea = (JTextArea)e.getSource();
            entry.setAssignedexpression(assigneeTextArea.getText());
        }

        public AssigneeChanger (ConfigurationEntry entry) {
            this.entry = entry;
        }

        public void keyReleased (KeyEvent e) {
            super.keyReleased(e);
            // Enter only logs and does not commit the value.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                System.out.println("Enter pressed");
            }


        }

    }
}
