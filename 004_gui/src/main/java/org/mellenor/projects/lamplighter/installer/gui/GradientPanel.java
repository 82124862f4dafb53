/*
 * Paints the panel background as a linear gradient from a start color to an end color. The
 * gradient runs left to right unless the orientation is SwingConstants.VERTICAL, in which case it
 * runs top to bottom. The gradient fills the whole area first, and the border and child components
 * are then drawn over it.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GradientPanel extends JPanel {
	private int orientation = SwingConstants.HORIZONTAL;
	private Color backgroundTo = Color.WHITE;
	public void setBackgroundTo(Color backgroundTo) {
		this.backgroundTo = backgroundTo;
	}
	public Color getBackgroundTo() {
		this.setOpaque(false);
		return backgroundTo;
	}
	
	/**
	 * Light grey start color, paired with the white end color above.
	 */
	private Color backgroundFrom = new Color(204,204,204);
	public void setBackgroundFrom(Color backgroundFrom) {
		this.backgroundFrom = backgroundFrom;
	}
	/**
	 * This overrides paint rather than paintComponent, so the UI delegate's usual background is
	 * not drawn. Only the gradient, the border and the children appear.
	 */
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		GradientPaint gradient;
		if (orientation == SwingConstants.VERTICAL) {
			gradient = new GradientPaint(0, 0, backgroundFrom, 0, getHeight(), backgroundTo);
		} else {
			// Any orientation other than VERTICAL, not only HORIZONTAL, takes this left-to-right
			// branch.
			gradient = new GradientPaint(0, 0, backgroundFrom, getWidth(), 0, backgroundTo);
		}
		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		paintBorder(g2d);
		paintChildren(g2d);
		
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	
}
