/*
 * Stand-in for CustomAdapt of AndroidAutoSize (me.jessyan:autosize, not served): a page that
 * names its own design size for AutoSizeCompat.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    /** Whether the design size is the screen's width (true) or its height (false). */
    boolean isBaseOnWidth();

    /** The design size, in dp, of the side that isBaseOnWidth names. */
    float getSizeInDp();
}
