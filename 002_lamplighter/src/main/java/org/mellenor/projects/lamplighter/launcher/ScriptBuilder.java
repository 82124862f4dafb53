/*
 * Turns a map of install variables into ready-to-run files. Construction runs doGeneration at
 * once. extractScriptPack unpacks the instlib/scriptpack jar under the install directory, skipping
 * scripts for the other operating system and filling in each $[name] reference through
 * expandScript. generateLampLighterScripts then writes a configuration script and a post-install
 * script, expanded the same way, into the working directory. The os field picks Windows or Unix
 * forms in both steps, and any exception from generation leaves the constructor as an
 * IllegalStateException.
 */
package org.mellenor.projects.lamplighter.launcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a ScriptBuilder, able to run an unpack and expansion operation
 * on a package.
 *
 */
public class ScriptBuilder {
	/**
	 * Looked up with lowercased keys by expandScript; it must map "appname", whose value
	 * generateLampLighterScripts lowercases into the script file names.
	 */
	Map varMap;
	/**
	 * Any os.name containing "windows", in any case, selects .bat files, ';' separators and
	 * backslash paths.
	 */
	String os = System.getProperty("os.name");
	/**
	 * Source stream that downloadScriptPack copies into a temporary file.
	 */
	InputStream  scriptpack;
	/**
	 * Base directory for extracted entries; isInsideDirectory treats null as the working
	 * directory.
	 */
	File installerDirectory;
	
	/**
	 * Takes a Map of names and values, and generates the scripts; throws IllegalStateException
	 * when the scriptpack cannot be read or one of its files cannot be written.
	 *
	 * @param variables 
	 **/
	public ScriptBuilder(File installDirectory, Map variables) {
		System.out.println("Variables\n:" + variables.toString());
		varMap = variables;
		installerDirectory = installDirectory;
		// Generation runs inside the constructor, so a constructed instance has already written
		// its files.
		try {
			doGeneration();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Scripts not generated: " + e, e);
		}
	}

	/**
	 * Extraction runs before the launcher scripts are written, and its IOException stops
	 * generation before they are.
	 */
	public void doGeneration() throws Exception {
		// Relative path, so it is resolved against the working directory, not installerDirectory.
		String fileName = "instlib/scriptpack";
		extractScriptPack(fileName);
		generateLampLighterScripts(new File("."));
		System.out.println("Scriptpack Generation complete");
	}

   /**
	 * This method takes the File object representing the directory to put the
	 * scripts in and generates the configuration and post-install scripts
	 * in the form suited to the operating system (.bat on windows, .sh otherwise).
	 *
	 * @param installBinDir
	 */
	private void generateLampLighterScripts(File installBinDir) {
		String baseFileName = (String) varMap.get("appname");

		StringBuffer lamplighterPostInstall;
		StringBuffer lamplighterConfig;
		String fileExt;

		// Both branches build the same two java command lines; only path separators, classpath
		// separators and file extension differ.
		if (os.toLowerCase().indexOf("windows") != -1) {
			lamplighterPostInstall = new StringBuffer(
			"$[javaloc] -classpath instlib\\lamplighter-configuration.jar;instlib\\commons-logging.jar;instlib\\commons-codec-1.3.jar;instlib\\commons-httpclient-3.0.1.jar;instlib\\tar.jar;instlib\\activation.jar org.mellenor.projects.lamplighter.launcher.FirstTimeLauncher"
			);
			lamplighterConfig = new StringBuffer(
			"$[javaloc] -classpath $[additionallibs];$[jinilibs];$[serviceuiloc];instlib\\lamplighter-configuration.jar;instlib\\commons-logging.jar;instlib\\commons-codec-1.3.jar;instlib\\commons-httpclient-2.0.1.jar;instlib\\tar.jar;instlib\\activation.jar org.mellenor.projects.lamplighter.configuration.gui.ConfigurationDialog"
			);
			fileExt = "bat";
		} else {
			lamplighterPostInstall = new StringBuffer(
					"$[javaloc] -classpath instlib/lamplighter-configuration.jar:instlib/commons-logging.jar:instlib/commons-httpclient-3.0.1.jar:instlib/commons-codec-1.3.jar:instlib/tar.jar:instlib/activation.jar org.mellenor.projects.lamplighter.launcher.FirstTimeLauncher"
					);
			lamplighterConfig = new StringBuffer(
					"$[javaloc] -classpath $[additionallibs]:$[jinilibs]:$[serviceuiloc]:instlib/lamplighter-configuration.jar:instlib/commons-logging.jar:instlib/commons-codec-1.3.jar:instlib/commons-httpclient-2.0.1.jar:instlib/tar.jar:instlib/activation.jar org.mellenor.projects.lamplighter.configuration.gui.ConfigurationDialog"
					);
			fileExt = "sh";
		}

		// Backslashes are kept here, so Windows paths stay native; a missing variable is removed,
		// e.g. without "additionallibs" the classpath begins with a bare ';'.
		expandScript(lamplighterConfig, false);
		expandScript(lamplighterPostInstall, false);

		// For appname "Foo" on Windows this gives foo_configuration.bat and foo_post_install.bat.
		File configScript = new File(installBinDir, baseFileName.toLowerCase() + "_configuration." + fileExt);
		File postInstallScript = new File(installBinDir, baseFileName.toLowerCase() + "_post_install." + fileExt);
		BufferedWriter output;

		// Write errors are only printed, so the constructor still completes if these files cannot
		// be written.
		try {
			output = new BufferedWriter(new FileWriter(configScript) );
			output.write(lamplighterConfig.toString() );
			output.newLine();
			output.flush();
			output.close();
			output = new BufferedWriter(new FileWriter(postInstallScript));
			output.write(lamplighterPostInstall.toString() );
			output.newLine();
			output.flush();
			output.close();
		} catch (IOException e) {
		  e.printStackTrace();
		}
	}


	/**
	 * This method extracts the scriptpack, modifies all of the files in the scriptpack to
	 * contain variable content (and skips scripts not meant for the os)
	 *
	 * @param fileName The filename of the scriptpack archive
	 * @throws java.io.IOException If there is a problem reading the JarFile
	 */
	private void extractScriptPack(String fileName) throws IOException {
		// A null name skips extraction without error.
		if (fileName != null) {
			JarFile jarFile = new JarFile(fileName);

			// Get the entries in the archive
			Enumeration zipEntries = jarFile.entries();

			boolean success = true;

			int numextracted = 0;

			String[] ignoreExtensions;
			if (os.toLowerCase().indexOf("windows") == -1) {
				ignoreExtensions = new String[] {".bat", ".cmd"};
			} else {
				ignoreExtensions = new String[] {".sh"};
			}

			// Read the entries on the JAR file.
			while (zipEntries.hasMoreElements()) {
				JarEntry ze = (JarEntry) zipEntries.nextElement();
				numextracted++;

				if (ze.isDirectory()) {
					File newDir = new File(installerDirectory, ze.getName());
					// Canonical containment check keeps entries such as ../x from creating
					// directories outside the install directory; such directories are skipped
					// without failing the run.
					if (!isInsideDirectory(installerDirectory, newDir)) {
						System.out.println("Skipping entry outside install directory: " + ze.getName());
						continue;
					}
					newDir.mkdirs();
				} else {
					if (!isIgnored(ze.getName(), ignoreExtensions)) {
						File newFile = new File(installerDirectory, ze.getName() );
						if (!isInsideDirectory(installerDirectory, newFile)) {
							System.out.println("Skipping entry outside install directory: " + ze.getName());
							// Unlike a skipped directory, a skipped file marks the run as failed.
							success = false;
							continue;
						}
						System.out.println("Array will be " + ze.getSize() + " bytes long");
						// Sized from the entry's declared uncompressed size, then filled by a
						// single read call.
						byte[] barr = new byte[(int) ze.getSize()];
						try {
							BufferedInputStream zis = new BufferedInputStream(jarFile.getInputStream(ze));
							int numread = zis.read(barr);
							zis.close();
							if (numread == -1) {
								System.out.println("Problem reading");
							}
							BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(newFile) );
							// Decoded with the platform default charset and written back with it.
							String data = new String(barr);
							System.out.println("[" + data + "]");
							StringBuffer scriptBuffer = new StringBuffer(data);
							//Now expand all of the variables in the file

							if (ze.getName().endsWith(".bat") || ze.getName().endsWith(".sh")) {
								expandScript(scriptBuffer, false);
							} else {
								expandScript(scriptBuffer, true);
							}
							System.out.println("Expanded Script is:\n\t" + scriptBuffer.toString());
							fos.write(scriptBuffer.toString().getBytes() );
							System.out.println("Written to " + newFile.getAbsolutePath());
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							success = false;
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							success = false;
						}
					}
				}
			}
			jarFile.close();
			// Thrown only after every entry has been tried and the jar closed.
			if (!success) throw new IOException("Not every file in " + fileName + " was written");
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first; the base
	 * itself counts as inside.
	 */
	private boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = (baseDir == null ? new File(".") : baseDir).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		// The trailing separator stops a sibling sharing a prefix from matching: base /opt/app
		// accepts /opt/app/x but not /opt/app2/x.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Plain case-sensitive suffix test, so RUN.SH is not ignored.
	 */
	private boolean isIgnored(String filename, String[] ignoredExtensions) {
		for (int i = 0; i < ignoredExtensions.length; i++) {
			if (filename.endsWith(ignoredExtensions[i])) {
				return(true);
			}
		}
		return(false);
	}

	/**
	 * Copies the scriptpack stream into a temporary file in 16 KB blocks and returns its absolute
	 * path, or null after an I/O error.
	 */
	private String downloadScriptPack() {
		try {
			File f = File.createTempFile("cnf", "inst");
			System.out.println(f.getAbsolutePath());
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(f));
			int buffersize = 16;
			byte[] buffer = new byte[buffersize * 1024];
			BufferedInputStream bis = new BufferedInputStream(scriptpack);
			int numread = bis.read(buffer);
			while (numread != -1) {
				fos.write(buffer, 0, numread);
				fos.flush();
				numread = bis.read(buffer);
			}
			fos.close();
			System.out.println("Written scriptpack as " + f.getAbsolutePath());
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

   /**
    * Replaces every $[name] reference in the buffer with the matching value
    * from the variable map, or removes it when no value is known.
    * Optionally turns backslashes into forward slashes afterwards.
    */
   private void expandScript(StringBuffer buffer, boolean escapebackslashes) {
	  // Names may hold letters, '-', '_', ':' and '/'; the lookup key is the name between "$[" and
	  // "]", lowercased, so $[JavaLoc] uses key "javaloc".
	  Pattern p = Pattern.compile("\\$\\[[-_A-Za-z:/]+\\]");
	  String data = buffer.toString();

	  Matcher m = p.matcher(data);
	  int start = 0;
	  while (m.find(start)) {
		 System.out.println("Expanding " + m.group());
		 String groupstr = m.group();
		 String varfile = groupstr.substring(2, groupstr.length() - 1);
		 if (varMap.containsKey(varfile.toLowerCase())) {
			String replace = (String) varMap.get(varfile.toLowerCase());
		 buffer.replace(m.start(), m.start() + groupstr.length(), replace);
		 } else {
			System.out.println("Removing reference to " + m.group());
			buffer.replace(m.start(), m.end(), "");
		 }
		 // The buffer changed length, so matching restarts on its new text at the replaced
		 // position; a value that itself holds a $[name] reference is expanded in turn.
		 start = m.start();
		 m = p.matcher(buffer.toString());
	  }
	  if (escapebackslashes) {
		 System.out.println("Escaping backslashes");
		 String s = buffer.toString();
		 String repd = s.replaceAll("\\\\", "/");
		 System.out.println("Escaped STring: " + repd);
		 buffer.setLength(0);
		 buffer.append(repd);
	  }
   }

	public static void main(String[] args) {
		// Sample values use Windows paths with backslashes, the form expandScript keeps for .bat
		// and .sh output.
		HashMap map = new HashMap();
		map.put("additionallibs", "d:\\jl\\util2_0.jar");
		map.put("jinilibs", "d:\\java\\jini\\jini2_0_002\\lib\\jsk-platform.jar");
		map.put("serviceuiloc", "d:\\jl\\serviceui-1.1.jar");
	}
}
