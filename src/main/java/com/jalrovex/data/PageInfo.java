/*
 * Tracks paging state: page size defaulting to 15, current page number defaulting to 1, and total
 * records and pages, both starting at 0. Only totalPages and pageNum can be read back; pageSize
 * and totalRecords appear only in toString.
 */
package com.jalrovex.data;

import android.text.TextUtils;

public final class PageInfo {

    private int pageSize = 15;
    private int pageNum = 1;
    private int totalRecords;
    private int totalPages;

    public final void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public final int getTotalPages() {
        return totalPages;
    }

    public final void setTotalPages(int totalPages) {
        if (!TextUtils.isEmpty(totalPages + "")) {
            this.totalPages = totalPages;
        }
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final int getPageNum() {
        return pageNum;
    }

    public final void setPageNum(int pageNum) {
        if (!TextUtils.isEmpty(pageNum + "")) {
            this.pageNum = pageNum;
        }
    }

    /**
     * With the defaults this gives "pn:1", "tp0", "tr0" and "ps15" on four lines.
     */
    @Override
    public final String toString() {
        return "pn:" + pageNum + "\n" + "tp" + totalPages + "\n" + "tr" + totalRecords + "\n" + "ps" + pageSize;
    }
}
