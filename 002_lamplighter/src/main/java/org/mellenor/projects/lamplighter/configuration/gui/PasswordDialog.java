/*
 * Builds a dialog with a prompt naming the site, then user name and password fields in a
 * two-column grid. Okay copies both fields into the values the getters return and disposes the
 * dialog; Cancel only disposes it, leaving both null. The getters give only what was stored at
 * Okay, so they are filled only after it.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the user name and password of a download site. The user name is null when the dialog
 * is cancelled or closed.
 */
public class PasswordDialog extends JDialog {
	private JTextField usernameField = new JTextField(16);
	private JPasswordField passwordField = new JPasswordField(16);
	private String username;
	private String password;

	public PasswordDialog(String site) {
		setTitle("Login Required");
		JPanel panel = new JPanel(new GridBagLayout());
		String[] labels = {"Please enter your " + site + " login", "Username", "Password"};
		// Row 0 holds only the prompt, spanning both columns; rows 1 and 2 pair a label with its
		// field.
		java.awt.Component[] fields = {null, usernameField, passwordField};
		for (int i = 0; i < labels.length; i++) {
			GridBagConstraints gc = new GridBagConstraints();
			gc.gridx = 0;
			gc.gridy = i;
			gc.gridwidth = (i == 0) ? 2 : 1;
			gc.anchor = GridBagConstraints.WEST;
			gc.insets = new Insets(6, 12, 6, 6);
			JLabel label = new JLabel(labels[i]);
			label.setFont(new Font("Dialog", Font.PLAIN, 12));
			panel.add(label, gc);
			if (fields[i] != null) {
				gc = new GridBagConstraints();
				gc.gridx = 1;
				gc.gridy = i;
				// Only the field column takes extra width.
				gc.weightx = 1.0;
				gc.fill = GridBagConstraints.HORIZONTAL;
				gc.insets = new Insets(6, 6, 6, 12);
				panel.add(fields[i], gc);
			}
		}
		JButton okayButton = new JButton("Okay");
		okayButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		okayButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				username = usernameField.getText();
				// JPasswordField gives the password as a char array, turned into a String here.
				password = new String(passwordField.getPassword());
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
		// Enter in either field presses Okay.
		getRootPane().setDefaultButton(okayButton);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okayButton);
		buttonPanel.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
