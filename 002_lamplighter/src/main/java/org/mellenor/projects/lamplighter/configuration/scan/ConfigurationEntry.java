package org.mellenor.projects.lamplighter.configuration.scan;

/**
 * One entry of a configuration component, "variable = assigned expression;", with the comment
 * written before it.
 */
public class ConfigurationEntry {
	private String comment;
	private String variable;
	private String assignedexpression;

	public ConfigurationEntry(String comment, String variable, String expression) {
		this.comment = comment;
		this.variable = variable;
		this.assignedexpression = expression;
	}

	public String getComment() {
		return comment;
	}

	public String getVariable() {
		return variable;
	}

	public String getAssignedexpression() {
		return assignedexpression;
	}

	public void setAssignedexpression(String assignedexpression) {
		this.assignedexpression = assignedexpression;
	}
}
