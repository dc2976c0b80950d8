package com.jalrovex.data;

/**
 * One cached response body with the validator header it came with (e.g. Last-Modified or ETag).
 */
public final class CacheEntry {

    /**
     * Constant names read as HTTP header names with '_' for '-'.
     */
    public enum CacheHeaderType {
        Last_Modified,
        ETag,
        If_Modified_Since,
        If_None_Match
    }

    private final String key;
    private final String headerName;
    private final String headerValue;
    private final String content;

    public CacheEntry(String key, String headerName, String headerValue, String content) {
        this.key = key;
        this.headerName = headerName;
        this.headerValue = headerValue;
        this.content = content;
    }

    public final String getKey() {
        return key;
    }

    public final String getHeaderName() {
        return headerName;
    }

    public final String getHeaderValue() {
        return headerValue;
    }

    public final String getContent() {
        return content;
    }

    /**
     * The request header that sends the stored validator back: If-Modified-Since for a stored
     * Last-Modified, If-None-Match for an ETag, null for anything else.
     */
    public final CacheHeaderType getHeaderType() {
        if ("Last-Modified".equalsIgnoreCase(headerName)) return CacheHeaderType.If_Modified_Since;
        if ("ETag".equalsIgnoreCase(headerName)) return CacheHeaderType.If_None_Match;
        return null;
    }

    public static String headerNameOf(CacheHeaderType type) {
        return type == null ? null : type.name().replace('_', '-');
    }
}
