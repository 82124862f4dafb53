/*
 * Shows a collapsible, red-toned section that lists the configuration files included by a
 * ConfigurationFileScan and lets the user add or remove them. Unlike the imports panel, its list
 * model holds the plain strings from scan.getIncludes(). After each add or remove, the model is
 * rebuilt from the scan, so the list shows what the scan reports rather than a separately tracked
 * copy. The "+" button or a click on the label shows or hides the hidden panel that holds the list
 * and its Add and Remove buttons.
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

/**
 * Implements the panel for use in the included configuration files panel.
 */
class IncludePanel extends JPanel {
	/**
	 * The scan that supplies the include locations and receives every add and remove.
	 */
	ConfigurationFileScan scan;
	/**
	 * Holds plain String entries, which setupListFromIncludes refills from the scan.
	 */
	DefaultListModel dlm = new DefaultListModel();

	/**
	 * Constructor that initializes the scan on which operations will be performed.
	 * 
	 * @param scan the scan of the configuration file
	 */
	public IncludePanel(ConfigurationFileScan scan) {
		this.scan = scan;
		// No cell renderer is set, so entries appear with the JList's default rendering of their
		// strings.
		init();
	}

	private void init() {
		setBackground(new Color(216, 108, 142));
		setLayout(new GridBagLayout());

		hiddenPanel.setLayout(new GridBagLayout());

		// Order matters here: the label's click handler clicks component 0, which must be the
		// expand button.
		setUpExpandButton();
		setUpLabel();

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(6, 12, 6, 12);
		gc.anchor = GridBagConstraints.WEST;

		hiddenPanel.setBackground(new Color(196, 72, 142));
		hiddenPanel.setBorder(new EtchedBorder());
		// The panel starts collapsed until the expand button or the label is clicked.
		hiddenPanel.setVisible(false);
		add(hiddenPanel, gc);

		// Fills dlm before the JList exists; the list shows the model's current contents when it
		// is created below.
		setupListFromIncludes();

		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 1.0D;
		gc.weightx = 1.0D;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(6, 12, 6, 12);
		gc.anchor = GridBagConstraints.WEST;

		itemList = new JList(dlm);
		itemList.setBackground(Color.WHITE);
		itemList.setFont(new Font("Dialog", Font.PLAIN, 10));
		hiddenPanel.add(itemList, gc);

		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.insets = new Insets(6, 12, 6, 12);
		gc.anchor = GridBagConstraints.EAST;

		JButton addbtn = new JButton("Add");
		addbtn.setFont(new Font("Dialog", Font.PLAIN, 10));
		addbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String includeName = GuiUtils.showInputDialog(null,	"Enter  the location of the file to include");
				// A closed prompt adds nothing.
				if (includeName == null) return;
				scan.addInclude(includeName);
				dlm.addElement(includeName);
				// Clears the model and reloads it from scan.getIncludes(), so the row appended
				// just above is replaced by whatever the scan now returns, in the scan's order.
				setupListFromIncludes();
				itemList.updateUI();
			}
		});

		hiddenPanel.add(addbtn, gc);

		JButton rembtn = new JButton("Remove");
		rembtn.setFont(new Font("Dialog", Font.PLAIN, 10));
		rembtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (itemList.getSelectedIndex() != -1) {
					// The cast holds because dlm is only ever filled with strings.
					scan.removeInclude((String) itemList.getSelectedValue());
					// Rebuilding from the scan is what drops the removed entry from the list.
					setupListFromIncludes();
					itemList.updateUI();
				}
			}
		});

		gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.insets = new Insets(6, 12, 6, 12);
		gc.anchor = GridBagConstraints.EAST;
		hiddenPanel.add(rembtn, gc);
	}

	/**
	 * This method retrieves the list of includes from the scan methods and sets up the list in the JList.
	 */
	private void setupListFromIncludes() {
		// The model is cleared first, so repeated calls replace the entries instead of appending
		// them a second time.
		dlm.clear();
		String[] data = scan.getIncludes();
		for (int i = 0; i < data.length; i++) {
			dlm.addElement(data[i]);
		}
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
		expandButton.setBorder(new EmptyBorder(0, 0, 0, 0));
		expandButton.setOpaque(false);
		expandButton.setFocusPainted(false);
		expandButton.setMinimumSize(new Dimension(18, 18));
		expandButton.setMaximumSize(new Dimension(18, 18));
		expandButton.setPreferredSize(new Dimension(18, 18));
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
		gc.insets = new Insets(6, 12, 6, 6);
		gc.anchor = GridBagConstraints.WEST;
		add(expandButton, gc);
	}

	/**
	 * This method sets up the label and adds the mouse listener to the label.
	 */
	private void setUpLabel() {
		JLabel label = new JLabel("Included Configuration Files");
		label.setFont(new Font("Dialog", Font.PLAIN, 14));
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
		gc.insets = new Insets(6, 12, 6, 18);
		gc.anchor = GridBagConstraints.WEST;
		add(label, gc);
	}
}
