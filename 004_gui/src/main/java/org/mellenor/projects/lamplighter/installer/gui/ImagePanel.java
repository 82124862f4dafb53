/*
 * Fills the panel with a rounded-corner gradient from the start colour at the top to the end
 * colour at the bottom, then draws an optional image over it with partial opacity. The image
 * position is worked out on every paint from the current size, so it follows resizes.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel painted with a top-to-bottom gradient in rounded corners, with an image over it when one
 * is given and loads: centred, or in the bottom right corner inside the given insets, drawn with
 * the given opacity.
 */
public class ImagePanel extends JPanel {
	private ImageIcon image;
	private int xInset;
	private int yInset;
	private double imageOpacity;
	private int cornerArc;
	private boolean centred;
	private Color gradientStart = Color.WHITE;
	private Color gradientEnd = new Color(204,204,204);

	public ImagePanel(ImageIcon image, int xInset, int yInset, double imageOpacity, int cornerArc, boolean centred) {
		this.image = image;
		this.xInset = xInset;
		this.yInset = yInset;
		this.imageOpacity = imageOpacity;
		this.cornerArc = cornerArc;
		this.centred = centred;
	}

	public void setGradientStart(Color gradientStart) {
		this.gradientStart = gradientStart;
	}

	public void setGradientEnd(Color gradientEnd) {
		this.gradientEnd = gradientEnd;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Works on a copy so the hint and composite set below stay out of other painting; dispose
		// releases the copy.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setPaint(new GradientPaint(0, 0, gradientStart, 0, getHeight(), gradientEnd));
		g2d.fillRoundRect(0, 0, getWidth(), getHeight(), cornerArc, cornerArc);
		// An image still loading, or one that failed, is skipped and only the gradient shows.
		if (image != null && image.getImageLoadStatus() == MediaTracker.COMPLETE) {
			// Bottom-right placement: a 400x300 panel, a 64x32 image and insets of 12 give
			// (400-64-12, 300-32-12) = (324, 256).
			int x = getWidth() - image.getIconWidth() - xInset;
			int y = getHeight() - image.getIconHeight() - yInset;
			// Centring replaces the corner position and ignores the insets.
			if (centred) {
				x = (getWidth() - image.getIconWidth()) / 2;
				y = (getHeight() - image.getIconHeight()) / 2;
			}
			// SRC_OVER with this alpha blends the image over the gradient; 0.5 lets half the
			// gradient show through.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) imageOpacity));
			g2d.drawImage(image.getImage(), x, y, this);
		}
		g2d.dispose();
	}
}
