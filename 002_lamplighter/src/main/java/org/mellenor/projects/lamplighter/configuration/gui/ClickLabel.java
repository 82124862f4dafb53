/*
 * A JLabel subclass whose label methods are all overridden with empty stubs, so it holds no text,
 * icon or UI delegate, and its paint draws nothing. The string passed to either constructor goes
 * to the overridden setText and is dropped. The icon given to the two-argument constructor
 * likewise goes to the empty setIcon.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

import javax.accessibility.AccessibleContext;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.plaf.LabelUI;

public class ClickLabel extends JLabel {

    public ClickLabel(String str) {
        super(str);
    }
    public ClickLabel(String str, Icon ic) {
        super(str);
        setIcon(ic);
    }

	/**
	 * Measures the text's bounds with the graphics' font render context but never draws anything.
	 * It casts g to Graphics2D, so it relies on Swing handing it the usual Graphics2D.
	 */
	public void paint(Graphics g) {
        getSize();
        Font f = getFont();
        // getText always answers null here, so there is no text to measure.
        if (f == null || getText() == null) {
            return;
        }
        Rectangle2D rect = f.getStringBounds(getText(), ((Graphics2D) g).getFontRenderContext());

        double textWidth = rect.getWidth();

    }


    // stub overrides of the JLabel methods
    public AccessibleContext getAccessibleContext() { return(null); }
    /**
     * Returning false tells image observers that no further image updates are wanted.
     */
    public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) { return false; }
    public void setText(String str) { }
    public void setIcon(Icon ic) { }
    public String getText() { return(null); }
    public Icon getIcon() { return(null); }
    public LabelUI getUI() { return(null); }
    /**
     * With updateUI empty, no look-and-feel delegate is ever installed, and getUI answers null.
     */
    public void updateUI() { }
    public String getUIClassID() { return(null); }
    public void setUI(LabelUI ui) { }
    /**
     * The alignment, position, gap and mnemonic getters all answer zero whatever was set.
     */
    public int getDisplayedMnemonicIndex() { return(0); }    
    public void setDisplayedMnemonicIndex(int i) throws IllegalArgumentException { }    
    public void setHorizontalTextPosition(int n) { }
    public void setVerticalTextPosition(int n) { }
    public void setHorizontalAlignment(int n) { }    
    public Icon getDisabledIcon() { return(null); }    
    public int getHorizontalAlignment() { return(0); }    
    public int getHorizontalTextPosition() { return(0); }    
    public int getIconTextGap() { return(0); }    
	public int getVerticalAlignment() { return(0); }    
    public int getVerticalTextPosition() { return(0); }    
    public void setDisabledIcon(Icon ic) { }    
    public void setIconTextGap(int n) { }    
    public void setVerticalAlignment(int n) { }    
    public int getDisplayedMnemonic() { return(0); }    
    public Component getLabelFor() { return(null); }    
    public void setDisplayedMnemonic(char c) { }    
    public void setDisplayedMnemonic(int n) { }    
    public void setLabelFor(Component c) { }    
    
}
