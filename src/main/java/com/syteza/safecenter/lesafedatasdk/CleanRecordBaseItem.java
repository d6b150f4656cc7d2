/*
 * Holds one clean-up record as plain data: a package and file path, plus path level, clean type,
 * suggestion, depth, display texts and an int flag. Each field has a getter and a setter, and
 * toString prints all of them for logging. The CLEANTYPE constants are the documented values for
 * the clean type. No value is range-checked, so any int or null string can be stored.
 */
package com.syteza.safecenter.lesafedatasdk;

public class CleanRecordBaseItem {

    /**
     * 残留
     */
    public static final int CLEANTYPE_RESIDUAL = 1;
    /**
     * 缓存
     */
    public static final int CLEANTYPE_CACHE = 2;
    /**
     * 广告
     */
    public static final int CLEANTYPE_ADVERTISING = 3;

    // packageName
    private String mPackageName;
    // path
    private String mPathName;

    // 路径层级
    private int mPathLevel;

    // 清理类型, 1:残留垃圾, 2:缓存垃圾, 3:广告垃圾
    private int mClearType;

    // 建议类型
    private int mSuggestion;

    // 深度
    private int mDeepness;

    // 应用
    private String mAppName;

    // label
    private String mLabel;

    // 描述
    private String mDescription;

    // 提示词
    private String mUserPrompts;

    // 预留
    private String mReserved;

    // img_in_white
    private int mImgInWhite;

    /**
     * Leaves strings null and ints zero. A record built this way therefore has clear type 0, which
     * matches none of the CLEANTYPE constants until setClearType is called.
     */
    public CleanRecordBaseItem(){
        super();
    }

    /**
     * Takes every field except the reserved one, so mReserved stays null unless setReserved is
     * called afterwards. The parameters are assigned in a different order from the declarations,
     * but each goes to its matching field.
     */
    public CleanRecordBaseItem (String packageName, String path,
                                int path_level, int clearType,
                                int suggest, int depness, String appName,
                                String label, String description,
                                String userPrompt, int imginwihte){
        mPackageName = packageName;
        mPathName = path;
        mSuggestion = suggest;
        mDeepness = depness;
        mPathLevel = path_level;
        mClearType = clearType;
        mAppName = appName;
        mLabel = label;
        mDescription = description;
        mUserPrompts = userPrompt;
        mImgInWhite = imginwihte;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Reads mPathName, which setPath writes.
     */
    public String getPath() {
        return mPathName;
    }

    /**
     * Reads mSuggestion; the accessor pair is named getSuggest and setSuggest rather than after
     * the field.
     */
    public int getSuggest() {
        return mSuggestion;
    }

    /**
     * Reads mDeepness, whose setter is named setDeep, not setDeepness.
     */
    public int getDeepness() {
        return mDeepness;
    }

    public int getPathLevel() {
        return mPathLevel;
    }

    public int getClearType() {
        return mClearType;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUserPrompts() {
        return mUserPrompts;
    }

    public int getImgInWhite() {
        return mImgInWhite;
    }

    /**
     * Only setReserved ever fills this value, because neither constructor sets it.
     */
    public String getReserved() {
        return mReserved;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setPath(String path) {
        this.mPathName = path;
    }

    public void setSuggest(int suggest) {
        mSuggestion = suggest;
    }

    /**
     * Writes mDeepness, which getDeepness reads back.
     */
    public void setDeep(int deep) {
        mDeepness = deep;
    }

    public void setPathLevel(int path_level) {
        mPathLevel = path_level;
    }

    public void setClearType(int clearType) {
        mClearType = clearType;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setDescription(String descript) {
        mDescription = descript;
    }

    public void setUserPrompts(String userPrompts) {
        mUserPrompts = userPrompts;
    }

    public void setImgInWhite(int imgInWhite) {
        mImgInWhite = imgInWhite;
    }

    public void setReserved(String reserved) {
        mReserved = reserved;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are not. A null string therefore
        // prints as 'null', e.g. mReserved='null' for a record made by the full constructor.
        return "CleanRecordBaseItem{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mPathName='" + mPathName + '\'' +
                ", mPathLevel=" + mPathLevel +
                ", mClearType=" + mClearType +
                ", mSuggestion=" + mSuggestion +
                ", mDeepness=" + mDeepness +
                ", mAppName='" + mAppName + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mUserPrompts='" + mUserPrompts + '\'' +
                ", mReserved='" + mReserved + '\'' +
                ", mImgInWhite=" + mImgInWhite +
                '}';
    }
}
