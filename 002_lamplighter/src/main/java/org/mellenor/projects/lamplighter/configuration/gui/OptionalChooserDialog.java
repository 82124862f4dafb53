/*
 * Builds a dialog listing by name each optional entry template the component lacks. On Okay each
 * selected name is looked up in the template again and added to the component as a new entry with
 * a built comment and the template's initial assignment, then the dialog closes; Cancel closes it
 * with no change. The component is changed in place, so the caller sees the added entries once the
 * dialog is disposed.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.mellenor.projects.lamplighter.configuration.scan.ComponentTemplate;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationComponent;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationEntry;
import org.mellenor.projects.lamplighter.configuration.scan.EntryTemplate;

/**
 * Lists the optional entries of a component's template that the component does not hold yet; Okay
 * adds the chosen ones to the component.
 */
public class OptionalChooserDialog extends JDialog {

	public OptionalChooserDialog(ComponentTemplate template, final ConfigurationComponent component) {
		setTitle("Optional entries of " + template.getComponentName());
		Vector optional = new Vector();
		for (Iterator iter = template.getEntryTemplates().values().iterator(); iter.hasNext();) {
			EntryTemplate etmp = (EntryTemplate) iter.next();
			// An entry the component already holds is left out, so choosing cannot replace an
			// existing value, which addEntry would overwrite since it keys by variable name.
			if (etmp.isOptional() && component.getEntry(etmp.getName()) == null) {
				optional.add(etmp.getName());
			}
		}
		final JList list = new JList(optional);
		list.setFont(new Font("Dialog", Font.PLAIN, 12));
		// A final copy of template so the Okay listener can reach it.
		final ComponentTemplate ct = template;

		JButton okayButton = new JButton("Okay");
		okayButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		okayButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object[] chosen = list.getSelectedValues();
				for (int i = 0; i < chosen.length; i++) {
					EntryTemplate etmp = ct.getTemplate((String) chosen[i]);
					// For example "Type: int<br>\n" followed by the template's comment, or nothing
					// after the break when that comment is null.
					String builtComment = "Type: " + etmp.getType() + "<br>\n" + (etmp.getComment() != null ? etmp.getComment() : "");
					component.addEntry(new ConfigurationEntry(builtComment, etmp.getName(), etmp.getInitialAssignment()));
				}
				dispose();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		// RELATIVE rows put the label above the list; only the list takes the spare space and
		// fills it.
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = 2;
		gc.insets = new Insets(12, 12, 6, 12);
		gc.anchor = GridBagConstraints.WEST;
		JLabel label = new JLabel("Choose the entries to add");
		label.setFont(new Font("Dialog", Font.PLAIN, 12));
		panel.add(label, gc);
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		panel.add(new JScrollPane(list), gc);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okayButton);
		buttonPanel.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
}
