package org.mellenor.projects.lamplighter.launcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a simple test class to see if regular expressions are working
 * as expected.
 *
 */
public class PatternTest {

	/**
	 * Constructor.
	 */
	public PatternTest() {
		super();
	}

   public static void main(String[] args) {
	  Pattern p = Pattern.compile("(HREF|href)=.*\\?use_mirror=.*>");
	  String test = "<A HREF=/vex/vex-1.0.0.0-win32.zip?use_mirror=voxel><td";

	  Matcher m = p.matcher(test);
	  
	  if (m.find()) {
		 System.out.println("Found: " + m.group());
	  }
	  else {
		 System.out.println("Pattern not found");
	  }
   }
}
