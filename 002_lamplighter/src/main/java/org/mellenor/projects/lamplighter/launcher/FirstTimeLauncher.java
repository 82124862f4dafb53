/*
 * Sets up an installed product on its first run. main loads the record of installed downloads from
 * ~/.lamplighter, and the script variables, name and theme from launcherconfig.xml, then opens a
 * frame with three tabs and a Finish button. The script variables panel is kept in a static field,
 * so setScriptVar can reach the open launcher from anywhere. Finish gathers the variables and jar
 * paths into a map with lower-case keys, adds the jars to the shared class loader, and hands the
 * map to ScriptBuilder; the JVM exits only if no IllegalStateException comes back.
 */
package org.mellenor.projects.lamplighter.launcher;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.mellenor.projects.lamplighter.configuration.gui.ConfigurationPanel;
import org.mellenor.projects.lamplighter.configuration.gui.DownloadDialog;
import org.mellenor.projects.lamplighter.installer.Pair;
import org.mellenor.projects.lamplighter.installer.gui.GuiUtils;
import org.mellenor.projects.lamplighter.installer.gui.InstallerFrame;
import org.mellenor.projects.lamplighter.installer.gui.themes.LamplighterTheme;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The post-install step, run in the install folder: the product's script variables, its
 * prerequisites page (whose install:// links download prerequisites) and the configuration
 * editor. Finish writes the expanded scriptpack and the configuration and post-install scripts.
 */
public class FirstTimeLauncher extends JFrame {
	/**
	 * Loads River's configuration checker from the Jini jars chosen here.
	 */
	public static OpenURLLoader classLoader = new OpenURLLoader();
	/**
	 * Where each installed download went, kept in ~/.lamplighter.
	 */
	public static Properties prodProps = new Properties();
	/**
	 * Static so that setScriptVar needs no instance; each new launcher replaces it, and until one
	 * is built it stays null.
	 */
	private static ScriptVarsPanel varsPanel;

	private String appname;
	private DownloadDialog downloadDialog;

	public FirstTimeLauncher(String appname, LamplighterTheme theme, ArrayList scriptVars) throws IOException {
		this.appname = appname;
		setTitle(appname + " first-time setup");
		varsPanel = new ScriptVarsPanel(theme, "instlib/logo");
		varsPanel.setScriptVarList(scriptVars, new HashMap());
		downloadDialog = new DownloadDialog(varsPanel, theme);
		downloadDialog.setSize(600, 400);

		// Read from instlib under the working folder, which main expects to be the install folder;
		// if the page is missing, the constructor throws IOException.
		JEditorPane prerequisites = new JEditorPane(new File("instlib/prerequisites.html").toURI().toURL());
		prerequisites.setEditable(false);
		prerequisites.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getDescription().startsWith("install://")) {
					String[] link = e.getDescription().substring("install://".length()).split("@", 3);
					// Added with auto-install off, so the user installs it from the dialog shown
					// next.
					downloadDialog.addURL(link[2], null, link[0].split(","), link[1], false, null);
					downloadDialog.setVisible(true);
				}
			}
		});

		JTabbedPane tabs = new JTabbedPane();
		tabs.setFont(new Font("Dialog", Font.PLAIN, 12));
		tabs.addTab("Script variables", varsPanel);
		tabs.addTab("Prerequisites", new JScrollPane(prerequisites));
		tabs.addTab("Configuration", new ConfigurationPanel());

		JButton finishButton = new JButton("Finish");
		finishButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					finish();
				} catch (IllegalStateException ex) {
					// The frame stays open, so the user can change the variables and press Finish
					// again.
					GuiUtils.showMessageDialog(FirstTimeLauncher.this, "The scripts for " + FirstTimeLauncher.this.appname + " are not written. " + ex.getMessage(), "Not finished");
					return;
				}
				GuiUtils.showMessageDialog(FirstTimeLauncher.this, "The scripts for " + FirstTimeLauncher.this.appname + " are written.", "Finished");
				// Reached only when finish returned without an IllegalStateException.
				System.exit(0);
			}
		});
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(finishButton, BorderLayout.EAST);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Closing the window exits without writing any scripts.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(700, 500);
	}

	/**
	 * Runs ScriptBuilder in the working folder with the script variables (under lower-case names),
	 * the application name, this JVM's java and the Jini, ServiceUI and prerequisite jars, which
	 * are also added to classLoader. ScriptBuilder's IllegalStateException says the scripts are not
	 * written.
	 */
	public void finish() {
		// Keys are lower-cased, so JINI_HOME reaches ScriptBuilder as jini_home; two names that
		// differ only in case keep just one value.
		HashMap map = new HashMap();
		Map vars = varsPanel.getVariables();
		for (Iterator iter = vars.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entr = (Map.Entry) iter.next();
			map.put(((String) entr.getKey()).toLowerCase(), entr.getValue());
		}
		// Put after the variables, so these two override any script variable named appname or
		// javaloc, in any case.
		map.put("appname", appname);
		map.put("javaloc", System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		List jars = new ArrayList();
		// Looked up under the exact name jini in the panel's map, not in the lower-cased copy.
		if (vars.get("jini") != null) {
			File[] files = new File((String) vars.get("jini")).listFiles();
			// listFiles returns null when the path is not a readable folder; the loop then adds
			// nothing and jinilibs becomes the empty string.
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].getName().endsWith(".jar")) {
					jars.add(files[i].getAbsolutePath());
				}
			}
		}
		// Joined before ServiceUI and the prerequisites are appended to jars, so jinilibs holds
		// only the Jini folder's jars, for example /j/a.jar:/j/b.jar where the path separator is a
		// colon.
		map.put("jinilibs", String.join(File.pathSeparator, jars));
		if (vars.get("serviceui") != null) {
			map.put("serviceuiloc", vars.get("serviceui"));
			jars.add(vars.get("serviceui"));
		}
		// The prerequisite jars matched by the download dialog go both into additionallibs and to
		// the class loader.
		List additional = downloadDialog.getDownloadedPreReqMatches();
		map.put("additionallibs", String.join(File.pathSeparator, additional));
		jars.addAll(additional);
		// Every collected path is added to classLoader before ScriptBuilder runs; a path that
		// cannot become a URL is reported and skipped, and the rest are still added.
		for (Iterator iter = jars.iterator(); iter.hasNext();) {
			try {
				classLoader.addURL(new File((String) iter.next()).toURI().toURL());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Works in the current folder; an IllegalStateException it throws passes up to the Finish
		// listener.
		new ScriptBuilder(new File("."), map);
	}

	/**
	 * Hands a variable set by an install to the script variables panel, which keeps it even when
	 * no field shows it.
	 */
	public static void setScriptVar(String name, String value) {
		// Before any launcher has been built, the value is only printed and is not kept.
		if (varsPanel != null) {
			varsPanel.setScriptVar(name, value);
		} else {
			System.out.println("Script variable " + name + " = " + value);
		}
	}

	private static File productsFile() {
		// Reads user.home on every call, so a changed user.home, as the tests set it, takes
		// effect.
		return new File(System.getProperty("user.home") + File.separator + ".lamplighter", "products.properties");
	}

	public static void saveExistingProducts() {
		try {
			// Creates ~/.lamplighter if needed; a failed write is printed, and the record then
			// exists only in memory.
			productsFile().getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(productsFile());
			prodProps.store(out, "Installed downloads");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads launcherconfig.xml in the working folder and shows the launcher.
	 */
	public static void main(String[] args) throws Exception {
		// If the file is missing, as on a first install, prodProps stays empty.
		if (productsFile().exists()) {
			FileInputStream in = new FileInputStream(productsFile());
			prodProps.load(in);
			in.close();
		}
		// Read relative to the working folder, like instlib.
		Element general = InstallerFrame.readGeneral(new FileInputStream("launcherconfig.xml"));
		ArrayList scriptVars = new ArrayList();
		NodeList nodes = general.getElementsByTagName("script-var");
		// Each script-var element becomes a name and comment pair, in document order; a missing
		// attribute gives an empty string.
		for (int i = 0; i < nodes.getLength(); i++) {
			Element var = (Element) nodes.item(i);
			scriptVars.add(new Pair(var.getAttribute("name"), var.getAttribute("comment")));
		}
		new FirstTimeLauncher(InstallerFrame.text(general, "appname"),
				InstallerFrame.loadTheme(InstallerFrame.text(general, "theme")), scriptVars).setVisible(true);
	}
}
