/*
 * Shows a grid of pictures from the static mPictureList and opens the tapped one in
 * PictureFragmentActivity. Off Wi-Fi, viewActivity first asks for confirmation in a two-option
 * dialog and launches only when the first option is chosen.
 */
package com.velvono.common.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.velvono.abs.AbsActivity;
import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public class PictureGridActivity extends AbsActivity {

  private static Vector<NewsInfo> mPictureList;

  public static void viewActivity(Context context, String[] urls) {
    viewActivity(context, urls, 0);
  }

  public static void viewActivity(Context context, String[] urls, int index) {
    Vector<NewsInfo> pictureList = PictureFragmentActivity.StringToNewsInfo(context, urls);
    viewActivity(context, pictureList, index);
  }

  public static void viewActivity(Context context, Vector<NewsInfo> pictureList) {
    viewActivity(context, pictureList, 0);
  }

  /**
   * Choice 0 is the first dialog option; the other choice closes the dialog without launching.
   */
  public static void viewActivity(final Context context, final Vector<NewsInfo> pictureList, final int index) {
    if (!HttpToolkit.isWifiEnable(context)) {
      GridSelectActivity.showSelect(context, new GridSelectActivity.onDoneListener() {

        @Override
        public void onDone(String value, int choice) {
          if (choice == 0) {
            viewActivityDirect(context, pictureList, index);
          }
        }
      }, new String[] { "浏览", "取消" }, "非WIFI模式耗流量,确定浏览?");

    } else {
      viewActivityDirect(context, pictureList, index);
    }

  }

  private static void viewActivityDirect(Context context, Vector<NewsInfo> pictureList,
      int index) {
    // The list is passed statically, so it must be stored before the activity starts and onCreate
    // reads it.
    mPictureList = pictureList;
    Intent i = new Intent(context, PictureGridActivity.class);
    i.putExtra("index", index);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.picture_grid_activity);

    // A missing or empty list closes the screen with a toast.
    if (mPictureList == null || mPictureList.size() == 0) {
      finish();
      Utils.ToastShow(mThis, "木有图片");
      return;
    }
    
    PictureGridView grid = (PictureGridView) findViewById(R.id.grid_picture);
    grid.initPictureView(R.id.view_loading, mThis, null);

    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Ad items go to SelfAdManager first. If it handles the click, only an analytics event is
        // logged.
        NewsInfo info = (NewsInfo) parent.getItemAtPosition(index);
        // 判断点击广告
        if (SelfAdManager.instance(mThis).onClickAD(info)) {
          // 统计
          UMengUtil.onEvent(mThis, "native_click", info.mName);
          return;
        }
        // An item whose mObject is set opens that nested list, which must be a Vector<NewsInfo>,
        // from its start. Otherwise the grid list opens at the tapped position, which lines up
        // with mPictureList only when the grid shows that list in order.
        if (info.mObject != null) {
          PictureFragmentActivity.viewActivity(mThis, (Vector<NewsInfo>) info.mObject);
        } else {
          PictureFragmentActivity.viewActivity(mThis, mPictureList, index);
        }
      }
    });
    // The list is given to the grid after the click listener is in place.
    grid.onLoadDone(mPictureList);

  }

}
