/*
 * Renders the components found by a ConfigurationFileScan as one HTML page. main scans using the
 * first command-line argument and prints the page, while generate walks the scan's component map
 * and writes a heading and a Name/Value/Comment table for each component, with one row per entry.
 */
package org.mellenor.projects.lamplighter.configuration;

import java.util.Iterator;
import java.util.Map;

import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationComponent;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationEntry;
import org.mellenor.projects.lamplighter.configuration.scan.ConfigurationFileScan;

public class DocGenerate {

	private ConfigurationFileScan theScan;
	
	public static void main(String args[]) {
		ConfigurationFileScan scan = new ConfigurationFileScan(args[0]);
		System.out.println(new DocGenerate(scan).generate());
	}
	
	
	public DocGenerate(ConfigurationFileScan scan) {
		theScan = scan;
	}

	public String generate() {
		StringBuffer b = new StringBuffer();
		b.append("<html><head><title>Generated configuration documentation</title></head>");
		b.append("<body>");
		
		// Components come out in the map's own iteration order, and an empty map yields only the
		// html and body shell.
		Map map = theScan.getComponents();
		ConfigurationComponent comp;
		
		Map.Entry entr;
		
		Iterator iter = map.entrySet().iterator();
		
		while (iter.hasNext()) {
			entr = (Map.Entry)iter.next();
			comp = (ConfigurationComponent)entr.getValue();
			
			b.append("<h2>" + comp.getComponentName() + "</h2>");
			b.append("<table>");
			b.append("<tr><th>Name</th><th>Value</th><th>Comment</th></tr>");
			String[] names = comp.getEntryNames();
			for (int i = 0; i < names.length; i++) {
				ConfigurationEntry entry = comp.getEntry(names[i]);
				// Values are joined in as plain text, so a null variable, expression or comment
				// prints as the word null.
				b.append("<tr><td>" + entry.getVariable() + "</td><td>" + entry.getAssignedexpression()
						+ "</td><td>" + entry.getComment() + "</td></tr>");
			}
			b.append("</table>");
		}
		b.append("</body></html>");
        return b.toString();
	}
	
	
	
}
