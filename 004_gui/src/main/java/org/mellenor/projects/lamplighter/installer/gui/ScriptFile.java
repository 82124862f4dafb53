/*
 * Contract for a parser that reads a launch script and reports variables, JVM options, codebase,
 * main class or jar, classpath, login config, policy and program arguments. In the implementation
 * shown, the getters return fields that parse fills.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

public interface ScriptFile {

	public abstract void parse(String filename,String prerequisitesFile) throws IOException;
	public abstract TreeMap getVariables();
	public abstract List getCmdLineOptions();
	public abstract String getCodebase();
	public abstract String getExecname();
	public abstract boolean isIncludesCurrentDirectoryOnClasspath();
	public abstract String getLoginConfig();
	public abstract String getPolicy();
	public abstract List getXtraArguments();

}
