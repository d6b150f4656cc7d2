/*
 * Holds one lockable app entry: a package, a display label, an icon, an optional activity class
 * and a user id stored as a string. Identity comes only from package plus user id, so the same
 * package under two users gives two distinct entries. Sort order comes from the label under
 * Chinese-locale collation, with null labels first.
 */
package com.syteza.safecenter.applock.beans;

import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Locale;

public class AppInfo implements Comparable<AppInfo>{

	private String name;
	private String className;
	private String pakcageName;
	private Drawable icon;
	private String userId;
	
	/**
	 * A null name leaves the field null. Otherwise the name is trimmed and every match of a
	 * pattern built from a fixed byte sequence is removed; replaceAll reads that pattern as a
	 * regular expression. The user id stays null with this constructor.
	 */
	public AppInfo(String pn,String name, Drawable icon,String className) {
		this.pakcageName = pn;
		if(name !=null){
			String strAsnii = new String(new byte[] { -62, -96 });
			this.name = name.trim().replaceAll(strAsnii, "");
		}
		this.icon = icon;
		this.className = className;
	}
	public AppInfo(String pn,String name, Drawable icon,String className,String userId) {
		this.pakcageName = pn;
		if(name !=null){
			String strAsnii = new String(new byte[] { -62, -96 });
			this.name = name.trim().replaceAll(strAsnii, "");
		}
		this.icon = icon;
		this.className = className;
		this.userId = userId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getPakcageName() {
		return pakcageName;
	}
	public void setPakcageName(String pakcageName) {
		this.pakcageName = pakcageName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Shared by all instances; a Collator orders labels by locale rules rather than by raw char
	 * codes.
	 */
	private static final Collator sCollator = Collator.getInstance(Locale.CHINA);
	/**
	 * A null argument sorts after this entry. A null label sorts before any non-null one. For
	 * example, an entry with a null name compared against one named "A" returns -1.
	 */
	@Override
	public int compareTo(AppInfo another) {
		if(another == null){
			return -1;
		}
		if(this.name ==null && another.getName() ==null){
			return 0;
		}else if(this.name ==null){
			return -1;
		}else if(another.getName() ==null){
			return 1;
		}
		return sCollator.compare(getName(), another.getName());
	}
	
	/**
	 * Hashes only package and user id, matching equals. Entries that differ just in label, icon or
	 * class name therefore compare equal, which is what the List.contains checks in DataManager
	 * depend on.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pakcageName == null) ? 0 : pakcageName.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		if(obj == null){
			return false;
		}
		if(this.getClass() != obj.getClass()){
			return false;
		}
		AppInfo other = (AppInfo) obj;
		if(pakcageName == null){
			if(other.pakcageName !=null){
				return false;
			}
		}else if(!pakcageName.equals(other.pakcageName)){
			return false;
		}
		if(userId == null){
			if(other.userId !=null){
				return false;
			}
		}else if(!userId.equals(other.userId)){
			return false;
		}
		return true;
	}
}
