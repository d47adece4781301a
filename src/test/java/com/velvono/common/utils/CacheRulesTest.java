/*
 * Checks where DataParseUtil.loadData reads from by deleting the saved copy, loading once with a
 * missing asset and once with a real one, then saving a copy and loading again. It also checks
 * that a download from an address nothing answers leaves no output file.
 */
package com.velvono.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.velvono.abs.DataParseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Data files: the saved copy first, else the asset, else nothing (DataParseUtil); a download that
 * fails keeps no copy.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

    @Test
    public void dataComesFromCacheElseAssetElseNull() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String dir = BitmapToolkit.DIR_JSON_DB;
        // Deleting the copy first makes the run independent of copies left behind by earlier runs.
        new File(dir, "runes_cache.json").delete();

        assertNull(DataParseUtil.loadData(ctx, dir + "runes_cache.json", "json/no_such.json"));
        // With no saved copy, the result equals the asset file as read straight from the source
        // tree.
        assertEquals(new String(Files.readAllBytes(new File("src/main/assets/json/runes.json").toPath())),
                DataParseUtil.loadData(ctx, dir + "runes_cache.json", "json/runes.json"));

        // Once a copy is saved, it wins over the asset, even though the asset exists.
        DataParseUtil.saveData("[1]", dir, "runes_cache.json");
        assertEquals("[1]", DataParseUtil.loadData(ctx, dir + "runes_cache.json", "json/runes.json"));
    }

    @Test
    public void failedDownloadKeepsNoCopy() {
        // nothing listens on port 1: the server cannot be reached
        BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_MUSIC, "http://127.0.0.1:1/voice.mp3", "", "");
        bt.setOutPutFileName("voice.mp3");
        bt.downloadToFile();
        // The check runs as soon as downloadToFile returns.
        assertFalse(new File(bt.getAbsolutePath()).exists());
    }
}
