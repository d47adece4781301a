package com.velvono.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.velvono.abs.DataParseUtil;
import com.velvono.common.ui.NewsInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import webstandin.WebStandIn;

/**
 * Download-or-local caching and its file names, asset reads when absent, date order of search
 * results: through the callers' own paths (RegexParser, DataParseUtil, SearchDocParser's sort).
 */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {
    private static final String URL = "http://web.mobilelegends.com/img/hero.png";

    @Test
    public void pageIsDownloadedOnceThenReadLocally() throws Exception {
        WebStandIn.start();
        // the cache file is named md5(url) + ".html" under htmlcache/
        File cache = new File(BitmapToolkit.DIR_DEFAULT + "htmlcache/4d9f51b2cb5f71cc4afbb1893d23193b.html");
        cache.delete();
        byte[] served = Files.readAllBytes(new File(WebStandIn.DIR, "www/web.mobilelegends.com/img/hero.png").toPath());
        RegexParser parser = new RegexParser();

        assertArrayEquals(served, parser.getBytes(URL));
        assertArrayEquals(served, Files.readAllBytes(cache.toPath()));

        // local copy first; the no-cache read goes to the net and leaves the copy alone
        Files.write(cache.toPath(), "local".getBytes());
        assertEquals("local", new String(parser.getBytes(URL)));
        assertArrayEquals(served, parser.getBytesNoCache(URL));
        assertEquals("local", new String(Files.readAllBytes(cache.toPath())));
    }

    @Test
    public void failedDownloadGivesNullAndLeavesNoFile() {
        WebStandIn.start();
        String url = "http://web.mobilelegends.com/img/no-such.png";
        assertNull(new RegexParser().getBytes(url));
        assertFalse(new File(BitmapToolkit.DIR_DEFAULT + "htmlcache/"
                + BitmapToolkit.calculateMd5(url) + ".html").exists());
    }

    @Test
    public void dataComesFromCacheElseAssetElseNull() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String dir = BitmapToolkit.DIR_JSON_DB;
        new File(dir, "runes_cache.json").delete();

        assertNull(DataParseUtil.loadData(ctx, dir + "runes_cache.json", "json/no_such.json"));
        assertEquals(new String(Files.readAllBytes(new File("src/main/assets/json/runes.json").toPath())),
                DataParseUtil.loadData(ctx, dir + "runes_cache.json", "json/runes.json"));

        DataParseUtil.saveData("[1]", dir, "runes_cache.json");
        assertEquals("[1]", DataParseUtil.loadData(ctx, dir + "runes_cache.json", "json/runes.json"));
    }

    @Test
    public void searchResultsNewestFirstWithFullUrls() throws Exception {
        JSONArray found = new JSONArray("[{\"name\":\"a\",\"time\":\"2015-6-3\",\"url\":\"/1.html\"},"
                + "{\"name\":\"b\",\"time\":\"2015-10-1\",\"url\":\"http://m.todgo.com/jingyan/2.html\"},"
                + "{\"name\":\"c\",\"time\":\"2014-12-30\",\"url\":\"/3.html\"}]");
        Vector<NewsInfo> sorted = JsonComparator.sortJsonArrayByDateToNewsInfo(found, "time",
                "http://m.todgo.com/jingyan");
        assertEquals("b", sorted.get(0).mName);
        assertEquals("a", sorted.get(1).mName);
        assertEquals("http://m.todgo.com/jingyan/1.html", sorted.get(1).mHtmlDetailUrl);
        assertEquals("http://m.todgo.com/jingyan/2.html", sorted.get(0).mHtmlDetailUrl);
        assertEquals("c", sorted.get(2).mName);
    }
}
