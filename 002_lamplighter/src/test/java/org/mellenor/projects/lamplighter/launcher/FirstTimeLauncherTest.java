/*
 * Builds an install folder from the example sample and runs FinishLauncher in a separate JVM in
 * that folder, then reads the scripts it wrote. A separate process is needed since FinishLauncher
 * ends with System.exit, and it lets os.name and user.home differ from the test JVM's. The child's
 * home is the temporary root, and os.name is only overridden when a name is given.
 */
package org.mellenor.projects.lamplighter.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FirstTimeLauncherTest {
	/**
	 * Relative to the module folder, so the tests expect to run from there.
	 */
	static final File SAMPLE = new File("../examples/sample");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An install folder as the wizard leaves it, with the sample's configuration and scriptpack. */
	File installed(String name) throws Exception {
		File folder = tmp.newFolder(name);
		// instlib is made first because Files.copy does not create missing parent folders.
		new File(folder, "instlib").mkdirs();
		Files.copy(new File(SAMPLE, "launcherconfig.xml").toPath(), new File(folder, "launcherconfig.xml").toPath());
		Files.copy(new File(SAMPLE, "prerequisites.html").toPath(), new File(folder, "instlib/prerequisites.html").toPath());
		// The scriptpack is a jar holding the two start scripts at its root.
		JarOutputStream scriptpack = new JarOutputStream(new FileOutputStream(new File(folder, "instlib/scriptpack")));
		String[] scripts = {"sample_start.sh", "sample_start.bat"};
		for (int i = 0; i < scripts.length; i++) {
			scriptpack.putNextEntry(new ZipEntry(scripts[i]));
			scriptpack.write(Files.readAllBytes(new File(SAMPLE, "scripts/" + scripts[i]).toPath()));
		}
		scriptpack.close();
		return folder;
	}

	/**
	 * Runs the child with the same java and class path as the test JVM; the test fails unless it
	 * exits with 0.
	 */
	void finish(File folder, String osName, String[] vars) throws Exception {
		List command = new ArrayList(Arrays.asList(new String[] {System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + tmp.getRoot()}));
		if (osName != null) {
			command.add("-Dos.name=" + osName);
		}
		command.add(FinishLauncher.class.getName());
		command.addAll(Arrays.asList(vars));
		// The working directory is the install folder, since FinishLauncher works in the current
		// folder; inheritIO shows the child's output in the test log.
		Process p = new ProcessBuilder(command).directory(folder).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	static String read(File folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
	}

	@Test
	public void finishWritesTheExpandedScriptpackAndTheTwoScripts() throws Exception {
		File jini = tmp.newFolder("jini");
		new File(jini, "jsk-platform.jar").createNewFile();
		new File(jini, "notes.txt").createNewFile();
		File folder = installed("install");
		// Each variable is passed as name=value; jini names a folder holding one jar and one other
		// file.
		finish(folder, null, new String[] {"greeting_home=/opt/greeting", "jini=" + jini});

		String start = read(folder, "sample_start.sh");
		assertTrue(start, start.contains("GREETING_HOME=/opt/greeting\n"));
		assertTrue(start, start.contains("# Starts Sample with"));
		// Without an os.name override only the shell script is written, so this test expects a
		// non-Windows host.
		assertFalse(new File(folder, "sample_start.bat").exists());

		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String config = read(folder, "sample_configuration.sh");
		// The classpath starts with ":" and the jini jar, then "::instlib/", so notes.txt from the
		// jini folder is not placed there.
		assertTrue(config, config.startsWith(java + " -classpath :" + new File(jini, "jsk-platform.jar").getAbsolutePath() + "::instlib/"));
		assertTrue(config, config.trim().endsWith("org.mellenor.projects.lamplighter.configuration.gui.ConfigurationDialog"));
		String postInstall = read(folder, "sample_post_install.sh");
		assertTrue(postInstall, postInstall.contains(":instlib/commons-httpclient-3.0.1.jar:"));
		assertTrue(postInstall, postInstall.trim().endsWith("org.mellenor.projects.lamplighter.launcher.FirstTimeLauncher"));
		// No "$[" text may remain in any of the three scripts, so every such marker got a value.
		assertFalse(start + config + postInstall, (start + config + postInstall).contains("$["));
	}

	@Test
	public void onWindowsTheBatchScriptsAreWrittenInstead() throws Exception {
		File folder = installed("windows");
		// With no launcher window, appname and javaloc are given as pairs beside greeting_home.
		finish(folder, "Windows 10", new String[] {"-scripts-only", "appname=Sample", "javaloc=java", "greeting_home=C:\\greeting"});
		assertTrue(read(folder, "sample_start.bat").contains("set GREETING_HOME=C:\\greeting"));
		assertFalse(new File(folder, "sample_start.sh").exists());
		// The Windows scripts use backslashes and semicolons in the class path.
		assertTrue(read(folder, "sample_post_install.bat").contains("instlib\\commons-httpclient-3.0.1.jar;"));
		assertTrue(new File(folder, "sample_configuration.bat").isFile());
	}
}
