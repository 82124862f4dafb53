/*
 * Side panel that lists installation steps as a single column of gradient labels. Each label
 * carries an icon marking it inactive, active or done. The constructor copies colors, font and
 * icons from the theme, and init then builds one label per step. The field current is the one
 * shared cursor: highlightNext and highlightPrevious move it and swap icons on the labels at the
 * old and new positions.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import org.mellenor.projects.lamplighter.installer.gui.themes.LamplighterTheme;

public class InstallProgressPanel extends GradientPanel {
	private ImageIcon inactive;
	private ImageIcon active;
	private ImageIcon done;
	private String[] labels;
	private GradientLabel[] jLabels;
	
	private Color colorTo = new Color(244,244,244);
	private Color colorFrom = Color.WHITE;
	private Color textColor = Color.BLACK;
	private Font textFont = new Font("Dialog",Font.PLAIN,12);
	
	private int current = 0;
	
	/**
	 * The colors are set before init. At that point jLabels is still null, so the overriding
	 * setBackgroundTo skips the labels, and init gives each label its colors itself.
	 */
	public InstallProgressPanel(String[] labels,LamplighterTheme theme) {
		this.labels = labels;
		colorTo = theme.getSideThemeTo();
		colorFrom = theme.getSideThemeFrom();
		textColor = theme.getSideThemeText();
		textFont = theme.getSideFont();		
		setBackgroundFrom(colorFrom);
		setBackgroundTo(colorTo);
		setOrientation(SwingConstants.HORIZONTAL);
		inactive = theme.getInactiveImage();
		active = theme.getActiveImage();
		done = theme.getDoneImage();
		// Null theme colors are only reported to the console; construction continues with them.
		if (colorTo == null) System.out.println("ColorTo is null");
		if (colorFrom == null) System.out.println("ColorFrom is null");
		
		
		init();
	}
	
	public void init() {
		// Zero rows with one column gives one row per label added, each of equal height.
		this.setLayout(new GridLayout(0,1,0,0));
		// labels must hold at least one entry, because the first label is given the active icon
		// unconditionally.
		jLabels = new GradientLabel[labels.length];
		for(int i=0;i<labels.length;i++) {
			GradientLabel label = new GradientLabel(this.labels[i],this.inactive,SwingConstants.LEADING);
			label.setForeground(textColor);
			label.setBackgroundFrom(colorFrom);
			label.setBackgroundTo(colorTo);
			label.setFont(textFont);
			label.setOrientation(SwingConstants.HORIZONTAL);
			add(label);
			this.jLabels[i] = label;
		}
		//Highlight first label
		this.jLabels[0].setIcon(this.active);
		
	}
	
	/**
	 * Changes only the start color of each label. The panel's own gradient is left as it was.
	 */
	public void setLabelsBackground(Color col) {
		if (this.jLabels != null) {
			for(int i=0;i<this.jLabels.length;i++) {
				this.jLabels[i].setBackgroundFrom(col);
			}
		}
	}
	
	/**
	 * Keeps every label's end color in step with the panel's. The null check covers the call made
	 * from the constructor before init has created the labels.
	 */
	public void setBackgroundTo(Color col) {
		super.setBackgroundTo(col);
		if (this.jLabels != null) {
			for(int i=0;i<this.jLabels.length;i++) {
				this.jLabels[i].setBackgroundTo(col);
			}
		}
	}
	
	/**
	 * At the last step current stays where it is, so that label gets the done icon and then the
	 * active icon again. With three labels, successive calls from 0 visit 1, 2, 2.
	 */
	public void highlightNext() {
		this.jLabels[current].setIcon(this.done);
		if (current != (this.labels.length-1)) {
			current += 1;
		}
		this.jLabels[current].setIcon(this.active);
		
	}
	
	/**
	 * The step being left returns to inactive, not done. At index 0 the same label is set inactive
	 * and then active again.
	 */
	public void highlightPrevious() {
		this.jLabels[current].setIcon(this.inactive);
		if (current != 0) {
			current -= 1;
		}
		this.jLabels[current].setIcon(this.active);
	}
}
