/*
 * Holds an int start and end; getDuration is end minus start, e.g. 200 to 700 gives 500.
 */
package com.rd.veuisdk.model;

public class TimeSpan {
	private int start, end;

	public TimeSpan(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getDuration() {
		return end - start;
	}

	public int getEnd() {
		return end;
	}

}
