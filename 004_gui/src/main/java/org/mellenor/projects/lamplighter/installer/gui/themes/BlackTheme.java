/*
 * Sets dark colours over WhiteTheme's in the constructor and overrides both panel gradient
 * colours, so side, title, comment, text and panel colours are dark while fonts and icons stay
 * WhiteTheme's.
 */
package org.mellenor.projects.lamplighter.installer.gui.themes;

import java.awt.Color;

/**
 * The default theme: light text on dark gradients, with WhiteTheme's fonts and step icons.
 */
public class BlackTheme extends WhiteTheme {

    public BlackTheme() {
        setSideThemeFrom(new Color(64, 64, 64));
        setSideThemeTo(Color.BLACK);
        setSideThemeText(Color.WHITE);
        setTitleThemeFrom(Color.BLACK);
        setTitleThemeTo(new Color(72, 72, 96));
        setTitleThemeText(Color.WHITE);
        setCommentThemeFrom(Color.BLACK);
        setCommentThemeTo(new Color(72, 72, 96));
        setCommentThemeText(Color.WHITE);
        setTextBackground(new Color(40, 40, 40));
        setTextColor(Color.WHITE);
        setThemeName("black");
    }

    /**
     * Fixed values: the interface has no panel colour setters, so only an override changes them.
     */
    public Color getPanelColorFrom() {
        return new Color(56, 56, 56);
    }

    public Color getPanelColorTo() {
        return Color.BLACK;
    }
}
