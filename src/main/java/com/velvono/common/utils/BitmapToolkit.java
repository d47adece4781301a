package com.velvono.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.velvono.common.utils.aes.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * One cached file: a folder plus a file name, and optionally the url it is downloaded from.
 * The url constructor names the file prefix + md5(url) + suffix, so one url always maps to one
 * file; setOutPutFileName replaces that name. Downloads go through HttpToolkit.
 */
public class BitmapToolkit {
    private static final String TAG = "BitmapToolkit";

    // 缓存目录, 都以 "/" 结尾
    public static final String DIR_DEFAULT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/MandiCache/";
    public static final String DIR_THUMB = DIR_DEFAULT + "thumb/";
    public static final String DIR_JSON_DATE = DIR_DEFAULT + "json_date/";
    public static final String DIR_JSON_DB = DIR_DEFAULT + "json_db/";
    public static final String DIR_MUSIC = DIR_DEFAULT + "music/";
    public static final String DIR_SAVED = DIR_DEFAULT + "saved/";

    // one player for the whole app, so a new sound stops the one playing
    private static MediaPlayer s_player = null;

    private String mDir;
    private String mUrl;
    private String mFileName;

    public BitmapToolkit(String dir, String fileName) {
        mDir = dir;
        mFileName = fileName;
    }

    public BitmapToolkit(String dir, String url, String prefix, String suffix) {
        mDir = dir;
        mUrl = url;
        // A null url makes calculateMd5 give "", so the name is then just prefix + suffix.
        mFileName = prefix + calculateMd5(url) + suffix;
    }

    public void setOutPutFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getAbsolutePath() {
        return new File(mDir, mFileName).getAbsolutePath();
    }

    /**
     * An empty file does not count.
     */
    public boolean isExist() {
        return isExist(1);
    }

    public boolean isExist(int minBytes) {
        File file = new File(getAbsolutePath());
        return file.exists() && file.length() >= minBytes;
    }

    public void saveByte(byte[] data) {
        FileOutputStream out = null;
        try {
            File file = new File(getAbsolutePath());
            // Makes the cache folder on first use. The path is absolute, so there is always a
            // parent.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(data);
        } catch (Exception e) {
            // Write errors are only logged. The stream is still closed below.
            MLOG.e(TAG, "saveByte " + e.toString());
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    public void deletePic() {
        new File(getAbsolutePath()).delete();
    }

    public byte[] getBytesFromFile() {
        return getBytesFromFile(getAbsolutePath());
    }

    public void downloadToFile() {
        new File(getAbsolutePath()).getParentFile().mkdirs();
        // The folder is made first so the download has somewhere to write.
        new HttpToolkit(mUrl).DownLoadToFile(getAbsolutePath());
    }

    /**
     * 只从网络下载, 不保存; null on failure.
     */
    public byte[] loadBytesNet() {
        MLOG.i(TAG, "loadBytesNet " + mUrl);
        return new HttpToolkit(mUrl).DownLoadBytes();
    }

    /**
     * The local copy first; otherwise downloads and saves what came, so the next call is local.
     */
    public byte[] loadBytesNetOrLocal() {
        byte[] result = null;
        // isExist counts an empty file as missing, so an empty leftover is fetched again.
        if (isExist()) {
            result = getBytesFromFile();
        }
        // Also null when the local file could not be read, which falls back to the network.
        if (result == null) {
            result = loadBytesNet();
            if (result != null) {
                saveByte(result);
            }
        }
        return result;
    }

    public Bitmap loadBitmapNetOrLocal() {
        Bitmap bmp = null;
        byte[] bytes = loadBytesNetOrLocal();
        if (bytes != null) {
            // decodeByteArray gives null for bytes that are not a picture.
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bmp;
    }

    public Bitmap loadLocalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Lower-case hex md5 of the string's UTF-8 bytes; "" when it cannot be made (null input).
     */
    public static String calculateMd5(String s) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // byte2hex writes upper case, hence toLowerCase. 16 digest bytes give 32 hex
            // characters.
            result = EncodeUtils.byte2hex(digest.digest(s.getBytes("UTF-8"))).toLowerCase();
        } catch (Exception e) {
            MLOG.e(TAG, "calculateMd5 " + e.toString());
        }
        return result;
    }

    /**
     * null when the file is absent or cannot be read.
     */
    public static byte[] getBytesFromFile(String path) {
        byte[] result = null;
        FileInputStream in = null;
        try {
            File file = new File(path);
            // An absent file gives null instead of an exception.
            if (file.exists()) {
                in = new FileInputStream(file);
                result = readAll(in);
            }
        } catch (Exception e) {
            MLOG.e(TAG, "getBytesFromFile " + e.toString());
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * null when the asset is absent.
     */
    public static byte[] getByteArrayFromAsserts(Context ctx, String path) {
        byte[] result = null;
        InputStream in = null;
        try {
            in = ctx.getAssets().open(path);
            result = readAll(in);
        } catch (Exception e) {
            // A missing asset is an expected case, so it is logged at info level.
            MLOG.i(TAG, "no assert " + path);
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static Bitmap getBitmapFromAssert(Context ctx, String path) {
        Bitmap bmp = null;
        byte[] bytes = getByteArrayFromAsserts(ctx, path);
        if (bytes != null) {
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bmp;
    }

    public static Drawable getDrawableFromAsserts(Context ctx, String path) {
        Drawable d = null;
        Bitmap bmp = getBitmapFromAssert(ctx, path);
        if (bmp != null) {
            d = new BitmapDrawable(ctx.getResources(), bmp);
        }
        return d;
    }

    public static Drawable getDrawableFromFile(String path) {
        return Drawable.createFromPath(path);
    }

    public static Drawable getDrawableFromResource(Context ctx, int id) {
        return ctx.getResources().getDrawable(id);
    }

    /**
     * name is a drawable's name, e.g. "icon_teemo"; null when there is none.
     */
    public static Bitmap getBitmapFromResource(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        if (id == 0) return null;
        return getBimtapFromResource(ctx, id);
    }

    public static Bitmap getBimtapFromResource(Context ctx, int id) {
        return BitmapFactory.decodeResource(ctx.getResources(), id);
    }

    /**
     * A new mutable bitmap: the centre square of bmp cut to a circle; null stays null.
     */
    public static Bitmap createCircleBmp(Bitmap bmp) {
        if (bmp == null) return null;
        // The shorter side: a 200x100 bitmap gives a 100x100 result.
        int size = Math.min(bmp.getWidth(), bmp.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The circle must be drawn first. SRC_IN then keeps the bitmap only where the circle is.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the bitmap. For 200x100: x = -50, y = 0, so the middle 100
        // columns show.
        canvas.drawBitmap(bmp, (size - bmp.getWidth()) / 2f, (size - bmp.getHeight()) / 2f, paint);
        return result;
    }

    /**
     * Recycles decoded (immutable) bitmaps only; mutable ones, such as createCircleBmp's, may
     * still be shown by a view.
     */
    public static void recycle(Bitmap bmp) {
        // The isRecycled check makes a second call on the same bitmap harmless.
        if (bmp != null && !bmp.isRecycled() && !bmp.isMutable()) {
            bmp.recycle();
        }
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the picture at least w x h;
     * null when the file is absent.
     */
    public static Bitmap loadLocalBitmapRoughScaled(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the size. No pixels are allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The size stays unset when the file is absent or not a picture.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
        int sample = 1;
        // Doubles while both sides stay at least w x h after halving. E.g. 4000x3000 with w = h =
        // 300 gives 8 (500x375); 16 would give 250x187.
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds from the size pass is not carried over.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * PNG when name ends with ".png", JPEG otherwise.
     */
    public static void saveBitmap(Bitmap bmp, String dir, String name) {
        FileOutputStream out = null;
        try {
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            if (name.toLowerCase().endsWith(".png")) {
                // PNG is lossless, so the quality value does not change its output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            MLOG.e(TAG, "saveBitmap " + e.toString());
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 用系统看图程序打开本地图片
     */
    public static void viewLocalImage(Activity act, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        // With no app to view images, startActivity throws. That is logged, not passed on.
        try {
            act.startActivity(intent);
        } catch (Exception e) {
            MLOG.e(TAG, "viewLocalImage " + e.toString());
        }
    }

    /**
     * 从相册选图; the picked uri comes back in fragment.onActivityResult with requestCode.
     */
    public static void selectPictureFromAlbum(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * File path behind a picked uri: a file uri's own path, else the media store's DATA column;
     * null when neither gives one.
     */
    public static String getRealPathFromURI(Activity act, Uri uri) {
        String result = null;
        if (uri == null) return result;
        // A file uri already carries its path, so no query is needed.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = act.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            MLOG.e(TAG, "getRealPathFromURI " + e.toString());
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Downloads url to dir/fileName unless it is there, then plays it; statusView shows the
     * download state and the file name again once playing.
     */
    public static void playMp3ByUrl(final Activity act, String dir, String url, final String fileName,
                                    final TextView statusView) {
        // Empty prefix and suffix only because the name is replaced next. The url is kept for the
        // download.
        final BitmapToolkit bt = new BitmapToolkit(dir, url, "", "");
        bt.setOutPutFileName(fileName);
        // The download and prepare() block, so they run off the UI thread. Text changes go through
        // showStatus.
        new Thread() {
            public void run() {
                if (!bt.isExist()) {
                    showStatus(act, statusView, fileName + " 下载中...");
                    bt.downloadToFile();
                }
                if (bt.isExist()) {
                    showStatus(act, statusView, fileName);
                    playFile(bt.getAbsolutePath());
                } else {
                    // Removes an empty leftover file so the next call downloads again.
                    bt.deletePic();
                    showStatus(act, statusView, fileName + " 下载失败");
                }
            }
        }.start();
    }

    /**
     * Copies the asset to DIR_MUSIC/fileName once (so it can also be set as a ringtone), then
     * plays that copy.
     */
    public static void playMp3(Context ctx, String assetPath, String fileName) {
        BitmapToolkit bt = new BitmapToolkit(DIR_MUSIC, fileName);
        if (!bt.isExist()) {
            byte[] bytes = getByteArrayFromAsserts(ctx, assetPath);
            if (bytes != null) bt.saveByte(bytes);
        }
        if (bt.isExist()) {
            playFile(bt.getAbsolutePath());
        }
    }

    private static void showStatus(Activity act, final TextView statusView, final String text) {
        // A TextView may only be changed on the UI thread.
        act.runOnUiThread(new Runnable() {
            public void run() {
                statusView.setText(text);
            }
        });
    }

    /**
     * synchronized so two callers cannot interleave release and create. The old player is released
     * first, so only one sound plays.
     */
    private static synchronized void playFile(String path) {
        try {
            if (s_player != null) {
                s_player.release();
            }
            s_player = new MediaPlayer();
            s_player.setDataSource(path);
            // prepare() blocks on the calling thread until the file is ready.
            s_player.prepare();
            s_player.start();
        } catch (Exception e) {
            MLOG.e(TAG, "playFile " + path + " " + e.toString());
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int count;
        // read gives -1 at end of stream. count may be less than the buffer size.
        while ((count = in.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
        }
        return bos.toByteArray();
    }
}
