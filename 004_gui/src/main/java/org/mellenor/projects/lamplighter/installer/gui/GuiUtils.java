/*
 * Static helpers that show modal JOptionPane dialogs and turn the pane's value into a return
 * value. Each method creates the dialog, applies 12-point plain Dialog fonts to its labels,
 * buttons, combo boxes and lists, makes it modal and shows it. Showing blocks until the user
 * closes it. The dialog is then disposed and the value is read from the JOptionPane, which still
 * holds it after disposal. Input methods return a String or null. Confirm and warning methods
 * return an int option code.
 */
package org.mellenor.projects.lamplighter.installer.gui;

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

public class GuiUtils {
	
	public static String showInputDialog(Component parent,String msg,String title) {
		JOptionPane opt = new JOptionPane(msg,JOptionPane.QUESTION_MESSAGE);
		opt.setWantsInput(true);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent,title);
		// The fonts are restyled only after createDialog, because the labels and buttons exist
		// only once the pane is placed in the dialog.
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog",Font.PLAIN,10));
		dlg.setModal(true);
		// The dialog is modal, so show() blocks until it closes. The input is only read after
		// that; closing the window without OK gives null.
		dlg.show();
		dlg.dispose();
		return (opt.getInputValue() == JOptionPane.UNINITIALIZED_VALUE) ? null : (String)opt.getInputValue();
	}
	
	public static String showPasswordDialog(Component parent,String msg,String title) {
		JOptionPane opt = new JOptionPane(msg,JOptionPane.QUESTION_MESSAGE);
		opt.setWantsInput(true);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent,title);
		// The password field is added to the option pane as an extra child, next to the standard
		// text input. Its characters are read only after the modal dialog has closed.
		JPasswordField pf = new JPasswordField();
		opt.add(pf);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog",Font.PLAIN,10));
		dlg.setModal(true);
		
		dlg.show();
		dlg.dispose();
		// The input text and password are joined with '/', so "u" and "p" give "u/p". Splitting on
		// the first '/' misreads a username that itself contains one. Closing the window gives null.
		if (opt.getInputValue() == JOptionPane.UNINITIALIZED_VALUE) return null;
		return ((String)opt.getInputValue())+"/"+new String(pf.getPassword()); 
		
	}
	
	/**
	 * Prefills the input field with value. The initial selection value becomes the field's
	 * starting text when the pane wants input.
	 */
	public static String showInputDialog(Component parent,String msg,String title, String value) {
		JOptionPane opt = new JOptionPane(msg,JOptionPane.QUESTION_MESSAGE);
		opt.setInitialSelectionValue(value);
		opt.setWantsInput(true);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent,title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog",Font.PLAIN,10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		return (opt.getInputValue() == JOptionPane.UNINITIALIZED_VALUE) ? null : (String)opt.getInputValue();
	}
	
	/**
	 * Shows one button per entry of options and returns the chosen entry cast to String, so every
	 * option must be a String. Closing the window yields null.
	 */
	public static String showGenericOptionDialog(Component parent,String msg,String title,Object[] options) {
		JOptionPane opt = new JOptionPane(msg,JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION,null,options);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent,title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog",Font.PLAIN,10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		return (String)opt.getValue();
	}
	
	public static int showConfirmDialog(Component parent,String msg,String title) {
		// No options array is passed, so the look and feel supplies the standard Yes and No
		// buttons.
		JOptionPane opt = new JOptionPane(msg,JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION);
		JDialog dlg = opt.createDialog(parent,title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog",Font.PLAIN,10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		// With no options array, the value is the Integer of the pressed button, e.g.
		// JOptionPane.YES_OPTION.
		// Closing the window leaves no Integer, which counts as CLOSED_OPTION.
		Object returnValue = opt.getValue();
		return (returnValue instanceof Integer) ? ((Integer)returnValue).intValue() : JOptionPane.CLOSED_OPTION;
	}
	/**
	 * Same as the three-argument input dialog, but with the fixed title "Question".
	 */
	public static String showInputDialog(Component parent,String msg) {
		JOptionPane opt = new JOptionPane(msg,JOptionPane.QUESTION_MESSAGE);
		opt.setWantsInput(true);
		opt.setVisible(true);
		JDialog dlg = opt.createDialog(parent,"Question");
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog",Font.PLAIN,10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		return (opt.getInputValue() == JOptionPane.UNINITIALIZED_VALUE) ? null : (String)opt.getInputValue();
		
	}
	/**
	 * Walks the component tree depth first. For example, dialog → content pane → option pane →
	 * label restyles the label, however deep it sits.
	 */
	public static void setLabelFonts(Container cont) {
		Component[] comps = cont.getComponents();
		for(int i=0;i<comps.length;i++){
			if (comps[i] instanceof JLabel ) {
				comps[i].setFont(new Font("Dialog",Font.PLAIN,12));
			}
			if (comps[i] instanceof JButton) {
				comps[i].setFont(new Font("Dialog",Font.PLAIN,12));
			}
			if (comps[i] instanceof JComboBox) {
				comps[i].setFont(new Font("Dialog",Font.PLAIN,12));
			}
			if (comps[i] instanceof JList) {
				comps[i].setFont(new Font("Dialog",Font.PLAIN,12));
			}
			// Every Swing component is also a Container, so this descends into each child,
			// including combo boxes and lists that were just restyled. Leaf components simply have
			// no children to visit.
			if (comps[i] instanceof Container) {
				setLabelFonts((Container)comps[i]);
			}
			
		}
	}
	
	/**
	 * The single "Ok" option replaces the yes/no buttons. The pressed value is never read.
	 */
	public static void showMessageDialog(Component parent,String msg,String title) {
		JOptionPane opt = new JOptionPane(msg,JOptionPane.INFORMATION_MESSAGE,JOptionPane.YES_NO_OPTION,null,new Object[] {"Ok"});
		JDialog dlg = opt.createDialog(parent,title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog",Font.PLAIN,10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		
	}
	
	/**
	 * Same steps and return codes as showConfirmDialog, including CLOSED_OPTION for a closed
	 * window.
	 */
	public static int showWarningDialog(Component parent,String msg,String title) {
		JOptionPane opt = new JOptionPane(msg,JOptionPane.WARNING_MESSAGE,JOptionPane.YES_NO_OPTION);
		JDialog dlg = opt.createDialog(parent,title);
		setLabelFonts(dlg);
		opt.setFont(new Font("Dialog",Font.PLAIN,10));
		dlg.setModal(true);
		dlg.show();
		dlg.dispose();
		// Closing the window leaves no Integer, which counts as CLOSED_OPTION.
		Object returnValue = opt.getValue();
		return (returnValue instanceof Integer) ? ((Integer)returnValue).intValue() : JOptionPane.CLOSED_OPTION;
	}
	
	
	/**
	 * Runs the password dialog on its own and discards the returned "user/password" string.
	 */
	public static void main(String[] args) {
		GuiUtils.showPasswordDialog(null,"Please enter Username and Password","Login Required");
	}
	
}
