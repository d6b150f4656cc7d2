/*
 * Carries one event-log record, the elog table's create SQL, and text dumps of the record. Most
 * fields match a column, but time and maxTime have no column in the table. dump(StringBuffer)
 * appends one line per record, so a caller can collect many records in one buffer.
 */
package com.lenovo.policycenter.db;

import android.content.Context;

public class PgEventLogEntity {
	private String dt;
	public static final String TABLE_NAME = "elog";
	/**
	 * dtNano is declared INTEGER PRIMARY KEY and so aliases the SQLite rowid; two records with the
	 * same dtNano cannot both be inserted.
	 */
	public static final String LOG_TABLE = "create table " + TABLE_NAME + " (tagi INTEGER,tagstr TEXT,callerUid INTEGER,pkg TEXT,cmp TEXT,pid INTEGER,type INTEGER,flag INTEGER, dtNano INTEGER primary key, dt TEXT,remark TEXT)";
	private long time;
	private int callerUid;
	private String pkg;
	private String cmp;
	private String remark;
	private long dtNano;
	private long maxTime;
	private int type;
	private int flag;
	private int pid;
	private int tagi;
	private String tagstr;
	public void setMaxTime(long maxTime) {
		this.maxTime = maxTime;
	}
	public long getMaxTime() {
		return maxTime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getPid() {
		return pid;
	}
	public int getTagi() {
		return tagi;
	}
	public void setTagi(int tagi) {
		this.tagi = tagi;
	}
	public String getTagstr() {
		return tagstr;
	}
	public void setTagstr(String tagstr) {
		this.tagstr = tagstr;
	}
	public String getCmp() {
		return cmp;
	}
	public void setCmp(String cmp) {
		this.cmp = cmp;
	}
	public String getPkg() {
		return pkg;
	}
	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	public String getRemark() {
		return remark;
	}
	public int getCallerUid() {
		return callerUid;
	}
	public void setCallerUid(int callerUid) {
		this.callerUid = callerUid;
	}
	
	public long getDtNano() {
		return dtNano;
	}
	public void setDtNano(long dtNano) {
		this.dtNano = dtNano;
	}
	public String getDtStr() {
		return dt;
	}
	public void setDtStr(String dt) {
		this.dt = dt;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getTime() {
		return time;
	}
	/**
	 * Appends, for example, "callrUid=1000 type=2 pkg=p cmp=c remark=r date=d" and a newline; a
	 * null string field prints as "null".
	 */
	public void dump(StringBuffer sb){
		sb.append("callrUid=");
		sb.append(callerUid);
		sb.append(" type=");
		sb.append(getType());
		sb.append(" pkg=");
		sb.append(getPkg());
		sb.append(" cmp=");
		sb.append(getCmp());
		sb.append(" remark=");
		sb.append(getRemark());
		sb.append(" date=");
		sb.append(getDtStr());
		sb.append("\n");
	}
	public void dump(Context pContext) {
		StringBuffer sb = new StringBuffer();
		sb.append(getTagstr()).append("           ");
		sb.append(getDtStr()).append("  ");
		sb.append(String.valueOf(time)).append("  ");
		sb.append(String.valueOf(callerUid)).append("  ");
		sb.append(String.valueOf(remark)).append("\n");
		sb.append(getCmp()).append("\n");

	}
	
}
