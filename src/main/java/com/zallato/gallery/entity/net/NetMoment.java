/*
 * One page of moments: a count, next and previous strings and a result collection, plus a local
 * dbId and page index. equals and hashCode cover the same seven fields, so two pages match only
 * when their contents, paging strings and local indexes all agree.
 */
package com.zallato.gallery.entity.net;

import java.io.Serializable;
import java.util.Collection;

public class NetMoment implements Serializable {
    private static final String TAG = "NetMoment:";

    public int count;
    public String next;
    public String previous;
    public int dbId;
    /**
     * No accessor is shown for this field; it is used only in equals and hashCode.
     */
    private int id;
    private Collection<NetPushMoment> results;
    /**
     * This public field is compared in equals, so the same page stored under another index is not
     * equal.
     */
    public int mPageIndex;

    public Collection<NetPushMoment> getResults() {
        return results;
    }

    public void setResults(Collection<NetPushMoment> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        // dbId, id and mPageIndex are left out of this string.
        return "NetMoment{" +
                "count=" + count +
                ", next='" + next + '\'' +
                ", previous='" + previous + '\'' +
                ", results=" + getResults() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetMoment netMoment = (NetMoment) o;

        if (count != netMoment.count) return false;
        if (dbId != netMoment.dbId) return false;
        if (id != netMoment.id) return false;
        if (mPageIndex != netMoment.mPageIndex) return false;
        if (next != null ? !next.equals(netMoment.next) : netMoment.next != null)
            return false;
        if (previous != null ? !previous.equals(netMoment.previous) : netMoment.previous != null)
            return false;
        if (results != null ? !results.equals(netMoment.results) : netMoment.results != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals checks, in a different order, with each null counted
        // as 0. For example, count 2 with everything else zero or null steps through 0, 0, 0, 2,
        // 62, 1922 and 59582.
        int result = dbId;
        result = 31 * result + id;
        result = 31 * result + (next != null ? next.hashCode() : 0);
        result = 31 * result + count;
        result = 31 * result + (previous != null ? previous.hashCode() : 0);
        result = 31 * result + (results != null ? results.hashCode() : 0);
        result = 31 * result + mPageIndex;
        return result;
    }
}
