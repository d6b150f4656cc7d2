/*
 * Contract for a junk entry: path, type, depth, settable count and size.
 */
package com.lenovo.safecenter.cleanmanager.database;

public interface Junk {
    int getCount();
    long getSize();
    String getPath();
    int getType();
    void setCount(int c);
    void setSize(long s);
    int getDeep();
}
