/*
 * Gives the rest of the app one shared entry point to the antivirus database. getDBManger lazily
 * creates both the singleton and a static AntiVirusDBHelper built from the application context.
 * Every other method forwards straight to that helper, so none of them works before getDBManger
 * has run once.
 */
package com.lenovo.safecenter.antivirus.db;

import android.content.Context;

import com.zenderen.utils.mode.ResultEntity;

import java.util.List;

public class AntiVirusDBManager {

	/**
	 * It is static, so one helper serves every caller; it is built from the application context so
	 * it holds no activity.
	 */
	private static AntiVirusDBHelper dbHelper = null;
	private static AntiVirusDBManager dBManager = null;

	private AntiVirusDBManager() {

	}
	/**
	 * The context is used only on the first call; later calls return the same instance and ignore
	 * it.
	 */
	public static AntiVirusDBManager getDBManger(Context context) {
		if (null == dBManager) {
			dBManager = new AntiVirusDBManager();
		}
		if (null == dbHelper) {
			dbHelper = new AntiVirusDBHelper(context
					.getApplicationContext());
		}
		return dBManager;
	}

	/**
	 * 根据包名获取病毒apk信息
	 * 
	 * @param packageName
	 * @return
	 */
	public ResultEntity getVirusAppInfo(String packageName) {
		return dbHelper.getVirusAppInfo(packageName);
	}

	/**
	 * 获取手机上全部病毒apk信息
	 * 
	 * @return
	 */
	public List<ResultEntity> getVirusAppsInfo() {
		return dbHelper.getVirusAppsInfo();
	}
    /**
     * Although static, this still reads dbHelper, so getDBManger must have been called first. It
     * counts the same list that getVirusAppsInfo returns.
     */
    public static int getVirusAppsCount(){
		return dbHelper.getVirusAppsInfo().size();
	}
	/**
	 * 删除病毒表中记录
	 * 
	 * @param info
	 */
	public void delVirusApp(ResultEntity info) {
		dbHelper.delVirusApp(info);
	}

	/**
	 * The delVirusApp overloads pick the row by entity, by package name or by an int id.
	 */
	public void delVirusApp(String packageName) {
		dbHelper.delVirusApp(packageName);
	}

	/**
	 * 删除老版本病毒表中记录
	 * 
	 * @param info
	 */
	public void delOldVirusApp(ResultEntity info) {
		dbHelper.delOldVirusApp(info);
	}

	/**
	 * 插入所有应用基本信息表
	 * 
	 * @param info
	 */
	public void insertAppInfo(ResultEntity info) {
		dbHelper.insertAppinfo(info);
	}

	/**
	 * 删除所有应用信息
	 * 
	 * @param packageName
	 */
	public void delAppInfo(String packageName) {
		dbHelper.delAppinfo(packageName);
	}

	/**
	 * 获取应用名称
	 * 
	 * @param packageName
	 * @return
	 */
	public String getAppName(String packageName) {
		return dbHelper.getAppName(packageName);
	}

	public void insertVirusApp(ResultEntity info){
		dbHelper.insertVirusApp(info);
	}
	
	public List<ResultEntity> getAppsInfo(){
		return dbHelper.getAppsInfo();
	}


     /**
      * This forwards to insertOrUpdateVirusApp, while insertVirusApp forwards to the plain insert.
      */
     public void insertOrUpdateVirus(ResultEntity info){
		dbHelper.insertOrUpdateVirusApp(info);
	}

	public void delAllVirus(){
		dbHelper.delAllVirus();
	}

	public List<ResultEntity> getOldVirusAppsInfo(){
		return dbHelper.getOldVirusAppsInfo();
	}
	public void createNewtable(String table_name){
		dbHelper.createNewtable(table_name);
	}
	
	/**
	 * This overload shares its name with the no-argument list query but filters by an int type.
	 * The String overload below takes an md5 and returns a single entity.
	 */
	public List<ResultEntity> getVirusAppsInfo(int type){
		return dbHelper.getVirusAppsInfo(type);
	}

	public ResultEntity getVirusAppsInfo(String md5){
		return dbHelper.getVirusAppsInfo(md5);
	}

	public void insertAppInstallRecord(String time,int n){
		dbHelper.insertAppInstallRecord(time,n);
	}
	public int getAppInstalloneWeekRecord(){
		return dbHelper.getAppInstalloneWeekRecord();
	}
	public List<ResultEntity> getVirusApkInstalledInfo(){
		return dbHelper.getVirusApkInstalledInfo();
	}
	public List<ResultEntity> getVirusApksInfo(){
		return dbHelper.getVirusApksInfo();
	}
	public int getVirusoneWeekRecord(){
		return dbHelper.getVirusoneWeekRecord();
	}
	public void updateAppInstallRecord(String time,int n){
		dbHelper.updateAppInstallRecord(time,n);
	}
	public void deleteVirusoneWeekagoRecord(){
		dbHelper.deleteVirusoneWeekagoRecord();
	}
	public List<ResultEntity> getLocalVirusAppsInfo(){
		return dbHelper.getLocalVirusAppsInfo();
	}
	public void delVirusApp(int id){
		dbHelper.delVirusApp(id);
	}
	public int getVirusApkInstalledCount(){
		return dbHelper.getVirusApkInstalledCount();
	}
	public void insertVirusWhiteList(ResultEntity entity){
		dbHelper.insertVirusWhiteList(entity);
	}
	public ResultEntity getVirusWhiteList(String packagename,String md5){
		return dbHelper.getVirusWhiteList(packagename,md5);
	}

	public boolean existInWhiteList(String packagename,String md5){
		return dbHelper.existInWhiteList(packagename,md5);
	}
}
