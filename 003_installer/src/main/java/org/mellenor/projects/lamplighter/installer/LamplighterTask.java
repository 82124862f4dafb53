/*
 * Builds an installer jar from Ant by packing a product directory and a scriptpack directory, then
 * handing them to InstallerCreator. Ant calls the setters from the task's attributes, and every
 * attribute except the product name is prefixed with the project base directory. execute then jars
 * both directories into files one level above them. It passes those jars and the other files to
 * InstallerCreator.doPredefinedMerge, so a launcher configuration file must be given. Any failure
 * reaches Ant as a BuildException.
 */
package org.mellenor.projects.lamplighter.installer;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Jar;
import org.mellenor.projects.lamplighter.installer.gui.InstallerCreator;

public class LamplighterTask extends Task {
	
	private String licenseFile;
	private String readmeFile;
	private String directoryToJar;
	private String prerequisitesFile;
	private String productName;
	private String launcherconfigFile;
	private String outputName;
	private String logoFile;
	private String scriptpackDirectory;
	/**
	 * Set by execute to the same paths doJar wrote, then passed to the merge.
	 */
	private String jarredProductFile;
	private String jarredScriptpackFile;
	
	public void setLogofile(String logo){
		System.out.println("Logo file set:");
		// Example: base directory /proj and logo img/logo.png give /proj/img/logo.png on Unix.
		logoFile = getProject().getBaseDir()+ File.separator + logo;
	}	

	public void setDirectoryToJar(String directoryToJar) {
		this.directoryToJar = getProject().getBaseDir() + File.separator + directoryToJar;
	}

	public void setLauncherconfig(String launcherconfig) {
		this.launcherconfigFile = getProject().getBaseDir() + File.separator + launcherconfig;
	}

	public void setLicense(String license) {
		this.licenseFile = getProject().getBaseDir() + File.separator + license;
	}

	public void setOutputname(String outputname) {
		// mergeToNewInstaller appends .jar, so outputname dist/MyInstaller yields
		// <base>/dist/MyInstaller.jar.
		this.outputName = getProject().getBaseDir() + File.separator + outputname;
	}

	public void setPrerequisites(String prerequisites) {
		log("Prerequisites File: " + getProject().getBaseDir()+File.separator+prerequisites);
		this.prerequisitesFile = getProject().getBaseDir() + File.separator + prerequisites;
	}

	public void setProductname(String productname) {
		// Kept as given; it names the staging directory installer/<name> under the working
		// directory and appears in messages.
		productName = productname;
	}

	public void setReadme(String readme) {
		readmeFile = getProject().getBaseDir() + File.separator + readme;
	}

	public void setScriptpackdir(String scriptpackdir) {
		scriptpackDirectory = getProject().getBaseDir()+ File.separator + scriptpackdir;
	}

	/*
	 * The format of the launcher configuration file is
	 * 
	 * <launcherconfig> <general> <theme>black</theme>
	 * <appname>MyProduct</appname> <licenseFile>license.txt</licenseFile>
	 * <readmeFile>readme.txt</readmeFile> <directoryName>MyProduct</directoryName>
	 * 
	 * <prerequisites>prerequisites.html</prerequisites>
	 * <configuredmainclass>com.my.product.ProductHelloClass</configuredmainclass>
	 * 
	 * <script-var name="..." comment="..." />
	 * 
	 * </general> </launcherconfig>
	 */

	
	public void execute() throws BuildException {
		System.out.println("Executing");
		try {
			// The product jar goes to the parent of the product directory, e.g. /proj/build/app
			// gives /proj/build/app/../product.jar, which is /proj/build/product.jar.
			doJar(directoryToJar, productName, this.directoryToJar+File.separatorChar+".."+File.separatorChar+"product.jar");
			System.out.println("Product jarred");
			// The scriptpack jar has no extension; scriptpack is the name the predefined merge
			// reads and stages.
			doJar(scriptpackDirectory, productName, this.scriptpackDirectory+File.separatorChar+".."+File.separatorChar+"scriptpack");
			System.out.println("Scriptpack jarred");
			// These repeat the output paths built above and must match them, or the merge copies
			// files that were never written.
			jarredProductFile=this.directoryToJar+File.separatorChar+".."+File.separatorChar+"product.jar";
			jarredScriptpackFile=this.scriptpackDirectory+File.separatorChar+".."+File.separatorChar+"scriptpack";
			InstallerCreator ic = new InstallerCreator();
			System.out.println("Doing merge");
			// The nine-argument form also passes the logo, which lands in instlib/logo when set.
			ic.doPredefinedMerge(launcherconfigFile, productName,licenseFile,readmeFile, prerequisitesFile, this.outputName, jarredScriptpackFile, jarredProductFile,logoFile);
			System.out.println(productName + " Installer created @ "+this.outputName);
		}
		catch(Exception e) {
			// doJar's BuildExceptions are caught here too and rethrown with the same message.
			throw new BuildException(e.getMessage(), e);
		}
	}
	
	/**
	 * Runs Ant's Jar task inline, sharing this task's project, to pack the directory into
	 * outputFile, leaving out anything under tmp. A missing path or a plain file throws
	 * BuildException naming installerName.
	 */
	private void doJar(String directory, String installerName, String outputFile) {
		Jar jardef = new Jar();
		jardef.setDescription("jar");
		jardef.setTaskName("install:jar");
		jardef.setProject(getProject());
		
		File f = new File(directory);
		if (f.exists())
		{
			if(f.isDirectory()) {
				jardef.setBasedir(f);
				jardef.setDestFile(new File(outputFile));			
                // Ant's *.* matches only names containing a dot, so files with no extension are
                // left out.
                jardef.setIncludes("**/*.*");
                jardef.setExcludes("tmp/**/*");
				jardef.execute();
			}
			else {
				throw new BuildException(installerName + " installer could not be created - " + directory + " must be a directory");
			}
		}
		else {
			throw new BuildException(installerName + " installer could not be created - " + directory + " must exist");
		}		
	}
}
