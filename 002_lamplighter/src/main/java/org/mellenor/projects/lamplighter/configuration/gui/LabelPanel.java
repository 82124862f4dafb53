/*
 * Displays one line of text on a lilac background. A warning icon at the left can be switched on
 * with a tooltip, which also turns the background red, and switched off again, which restores the
 * lilac.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implements a single line panel with an optional warning icon.
 */
public class LabelPanel extends JPanel {
	/**
	 * JPanel's constructor can set the foreground before textLabel is assigned, hence the null
	 * check; after that, the colour is passed on to the text.
	 */
	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (textLabel != null)
			textLabel.setForeground(fg);
	}
	
	/**
	 * Shared by all instances and loaded once, by the first constructor, from
	 * images/warningsmall.png relative to this class's package.
	 */
	private static ImageIcon warningIcon = null;
	JLabel textLabel = new JLabel();
	JLabel iconLabel = new JLabel(warningIcon);
	
	public LabelPanel(String message) {
		if (warningIcon == null)
			warningIcon = new ImageIcon(getClass().getResource("images/warningsmall.png"));
		// the field initializer runs before the icon is loaded for the first instance
		iconLabel.setIcon(warningIcon);
		textLabel.setText(message);
		init();
	}
	
	private boolean warningOn = false;
	
	/**
	 * Puts the icon at WEST and the text in CENTER, with the icon hidden until setWarningIconOn is
	 * called.
	 */
	private void init() {
		setLayout(new BorderLayout());
		setOpaque(true);
		if (warningOn) {
			setBackground(Color.RED);
		} else {
			setBackground(new Color(165,163,224));
		}
		iconLabel.setVisible(false);
		add(iconLabel, BorderLayout.WEST);
		add(textLabel, BorderLayout.CENTER);
	}
	
	public void setWarningIconOn(String tooltipMessage) {
		iconLabel.setToolTipText(tooltipMessage);
		setBackground(Color.RED);
		iconLabel.setVisible(true);
	}
	
	/**
	 * Reports the icon's visibility, which setWarningIconOn and setWarningIconOff switch.
	 */
	public boolean isWarningOn() {
		return iconLabel.isVisible();		
	}
	
	public void setWarningIconOff() {
		setBackground(new Color(165,163,224));
		iconLabel.setVisible(false);
	}
	
	public String getText() {
		return textLabel.getText();
	}
	
	/**
	 * Has the same null check as setForeground, because the superclass constructor can set the
	 * font before textLabel exists.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (textLabel != null)
			textLabel.setFont(font);
	}
}
