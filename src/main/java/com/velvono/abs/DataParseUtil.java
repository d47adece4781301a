/*
 * Loads and saves data files, preferring a file at a given storage path and falling back to a
 * bundled asset, which is AES-decrypted when a key has been set. loadData returns the raw text,
 * and the JSON loaders parse it, giving null or an empty array on failure instead of throwing.
 * saveData and encryptAndSave write through BitmapToolkit, and formatLog turns log text into HTML
 * for display.
 */
package com.velvono.abs;

import android.content.Context;

import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.utils.aes.AESHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataParseUtil {
    /**
     * Null means assets are read as plain bytes; encryptAndSave needs it to be set.
     */
    private static String EncriptKey = null;

    public static void setEncriptKey(String key) {
        EncriptKey = key;
    }


    /**
     * 从缓存/Assert加载数据
     */
    public static String loadData(Context ctx, String sdcardpath, String assetpath) {
        String s = null;
        byte[] result;
        // A null storage path skips the storage read and goes straight to the asset.
        if (sdcardpath == null) {
            result = null;
        } else {
            result = BitmapToolkit.getBytesFromFile(sdcardpath);
        }

        if (result == null) {
            result = BitmapToolkit.getByteArrayFromAsserts(ctx, assetpath);
            if (result == null)
                return s;

            // Only asset bytes are decrypted; a file read from the storage path is returned as it
            // was stored.
            if (EncriptKey != null) result = AESHelper.decrypt(result, EncriptKey);

        }
        // Decoded with the platform default charset.
        s = new String(result);
        return s;
    }


    public static void saveData(String data, String path, String filename) {
        BitmapToolkit bt = new BitmapToolkit(path, filename);
        bt.saveByte(data.getBytes());
    }

    public static void deleteData(String path, String filename) {
        BitmapToolkit bt = new BitmapToolkit(path, filename);
        bt.deletePic();
    }

    public static JSONArray loadJsonArray(Context ctx, String sdcardpath, String assetpath) {
        return loadJsonArray(ctx, sdcardpath, assetpath, false);
    }

    public static JSONArray loadJsonArray(Context ctx, String sdcardpath, String assetpath, boolean assertOnly) {
        JSONArray result;
        if (assertOnly)
            result = loadJsonFromAssert(ctx, assetpath);
        else {
            result = null;
            String json = loadData(ctx, sdcardpath, assetpath);
            boolean isValidJson = false;
            if (json != null)
                try {
                    result = new JSONArray(json);
                    if (result != null && result.length() > 0)
                        isValidJson = true;
                } catch (Exception e) {
                }
            // Falls back to the asset when the stored file is missing, does not parse or is an
            // empty array; if the asset also fails, the result is either null or the empty array
            // parsed first.
            if (!isValidJson) {
                json = loadData(ctx, null, assetpath);
                try {
                    result = new JSONArray(json);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public static byte[] encryptAndSave(Context ctx, byte[] content, String path, String name) {
        byte[] result = AESHelper.encrypt(content, EncriptKey);
        BitmapToolkit bt = new BitmapToolkit(path, name);
        bt.saveByte(result);
        return result;
    }

    /**
     * Returns an empty array rather than null when the asset is missing or invalid.
     */
    private static JSONArray loadJsonFromAssert(Context ctx, String path) {
        JSONArray result = new JSONArray();
        String json = loadData(ctx, null, path);
        try {
            result = new JSONArray(json);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * There is no asset fallback for stored data that does not parse; null is returned in that
     * case.
     */
    public static JSONObject loadJsonObject(Context ctx, String sdcardpath, String assetpath) {
        JSONObject result = null;
        String json = loadData(ctx, sdcardpath, assetpath);
        if (json != null)
            try {
                result = new JSONObject(json);
            } catch (Exception e) {
            }
        return result;
    }

    public static String formatLog(String logNow) {
        // Text of five characters or fewer gives an empty string. One trailing newline is removed
        // before StyleUtil.formatNumber is applied; the remaining newlines then become <br>, and
        // every "[-]" is removed.
        if (!Utils.exist(logNow) || logNow.length() <= 5) return "";
        logNow = StyleUtil.formatNumber(logNow.lastIndexOf("\n") == logNow.length() - 1 ? logNow.substring(0, logNow.length() - 1) : logNow);
        return logNow.replace("\n", "<br>").replace("[-]", "");
    }

}
