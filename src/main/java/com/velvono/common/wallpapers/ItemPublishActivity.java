/*
 * Editor screen that lets the user compose JSON content and post it as a comment under one or two
 * keys. Each view() overload stores its data in static fields, puts the key, the optional
 * global-key JSON and any starting JSON into the Intent, and starts the activity for a result.
 * onCreate builds an ItemPublishFragment from the static data. On publish, the fragment's JSON is
 * checked, merged with the global info, prefixed with "json:" and posted through UMengSnsUtil.
 * When a global key exists, the post goes to the global key first and then to this screen's own
 * key. The final success signals the static Handler and returns RESULT_OK.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.base.fragment.ItemPublishFragment;
import com.velvono.common.R;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.utils.Utils;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.exception.CyanException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemPublishActivity extends AbsActivity implements View.OnClickListener {

    /**
     * These statics are the hand-off from view() to onCreate; every view() call overwrites them
     * for all instances.
     */
    private static AbsPersonMgr mItemsToSelect;
    private static int[] mGroupCount;
    private static String[] mGroupTitles;
    private String mUmKey;
    private GlobeUMInfo mGlobeUMInfo;
    private static Handler mHandler;
    private TextView btnPublish;
    private ItemPublishFragment mItemPublishFragment;

    public static void view(Activity act, String umkey, int[] counts,
            String[] titles, AbsPersonMgr items, Handler handler) {
        // With null global info no "globe_um_info" extra is added, so only the own key is posted
        // to.
        view(act, umkey, null, counts, titles, items, handler);
    }

    public static void view(Activity act, String umkey, GlobeUMInfo globeUMInfo, int[] counts, String[] titles,
            AbsPersonMgr items, Handler handler) {
        mGroupCount = counts;
        mGroupTitles = titles;
        mItemsToSelect = items;
        mHandler = handler;
        Intent intent = new Intent(act, ItemPublishActivity.class);
        intent.putExtra("umkey", umkey);
        if (globeUMInfo != null) {
            intent.putExtra("globe_um_info", globeUMInfo.toJson());
        }
        act.startActivityForResult(intent, 0);
    }

    public static void view(Activity act, AbsPersonMgr mgr, AbsPerson person, int[] counts, String[] titles,
            Handler handler, String json) {
        mGroupCount = counts;
        mGroupTitles = titles;
        mItemsToSelect = mgr;
        mHandler = handler;
        Intent intent = new Intent(act, ItemPublishActivity.class);
        // The comment key and global info are both taken from the manager for the given person.
        String umkey = mgr.getUMKey(person);
        intent.putExtra("umkey", umkey);
        intent.putExtra("globe_um_info", mgr.getGlobeInfo(person).toJson());
        // The "json" extra is added only when it passes Utils.exist; otherwise getInitJson()
        // returns null.
        if (Utils.exist(json)) {
            intent.putExtra("json", json);
        }

        act.startActivityForResult(intent, 0);
    }

    public static void view(Activity act, AbsPersonMgr mgr, GlobeUMInfo info, String umKey, int[] counts,
            String[] titles, Handler handler, String json) {
        mGroupCount = counts;
        mGroupTitles = titles;
        mItemsToSelect = mgr;
        mHandler = handler;
        Intent intent = new Intent(act, ItemPublishActivity.class);
        intent.putExtra("umkey", umKey);
        intent.putExtra("globe_um_info", info.toJson());
        if (Utils.exist(json)) {
            intent.putExtra("json", json);
        }
        act.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        needAd = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_publish_activity);
        // After a process restart the data handed over by view() is gone, so the editor closes.
        if (mItemsToSelect == null) {
            finish();
            return;
        }
        mUmKey = getIntent().getStringExtra("umkey");
        if (getIntent().hasExtra("globe_um_info")) {
            // Without this extra mGlobeUMInfo stays null, and publishing uses only mUmKey.
            mGlobeUMInfo = new GlobeUMInfo(getIntent().getStringExtra("globe_um_info"));
        }
        btnPublish = (TextView) findViewById(R.id.btn_publish);
        btnPublish.setOnClickListener(this);
        findViewById(R.id.btn_cancer).setOnClickListener(this);
        mItemPublishFragment = new ItemPublishFragment();
        mItemPublishFragment.init(mItemsToSelect, mGroupTitles, mGroupCount);
        mItemPublishFragment.setInitJson(getInitJson());
        addFragment(R.id.contain_fragment, mItemPublishFragment);
    }

    private String getInitJson() {
        return getIntent().getStringExtra("json");
    }

    private void publishToSocial(JSONObject originJson) {
        try {
            final String jsonPublish = mergeGlobe(originJson);
            // Chained posting: the global post shows the loading view, and its success runs the
            // Runnable that posts to mUmKey. Only that second success finishes the activity. If
            // the first post fails, the second is not attempted.
            if (mGlobeUMInfo != null && Utils.exist(mGlobeUMInfo.mUMkey)) {
                publishToComment(mGlobeUMInfo.mUMkey, jsonPublish, true, new Runnable() {
                    public void run() {
                        publishToComment(mUmKey, jsonPublish, false, null);
                    }
                });

            } else {
                publishToComment(mUmKey, jsonPublish, true, null);
            }

        } catch (Exception e) {
        }
    }


    private void onFinish(int index) {
        // -1 means publish; any other index cancels with RESULT_CANCELED.
        if (index == -1) {
            try {
                JSONObject originJson = this.mItemPublishFragment.getJson();
                // On a validation error the button is re-enabled so the user can correct the input
                // and try again.
                if (this.mItemPublishFragment.isError()) {
                    this.mItemPublishFragment.showError();
                    this.btnPublish.setEnabled(true);
                } else {

                    publishToSocial(originJson);
                }

            } catch (Exception e) {
            }
            return;
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;

        }

    }

    /**
     * Moves "blocks" to the end of the JSON text. For example, {"a":1,"blocks":[x]} becomes
     * "{"a":1}" + "@" + "{"blocks":[x]}", and replacing "}@{" with "," gives {"a":1,"blocks":[x]}.
     * The global title prefix and key are added as "title_pre" and "type_key".
     */
    private String mergeGlobe(JSONObject in) throws JSONException {
        if (mGlobeUMInfo != null) {
            in.put("title_pre", mGlobeUMInfo.mTitlePre);
            in.put("type_key", mGlobeUMInfo.mUMkey);
        }
        JSONArray blocks = in.optJSONArray("blocks");
        in.remove("blocks");
        JSONObject jobjBlocks = new JSONObject();
        jobjBlocks.put("blocks", blocks);
        return (in.toString() + "@" + jobjBlocks.toString()).replace("}@{", ",");
    }

    private void publishToComment(String umkey, String value, boolean needNotify, final Runnable runable) {
        // Every posted value carries the "json:" prefix ahead of the merged JSON text.
        value = "json:" + value;
        if (needNotify) {
            Utils.showLoading(mThis, R.id.view_loading, true);
        }
        UMengSnsUtil.instance().postComment(umkey, value, new CallBack() {

            @Override
            public void success() {
                // A pending Runnable means another post follows, so this success only starts the
                // next step.
                if (runable != null) {
                    runable.run();
                } else {
                    btnPublish.setEnabled(true);
                    mHandler.sendEmptyMessage(0);
                    setResult(Activity.RESULT_OK);
                    finish();
                }

            }

            // On failure the button and loading view are reset and the error message and code are
            // shown joined together.
            public void error(CyanException e) {
                btnPublish.setEnabled(true);
                Utils.showLoading(mThis, R.id.view_loading, false);
                Utils.ToastShow(mThis, e.error_msg + e.error_code);
            }

        });
    }

    /**
     * The Back key does nothing, so the screen closes only through the publish or cancel paths.
     */
    @Override
    public void onBackPressed() {
    };

    public void onClick(View v) {
        if (v.getId() == R.id.btn_publish) {
            // Disabled until the publish attempt ends, which blocks a double tap from posting
            // twice.
            btnPublish.setEnabled(false);
            onFinish(-1);
        }
        if (v.getId() == R.id.btn_cancer) {
            onFinish(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results on to the fragment, which may have started activities of its own.
        mItemPublishFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns "" for keys that fail Utils.exist and any other key unchanged.
     */
    public static String encodeKey(String key) {
        if (!Utils.exist(key)) {
            return "";
        }
        return key;
    }

    public static String getTitlePre(String json) {
        // Takes the text Utils.getSubString finds between the marker "title_pre":" and the next
        // quote character; for {"title_pre":"abc"} that is abc.
        String titlePre = Utils.getSubString(json, "\"title_pre\":\"", "\"", false);
        return titlePre;
    }

    public static String decodeKey(String key) {
        // Removes "&-" pairs first and then any remaining '-': "a&-b-c" becomes "abc".
        return key.replace("&-", "").replace("-", "");
    }

    /**
     * Global key and title prefix, written as "key" and "title_pre" by toJson and read back by the
     * String constructor.
     */
    public static class GlobeUMInfo {
        public String mUMkey;
        public String mTitlePre;

        public String toJson() {
            String result = "";
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("key", mUMkey);
                jobj.put("title_pre", mTitlePre);
                // Returns "" if building the JSON fails.
                result = jobj.toString();
            } catch (Exception e) {

            }
            return result;
        }

        public GlobeUMInfo(String key, String titlePre) {
            mUMkey = key;
            mTitlePre = titlePre;
        }

        public GlobeUMInfo(String json) {
            // Input that fails Utils.exist or does not parse leaves both fields null; a parsed
            // object missing a field gives "" through optString.
            if (Utils.exist(json)) {
                try {
                    JSONObject jobj = new JSONObject(json);
                    mUMkey = jobj.optString("key");
                    mTitlePre = jobj.optString("title_pre");
                } catch (Exception e) {
                }
            }
        }

    }

}
