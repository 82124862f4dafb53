package org.mellenor.projects.lamplighter.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EtchedBorder;

import org.mellenor.projects.lamplighter.installer.gui.ImagePanel;
import org.mellenor.projects.lamplighter.installer.gui.themes.BlackTheme;
import org.mellenor.projects.lamplighter.installer.gui.themes.LamplighterTheme;

/**
 * This class represents a dialog for the display of local or remote HTML
 * pages.
 *
 */
public class ReadmeDialog extends JFrame {
	ImagePanel panel;
	LamplighterTheme theme;
	private JEditorPane edPane;

	/**
	 * Default Constructor.  Throws exception if run in head-less mode.
	 * @throws HeadlessException Because this relies on a display environment
	 */
	public ReadmeDialog() throws HeadlessException {
		super();
	}

	/**
	 * This setTheme method enables you to set the theme of the dialog.
	 * @param theme LamplighterTheme to apply to dialog.
	 */
	public void setTheme(LamplighterTheme theme) {
		this.theme = theme;
	}

	public void setPage(URL page) {
		try {
			edPane.setPage(page);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The init method initialises the user interface
	 * @param filename The title of the dialog
	 */
	public void init(String filename) {
		this.setTitle(filename);

		panel = new ImagePanel(null, 12, 12, 0.5, 5, false);
		panel.setGradientEnd(Color.RED);
		panel.setGradientStart(theme.getPanelColorFrom());
		System.out.println("Setting grad color to RED");
		panel.setLayout(new BorderLayout());

		edPane = new JEditorPane();
		Graphics2D g2 = (Graphics2D) edPane.getGraphics();

		if (g2 != null) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		edPane.setFont(new Font("Dialog", Font.PLAIN, 10));
		edPane.setEditable(false);
		edPane.setBorder(new EtchedBorder());
		edPane.setBackground(Color.WHITE);
		edPane.setForeground(Color.BLUE);

		JScrollPane scroller = new JScrollPane(edPane);

		panel.add(scroller, BorderLayout.CENTER);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panel, BorderLayout.CENTER);
		this.setSize(500, 600);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Main method.
	 * @param args Command line parameters -
	 * filename [Themename] :
	 * The value of this parameter should be the name of a file that should be loaded.
	 * Themename - [optional] the name of the theme that should be applied to
	 * the dialog.  If this parameter is not used, the system will default to
	 * use BlackTheme.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

		String filename = args[0];
		String themename;

		if (args.length == 2) {
			themename = args[1];
		} else {
			themename = "Black";
		}

		ReadmeDialog dlg = new ReadmeDialog();
		Class cl = null;

		try {
			cl = Class.forName("org.mellenor.projects.lamplighter.installer.gui.themes." + themename + "Theme");
		} catch (ClassNotFoundException e) {}

		LamplighterTheme theme = null;

		if (cl != null) {
			try {
				theme = (LamplighterTheme) cl.newInstance();
				dlg.setTheme(theme);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		if (theme == null) {
			theme = new BlackTheme();
		}

		dlg.setTheme(theme);

		try {
			dlg.init(filename);
			dlg.setPage(new File(filename).toURL());
			dlg.show();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
