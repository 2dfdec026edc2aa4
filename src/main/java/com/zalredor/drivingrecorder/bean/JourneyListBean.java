/*
 * One page of journey records with paging data: current page, page count, page size, total count
 * and a searchCount flag. records is returned exactly as stored, so it can be null, and changes
 * made through the returned list show up in this bean.
 */
package com.zalredor.drivingrecorder.bean;

import java.util.List;

public class JourneyListBean {
    private int current;
    private int pages;
    /**
     * Neither copied on set nor on get; the bean holds the very list passed in.
     */
    private List<JourneyBean> records;
    private boolean searchCount;
    private int size;
    private int total;

    public int getCurrent() {
        return current;
    }

    public int getPages() {
        return pages;
    }

    public List<JourneyBean> getRecords() {
        return records;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public boolean isSearchCount() {
        return searchCount;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setRecords(List<JourneyBean> records) {
        this.records = records;
    }

    public void setSearchCount(boolean searchCount) {
        this.searchCount = searchCount;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
