package com.velvono.common.utils;

import com.velvono.common.ui.NewsInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders JSON items by a date field, newest first.
 */
public class JsonComparator {

    /**
     * Each item becomes a NewsInfo; a relative "url" (not starting with "http") gets urlPrefix in
     * front. Dates are compared number by number ("2015-6-3" before "2015-10-1"), so any
     * year-first form sorts right; items without a date go last.
     */
    public static Vector<NewsInfo> sortJsonArrayByDateToNewsInfo(JSONArray jarray, final String dateKey,
                                                                String urlPrefix) {
        Vector<JSONObject> items = new Vector<JSONObject>();
        for (int i = 0; i < jarray.length(); i++) {
            // Entries that are not JSON objects are skipped.
            JSONObject jobj = jarray.optJSONObject(i);
            if (jobj != null) items.add(jobj);
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                // o2 before o1 reverses the order, giving newest first. The sort is stable, so
                // equal dates keep array order.
                return compareDate(o2.optString(dateKey), o1.optString(dateKey));
            }
        });
        Vector<NewsInfo> result = new Vector<NewsInfo>();
        for (JSONObject jobj : items) {
            String url = jobj.optString("url");
            if (Utils.exist(urlPrefix) && Utils.exist(url) && !url.startsWith("http")) {
                try {
                    // Changes the object inside jarray itself, not a copy.
                    jobj.put("url", urlPrefix + url);
                } catch (Exception e) {
                }
            }
            result.add(new NewsInfo(jobj));
        }
        return result;
    }

    private static int compareDate(String d1, String d2) {
        // A missing date is "", which splits to one empty piece read as 0, so it ranks oldest. A
        // leading non-digit also gives an empty first piece.
        String[] n1 = d1.split("\\D+");
        String[] n2 = d2.split("\\D+");
        int n = Math.min(n1.length, n2.length);
        for (int i = 0; i < n; i++) {
            // A run of more than 18 digits can overflow a long, and parseLong then throws out of
            // the sort.
            long v1 = n1[i].length() == 0 ? 0 : Long.parseLong(n1[i]);
            long v2 = n2[i].length() == 0 ? 0 : Long.parseLong(n2[i]);
            if (v1 != v2) return v1 < v2 ? -1 : 1;
        }
        // With equal leading numbers, the one with more numbers is newer: "2015-6-3 10" ranks
        // before "2015-6-3".
        return n1.length - n2.length;
    }
}
