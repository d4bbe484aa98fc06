package tv.belsario.config.controller;

import java.util.UUID;

import app.track.ScreenSdkPrefs;

public final class IDUtils {

    private IDUtils() {
    }

    /**
     * This device's id: made once and kept as the SDK id in ScreenSdkPrefs, so it stays the same
     * from one run to the next. Before ScreenSdkPrefs.init nothing is kept and each call gives a
     * new id.
     */
    public static String getMyDeviceID() {
        String id = ScreenSdkPrefs.INSTANCE.getSdkId();
        if (id == null) {
            id = UUID.randomUUID().toString();
            ScreenSdkPrefs.INSTANCE.saveSdkId(id);
        }
        return id;
    }
}
