/*
 * Holds one menu entry's enabled flag, image value and name.
 */
package com.lenovo.performancecenter.adapter;

public class MenuItem {
    public boolean enable;
    public int image;
    public String name;
}
