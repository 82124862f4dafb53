/*
 * Supplies an installer interface, through the LamplighterTheme interface, with a light palette:
 * colors that go from white to a muted blue-gray, black text, four Dialog fonts and three status
 * icons. The constructor sets every field except the theme name. Afterwards, the setters can
 * replace the colors and the name, while the fonts, icons and panel colors stay as they were
 * built. Each instance loads its own copies of the icons from class-path resources.
 */
package org.mellenor.projects.lamplighter.installer.gui.themes;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class WhiteTheme implements LamplighterTheme {

    /**
     * The panel pair has only getters, so both values are fixed once the constructor finishes.
     */
    private Color panelColorFrom;
    private Color panelColorTo;
    private ImageIcon activeImage;
    private ImageIcon doneImage;
    private ImageIcon inactiveImage;
    /**
     * None of the four fonts has a setter, so callers always get the sizes and styles chosen in
     * the constructor.
     */
    private Font bannerFont;
    private Font subBannerFont;
    private Font sideFont;
    private Font panelFont;
    private Color sideThemeTo;
    /**
     * This initializer runs before the constructor body, so the value is white like the other From
     * colors even though the constructor never assigns it.
     */
    private Color sideThemeFrom = new Color(255,255,255);
    private Color sideThemeText;
    private Color titleThemeTo;
    private Color titleThemeFrom;
    private Color titleThemeText;
    private Color commentThemeTo;
    private Color commentThemeFrom;
    private Color commentThemeText;
    /**
     * The constructor never assigns this, so getThemeName returns null until setThemeName is
     * called.
     */
    private String themeName;
    private Color textBackground;
    private Color textColor;

    public WhiteTheme() {
        sideThemeTo = new Color(96, 96, 156);
        sideThemeText = Color.BLACK;
        titleThemeFrom = new Color(255, 255, 255);
        titleThemeTo = new Color(158, 158, 196);
        titleThemeText = Color.BLACK;
        commentThemeFrom = new Color(255, 255, 255);
        commentThemeTo = new Color(158, 158, 196);
        commentThemeText = Color.BLACK;
        // Dialog is a logical font name that Java maps to an installed platform font, so these
        // resolve on any system; the last argument is the point size.
        bannerFont = new Font("Dialog", Font.PLAIN, 20);
        subBannerFont = new Font("Dialog", Font.PLAIN, 10);
        sideFont = new Font("Dialog", Font.BOLD, 14);
        panelFont = new Font("Dialog", Font.PLAIN, 14);
        textBackground = Color.WHITE;
        textColor = Color.BLACK;
        // A path without a leading slash resolves against the package of the runtime class from
        // getClass(), so a subclass in another package would look in its own images folder. If the
        // file is absent, getResource returns null and the ImageIcon constructor throws a
        // NullPointerException, so construction fails instead of producing an empty icon.
        inactiveImage = new ImageIcon(getClass().getResource("images/button1.png"));
        activeImage = new ImageIcon(getClass().getResource("images/button2.png"));
        doneImage = new ImageIcon(getClass().getResource("images/greenbutton.png"));
        panelColorFrom = Color.WHITE;
        // An alpha of 64 out of 255 makes this gray about 25% opaque, so whatever is painted
        // beneath it shows through.
        panelColorTo = new Color(128, 128, 128, 64);
    }

    @Override
    public Color getCommentThemeFrom() {
        return commentThemeFrom;
    }

    @Override
    public void setCommentThemeFrom(Color commentThemeFrom) {
        this.commentThemeFrom = commentThemeFrom;
    }

    @Override
    public Color getCommentThemeText() {
        return commentThemeText;
    }

    @Override
    public void setCommentThemeText(Color commentThemeText) {
        this.commentThemeText = commentThemeText;
    }

    @Override
    public Color getCommentThemeTo() {
        return commentThemeTo;
    }

    @Override
    public void setCommentThemeTo(Color commentThemeTo) {
        this.commentThemeTo = commentThemeTo;
    }

    @Override
    public Color getSideThemeFrom() {
        return sideThemeFrom;
    }

    @Override
    public void setSideThemeFrom(Color sideThemeFrom) {
        this.sideThemeFrom = sideThemeFrom;
    }

    @Override
    public Color getSideThemeText() {
        return sideThemeText;
    }

    @Override
    public void setSideThemeText(Color sideThemeText) {
        this.sideThemeText = sideThemeText;
    }

    @Override
    public Color getSideThemeTo() {
        return sideThemeTo;
    }

    @Override
    public void setSideThemeTo(Color sideThemeTo) {
        this.sideThemeTo = sideThemeTo;
    }

    @Override
    public String getThemeName() {
        return themeName;
    }

    /**
     * No setter here checks its argument, so a null is stored and later handed back by the
     * matching getter.
     */
    @Override
    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    @Override
    public Color getTitleThemeFrom() {
        return titleThemeFrom;
    }

    @Override
    public void setTitleThemeFrom(Color titleThemeFrom) {
        this.titleThemeFrom = titleThemeFrom;
    }

    @Override
    public Color getTitleThemeText() {
        return titleThemeText;
    }

    @Override
    public void setTitleThemeText(Color titleThemeText) {
        this.titleThemeText = titleThemeText;
    }

    @Override
    public Color getTitleThemeTo() {
        return titleThemeTo;
    }

    @Override
    public void setTitleThemeTo(Color titleThemeTo) {
        this.titleThemeTo = titleThemeTo;
    }

    @Override
    public Color getTextBackground() {
        return textBackground;
    }

    @Override
    public void setTextBackground(Color textBackground) {
        this.textBackground = textBackground;
    }

    @Override
    public Color getTextColor() {
        return textColor;
    }

    @Override
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    @Override
    public Font getBannerFont() {
        return bannerFont;
    }

    @Override
    public Font getPanelFont() {
        return panelFont;
    }

    @Override
    public Font getSideFont() {
        return sideFont;
    }

    @Override
    public Font getSubBannerFont() {
        return subBannerFont;
    }

    /**
     * Each call returns the same ImageIcon object, so a change a caller makes to it is seen by
     * every other user of this theme.
     */
    @Override
    public ImageIcon getActiveImage() {
        return activeImage;
    }

    @Override
    public ImageIcon getDoneImage() {
        return doneImage;
    }

    @Override
    public ImageIcon getInactiveImage() {
        return inactiveImage;
    }

    @Override
    public Color getPanelColorFrom() {
        return panelColorFrom;
    }

    @Override
    public Color getPanelColorTo() {
        return panelColorTo;
    }
}
