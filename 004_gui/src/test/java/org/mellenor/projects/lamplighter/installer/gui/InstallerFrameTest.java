/*
 * Drives InstallerFrame through its buttons and static helpers: theme lookup, stepping between
 * cards with the Directory check, and closing a confirm or input dialog counting as no choice. A
 * modal dialog blocks the thread that shows it, so the tests show dialogs from another thread or
 * close them from a helper thread that polls the open windows.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.mellenor.projects.lamplighter.installer.gui.themes.BlackTheme;
import org.mellenor.projects.lamplighter.installer.gui.themes.LamplighterTheme;
import org.mellenor.projects.lamplighter.installer.gui.themes.WhiteTheme;
import org.w3c.dom.Element;

public class InstallerFrameTest {

	/**
	 * The theme text goes in raw, so pass a whole theme element or an empty string for none; the
	 * newline after Product checks that text() trims.
	 */
	static Element general(String theme) throws Exception {
		String xml = "<launcherconfig><general>" + theme + "<appname>Product\n</appname>"
				+ "<directoryName>ProductDir</directoryName></general></launcherconfig>";
		return InstallerFrame.readGeneral(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/**
	 * Depth-first search for the first component of the type; when text is given, only a JButton
	 * with exactly that text matches.
	 */
	static Component find(Container c, Class type, String text) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (type.isInstance(comps[i]) && (text == null || (comps[i] instanceof JButton && text.equals(((JButton) comps[i]).getText())))) {
				return comps[i];
			}
			if (comps[i] instanceof Container) {
				Component found = find((Container) comps[i], type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void themesAreNamedAsReadmeDialogNamesThemWithBlackAsDefault() throws Exception {
		assertEquals(WhiteTheme.class, InstallerFrame.loadTheme("White").getClass());
		assertEquals(BlackTheme.class, InstallerFrame.loadTheme("black").getClass());
		// An empty theme leaves no theme element, so text gives null and loadTheme falls back to
		// BlackTheme.
		assertEquals(BlackTheme.class, InstallerFrame.loadTheme(InstallerFrame.text(general(""), "theme")).getClass());
	}

	@Test
	public void nextAndBackMoveThroughTheStepsUpToTheDirectoryAndABlankOneIsRefused() throws Exception {
		InstallerFrame frame = new InstallerFrame(general("<theme>White</theme>"));
		LamplighterTheme theme = new WhiteTheme();
		JTextField folder = (JTextField) find(frame, JTextField.class, null);
		assertEquals(System.getProperty("user.home") + java.io.File.separator + "ProductDir", folder.getText());
		JButton back = (JButton) find(frame, JButton.class, "Back");
		final JButton next = (JButton) find(frame, JButton.class, "Next");
		InstallProgressPanel steps = (InstallProgressPanel) find(frame, InstallProgressPanel.class, null);
		assertFalse(back.isEnabled());
		// Two clicks go from Licence to Directory, leaving step 1 marked done and step 2 active.
		next.doClick();
		next.doClick();
		assertTrue(back.isEnabled());
		assertEquals(theme.getDoneImage().getDescription(), icon(steps, 1));
		assertEquals(theme.getActiveImage().getDescription(), icon(steps, 2));

		folder.setText(" ");
		// The click is posted to the event thread because the warning is modal; the loop below
		// polls for about ten seconds for a showing option pane and disposes its window so the
		// click can return.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				next.doClick();
			}
		});
		JOptionPane said = null;
		for (int tries = 0; tries < 100 && said == null; tries++) {
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length && said == null; i++) {
				said = windows[i].isShowing() ? (JOptionPane) find(windows[i], JOptionPane.class, null) : null;
				if (said != null) {
					windows[i].dispose();
				}
			}
		}
		assertEquals("Please enter the folder to install into.", said.getMessage());
		// The refused advance keeps the highlight on Directory and both buttons enabled.
		assertEquals(theme.getActiveImage().getDescription(), icon(steps, 2));
		assertTrue(back.isEnabled() && next.isEnabled());

		back.doClick();
		assertEquals(theme.getActiveImage().getDescription(), icon(steps, 1));
		assertEquals(theme.getInactiveImage().getDescription(), icon(steps, 2));
		frame.dispose();
	}

	/** Closes the first showing option pane's window with its close control, as a user does. */
	static void closeDialogLater() {
		new Thread() {
			public void run() {
				for (int tries = 0; tries < 100; tries++) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						if (windows[i].isShowing() && find(windows[i], JOptionPane.class, null) != null) {
							final Window dialog = windows[i];
							// The modal wait of the thread that showed it has to begin first.
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								return;
							}
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// WINDOW_CLOSING is what the title bar close control sends, so
									// the dialog returns its closed value and not a button choice.
									dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	@Test
	public void closingADialogWindowAnswersNoChoice() throws Exception {
		InstallerFrame frame = new InstallerFrame(general(""));
		frame.setVisible(true);
		// Started before the click because the click blocks this thread in the modal confirm
		// dialog until the helper closes it.
		closeDialogLater();
		((JButton) find(frame, JButton.class, "Cancel")).doClick();
		// Still displayable, so closing the dialog did not count as Yes and exit was not called.
		assertTrue(frame.isDisplayable());
		frame.dispose();

		closeDialogLater();
		assertNull(GuiUtils.showInputDialog(null, "Name?", "Question"));
	}

	static String icon(InstallProgressPanel steps, int index) {
		// Assumes component index i is the label for step i; the icon descriptions tell which of
		// the theme's three icons it shows.
		return ((javax.swing.ImageIcon) ((GradientLabel) steps.getComponent(index)).getIcon()).getDescription();
	}
}
