package com.jalrovex.data;

/**
 * An available app update as offered in the settings: the change notes and the download address.
 */
public final class UpdateInfo {
    private String content;
    private String downloadUrl;

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
