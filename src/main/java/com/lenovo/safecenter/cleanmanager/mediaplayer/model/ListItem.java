package com.lenovo.safecenter.cleanmanager.mediaplayer.model;

import android.view.View;

/**
 * A common interface allowing to play videos from different types of list items (ListView or GridView). A list item,
 * which is suitable for video auto play, must implement this interface.
 */
public interface ListItem {

    /**
     * Should make all video preparations to play - grab needed views and attach click listeners.
     */
    public void setActive(View newActiveView, int newActiveViewPosition);

    /**
     * After playback ends we should return the list item to the initial state - make needed views visible and detach
     * click listeners.
     */
    public void deactivate(View currentView, int position);

    /**
     * Defines a percentage of the view's height that should be visible to autostart video playback.
     * This method should return a value between 0 and 100;
     */
    public int getVisibilityPercents(View currentView);

}
