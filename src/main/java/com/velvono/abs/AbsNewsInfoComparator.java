package com.velvono.abs;

import com.velvono.common.ui.NewsInfo;

import java.util.Comparator;

/**
 * Orders news newest first by comparing mTime in reverse. A null mTime on rhs throws.
 */
public class AbsNewsInfoComparator implements Comparator<NewsInfo> {
    private static AbsNewsInfoComparator comparator = null;

    /**
     * Lazy singleton without locking, so concurrent first calls may create separate instances.
     */
    public static AbsNewsInfoComparator getInstance() {
        if (comparator == null)
            comparator = new AbsNewsInfoComparator();
        return comparator;
    }

    public int compare(NewsInfo lhs, NewsInfo rhs) {
        return rhs.mTime.compareTo(lhs.mTime);
    }

}
