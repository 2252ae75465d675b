// Stand-in for Google Play's in-app update (com.google.android.play:app-update): an app store, not rebuilt here.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {}
}
