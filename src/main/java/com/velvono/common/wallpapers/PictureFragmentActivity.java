/*
 * Shows a full-screen, swipeable viewer for a picture list handed over through the static
 * mPictureList, which the viewActivity overloads set just before starting the activity. Each
 * ViewPager page is a ViewFragment that reads its picture from that list by position and shows it
 * in a SinglePictureView. Fragments are registered in a static vector, so their views are recycled
 * when the pager drops them and again on destroy. Selecting a page runs initView, which sets
 * mPictureInfo, the comment panel, the page counter and the video button. The wallpaper button and
 * the share action both use the locally cached file of mPictureInfo.
 */
package com.velvono.common.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.velvono.abs.AbsActivity;
import com.velvono.common.R;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.umeng.UMengShareUtil;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.Utils;
import com.velvono.common.video.VideoControl;

import java.io.File;
import java.util.Vector;

public class PictureFragmentActivity extends AbsActivity implements ViewPager.OnPageChangeListener ,
    View.OnClickListener{

  private static final String TAG = "PictureFragmentActivity";
  /**
   * Shared with ViewFragment.onCreateView, which indexes it by page number. It outlives the
   * activity and is replaced on each launch.
   */
  private static Vector<NewsInfo> mPictureList;
  AQuery mAQuery;
  private MyAdapter mAdapter;
  private ViewPager mPager;

  /**
   * Makes one NewsInfo per URL, with mIcon set to the URL and mCompareFloat to its position (0, 1,
   * 2…).
   */
  public static Vector<NewsInfo> StringToNewsInfo(Context context, String[] urls) {
    Vector<NewsInfo> infos = new Vector<NewsInfo>();
    for (int i = 0; i < urls.length; i++) {
      String url = urls[i];
      NewsInfo info = new NewsInfo();
      info.mIcon = url;
      info.mCompareFloat = i;
      infos.add(info);
    }
    return infos;
  }

  public static void viewActivity(Context context, String[] urls) {
    viewActivity(context, urls, 0);
  }
  
  public static void viewActivity(Context context, String url) {
    viewActivity(context, new String[] { url }, 0);
  }

  public static void viewActivity(Context context, String[] urls, int index) {
    Vector<NewsInfo> pictureList = StringToNewsInfo(context, urls);
    viewActivity(context, pictureList, index);
  }

  public static void viewActivity(Context context, Vector<NewsInfo> pictureList) {
    viewActivity(context, pictureList, 0);
  }

  /**
   * The list is stored statically rather than in the Intent; only the start index travels as the
   * "index" extra. The list must therefore be set before onCreate runs.
   */
  public static void viewActivity(Context context, Vector<NewsInfo> pictureList, int index) {
    mPictureList = pictureList;
    Intent i = new Intent(context, PictureFragmentActivity.class);
    i.putExtra("index", index);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.picture_fragment_activity);
    mAQuery = new AQuery(mThis);
    // getExtras is expected to be non-null; a launch through viewActivity always puts "index".
    int index = getIntent().getExtras().getInt("index", 0);
    // A missing or empty list closes the viewer with a toast instead of building an empty pager.
    if (mPictureList == null || mPictureList.size() == 0) {
      finish();
      Utils.ToastShow(mThis, "木有图片");
      return;
    }
    

    // The page count is fixed at the list size when the adapter is built.
    mAdapter = new MyAdapter(getSupportFragmentManager(), mPictureList.size());
    mPager = (ViewPager) findViewById(R.id.picture_pager);
    // Keeps one page on each side alive. Pages further away go through destroyItem, which recycles
    // their picture views.
    mPager.setOffscreenPageLimit(1);
    mPager.setAdapter(mAdapter);

    mPager.setOnPageChangeListener(this);
    needAd = false;
    findViewById(R.id.btn_wallpaper).setOnClickListener(this);
    
    // initView is called directly for the starting page rather than waiting for a page-change
    // callback.
    mPager.setCurrentItem(index);
    initView(index);

    if (!ConfigHelper.isVIP(mThis)) {
      mADmgr.showInterstitial();
    }
  }

  private NewsInfo mPictureInfo;

  /**
   * The mPictureInfo set here is read later by the share and wallpaper handlers, so they act on
   * the page last selected.
   */
  private void initView(int index) {
    mPictureInfo = mPictureList.get(index);
    showVideoBtn(mPictureInfo);
    final String title = Utils.exist(mPictureInfo.mName, CommentPreView.TITLE_COMMENT);
    String key = Utils.exist(mPictureInfo.mKey, mPictureInfo.mIcon);
    CommentPreView.find(mThis).init(key, title).show();
    CommentPreView.find(mThis).initLikedHistory(mPictureInfo.getType(),
        mPictureInfo.mOriginName, mPictureInfo.mIcon);
    // The counter is 1-based. The int sum is evaluated before the string concatenation, so index 0
    // of 5 shows "1/5".
    mAQuery.id(R.id.btn_index).text(index + 1 + "/" + mPictureList.size());
    CommentPreView.find(mThis).setOnScreenShotClick(new View.OnClickListener() {
      
      @Override
      public void onClick(View view) {
        // Uses the file AQuery has cached for the picture URL. If it is not cached, a failure
        // toast appears and nothing is shared.
        File file = mAQuery.getCachedFile(mPictureInfo.mIcon);
        if (file == null || !file.exists()) {
          Utils.ToastShow(mThis, "分享失败,图片不存在");
          return;
        }
        UMengShareUtil.share(file.getAbsolutePath(), RegexParser.removeAllHTML(title) + ConfigHelper.getShareTxt(mThis));
      }
    }, "分享");
  }

  /**
   * Creates a new ViewFragment for each position and recycles its view when the pager destroys the
   * item.
   */
  public static class MyAdapter extends FragmentPagerAdapter {
    private int mSum;

    public MyAdapter(FragmentManager fm, int sum) {
      super(fm);
      this.mSum = sum;
    }

    @Override
    public int getCount() {
      return mSum;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      MLOG.d(TAG, "destroyItem " + position);
      // Only ViewFragment items are recycled. finalize is called directly to release the
      // SinglePictureView.
      if (object == null || !(object instanceof ViewFragment)) {
        return;
      }

      ((ViewFragment) object).finalize();

    }

    @Override
    public Fragment getItem(int position) {
      MLOG.d(TAG, "get " + position + " start");
      Fragment f = ViewFragment.newInstance(position);
      MLOG.d(TAG, "get " + position + " end");
      return f;
    }
  }

  public static class ViewFragment extends Fragment {

    // 缓存池使用引用
    static Vector<ViewFragment> AllViewFragmetns;
    /**
     * Page position, read from the "num" argument in onCreate; it is 0 when arguments are missing.
     */
    int mNum;

    private SinglePictureView mPictureView;

    /**
     * Every created fragment is added to AllViewFragmetns so onDestroy can recycle them all.
     */
    static ViewFragment newInstance(int num) {
      if (AllViewFragmetns == null) {
        AllViewFragmetns = new Vector<ViewFragment>();
      }
      ViewFragment f = new ViewFragment();

      AllViewFragmetns.add(f);

      // Supply num input as an argument.
      Bundle args = new Bundle();
      args.putInt("num", num);
      f.setArguments(args);

      return f;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mNum = getArguments() != null ? getArguments().getInt("num") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // A null container means there is no parent to attach to, so no view is built.
      if (container == null) {
        return null;
      }
      MLOG.d(TAG, "onCreateView: " + mNum);
      // Reads the shared static list, so it depends on mPictureList still holding the list the
      // adapter was sized from.
      NewsInfo picInfo = mPictureList.get(mNum);

      if (picInfo != null) {
        mPictureView = new SinglePictureView(getActivity(), picInfo);
        return mPictureView;
      }

      return null;
    }

    /**
     * Recycles the picture view. If onCreateView never ran, mPictureView is null and the resulting
     * exception is caught and ignored.
     */
    @Override
    public void finalize() {
      try {
        mPictureView.recycle();
      }
      catch (Exception e) {
      }
      catch (Throwable e) {
        e.printStackTrace();
      }

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Recycles every fragment this viewer created and clears the registry, so the next launch
    // starts empty.
    if(ViewFragment.AllViewFragmetns!=null){
      for (ViewFragment v : ViewFragment.AllViewFragmetns) {
        v.finalize();
      }
      ViewFragment.AllViewFragmetns.clear();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
  
  public void onPageSelected(int position) {
    initView(position);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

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
  }
  @Override protected void onStop() {
    super.onStop();
  }
  /** 按下按钮 */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back is consumed when hideFullScreen returns true; otherwise the normal back handling
      // runs.
      if (hideFullScreen(mThis)) {
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  /** 视频功能 */
  public void showVideoBtn(final NewsInfo info) {
    // Shown only when mVideoUrl contains "video". The search query is the URL with every "video"
    // removed plus the original name, so "videoabc" with name X searches for "abc X".
    TextView video = (TextView) findViewById(R.id.btn_video);
    Utils.setGone(video, !Utils.contain(info.mVideoUrl, "video"));
    if (Utils.contain(info.mVideoUrl, "video")) {
      video.setText("查看皮肤视频");
      video.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          VideoControl.view(mThis, VideoControl.TYPE_GET_SEARCH_VIDEO, info.mVideoUrl.replace("video", "") + " " + info.mOriginName, "", "null");
        }
      });
    }
  }

  @Override
  public void onClick(View v) {
    // Copies the cached image into BitmapToolkit.DIR_SAVED as the cached file name plus ".jpg",
    // reports the path and opens it in a viewer. Without a cached file, only a failure toast
    // appears.
    if(v.getId()==R.id.btn_wallpaper){
      File wallpaper = mAQuery.getCachedFile(mPictureInfo.mIcon);
      if(wallpaper!=null && wallpaper.exists() ){
        BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_SAVED, wallpaper.getName() + ".jpg");
        bt.saveByte(BitmapToolkit.getBytesFromFile(wallpaper.getAbsolutePath()));
        Utils.ToastShow(mThis, "文件已经保存在" + bt.getAbsolutePath());
        // 显示
        BitmapToolkit.viewLocalImage(mThis, bt.getAbsolutePath());
      }else{
        Utils.ToastShow(mThis, "保存失败");
      }
      
    }
    
  }
}
