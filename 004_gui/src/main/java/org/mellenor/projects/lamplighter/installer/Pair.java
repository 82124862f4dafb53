package org.mellenor.projects.lamplighter.installer;

/**
 * A key and its value, such as a script variable's name and comment.
 */
public class Pair {
	private Object key;
	private Object value;

	public Pair(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
