/*
 * Holds one operation record: row id, module id, event time in milliseconds, description, read
 * flag and display time text, plus an animation flag that is never stored. The reading code builds
 * instances empty and fills them through the setters; the constructors fill the same fields
 * directly.
 */
package com.zenderen.utils.OpRecorder;

public class OpRecordInfo {
    private int mId;
    /**
     * 0 means unread and 1 means read, the values the queries in OpRecordUtil filter on.
     */
    private int mRead;
    private long mTime;
    private String mDescription;
    private String mReserved2;

    /**
     * Display text set from formatDisplayTime by the reading code, not the raw timedes column.
     */
    private String mTimeDes;

    private int mModuleId;

    /**
     * Boxed, so setIs_anim(null) is accepted and getIs_anim then returns null.
     */
    private Boolean is_anim = false;

    public Boolean getIs_anim() {
        return is_anim;
    }

    public void setIs_anim(Boolean is_anim) {
        this.is_anim = is_anim;
    }

    public OpRecordInfo(int _id, String description, String timeDes, int moduleId, long time, int read) {
        super();
        mId = _id;
        mDescription = description;
        mTimeDes = timeDes;
        mModuleId = moduleId;
        mTime = time;
        mRead = read;
    }

    public OpRecordInfo() {
    }

    /**
     * Leaves id, time and module id at 0.
     */
    public OpRecordInfo(String description, String timeDes, int read) {
        mDescription = description;
        mTimeDes = timeDes;
        mRead = read;
    }

    public void setId(int _id) {
        this.mId = _id;
    }

    public int getId() {
        return mId;
    }

    public void setRead(int read) {
        this.mRead = read;
    }

    public int getRead() {
        return mRead;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setTimeDes(String timeDes) {
        this.mTimeDes = timeDes;
    }

    public String getTimeDes() {
        return mTimeDes;
    }

    public void setModuleId(int id) {
        this.mModuleId = id;
    }

    public int getModuleId() {
        return mModuleId;
    }

    /**
     * The display time text is not included.
     */
    @Override
    public String toString() {
        return "_id = " + mId + " moduleId = " + mModuleId + " Time = " + mTime + " read = " + mRead
                + " des = " + mDescription + " is_anim = " + is_anim;
    }
}
