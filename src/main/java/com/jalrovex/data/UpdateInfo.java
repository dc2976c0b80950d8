package com.jalrovex.data;

/**
 * An available app update as offered in the settings: its download address.
 */
public final class UpdateInfo {
    private String downloadUrl;

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
