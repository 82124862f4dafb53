package org.mellenor.projects.lamplighter.installer.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans a shell launch script, recording variable assignments and the classpath, options, main
 * class or jar, and program arguments of its java command.
 */
public class UnixScriptFileParser implements ScriptFile {
	private String preReqLibs[];
	private boolean includesCurrentDirectoryOnClasspath = false;
	//A TreeMap keeps the variables sorted by name
	private TreeMap variables = new TreeMap();
	//Keep statistics of the number of times the variable is used, so that we only include
	// the used ones if requested
	private Map variableUse = new HashMap();
	private List cmdLineOptions = new ArrayList();
	private List xtraArguments = new ArrayList();
	private boolean in_options = false;
	private String execname;
	private boolean in_program_arguments = false;
	private String policy;
	private String codebase;
	private String loginConfig;
	
	public UnixScriptFileParser() {
	}
	
	/**
	 * Prints the breakdown of the script args[0], checked against the prerequisites file args[1]
	 * when one is given.
	 */
	public static void main(String[] args) throws IOException {
		new UnixScriptFileParser().parse(args[0], (args.length > 1) ? args[1] : "");
	}
	
	private String[] checkUnixClasspathAgainstReqs(String classpath) {
		// Matches $NAME with an optional trailing ':'. Unlike handleArg, braces are not matched.
		Pattern p = Pattern.compile("\\$[-A-Za-z0-9._]*:?");		
		StringBuffer expandedCpath = new StringBuffer();
		Matcher m = p.matcher(classpath);
		
		//Go through each found variable in the classpath and expand it to its definition.
		while(m.find()) {
			String group = m.group();
			boolean endsWithSep = false;
			//A variable might end with a ':' if it is in the middle of the classpath
			if (group.endsWith(":")) {
				// "$LIB:" becomes "LIB", and the ':' is put back after the expansion.
				group = group.substring(1,group.indexOf(":"));
				endsWithSep = true;
			} else {
				group = group.substring(1);
			}
			System.out.println("Variable found: "+group);
			if (variables.containsKey(group)) {
				m.appendReplacement(expandedCpath, Matcher.quoteReplacement(variables.get(group)+((endsWithSep)?":":"")));
			} else {
				System.out.println("Variable not in list: "+group);
			}
			
			
		}
		m.appendTail(expandedCpath);
		System.out.println("Expanded classpath is " + expandedCpath.toString());
		String[] cpathEntries = this.getClassPathEntries(expandedCpath.toString(),UNIX);
		//Check each of the jars in the classpath against the prerequisites
		for(int i=0;i<cpathEntries.length;i++) {
			boolean entryFound = false;
			for(int j=0;j<preReqLibs.length;j++) {
				// Prerequisites match by suffix, so "lib/a.jar" matches the entry "a.jar".
				if (cpathEntries[i].endsWith(preReqLibs[j])) {
					entryFound = true;
				}
			}
			if (! entryFound) {
				if (cpathEntries[i].equals(".")) {
					includesCurrentDirectoryOnClasspath = true;
				} else {
					//See if the class is one of the commonly used jini libraries
					// Which are not defined anywhere by default
					if(!this.isJiniLib(cpathEntries[i])) {
						System.out.println("A class on this classpath is not included in the prerequisites: "+cpathEntries[i]);
					}
				}
			}
		}
		return cpathEntries;
	}
	
	/**
	 * Fields are never reset, so parsing a second script adds to the first one's results.
	 */
	public void parse(String filename,String prerequisitesFile) throws IOException {
		// An empty file name means no prerequisites. Every entry except "." and the Jini jars is
		// then reported.
		if (! prerequisitesFile.equals("")) {
			this.preReqLibs = this.getPreReqLibList(prerequisitesFile);
		} else {
			this.preReqLibs = new String[0];
		}
		// Always scans as a Unix script, without checking the file extension.
		scanUnixScriptFile(filename);
	}
	
	private String[] getClassPathEntries(String cpathArg, int type) {
		//Use the correct separator based on the script file type
		switch (type) {
		case UNIX:
			return cpathArg.split(":");
		case WIN32:
			return cpathArg.split(";");
		default:
			// Any other type gives null.
			return null;
		}
		
		
	}
	
	private void addVariable(String line) {
		//Remove the export ...
		String varExp = line;
		// "export A=x=y" stores name "A" and value "x=y". The split limit of 2 keeps later '=' in
		// the value. A line without '=', such as "export A", declares nothing.
		if (line.startsWith("export")) {
			varExp = line.substring(6).trim();
		}
		if (line.startsWith("set")) {
			varExp = line.substring(3).trim();
		}
		String[] parts = varExp.split("=", 2);
		if (parts.length < 2) {
			return;
		}
		variables.put(parts[0].trim(),parts[1]);
		System.out.println("Adding ["+parts[0]+"] to variable uage statistics");
		// Declaring a name again resets its use count to 0.
		variableUse.put(parts[0].trim(),new Integer(0));
		System.out.println("Variable expression is: ["+parts[0]+"]");
		//Add parts[0] as a variable
		//Add parts[1] as its expansion
		
		
	}
	private final int UNIX = 0;
	private final int WIN32 = 1;
	private String javapart;
	
	
	private String[] getPreReqLibList(String preRequisitesFile) throws IOException {
		ArrayList libsList = new ArrayList();
		Pattern p = Pattern.compile("href=\"install://[-A-Za-z.0-9,]*@");
		Matcher m = p.matcher("");
		File prereqFile = new File(preRequisitesFile);
		BufferedReader reader = new BufferedReader(new FileReader(prereqFile));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			m.reset(line);
			while (m.find()) {
				String group = m.group();
				//carve up the group, take the stuff after the last '/' and before '@'
				String reqdLibs = group.substring(group.lastIndexOf("/")+1,group.indexOf("@"));
				System.out.println("Found install link: "+reqdLibs);
				//Split the libs in to many libs
				String[] multilibs = reqdLibs.split(",");
				for(int i=0;i<multilibs.length;i++) {
					System.out.println("\tAdding: "+multilibs[i]);
					libsList.add(multilibs[i]);
				}
			}
		} 
		
		return (String[]) libsList.toArray(new String[] {});
	}
	
	
	/**
	 * Returns a marker for classpath, jar, policy, codebase and login arguments, otherwise the
	 * argument itself. -cp and -jar are checked first, so they do not land in cmdLineOptions; -cp
	 * starts the options section. Policy, codebase and login options also return before being
	 * recorded or counted. After the main class, an argument that starts with '-' is a program
	 * argument, not an option.
	 */
	private String handleArg(String scriptarg) {
		if (scriptarg.equals("-classpath") || scriptarg.equals("-cp") ) {
			in_options = true;
			return "CLASSPATH";
		}
		if (scriptarg.equals("-jar") ) {
			return "JAR";
		}
		if (scriptarg.startsWith("-") && !in_program_arguments) {
			//We have a command line option
			in_options = true;
			if (scriptarg.startsWith("-Djava.security.policy")) {
				return "POLICY";
			}
			if (scriptarg.startsWith("-Djava.rmi.server.codebase")) {
				return "CODEBASE";
			}
			if (scriptarg.startsWith("-Djava.security.auth.login.config")) {
				return "LOGIN";
			}
			// Strips "$", "{" and "}", e.g. "${JINI_HOME}" gives "JINI_HOME".
			Pattern p = Pattern.compile("\\$\\{?[-A-Za-z0-9._]+\\}?");
			Matcher m = p.matcher(scriptarg);
			while(m.find()) {
				//Look at the variables used
				StringBuffer foundVar = new StringBuffer(m.group());
				if (foundVar.charAt(0) == '$') foundVar.deleteCharAt(0);
				if (foundVar.charAt(0) == '{') foundVar.deleteCharAt(0);
				if (foundVar.charAt(foundVar.length()-1) == '}') foundVar.deleteCharAt(foundVar.length()-1);
				System.out.println("Found Variable: "+foundVar+" in argument "+scriptarg);
				Integer i = (Integer)variableUse.get(foundVar.toString().trim());
				// Only a variable declared on an earlier line or positional 1-5 is counted; one set
				// outside the script is left to the shell.
				if (i != null) variableUse.put(foundVar.toString(),new Integer(i.intValue()+1));
			}
			cmdLineOptions.add(scriptarg);
		}
		
		if (in_program_arguments) {
			//We are in the program arguments section
			Pattern p = Pattern.compile("\\$\\{?[-A-Za-z0-9._]+\\}?");
			StringBuffer buffer = new StringBuffer();
			Matcher m = p.matcher(scriptarg);
			while(m.find()) {
				//Look at the vatiables used
				StringBuffer foundVar = new StringBuffer(m.group());
				if (foundVar.charAt(0) == '$') foundVar.deleteCharAt(0);
				if (foundVar.charAt(0) == '{') foundVar.deleteCharAt(0);
				if (foundVar.charAt(foundVar.length()-1) == '}') foundVar.deleteCharAt(foundVar.length()-1);
				System.out.println("Found Variable: "+foundVar+" in argument "+scriptarg);
				Integer i = (Integer)variableUse.get(foundVar.toString().trim());
				// A variable set outside the script is left as it is, for the shell.
				if (i == null) { System.out.println("The i is null"); continue; }
				variableUse.put(foundVar.toString(),new Integer(i.intValue()+1));
				// References are rewritten to "$[NAME]" form, e.g. "${3}" becomes "$[3]".
				m.appendReplacement(buffer, Matcher.quoteReplacement("$["+foundVar.toString().trim()+"]"));
			}
			m.appendTail(buffer);
			System.out.println(buffer.toString());
			xtraArguments.add(buffer.toString());
		}
		
		// Runs after the program-arguments block, so the main class name itself is not added to
		// xtraArguments.
		if (in_options && !scriptarg.startsWith("-") && !in_program_arguments) {
			//If we are in the options and we encounter something which doesn't start with a - then we must
			// be past the options
			//Therefore the first arg encountered after the options is the name of the class that we are to execute
			// You can think of the command arguments being in 3 categories, java command, java options, program arguments
			// classname falls on the dividing line of java options and program arguments
			// A jar option also exists in java options
			execname = scriptarg;
			//Set the program arguments flag
			in_program_arguments = true;
		}
		//Otherwise just return the argument unchanged
		return scriptarg;
	}
	
	
	/**
	 * These jars count as known even when the prerequisites list lacks them.
	 */
	private boolean isJiniLib(String jar) {
		if (jar.endsWith("jini-core.jar")) return true;
		if (jar.endsWith("jini-ext.jar")) return true;
		if (jar.endsWith("sun-util.jar")) return true;
		if (jar.endsWith("jsk-platform.jar")) return true;
		if (jar.endsWith("jsk-resources.jar")) return true;
		if (jar.endsWith("jsk-policy.jar")) return true;
		return false;
	}
	
	
	/**
	 * Chooses the scanner by extension. The Windows scanner does nothing.
	 */
	private void scanScriptFile(String filename) {
		if (filename.endsWith(".bat") || filename.endsWith(".cmd")) {
			//Dos file
			scanWindowsScriptFile(filename);
		} else {
			try {
				//Unix file
				this.scanUnixScriptFile(filename);
			} catch(IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private void scanUnixScriptFile(String filename) throws IOException {
		String[] cpathEntries = new String[0];
		File scriptfile = new File(filename);
		StringBuffer outputFile = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(scriptfile));
		//Positional command arguments are predefined variables
		addVariable("export 1=CommandArg1");
		addVariable("export 2=CommandArg2");
		addVariable("export 3=CommandArg3");
		addVariable("export 4=CommandArg4");
		addVariable("export 5=CommandArg5");
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			outputFile.append(line+"\n");
			// Only names of uppercase letters, digits, '-' and '_' count as declarations unless
			// the line starts with "export".
			if (line.startsWith("export") || line.matches("[-A-Z0-9_]*=.*")) {
				System.out.println("VarDec: "+line);
				addVariable(line);
			}
			
			// Analyze each part of the input file and make sure that the input classes
			// match the pre-requisites
			// TODO: This doesn't currently work with quoted strings eg system properties
			//
			String[] parts = line.split(" ");
			// Any first token ending in "java" counts, e.g. "$JAVA_HOME/bin/java".
			if (parts[0].endsWith("java")) {
				//The main java call is being made
				javapart = parts[0];
				for(int i = 1 ; i < parts.length; i++) {
					String nextPart = this.handleArg(parts[i]);
					if (nextPart.equals("CLASSPATH")) {
						//Move to the next arg and verify it
						cpathEntries = checkUnixClasspathAgainstReqs(parts[++i]);
					}
					if (nextPart.equals("JAR")) {
						// After -jar, the next token is the jar and every later token is a program
						// argument.
						execname = parts[++i];
						in_program_arguments = true;
					}
					
					if (nextPart.equals("POLICY")) {
						// The policy keeps the whole "-D...=value" token.
						policy = parts[i];
					}
					
					if (nextPart.equals("CODEBASE")) {
						codebase = parts[i].substring(parts[i].lastIndexOf("/")+1);
					}
					
					if (nextPart.equals("LOGIN")) {
						loginConfig = parts[i];
					}
					
					
					System.out.println("Part "+i+": "+nextPart);
					
				}
			}
		}
		reader.close();
		//Print out the interesting parts (file, classpath, options, arguments)
		System.out.println("File Scanned:\n"+outputFile.toString());
		System.out.println("Script breakdown\n");
		System.out.println("Java: " + javapart);
		System.out.println("Classpath:");
		for(int i=0;i<cpathEntries.length;i++) {
			System.out.println("\t"+cpathEntries[i]);
		}
		System.out.println("Codebase: " + codebase);
		System.out.println("Policy File: " + policy);
		System.out.println("JAAS config: " + loginConfig);
		System.out.println("OtherSystem properties:");
		for(int i=0;i<cmdLineOptions.size();i++) {
			System.out.println("\t"+cmdLineOptions.get(i));
		}
		System.out.println("Exec : " + execname);
		System.out.println("Program Arguments:");
		for(int i=0;i<xtraArguments.size();i++) {
			System.out.println("\t"+xtraArguments.get(i));
		}
	}
	
	private void scanWindowsScriptFile(String filename) {
		
	}
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List getCmdLineOptions() {
		return cmdLineOptions;
	}
	public String getCodebase() {
		return codebase;
	}
	public String getExecname() {
		return execname;
	}
	public boolean isIncludesCurrentDirectoryOnClasspath() {
		return includesCurrentDirectoryOnClasspath;
	}
	public String getLoginConfig() {
		return loginConfig;
	}
	public String getPolicy() {
		return policy;
	}
	
	/**
	 * Returns name-to-value pairs sorted by name, keeping only variables referenced at least once.
	 * The positional 1-5 are included only when used.
	 */
	public TreeMap getVariables() {
		//Return only the variables that are used
		TreeMap tr = new TreeMap();
		Integer count;
		String name;
		Iterator iter = variableUse.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entr = (Map.Entry) iter.next();
			name = (String) entr.getKey();
			count = (Integer) entr.getValue();
			if (count.intValue() > 0) {
				tr.put(name,variables.get(name));
			}
		}
		return tr;
	}
	public List getXtraArguments() {
		return xtraArguments;
	}
}
