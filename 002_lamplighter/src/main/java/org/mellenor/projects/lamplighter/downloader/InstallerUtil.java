/*
 * Installs a downloaded gzipped tar, zip or single file into a directory on a background thread,
 * and shows progress on a Swing progress bar. Each operation has a seven-argument form that passes
 * a null target, so the user picks a directory, and an eight-argument form that uses the given
 * directory. Absolute paths of installed files whose names match any of the given regex patterns
 * are appended to locationLoader. An optional "name|subpath" variable is stored through
 * FirstTimeLauncher.setScriptVar, and doneButton is clicked to signal completion, except for the
 * "serviceui" and "jini" variables in the zip and copy paths. Final "Installed" or failure text is
 * queued with invokeLater after the progress updates, so it overwrites them.
 */
package org.mellenor.projects.lamplighter.downloader;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.mellenor.projects.lamplighter.launcher.FirstTimeLauncher;

import com.ice.tar.TarArchive;
import com.ice.tar.TarProgressDisplay;

public class InstallerUtil {

	/**
	 * Delegates with a null target directory, so the worker thread asks the user to choose one.
	 */
	public static void installTarGz(String downloadFilename, String originalFileName, JProgressBar bar, String[] matchNames, ArrayList locationLoader, JButton doneButton, String variable) {
		installTarGz(downloadFilename, originalFileName, bar,matchNames, locationLoader, doneButton, variable, null);
	}
	 
	/**
	 * Returns as soon as the worker thread starts. The archive is read twice: one pass lists and
	 * checks every entry, and the second extracts.
	 */
	public static void installTarGz(final String downloadFilename,final String originalFileName, final JProgressBar bar, final String[] matchNames, final ArrayList locationLoader, final JButton doneButton, final String variable, final String toDirectory) {
		Thread installThread = new Thread(new Runnable() {
	        
			// These are fields of the Runnable rather than locals, so the inner progress callbacks
			// can change them; captured locals must be final.
			int numGZentries, numGZExtracted;
			public void run()  
			{
				try {

					File f = null;
					// A null toDirectory opens a chooser, and cancelling it leaves f null so
					// nothing is installed.
					if(toDirectory == null) {
						JFileChooser chooser = new JFileChooser();
						chooser.setDialogType(JFileChooser.OPEN_DIALOG);
						chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						chooser.setDialogTitle("Choose directory to install to");
						if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
							f = chooser.getSelectedFile();
					} else {
						f = new File(toDirectory);
					}

					if(f != null) {
						TarArchive tar = new TarArchive(new GZIPInputStream(new FileInputStream(downloadFilename)));
						tar.setVerbose(true);

						//Find out how many items...
						numGZentries = 0;
						final ArrayList entryNames = new ArrayList();

						// During listing, each progress message is counted as one entry, and its
						// text is kept as that entry's name for the containment check below.
						tar.setTarProgressDisplay(new TarProgressDisplay() {
							public void showTarProgressMessage(String message) {
								numGZentries++;
								entryNames.add(message);
							}
						});
						tar.listContents();
						// Like the zip install, nothing may land outside the chosen folder; such an
						// archive is refused before anything is extracted.
						for (int i = 0; i < entryNames.size(); i++) {
							if (!isWithinDirectory(f, new File(f, (String) entryNames.get(i)))) {
								tar.closeArchive();
								throw new IOException("Entry outside install directory: " + entryNames.get(i));
							}
						}
						int numcount = numGZentries;
						System.out.println("There are "+numcount+" entries in the file");
						bar.setMaximum(numcount);
						System.out.println("Number of entries: "+numGZentries);
						tar.closeArchive();

						// Listing reads the gzip stream through to its end, so extraction needs a
						// new archive over a fresh file stream.
						tar = new TarArchive(new GZIPInputStream(new FileInputStream(downloadFilename)));

						tar.setVerbose(true);
						numGZExtracted = 0;
						final String extractParentPath = f.getAbsolutePath();

						tar.setTarProgressDisplay(new TarProgressDisplay() {
							public void showTarProgressMessage(final String line) {
								// Post-increment means an update is posted on messages 1, 11, 21
								// and so on, carrying the incremented count. With 25 entries the
								// bar is set to 1, 11 and 21, and showInstalled later sets it to
								// 25.
								if ((numGZExtracted++ % 10) == 0) {
									SwingUtilities.invokeLater(new SetProgressBarUtil(bar,numGZExtracted, line));
								}
								// String.matches must match the whole line, so the ".*" prefix
								// turns each pattern into a suffix test: "lib/a.jar" matches the
								// pattern "a\\.jar".
								for(int i=0;i<matchNames.length;i++)
									if(line.matches(".*"+matchNames[i]))
									{
										//Hopefully this line is the one we want to find.
										String newName = extractParentPath+File.separator+line;
										locationLoader.add(newName);
									}
							}
						});
						tar.extractContents(f);

						tar.closeArchive();

						showInstalled(bar, numGZentries);


						if(variable != null && !variable.equals(""))
						{
							//If we have a variable for this card, set it.
							String[] parts = variable.split("\\|");
							String varname = parts[0];
							String extendpath;
							// "app|bin" gives varname "app" and the path f/bin. "app" alone, or a
							// value with more than one '|', gives f itself.
							if(parts.length == 2)
							{
								extendpath = parts[1];
							}
							else
							{
								extendpath = ".";
							}
							System.out.println("Setting script var "+varname);
							FirstTimeLauncher.setScriptVar(varname, new File(f,extendpath).getAbsolutePath());
						}

						doneButton.doClick();
					} else {
						System.out.println("Selected File is null");
					}

				} catch (IOException e) {
					e.printStackTrace();
					// A failure replaces the progress text and leaves doneButton unclicked.
					showFailed(bar, "Install failed: " + e.getMessage());
				}
			}

		});
		installThread.start();
	}

	public static void copyFile(String downloadFileName, String originalFileName, JProgressBar bar, String[] matchNames, ArrayList locationLoader, JButton doneButton, String variable) {
		copyFile(downloadFileName, originalFileName, bar,matchNames, locationLoader, doneButton, variable, null);
	}

	/**
	 * Moves the download into the chosen directory under originalFileName, replacing any file of
	 * that name, then records matches and the script variable.
	 */
	public static void copyFile(final String downloadFileName,final String originalFileName, final JProgressBar bar, final String[] matchNames, final ArrayList locationLoader, final JButton doneButton, final String variable, final String toDirectory) {
		Thread installThread = new Thread(new Runnable() {

			public void run()  
			{
				File f = null;
				if(toDirectory == null) {
					JFileChooser chooser = new JFileChooser();
					chooser.setDialogType(JFileChooser.OPEN_DIALOG);
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					chooser.setDialogTitle("Choose directory to copy to");
					if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
						f = chooser.getSelectedFile();
				} else {
					f = new File(toDirectory);
				}

				if(f != null) {

					//Copy file to this location
					File dload = new File(downloadFileName);
					// A move, so that a folder on another file system than the download works too.
					try {
						// After a successful move the download path no longer holds the file. On
						// failure the method returns before any variable is set.
						Files.move(dload.toPath(), new File(f,originalFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException e) {
						e.printStackTrace();
						showFailed(bar, "Copy failed: " + e.getMessage());
						return;
					}

					String varname = "";
					String extendpath = null;
					if(variable != null && !variable.equals(""))
					{
						//If we have a variable for this card, set it.
						String[] parts = variable.split("\\|");
						varname = parts[0];
						System.out.println("Setting script var "+varname);

						extendpath = "";
						if(parts.length == 2)
							extendpath = parts[1];

					}

					//Path of the copied file
					String newName = f.getAbsolutePath()+File.separator+originalFileName;

					//If this is the ServiceUI or Jini Core
					if(varname.equals("serviceui") || varname.equals("jini"))
					{
						//Do Nothing
					}

					else {
						// Reached only when varname is neither "serviceui" nor "jini". The test
						// runs on the full absolute path, so a pattern can match directory parts
						// too.
						for(int i=0;i<matchNames.length;i++)
						{
							System.out.println("Checking "+newName+" against "+matchNames[i]);
							if(newName.matches(".*"+matchNames[i]))
							{
								locationLoader.add(newName);
							}
						}
					}

					bar.setForeground(Color.ORANGE.darker());
					bar.setString("Copied");

					if(variable != null && !variable.equals(""))
					{
						// Unlike the archive installs, the variable gets the copied file's own
						// path, not a directory. For "serviceui" and "jini" the method returns
						// here without clicking doneButton.
						FirstTimeLauncher.setScriptVar(varname, new File(newName).getAbsolutePath());

						if(varname.equals("serviceui"))
						{
							return;
						}
						else if (varname.equals("jini"))
						{
							return;
						}
					}

					doneButton.doClick();

				}
			}
		});
		installThread.start();
	}

	
	static Runtime os = Runtime.getRuntime();
	
	/** Queued after the progress updates, so that the bar ends full and on "Installed". */
	private static void showInstalled(final JProgressBar bar, final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				bar.setValue(value);
				bar.setString("Installed");
			}
		});
	}

	/** Queued after the progress updates, so that the bar ends on the failure. */
	private static void showFailed(final JProgressBar bar, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				bar.setForeground(Color.RED.darker().darker());
				bar.setString(message);
			}
		});
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator-ended prefix keeps a sibling
	 * such as /opt/app2/x from passing as inside /opt/app, and the directory itself counts as
	 * inside.
	 */
	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// A base that already ends in a separator, such as a filesystem root, is used as it is.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	public static void installZip(String downloadFilename, String originalFileName, JProgressBar bar, String[] matchNames, ArrayList locationLoader, JButton doneButton, String variable) {
		 installZip(downloadFilename, originalFileName, bar, matchNames, locationLoader, doneButton, variable, null);
	}
	
	/**
	 * Runs in a single pass. Unlike the tar install, an entry outside the directory is skipped
	 * rather than failing the whole install.
	 */
	public static void installZip(final String downloadFilename,final String originalFileName, final JProgressBar bar, final String[] matchNames, final ArrayList locationLoader, final JButton doneButton, final String variable, final String toDirectory) {
		Thread installThread = new Thread(new Runnable() {

			public void run()   
			{
				File f = null;
				if( toDirectory == null) {
					JFileChooser chooser = new JFileChooser();
					chooser.setDialogType(JFileChooser.OPEN_DIALOG);
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					chooser.setDialogTitle("Choose directory to install to");
					if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
						f = chooser.getSelectedFile();
				} else {
					f = new File(toDirectory);
				}

				if(f != null)
				{
					System.out.println("Unjarring");
					ZipFile zf;
					try {
						zf = new ZipFile(downloadFilename);
						

						// The maximum counts every entry, including ones skipped below.
						// numextracted also grows before the skip check, so the bar still reaches
						// the maximum.
						int numcount = zf.size();
						int numextracted = 0;
						bar.setMaximum(numcount);

						//In Zip file, the directories themselves also appear as ZipEntries
						Enumeration zipEntries = zf.entries();
						bar.setForeground(Color.ORANGE.darker());

  		
						String varname = "";
						String extendpath = null;
						if(variable != null && !variable.equals(""))
						{
							//If we have a variable for this card, set it.
							String[] parts = variable.split("\\|");
							varname = parts[0];
							System.out.println("Setting script var "+varname);

							// Defaults to ".", so the script variable points at the install
							// directory itself.
							extendpath = ".";
							if(parts.length == 2)
								extendpath = parts[1];		
						}

						while (zipEntries.hasMoreElements()) {
							ZipEntry ze = (ZipEntry) zipEntries.nextElement();
							numextracted++;
							
							if(!isWithinDirectory(f, new File(f, ze.getName())))
							{
								System.out.println("Skipping entry outside install directory: "+ze.getName());
								continue;
							}
							
							if(ze.isDirectory())
							{
								File newDir = new File(f,ze.getName());
								newDir.mkdirs();
								continue;
							}
							else
							{

								String pathName = ze.getName();
								// Zip entry names use '/' as separator. A file entry can come
								// before, or without, its directory entry, so its parent folders
								// are created here.
								int lastSlash = pathName.lastIndexOf('/');
								if(lastSlash >= 0)
								{
									String extractZipEntryToDir = pathName.substring(0, lastSlash);
									File extractZipDir = new File(f,extractZipEntryToDir);
									if(!extractZipDir.exists()) 
										extractZipDir.mkdirs();
								}
								
								//We create a new file in the target directory
								File newFile = new File(f,ze.getName());

								BufferedInputStream zis = new BufferedInputStream(zf.getInputStream(ze));
								int buffersize = 8;
								// Copies in 8 KB chunks; the finally block closes both streams
								// even when a read or write fails.
								byte[] buffer = new byte[buffersize*1024];

								BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(newFile));

								try {
									int numread =	zis.read(buffer, 0, buffersize*1024);
									while(numread != -1)
									{
										fos.write(buffer, 0, numread);
										fos.flush();

										//Read in next buffer
										numread = zis.read(buffer);
									}

									fos.flush();
								} finally {
									fos.close();
									zis.close();
								}


								// Patterns are tested against the entry name, but the recorded
								// path is absolute under f.
								if(varname != null && !(varname.equals("serviceui") || varname.equals("jini")))
								{	
									for(int i=0;i<matchNames.length;i++)
										if(ze.getName().matches(".*"+matchNames[i]))
										{
											locationLoader.add(f.getAbsolutePath()+File.separator+ze.getName());
										}
								}
							}
							// Posted after every entry, including skipped and directory entries.
							SwingUtilities.invokeLater(new SetProgressBarUtil(bar,numextracted, ze.getName()));
						}
						zf.close();
						showInstalled(bar, numextracted);
						System.out.println("Completed: "+numextracted);
						
						
						if(variable != null && !variable.equals(""))
						{
							FirstTimeLauncher.setScriptVar(varname, new File(f,extendpath).getAbsolutePath());
						}
						
						// "serviceui" and "jini" installs set their variable but don't click
						// doneButton.
						if(!(varname.equals("serviceui") || varname.equals("jini")))
							doneButton.doClick();
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						showFailed(bar, "Install failed: " + e.getMessage());
					} catch (IOException e) {
						e.printStackTrace();
						showFailed(bar, "Install failed: " + e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						showFailed(bar, "Install failed: " + e.getMessage());
					}

				}
			}
		});
		installThread.start();
	}


}
