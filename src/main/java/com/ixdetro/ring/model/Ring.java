/*
 * Carries one ring between screens as a Parcelable: writeToParcel flattens the eleven fields, and
 * the private Parcel constructor, reached only through CREATOR, reads them back. Parcel keeps no
 * field names, so both methods must handle the fields in the same order and with the same types.
 * That means name as a string, then two longs, then strings for the rest.
 */
package com.ixdetro.ring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 铃声. during is in milliseconds and size in bytes; savedPath and tempSavePath are set on the
 * device once the ring is downloaded.
 */
public class Ring implements Parcelable {

	private String name;
	private long during;
	private long size;
	private String durl;
	private String fid;
	private String napply;
	private String nlisten;
	private String type;
	private String desc;
	private String savedPath;
	private String tempSavePath;

	public Ring() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a field added to one side and not the other
	 * shifts every later read onto the wrong value.
	 */
	private Ring(Parcel in) {
		name = in.readString();
		during = in.readLong();
		size = in.readLong();
		durl = in.readString();
		fid = in.readString();
		napply = in.readString();
		nlisten = in.readString();
		type = in.readString();
		desc = in.readString();
		savedPath = in.readString();
		tempSavePath = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeLong(during);
		dest.writeLong(size);
		dest.writeString(durl);
		dest.writeString(fid);
		dest.writeString(napply);
		dest.writeString(nlisten);
		dest.writeString(type);
		dest.writeString(desc);
		dest.writeString(savedPath);
		dest.writeString(tempSavePath);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Android looks this static field up by name to rebuild a Ring from a Parcel; newArray serves
	 * parcelled arrays.
	 */
	public static final Parcelable.Creator<Ring> CREATOR = new Parcelable.Creator<Ring>() {
		@Override
		public Ring createFromParcel(Parcel in) {
			return new Ring(in);
		}

		@Override
		public Ring[] newArray(int size) {
			return new Ring[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDuring() {
		return during;
	}

	public void setDuring(long during) {
		this.during = during;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	/**
	 * napply, nlisten, type and desc can be set but have no getters here; they still travel
	 * through the Parcel.
	 */
	public void setNapply(String napply) {
		this.napply = napply;
	}

	public void setNlisten(String nlisten) {
		this.nlisten = nlisten;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public String getTempSavePath() {
		return tempSavePath;
	}

	public void setTempSavePath(String tempSavePath) {
		this.tempSavePath = tempSavePath;
	}
}
