/*
 * Read-only view of a music entry: path, id, duration and name.
 */
package com.rd.veuisdk.model;

public interface IMusicInfo {
	String getPath();

	long getId();

	int getDuration();

	String getName();

}
