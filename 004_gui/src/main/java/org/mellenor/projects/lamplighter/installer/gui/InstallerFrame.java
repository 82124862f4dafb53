/*
 * Runs an installer wizard in one frame: a banner on top, a step list on the left, one card per
 * step in the centre and Back, Next and Cancel below. The STEPS array names both the cards and the
 * progress panel's entries, and the step field is the index that the button handlers, the card
 * layout and the progress panel share. Next checks the folder and advances, and on reaching the
 * install step it copies the running jar's contents into the folder on a background thread. On the
 * last step it starts a new Java process and exits. The static methods read the config, pick a
 * theme and do the copying without needing a frame.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mellenor.projects.lamplighter.installer.gui.themes.BlackTheme;
import org.mellenor.projects.lamplighter.installer.gui.themes.LamplighterTheme;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The installer jar's start: a wizard that shows the licence and the readme, asks for the install
 * folder, installs the product there and then starts FirstTimeLauncher in that folder.
 */
public class InstallerFrame extends JFrame {
	/**
	 * Card names in order; an index into this array is a wizard step, and InstallProgressPanel
	 * gets the same array so its highlight follows the step.
	 */
	private static final String[] STEPS = {"Licence", "Readme", "Directory", "Install", "Finish"};

	private LamplighterTheme theme;
	private InstallProgressPanel progressPanel;
	private CardLayout cards = new CardLayout();
	private JPanel cardPanel = new JPanel(cards);
	private JButton backButton = new JButton("Back");
	private JButton nextButton = new JButton("Next");
	private JTextField directoryField = new JTextField();
	private JProgressBar bar = new JProgressBar();
	/**
	 * Current step, from 0 to STEPS.length - 1; it is changed only by the Back handler and next().
	 */
	private int step = 0;

	public InstallerFrame(Element general) {
		// With no theme element, text gives null, the class name becomes "nullTheme", no such
		// class loads and loadTheme returns BlackTheme.
		theme = loadTheme(text(general, "theme"));
		String appname = text(general, "appname");
		setTitle(appname + " Installer");
		// Default folder: a home of /home/user and directoryName ProductDir give
		// /home/user/ProductDir.
		directoryField.setText(System.getProperty("user.home") + File.separator + text(general, "directoryName"));

		GradientPanel banner = new GradientPanel();
		banner.setBackgroundFrom(theme.getTitleThemeFrom());
		banner.setBackgroundTo(theme.getTitleThemeTo());
		banner.setLayout(new BorderLayout());
		JLabel title = new JLabel(appname);
		title.setFont(theme.getBannerFont());
		title.setForeground(theme.getTitleThemeText());
		title.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
		banner.add(title, BorderLayout.CENTER);

		progressPanel = new InstallProgressPanel(STEPS, theme);

		// resourceText gives empty text for a missing resource, so a card can be blank but
		// construction goes on.
		cardPanel.add(textCard(resourceText("/license.txt")), STEPS[0]);
		cardPanel.add(textCard(resourceText("/readme.txt")), STEPS[1]);
		cardPanel.add(fieldCard("Install into this folder:", directoryField), STEPS[2]);
		bar.setStringPainted(true);
		cardPanel.add(fieldCard("Installing", bar), STEPS[3]);
		cardPanel.add(fieldCard("Installed. Finish starts the first-time launcher in the install folder.", new JLabel()), STEPS[4]);

		JPanel buttons = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.weightx = 1.0;
		// This empty label takes all spare width (weightx 1), which pushes the three buttons to
		// the right.
		buttons.add(new JLabel(), gc);
		JButton cancelButton = new JButton("Cancel");
		JButton[] all = {backButton, nextButton, cancelButton};
		for (int i = 0; i < all.length; i++) {
			all[i].setFont(new Font("Dialog", Font.PLAIN, 12));
			gc = new GridBagConstraints();
			gc.insets = new Insets(6, 6, 6, 6);
			buttons.add(all[i], gc);
		}
		backButton.setEnabled(false);
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Back is disabled at step 0, so step stays in range; card and highlight move back
				// together.
				step--;
				cards.show(cardPanel, STEPS[step]);
				progressPanel.highlightPrevious();
				backButton.setEnabled(step > 0);
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only an explicit Yes exits; No or closing the dialog leaves the installer open.
				if (GuiUtils.showConfirmDialog(InstallerFrame.this, "Cancel the installation?", "Cancel") == JOptionPane.YES_OPTION) {
					System.exit(0);
				}
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(banner, BorderLayout.NORTH);
		getContentPane().add(progressPanel, BorderLayout.WEST);
		getContentPane().add(cardPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(640, 420);
	}

	private void next() {
		// On the last step the button reads Finish; if the launcher fails to start, the frame
		// stays open so Finish can be tried again.
		if (step == STEPS.length - 1) {
			try {
				startLauncher(new File(directoryField.getText()));
				System.exit(0);
			} catch (IOException e) {
				GuiUtils.showMessageDialog(this, "Unable to start the first-time launcher: " + e.getMessage(), "Error");
			}
			return;
		}
		// Only the Directory step checks input; a blank or all-space folder stops here, leaving
		// step, card and highlight as they were.
		if (step == 2 && directoryField.getText().trim().length() == 0) {
			GuiUtils.showMessageDialog(this, "Please enter the folder to install into.", "No folder");
			return;
		}
		step++;
		cards.show(cardPanel, STEPS[step]);
		progressPanel.highlightNext();
		// Back stays usable up to the Directory step and is disabled from Install onward.
		backButton.setEnabled(step < 3);
		if (step == 3) {
			// Next stays disabled until the copying succeeds; install runs off the event thread so
			// the window keeps repainting while files are copied.
			nextButton.setEnabled(false);
			new Thread(new Runnable() {
				public void run() {
					try {
						// The installer jar is found from this class's code source location,
						// turned into a File through its URI.
						install(new JarFile(new File(InstallerFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI())),
								new File(directoryField.getText()), bar);
						// Re-enabled on the event thread because this code runs on the worker
						// thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								nextButton.setEnabled(true);
							}
						});
					} catch (Exception e) {
						// On failure Next stays disabled.
						e.printStackTrace();
						GuiUtils.showMessageDialog(InstallerFrame.this, "Installation failed: " + e.getMessage(), "Error");
					}
				}
			}).start();
		}
		// Entering the last step relabels Next as Finish, which the first branch above then
		// handles.
		if (step == STEPS.length - 1) {
			nextButton.setText("Finish");
		}
	}

	/**
	 * Unpacks product.jar into the folder and copies the rest of the installer there: instlib/,
	 * license.txt, readme.txt and launcherconfig.xml under their own names, the scriptpack for this
	 * OS as instlib/scriptpack and prerequisites.html into instlib/.
	 */
	public static void install(JarFile installer, File folder, JProgressBar bar) throws IOException {
		// The OS name picks which OS-specific scriptpack becomes instlib/scriptpack; "Windows 10"
		// lower-cased contains "windows", which gives scriptpack.win32.
		String os = System.getProperty("os.name").toLowerCase();
		String ownScriptpack = (os.indexOf("windows") != -1) ? "scriptpack.win32" : "scriptpack.unix";
		new File(folder, "instlib").mkdirs();
		// The maximum is the entry count and each entry, skipped or not, adds one, so the bar is
		// full after the last entry.
		bar.setMaximum(installer.size());
		int done = 0;
		for (Enumeration entries = installer.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String name = entry.getName();
			// Progress updates are posted to the event thread because install runs on a worker
			// thread.
			SwingUtilities.invokeLater(new SetProgressBarUtil(bar, ++done, name));
			// Directories are skipped because copy creates parent folders itself; org/ and
			// META-INF/ entries are not installed.
			if (entry.isDirectory() || name.startsWith("org/") || name.startsWith("META-INF/")) {
				continue;
			}
			InputStream in = installer.getInputStream(entry);
			// product.jar is unpacked rather than copied: each of its non-directory, non-META-INF
			// entries is written at its own path under the folder, and copy reads the
			// ZipInputStream only to the end of the current entry.
			if (name.equals("product.jar")) {
				ZipInputStream product = new ZipInputStream(in);
				for (ZipEntry e = product.getNextEntry(); e != null; e = product.getNextEntry()) {
					if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
						copy(product, new File(folder, e.getName()));
					}
				}
			} else if (name.equals("scriptpack") || name.equals(ownScriptpack)) {
				copy(in, new File(folder, "instlib/scriptpack"));
			} else if (name.equals("prerequisites.html")) {
				copy(in, new File(folder, "instlib/prerequisites.html"));
			} else if (!name.startsWith("scriptpack")) {
				copy(in, new File(folder, name));
			}
			in.close();
		}
		installer.close();
		// A last update fills the bar and sets its text to Installed.
		SwingUtilities.invokeLater(new SetProgressBarUtil(bar, bar.getMaximum(), "Installed"));
	}

	private static void copy(InputStream in, File to) throws IOException {
		// Parent folders are created first so a path such as instlib/x.jar can be written before
		// its folder exists.
		to.getParentFile().mkdirs();
		OutputStream out = new BufferedOutputStream(new FileOutputStream(to));
		copy(in, out);
		out.close();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 16 KiB chunks until read returns -1; closing the streams is left to the
		// caller.
		byte[] buffer = new byte[16 * 1024];
		for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Starts FirstTimeLauncher with the install folder as working directory and instlib/* as
	 * classpath.
	 */
	public static Process startLauncher(File folder) throws IOException {
		// The launcher runs on the same JRE as the installer.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(new String[] {java, "-cp", "instlib" + File.separator + "*",
				"org.mellenor.projects.lamplighter.launcher.FirstTimeLauncher"});
		// inheritIO sends the launcher's output to the installer's console; the process is not
		// waited for.
		return pb.directory(folder).inheritIO().start();
	}

	/**
	 * The theme class is named as ReadmeDialog names it, the theme name followed by "Theme";
	 * BlackTheme when there is no such class.
	 */
	public static LamplighterTheme loadTheme(String themename) {
		try {
			// "White" gives themes.WhiteTheme; a missing class, a class that is not a theme, a
			// failed construction or a null name gives BlackTheme. Case matters: "black" finds no
			// class and also ends at BlackTheme.
			return (LamplighterTheme) Class.forName("org.mellenor.projects.lamplighter.installer.gui.themes." + themename + "Theme").newInstance();
		} catch (Exception e) {
			return new BlackTheme();
		}
	}

	/**
	 * Reads a launcherconfig.xml and returns its general element.
	 */
	public static Element readGeneral(InputStream config) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement();
		// Only the first general element is used.
		return (Element) root.getElementsByTagName("general").item(0);
	}

	/**
	 * The trimmed text of the named element of general, or null when there is none.
	 */
	public static String text(Element general, String name) {
		// getElementsByTagName searches all descendants, so the first match in document order
		// wins, even a nested one.
		NodeList nodes = general.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return null;
		}
		// Trimming strips surrounding whitespace, such as the newline in "Product\n".
		return nodes.item(0).getTextContent().trim();
	}

	private String resourceText(String name) {
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// A missing resource gives a null stream; the exception that follows is caught and
			// gives empty text.
			copy(getClass().getResourceAsStream(name), text);
			return text.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private JScrollPane textCard(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setFont(theme.getPanelFont());
		area.setBackground(theme.getTextBackground());
		area.setForeground(theme.getTextColor());
		return new JScrollPane(area);
	}

	private ImagePanel fieldCard(String message, java.awt.Component field) {
		// No image, insets of 12, half opacity and a 5-pixel corner arc, so only the gradient
		// shows behind the message and field.
		ImagePanel panel = new ImagePanel(null, 12, 12, 0.5, 5, false);
		panel.setGradientStart(theme.getPanelColorFrom());
		panel.setGradientEnd(theme.getPanelColorTo());
		panel.setLayout(new GridBagLayout());
		JLabel label = new JLabel(message, SwingConstants.LEFT);
		label.setFont(theme.getPanelFont());
		label.setForeground(theme.getTextColor());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		// RELATIVE rows stack the label above the field in one column; reusing gc for both adds
		// works because GridBagLayout copies the constraints.
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(12, 12, 6, 12);
		panel.add(label, gc);
		panel.add(field, gc);
		return panel;
	}

	public static void main(String[] args) throws Exception {
		// Reads launcherconfig.xml from the root of the installer jar; its general element gives
		// the theme, title and default folder.
		InstallerFrame frame = new InstallerFrame(readGeneral(InstallerFrame.class.getResourceAsStream("/launcherconfig.xml")));
		frame.setVisible(true);
	}
}
