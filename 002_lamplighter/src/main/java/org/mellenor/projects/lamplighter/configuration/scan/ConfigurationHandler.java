package org.mellenor.projects.lamplighter.configuration.scan;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a Jini configuration file into a ConfigurationFileScan: the imports, the include lines,
 * and each component block with its entries "name = expression;" and the comment written before
 * each entry.
 */
public class ConfigurationHandler {
	private String filename;
	private ConfigurationFileScan scan = new ConfigurationFileScan();

	public ConfigurationHandler(String filename) {
		this.filename = filename;
	}

	public ConfigurationFileScan getScan() {
		return scan;
	}

	public void parse() throws IOException {
		Reader reader = new FileReader(new File(filename));
		StringBuffer buffer = new StringBuffer();
		char[] chars = new char[4096];
		for (int read = reader.read(chars); read != -1; read = reader.read(chars)) {
			buffer.append(chars, 0, read);
		}
		reader.close();
		String text = buffer.toString();

		List comment = new ArrayList();
		ConfigurationComponent current = null;
		int i = 0;
		while (i < text.length()) {
			if (Character.isWhitespace(text.charAt(i))) {
				i++;
			} else if (text.startsWith("//", i)) {
				int end = text.indexOf('\n', i);
				end = (end == -1) ? text.length() : end;
				String line = text.substring(i, end).trim();
				if (current == null && line.startsWith(ConfigurationFileScan.INCLUDE)) {
					scan.addInclude(line.substring(ConfigurationFileScan.INCLUDE.length()).trim());
				} else {
					addCommentLine(comment, line.substring(2));
				}
				i = end;
			} else if (text.startsWith("/*", i)) {
				int end = text.indexOf("*/", i + 2);
				end = (end == -1) ? text.length() : end;
				String[] lines = text.substring(i + 2, end).split("\n");
				for (int l = 0; l < lines.length; l++) {
					String line = lines[l].trim();
					addCommentLine(comment, line.startsWith("*") ? line.substring(1) : line);
				}
				i = end + 2;
			} else if (current != null && text.charAt(i) == '}') {
				current = null;
				comment.clear();
				i++;
			} else {
				int end = statementEnd(text, i, current == null);
				String statement = text.substring(i, end).trim();
				if (current == null && end < text.length() && text.charAt(end) == '{') {
					// A component may have several blocks in one file; their entries are joined.
					current = (ConfigurationComponent) scan.getComponents().get(statement);
					if (current == null) {
						current = new ConfigurationComponent(statement);
						scan.addComponent(current);
					}
				} else if (current == null && statement.startsWith("import")) {
					scan.addImport(statement.substring("import".length()).trim());
				} else if (current != null) {
					int equals = statement.indexOf('=');
					String variable = (equals == -1) ? statement : statement.substring(0, equals).trim();
					String expression = (equals == -1) ? "" : statement.substring(equals + 1).trim();
					current.addEntry(new ConfigurationEntry(String.join("\n", comment), variable, expression));
				}
				comment.clear();
				i = end + 1;
			}
		}
	}

	/**
	 * Comment lines are joined with line breaks, each without the space that follows its marker.
	 */
	private void addCommentLine(List comment, String line) {
		comment.add(line.startsWith(" ") ? line.substring(1) : line);
	}

	/**
	 * The index of the ';' that ends the statement starting at start, or at the top level of the
	 * file also of the '{' that opens a component. Brackets and string literals inside an
	 * expression are passed over.
	 */
	private int statementEnd(String text, int start, boolean topLevel) {
		int depth = 0;
		for (int i = start; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'') {
				for (i++; i < text.length() && text.charAt(i) != c; i++) {
					if (text.charAt(i) == '\\') {
						i++;
					}
				}
			} else if (topLevel && (c == ';' || c == '{')) {
				return i;
			} else if (c == '(' || c == '[' || c == '{') {
				depth++;
			} else if (c == ')' || c == ']' || c == '}') {
				depth--;
			} else if (c == ';' && depth == 0) {
				return i;
			}
		}
		return text.length();
	}
}
