/*
 * Model filled through setters and passed between components as a Parcelable. The private
 * constructor and writeToParcel handle the fields in the same order: ename, coverid, name, cid,
 * cateurl. Both must change together when a field is added.
 */
package com.ixdetro.ring.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 分类. coverid is the address of its cover image, cateurl the address of its ring list. */
public class Category implements Parcelable {

	private String ename;
	private String coverid;
	private String name;
	private String cid;
	private String cateurl;

	public Category() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Any difference would silently shift values
	 * into the wrong fields.
	 */
	private Category(Parcel in) {
		ename = in.readString();
		coverid = in.readString();
		name = in.readString();
		cid = in.readString();
		cateurl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ename);
		dest.writeString(coverid);
		dest.writeString(name);
		dest.writeString(cid);
		dest.writeString(cateurl);
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	/**
	 * Android finds the creator through this public static field named CREATOR when it rebuilds
	 * the object from a Parcel.
	 */
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	/**
	 * ename has a setter but no getter here, so it is only carried along through parceling.
	 */
	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getCoverid() {
		return coverid;
	}

	public void setCoverid(String coverid) {
		this.coverid = coverid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCateurl() {
		return cateurl;
	}

	public void setCateurl(String cateurl) {
		this.cateurl = cateurl;
	}
}
