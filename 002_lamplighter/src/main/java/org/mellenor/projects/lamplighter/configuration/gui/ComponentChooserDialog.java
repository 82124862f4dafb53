/*
 * A dialog that lists the names from a TemplateDB in a combo box, after a fixed New... entry, and
 * records which one the user confirms. The constructor stores the TemplateDB before calling init,
 * because init fills the combo from it. init lays out the label, the combo and the Okay and Cancel
 * buttons, centres the dialog and wires the buttons. Callers read the choice through getOption
 * after a button has closed the dialog.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.mellenor.projects.lamplighter.configuration.scan.TemplateDB;

public class ComponentChooserDialog extends JDialog {

    TemplateDB templates;
	
    /**
     * The no-argument JDialog constructor makes the dialog non-modal, so showing it does not
     * block, and getOption only reflects a button press that has already happened.
     */
    public ComponentChooserDialog(TemplateDB templates) {
	super();
	this.templates = templates;
	init();
    }


    private void init() {

	Container pane = this.getContentPane();
	JPanel objectPanel = new JPanel();
	objectPanel.setLayout(new BorderLayout());

	JPanel comboPanel = new JPanel();
	comboPanel.setLayout(new GridBagLayout());        
        
	GridBagConstraints gc = new GridBagConstraints();
	gc.gridx = 0;
	gc.gridy = 0;
	gc.insets = new Insets(12, 12, 0, 12);
	JLabel jl = new JLabel("Choose a component");
        jl.setFont(new Font("Dialog", Font.PLAIN, 12));        
	comboPanel.add(jl, gc);
	
	gc = new GridBagConstraints();
	gc.gridx = 0;
	gc.gridy = 1;
	gc.insets = new Insets(6, 12, 6, 12);        
	combo = new JComboBox();
	setComboListing(combo);
	comboPanel.add(combo, gc);
        combo.setFont(new Font("Dialog", Font.PLAIN, 12));        
	combo.setEnabled(true);
	objectPanel.add(comboPanel, BorderLayout.CENTER);

	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new GridLayout(1, 0, 6, 6));        
	JButton okayButton = new JButton("Okay");
        okayButton.setFont(new Font("Dialog", Font.PLAIN, 12));        
	JButton cancelButton = new JButton("Cancel");
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));        
	buttonPanel.add(okayButton);
	buttonPanel.add(cancelButton);
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
	objectPanel.add(buttonPanel, BorderLayout.SOUTH);
	        
	pane.add(objectPanel);
	// pack must run before the centring step so that getWidth and getHeight return the laid-out
	// size.
	pack();

	// determine where to place on screen
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	// Centres the dialog on the screen: with a 1920x1080 screen and a 300x150 dialog, the location
	// is (810, 465).
	d.width = (d.width / 2) - (this.getWidth() / 2);
	d.height = (d.height / 2) - (this.getHeight() / 2);        
	this.setLocation(d.width, d.height);

	// add listeners
	okayButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // An index of -1 means nothing is selected; otherwise the choice may also be the
		    // New... string at index 0.
		    if (combo.getSelectedIndex() != -1)
			chosenOption = (String)combo.getSelectedItem();
		    else
			chosenOption = null;
		    dispose();
		}
	    });
	cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    chosenOption = null;
		    dispose();
                }
	    });
		
    }

    /**
     * Stays null until Okay is pressed with a selection; Cancel sets it back to null.
     */
    private String chosenOption = null;
    private JComboBox combo;

    public String getOption() {
	return chosenOption;
    }

    private void setComboListing(JComboBox combo) {        
	String[] names = templates.getTemplateNames();
        combo.removeAllItems();        
        combo.addItem("New...");
        for (int i = 0; i < names.length; i++) {
            combo.addItem(names[i]);
        }
    }

}
