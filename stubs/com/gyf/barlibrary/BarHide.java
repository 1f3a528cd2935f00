// Stand-in for the status-bar helper's bar choice (com.gyf.barlibrary), written from this project's callers.
package com.gyf.barlibrary;

public enum BarHide {
    FLAG_HIDE_NAVIGATION_BAR
}
