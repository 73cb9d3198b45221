// Stands in for com.daimajia.swipe (AndroidSwipeLayout, not served here; its releases are pre-AndroidX).
package com.daimajia.swipe.util;

/** Settings of a swipe adapter. */
public class Attributes {
    /** Single: opening a row closes the open one. Multiple: rows open independently. */
    public enum Mode {
        Single, Multiple
    }
}
