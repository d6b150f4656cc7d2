/*
 * Records one request from a requesting package to a responding one: package names, uids, process
 * names, versions, request type and class, response priority, a bypass code, a time, a memo and an
 * action. Setters return this so they chain, as in new
 * AutoRunCollectBean().setAction(a).setTime(t). toString lays the fields out as labelled text and
 * turns the type and bypass codes into names. hashCode mixes most fields through HashCodeHelper.
 * equals is inherited from Object, so two separate beans are never equal even when their hashes
 * match.
 */
package com.lenovo.performance.autorun.beans;

import com.lenovo.performance.autorun.utils.HashCodeHelper;

public final class AutoRunCollectBean {
    private String mRequestPkgName;
    private String mResponsePkgName;
    private int mRequestUid;
    private int mResponseUid;
    /**
     * Request type code: 0 ACTION, 1 COMPONENT, 2 PROVIDER, as named by getRequestTypeDesc.
     */
    private int mRequestType;
    private String mRequestClass;
    private int mResponsePriority;
    private String mRequestVersion;
    private String mResponseVersion;
    /**
     * Defaults to -1, which getByPassDesc names BYPASS_RESPONSE_NO_MANAGER, until setByPassResonse
     * is called.
     */
    private int mByPass = -1;
    private String mRequestProcessName;
    private String mResponseProcessName;
    /**
     * Raw long, printed by toString without formatting.
     */
    private long mTime;
    private String mMemo;
    private String mAction;

    /**
     * Every field starts null or 0 except mByPass; fill them with the chained setters.
     */
    public AutoRunCollectBean() {

    }

    public String getRequestProcessName() {
        return mRequestProcessName;
    }

    public String getResponseProcessName() {
        return mResponseProcessName;
    }

    public AutoRunCollectBean setResponseProcessName(String name) {
        mResponseProcessName = name;
        return this;
    }


    public String getAction() {
        return mAction;
    }

    public AutoRunCollectBean setAction(String action) {
        mAction = action;
        return this;
    }

    public String getRequestPackageName() {
        return mRequestPkgName;
    }

    public AutoRunCollectBean setRequestPackageName(String requestPackage) {
        mRequestPkgName = requestPackage;
        return this;
    }

    public String getResponsePakcageName() {
        return mResponsePkgName;
    }

    public int getRequestUid() {
        return mRequestUid;
    }

    public int getResponseUid() {
        return mResponseUid;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public AutoRunCollectBean setRequestType(int type) {
        mRequestType = type;
        return this;
    }

    public String getRequestClass() {
        return mRequestClass;
    }

    public AutoRunCollectBean setRequestClass(String name) {
        mRequestClass = name;
        return this;
    }

    public int getResponsePriority() {
        return mResponsePriority;
    }

    public AutoRunCollectBean setResponsePriority(int priority) {
        mResponsePriority = priority;
        return this;
    }

    public String getRequestVersion() {
        return mRequestVersion;
    }

    public AutoRunCollectBean setRequestVersion(String version) {
        mRequestVersion = version;
        return this;
    }

    public String getResponseVersion() {
        return mResponseVersion;
    }

    public AutoRunCollectBean setResponseVersion(String version) {
        mResponseVersion = version;
        return this;
    }

    public int getByPass() {
        return mByPass;
    }

    public long getTime() {
        return mTime;
    }

    public AutoRunCollectBean setTime(long time) {
        mTime = time;
        return this;
    }

    public String getMemo() {
        return mMemo;
    }

    public AutoRunCollectBean setMemo(String memo) {
        mMemo = memo;
        return this;
    }

    /**
     * The two uids are set only together; there is no separate setter for either.
     */
    public AutoRunCollectBean setRequestAndResponseUid(int requestUid, int responseUid) {
        mRequestUid = requestUid;
        mResponseUid = responseUid;
        return this;
    }

    public AutoRunCollectBean setResponsePackageName(String responsePackage) {
        mResponsePkgName = responsePackage;
        return this;
    }

    /**
     * Stores a bypass code; -1 to 8 have names in getByPassDesc, and any other value is kept but
     * prints as Unknow.
     */
    public AutoRunCollectBean setByPassResonse(int type) {
        mByPass = type;
        return this;
    }

    /**
     * The only setter for mRequestProcessName.
     */
    public AutoRunCollectBean setRequestProcssName(String processName) {
        mRequestProcessName = processName;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Lines are split with \r\n, and the process names and response priority are not printed;
        // a null field is appended as the text null.
        stringBuilder.append("Request Package Name :").append(mRequestPkgName)
                .append("     Request UID :").append(mRequestUid)
                .append("     Request Type:").append(getRequestTypeDesc(mRequestType))
                .append("\r\n     RequestClass:").append(mRequestClass)
                .append("\r\n     ResponsePkgName:").append(mResponsePkgName)
                .append("\r\n     ResponseUid:").append(mResponseUid)
                .append("\r\n     RequestVersion:").append(mRequestVersion)
                .append("\r\n     ResponseVersion:").append(mResponseVersion)
                .append("\r\n     ByPass:").append(getByPassDesc(mByPass))
                .append("\r\n     Time:").append(mTime)
                .append("\r\n     Memo:").append(mMemo)
                .append("\r\n     Action:").append(mAction);
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash covers the seven string fields, then the uids, request type, priority and
        // bypass code. mTime and both process names are left out, so beans differing only in those
        // hash alike.
        HashCodeHelper helper = HashCodeHelper.getInstance();
        helper.appendObj(mRequestPkgName, mResponsePkgName, mRequestClass, mRequestVersion, mResponseVersion,
                mMemo, mAction);
        helper.appendInt(mRequestUid)
                .appendInt(mResponseUid)
                .appendInt(mRequestType)
                .appendInt(mResponsePriority)
                .appendInt(mByPass);
        return helper.getHashCode();
    }

    /**
     * Codes other than 0, 1 and 2 give Unknow.
     */
    private String getRequestTypeDesc(int type) {
        String desc;
        switch (type) {
            case 0:
                desc = "ACTION";
                break;
            case 1:
                desc = "COMPONENT";
                break;
            case 2:
                desc = "PROVIDER";
                break;
            default:
                desc = "Unknow";
                break;
        }
        return desc;
    }

    /**
     * Public, so callers can label any bypass code; -1 gives BYPASS_RESPONSE_NO_MANAGER and 9
     * falls to Unknow.
     */
    public String getByPassDesc(int type) {
        String desc;
        switch (type) {
            case 1:
                desc = "BYPASS_RESPONSE_PRIORITY_HIGH_TO_LOW";
                break;
            case 0:
                desc = "BYPASS_RESPONSE_PRIORITY_HOLD_HIGH";
                break;
            case 2:
                desc = "BYPASS_RESPONSE_REPEATEDLY_WAKEUP";
                break;
            case 3:
                desc = "BYPASS_RESPONSE_TOP";
                break;
            case 4:
                desc = "BYPASS_RESPONSE_DEFAULT_LAUNCHER";
                break;
            case 5:
                desc = "BYPASS_RESPONSE_IS_WIDGET";
                break;
            case 6:
                desc = "BYPASS_RESPONSE_WHITELIST";
                break;
            case 7:
                desc = "BYPASS_RESPONSE_OPEN_STATE";
                break;
            case -1:
                desc = "BYPASS_RESPONSE_NO_MANAGER";
                break;
            case 8:
                desc = "BYPASS_RESPONSE_KILL";
                break;
            default:
                desc = "Unknow";
        }
        return desc;
    }


}
