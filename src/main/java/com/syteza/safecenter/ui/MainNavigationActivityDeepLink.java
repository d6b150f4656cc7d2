/*
 * Adds nothing to MainNavigationActivity; it only gives that activity a second class name.
 */
package com.syteza.safecenter.ui;

public class MainNavigationActivityDeepLink extends MainNavigationActivity {


}
