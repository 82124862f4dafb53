package org.mellenor.projects.lamplighter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;

/**
 * Finds components, answers the modal dialogs a job opens, and keeps ~/.lamplighter in a
 * temporary home.
 */
public class Gui {

	public interface Answer {
		void give(Component found) throws Exception;
	}

	public static Component find(Container c, Class type, String text) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (type.isInstance(comps[i]) && (text == null || comps[i] instanceof AbstractButton
					&& (text.equals(((AbstractButton) comps[i]).getText()) || text.equals(((AbstractButton) comps[i]).getToolTipText())))) {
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

	public static void click(Container c, String textOrTip) {
		((AbstractButton) find(c, AbstractButton.class, textOrTip)).doClick();
	}

	/**
	 * On another thread, waits up to 20 seconds for a showing dialog that holds a component of the
	 * type and gives it to the answer on the event thread. Interrupt the thread to stop waiting.
	 */
	public static Thread answer(final Class type, final Answer answer) {
		Thread t = new Thread() {
			public void run() {
				for (int tries = 0; tries < 200; tries++) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						final Component found = windows[i].isShowing() && windows[i] instanceof Dialog ? find(windows[i], type, null) : null;
						if (found != null) {
							// A modal dialog shown off the event thread has to reach its wait
							// before it is closed, or the thread that showed it never returns.
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								return;
							}
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									try {
										answer.give(found);
									} catch (Exception e) {
										e.printStackTrace();
									}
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
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Closes that many dialogs holding the type, one after another as each shows, with the
	 * window's close control, as a user may.
	 */
	public static Thread close(final Class type, final int times) {
		return answer(type, new Answer() {
			public void give(Component found) {
				Window window = SwingUtilities.getWindowAncestor(found);
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
				if (times > 1) {
					close(type, times - 1);
				}
			}
		});
	}

	public static File temporaryHome(TemporaryFolder tmp) throws Exception {
		File home = tmp.newFolder("home");
		System.setProperty("user.home", home.getAbsolutePath());
		return home;
	}

	/** Runs the job with System.out captured and returns what it printed. */
	public static String printed(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}
}
