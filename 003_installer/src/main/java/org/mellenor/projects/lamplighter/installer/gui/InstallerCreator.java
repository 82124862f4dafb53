/*
 * Builds a runnable installer jar by staging files under installer/<productName>, relative to the
 * working directory, then running the external jar tool there. The predefined merge copies a
 * launcher configuration the caller supplies, and the two doInstallerMerge forms generate one.
 * Each merge copies its inputs under fixed names and copies the bundled libraries from /lib on the
 * classpath into instlib. It unpacks the org classes of the lamplighter-installer jar into the
 * staging root and writes a manifest. It then calls mergeToNewInstaller, which packs whatever
 * staged names exist. go and main drive this from the command line, and LamplighterTask calls the
 * predefined merge with a logo.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.mellenor.projects.lamplighter.installer.Pair;

/**
 *
 * This class builds an installer jar from a product jar, scriptpacks,
 * a launcher configuration and supporting files. The launcher
 * configuration is either copied from a predefined file or generated.
 *
 * Usage is (InstallerCreator <name of product>  <license file> <readme file>... etc)
 * look at the showHelp method for details.
 *
 */
public class InstallerCreator {

   /**
    * When true, copies, bundled library URLs and external jar commands are echoed to standard
    * output; main turns it on.
    */
   private boolean debug = false;

   /**
    * Fewer than nine arguments, or a first argument containing ? or help, ends the JVM through
    * showHelp, so the indexing below never runs on a short array. With -pre, arguments one to
    * eight go to the predefined merge with no logo. Otherwise the first nine go to the
    * generated-configuration merge, and extra arguments are ignored.
    */
   public void go(String[] args) {
      if (args.length == 0 || args.length < 9) {
         showHelp();
      }
      if (args[0].indexOf("?") != -1 || args[0].indexOf("help") != -1) {
         showHelp();
      }
      if (args[0].equals("-pre")) {
          System.out.println("Using predefined launcher configuration\n\n");
          doPredefinedMerge(args[1], args[2], args[3], args[4],
                            args[5], args[6], args[7], args[8]);
      }
      else {

         doInstallerMerge(args[0], args[1], args[2], args[3], args[4],
                           args[5], args[6], args[7], args[8]);
      }
   }

   public void showHelp() {
      System.out.println("InstallerCreator <name of product>  <license file> "
                         + "<readme file> <prerequisites file> <output file> "
                         + "<classname to run> <Unix scriptpack> "
                         + "<Win32 scriptpack> <product jar>");
      System.out.println("OR\nInstallerCreator -pre <prebuilt launcherconfig file> <name of "
              + "product>  <license file> <readme file> <prerequisites file> <output file> <scriptpack> <product jar>");
      // Exits with status 0 even when reached through bad arguments; go depends on this exit to
      // stop.
      System.exit(0);
   }


   public void doPredefinedMerge(String launcherConfigFileName, String productName, String license,
		   String readme, String prereq, String output, String scriptpackfile, String productjar){
	   // Passing a null logo skips the logo copy.
	   doPredefinedMerge(launcherConfigFileName, productName, license, readme, prereq, output, scriptpackfile, productjar, null);
   }


   /**
    * Copies the caller's configuration, license, readme, scriptpack and product jar under fixed
    * names, then the bundled libraries, optional logo, prerequisites page and manifest, and packs
    * everything into output plus .jar. A source that cannot be read is printed and skipped,
    * because copyFile's result is not checked.
    */
   public void doPredefinedMerge(String launcherConfigFileName, String productName, String license,
                                 String readme, String prereq, String output, String scriptpackfile,
                                 String productjar, String logoName) {
      // The staging directory is reused and not emptied, so files left by an earlier run under the
      // same product name are still there and will be packed.
      File installerBuildDirectory = new File("installer"+File.separator+productName);
      if (!installerBuildDirectory.exists()) {
         installerBuildDirectory.mkdirs();
      }

      if (debug) {
         System.out.println("Adding predefined launcher configuration to install pack");
      }

      copyFile(new File(launcherConfigFileName),
               new File(installerBuildDirectory, "launcherconfig.xml"));

      copyFile(new File(license),
               new File(installerBuildDirectory, "license.txt"));

      copyFile(new File(readme),
              new File(installerBuildDirectory, "readme.txt"));

      copyFile(new File(scriptpackfile),
              new File(installerBuildDirectory, "scriptpack"));

      copyFile(new File(productjar),
              new File(installerBuildDirectory, "product.jar"));

      File instLibDir = new File(installerBuildDirectory, "instlib");
      if (!instLibDir.exists()) {
         instLibDir.mkdirs();
      }
      URL[] lamplighterFiles = getLamplighterInstallerJars();
      for (int i = 0; i < lamplighterFiles.length; i++) {
         if (debug) {
            System.out.println("Lamplighter File: " + lamplighterFiles[i]);
         }
         System.out.println("Lamplighter File: " + lamplighterFiles[i]);
         // Only the installer jar is unpacked, so its org classes sit at the root of the new jar
         // for the manifest's Main-Class; every other library stays a jar in instlib.
         if (lamplighterFiles[i].toExternalForm().indexOf("lamplighter-installer") != -1
                 && lamplighterFiles[i].toExternalForm().endsWith(".jar")) {
            extractLampLighterInstaller(installerBuildDirectory,lamplighterFiles[i]);
            continue;
         }
     	 // The target name is the text after the last slash, e.g.
     	 // jar:file:/x/tool.jar!/lib/tar.jar gives instlib/tar.jar.
     	 copyURL(lamplighterFiles[i], new File(instLibDir, lamplighterFiles[i].toExternalForm().substring(lamplighterFiles[i].toExternalForm().lastIndexOf("/")+1)));
      }
      
      if (logoName!=null){
    	  copyFile(new File(logoName), new File(instLibDir, "logo"));
      }
      // Here the prerequisites page goes into instlib, whereas both generated forms put it in the
      // staging root.
      copyFile(new File(prereq),
             new File(instLibDir, "prerequisites.html"));

      // The manifest must exist before mergeToNewInstaller, which passes it to jar -m; the
      // trailing newline matters because a final manifest line without one is ignored.
      StringBuffer mainclass = new StringBuffer(
              "Main-Class: org.mellenor.projects.lamplighter.installer.gui.InstallerFrame\n");
      outputToFile(installerBuildDirectory, "manifest", mainclass);

      mergeToNewInstaller(installerBuildDirectory, output);

   }

   /**
    * Writes a minimal launcherconfig.xml instead of copying one: the product name fills appname,
    * with a trailing newline inside it, and directoryName, and configuredMain fills
    * configuredmainclass. This form stages separate Unix and Win32 scriptpacks, puts
    * prerequisites.html in the staging root and takes no logo.
    */
   public void doInstallerMerge(String productName, String license,
                                String readme, String prereq,
                                String output, String configuredMain,
                                String uscripts, String wscripts,
                                String productjar) {
      File installerBuildDirectory = new File("installer"+File.separator+productName);
      if (!installerBuildDirectory.exists()) {
         installerBuildDirectory.mkdirs();
      }

      StringBuffer launcherconfigXML = new StringBuffer();
      launcherconfigXML.append( "<launcherconfig>" +
                                "<general>" +
                                "<appname>" + productName + "\n"+
                                "</appname>" +
                                "<licenseFile>license.txt</licenseFile>" +
                                "<readmeFile>readme.txt</readmeFile>" +
                                "<directoryName>" + productName +
                                "</directoryName>" +
                                "<prerequisites>prerequisites.html</prerequisites>" +
                                "<configuredmainclass>" + configuredMain + "</configuredmainclass>" +
                                "</general>" +
                                "</launcherconfig>");


      outputToFile(installerBuildDirectory, "launcherconfig.xml", launcherconfigXML);
      copyFile(new File(license),
               new File(installerBuildDirectory, "license.txt"));

      copyFile(new File(readme),
              new File(installerBuildDirectory, "readme.txt"));

      copyFile(new File(prereq),
              new File(installerBuildDirectory, "prerequisites.html"));

      copyFile(new File(uscripts),
              new File(installerBuildDirectory, "scriptpack.unix"));

      copyFile(new File(wscripts),
              new File(installerBuildDirectory, "scriptpack.win32"));

      copyFile(new File(productjar),
              new File(installerBuildDirectory, "product.jar"));

      File instLibDir = new File(installerBuildDirectory, "instlib");
      if (!instLibDir.exists()) {
         instLibDir.mkdirs();
      }
      URL[] lamplighterFiles = getLamplighterInstallerJars();
      for (int i = 0; i < lamplighterFiles.length; i++) {
         if (debug) {
            System.out.println("Lamplighter File: " + lamplighterFiles[i]);
         }
         if (lamplighterFiles[i].toExternalForm().indexOf("lamplighter-installer") != -1
                 && lamplighterFiles[i].toExternalForm().endsWith(".jar")) {
            extractLampLighterInstaller(installerBuildDirectory,lamplighterFiles[i]);
            continue;
         }
         copyURL(lamplighterFiles[i], new File(instLibDir, lamplighterFiles[i].toExternalForm().substring(lamplighterFiles[i].toExternalForm().lastIndexOf("/")+1)));

      }


      StringBuffer mainclass = new StringBuffer(
              "Main-Class: org.mellenor.projects.lamplighter.installer.gui.InstallerFrame\n");
      outputToFile(installerBuildDirectory, "manifest", mainclass);

      mergeToNewInstaller(installerBuildDirectory, output);
   }

   /**
    * Like the nine-argument form, but it adds a black theme and one element per otherReqs entry
    * before general closes. The license is copied only when a non-empty name is given, so
    * license.txt can be missing from the packed jar.
    */
   public void doInstallerMerge(String productName, String license,
                                String readme, String prereq,
                                String output, String configuredMain,
                                String uscripts, String wscripts,
                                String productjar, Pair otherReqs[]) {
      File installerBuildDirectory = new File("installer"+File.separator+productName);
      if (!installerBuildDirectory.exists()) {
         installerBuildDirectory.mkdirs();
      }

      StringBuffer launcherconfigXML = new StringBuffer();
      launcherconfigXML.append( "<launcherconfig>" +
                                "<general>" +
                                "<theme>black</theme>" +
                                "<appname>" + productName + "\n" +
                                "</appname>" +
                                "<licenseFile>license.txt</licenseFile>" +
                                "<readmeFile>readme.txt</readmeFile>" +
                                "<directoryName>" + productName +
                                "</directoryName>" +
                                "<prerequisites>prerequisites.html</prerequisites>" +
                                "<configuredmainclass>" + configuredMain +
                                "</configuredmainclass>"

      );


      // A pair keyed scriptvars must carry a Map, and each entry becomes a script-var element, in
      // the map's own iteration order. Any other pair becomes an element named by its key, e.g.
      // key installdir with value /opt gives <installdir value="/opt"/>. An empty array adds
      // nothing.
      for (int i=0; i < otherReqs.length; i++) {
         if (otherReqs[i].getKey().equals("scriptvars")) {
            System.out.println("Adding script variables");
            Map m = (Map) otherReqs[i].getValue();
            Iterator iter = m.entrySet().iterator();
            while (iter.hasNext()) {
               Map.Entry entr = (Map.Entry) iter.next();
               launcherconfigXML.append("<script-var name=\""+entr.getKey()+"\" comment=\"" +
                                         entr.getValue() + "\"/>");
            }
         }
         else {
            launcherconfigXML.append("<"+otherReqs[i].getKey()+" value=\""+
            		otherReqs[i].getValue()+"\"/>");
         }
      }
      launcherconfigXML.append(  "</general>" +
                                 "</launcherconfig>");




      outputToFile(installerBuildDirectory, "launcherconfig.xml", launcherconfigXML);
      if (license!=null && !license.equals("")){
          copyFile(new File(license),
                   new File(installerBuildDirectory, "license.txt"));
      }
      copyFile(new File(readme),
              new File(installerBuildDirectory, "readme.txt"));

      copyFile(new File(prereq),
              new File(installerBuildDirectory, "prerequisites.html"));

      copyFile(new File(uscripts),
              new File(installerBuildDirectory, "scriptpack.unix"));

      copyFile(new File(wscripts),
              new File(installerBuildDirectory, "scriptpack.win32"));

      copyFile(new File(productjar),
              new File(installerBuildDirectory, "product.jar"));

      File instLibDir = new File(installerBuildDirectory, "instlib");
      if (!instLibDir.exists()) {
         instLibDir.mkdirs();
      }
      URL[] lamplighterFiles = getLamplighterInstallerJars();
      for (int i = 0; i < lamplighterFiles.length; i++) {
         if (debug) {
            System.out.println("Lamplighter File: " + lamplighterFiles[i]);
         }
         if (lamplighterFiles[i].toExternalForm().indexOf("lamplighter-installer") != -1
                 && lamplighterFiles[i].toExternalForm().endsWith(".jar")) {
            extractLampLighterInstaller(installerBuildDirectory,lamplighterFiles[i]);
            continue;
         }
         copyURL(lamplighterFiles[i], new File(instLibDir, lamplighterFiles[i].toExternalForm().substring(lamplighterFiles[i].toExternalForm().lastIndexOf("/")+1)));
      }


      StringBuffer mainclass = new StringBuffer(
              "Main-Class: org.mellenor.projects.lamplighter.installer.gui.InstallerFrame\n");
      outputToFile(installerBuildDirectory, "manifest", mainclass);

      mergeToNewInstaller(installerBuildDirectory, output);
   }

   /**
    * Replaces any existing file and encodes with the platform default charset through getBytes.
    * Errors are printed and swallowed, so callers carry on without the file.
    */
   private void outputToFile(File installerBuildDirectory, String filename,
                             StringBuffer buffer) {
      try {
         BufferedOutputStream bos = new BufferedOutputStream(
                 new FileOutputStream(new
         File(installerBuildDirectory.
              getAbsolutePath()
              + File.separator +
              filename)));
         bos.write(buffer.toString().getBytes());
         bos.flush();
         bos.close();
      }
      catch (FileNotFoundException e) {
         e.printStackTrace();
      }
      catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void setDebug(boolean debug) {
      this.debug = debug;
   }

   /**
    * Returns true when the whole stream was copied; any exception is printed and turned into
    * false. A missing source fails on opening, before the destination is created, so that staged
    * name stays absent unless left from an earlier run.
    */
   public boolean copyFile(File srcFile, File destFile) {
      if (debug) {
         System.out.println("Copying :" + srcFile.getAbsolutePath() + " to " +
                            destFile.getAbsolutePath());
      }
      try {
         BufferedInputStream bis = new BufferedInputStream(new FileInputStream(srcFile));
         BufferedOutputStream bos = new BufferedOutputStream(new
                                                             FileOutputStream(destFile));
         byte buffer[] = new byte[16 * 1024];
         // A read may return fewer bytes than the 16 KiB buffer holds, so only numread bytes are
         // written; -1 marks the end.
         int numread = bis.read(buffer);
         while (numread != -1) {
            bos.write(buffer, 0, numread);
            bos.flush();
            numread = bis.read(buffer);
         }
         bis.close();
         bos.close();
         return true;
      }
      catch (Exception ex) {
         ex.printStackTrace();
         return false;
      }
   }

   /**
    * Same copy loop as copyFile, but reading the URL's stream, so it can read a resource packed
    * inside a jar on the classpath.
    */
   public boolean copyURL(URL  srcURL, File destFile){
	   if (debug) {
		   System.out.println("Copying :" + srcURL.toExternalForm() + " to " +
				   destFile.getAbsolutePath());
	   }
	   try {
		   BufferedInputStream bis = new BufferedInputStream(srcURL.openStream());
		   BufferedOutputStream bos = new BufferedOutputStream(new
				   FileOutputStream(destFile));
		   byte buffer[] = new byte[16 * 1024];
		   int numread = bis.read(buffer);
		   while (numread != -1) {
			   bos.write(buffer, 0, numread);
			   bos.flush();
			   numread = bis.read(buffer);
		   }
		   bis.close();
		   bos.close();
		   return true;
	   }
	   catch (Exception ex) {
		   ex.printStackTrace();
		   return false;
	   }
   }


   /**
    * Class.getResource yields null for a missing resource, and such a null stays in the array. The
    * list always holds seven entries, so the array is always returned.
    */
   private URL[] getLamplighterInstallerJars(){
	   ArrayList jars = new ArrayList();
	   jars.add(this.getClass().getResource("/lib/lamplighter-configuration.jar"));
	   jars.add(this.getClass().getResource("/lib/lamplighter-installer.jar"));
	   jars.add(this.getClass().getResource("/lib/commons-httpclient-3.0.1.jar"));
	   jars.add(this.getClass().getResource("/lib/commons-codec-1.3.jar"));
	   jars.add(this.getClass().getResource("/lib/commons-logging.jar"));
	   jars.add(this.getClass().getResource("/lib/activation.jar"));
	   jars.add(this.getClass().getResource("/lib/tar.jar"));
       if (jars.size()>0){
    	   return (URL[]) jars.toArray(new URL[0]);
       }
       return null;
   }

   /**
    * Command-line entry with debug output on; argument checks are in go.
    */
   public static void main(String[] args) {
      InstallerCreator ic = new InstallerCreator();
      ic.setDebug(true);
      ic.go(args);
   }

   /**
    * The resource is first copied to a temp file, because the jar tool needs a file path and the
    * URL may point inside another jar; the temp file is deleted afterwards. Only entries under org
    * are extracted, into the staging directory. The call blocks until the extraction process exits,
    * and throws IllegalStateException when the tool cannot run or fails.
    */
   public void extractLampLighterInstaller(File installerBuildDirectory, URL location){
	   try {

		   File f = File.createTempFile("lamplighter","jar");
		   copyURL(location, f);
		   // This string is only shown in the debug message; the array below is what runs.
		   String jarExec = "jar -xf "+f.getAbsolutePath()+ " org";
		   // arguments are passed separately so paths containing spaces stay intact
		   String[] jarCommand = {"jar", "-xf", f.getAbsolutePath(), "org"};
		   Process  p;
		   if (debug){
			   System.out.println("Executing "+jarExec+ " in "+installerBuildDirectory.getAbsolutePath());
		   }
		   // A null environment lets the child inherit this process's variables, and the staging
		   // directory as working directory puts the org tree there.
		   p = Runtime.getRuntime().exec(jarCommand,null,installerBuildDirectory);
		   // Waiting first keeps the temp file until the tool has finished reading it.
		   int status = p.waitFor();
		   f.delete();
		   if (status != 0) {
			   throw new IllegalStateException("The jar tool exited with status " + status + " extracting " + location);
		   }
	   } catch (IOException e) {
		   throw new IllegalStateException("The jar tool could not be run: " + e.getMessage(), e);
	   } catch (InterruptedException e) {
		   // On interruption the exception is only printed, and the temp file is not deleted.
		   e.printStackTrace();
	   }

   }

   /**
    * Runs the jar tool inside the staging directory, so the relative entry names resolve there. A
    * relative appname also lands there, whereas LamplighterTask passes an absolute one. ".jar" is
    * appended, so /proj/MyInstaller becomes /proj/MyInstaller.jar. Blocks until the tool exits,
    * and throws IllegalStateException when the tool cannot run or fails.
    */
   public void mergeToNewInstaller(File installerBuildDirectory,
                                   String appname) {
      // The staged names that exist are packed: the nine-argument forms stage scriptpack.unix,
      // scriptpack.win32 and prerequisites.html, and may leave license.txt out.
      String[] stagedNames = {"instlib", "product.jar", "license.txt", "readme.txt",
              "launcherconfig.xml", "org", "scriptpack", "scriptpack.unix", "scriptpack.win32",
              "prerequisites.html"};
      // For -cfm the jar tool takes the file arguments in letter order, jar name before manifest,
      // then the entries. Example after a predefined merge: jar -cfm /proj/MyInstaller.jar
      // manifest instlib product.jar license.txt readme.txt launcherconfig.xml org scriptpack.
      ArrayList command = new ArrayList();
      command.add("jar");
      command.add("-cfm");
      // passed as a separate argument so the output name is a single argument
      command.add(appname + ".jar");
      command.add("manifest");
      for (int i = 0; i < stagedNames.length; i++) {
         // Existence is checked against the staging directory, the same directory the tool runs
         // in, so every name passed resolves there.
         if (new File(installerBuildDirectory, stagedNames[i]).exists()) {
            command.add(stagedNames[i]);
         }
      }
      String[] jarCommand = (String[]) command.toArray(new String[0]);
      // The list's text form is only used in the debug message.
      String jarExec = command.toString();
      try {
    	  Process p;
    	  if (debug){
    		  System.out.println("Executing "+jarExec+ " in "+installerBuildDirectory.getAbsolutePath());
    	  }
    	  p = Runtime.getRuntime().exec(jarCommand, null, installerBuildDirectory);
    	  int status = p.waitFor();
    	  if (status != 0) {
    		  throw new IllegalStateException("The jar tool exited with status " + status + ": " + appname + ".jar was not written");
    	  }
      } catch (IOException e) {
    	  throw new IllegalStateException("The jar tool could not be run: " + e.getMessage(), e);
      } catch (InterruptedException e) {
    	  // An interrupted wait is printed and the method returns normally, without knowing
    	  // whether the jar was written.
    	  e.printStackTrace();
      } 

   }
}
