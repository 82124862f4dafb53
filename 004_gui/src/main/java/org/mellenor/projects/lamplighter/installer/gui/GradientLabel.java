/*
 * Paints a JLabel over a linear two-colour gradient that runs across the label's width, or down
 * its height when the orientation is VERTICAL.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A label painted over a two-colour gradient, from the "from" colour to the "to" colour, as
 * GradientPanel paints its background.
 */
public class GradientLabel extends JLabel {
	private int orientation = SwingConstants.HORIZONTAL;
	private Color backgroundFrom = new Color(204,204,204);
	private Color backgroundTo = Color.WHITE;

	public GradientLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		// Not opaque, so super.paintComponent does not fill the label's own background over the
		// gradient.
		setOpaque(false);
	}

	public void setBackgroundFrom(Color backgroundFrom) {
		this.backgroundFrom = backgroundFrom;
	}

	public void setBackgroundTo(Color backgroundTo) {
		this.backgroundTo = backgroundTo;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// Any other orientation value, including the default HORIZONTAL, gives the left-to-right
		// gradient.
		if (orientation == SwingConstants.VERTICAL) {
			g2d.setPaint(new GradientPaint(0, 0, backgroundFrom, 0, getHeight(), backgroundTo));
		} else {
			g2d.setPaint(new GradientPaint(0, 0, backgroundFrom, getWidth(), 0, backgroundTo));
		}
		g2d.fillRect(0, 0, getWidth(), getHeight());
		// The gradient is filled first so that the text and icon painted here land on top of it.
		super.paintComponent(g);
	}
}
