/*
 * Tests DownloadDialog and InstallerUtil against a local HTTP site, started once per class as a
 * separate Java process, plus a small in-process server for one case. Each test points user.home
 * at a temporary folder. It builds a dialog whose done listener counts down a latch, and adds URLs
 * with a file-name list, a script variable and an auto-install flag. Because installs run on their
 * own threads, the tests wait by polling. Script variables set by installs are read from a panel
 * put into FirstTimeLauncher's static field by reflection. The site's log shows which requests
 * were made.
 */
package org.mellenor.projects.lamplighter.configuration.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.projects.lamplighter.Gui;
import org.mellenor.projects.lamplighter.downloader.InstallerUtil;
import org.mellenor.projects.lamplighter.installer.gui.themes.BlackTheme;
import org.mellenor.projects.lamplighter.launcher.FirstTimeLauncher;
import org.mellenor.projects.lamplighter.launcher.ScriptVarsPanel;

import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Downloads from the stand-in site in stubs/, started on a free port of this machine.
 */
public class DownloadDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests of the class, from startSite to stopSite.
	 */
	static Process site;
	static File siteLog;
	static int port;

	@BeforeClass
	public static void startSite() throws Exception {
		// Port 0 makes the system pick a free port, which is then released so the site can bind
		// it.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		siteLog = File.createTempFile("site", ".log");
		// Runs the site's single source file with this JVM's java launcher, serving
		// ../examples/site; the paths are relative to the working folder, and all output goes to
		// siteLog.
		site = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java", "../stubs/DownloadSite.java",
				"../examples/site", String.valueOf(port)}).redirectErrorStream(true).redirectOutput(siteLog).start();
		// Polls up to 300 times at 100 ms, about 30 seconds, for the port to accept; if it never
		// does, startSite returns anyway and the tests fail later.
		for (int tries = 0; tries < 300; tries++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopSite() {
		site.destroy();
	}

	static String url(String file) {
		return "http://localhost:" + port + "/" + file;
	}

	/**
	 * A latch of 0 suits tests that wait some other way; a latch of 1 is released by the first
	 * Done event.
	 */
	static DownloadDialog dialog(final CountDownLatch done) {
		DownloadDialog dlg = new DownloadDialog(new ScriptVarsPanel(new BlackTheme(), null), new BlackTheme());
		dlg.addDoneListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				done.countDown();
			}
		});
		return dlg;
	}

	/** The script variables that installs set, through a launcher panel of this test's own. */
	static Map scriptVars() throws Exception {
		ScriptVarsPanel panel = new ScriptVarsPanel(new BlackTheme(), null);
		panel.setScriptVarList(new ArrayList(), new HashMap());
		// varsPanel is private and static, so it is set by reflection with a null target.
		Field launcherPanel = FirstTimeLauncher.class.getDeclaredField("varsPanel");
		launcherPanel.setAccessible(true);
		launcherPanel.set(null, panel);
		// Read again while installs finish, so the tests expect this map to change as variables
		// are set.
		return panel.getVariables();
	}

	interface Done {
		boolean yet();
	}

	/**
	 * Waits until it is done. Installs run on threads of their own, and the Done button they click
	 * together may fire once for several.
	 */
	static void waitFor(Done done) throws InterruptedException {
		// Up to 600 tries at 100 ms, about 60 seconds; it then returns anyway, and the asserts
		// that follow report the timeout.
		for (int tries = 0; tries < 600 && !done.yet(); tries++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Selects the folder and approves it in the next file chooser that shows.
	 */
	static void choose(final File folder) {
		Gui.answer(JFileChooser.class, new Gui.Answer() {
			public void give(Component found) {
				((JFileChooser) found).setSelectedFile(folder);
				((JFileChooser) found).approveSelection();
			}
		});
	}

	@Test
	public void autoInstallUnpacksZipAndTarGzAndCopiesTheJar() throws Exception {
		Gui.temporaryHome(tmp);
		final File dir = tmp.newFolder("prereqs");
		final DownloadDialog dlg = dialog(new CountDownLatch(0));
		dlg.setAutoInstallDir(dir.getPath());
		final Map vars = scriptVars();
		// name|lib sets the variable to the lib folder under the unpacked top folder: the zip
		// unpacks into dir/greeting-1.0, so zip_home becomes dir/greeting-1.0/lib.
		dlg.addURL(url("greeting-1.0.zip"), null, new String[] {"greeting.jar"}, "zip_home|lib", true, null);
		dlg.addURL(url("greeting-1.0.tar.gz"), null, new String[] {"greeting.jar"}, "tar_home|lib", true, null);
		// A plain jar is copied, and its variable names the copied file itself.
		dlg.addURL(url("greeting.jar"), null, new String[] {"greeting.jar"}, "jar_home", true, null);
		// Each install finds its files first and sets its variable once it has ended.
		waitFor(new Done() {
			public boolean yet() {
				return dlg.getDownloadedPreReqMatches().size() == 3 && vars.size() == 3;
			}
		});
		File unpacked = new File(dir, "greeting-1.0/lib");
		assertTrue(new File(unpacked, "greeting.jar").isFile());
		assertTrue(new File(dir, "greeting.jar").isFile());
		assertEquals(unpacked.getAbsolutePath(), vars.get("zip_home"));
		assertEquals(unpacked.getAbsolutePath(), vars.get("tar_home"));
		assertEquals(new File(dir, "greeting.jar").getAbsolutePath(), vars.get("jar_home"));
		List matches = dlg.getDownloadedPreReqMatches();
		// The zip and the tar.gz match the same unpacked path, so the list keeps a duplicate and
		// still counts 3.
		assertEquals(matches.toString(), 3, matches.size());
		assertTrue(matches.toString(), matches.contains(new File(unpacked, "greeting.jar").getAbsolutePath()));
		assertTrue(matches.toString(), matches.contains(new File(dir, "greeting.jar").getAbsolutePath()));
	}

	/** Adds the URL the way DownloadDialog's main does, with the script variable given, and downloads it. */
	static DownloadItem downloaded(DownloadDialog dlg, String file, String variable) throws Exception {
		// Auto-install is off, so nothing starts until Start Pending Downloads is pressed.
		dlg.addURL(url(file), null, new String[0], variable, false, null);
		Gui.click(dlg, "Start Pending Downloads");
		DownloadItem item = (DownloadItem) Gui.find(dlg, DownloadItem.class, null);
		// Polls up to 30 seconds for the item to finish downloading.
		for (int tries = 0; tries < 300 && !item.isFinished(); tries++) {
			Thread.sleep(100);
		}
		assertTrue(item.isFinished());
		return item;
	}

	/**
	 * Optionally highlights a file before cancelling, to show a highlight is not taken as a
	 * choice.
	 */
	static void cancel(final File highlighted) {
		Gui.answer(JFileChooser.class, new Gui.Answer() {
			public void give(Component found) {
				if (highlighted != null) {
					((JFileChooser) found).setSelectedFile(highlighted);
				}
				((JFileChooser) found).cancelSelection();
			}
		});
	}

	@Test
	public void cancelledFolderChoicesInstallNothingEvenWithAFolderHighlighted() throws Exception {
		Gui.temporaryHome(tmp);
		File folder = tmp.newFolder("highlighted");
		DownloadDialog dlg = dialog(new CountDownLatch(1));
		JCheckBox autoInstall = (JCheckBox) Gui.find(dlg, JCheckBox.class, "Auto-install?");
		cancel(folder);
		// Ticking auto-install asks for a folder; a cancelled choice leaves it unticked.
		autoInstall.doClick();
		assertFalse(autoInstall.isSelected());

		DownloadItem item = downloaded(dlg, "greeting-1.0.zip", null);
		cancel(folder);
		Gui.click(item, "Install");
		// Gives any install thread time to write before the folder is checked for emptiness.
		Thread.sleep(2000);
		assertEquals(0, folder.list().length);
	}

	/** Waits for the bar to say how the install ended. */
	static String ending(JProgressBar bar, String start) throws Exception {
		// Polls up to 30 seconds for the bar text to start with the prefix, then returns whatever
		// the bar says.
		for (int tries = 0; tries < 300 && (bar.getString() == null || !bar.getString().startsWith(start)); tries++) {
			Thread.sleep(100);
		}
		return bar.getString();
	}

	@Test
	public void installsThatCannotCompleteSayThatTheyFailed() throws Exception {
		Gui.temporaryHome(tmp);
		File archive = tmp.newFile("outside.tar.gz");
		TarOutputStream tar = new TarOutputStream(new GZIPOutputStream(new FileOutputStream(archive)));
		// The second name climbs out of the target folder; each entry's content is its own name,
		// so the size is the name's length.
		String[] names = {"inside.txt", "../outside.txt"};
		for (int i = 0; i < names.length; i++) {
			TarEntry entry = new TarEntry(names[i]);
			entry.setSize(names[i].length());
			tar.putNextEntry(entry);
			tar.write(names[i].getBytes("UTF-8"));
			tar.closeEntry();
		}
		tar.close();
		// Nested in install, so the parent folder is where ../outside.txt would land.
		File folder = tmp.newFolder("install", "here");
		JProgressBar bar = new JProgressBar();
		InstallerUtil.installTarGz(archive.getPath(), archive.getName(), bar, new String[0], new ArrayList(), new JButton(), null, folder.getPath());
		assertTrue(ending(bar, "Install"), ending(bar, "Install").startsWith("Install failed"));
		assertFalse(new File(folder.getParentFile(), "outside.txt").exists());

		File download = tmp.newFile("download");
		bar = new JProgressBar();
		// Copying into a folder that does not exist must fail and leave the downloaded file in
		// place.
		InstallerUtil.copyFile(download.getPath(), "greeting.jar", bar, new String[0], new ArrayList(), new JButton(), null,
				new File(tmp.getRoot(), "missing").getPath());
		// The prefix Cop matches whatever the bar says while copying, as well as the final Copy
		// failed.
		assertTrue(ending(bar, "Cop"), ending(bar, "Cop").startsWith("Copy failed"));
		assertTrue(download.isFile());
	}

	@Test
	public void aDownloadWithoutALengthCompletesAndOnesWithoutAConnectionOrAFileStop() throws Exception {
		Gui.temporaryHome(tmp);
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().set("Content-Type", "application/x-jar");
				// A length of 0 makes HttpServer send a chunked response with no Content-Length.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(Files.readAllBytes(new File("../examples/site/greeting.jar").toPath()));
				exchange.close();
			}
		});
		chunked.start();
		final List died = new ArrayList();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Records uncaught exceptions from any thread, so a crashed download thread fails the
		// test; the previous handler is restored in the finally block.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				died.add(e);
			}
		});
		try {
			File dir = tmp.newFolder("prereqs");
			DownloadDialog dlg = dialog(new CountDownLatch(0));
			dlg.setAutoInstallDir(dir.getPath());
			dlg.addURL("http://127.0.0.1:" + chunked.getAddress().getPort() + "/greeting.jar", null, new String[0], null, true, null);
			final File copied = new File(dir, "greeting.jar");
			waitFor(new Done() {
				public boolean yet() {
					return copied.isFile();
				}
			});
			assertTrue(copied.isFile());

			// A port that was bound and then closed, so connecting to it is refused.
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			dlg = dialog(new CountDownLatch(0));
			dlg.setAutoInstallDir(dir.getPath());
			dlg.addURL("http://127.0.0.1:" + closed.getLocalPort() + "/greeting.jar", null, new String[0], null, true, null);
			DownloadItem item = (DownloadItem) Gui.find(dlg, DownloadItem.class, null);
			// Waits up to 60 seconds for the download thread to end.
			item.dloader.join(60000);
			assertEquals("Download failed to recover", item.jpb.getString());

			dlg = dialog(new CountDownLatch(0));
			dlg.setAutoInstallDir(dir.getPath());
			// A file the site does not have, answered with HTTP 404.
			dlg.addURL(url("nosuch.zip"), null, new String[0], null, true, null);
			item = (DownloadItem) Gui.find(dlg, DownloadItem.class, null);
			item.dloader.join(60000);
			assertEquals("Download failed: HTTP 404", item.jpb.getString());
			assertEquals(died.toString(), 0, died.size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			chunked.stop(0);
		}
	}

	@Test
	public void installUnpacksAZipAndATarGzAndCopyMovesAJarIntoTheChosenFolder() throws Exception {
		Gui.temporaryHome(tmp);
		Map vars = scriptVars();
		for (String archive : new String[] {"greeting-1.0.zip", "greeting-1.0.tar.gz"}) {
			CountDownLatch done = new CountDownLatch(1);
			DownloadItem item = downloaded(dialog(done), archive, "greeting_home|lib");
			File folder = tmp.newFolder(archive);
			// Started before the Install click, which opens the folder chooser.
			choose(folder);
			Gui.click(item, "Install");
			// The latch is released by the Done event once the install ends.
			assertTrue(archive, done.await(60, TimeUnit.SECONDS));
			assertTrue(archive, new File(folder, "lib/greeting.jar").isFile());
			assertTrue(archive, new File(folder, "doc/readme.txt").isFile());
			// greeting_home|lib gives the lib folder inside the chosen folder.
			assertEquals(archive, new File(folder, "lib").getAbsolutePath(), vars.get("greeting_home"));
			// An empty task run and awaited on the event thread, so that bar updates queued there
			// are done before the bar is read.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertEquals(archive, "Installed", ((JProgressBar) Gui.find(item, JProgressBar.class, null)).getString());
		}

		CountDownLatch done = new CountDownLatch(1);
		DownloadItem jar = downloaded(dialog(done), "greeting.jar", null);
		File jarFolder = tmp.newFolder("jar");
		choose(jarFolder);
		// The button text includes its spaces, and the match is exact.
		Gui.click(jar, " Copy ");
		assertTrue(done.await(60, TimeUnit.SECONDS));
		assertTrue(new File(jarFolder, "greeting.jar").isFile());
		// A copy does not unpack, so no lib folder appears.
		assertFalse(new File(jarFolder, "lib").exists());
	}

	@Test
	public void throughTheProxyMirrorAndLoginPagesLeadToTheirFiles() throws Exception {
		Gui.temporaryHome(tmp);
		final File dir = tmp.newFolder("prereqs");
		final DownloadDialog dlg = dialog(new CountDownLatch(0));
		dlg.setAutoInstallDir(dir.getPath());
		((JTextField) Gui.find(dlg, JTextField.class, null)).setText("127.0.0.1");
		((JSpinner) Gui.find(dlg, JSpinner.class, null)).setValue(Integer.valueOf(port));
		Gui.answer(JList.class, new Gui.Answer() {
			public void give(Component found) {
				// The mirrors are listed backup, local; the first is chosen unless another is.
				((JList) found).setSelectedIndex(1);
				Gui.click(SwingUtilities.getWindowAncestor(found), "Okay");
			}
		});
		// Fills in the login form with user jini.
		Gui.answer(JPasswordField.class, new Gui.Answer() {
			public void give(Component found) {
				((JTextField) Gui.find(SwingUtilities.getWindowAncestor(found), JTextField.class, null)).setText("jini");
				Gui.click(SwingUtilities.getWindowAncestor(found), "Okay");
			}
		});
		// This URL leads to a mirror page; the chosen mirror adds use_mirror=local to the request,
		// as the log shows.
		dlg.addURL("http://prdownloads.sourceforge.net/greeting/greeting-1.0.zip", null, new String[] {"greeting.jar"}, "sf_home|lib", true, null);
		dlg.addURL("http://www.mellenor.org/servlets/Login?file=greeting.jar", null, new String[] {"greeting.jar"}, "login_home", true, null);
		waitFor(new Done() {
			public boolean yet() {
				return dlg.getDownloadedPreReqMatches().size() == 2;
			}
		});
		assertTrue(new File(dir, "greeting-1.0/lib/greeting.jar").isFile());
		// Saved under the last part of the URL, query included.
		assertTrue(new File(dir, "Login?file=greeting.jar").isFile());
		String log = new String(Files.readAllBytes(siteLog.toPath()), "UTF-8");
		assertTrue(log, log.contains("GET http://prdownloads.sourceforge.net/greeting/greeting-1.0.zip?use_mirror=local"));
		assertTrue(log, log.contains("GET http://dl.sourceforge.net/local/greeting-1.0.zip"));
		assertTrue(log, log.contains("POST http://www.mellenor.org/servlets/Login?file=greeting.jar"));
	}
}
