/*
 * Holds one user black table row: a file path, a count stored in delete_times and a value stored
 * in switch_deep, with a getter and setter for each field.
 */
package com.lenovo.safecenter.cleanmanager.database;

public class UserBlackWhiteItem {
    private String mFilePath;
    private int mTimes;
    private int mMove;
    public  UserBlackWhiteItem(String filePath, int times, int move){
         mFilePath = filePath;
         mTimes = times;
         mMove = move;
    }
    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public int getTimes() {
        return mTimes;
    }

    public void setTimes(int mTimes) {
        this.mTimes = mTimes;
    }

    public int getMove() {
        return mMove;
    }

    public void setMove(int mMove) {
        this.mMove = mMove;
    }

}
