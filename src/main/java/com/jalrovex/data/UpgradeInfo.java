package com.jalrovex.data;

/**
 * A newer app version announced by the start info: type "1" means a forced update, content lists
 * the changes separated by ';'.
 */
public final class UpgradeInfo {
    private int version;
    private String content;
    private String type;
    private String url;

    public final void setVersion(int version) {
        this.version = version;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
