// Stand-in for Google Play's in-app update (com.google.android.play:app-update): an app store, not rebuilt here.
package com.google.android.play.core.appupdate;

/**
 * Keeps only the update type; unlike Play Core, this stub has no asset-pack deletion setting.
 */
public class AppUpdateOptions {

    private final int appUpdateType;

    private AppUpdateOptions(int appUpdateType) {
        this.appUpdateType = appUpdateType;
    }

    public int appUpdateType() {
        return appUpdateType;
    }

    public static Builder newBuilder(int appUpdateType) {
        return new Builder(appUpdateType);
    }

    public static final class Builder {
        private final int appUpdateType;

        private Builder(int appUpdateType) {
            this.appUpdateType = appUpdateType;
        }

        public AppUpdateOptions build() {
            return new AppUpdateOptions(appUpdateType);
        }
    }
}
