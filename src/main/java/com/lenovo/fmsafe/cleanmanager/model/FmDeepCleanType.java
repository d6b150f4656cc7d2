package com.lenovo.fmsafe.cleanmanager.model;

/**
 * Categories of deep clean results, one per kind of data.
 */
public enum FmDeepCleanType {
    CACHE,         //缓存
    REMANENT,      //残留
    BIGFILE,       //大文件
    APKFILE,        //安装包
    LESSUSEAPPTWOWEEK,  //两周未使用应用
    LESSUSEAPPONEMONTH, //一个月未使用应用
    AUDIOMEDIA,     //音频媒体
    VIDEOMEDIA
}
