/*
 * Shows a comment box for one topic key, either as a short preview or as a full comment list with
 * an input field, chosen by the view's own layout height. init picks the key and title and
 * inflates the child layout once, binding click handlers that read the current fields when
 * clicked. show then asks CommentApi for the topic's comments and fills in the count, the first
 * comment and, in the full layout, the list. LikedHistory posts a JSON praise entry to a topic,
 * and toNewsInfo reads one back.
 */
package com.velvono.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.velvono.common.R;
import com.velvono.common.umeng.UMengShareUtil;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.MyUMComment;
import com.velvono.common.wallpapers.UMCommentListActivity;
import com.sohu.changyan.CommentApi;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.List;

import org.json.JSONObject;

public class CommentPreView extends LinearLayout {
  public static final String TITLE_CHAT = "撸友杂谈";
  public static final String TITLE_COMMENT = "评论";
  public static final String TITLE_COMIUNICATE = "经验交流";
  private String mTitle;
  private String mKey;
  private ViewGroup mCommentList;
  public Activity mActivity = null;
  private String mShareExif = "";
  private AQuery mAQuery;
  /**
   * False when init is called again with the same key, so reset and show leave the displayed state
   * alone.
   */
  private boolean needShow = true;
  /** 布局参数 */
  public int LayoutID = 0;
  private Runnable onClickAnyThing;

  public CommentPreView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CommentPreView(Context context) {
    super(context);
  }

  /**
   * The view must exist in the activity's layout under R.id.comment_preview; the activity passed
   * in is the one used for sharing and API calls.
   */
  public static CommentPreView find(Activity act) {
    CommentPreView result = (CommentPreView) act.findViewById(R.id.comment_preview);
    result.mActivity = act;
    return result;
  }

  public static CommentPreView find(View view) {
    CommentPreView result = (CommentPreView) view.findViewById(R.id.comment_preview);
    // A plain view has no activity, so the one held by the UMengSnsUtil singleton is used instead.
    result.mActivity = UMengSnsUtil.instance().getActivity();
    return result;
  }

  /**
   * Loads only the topic summary, not its comments. The text view is changed only when the sum is
   * above zero; with zero comments it keeps its text and compound drawables. The drawables are
   * cleared so that only the count shows.
   */
  public static void getCount(Activity act, final TextView tv, String key) {
    CommentApi.loadTopic(act, key, new CyanRequestListener<TopicLoadResp>() {
      @Override
      public void onRequestSucceeded(TopicLoadResp topicLoadResp) {
        long topic_id = topicLoadResp.topic_id;
        if (topicLoadResp != null) {
          MLOG.d(TAG, "getComment" + topicLoadResp.cmt_sum);
          if (topicLoadResp.cmt_sum > 0) {
            tv.setText(Utils.getCountStr(topicLoadResp.cmt_sum) + " ");
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          }
        }
      }

      @Override
      public void onRequestFailed(CyanException e) {

      }
    });
  }

  public void changeLike() {

  }

  public CommentPreView init(String key, String title) {
    return init(key, title, null, null);
  }

  public CommentPreView init(String key, String title, String shareExif) {
    return init(key, title, null, shareExif);
  }
  /**
   * Passed to LikedHistory.doPostFave on a like click; reset sets it back to 0.
   */
  private int mLikeCount = 0;

  /**
   * Example: init("a", ...) followed by init("a", ...) sets needShow to false the second time, so
   * neither reset nor show redraws. A following init("b", ...) sets it to true again. A null
   * shareExif keeps the earlier suffix, but commentHint is overwritten on every call, null
   * included.
   */
  public CommentPreView init(String key, String title, String commentHint, String shareExif) {
    needShow = true;
    if (mKey != null && key != null) {
      if (mKey.equals(key)) {
        needShow = false;
      }
    }

    if (shareExif != null) {
      mShareExif = shareExif;
    }
    mKey = key;
    mTitle = title;
    mCommentHint = commentHint;
    // The child layout and its listeners are built only on the first call. Later calls change only
    // the fields that the listeners read at click time.
    if (getChildCount() == 0) {
      mAQuery = new AQuery(this);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      // getLayoutParams must already be set, as it is when this view comes from an XML layout.
      // Only the full-height case gets the input box and list, through initCommentListView.
      if (getLayoutParams().height == LayoutParams.MATCH_PARENT) {
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        addView(LayoutInflater.from(getContext()).inflate(R.layout.umcomment_list, null), lp);
        initCommentListView();
      } else if (LayoutID != 0) {
        addView(LayoutInflater.from(getContext()).inflate(LayoutID, null), lp);
      } else {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.umcomment_preview, null), lp);
      }
      mAQuery.id(R.id.txt_comment).clicked(new OnClickListener() {
        @Override
        public void onClick(View v) {
          viewCommentList();
          doOnClickAnyThing();
        }
      });
      mAQuery.id(R.id.contain_comment).clicked(new OnClickListener() {
        @Override
        public void onClick(View v) {
          UMengSnsUtil.init(mActivity);
          // Share text is the title, then the share suffix, then the configured share text.
          UMengShareUtil.tackScreenAndShare(mActivity, mTitle + mShareExif + ConfigHelper.getShareTxt(getContext()));
          doOnClickAnyThing();
        }
      });
      mAQuery.id(R.id.contain_like).clicked(new OnClickListener() {
        @Override
        public void onClick(View v) {
          changeLike();
          // mLikedHistory is null unless initLikedHistory was called after the last reset, so a
          // like click only runs changeLike and the any-thing callback.
          if (mLikedHistory != null) {
            mLikedHistory.doPostFave(mLikeCount);
          }
          doOnClickAnyThing();
        }
      });
    }
    if (needShow) {
      reset();
    }
    return this;
  }

  /**
   * Call after init, because reset, which init runs for a new key, sets mLikedHistory back to
   * null.
   */
  public void initLikedHistory(String key, String name, String url) {
    mLikedHistory = new LikedHistory(key, name, url);
  }

  /**
   * Replaces the share handler that init bound, so it needs init to have created mAQuery first.
   */
  public void setOnScreenShotClick(View.OnClickListener oc, String btnTxt) {
    mAQuery.id(R.id.contain_comment).clicked(oc);
    mAQuery.id(R.id.txt_comment_count).text(btnTxt);
  }

  private void doOnClickAnyThing() {
    if (onClickAnyThing != null) {
      onClickAnyThing.run();
    }
  }

  public void setOnClickAnyThingListener(Runnable run) {
    onClickAnyThing = run;
  }

  /**
   * Restores the labels for the current title, clears the like count and heart icon, and drops any
   * LikedHistory, so state from the previous key does not carry over.
   */
  public void reset() {
    mAQuery.id(R.id.txt_comment_count).text(Utils.s(getContext(), R.string.dlg_screenshot));
    mAQuery.id(R.id.txt_comment).text(Html.fromHtml(mTitle));
    mAQuery.id(R.id.txt_like_count).text("");
    mLikeCount = 0;
    mAQuery.id(R.id.img_like).image(R.drawable.icon_heart_circle);
    mLikedHistory = null;
  }

  public void show() {
    if (needShow) {
      Utils.setGone(this, false);
      // With no wifi the view is still made visible, but no request is sent and the labels keep
      // their reset values.
      boolean network = HttpToolkit.isWifiEnable(getContext());
      // 仅wifi才显示评论数
      if (network) {
        // The like container is disabled until the request ends, and it is tagged with the key
        // being fetched.
        mAQuery.id(R.id.contain_like).enabled(false);
        mAQuery.id(R.id.contain_like).getView().setTag(mKey);
        MLOG.d(TAG, "getComment" + mKey);
        CommentApi.getTopicComments(mActivity, mKey, 0, new CyanRequestListener<TopicCommentsResp>() {
          @Override
          public void onRequestSucceeded(TopicCommentsResp entity) {
            mAQuery.id(R.id.contain_like).enabled(true);
            if (entity != null) {
              // If init switched to another key while this request was in flight, the tag no
              // longer matches mKey and the stale response is dropped.
              String originKey = mAQuery.id(R.id.contain_like).getView().getTag().toString();
              if (!originKey.equals(mKey)) {
                return;
              }

              if (entity.cmt_sum >= 0) {
                MLOG.d(TAG, "c" + entity.cmt_sum);
                // With no comments the label falls back to the title. Otherwise it becomes the
                // first commenter's coloured nickname, a colon, and that comment's display
                // content.
                String firstComment = mTitle;
                if (entity.cmt_sum > 0) {
                  MyUMComment muc = new MyUMComment(entity.comments.get(0));
                  firstComment = StyleUtil.getColorFont(muc.mUMComment.passport.nickname, false) + ":";
                  firstComment += muc.getDisplayContent();
                }
                List<Comment> comments = entity.comments;
                // mCommentList is set only in the full-height layout, so the preview layout skips
                // rebuilding the list. Each item shows its coloured time, a line break, then the
                // nickname and content.
                if (mCommentList != null && comments != null && comments.size() > 0) {
                  mCommentList.removeAllViews();
                  OnClickListener oc = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      viewCommentList();
                    }
                  };
                  for (Comment item : comments) {
                    MyUMComment muc = new MyUMComment(item);
                    String time = StyleUtil.getColorChengFont(muc.mTime, true);
                    String comment = StyleUtil.getColorFont(muc.mUMComment.passport.nickname, false) + ":";
                    comment += getCommentContent(muc);
                    TextView tv = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.text_item_smaller, null);
                    tv.setText(Html.fromHtml(time + "<br>" + comment));
                    mCommentList.addView(tv);
                  }
                  // The scroll container goes back to the top, so the newest list is seen from its
                  // first item.
                  findViewById(R.id.contain_scroll).scrollTo(0, 0);
                }
                update(entity, firstComment);
              }
            }
          }

          @Override
          public void onRequestFailed(CyanException e) {
            mAQuery.id(R.id.contain_like).enabled(true);
            Utils.ToastShow(getContext(), e.error_msg);
          }
        });
      }
    }
  }

  /**
   * In debug builds the text from MyUMComment.getHideContent is added after the description.
   */
  private String getCommentContent(MyUMComment um) {
    String result = um.mDes;
    if (ConfigHelper.isDebug()) {
      result += MyUMComment.getHideContent(result);
    }
    return result;
  }

  /**
   * The count label changes only for a positive sum; a zero sum keeps the reset label.
   */
  public void update(TopicCommentsResp entity, String firstComment) {
    if (entity != null) {
      int count = entity.cmt_sum;
      if (count > 0) {
        mAQuery.id(R.id.txt_comment_count).text(Utils.getCountStr(count));
      }
      if (firstComment != null) {
        mAQuery.id(R.id.txt_comment).text(Html.fromHtml(firstComment));
      }
    }
  }

  /**
   * Posts one praise entry, made of the name and image URL, to a topic unless a comment containing
   * the name is already there.
   */
  public static class LikedHistory {
    private int mCount;

    /**
     * Reverses getPraiseContent: both name and description come from "name". The like suffix
     * appears only when likeCount is positive, and a missing likeCount reads as 0.
     */
    public static NewsInfo toNewsInfo(JSONObject jobj) {
      NewsInfo info = new NewsInfo();
      info.mName = jobj.optString("name");
      info.mIcon = jobj.optString("img");
      info.mDes = jobj.optString("name");
      int count = jobj.optInt("likeCount");
      if (count > 0) {
        info.mBtnDes = "<br>" + count + "人赞过";
      } else {
        info.mBtnDes = "";
      }
      return info;
    }

    private String getPraiseContent(int count) {
      JSONObject jobj = null;
      try {
        jobj = new JSONObject();
        jobj.put("name", mName);
        jobj.put("img", mImageUrl);
        // likeCount is left out when the count is not positive, and toNewsInfo then shows no
        // suffix.
        if (count > 0) {
          jobj.put("likeCount", count);
        }
      } catch (Exception e) {
      }
      return jobj.toString();
    }

    private String mUMKey;
    private String mName;
    private String mImageUrl;

    public LikedHistory(String key, String name, String url) {
      mUMKey = key;
      mName = name;
      mImageUrl = url;
    }

    public void doPostFave(int count) {
      mCount = count;

      {
        UMengSnsUtil.instance().getComments(mUMKey, new CyanRequestListener<TopicCommentsResp>() {
          @Override
          public void onRequestSucceeded(TopicCommentsResp topicCommentsResp) {
            // A post is made only when the topic already has comments and none of them has mName
            // in its content. A topic with a sum of zero gets no post.
            if (topicCommentsResp != null && topicCommentsResp.cmt_sum != 0) {
              boolean isExist = false;
              for (Comment item : topicCommentsResp.comments) {
                if (item.content != null && item.content.contains(mName)) {
                  isExist = true;
                  break;
                }
              }
              if (!isExist) {
                UMengSnsUtil.instance().postComment(mUMKey, "json:" + getPraiseContent(mCount));
              }
            }
          }

          @Override
          public void onRequestFailed(CyanException e) {

          }
        }, 0);
      }
    }
  }

  private SearchFeature mSearchFeature;
  private String mCommentHint;
  private LikedHistory mLikedHistory;

  private void initCommentListView() {
    mSearchFeature = (SearchFeature) findViewById(R.id.edit_input);
    // Typing, like the clicks, fires the any-thing callback.
    mSearchFeature.initView(getContext(), null, "说点啥把", "评论", false);
    mSearchFeature.setOnTextChange(new Runnable() {
      @Override
      public void run() {
        doOnClickAnyThing();
      }
    });
    mSearchFeature.setSelectClick(new SearchFeature.onSelectClick() {
      @Override
      public void onSelectClick(SearchFeature search) {
        String value = search.getContent();
        // Empty input shows a toast and sends nothing.
        if (value == null || value.length() == 0) {
          Utils.ToastShow(getContext(), "内容不能为空");
          return;
        }
        String sys = Utils.getSystemInfo(getContext(), ";");
        // The text is posted with MyUMComment.createHideContent of the semicolon-joined system
        // info added after it.
        postComment(getContext(), mKey, value + MyUMComment.createHideContent(sys));
      }
    });
    mCommentList = (ViewGroup) findViewById(R.id.contain_comments);

    // Refresh reruns show, which does nothing while needShow is false.
    findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        show();
      }
    });
  }

  private void postComment(Context context, String key, String value) {
    // Input stays disabled until the post ends; on error it is enabled again (the error is
    // toasted on the way) so the user can retry.
    mSearchFeature.setSearchEnable(false);
    UMengSnsUtil.instance().postComment(key, value, new CallBack() {
      @Override
      public void success() {
        mSearchFeature.hideKeyboard();
        mSearchFeature.setSearchEnable(true);
      }

      @Override
      public void error(CyanException e) {
        mSearchFeature.setSearchEnable(true);
      }
    });

  }

  /**
   * The hint is passed only when it is longer than two characters. FLAG_ACTIVITY_NEW_TASK is set
   * because getContext may not be an Activity.
   */
  public void viewCommentList() {
    Intent i = new Intent(getContext(), UMCommentListActivity.class);
    i.putExtra("key", mKey);
    i.putExtra("title", mTitle);
    if (mCommentHint != null && mCommentHint.length() > 2) {
      i.putExtra("hint", mCommentHint);
    }
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getContext().startActivity(i);
  }

  public void setNoPadding() {
    // The cast needs contain_wrap to sit in a LinearLayout; both its margins and its padding are
    // zeroed.
    View containWarp = findViewById(R.id.contain_wrap);
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)containWarp.getLayoutParams();
    lp.setMargins(0, 0, 0, 0);
    containWarp.setLayoutParams(lp);
    containWarp.setPadding(0, 0, 0, 0);
  }

  public static final String TAG = "CommentPreView";

  /**
   * 在右侧显示一个收藏图片
   */
  public ImageView setOnFavClickListener(OnClickListener oc) {
    // Utils.setParentVisibility is called with VISIBLE on the icon before the listener is set.
    ImageView fav = (ImageView) findViewById(R.id.icon_fav);
    Utils.setParentVisibility(fav, View.VISIBLE);
    fav.setOnClickListener(oc);
    return fav;
  }
}
