package org.mellenor.projects.lamplighter.installer.gui.themes;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * The colours, fonts and step icons of the installer and launcher windows. The side colours paint
 * the step list, the title colours the banner, the comment colours the script variable labels and
 * the panel colours the gradient panels.
 */
public interface LamplighterTheme {
	public Color getCommentThemeFrom();
	public void setCommentThemeFrom(Color commentThemeFrom);
	public Color getCommentThemeText();
	public void setCommentThemeText(Color commentThemeText);
	public Color getCommentThemeTo();
	public void setCommentThemeTo(Color commentThemeTo);
	public Color getSideThemeFrom();
	public void setSideThemeFrom(Color sideThemeFrom);
	public Color getSideThemeText();
	public void setSideThemeText(Color sideThemeText);
	public Color getSideThemeTo();
	public void setSideThemeTo(Color sideThemeTo);
	public String getThemeName();
	public void setThemeName(String themeName);
	public Color getTitleThemeFrom();
	public void setTitleThemeFrom(Color titleThemeFrom);
	public Color getTitleThemeText();
	public void setTitleThemeText(Color titleThemeText);
	public Color getTitleThemeTo();
	public void setTitleThemeTo(Color titleThemeTo);
	public Color getTextBackground();
	public void setTextBackground(Color textBackground);
	public Color getTextColor();
	public void setTextColor(Color textColor);
	public Font getBannerFont();
	public Font getPanelFont();
	public Font getSideFont();
	public Font getSubBannerFont();
	public ImageIcon getActiveImage();
	public ImageIcon getDoneImage();
	public ImageIcon getInactiveImage();
	public Color getPanelColorFrom();
	public Color getPanelColorTo();
}
