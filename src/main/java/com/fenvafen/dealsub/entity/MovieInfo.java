/*
 * Serializable record of one video file entry whose public fields are read and written directly by
 * callers.
 */
package com.fenvafen.dealsub.entity;

import java.io.Serializable;

public class MovieInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public String displayName;
	public String path;
	public String addTime;
	public int duration;
	public int size;
	public String ext;
	public int type;
	public boolean isdecoded;
	public int pos;
	public boolean ischecked;
	public boolean checkd;
	public int vid;

}
