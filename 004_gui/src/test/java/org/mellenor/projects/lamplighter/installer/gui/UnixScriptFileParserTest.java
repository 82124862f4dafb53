package org.mellenor.projects.lamplighter.installer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class UnixScriptFileParserTest {
	static final String SCRIPT = "../examples/sample/scripts/sample_start.sh";

	@Test
	public void mainPrintsTheBreakdownOfTheSampleScript() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			UnixScriptFileParser.main(new String[] {SCRIPT, "../examples/sample/prerequisites.html"});
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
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
		assertEquals(Arrays.asList(new String[] {"$[1]"}), parser.getXtraArguments());
		assertTrue(parser.isIncludesCurrentDirectoryOnClasspath());
		// Only variables used in options or program arguments are reported.
		assertEquals("{1=CommandArg1}", parser.getVariables().toString());
	}
}
