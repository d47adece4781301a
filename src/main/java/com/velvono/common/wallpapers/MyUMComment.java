/*
 * Wraps one comment entity from the comment SDK as a NewsInfo, copying author, text, time, likes,
 * attachments and replies into fields, and renders them as small HTML strings. Text containing the
 * marker "json:{" is treated as structured data. It is parsed lazily into a cached JSONObject and
 * shown as a formatted card instead of plain text. getDisplayContent runs getOriginContent, swaps
 * the emoji token, trims to 200 characters and styles [@name@] mentions, then caches the result.
 * banUser checks the author name and a normalized copy of the text against keyword lists. On a hit
 * it marks the comment deleted and queues a ban request for its author through MultiTaskMng.
 */
package com.velvono.common.wallpapers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.ManifestMetaData;
import com.velvono.common.utils.MultiTaskMng;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.sohu.cyan.android.sdk.entity.Attachment;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUMComment extends NewsInfo {

  private static final String TAG = "MyUMComment";
  public Comment mUMComment;
  
  public long mID;
  public long mUserID;
  public int mReplayCount;
  public int mPraiseCount;
  boolean mTOP;

  ArrayList<Attachment> mAttachments;   // 图片
  ArrayList<Comment> mComments; // 回复的评论
  private final String fightFormat = "<font color=\"#1f688a\">name <small>查看战斗力</small></font><br><font color=\"#cc5428\">擅长 pos</font><br>value";
  private static final String FLAG = "<br/>→";
  /**
   * Copies the SDK entity into NewsInfo fields. comments must be non-null, because its size
   * becomes mReplayCount. create_time goes to Date, so it is read as epoch milliseconds and
   * formatted as yyyy-MM-dd HH:mm in the default locale.
   */
  public MyUMComment(Comment um) {
    mUMComment = um;
    mID = mUMComment.comment_id;
    mIcon = mUMComment.passport.img_url;
    mUserID = mUMComment.passport.user_id;
    mName = mUMComment.passport.nickname;
    mDes = mUMComment.content;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    mTime = sdf.format(new Date(mUMComment.create_time));
    mPraiseCount = mUMComment.support_count;
    mTOP = mUMComment.top;
    mAttachments = mUMComment.attachments; // 图片附件
    // 留言列表
    mComments = mUMComment.comments;
    mReplayCount = mComments.size();
  }

  /**
   * Builds a local comment holding only a name and text. Ids, counts, attachments and replies keep
   * their defaults, so mComments is null and the reply helpers return "" or null.
   */
  public MyUMComment(String name, String text) {
    mUMComment = new Comment();
    mDes = text;
    mUMComment.passport.nickname = name;
  }

  /**
   * Walks mComments from the last entry to the first and skips JSON replies. Kept replies are
   * numbered from 1, so skipped ones leave no gap: replies A, json, B give "1 B" then "2 A".
   * Returns "" when there are no replies.
   */
  public String getReplyList() {
    String result = "";

    if (mComments != null) {
      int index = 1;
      for (int i = mComments.size() - 1; i >= 0; i--) {
        Comment cm = mComments.get(i);
        if (cm.content.contains("json:{")) {
          continue;
        }
        result = JsonUtils.addFilter(result, StyleUtil.getColorHtml(index + " ", "#888888", -1)
            + StyleUtil.getColorFont(cm.passport.nickname + ":", false) + cm.content, "<br>");
        index++;

      }
    }

    return result;
  }

  public boolean isShowMore;

  public String getAttachImage() {
    return mAttachments != null && mAttachments.size() > 0 ? mAttachments.get(0).url : null;
  }

  /**
   * URL of the first reply, in list order, that has any attachment. Null when no reply has one or
   * mComments is null.
   */
  public String getReplyAttachImage() {
    String result = null;
    if (mComments != null) {
      for (Comment cm : mComments) {
        if (cm.attachments.size() > 0) {
          result = cm.attachments.get(0).url;
          break;
        }
      }
    } else {
      return null;
    }

    return result;
  }

  /**
   * Parses the first reply carrying the "json:{" marker with desToJobj. Null when none matches or
   * there are no replies.
   */
  public JSONObject getReplyItemGroup() {
    JSONObject result = null;
    if (mComments != null) {
      for (Comment cm : mComments) {
        if (cm.content.contains("json:{")) {
          result = desToJobj(cm.content);
          break;
        }
      }
    } else {
      return null;
    }
    return result;
  }

  public String getuid() {
    return String.valueOf(mUMComment.passport.user_id);
  }
  private String mBaseUrl;

  /**
   * The app key is read from manifest meta-data once, and the template is cached in mBaseUrl.
   * Callers swap its literal "uid" segment for a real id.
   */
  private String getDeleteUrlbase(Context context) {
    if (mBaseUrl == null) {
      mBaseUrl = "http://api.umsns.com/users/update/" + ManifestMetaData.getString(context, "UMENG_APPKEY") + "/uid/?ban=1";
    }
    return mBaseUrl;
  }

  /**
   * String.replace substitutes every occurrence of "uid" in the template with this comment's
   * author id.
   */
  public String deleteUrl(Context context) {
    return getDeleteUrlbase(context).replace("uid", getuid());

  }

  public String getDelUrl(Context context, String inuid) {
    return getDeleteUrlbase(context).replace("uid", inuid);
  }
  
  public boolean isGril(){
    return false;
  }

  public int getSexResource() {
    return isGril() ? R.drawable.icon_femail : R.drawable.icon_mail;
  }

  public boolean isJson() {
    return mDes.contains("json:{");
  }

  /**
   * Packs getReplyKey and getReplyDes into {key, des}. Exceptions are dropped, so a field that
   * failed is simply absent.
   */
  public JSONObject getJsonInfo(String mkey, String titl) {
    JSONObject jobj = new JSONObject();
    try {
      jobj.put("key", getReplyKey(mkey));
      jobj.put("des", getReplyDes(mkey, titl));
    }
    catch (Exception e) {
    }

    return jobj;
  }

  /**
   * 回复 key
   */
  public String getReplyKey(String key) {
    Log.i(TAG, "key" + key.length() + " text" + mDes.length());
    // The key is the prefix plus the comment text, capped at 140 characters. A 20-character key
    // and 150-character text give 170, cut to the first 140.
    int max = 140;
    String result = key + mDes;
    if (result.length() > max) {
      result = result.substring(0, max);
    }
    return result;
  }

  /**
   * Calling this fills the getDisplayContent cache and sets isShowMore as a side effect.
   */
  public String getReplyDes(String key, String parentTitle) {
    return StyleUtil.getColorFont(parentTitle + "<br>---<small>" + mUMComment.passport.nickname + ":", false) + getDisplayContent() + "</small>";
  }

  JSONObject jobj;

  /**
   * Parses mDes once and keeps it in jobj; returns null without parsing when the marker is absent.
   * A malformed body is cached as an empty object, not null.
   */
  public JSONObject getJObj() {
    if (!isJson()) {
      return null;
    }
    if (jobj == null) {
      jobj = desToJobj(mDes);
    }
    return jobj;
  }

  /**
   * Strips every "json:" substring and parses the rest; a parse failure yields an empty
   * JSONObject. Example: json:{"name":"a"} becomes {"name":"a"}.
   */
  private JSONObject desToJobj(String des) {
    JSONObject result = new JSONObject();
    try {
      result = new JSONObject(des.replace("json:", ""));
    }
    catch (Exception e) {
    }
    return result;
  }

  /**
   * optString returns "" for a missing key, so a missing field and non-JSON text both give "".
   */
  public String getServerName() {
    String result = "";
    try {
      if (getJObj() != null) {
        result = getJObj().optString("server");
      }
    }
    catch (Exception e) {
    }
    return result;
  }

  public String getName() {
    String result = "";
    try {
      if (getJObj() != null) {
        result = getJObj().optString("name");
      }
    }
    catch (Exception e) {
    }
    return result;
  }

  /**
   * 长度缩减
   */
  private String mContent;

  private String mDisplayContent = null;

  /**
   * Computed once: later calls return mDisplayContent when Utils.exist accepts it, so isShowMore
   * keeps its first-pass value. A 250-character text is cut to its first 200 characters and sets
   * isShowMore to true.
   */
  public String getDisplayContent() {
    if (Utils.exist(mDisplayContent)) {
      return mDisplayContent;
    }

    initDisplayContent();
    // 过长
    if (mContent.length() > 200) {
      isShowMore = true;
      mContent = mContent.substring(0, 200);
    } else {
      isShowMore = false;
    }

    mDisplayContent = formatName(mContent);
    return mDisplayContent;
  }

  /**
   * 获取格式化的 内容
   */
  public String getFormatedContent() {
    return formatName(mDes);
  }

  /**
   * 名字格式化
   */
  private String formatName(String content) {
    // Turns mention tags into colored spans: "[@Bob@]" becomes Bob inside a font tag with color
    // #1f688a.
    return content.replace("[@", "<font color=\"#1f688a\">").replace("@]", "</font>");
  }

  public int mCommentCount = -1;
  public String mCommentFirst = null;

  public static String getReplyFormat(String name, String content, String edit) {
    if (content != null && content.length() > 0) {
      String format = "<br/>→[@name@]：content";
      String comment = format.replace("content", content).replace("name", name);
      edit += comment;
    }
    return edit;
  }

  public void initDisplayContent() {
    // Must run before getDisplayContent reads mContent. It replaces the arrow emoji token with the
    // arrow character.
    mContent = getOriginContent().replace("[emoji:2192]", "→");
  }

  /**
   * Returns what Utils.getSubString takes between "<hide c=" and ">" in the input, or "" when it
   * yields null.
   */
  public static String getHideContent(String in) {
    String reuslt = Utils.getSubString(in, "<hide c=", ">", false);
    if (reuslt == null) {
      reuslt = "";
    }
    return reuslt;
  }

  /**
   * Wraps the input in a hide tag: x gives <hide c="x">.
   */
  public static String createHideContent(String in){
    return "<hide c=\"" + in + "\">";
  }
  
  /**
   * 攻略交互需要提取数据
   */
  public Vector<String> mInfos;
  
  /**
   * JSON text with an "infoes" array stores the array in mInfos and fills the pos, value and name
   * placeholders of fightFormat. A contact line is added when "qq" is non-empty. JSON without the
   * array returns its JSON text. Other text, or a JSON path that throws, falls through to mDes.
   */
  public String getOriginContent() {
    if (isJson() && getJObj() != null) {
      try {
        JSONArray jarray = getJObj().optJSONArray("infoes");
        if (jarray != null) {
          mInfos = JsonUtils.JsonArrayToVectorInString(jarray);
          String value = getJObj().optString("value");
          String pos = getJObj().optString("pos");
          String contact = getJObj().optString("qq");
          if (contact != null && contact.length() > 0) {
            contact = StyleUtil.getColorChengFont("<br>联系方式:" + contact, false);
          }
          else {
            contact = "";
          }
          return fightFormat.replace("server", getServerName()).replace("pos", pos).replace("value", value)
              .replace("name", getName())
              + contact;
        }
        else {
          return getJObj().toString();
        }

      }
      catch (Exception e) {
      }

    }
    // In debug builds the hidden part is appended to mDes itself, so it stays in mDes for later
    // reads.
    if (ConfigHelper.isDebug()) {
      mDes += getHideContent(mDes);
    }
    return mDes;
  }

  // 处于删除状态
  public boolean isDeleted = false;
  public long mTopicID;

  /**
   * Returns without action for text with [@ @] mention tags, for null key lists, or once isDeleted
   * is set.
   */
  public void banUser(final Handler handler, final Context ctx, String[] mForbidKeys, String[] mUserNames) {

    if (mDes.contains("[@") && mDes.contains("@]")) { // 含有地址标签
      // 不需要处理
      return;
    }

    if (mForbidKeys == null || mUserNames == null) {
      return;
    }

    // Builds a normalized copy for matching: the text, plus the text without marks and
    // RegexParser.removeUNChina's version of it, with all blanks removed.
    String formatedText = mDes;
    formatedText += RegexParser.removeAllMark(mDes);
    formatedText = RegexParser.removeAllBlank(formatedText + RegexParser.removeUNChina(mDes));

    // An extra removal pattern is read with UMengUtil.loadUmConfigure. The default empty pattern
    // matches only empty strings, so replaceAll then leaves the text unchanged.
    final String regex = UMengUtil.loadUmConfigure(ctx, "foramt_regex", "");
    formatedText = formatedText.replaceAll(regex, "");
    MLOG.i(TAG, "formatedText" + formatedText);
    if (isDeleted) {
      return;
    }
    String fktoIndex = null;
    // Names shorter than 2 characters are ignored. There is no break, so the last listed name
    // found in the nickname wins.
    for (String fkname : mUserNames) {
      if (fkname.length() < 2) {
        continue;
      }
      if (mUMComment.passport.nickname.contains(fkname)) {
        fktoIndex = fkname;
      }
    }
    // Keywords are checked only when no name matched. Empty ones are skipped, and the first one
    // found in the normalized text is used.
    if (fktoIndex == null) { // 内容中的关键字
      for (String fk : mForbidKeys) {
        if (fk.length() < 1) {
          continue;
        }
        if (formatedText.contains(fk)) {
          fktoIndex = fk;
          break;
        }
      }
    }

    if (fktoIndex != null) {
      final String fkToTast = fktoIndex + " " + formatedText;
      // Set before the task is queued, so later calls on this comment return early instead of
      // sending the request again.
      isDeleted = true;
      {
        // The task is identified by the author id. A toast is posted through the handler and shown
        // only in debug builds, then the ban URL for this author is requested with a GET.
        MultiTaskMng.execute(new MultiTaskMng.IdentityTask(getuid()) {

          @Override
          public void run() {
            handler.post(new Runnable() {
              @Override
              public void run() {
                if (ConfigHelper.isDebug()) {
                  Utils.ToastShow(ctx, fkToTast);
                }
              }
            });
            HttpToolkit http = new HttpToolkit(deleteUrl(ctx));
            http.DoGet();
            
          }
        });
      }
    }

  }
}
