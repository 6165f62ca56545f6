/*
 * Holds a name with an int start and end; the fields are package-private, so only this package can
 * change them.
 */
package com.rd.veuisdk.model;

public class NamedRange {

	public NamedRange(String name, int start, int end) {
		this.name = name;
		this.start = start;
		this.end = end;
	}

	public int getEnd() {
		return end;
	}

	String name;
	int start, end;

	public int getStart() {
		return start;
	}

	public String getName() {
		return name;
	}
}
