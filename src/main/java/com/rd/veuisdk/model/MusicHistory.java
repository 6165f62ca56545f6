/*
 * Music entry that meets IMusicInfo through plain setters for path, name, duration and id. Each
 * field stays null or zero until set, and duration is an int as the interface requires.
 */
package com.rd.veuisdk.model;

public class MusicHistory implements IMusicInfo {

	/**
	 * 歌曲路径
	 */
	private String path;
	/**
	 * 歌曲名字
	 */
	private String name;
	/**
	 * 歌曲时长
	 */
	private int duration;
	/**
	 * 歌曲id
	 */
	private long id;

	@Override
	public String getPath() {
		return path;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "MusicHistory [path=" + path + ", name=" + name + ", duration="
				+ duration + ", id=" + id + "]";
	}
}
