/*
 * Pairs a file path with the RubbishType it was found as; the no-argument constructor leaves both
 * null until the setters run.
 */
package com.lenovo.safecenter.cleanmanager;

public class MediaGarbage {

	private CleanDetailedItem.RubbishType type;
	private String path ;
	public MediaGarbage(){}
	public MediaGarbage(String path, CleanDetailedItem.RubbishType type) {
		super();
		this.path = path;
		this.type = type;
	}
	public String getPath() {
		return path;
	}
	public CleanDetailedItem.RubbishType getType() {
		return type;
	}

	public void setPath(String path) {
		this.path = path;
	}
	public void setType(CleanDetailedItem.RubbishType type) {
		this.type = type;
	}
	
}
