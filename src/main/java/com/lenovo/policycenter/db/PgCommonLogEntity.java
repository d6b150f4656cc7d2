/*
 * Holds one row of the log table (key, value, dt) and the SQL that creates it; that table has no
 * primary key, so identical rows can repeat.
 */
package com.lenovo.policycenter.db;

public class PgCommonLogEntity {
	public static final String TABLE_NAME = "log";
	private String Key;
	private String value;
	private String dt;
	public static final String LOG_TABLE = "create table " + TABLE_NAME + " (key TEXT, value TEXT, dt TEXT)";

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getDt() {
		return dt;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
