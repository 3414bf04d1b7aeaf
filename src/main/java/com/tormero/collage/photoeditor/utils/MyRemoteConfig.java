package com.tormero.collage.photoeditor.utils;

/**
 * Values that a remote configuration could override. There is no remote configuration server, so
 * every getter returns null and callers fall back to their string resources.
 */
public class MyRemoteConfig {

    private static MyRemoteConfig instance;

    public static MyRemoteConfig getInstance() {
        if (instance == null) {
            instance = new MyRemoteConfig();
        }
        return instance;
    }

    public String getRewardedInterstitialAdId() {
        return null;
    }

    public String getCollageSaveInterstitialAdId() {
        return null;
    }

    public String getEditorInterstitialAdId() {
        return null;
    }

    public String getInterstitialId() {
        return null;
    }

    public String getMirrorSaveInterstitialAdId() {
        return null;
    }

    public String getPipInterstitialAdId() {
        return null;
    }

    public String getStickerDownloadMessage() {
        return null;
    }
}
