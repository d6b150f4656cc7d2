package com.zenderen.utils.AnalyticsTracker;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * EventTrackerUtils 是代理类，项目直接使用此类统一上报数据；
 * 上报通过 EventTrackerManager 完成
 */
public class EventTrackerUtils {


    private static final String TAG = "EventTrackerUtils";

    public EventTrackerUtils() {

    }

    /*
     * 原子性编号：ZSC101
     * 【类型】Button
     * 【描述】安全面板上点击“一键优化”、“检测安全”、“手动检测”的次数
     * 【关键字】二级页面/按钮类型，小部件名称
     * type:2-风险检测入口点击（首页）；1-快捷优化入口点击（二级页面）；3-快捷服务（首页）
     * widget_name：
     * a.	type=2:1-风险检测
     * b.	type=1/3:1-静音模式；2-横屏模式；3-飞行模式；4-移动网络；5-WiFi；6-蓝牙；7-位置信息；8-自动旋转；9-省电模式
     * 【代码服务】Safecenter_placer
     * 【用例】传入：type=1,widget_name=1
     */
    public static void trackZSC101Event(Context context, String type, String widgetName) {
        // An empty or null widgetName is passed on unchanged here. Only ZSC105 and ZSC110 replace
        // it with "NA". Callers that want "NA" must pass it themselves.
        EventTrackerManager.getInstance(context).sendAppData("ZSC101", new Event("type", type)
                , new Event("widget_name", widgetName));
    }

    /*
     * 原子性编号：ZSC102
     * 【类型】Button
     * 【描述】进入小组件系统信息的次数
     * 【代码服务】Safecenter_placer
     */
    public static void trackZSC102Event(Context context) {
        // Events without parameters send only the event id. The reported count is the number of
        // times this method is called.
        EventTrackerManager.getInstance(context).sendAppData("ZSC102");
    }

    /*
     * 原子性编号：ZSC103
     * 【类型】ShowPage
     * 【描述】安全面板页面出现的次数
     * 【关键字】固定场所
     * 【代码服务】Safecenter_placer
     */
    public static void trackZSC103Event(Context context, int type) {
        // Concatenating with "" turns the int into its decimal text. For example, 3 becomes "3"
        // and -1 becomes "-1", so the server receives strings, not numbers.
        EventTrackerManager.getInstance(context).sendAppData("ZSC103", new Event("type", "" + type));
    }

    /*
     * 原子性编号：ZSC104
     * 【类型】Button
     * 【描述】进入小组件安全建议的次数（注意：非隐私模式）
     * 【关键字】固定场所
     * 【代码服务】 Safecenter_placer
     */
    public static void trackZSC104Event(Context context, int type) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC104", new Event("type", "" + type));
    }

    /*
     * 原子性编号：ZSC105
     * 【类型】Button
     * 【描述】快捷服务开关人为开启或关闭的次数
     * 【关键字】按钮类型，小部件名称，快捷服务名称
     * 1-首页；2-二级页面。
     * widget_name：
     * type=2:1-静音模式；2-横屏模式；3-飞行模式；4-移动网络；5-WiFi；6-蓝牙；7-位置信息；8-自动旋转；9-省电模式
     * widget_name为空时上报NA
     * 【代码服务】Safecenter_placer
     */
    public static void trackZSC105Event(Context context, int type, String widgetName) {
        // TextUtils.isEmpty is true for both null and "", so either one is reported as "NA". A
        // value of " " is not empty and is sent as-is.
        EventTrackerManager.getInstance(context).sendAppData("ZSC105", new Event("type", "" + type)
                , new Event("widget_name", TextUtils.isEmpty(widgetName)?"NA":widgetName));
    }

    /*
     * 原子性编号：ZSC106
     * 【类型】Button
     * 【描述】进入三级页面的次数
     * 【关键字】按钮类型，小部件名称
     * type：2-首页信息面板；3-十圈；4-优化；5-小部件高级设置；6-风险
     * widget_name：
     * b.	type=3/6/7这个参数留空
     * 【代码服务】Safecenter_placer
     */
    public static void trackZSC106Event(Context context, int type, String widgetName) {
        // For types 3, 6 and 7 the table says to leave widget_name blank. The code does not map
        // blank to "NA" here, so whatever blank value the caller passes is sent.
        EventTrackerManager.getInstance(context).sendAppData("ZSC106", new Event("type", "" + type)
                , new Event("widget_name", widgetName));
    }

    /*
     * 原子性编号：ZSC107
     * 【类型】Button
     * 【描述】点击进入小组件十圈动画加速的次数
     * 【关键字】入口
     * type：1-进入优化二级页面；2-点击十圈动画；3-十圈动画搜索
     * 【代码服务】Safecenter_placer
     */
    public static void trackZSC107Event(Context context, int type) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC107", new Event("type", "" + type));
    }

    /*
     * 原子性编号：ZSC108
     * 【类型】Button
     * 【描述】安全面板各部件信息切金张次数
     * 【关键字】 type,小部件名称
     * type：风险；ROOT检测；网络；加速；优化；防护
     * widget_name：安全；打法；提醒
     * 【代码服务】 Safecenter_placer
     * 【用例】传入：
     * -type=2
     * -(当type不为加速时)widget_name=2
     * 风险检测：安全建议=1；打法面板=2；提醒=3
     * ROOT检测：安全建议=1；降低风险=2；解决方案=3
     * 网络检测：安全建议=1；打法面板=2；提醒=3
     * 优化加速：无
     * 优化加速部件：优化=1；加速=2
     * 安全防护：支付保护=1；隐私模式=2；游客模式=3；加密=4
     */
    public static void trackZSC108Event(Context context, int type, String widgetName) {
        // Per the table, "speed-up" (加速) has no widget_name. The code still always sends the key,
        // with whatever the caller passes.
        EventTrackerManager.getInstance(context).sendAppData("ZSC108", new Event("type", "" + type)
                , new Event("widget_name", widgetName));
    }

    /**
     * ZSC109
     * Button
     * 安全面板各部件处理次数
     * 【关键字】
     * type         ，res1，res2，res3
     * 风险，，风险项，
     * ROOT检测，是否ROOT
     * 网络检测，，网络安全性，DNS，wifi加密方式
     * 快捷优化模块，安全，优化效果，加速效果，是否广告过滤
     * 安全防护，支付保护（1-未开启，2-在设置内开启，3-在SIM卡变更后处理），隐私模式（1-在提示框选择不在提示，2-在提示框选择开启，
     * 3-在SIM卡变更后处理），游客模式（1-未开启，2-在设置内开启，3-在SIM卡变更后处理），加密（1-未开启，2-在设置内开启，3-在SIM卡变更后),,
     * <p>
     * 例子：
     * ZSC109    type=1,res1=1,res2=2,res3=3
     * ZSC109    type=2,res1=1
     * ZSC109    type=3,res1=1,res2=2,res3=3
     * <p>
     * res1/2/3分别代表ZSC108里type对应的widget_name
     * 每个type的res和widget_name对应详见ZSC108的定义，其中type为3时没有res1地第1项，type为2和4时只用res1表示该项结果
     * <p>
     * 【代码服务】Safecenter_placer
     */
    public static void trackZSC109Event(Context context, int type, int res1, int res2, int res3) {
        // res1, res2 and res3 are always sent, even for types that use only res1 (types 2 and 4 in
        // the table). For a call like type=2, res1=1, the caller's filler values for res2 and res3
        // are reported too.
        EventTrackerManager.getInstance(context).sendAppData("ZSC109", new Event("type", "" + type)
                , new Event("res1", "" + res1), new Event("res2", "" + res2), new Event("res3", "" + res3));
    }

    /**
     * ZSC110
     * button
     * 安全面板中各小模块内某一历史查看记录的次数
     * 【关键字】
     * type         ，res1，res2，res3，widget_name，
     * 风险，查看记录类型
     * ROOT检测，查看记录类型，是否ROOT，平台信息，手机版本
     * 网络检测，查看记录类型，网络状态，计费信息，IP地址
     * 快捷优化，查看记录类型，当前温度，手机使用秒数
     * 安全防护，查看记录类型
     * Type=1/2/3：1-历史查看记录；2-安全建议；3-打法面板；4-提醒
     * <p>
     * widget_name：
     * a.	type=3时：1-锁屏密码；2-指纹管理；3-设备安全
     * b.	type=4时：1-杀毒软件；2-电量优化
     * widget_name为空时上报NA
     * 【代码服务】 Safecenter_placer
     * 【用例】 传入：type=1,res1=1,res2=2,res3=3,widget_name=1
     */
    public static void trackZSC110Event(Context context, int type, int res1, int res2, int res3, String widgetName) {
        // The three res values are always sent as with ZSC109. Only widget_name gets the "NA"
        // fallback, for null or "".
        EventTrackerManager.getInstance(context).sendAppData("ZSC110", new Event("type", "" + type)
                , new Event("res1", "" + res1), new Event("res2", "" + res2), new Event("res3", "" + res3),
                new Event("widget_name", TextUtils.isEmpty(widgetName)?"NA":widgetName));
    }

    /**
     * ZSC111
     * Button
     * 安全矩阵首页“光圈”小图标点击次数统计
     * 【代码服务】Safecenter_placer
     */
    public static void trackZSC111Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC111");
    }

    /**
     * ZSC112
     * Button
     * 问号”小图标点击次数统计
     * 【代码服务】Safecenter_placer
     */
    public static void trackZSC112Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC112");
    }


    /**
     * ZSC113
     * Button
     * 插销屏上各需要安全升级问题次数
     * 【关键字】升级问题
     * <p>
     * 其中升级问题分别为：
     * 1-指纹：表示您还没录入指纹，请点击录入；2-面容识别：表示您还未录入面容，请点击录入；3-固件升级：表示您的手机还没升级安全补丁，请点击升级；4-权限：表示您的安全服务权限还没有都打开，请点击打开；
     * 5-屏锁密码强度：表示您的密码强度不够安全，请点击提高；6-锁屏密码：表示您的手机还没有设置密码，请点击设置。
     * <p>
     * ZSC113   status=1/2/3/4/5/6
     * 【开发注意】Safecenter_placer
     * 【用例】 传入：status=1
     */
    public static void trackZSC113Event(Context context, int status) {
        // status must be one of the six codes listed above, 1 to 6. The code does not check the
        // range and reports any int unchanged.
        EventTrackerManager.getInstance(context).sendAppData("ZSC113", new Event("status", "" + status));
    }

    /**
     * ZSC114
     * Button
     * 安全矩阵首页安全分类点击次数统计
     *
     * 【开发注意】Safecenter_placer
     * 无传入参数
     */
    public static void trackZSC114Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC114");
    }

    /**
     * ZSC115
     * Button
     * 安全矩阵首页5个部件风险项点击次数统计
     * 【关键字】type，风险项包名
     * 包名自定义：
     * 风险检测：权限和安装包=1，病毒查杀=2，危险证书=3，恶意网址=4，wifi安全=5
     * 系统检测：推荐升级=10，系统漏洞=11，非官方镜像=12，Root=13，Debug=14
     * 优化加速：垃圾文件=20，后台启动=21，系统缓存=22，权限异动=23，加速=24，非常用软件加速=25
     * 网络检测：DNS=30，WLAN加密=31，端口监听=32，协议=33，IP=34
     * 安全防护：安全状况=40，支付保护=41，隐私模式=42，加密保险柜=43
     * <p>
     * 【开发注意】Safecenter_placer
     * 【用例】传入type=1,pkg=1
     */
    public static void trackZSC115Event(Context context, int type, String pkg) {
        // pkg is one of the custom codes in the table above, not a real package name. For example,
        // Root under system detection is "13" and DNS under network detection is "30".
        EventTrackerManager.getInstance(context).sendAppData("ZSC115"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     * ZSC116
     * Button
     * 暂停/播放广告
     * 【关键字】size。
     *
     * 【开发注意】Safecenter_placer
     * 【用例】传入：size=1
     */
    public static void trackZSC116Event(Context context, int size) {
        // size is sent as decimal text, for example 1 becomes "1".
        EventTrackerManager.getInstance(context).sendAppData("ZSC116", new Event("size", "" + size));
    }

    /**
     * ZSC117
     * Button
     * 进入“广告过滤”好评率统计
     *
     * 【开发注意】Safecenter_placer
     * 无传入参数
     */
    public static void trackZSC117Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC117");
    }

    /**
     * ZSC118
     * Button
     * 拦截广告内容点击次数统计
     * 【关键字】content。
     *
     * 【开发注意】Safecenter_placer
     * 【用例】传入：content=1
     */
    public static void trackZSC118Event(Context context, int content) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC118"
                , new Event("content", "" + content));
    }

    /**
     * 进入“应用屏保白名单”次数及后续操作点击统计
     * ZSC119
     * Button
     * 进入“应用屏保白名单”次数及后续操作点击统计
     * 【关键字】定义，size。
     * 记录点击X号按钮关闭应用屏保白名单次数：请自定义
     * 记录在应用屏保白名单内点击添加后续操作的次数：请自定义
     * 记录在应用屏保白名单内点击全选后续操作的次数：请自定义
     * 记录在应用屏保白名单内滑动的次数：请自定义
     * 记录进入应用设备屏保「黑名单设置」的次数
     * 【开发注意】Safecenter_placer
     * 【用例】传入：size=1
     */
    public static void trackZSC119Event(Context context, int size) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC119", new Event("size", "" + size));
    }

    /** 记录点击X号按钮关闭应用屏保白名单次数 */
    public static void trackZSC120Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC120");
    }

    /** 记录在应用屏保白名单内点击添加次数 */
    public static void trackZSC121Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC121");
    }

    /**
     * 应用屏保白名单开关的时机志
     * ZSC122
     * Button
     * 应用屏保白名单开关的时机志
     * 【关键字】定义，type，size
     * size：记录单日记录应用屏保安闲事件「Screen_Record_Service_Running」的DAU值，并将此数值按照〔十以内、十一至五十、五十至一百、一百至两百、两百以上、一千以上」进行分类
     * 【开发注意】Safecenter_placer
     * 【用例】传入：type=1,size=2
     */
    public static void trackZSC122Event(Context context, int type, int size) {
        // size is meant to be the bucket described above, not the raw daily count. Any bucketing
        // must happen before this call, because the value is sent as given.
        EventTrackerManager.getInstance(context).sendAppData("ZSC122"
                , new Event("type", "" + type), new Event("size", "" + size));
    }

    /**
     * ZSC123
     * Button
     * 应用名称被「应用屏保速灵」编为某分组的类型记录
     * 【关键字】class1，class2，class3，class4，class5，class6
     * class1：位于「漏出应超类组」中的应用白名单的数量
     * class2：位于「常用应超类组」中的应用白名单的数量
     * class3：位于「购物类组」中的应用白名单的数量
     * class4：位于「支付类组」中的应用白名单的数量
     * class5：位于「工具类组」中的应用白名单的数量
     * class6：位于「休闲类组」中的应用白名单的数量
     * 【开发注意】Safecenter_placer
     */
    public static void trackZSC123Event(Context context, int class1, int class2, int class3, int class4
            , int class5, int class6) {
        // The six ints map by position to class1..class6. Swapping two arguments silently moves a
        // count to the wrong group, because all six are plain ints.
        EventTrackerManager.getInstance(context).sendAppData("ZSC123"
                , new Event("class1", "" + class1), new Event("class2", "" + class2)
                , new Event("class3", "" + class3), new Event("class4", "" + class4)
                , new Event("class5", "" + class5), new Event("class6", "" + class6));
    }

    /**
     * ZSC124
     * button
     * 安全镜量拦截类型
     * 【关键字】type
     * a.	定义：type为拦截类型；
     * 【开发注意】Safecenter_placer
     * 【用例】 传入：type=1
     */
    public static void trackZSC124Event(Context context, int type) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC124"
                , new Event("type", "" + type));
    }

    /**
     * ZSC125
     * Button
     * 安全镜量黑名单添加流程
     * 【定义】参数2个，记录黑名单添加流程Type，记录黑名单里面的排序类型
     * 【关键字】 type、sort
     * 【开发注意】Safecenter_placer
     * 【用例】传入：type=1，sort=2
     */
    public static void trackZSC125Event(Context context, int type, int sort) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC125"
                , new Event("type", "" + type), new Event("sort", "" + sort));
    }

    /**
     * ZSC126
     * Button
     * 安全镜量检测
     * 【定义】参数2个，记录本次检测的结果
     * 【关键字】 status，type
     * a.	Status为结果，Type为类型，传空啥都没有，传1HTTPS，传2为带宽
     * 【开发注意】Safecenter_placer
     * 【用例】传入：status=1,type=2
     */
    public static void trackZSC126Event(Context context, int status, int type) {
        // status comes before type in both the parameters and the reported events. Per the
        // comment, type 1 is HTTPS and type 2 is bandwidth.
        EventTrackerManager.getInstance(context).sendAppData("ZSC126"
                , new Event("status", "" + status), new Event("type", "" + type));
    }

    /**
     * ZSC127
     * Button
     * 帮助文章上报
     * 【定义】参数2个，记录点击了排在第几的帮助文章
     * 【关键字】 status，type
     * 【开发注意】Safecenter_placer
     * 【用例】传入：status=1,type=2
     */
    public static void trackZSC127Event(Context context, int status, int type) {
        // status comes first and type second, matching the parameter order.
        EventTrackerManager.getInstance(context).sendAppData("ZSC127"
                , new Event("status", "" + status), new Event("type", "" + type));
    }

    /**
     * ZSC128
     * Button
     * 开启关闭黑名单时记录信息跟设备类型
     * 【定义】参数2个，记录黑名单开关跟设备型号
     * 【关键字】 type，pkg
     * 【开发注意】Safecenter_placer
     * 【用例】传入：type=2
     */
    public static void trackZSC128Event(Context context, int type, String pkg) {
        // type is sent as text and pkg as given. A null pkg is handed to Event without any
        // substitution.
        EventTrackerManager.getInstance(context).sendAppData("ZSC128"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     * ZSC129
     * Button
     * disable_exported_app_report开关
     * 【定义】参数2个，记录开关跟设备类型
     * 【关键字】 type，pkg
     * 【开发注意】Safecenter_placer
     * 【用例】传入：type=1
     */
    public static void trackZSC129Event(Context context, int type, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC129"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     * ZSC130
     * Button
     * 电池事件，保存关闭电池数据
     * 【定义】 单纯统计关闭数据有多少
     * 【开发注意】Safecenter_placer
     * 【用例】传入：无
     */
    public static void trackZSC130Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC130");
    }

    /**
     * ZSC131
     * Button
     * 影响遥测生活
     * 【定义】 参数2个，第一个参数为类型，第二个参数为内容
     * 【开发注意】Safecenter_placer
     * 【用例】 传入：type=1，content=0
     */
    public static void trackZSC131Event(Context context, int type, int content) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC131"
                , new Event("type", "" + type), new Event("content", "" + content));
    }

    /**
     * ZSC132
     * Button
     * 增强设置界面的保护功能绘制
     * 【定义】 参数3个，首先传第一个参数(5)，根据某一个的点击情况传状态，0为关闭，1为开启，第三个传包名
     * 【开发注意】Safecenter_placer
     * 【用例】传入：Type=5，status=1，pkg=”com.t1”
     */
    public static void trackZSC132Event(Context context, int type, int status, String pkg) {
        // The comment's example passes type 5. The method does not enforce it, so the caller must
        // supply it.
        EventTrackerManager.getInstance(context).sendAppData("ZSC132"
                , new Event("type", "" + type), new Event("status", "" + status)
                , new Event("pkg", pkg));
    }

    /**
     * ZSC133
     * Button
     * 对拨号界面广告的点击统计
     * 【定义】 参数2个，首先传第一个参数(4)，根据日期和广告id传状态，0为关闭，1为开启
     * 【开发注意】Safecenter_placer
     * 【用例】 传入：Type=4，status=1
     */
    public static void trackZSC133Event(Context context, int type, int status) {
        // The comment's example passes type 4. The caller must supply it, because nothing here
        // fixes the value.
        EventTrackerManager.getInstance(context).sendAppData("ZSC133"
                , new Event("type", "" + type), new Event("status", "" + status));
    }

    /**
     * ZSC134
     * Button
     * 对触发拨号界面广告的事件统计
     * 【定义】 参数2个，首先传第一个参数(5)，根据某天所有事务传状态，0为关闭，1为开启
     * 【开发注意】Safecenter_placer
     * 【用例】传入：Type=5，status=1
     */
    public static void trackZSC134Event(Context context, int type, int status) {
        // The comment's example passes type 5. The caller must supply it, because nothing here
        // fixes the value.
        EventTrackerManager.getInstance(context).sendAppData("ZSC134"
                , new Event("type", "" + type), new Event("status", "" + status));
    }

    /**
     * ZSC135
     * Button
     * 拨号界面的广告内是否有安卓渠道的统计
     * 【定义】 参数1个，传状态，0为关闭，1为开启
     * 【开发注意】Safecenter_placer
     * 【用例】 传入：status=1
     */
    public static void trackZSC135Event(Context context, int status) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC135"
                , new Event("status", "" + status));
    }

    /**
     * ZSC136
     * Button
     * 设置界面的用户定性
     * 【定义】 参数1个，根据用户行为记录
     * 【开发注意】Safecenter_placer
     * 【用例】 传入：type=1
     * 0=其他，1=设置用户反馈，2=检查权限，3=点击不推荐推送开关
     */
    public static void trackZSC136Event(Context context, int type) {
        // Per the comment, type takes 0 to 3. Other values are sent unchanged.
        EventTrackerManager.getInstance(context).sendAppData("ZSC136"
                , new Event("type", "" + type));
    }

    /**
     * ZSC137
     * Button
     * 对各处权限开关的申请统计
     * 【定义】 参数1个，根据弹出权限界面而记录
     * 【开发注意】Safecenter_placer
     * status=1，status=2，status=3
     */
    public static void trackZSC137Event(Context context, int status) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC137"
                , new Event("status", "" + status));
    }

    /**
     * ZSC138
     * Button
     * 使用增强设置界面的包名广告过滤
     * 【定义】 参数2个，第一个参数为类型，第二个参数为包名
     * 【开发注意】Safecenter_placer
     * type=7，pkg="com.t1"
     */
    public static void trackZSC138Event(Context context, int type, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC138"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     * ZSC139
     * Button
     * 增强设置界面的保护功能绘制
     * 【定义】 参数5个：type、cloud、duration、pkg（包名）、count
     * 【开发注意】Safecenter_placer
     * 【用例】传入：type=5，cloud=1，duration=1，pkg=”com.t1”，count=1
     */
    public static void trackZSC139Event(Context context, int type, int cloud, int duration, String pkg, int count) {
        // The five events are sent in the order type, cloud, duration, pkg, count. Only pkg is a
        // String; the other four are ints turned into decimal text.
        EventTrackerManager.getInstance(context).sendAppData("ZSC139"
                , new Event("type", "" + type)
                , new Event("cloud", "" + cloud)
                , new Event("duration", "" + duration)
                , new Event("pkg", pkg)
                , new Event("count", "" + count));
    }

    /**
     * ZSC140
     * Button
     * 记录应禁言功能引介页面影响LSC的GN数
     * 【定义】 参数1个，传开关状态，0为关闭，1为开启
     * 【开发注意】Safecenter_placer
     * status=1
     */
    public static void trackZSC140Event(Context context, int status) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC140"
                , new Event("status", "" + status));
    }

    /**
     * ZSC141
     * Button
     * 记录禁言白名单中手机版本
     * 【定义】 参数1个，第一个参数记录版本号
     * 【开发注意】Safecenter_placer
     * 【用例】 传入：pkg="6.0"
     */
    public static void trackZSC141Event(Context context, String pkg) {
        // pkg holds a version string here, such as "6.0", not a package name.
        EventTrackerManager.getInstance(context).sendAppData("ZSC141", new Event("pkg", pkg));
    }

    /**
     * ZSC142
     * Button
     * 记录禁言白名单中手机版本
     * 【定义】 参数2个，第一个参数记录状态，第二个参数记录版新信息
     * 【开发注意】Safecenter_placer
     * 【用例】 传入：status=1,pkg="6.0"
     */
    public static void trackZSC142Event(Context context, int status, String pkg) {
        // pkg holds version information here, and status is sent first.
        EventTrackerManager.getInstance(context).sendAppData("ZSC142", new Event("status", "" + status)
                , new Event("pkg", pkg));
    }

    /**
     * ZSC143
     * button
     * 反馈入口相关统计
     * 【定义】 参数2个，第一个参数为反馈类型(1)，第二个参数为设备信息
     * 【关键字】 type，pkg
     * <p>
     * Pkg为设备信息
     * 【开发注意】Safecenter_placer
     * 【用例】传入：type=1,pkg="6.0"
     */
    public static void trackZSC143Event(Context context, int type, String pkg) {
        // pkg holds device information here, not a package name.
        EventTrackerManager.getInstance(context).sendAppData("ZSC143"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     * ZSC144
     * Button
     * 记录购买页面点击编辑中款次数
     * 【定义】 次数
     * 【开发注意】Safecenter_placer
     * 无传入参数
     */
    public static void trackZSC144Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC144");
    }

    /**
     * ZAS275
     * Button
     * 视频广告开关
     * 【定义】 视频广告开关
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=2
     */
    public static void trackZAS275Event(Context context) {
        // type is hard-coded to "2". Callers cannot report any other value through this method.
        EventTrackerManager.getInstance(context).sendAppData("ZAS275"
                , new Event("type", "2"));
    }

    /**
     * ZAS182
     * Button
     * 记录广告拦截插件应用界面停留次数和单次停留时间
     * 【定义】 记录使用时长
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=2
     */
    public static void trackZAS182Event(Context context) {
        // type is always "2". No caller argument is taken.
        EventTrackerManager.getInstance(context).sendAppData("ZAS182", new Event("type", "2"));
    }

    /**
     * ZAS183
     * Button
     * 增加软件详情页操作事件埋点
     * 【定义】 记录点击次数
     * 【开发注意】Safecenter_placer
     * 无传参
     */
    public static void trackZAS183Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZAS183");
    }

    /**
     * ZAS184
     * Button
     * 增加移除插件对话框出现点击事件记录
     * 【定义】 记录点击类型
     * 【开发注意】Safecenter_placer
     * 点击移除回传参数：
     * type=2
     */
    public static void trackZAS184Event(Context context) {
        // type is always "2", which the comment ties to the "remove" click.
        EventTrackerManager.getInstance(context).sendAppData("ZAS184",
                new Event("type", "2"));
    }

    /**
     * ZAS185
     * Button
     * 统计到达广告过滤时间值
     * 【定义】 打开页面总次数
     * 【开发注意】Safecenter_placer
     * type=2
     */
    public static void trackZAS185Event(Context context) {
        // type is always "2".
        EventTrackerManager.getInstance(context).sendAppData("ZAS185",
                new Event("type", "2"));
    }

    /**
     * ZAS179
     * Button
     * 通知白名单
     * 【定义】 记录单个包名的白名单开关状态
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=0/1/2
     * status=0/1
     * type：0 表示进入页面  1 表示通知管理白名单总开关 2 表示包名
     * status：当type 为 1 时， 1，表示通知管理白名单开关打开；0表示通知管理白名单开关关闭。当type 为 2 时， 0，表示包名白名单关闭；1，表示包名白名单打开
     */
    public static void trackZAS179Event(Context context, int type, int status) {
        EventTrackerManager.getInstance(context).sendAppData("ZAS179",
                new Event("type", "" + type), new Event("status", "" + status));
    }


    /**
     * ZAS280
     * Button
     * 应用详情切换事件
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * 无
     */
    public static void trackZAS280Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZAS280");
    }


    /**
     * ZMN106
     * Button
     * ZMN106统计到达广告过滤时间值
     * 【定义】 到达通知管理时间
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * 无
     */
    public static void trackZMN106Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZMN106");
    }


    /**
     * ZSC145
     * Button
     * 记录是否更改通知白名单
     * 【定义】 记录用户是否改变通知白名单
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * status=1/0 1表示是，0表示否
     * Pkg=version_name
     */
    public static void trackZSC145Event(Context context, int status, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC145"
                , new Event("status", "" + status), new Event("pkg", pkg));
    }


    /**
     * ZSC146
     * Button
     * 游戏模式推送类型显示 点击次数统计
     * 【定义】 记录进入页面
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=8 进入页面
     * 9 点击电量优化 Pkg=0 有卸载类型
     * 10 点击卸载页面
     * 11 一起卸载 Pkg=卸载应用包名
     */
    public static void trackZSC146Event(Context context, int type, String pkg) {
        // Per the comment, pkg carries different meanings depending on type. It is "0" for type 9
        // and the uninstalled package name for type 11.
        EventTrackerManager.getInstance(context).sendAppData("ZSC146"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }


    /**
     * ZSC147
     * Button
     * 游戏加速 点击次数统计
     * 【定义】 游戏加速 点击次数
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * 无
     */
    public static void trackZSC147Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC147");
    }


    /**
     * ZSC148
     * Button
     * 游戏加速列表开关
     * 【定义】 游戏加速列表开关
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=1开关
     * status=0/1 0表示关闭 1表示打开
     * pkg=游戏包名
     */
    public static void trackZSC148Event(Context context, int type, int status, String pkg) {
        // status 0 means off and 1 means on. pkg is the game's package name.
        EventTrackerManager.getInstance(context).sendAppData("ZSC148"
                , new Event("type", "" + type), new Event("status", "" + status)
                , new Event("pkg", pkg));
    }


    /**
     * ZSC149
     * Button
     * 防盗的直接入口
     * 【定义】 防盗的直接入口
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=10进入页面
     * status=0/1 0表示关闭 1表示打开
     */
    public static void trackZSC149Event(Context context, int type, int status) {
        // Per the comment, type 10 marks entering the page. status 0 means off and 1 means on.
        EventTrackerManager.getInstance(context).sendAppData("ZSC149"
                , new Event("type", "" + type), new Event("status", "" + status));
    }


    /**
     * ZSC150
     * Button
     * 拨号品牌化开关
     * 【定义】 记录开关按钮状态
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * status=0/1 0表示关闭 1表示打开
     */
    public static void trackZSC150Event(Context context, int status) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC150"
                , new Event("status", "" + status));
    }


    /**
     * ZSC151
     * Button
     * 记录增强设置修复按钮点击
     * 【定义】 记录增强设置修复按钮点击
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * status=0/1 0表示关闭 1表示打开
     */
    public static void trackZSC151Event(Context context, int status) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC151"
                , new Event("status", "" + status));
    }


    /**
     * ZSC152
     * Button
     * 点击设置需要跳转信息
     * 【定义】 点击设置需要跳转信息
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=11
     */
    public static void trackZSC152Event(Context context, int type) {
        // Per the comment, type 11 is the only listed value. The code accepts any int.
        EventTrackerManager.getInstance(context).sendAppData("ZSC152"
                , new Event("type", "" + type));
    }


    /** 以事件号ZSC152上报，不带参数 */
    public static void trackZSC153Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC152");
    }


    /**
     * ZSC154
     * Button
     * 插销屏监测过多次试图解锁
     * 【定义】 插销屏监测过多次试图解锁
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=12
     */
    public static void trackZSC154Event(Context context, int type) {
        // Per the comment, type 12 is the only listed value. The code accepts any int.
        EventTrackerManager.getInstance(context).sendAppData("ZSC154"
                , new Event("type", "" + type));
    }


    /**
     * ZSC155
     * Button
     * 开启时间统计
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=（应用时长）
     */
    public static void trackZSC155Event(Context context, int type) {
        // type carries a duration value here, sent as decimal text, not a category code.
        EventTrackerManager.getInstance(context).sendAppData("ZSC155"
                , new Event("type", "" + type));
    }

    /**
     * ZSC156
     * Button
     * 一键打击
     * 【定义】 记录使用行为
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=1有操作并且有误报， 2有操作没有误报
     */
    public static void trackZSC156Event(Context context, int type, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC156"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }


    /**
     * ZSC157
     * Button
     * 用户使用保护优先的行为
     * 【定义】 记录使用行为
     * 【开发注意】Safecenter_placer
     * 传递参数：
     * type=2 误报 pkg=app版本
     */
    public static void trackZSC157Event(Context context, int type, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC157"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     *安全防护关闭遥测
     */
    public static void trackZSC158Event(Context context, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC158"
                , new Event("pkg", pkg));
    }

    /**
     * Name: 应用双开启动
     * Button
     * <p>
     * 【关键字】 type，pkg
     */
    public static void trackZSC159Event(Context context, int type, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC159"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     * Name: 图片双开文件操作
     * Button
     * <p>
     * 【关键字】 type，pkg
     * type=1有操作并且有错误  type=2有操作没有错误
     */
    public static void trackZSC160Event(Context context, int type, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC160"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     * Name: 点击进入通知管理的入口
     * Button
     * <p>
     * 【关键字】 type，pkg
     * type=10
     */
    public static void trackZSC161Event(Context context, int type, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC161"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     * Name: 权限管理黑名单
     * Button
     * <p>
     * 【关键字】 type，pkg
     * type=1关闭权限管理黑名单
     */
    public static void trackZSC162Event(Context context, int type, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC162"
                , new Event("type", "" + type), new Event("pkg", pkg));
    }

    /**
     * Name: 电池检查
     * Button
     * <p>
     * 【关键字】 pkg
     */
    public static void trackZSC163Event(Context context, String pkg) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC163"
                , new Event("pkg", pkg));
    }

    /**
     * Name: 悬浮球
     * Button
     * <p>
     * 【关键字】 type
     * 1 打开 0关闭
     */
    public static void trackZSC164Event(Context context, int type) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC164"
                , new Event("type", "" + type));
    }

    /**
     * Name: 通知管理设计点击权限申请
     * Button
     * <p>
     */
    public static void trackZSC165Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC165");
    }

    /**
     * Name: 通知管理白名单总开关按钮点击次数
     * Button
     * <p>
     * type=1关闭开启 0关闭
     */
    public static void trackZSC166Event(Context context, int type, int act) {
        // type and act are both ints sent as decimal text, type first.
        EventTrackerManager.getInstance(context).sendAppData("ZSC166"
                , new Event("type", "" + type), new Event("act", "" + act));
    }

    /**
     * Name: 手机管家跳转弹窗
     * Button
     * <p>
     * 进入一个弹窗
     */
    public static void trackZSC167Event(Context context) {
        EventTrackerManager.getInstance(context).sendAppData("ZSC167");
    }

    /**
     * uni-guide 模块
     */
    public static void trackZGL119Event(Context context, int type) {
        // type is sent as decimal text, for example 2 becomes "2".
        EventTrackerManager.getInstance(context).sendAppData("ZGL119"
                , new Event("type", "" + type));
    }

    /**
     * Get the widget id
     *
     * @param context .
     * @return widget id, or -1 if none is found.
     */
    private static int getWidgetId(Context context) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            List<AppWidgetProviderInfo> providerInfos = manager.getInstalledProviders();
            AppWidgetProviderInfo info = null;
            for (AppWidgetProviderInfo appWidgetProviderInfo : providerInfos) {
                if (TextUtils.equals(context.getPackageName(), appWidgetProviderInfo.provider.getPackageName())) {
                    info = appWidgetProviderInfo;
                    ComponentName area = info.provider;
                    int length = manager.getAppWidgetIds(area).length;
                    Class<?> receiver = Class.forName(area.getClassName());
                    for (int j = 0; j < length; j++) {
                        int[] widgetids = manager.getAppWidgetIds(area);
                        if (TextUtils.equals(receiver.getName(), "com.syteza.safecenter.SafecenterWidget")) {
                            if (widgetids.length > 0) {
                                return widgetids[0];
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
