/*
 * Shows a collapsible, green-toned section that lists the imports held by a ConfigurationFileScan
 * and lets the user add or remove them. The constructor fills a DefaultListModel from
 * scan.getImports() with ImportValue items. The Add and Remove buttons change both the scan and
 * that model, so the two stay in step. The "+" button or a click on the "Imports" label shows or
 * hides a hidden panel that holds the list and its buttons. setInvalidImport flags a listed import
 * as in error, and the cell renderer draws that flag.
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

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationFileScan;

public class ImportsPanel extends JPanel {
	/**
	 * The scan whose imports this panel reads and edits; every add and remove is sent to it as
	 * well as to dlm.
	 */
	ConfigurationFileScan scan;
	/**
	 * Holds one ImportValue per import, in the order getImports returned them, with added imports
	 * appended at the end.
	 */
	DefaultListModel dlm = new DefaultListModel();
	
	/**
	 * Constructor that invokes the init() method.
	 */
	public ImportsPanel(ConfigurationFileScan scan) {
		this.scan = scan;
		init();
		// Must come after init(), because init is what creates itemList; before that the field is
		// null.
		itemList.setCellRenderer(new ImportsListRenderer());
	}
	
	private void init() {
		setBackground(new Color(108,216,142));
		setLayout(new GridBagLayout());
		
		hiddenPanel.setLayout(new GridBagLayout());
		
		// The expand button must be added before the label, because the label's click handler
		// reaches it as component 0.
		setUpExpandButton();
		setUpLabel();
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(6,12,6,12);
		gc.anchor = GridBagConstraints.WEST;
		
		hiddenPanel.setBackground(new Color(78,196,142));
		hiddenPanel.setBorder(new EtchedBorder());
		// The panel starts collapsed; only the expand button or the label makes it visible.
		hiddenPanel.setVisible(false);
		add(hiddenPanel, gc);
		
		// Runs before itemList exists, which works because the list is built below on dlm, already
		// created with the field.
		setupListFromImports();
		
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 1.0D;
		gc.weightx = 1.0D;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(6,12,6,12);
		gc.anchor = GridBagConstraints.WEST;
		
		itemList = new JList(dlm);
		itemList.setFont(new Font("Dialog",Font.PLAIN, 10));
		hiddenPanel.add(itemList, gc);
		
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.insets = new Insets(6,12,6,12);
		gc.anchor = GridBagConstraints.EAST;
		
		JButton addbtn = new JButton("Add");
		addbtn.setFont(new Font("Dialog",Font.PLAIN, 10));
		addbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String importName = GuiUtils.showInputDialog(null, "Enter the fully qualified name of the class or package to import");
				// A closed prompt adds nothing.
				if (importName == null) return;
				// The scan is updated first, so if addImport throws, the model is left unchanged.
				scan.addImport(importName);
				dlm.addElement(new ImportValue(importName));
				itemList.updateUI();
			}			
		});
		
		hiddenPanel.add(addbtn, gc);
		
		JButton rembtn = new JButton("Remove");
		rembtn.setFont(new Font("Dialog",Font.PLAIN, 10));
		rembtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (itemList.getSelectedIndex() != -1) {
					ImportValue impv =  (ImportValue) itemList.getSelectedValue();
					scan.removeImport(impv.importName);
					// ImportValue does not override equals, so removeElement finds the selected
					// object itself, even when two entries share a name.
					dlm.removeElement(impv);
					itemList.updateUI();
				}
			}
		});
		
		gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.insets = new Insets(6,12,6,12);
		gc.anchor = GridBagConstraints.EAST;
		hiddenPanel.add(rembtn, gc);
	}
	
	private void setupListFromImports() {
		dlm.clear();
		String[] data = scan.getImports();
		for (int i=0; i<data.length; i++) {
			dlm.addElement(new ImportValue(data[i]));
		}
	}
	
	/**
	 * Marks only the first entry whose name equals the argument; with no match nothing changes.
	 * This method only sets flags and never clears one. updateUI makes the list repaint so the
	 * renderer sees the new flag.
	 */
	public void setInvalidImport(String invalidImportName) {
		for (int i=0; i<dlm.size(); i++) {
			ImportValue impV = (ImportValue) dlm.get(i);
			if (impV.importName.equals(invalidImportName)) {
				impV.isInError = true;
				break;
			}
		}
		itemList.updateUI();
	}

	JPanel hiddenPanel = new JPanel();
	private JList itemList;

	/**
	 * Sets up the expand button on the far left of the panel.
	 */
	private void setUpExpandButton() {
		JButton expandButton = new JButton("+");
		expandButton.setForeground(Color.BLACK);
		expandButton.setFont(new Font("Dialog", Font.BOLD, 14));
		expandButton.setBorder(new EmptyBorder(0,0,0,0));
		expandButton.setOpaque(false);
		expandButton.setFocusPainted(false);
		expandButton.setMinimumSize(new Dimension(18,18));
		expandButton.setMaximumSize(new Dimension(18,18));
		expandButton.setPreferredSize(new Dimension(18,18));
		expandButton.setBackground(Color.WHITE);
		expandButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Visibility is toggled and then read back, so the symbol is "-" while the panel
				// is open and "+" while it is closed.
				hiddenPanel.setVisible(!hiddenPanel.isVisible());
				if (hiddenPanel.isVisible()) {
					((JButton) e.getSource()).setText("-");
				} else {
					((JButton) e.getSource()).setText("+");
				}
			}
		});
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.insets = new Insets(6,12,6,6);
		gc.anchor = GridBagConstraints.WEST;
		add(expandButton, gc);
	}
	
	
	/**
	 * This method sets up the label and adds the mouse listener to the label.
	 */
	private void setUpLabel() {
		JLabel label = new JLabel("Imports");
		label.setFont(new Font("Dialog", Font.PLAIN,14));
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicks the expand button, added first, so that its symbol follows the panel.
				((JButton) getComponent(0)).doClick();
			}
		});
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 1.0D;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(6,12,6,18);
		gc.anchor = GridBagConstraints.WEST;
		add(label, gc);
	}
}
