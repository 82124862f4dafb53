/*
 * Tests UnixScriptFileParser on the sample start script and on small scripts written to a
 * temporary folder, both through the report main prints and through the parser's getters. The
 * cases cover splitting the java command line into main class, -D options and program arguments,
 * and rewriting positional shell references and recording them as variables.
 */
package org.mellenor.projects.lamplighter.installer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixScriptFileParserTest {
	/**
	 * Relative path, so the tests must run with the module folder as working directory.
	 */
	static final String SCRIPT = "../examples/sample/scripts/sample_start.sh";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Swaps System.out for a buffer while main runs and restores it in finally, even when main
	 * throws.
	 */
	static String printedByMain(String[] args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			UnixScriptFileParser.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * Each call writes a new temporary file, removed with the folder after the test.
	 */
	File script(String text) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void mainPrintsTheBreakdownOfTheSampleScript() throws Exception {
		String text = printedByMain(new String[] {SCRIPT, "../examples/sample/prerequisites.html"});
		assertTrue(text, text.contains("Script breakdown"));
		assertTrue(text, text.contains("Exec : org.example.Sample"));
		assertTrue(text, text.contains("Found install link: greeting.jar"));
		assertTrue(text, !text.contains("not included in the prerequisites"));
	}

	@Test
	public void variablesOptionsAndArgumentsAreSeparated() throws Exception {
		UnixScriptFileParser parser = new UnixScriptFileParser();
		parser.parse(SCRIPT, "");
		assertEquals("org.example.Sample", parser.getExecname());
		assertEquals(Arrays.asList(new String[] {"-Dsample.mode=demo"}), parser.getCmdLineOptions());
		// The positional reference $1 comes back rewritten as $[1].
		assertEquals(Arrays.asList(new String[] {"$[1]"}), parser.getXtraArguments());
		assertTrue(parser.isIncludesCurrentDirectoryOnClasspath());
		// Only variables used in options or program arguments are reported.
		assertEquals("{1=CommandArg1}", parser.getVariables().toString());
	}

	@Test
	public void everyReferenceInATokenIsExpandedOrRewritten() throws Exception {
		// The value is shorter than its reference, and each token holds two references.
		String text = printedByMain(new String[] {script("JINI_HOME=/opt/jini\n"
				+ "java -cp $JINI_HOME/lib/jsk-platform.jar:$JINI_HOME/lib/x.jar -Djava.security.policy=p.policy com.example.Main $1\n")
				.getPath()});
		// JINI_HOME is set in the script, so both of its references in the classpath are replaced
		// by its value.
		assertTrue(text, text.contains("Expanded classpath is /opt/jini/lib/jsk-platform.jar:/opt/jini/lib/x.jar\n"));
		assertTrue(text, text.contains("Exec : com.example.Main\n"));
		assertTrue(text, text.contains("Program Arguments:\n\t$[1]\n"));

		UnixScriptFileParser parser = new UnixScriptFileParser();
		// Options keep $1:$2 as written, while in program arguments each positional reference is
		// rewritten, whether written $1 or ${1}.
		parser.parse(script("java -cp . -Dpath=$1:$2 com.example.Two $1:$2 ${1}$2\n").getPath(), "");
		assertEquals(Arrays.asList(new String[] {"-Dpath=$1:$2"}), parser.getCmdLineOptions());
		assertEquals(Arrays.asList(new String[] {"$[1]:$[2]", "$[1]$[2]"}), parser.getXtraArguments());
		assertEquals("{1=CommandArg1, 2=CommandArg2}", parser.getVariables().toString());
	}

	@Test
	public void optionsAndArgumentsTheScriptDoesNotDeclareAreLeftToTheShell() throws Exception {
		UnixScriptFileParser parser = new UnixScriptFileParser();
		parser.parse(script("export PATH\n"
				+ "java -cp . -Duser=$USER com.example.Main -verbose $HOME \"$@\" $1\n").getPath(), "");
		assertEquals("com.example.Main", parser.getExecname());
		// $USER, $HOME and "$@" are not declared by the script, so they pass through unchanged;
		// only $1 is rewritten and recorded.
		assertEquals(Arrays.asList(new String[] {"-Duser=$USER"}), parser.getCmdLineOptions());
		assertEquals(Arrays.asList(new String[] {"-verbose", "$HOME", "\"$@\"", "$[1]"}), parser.getXtraArguments());
		assertEquals("{1=CommandArg1}", parser.getVariables().toString());
	}
}
