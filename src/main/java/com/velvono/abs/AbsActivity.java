/*
 * Base activity for the app's screens that sets up shared services and a configurable background.
 * onCreate creates the ad and background managers, applies the stored fullscreen flag and sets the
 * image cache directory once per process. onStart adds the ad banner once per instance and paints
 * background 0; onResume then repaints from the stored "style_bg" index, so a saved choice wins
 * over the default. BackgroundChangeMgr keeps that index in ConfigHelper and holds the background
 * resource ids in a static array shared by all activities. The menu key opens a dialog for sharing
 * a screenshot or closing the screen.
 */
package com.velvono.abs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.util.AQUtility;
import com.velvono.common.R;
import com.velvono.common.ad.ADMgr;
import com.velvono.common.umeng.UMengShareUtil;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.AlertDialogs;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.Utils;

import java.io.File;

public class AbsActivity extends FragmentActivity {
	public void log(String msg) {
		Log.i(getClass().getName(), "kong log " + msg);
	}

	/**
	 * needAd starts false, but onCreate sets it true, so each new instance adds its banner in its
	 * first onStart.
	 */
	protected boolean needAd = false;
	protected boolean needSeftDefBG = true;// 自定义背景
	protected Activity mThis;
	private KeyEvent event;
	private int keyCode;

	/**
	 * Process-wide guard for initAQUERY, shared by every activity instance.
	 */
	private static boolean s_isInitAqueryed = false;

	/**
	 * Points the AQuery cache at MandiCache/cache under external storage. The flag is set even
	 * when storage is missing or an exception is swallowed, so the attempt happens at most once
	 * per process.
	 */
	private static void initAQUERY() {
		if (!s_isInitAqueryed) {
			try {
				File defaultFile = Environment.getExternalStorageDirectory();
				if (defaultFile.exists()) {
					File mandiDir = new File(defaultFile,
							"MandiCache");
					File cacheFile = new File(mandiDir, "cache");
					AQUtility.setCacheDir(cacheFile);
				}
			} catch (Exception ex) {

			}
			s_isInitAqueryed = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mThis, mADmgr and mBgChangeMgr are set here, so subclasses can use them right after
		// their own call to super.onCreate.
		UMengSnsUtil.init(this);
		mADmgr = ADMgr.create(this);
		mThis = this;
		needAd = true;
		mBgChangeMgr = new BackgroundChangeMgr(mThis);
		super.onCreate(savedInstanceState);
		
		// The flag is read only while the activity is being created, so a changed setting shows in
		// activities created afterwards.
		if (ConfigHelper.GetInstance(mThis).isFullScreen()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		initAQUERY();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// needAd is cleared once the banner is added, so an onStop followed by onStart does not
		// add a second banner.
		if (needAd) {
			mADmgr.addBanner();
			needAd = false;
		}

		// Paints background 0 first; onResume runs next and replaces it when a stored index is
		// found.
		if (needSeftDefBG) {
			mBgChangeMgr.setBgByDefault();
		}
	}

	/**
	 * Reads and writes the chosen background index under the "style_bg" key and applies the
	 * matching resource to a view; its static members manage the shared wallpaper bitmap and the
	 * list of background resource ids.
	 */
	public static class BackgroundChangeMgr {
		private Activity mActivity;

		public BackgroundChangeMgr(Activity activity) {
			mActivity = activity;
		}

		public void setBgByConfig() {
			setBgByConfig(R.id.rootId);
		}

		public void setBgByConfig(int resID) {
			View view = mActivity.findViewById(resID);
			setBgByConfig(view);
		}

		/**
		 * Static wallpaper bitmap shared across activities; recycleWallPaper frees it when a plain
		 * background is picked.
		 */
		public static BitmapDrawable mWallPaper;

		public static void recycleWallPaper(Activity activity) {
			// Recycling is skipped if the bitmap is already recycled; the reference is then
			// dropped so later checks see no wallpaper.
			if (mWallPaper != null) {
				if (mWallPaper.getBitmap() != null
						&& !mWallPaper.getBitmap().isRecycled()) {
					mWallPaper.getBitmap().recycle();
				}
				mWallPaper = null;
			}
		}
		
		public static void cancerWallpaper(Activity activity){
			// Clears the stored wallpaper path by saving an empty string, then commits it.
			ConfigHelper.GetInstance(activity).saveKey("wall_paper_path", "");
			ConfigHelper.GetInstance(activity).commit();
		}

		/**
		 * A negative stored index leaves the view untouched; an index past the end is clamped,
		 * e.g. 12 with ten ids applies index 9.
		 */
		public void setBgByConfig(View view) {
			if (view != null) {
				int seleted = ConfigHelper.GetInstance(mActivity)
						.loadNumberKey("style_bg");

				if (seleted >= 0) {
					if (seleted >= mBackgroundIds.length) {
						seleted = mBackgroundIds.length - 1;
					}
					view.setBackgroundResource(mBackgroundIds[seleted]);
				}
			}
		}

		public int getBgIndex() {
			return ConfigHelper.GetInstance(mActivity).loadNumberKey(
					"style_bg");
		}

		public void setBgByDefault() {
			View view = mActivity.findViewById(R.id.rootId);
			if (view != null) {
				view.setBackgroundResource(mBackgroundIds[0]);
			}
		}

		/**
		 * Saves defaultIndex only when the stored index is negative, so an existing choice is
		 * kept.
		 */
		public static void setUseingBgByConfig(Context mActivity,
				int defaultIndex) {
			int seleted = ConfigHelper.GetInstance(mActivity).loadNumberKey(
					"style_bg");
			if (seleted < 0) {
				ConfigHelper.GetInstance(mActivity).saveKey(
						"style_bg", "" + defaultIndex);
				ConfigHelper.GetInstance(mActivity).commit();
			}
		}

		public static void seBgIndex(Context activity, int id) {
			ConfigHelper.GetInstance(activity).saveKey("style_bg",
					"" + id);
			ConfigHelper.GetInstance(activity).commit();
		}

		/**
		 * Index 0 is the default used by setBgByDefault and the fallback in initSelectViews; saved
		 * indexes are positions in this array, so reordering it changes what saved settings show.
		 */
		public static int[] mBackgroundIds = {
				R.color.bg_0,
				R.drawable.bg_green,
				R.drawable.bg_sand_normal_tile,
				R.drawable.bg_sand_pink_tile,
				R.drawable.bg_sand_yellow_tile,
				R.drawable.bg_sand_green_tile,
				R.drawable.bg_sand_blue_tile,
				R.drawable.bg_sand_balck_tile,
				R.drawable.bg_sand_brown_tile,
				R.drawable.bg_lol
		};

		/**
		 * The array is static, so this replaces it for every activity, and indexes already saved
		 * are read against the new array.
		 */
		public static void setBackgroundIds(int[] ids) {
			mBackgroundIds = ids;
		}

		/**
		 * position must lie in 0 to length - 1; initSelectViews only passes indexes in that range.
		 */
		public static int getBackgroundId(int position) {
			return mBackgroundIds[position];
		}

		public void setBgColor(int viewId, int colorId) {
			// A colorId of 0 is treated as no color and leaves the view unchanged.
			if (colorId != 0) {
				View view = mActivity.findViewById(viewId);
				if (view != null) {
					view.setBackgroundColor(mActivity.getResources().getColor(
							colorId));
				}
			}
		}

		public static void initSelectViews(final Activity activity,
				int contianID) {
			int seleted = ConfigHelper.GetInstance(activity).loadNumberKey(
					"style_bg");
			if (seleted < 0) {
				seleted = 0;
			}
			int size = mBackgroundIds.length;
			if (seleted >= size)
				seleted = size - 1;

			// Earlier thumbnails are removed first, so calling this again does not duplicate them.
			ViewGroup vg = (ViewGroup) activity.findViewById(contianID);
			vg.removeAllViews();

			// A tap stores the tag as a string, e.g. tag 3 saves "3", then frees the wallpaper and
			// clears its path. The new background is applied by setBgByConfig in the next
			// onResume, not here.
			View.OnClickListener onc = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfigHelper.GetInstance(activity).saveKey(
							"style_bg", String.valueOf(v.getTag()));
					ConfigHelper.GetInstance(activity).commit();
					recycleWallPaper(activity);
					cancerWallpaper(activity);
					Utils.ToastShow(activity, "壁纸设置成功,好用的话记得抽空评论5星哈。");
				}
			};

			// Thumbnail height is one eighth of the display width, e.g. 1080 px gives 135 px;
			// width 0 with weight 1 makes the thumbnails share a horizontal LinearLayout's width
			// equally, so ten backgrounds across 1080 px get 108 px each.
			int w = Utils.getDisplayRect(activity).right;
			w = w / 8;
			for (int i = 0; i < size; ++i) {
				ImageView view = new ImageView(activity);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						0, w);
				p.weight = 1;
				view.setLayoutParams(p);
				vg.addView(view);

				view.setTag(i);
				view.setOnClickListener(onc);
				view.setImageResource(getBackgroundId(i));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mADmgr != null)
			mADmgr.destory();
	}

	@Override
	protected void onPause() {
		UMengUtil.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UMengUtil.onResume(this);
		super.onResume();

		// Runs after onStart's default background, so a saved index replaces it every time the
		// screen comes back to the foreground.
		if (needSeftDefBG) {
			mBgChangeMgr.setBgByConfig();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The menu key is consumed here and opens the choice dialog; super.onKeyUp is not called
		// for it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			onMenuClick(mThis);
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Returns false when the full-screen ad container is missing or not visible, and true after
	 * hiding it.
	 */
	public static boolean hideFullScreen(Activity activity) {
		boolean result = false;
		View view = activity.findViewById(R.id.contain_fullscreen_ad);
		if (view != null && view.getVisibility() == View.VISIBLE) {
			Utils.setGone(view, true);
			result = true;
		}
		return result;
	}

	public static void onMenuClick(final Activity activity) {
		String[] keys = new String[] { Utils.s(activity, R.string.dlg_screenshot),
				Utils.s(activity, R.string.dlg_close) };
		AlertDialogs.ShowChoiceDialog(activity, Utils.s(activity, R.string.dlg_menu),
				keys, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choice 0 shares a screenshot and choice 1 closes the activity, matching
						// the order of keys above.
						switch (which) {
						case 0:
							UMengShareUtil.tackScreenAndShare(activity);
							ConfigHelper.ShowKey(activity);
							break;
						case 1:
							activity.finish();
							break;
						}
					}
				});
	}

	public static void viewActivity(Context context, Class<?> activityToView) {
		Intent intent = new Intent(context, activityToView);
		context.startActivity(intent);
	}

	public static void viewActivityNewTaskNoHistory(Context context,
			Class<?> activityToView) {
		Intent intent = new Intent(context, activityToView);
		// NEW_TASK lets a non-activity Context start the screen; NO_HISTORY keeps it off the back
		// stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	protected ADMgr mADmgr;
	public BackgroundChangeMgr mBgChangeMgr;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 动态添加Fragment。
	 * @param containID
	 * @param fragment
	 */
	protected void addFragment(int containID, Fragment fragment) {
		// commit schedules the transaction, so the fragment is attached after this method returns,
		// not during it.
		getSupportFragmentManager().beginTransaction()
				.add(containID, fragment).commit();
	}
}
