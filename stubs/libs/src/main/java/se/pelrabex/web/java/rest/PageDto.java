package se.pelrabex.web.java.rest;

import java.util.List;

/** Stand-in for the web-java REST library (not on any registry): only the members this app uses. */
public class PageDto<T> {
    private List<T> data;
    private long total;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
