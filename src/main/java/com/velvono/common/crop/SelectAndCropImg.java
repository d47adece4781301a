package com.velvono.common.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.velvono.abs.AbsActivity;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.MLOG;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Lets the user pick a picture with the system picker, crops its centre to the w:h shape, scales
 * it to w x h and writes it to dir + fileName. The caller gets RESULT_OK once the file is written,
 * RESULT_CANCELED otherwise.
 */
public class SelectAndCropImg extends AbsActivity {
	private static final String TAG = "SelectAndCropImg";
	private static final int REQUEST_PICK = 1;

	/**
	 * returnData is not used: the cropped picture is read back from the file.
	 */
	public static void startActivityForResult(Activity act, String dir, String fileName, int w, int h,
			boolean returnData, int requestCode) {
		Intent intent = new Intent(act, SelectAndCropImg.class);
		intent.putExtra("dir", dir);
		intent.putExtra("file_name", fileName);
		intent.putExtra("w", w);
		intent.putExtra("h", h);
		act.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needAd = false;
		needSeftDefBG = false;
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel is set first, so every path that does not reach the save below (picker cancelled,
		// no uri, any exception) reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				Intent in = getIntent();
				// w and h must be above 0, since crop divides by both.
				int w = in.getIntExtra("w", 0);
				int h = in.getIntExtra("h", 0);
				Bitmap bmp = crop(data.getData(), w, h);
				BitmapToolkit.saveBitmap(bmp, in.getStringExtra("dir"), in.getStringExtra("file_name"));
				setResult(RESULT_OK);
			} catch (Exception e) {
				MLOG.e(TAG, "crop " + e.toString());
			}
		}
		// The screen has no view of its own, so it closes on every outcome, success or not.
		finish();
	}

	/**
	 * Takes the largest centred part of the picture with the w:h shape, e.g. the middle 300x300 of
	 * a 400x300 picture for a square, and scales it to w x h.
	 */
	private Bitmap crop(Uri uri, int w, int h) throws Exception {
		// The picked picture is copied to a file and decoded at the largest power-of-2 reduction
		// that still covers w x h, so a camera picture does not fill the memory.
		File picked = new File(getCacheDir(), "picked");
		InputStream is = getContentResolver().openInputStream(uri);
		// The one "picked" cache file is reused on every pick, so an earlier copy is overwritten.
		Files.copy(is, picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		is.close();
		Bitmap src = BitmapToolkit.loadLocalBitmapRoughScaled(picked.getPath(), w, h);

		int srcW = src.getWidth();
		int srcH = src.getHeight();
		int cropW = srcW;
		// Integer division, rounding down. E.g. a 400x300 picture with w = h = 100 gives cropH
		// 400; that exceeds 300, so the crop becomes 300x300.
		int cropH = srcW * h / w;
		if (cropH > srcH) {
			cropH = srcH;
			cropW = srcH * w / h;
		}
		// Centres the crop. For the 300x300 crop of 400x300, left = 50 and top = 0.
		int left = (srcW - cropW) / 2;
		int top = (srcH - cropH) / 2;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Scales the crop rectangle into the whole w x h output. FILTER_BITMAP_FLAG smooths the
		// scaling.
		new Canvas(out).drawBitmap(src, new Rect(left, top, left + cropW, top + cropH), new Rect(0, 0, w, h),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		// Only the decoded source is freed here. out is a separate bitmap that the caller saves.
		src.recycle();
		return out;
	}
}
