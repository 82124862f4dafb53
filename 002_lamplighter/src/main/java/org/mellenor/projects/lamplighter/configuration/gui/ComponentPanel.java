/*
 * Shows one ConfigurationComponent as a collapsible block: a header with a +/- button and the
 * component's name, and below it a hidden panel holding an EntryPanel built from the component's
 * entries. The button toggles the hidden panel and its own symbol, and clicking the name routes
 * through that button, so both stay in step. The button must be the first child added, because the
 * label's click handler fetches it at index 0.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationComponent;

public class ComponentPanel extends JPanel {
    /**
     * Holds the EntryPanel; it starts hidden and is shown or hidden by the expand button.
     */
    private JPanel hiddenPanel = new JPanel();
    private ConfigurationComponent component;
    /**
     * Created in init from the component's entries; getEntryPanel returns this same instance.
     */
    private EntryPanel ep;

    public String getComponentName() {
        return this.component.getComponentName();
    }
    public ComponentPanel(ConfigurationComponent component) {
        this.component = component;

        this.hiddenPanel.setLayout(new GridBagLayout());
        this.setLayout(new GridBagLayout());

        this.init();
    }

    private void setUpExpandButton() {
        // Fixed at 18 by 18 pixels with no border, so the symbol sits in a small square.
        final JButton expandButton = new JButton("+");
        expandButton.setForeground(Color.BLACK);
        expandButton.setFont(new Font("Dialog", Font.BOLD, 14));
        expandButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        expandButton.setOpaque(false);
        expandButton.setFocusPainted(false);
        expandButton.setMinimumSize(new Dimension(18, 18));
        expandButton.setMaximumSize(new Dimension(18, 18));
        expandButton.setPreferredSize(new Dimension(18, 18));
        expandButton.setBackground(Color.WHITE);

        expandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The symbol follows the new visibility: - when open, + when closed.
                hiddenPanel.setVisible(!hiddenPanel.isVisible());

                if (hiddenPanel.isVisible()) {
                    ((JButton) e.getSource()).setText("-");
                }
                else {
                    ((JButton) e.getSource()).setText("+");
                }
            }
        });

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets(6, 12, 6, 6);
        gc.anchor = GridBagConstraints.WEST;
        // Column 0 of row 0, to the left of the name label.
        this.add(expandButton, gc);
    }

    private void setUpLabel() {
        JLabel label = new JLabel(this.component.getComponentName());

        label.setFont(new Font("Dialog", Font.PLAIN, 14));
        label.addMouseListener(new MouseAdapter() {
            // Clicking the name also toggles the entry panel, through the expand button added
            // first, so that its symbol follows.
            public void mouseClicked(MouseEvent e) {
                ((JButton) getComponent(0)).doClick();
            }
        });

        GridBagConstraints gc = new GridBagConstraints();

        // Column 1 takes all the spare width, so the label stretches while the button keeps its
        // fixed size.
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(6, 12, 6, 18);
        gc.anchor = GridBagConstraints.WEST;
        this.add(label, gc);
    }

    private void init() {
        // The button and label are added before anything else, so the label's getComponent(0)
        // finds the button.
        this.setLayout(new GridBagLayout());
        this.setUpExpandButton();
        this.setUpLabel();

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 1;
        // The hidden panel spans both header columns in row 1.
        gc.gridwidth = 2;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(6, 12, 6, 12);
        gc.anchor = GridBagConstraints.WEST;
        this.hiddenPanel.setBorder(new EtchedBorder());
        this.hiddenPanel.setBackground(new Color(165, 163, 224));
        // It starts hidden, which matches the button's initial +.
        this.hiddenPanel.setVisible(false);
        this.add(this.hiddenPanel, gc);
        this.setBorder(new BevelBorder(BevelBorder.LOWERED));
        this.setBackground(new Color(203, 201, 239));
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;
        // RELATIVE places each item added with these constraints below the previous one in the
        // hidden panel.
        gc.gridy = GridBagConstraints.RELATIVE;

        gc.insets = new Insets(6, 12, 6, 12);
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1.0;

        // The EntryPanel receives both the entry list and the component that owns it.
        this.ep = new EntryPanel(this.component.getEntries(), this.component);
        this.hiddenPanel.add(this.ep, gc);
    }

    public EntryPanel getEntryPanel() {
        return this.ep;
    }
}
