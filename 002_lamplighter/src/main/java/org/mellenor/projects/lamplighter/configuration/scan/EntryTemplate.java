package org.mellenor.projects.lamplighter.configuration.scan;

import java.io.Serializable;

/**
 * The template of one entry of a component: its name, type, comment, whether it may be left out,
 * and the expression it starts with.
 */
public class EntryTemplate implements Serializable {

	public static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String comment;
	private boolean optional;
	private String initialAssignment;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public String getInitialAssignment() {
		return initialAssignment;
	}

	public void setInitialAssignment(String initialAssignment) {
		this.initialAssignment = initialAssignment;
	}
}
