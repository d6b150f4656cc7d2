/*
 * Holds one row of the avatar table (package, key, value, second value, date), together with the
 * table's column names and its create statement. The table keeps one row per package and key pair.
 * AVATAR_REQUEST returns, for each package, its greatest dt, compared as text because dt is a TEXT
 * column.
 */
package com.lenovo.policycenter.db;

public class PgAvatarEntity {
	private String pkg;
	private String Key;
	private String value;
	private String value2;
	private String dt;
	
	public static final String TABLE_NAME = "avatar";				//AVATAR表
	public static final String APP_TYPE = "appType";				//应用类型
	public static final String KEY = "key";						//键
	public static final String VAL = "value";						//值
	public static final String WHITELIST_TYPE = "whiteList";		//白名单类型
	public static final String SYSTEMLIST_TYPE = "systemAppList";	//系统预装类型
	public static final String UI_SYSTEMLIST_TYPE = "uiSystemAppList";	//UI系统预装类型
	public static final String UI_WHITELIST_TYPE = "uiWhiteList";		//UI白名单类型
    /**
     * A mutable static flag, true by default, shared by everything that reads this class.
     */
    public static boolean ignoreBigdataSystemAppList = true;

	public void setDt(String dt){
		this.dt = dt;
	}
	
	public String getDt(){
		return dt;
	}
	
	public void setValue2(String value2){
		this.value2=value2;
	}
	
	public String getValue2(){
		return value2;
	}
	
	public static final String AVATAR_TABLE = "create table "
			+ TABLE_NAME
			+ " ("
			+ "pkg"
			+ " TEXT, "
			+ KEY
			+ " TEXT, "
			+ VAL
			+ " TEXT,"
			+ "value2 TEXT,"
			+ "dt TEXT" 
			+",primary key("+ "pkg" +", "+KEY +"))";

	public static final String AVATAR_REQUEST = "select pkg,max(dt) as dt " + " from " + TABLE_NAME + " group by pkg";
	
	
	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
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
