/*
 * A parcelable record of one subtitle or sticker item on a timeline: an id, text, a start and end
 * time, and a rectangle whose left and right edges mark its span. Each constructor fills either
 * the times or the rectangle, and init always puts the rectangle's top at 0. writeToParcel and the
 * Parcel constructor must keep the same field order. clone gives the copy its own Rect, so later
 * edits to one do not move the other.
 */
package com.rd.veuisdk.ui;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.veuisdk.model.ISubStickerInfo;

public class SubInfo implements Parcelable {
	/**
	 * getRect hands out this same instance, so callers that change it change this object.
	 */
	private Rect rect;
	private int endTime = 0;
	private int startTime = 0;
	private String text = "";
	private int id;
	@Override
	public SubInfo clone()
	{
		// The constructor leaves text empty and creates a fresh Rect, which is then filled from
		// this one.
		SubInfo si = new SubInfo(startTime,endTime,id);
		if(rect!=null)
		{
			si.rect.set(rect);
		}
		si.text = text;
		return si;
	}
	
	public SubInfo(int timelineFrom,int timelineTo,int id)
	{
		this.rect=new Rect();
		setTimeline(timelineFrom, timelineTo);
		this.id=id;
	}
	
	public SubInfo(int rectLeft,int rectRight,int rectBottom,String text,int id)
	{
		this.rect=new Rect();
		init( rectLeft, rectRight,rectBottom,text,id);
	}
	
	/**
	 * Reads in the order writeToParcel writes: id, text, start, end, then the rectangle.
	 */
	protected SubInfo(Parcel in) {
		id = in.readInt();
		text = in.readString();
		startTime = in.readInt();
		endTime = in.readInt();
		rect=in.readParcelable(Rect.class.getClassLoader());
	}
	
	/**
	 * Takes only the time range and id; start and end are cast to int, and text stays empty.
	 */
	public SubInfo(ISubStickerInfo info)
	{
		this.rect=new Rect();
		setTimeline((int)info.getStart(), (int)info.getEnd());
		this.id=info.getId();
	}
	/**
	 * Copies span, text and id from another item but uses a new bottom; the times stay 0.
	 */
	public SubInfo(SubInfo subInfo,int rectBottom) {
		this.rect=new Rect();
		init( subInfo.getRectLeft(), subInfo.getRectRight(), rectBottom, subInfo.text, subInfo.id);
	}
	private void init(int rectLeft, int rectRight,int rectBottom ,String text,int id) {
		this.text = text;
		this.id = id;
		// Top is always 0, so the rectangle's height equals rectBottom.
		rect.set(rectLeft, 0, rectRight, rectBottom);
	}
	
	public int getEndTime() {
		return endTime;
	}
	public int getId() {
		return id;
	}
	public void setRectLeft(int x) {
		rect.left = x;
	}
	public void setTimeline(int timelineFrom,int timelineTo)
	{
		this.startTime=timelineFrom;
		this.endTime=timelineTo;
	}

	public void setText(String str)
	{
		this.text=str;
	}

	public Rect getRect()
	{
		return this.rect;
	}

	public String getText()
	{
		// Null text reads back as an empty string.
		return (this.text==null)?"":this.text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getRectLeft() {
		return rect.left;
	}

	public int getRectRight() {
		return rect.right;
	}
	public void setRectRight(int x){
		rect.right = x;
	}

	@Override
	public String toString() {
		return "SubInfo [str=" + text + ", id=" + id
				+ ", rect=" + rect.toShortString() + ", timelinefrom="
				+ startTime + ", timelineTo=" + endTime + "]";
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(text);
		out.writeInt(startTime);
		out.writeInt(endTime);
		out.writeParcelable(rect, flags);
	}

	public static final Creator<SubInfo> CREATOR = new Creator<SubInfo>() {
		@Override
		public SubInfo createFromParcel(Parcel in) {
			return new SubInfo(in);
		}

		@Override
		public SubInfo[] newArray(int size) {
			return new SubInfo[size];
		}
	};
}
