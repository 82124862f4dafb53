/*
 * Builds installers from the example sample through each entry point of InstallerCreator: the -pre
 * form, the nine-argument form, doInstallerMerge with a script-variable pair, an Ant build, and
 * doPredefinedMerge. Each resulting jar is opened and unpacked with InstallerFrame.install into a
 * temporary folder to check which files land where. Folders such as scripts and product are jarred
 * first by the jar and add helpers, since the creator takes jars.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JProgressBar;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mellenor.projects.lamplighter.installer.Pair;

public class InstallerCreatorTest {
	/**
	 * Relative to the module folder, so the tests expect to run from there.
	 */
	static final File SAMPLE = new File("../examples/sample");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Jars the files of a folder, as LamplighterTask does. */
	File jar(File dir, String name) throws IOException {
		// The jar goes to the temporary root under the given name, so two calls with the same name
		// write the same file.
		File jar = new File(tmp.getRoot(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
		// An empty prefix keeps the entry names relative to the folder given.
		add(out, dir, "");
		out.close();
		return jar;
	}

	void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		// Folders get no entry of their own; their files carry the folder path as a prefix, such
		// as docs/usage.txt.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				add(out, files[i], prefix + files[i].getName() + "/");
			} else {
				out.putNextEntry(new ZipEntry(prefix + files[i].getName()));
				FileInputStream in = new FileInputStream(files[i]);
				byte[] buffer = new byte[4096];
				// Copies the file in 4096-byte chunks until read returns -1 at its end.
				for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
					out.write(buffer, 0, read);
				}
				in.close();
			}
		}
	}

	String sample(String name) {
		return new File(SAMPLE, name).getAbsolutePath();
	}

	static String text(JarFile jar, String name) throws IOException {
		InputStream in = jar.getInputStream(jar.getEntry(name));
		// The \A delimiter matches only at the start of input, so next returns the whole entry as
		// one token.
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	@Test
	public void preFormBuildsAnInstallerThatInstallsTheProductAndStartsTheLauncher() throws Exception {
		String output = new File(tmp.getRoot(), "SamplePre-installer").getAbsolutePath();
		// Arguments after -pre: configuration, product name, licence, readme, prerequisites,
		// output path without .jar, scriptpack and product jar.
		InstallerCreator.main(new String[] {"-pre", sample("launcherconfig.xml"), "SamplePre", sample("license.txt"),
				sample("readme.txt"), sample("prerequisites.html"), output,
				jar(new File(SAMPLE, "scripts"), "scriptpack").getPath(), jar(new File(SAMPLE, "product"), "product.jar").getPath()});
		// The creator adds .jar to the output path it was given.
		JarFile installer = new JarFile(output + ".jar");
		assertEquals(InstallerFrame.class.getName(), installer.getManifest().getMainAttributes().getValue("Main-Class"));
		assertNotNull(installer.getEntry("org/mellenor/projects/lamplighter/installer/gui/InstallerFrame.class"));

		File folder = tmp.newFolder("installed");
		// Installing expands product.jar into the folder and adds the instlib libraries, so the
		// product's files appear at the root while the jar itself does not.
		InstallerFrame.install(installer, folder, new JProgressBar());
		String[] expected = {"sample-product.txt", "docs/usage.txt", "license.txt", "readme.txt", "launcherconfig.xml",
				"instlib/scriptpack", "instlib/prerequisites.html", "instlib/lamplighter-configuration.jar",
				"instlib/commons-httpclient-3.0.1.jar", "instlib/commons-codec-1.3.jar", "instlib/commons-logging.jar",
				"instlib/activation.jar", "instlib/tar.jar"};
		for (int i = 0; i < expected.length; i++) {
			assertTrue(expected[i], new File(folder, expected[i]).isFile());
		}
		assertFalse(new File(folder, "product.jar").exists());

		// After five seconds the launcher process must still be running, which shows it started
		// instead of exiting at once; it is then destroyed.
		Process launcher = InstallerFrame.startLauncher(folder);
		Thread.sleep(5000);
		assertTrue("FirstTimeLauncher ended early", launcher.isAlive());
		launcher.destroy();
	}

	@Test
	public void nineArgumentFormPacksBothScriptpacksAndThePrerequisites() throws Exception {
		String output = new File(tmp.getRoot(), "SampleNine-installer").getAbsolutePath();
		String scriptpack = jar(new File(SAMPLE, "scripts"), "scriptpack").getPath();
		// Nine arguments: name, licence, readme, prerequisites, output, main class, Unix
		// scriptpack, Windows scriptpack and product jar; one scriptpack serves for both.
		InstallerCreator.main(new String[] {"SampleNine", sample("license.txt"), sample("readme.txt"),
				sample("prerequisites.html"), output, "org.example.Sample", scriptpack, scriptpack,
				jar(new File(SAMPLE, "product"), "product.jar").getPath()});
		JarFile installer = new JarFile(output + ".jar");
		// Both scriptpacks are kept in the installer under separate names, beside a generated
		// launcherconfig.xml.
		String[] packed = {"scriptpack.unix", "scriptpack.win32", "prerequisites.html", "license.txt", "launcherconfig.xml"};
		for (int i = 0; i < packed.length; i++) {
			assertNotNull(packed[i], installer.getEntry(packed[i]));
		}
		// The main class argument is written into the generated launcher configuration.
		assertTrue(text(installer, "launcherconfig.xml").contains("<configuredmainclass>org.example.Sample</configuredmainclass>"));

		File folder = tmp.newFolder("installed");
		InstallerFrame.install(installer, folder, new JProgressBar());
		assertTrue(new File(folder, "instlib/scriptpack").isFile());
		assertTrue(new File(folder, "instlib/prerequisites.html").isFile());
		// Only one scriptpack ends up installed, as instlib/scriptpack; the Windows copy is not
		// left at the folder root.
		assertFalse(new File(folder, "scriptpack.win32").exists());
	}

	@Test
	public void pairFormWithoutALicenceStillWritesAnInstaller() throws Exception {
		String output = new File(tmp.getRoot(), "SamplePair-installer").getAbsolutePath();
		String scriptpack = jar(new File(SAMPLE, "scripts"), "scriptpack").getPath();
		Map vars = new HashMap();
		vars.put("greeting_home", "Folder of the greeting library");
		// An empty licence path is passed, and the scriptvars pair carries a map of variable names
		// to descriptions.
		new InstallerCreator().doInstallerMerge("SamplePair", "", sample("readme.txt"), sample("prerequisites.html"),
				output, "org.example.Sample", scriptpack, scriptpack, jar(new File(SAMPLE, "product"), "product.jar").getPath(),
				new Pair[] {new Pair("scriptvars", vars)});
		JarFile installer = new JarFile(output + ".jar");
		assertNull(installer.getEntry("license.txt"));
		String config = text(installer, "launcherconfig.xml");
		// The generated configuration names the black theme and has one script-var element per map
		// entry, with its description as the comment.
		assertTrue(config, config.contains("<theme>black</theme>"));
		assertTrue(config, config.contains("<script-var name=\"greeting_home\" comment=\"Folder of the greeting library\"/>"));
	}

	@Test
	public void antRunsLamplighterTaskOnTheSample() throws Exception {
		File base = tmp.newFolder("sample");
		String[] files = {"build.xml", "launcherconfig.xml", "license.txt", "readme.txt", "prerequisites.html"};
		for (int i = 0; i < files.length; i++) {
			new InstallerCreator().copyFile(new File(SAMPLE, files[i]), new File(base, files[i]));
		}
		// Jars the product and scripts folders and unpacks each under the build folder, as copies
		// the build file reads from.
		for (int d = 0; d < 2; d++) {
			String dir = (d == 0) ? "product" : "scripts";
			JarFile copy = new JarFile(jar(new File(SAMPLE, dir), dir + ".jar"));
			InstallerFrame.install(copy, new File(base, dir), new JProgressBar());
		}
		Project project = new Project();
		// The build file is given the test's class path, so the Lamplighter task and its classes
		// resolve.
		project.setUserProperty("lamplighter.classpath", System.getProperty("java.class.path"));
		// Surefire sets a basedir system property, which would win over the build file's.
		project.setUserProperty("basedir", base.getAbsolutePath());
		// The project is initialised before the build file configures it.
		project.init();
		ProjectHelper.configureProject(project, new File(base, "build.xml"));
		project.executeTarget("installer");
		// The build writes its installer to build/Sample-installer.jar under the base folder.
		JarFile installer = new JarFile(new File(base, "build/Sample-installer.jar"));
		assertNotNull(installer.getEntry("product.jar"));
		assertNotNull(installer.getEntry("scriptpack"));
		assertNotNull(installer.getEntry("instlib/prerequisites.html"));

		// A missing scriptpack folder fails the build instead of reporting success.
		new File(base, "scripts").renameTo(new File(base, "scripts.moved"));
		try {
			project.executeTarget("installer");
			fail("BUILD SUCCESSFUL without a scriptpack folder");
		} catch (BuildException expected) {
			// The failure must say the folder must exist, not just fail for some other reason.
			assertTrue(expected.getMessage(), expected.getMessage().contains("must exist"));
		}
	}

	/**
	 * The output lies in a folder that does not exist, so the installer jar cannot be written and
	 * an IllegalStateException is expected.
	 */
	@Test(expected = IllegalStateException.class)
	public void aJarToolThatCannotWriteTheInstallerIsReported() throws Exception {
		String output = new File(tmp.getRoot(), "missing/Sample-installer").getAbsolutePath();
		new InstallerCreator().doPredefinedMerge(sample("launcherconfig.xml"), "SampleMissing", sample("license.txt"),
				sample("readme.txt"), sample("prerequisites.html"), output,
				jar(new File(SAMPLE, "scripts"), "scriptpack").getPath(), jar(new File(SAMPLE, "product"), "product.jar").getPath());
	}
}
