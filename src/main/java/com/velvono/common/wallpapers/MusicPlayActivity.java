/*
 * Lists sounds to play, gives each stored sound a menu to download it again or set it as a system
 * sound, and can download a second, complete list of sounds to storage in the background. Both
 * lists arrive through static fields that view() sets before launch. The list shown is the first
 * list plus two bundled asset sounds, while the download button works over the second list.
 * downloadState is shared by the download worker, the button's dialogs and onDestroy. The worker
 * sets it to 1 while it runs and checks it before each file, so setting it to -1 stops the loop
 * before the next file.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsAdapter;
import com.velvono.common.R;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public class MusicPlayActivity extends AbsActivity {

	private static final String TAG = "MusicPlayActivity";

	private static Vector<MusicInfo> mMusics;

	private static Vector<MusicInfo> mAllMusics;

	ViewGroup mContainWait;

	private ListView mlist;
	TextView txtdownload;
	View giv;
	private static BitmapToolkit mBtMusicListJson;
	/**
	 * 1 下载中 -1结束下载
	 */
	public int downloadState = -1;

	public static void view(Activity act, Vector<MusicInfo> currentMusic, Vector<MusicInfo> allMusic, String name) {
		mMusics = currentMusic;
		mAllMusics = allMusic;
		Intent intent = new Intent(act, MusicPlayActivity.class);
		intent.putExtra("name", name);
		act.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play_activity);
		String name = getIntent().getExtras().getString("name");
		// Opened through viewActivity or after a process restart no lists were handed over: only
		// the bundled sounds are shown and there is nothing to download.
		if (mMusics == null) {
			mMusics = new Vector<MusicInfo>();
		}
		if (mAllMusics == null) {
			mAllMusics = new Vector<MusicInfo>();
		}
		initListView();
		txtdownload = (TextView) findViewById(R.id.btn_download_all_music);
		txtdownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The choice offered depends on downloadState at the moment of the tap. While a
				// download runs, option 0 stops it and any other choice leaves it running.
				// Otherwise option 0 starts downloadAllSound.
				new Thread() {

					@Override
					public void run() {
						if (downloadState == 1) {
							GridSelectActivity.showSelect(mThis, new GridSelectActivity.onDoneListener() {
								public void onDone(String value, int index) {
									switch (index) {
										case 0:
											downloadState = -1;
											break;
									}
								}
							}, new String[] { "中断下载", "继续下载" }, "正在下载中");
						} else {
							GridSelectActivity.showSelect(mThis, new GridSelectActivity.onDoneListener() {
								public void onDone(String value, int index) {
									switch (index) {
										case 0:
											downloadAllSound();
											break;
									}
								}
							}, new String[] { "确定下载,wifi无压力", "不下载了" }, "下载全部音乐文件");
						}
					}
				}.start();
			}
		});
		CommentPreView.find(this).init("music_" + name, name + "配音").show();
	}

	/**
	 * Counts each file by whether it exists after the attempt, not by the result of the download
	 * call, so a file already on disk counts as a success without being downloaded again.
	 */
	public void downloadAllSound() {
		new Thread() {
			public void run() {
				int succeeded = 0, failed = 0;
				downloadState = 1;
				for (MusicInfo sound : mAllMusics) {
					// The flag is checked only between files, so a stop request takes effect after
					// the current file is done, and the message shows the counts reached so far.
					if (downloadState == -1) {
						showDownloadInfo("下载中断\n下载成功" + succeeded + " 下载失败" + failed);
						return;
					}
					showDownloadInfo("下载" + sound.mFilename + "中\n下载成功" + succeeded + " 下载失败" + failed);
					BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_MUSIC, sound.mUrl, "", "");
					bt.setOutPutFileName(sound.mFilename);

					if (!bt.isExist(100)) {
						bt.downloadToFile();
					}
					if (bt.isExist(100)) {
						succeeded++;
					} else {
						MLOG.e(TAG, sound.mFilename);
						failed++;
					}

				}

				showDownloadInfo("下载完毕\n下载成功" + succeeded + " 下载失败" + failed);
				downloadState = -1;
			}

		}.start();
	}

	/**
	 * Called from the worker thread; the text is posted to the UI thread because views may only be
	 * changed there.
	 */
	public void showDownloadInfo(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				txtdownload.setText(text);
			}
		});
	}

	public void initListView() {
		showLoading(false);
		mlist = (ListView) findViewById(R.id.list_music);
		SoundAdapter sd = new SoundAdapter(mThis);
		// The list that was passed in comes first, then the two bundled sounds, which play from
		// the app's assets and have no URL.
		sd.addItems(mMusics);
		sd.addItem(new MusicInfo("德玛西亚万岁.ogg", "sound_dmxy.ogg", true));
		sd.addItem(new MusicInfo("五杀声音.ogg", "sound_kill.ogg", true));
		mlist.setAdapter(sd);
		sd.notifyDataSetChanged();
	}

	public void showLoading(boolean visible) {
		if (mContainWait == null) {
			mContainWait = (ViewGroup) this.findViewById(R.id.contian_music);
		}
		Utils.showLoading(mThis, mContainWait, mContainWait, visible);
	}

	/**
	 * Sets key and sid, which onCreate never reads, and leaves the static lists unchanged from any
	 * earlier view() call (empty when there was none).
	 */
	public static void viewActivity(Activity activity, String key, String heroname, String herosid) {
		Intent i = new Intent(activity, MusicPlayActivity.class);
		i.putExtra("key", key);
		i.putExtra("name", heroname);
		i.putExtra("sid", herosid);
		activity.startActivity(i);
	}

	/**
	 * Describes one sound either by a URL, stored in DIR under mFilename, or by an asset name. The
	 * asset constructor leaves mUrl null, and its isAssert argument is never read.
	 */
	public static class MusicInfo {
		private static final String DIR = BitmapToolkit.DIR_MUSIC;
		public String mUrl;
		public String mFilename;

		public String mAssertName = null;

		public MusicInfo(String filename, String url) {
			mUrl = url;
			mFilename = filename;
		}

		public MusicInfo(String filename, String assertname, boolean isAssert) {
			mFilename = filename;
			mAssertName = assertname;
		}

		public boolean isExist() {
			BitmapToolkit bt = new BitmapToolkit(DIR, mFilename);
			return bt.isExist();
		}

		public void playSound(Activity ac, TextView textview) {
			MLOG.d(TAG, "playSound " + mUrl);

			// A non-empty asset name takes priority over the URL, so asset entries always play
			// from music/ in the assets.
			if (mAssertName != null && mAssertName.length() > 0) {
				playAssert(ac, mAssertName, mFilename);
			} else {
				BitmapToolkit.playMp3ByUrl(ac, DIR, mUrl, mFilename, textview);
			}

		}

		/**
		 * Removes the stored copy under DIR and then plays again; for an asset entry the sound
		 * still plays from the assets.
		 */
		public void reDownloadSound(Activity ac, TextView textview) {
			deleteSound(mFilename);
			playSound(ac, textview);
		}

		public static void playSound(Activity ac, TextView textview, String url, String filename) {
			BitmapToolkit.playMp3ByUrl(ac, DIR, url, filename, textview);
		}

		public static void deleteSound(String name) {
			BitmapToolkit bt = new BitmapToolkit(DIR, name);
			bt.deletePic();
		}

		public static void playAssert(Context context, String assertname, String filename) {
			BitmapToolkit.playMp3(context, "music/" + assertname, filename);
		}

		public void copySountToSD(Context context, String filename) {
			byte[] mp3SoundByteArray = BitmapToolkit.getByteArrayFromAsserts(context, filename);
			if (mp3SoundByteArray != null) {
				BitmapToolkit bt = new BitmapToolkit(DIR, filename);
				bt.saveByte(mp3SoundByteArray);
			}
		}

	}

	/**
	 * Sets the stop flag so a running download loop ends before its next file instead of running
	 * on after the screen closes.
	 */
	protected void onDestroy() {
		downloadState = -1;
		super.onDestroy();
	}

	public class SoundAdapter extends AbsAdapter {

		public SoundAdapter(Context context) {
			super(context);
		}

		/**
		 * A fresh row is inflated on every call and convertView is never reused, so each row's
		 * listeners capture only that row's own MusicInfo, label and icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final MusicInfo music = (MusicInfo) getItem(position);
			View view = mInflater.inflate(R.layout.music_item, null);
			final TextView tv = (TextView) view.findViewById(R.id.label);

			final ImageView img = (ImageView) view.findViewById(R.id.sound);

			// The menu indices map in order to a new download and to setting the stored file at
			// DIR_MUSIC plus mFilename as the notification, ringtone or alarm sound; index 2, for
			// example, passes TYPE_RINGTONE.
			final View.OnClickListener onMusicMoreClick = new View.OnClickListener() {
				public void onClick(View v) {
					GridSelectActivity.showSelect(mThis, new GridSelectActivity.onDoneListener() {
						public void onDone(String value, int index) {
							switch (index) {
								case 0:
									music.reDownloadSound(mThis, tv);
									break;
								case 1:
									Utils.setSound(mThis, BitmapToolkit.DIR_MUSIC + music.mFilename, RingtoneManager.TYPE_NOTIFICATION);

									break;
								case 2:
									Utils.setSound(mThis, BitmapToolkit.DIR_MUSIC + music.mFilename, RingtoneManager.TYPE_RINGTONE);
									break;
								case 3:
									Utils.setSound(mThis, BitmapToolkit.DIR_MUSIC + music.mFilename, RingtoneManager.TYPE_ALARM);
									break;
							}
						}
					}, new String[] { "重新下载", "设成短信提示音", "设成来电提示音", "设成闹钟" });
				}
			};

			// The menu button is wired only when the file is already stored; otherwise the icon is
			// blanked and made unclickable.
			if (music.isExist()) {
				tv.setText(music.mFilename);
				img.setOnClickListener(onMusicMoreClick);
				img.setImageResource(R.drawable.btn_theme_next);
			} else {
				tv.setText(music.mFilename);
				img.setClickable(false);
				img.setImageResource(R.drawable.ic_null);
			}
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Existence is checked again on each tap, so a sound stored since the row was
					// built gains its menu button. The check runs before playSound, so a sound
					// fetched by this same tap gains the button only on a later tap or when the
					// row is rebuilt.
					if (music.isExist()) {
						tv.setText(music.mFilename);
						img.setOnClickListener(onMusicMoreClick);
						img.setImageResource(R.drawable.btn_theme_next);
					} else {
						tv.setText(music.mFilename);
						img.setClickable(false);
						img.setImageResource(R.drawable.ic_null);
					}
					music.playSound(mThis, tv);
				}
			});

			return view;
		}
	}
}
