package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * All the utility methods for the GUI.
 */
public class GuiUtils {
	/**
	 * Shows an input dialog.
	 */
	public static String showInputDialog(Component parent, String message, String title) {
		// Each call builds a new pane and dialog. Fonts are applied after createDialog so the
		// dialog's components exist for setLabelFonts to reach, and before show so they are in
		// place when it appears.
		JOptionPane opt = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE);
		opt.setWantsInput(true);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent, title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog", Font.PLAIN, 10));
		dlg.setModal(true);
		// Modal show() blocks until the user dismisses the dialog, so the value read next is the
		// user's entry, or null when the window was closed without OK.
		dlg.show();
		dlg.dispose();
		return (opt.getInputValue() == JOptionPane.UNINITIALIZED_VALUE) ? null : (String) opt.getInputValue();
	}
	
	/**
	 * Shows an input dialog for entering a user name and a password.
	 * @return the entered user name and password, separated by "/"
	 */
	public static String showPasswordDialog(Component parent, String message, String title) {
		JOptionPane opt = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE);
		opt.setWantsInput(true);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent, title);
		JPasswordField pf = new JPasswordField();
		// The password field is added to the pane after the dialog is built and before it is
		// shown. setLabelFonts leaves its font alone because it is not a label, button, combo box
		// or list.
		opt.add(pf);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog", Font.PLAIN, 10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		// The result joins the text entry and the password with "/", e.g. "admin" and "pw1" give
		// "admin/pw1". A name that itself contains "/" cannot be told apart from the password by
		// splitting. Closing the window gives null.
		if (opt.getInputValue() == JOptionPane.UNINITIALIZED_VALUE) return null;
		return ((String) opt.getInputValue()) + "/" + (new String(pf.getPassword()));
	}

	/**
	 * Shows an input dialog, with a preset value for the entry field.
	 */
	public static String showInputDialog(Component parent, String message, String title, String defaultValue) {
		JOptionPane opt = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE);
		// With wantsInput on, the initial selection value pre-fills the text field.
		opt.setInitialSelectionValue(defaultValue);
		opt.setWantsInput(true);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent, title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog", Font.PLAIN, 10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		return (opt.getInputValue() == JOptionPane.UNINITIALIZED_VALUE) ? null : (String) opt.getInputValue();
	}
	
	/**
	 * Shows an option dialog using the text values of the supplied objects for the option buttons.
	 */
	public static String showGenericOptionDialog(Component parent, String message, String title, Object[] options) {
		// The supplied options replace the YES/NO buttons, and getValue returns the chosen option
		// object. The cast means the options must be Strings.
		JOptionPane opt = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent, title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog", Font.PLAIN, 10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		return (String) opt.getValue();		
	}

	/**
	 * Shows a confirmation dialog with YES,NO as the available options.
	 */
	public static int showConfirmDialog(Component parent, String message, String title) {
		JOptionPane opt = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
		JDialog dlg = opt.createDialog(parent, title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog", Font.PLAIN, 10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		// With no custom options, the value is the Integer YES_OPTION or NO_OPTION.
		// Closing the window leaves no Integer, which counts as CLOSED_OPTION.
		Object returnValue = opt.getValue();
		return (returnValue instanceof Integer) ? ((Integer) returnValue).intValue() : JOptionPane.CLOSED_OPTION;
	}

	/**
	 * Shows a general message dialog with a single "Ok" option.
	 */
	public static void showMessageDialog(Component parent, String message, String title) {
		// The single "Ok" option replaces the YES/NO buttons. The chosen value is never read.
		JOptionPane opt = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE , JOptionPane.YES_NO_OPTION, null, new Object[]{"Ok"});
		JDialog dlg = opt.createDialog(parent, title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog", Font.PLAIN, 10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
	}

	/**
	 * Shows a general warning dialog with two options YES, NO.
	 */
	public static int showWarningDialog(Component parent, String message, String title) {
		JOptionPane opt = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
		JDialog dlg = opt.createDialog(parent, title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog", Font.PLAIN, 10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		// Closing the window leaves no Integer, which counts as CLOSED_OPTION.
		Object returnValue = opt.getValue();
		return (returnValue instanceof Integer) ? ((Integer) returnValue).intValue() : JOptionPane.CLOSED_OPTION;
	}

	/**
	 * Shows an input dialog with the title "Question"
	 */
	public static String showInputDialog(Component parent, String message) {
		JOptionPane opt = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE);
		opt.setWantsInput(true);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent, "Question");
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog", Font.PLAIN, 10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		return (opt.getInputValue() == JOptionPane.UNINITIALIZED_VALUE) ? null : (String) opt.getInputValue();
	}
	
	/**
	 * Recursively sets the font of all JLabels, JButtons, JComboBoxes and JLists to Plain 12 point.
	 */
	public static void setLabelFonts(Container cont) {
		// Every Swing component is also a Container, so the recursion descends into all children,
		// including the labels and buttons themselves.
		Component[] comps = cont.getComponents();
		for (int i=0; i<comps.length; i++) {
			if (comps[i] instanceof JLabel || comps[i] instanceof JButton) {
				comps[i].setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			if (comps[i] instanceof JComboBox) {
				comps[i].setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			if (comps[i] instanceof JList) {
				comps[i].setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			
			
			if (comps[i] instanceof Container ) {
				setLabelFonts((Container) comps[i]);
			}
		}
	}
	
	/**
	 * Opens the login dialog with no parent and discards the result.
	 */
	public static void main(String[] args) {
		showPasswordDialog(null, "Please enter Username and Password", "Login Required");
	}
}
