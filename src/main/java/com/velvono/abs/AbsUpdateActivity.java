/*
 * Base screen for a content update. Subclasses implement doPrepare, which runs at the end of
 * onCreate, and doUpdate, which runs on a worker thread started by startUpdate. showActionBtn
 * starts that worker directly when UpdateMgr lists no action keys, and otherwise adds one button
 * per key. While working, subclasses download pages with the getHtml helpers, fill a JSONObject
 * through the *Make helpers (each writes one key such as "grow", "skin" or "exif") and save it
 * with saveDate, reporting progress through showLog and showHint, which post to the UI thread.
 * initUpdateMgr must run before showActionBtn, onUpdateSucceed or getURLVersion, since they use
 * mUpdateMgr.
 */
package com.velvono.abs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.FileUtils;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.RunnableJson;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.UpdateMgr;
import com.velvono.common.utils.Utils;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsUpdateActivity extends AbsActivity {

    /**
     * Static, so shared by every instance; holds the most recently shown log line and is reset to
     * an empty string each time a worker starts.
     */
    private static String mLog;
    /**
     * Static like the other view fields here; onDestroy sets it to null, and showHint checks it
     * both before posting and when the post runs.
     */
    private static TextView txtHint;
    /**
     * Replaced by the version passed to initUpdateMgr; stays 1 until that is called.
     */
    private static int CLIENT_DEFAULT_VERSION = 1;


    /**
     * Called once at the end of onCreate, after the views, the log adapter and mRegexParser exist.
     */
    protected abstract void doPrepare();

    /**
     * Runs on the worker thread with the chosen action key, or an empty string when UpdateMgr
     * lists none; returning true makes the worker call onUpdateSucceed.
     */
    protected abstract boolean doUpdate(String key);


    private listAdapter mAdapter;
    private ListView mListLog;
    protected UpdateMgr mUpdateMgr;
    /**
     * Static; while it is non-null, startUpdate does nothing, so a second update cannot start
     * until the running worker clears it.
     */
    protected static Thread mThread;

    private static LinearLayout mContainBtns;

    protected RegexParser mRegexParser;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abs_update_activity);

        mContainBtns = (LinearLayout) findViewById(R.id.contain_btns);
        mListLog = (ListView) findViewById(R.id.list_log);
        mAdapter = new listAdapter(mThis);
        mListLog.setAdapter(mAdapter);

        txtHint = (TextView) findViewById(R.id.text_hint);

        mRegexParser = new RegexParser();
        doPrepare();
    }


    protected void startUpdate(final String type) {
        // A call made while a worker is still running is ignored, so repeated taps do not start
        // parallel updates.
        if (mThread == null) {
            mThread = new Thread() {
                public void run() {
                    mLog = "";
                    if (doUpdate(type)) {
                        onUpdateSucceed();
                    }
                    // Cleared once doUpdate returns, whatever its result, so another update can be
                    // started later.
                    mThread = null;
                }
            };
            mThread.start();
        }
    }


    protected void showActionBtn() {
        String content = mUpdateMgr.getUpdateContent();
        TextView txtContent = (TextView) findViewById(R.id.update_content);
        txtContent.setText(content);
        String strKeys = mUpdateMgr.getActionKeys();
        // With no action keys the update starts at once with an empty key; otherwise the user must
        // pick one of the buttons.
        if (!Utils.exist(strKeys))
            startUpdate("");
        else {
            // Keys are separated by ';', so "full;quick" yields two buttons, each tagged with its
            // own key, which is passed to doUpdate when tapped.
            String[] keys = strKeys.split(";");
            for (String key : keys) {
                TextView tv = (TextView) mThis.getLayoutInflater().inflate(R.layout.button_h_cicle_txt, null);
                mContainBtns.addView(tv);
                tv.setText(key);
                tv.setTag(key);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startUpdate(v.getTag().toString());
                        // Hides the whole button row after the first pick, so only one key can be
                        // started from this screen.
                        Utils.setGone(mContainBtns, true);
                    }
                });
            }
        }
    }

    protected void onUpdateSucceed() {
        // Runs on the worker thread; the success line reaches the list because showLog posts to
        // the UI thread.
        mUpdateMgr.onUpdateFinish(true);
        showLog("更新成功,返回后生效");
    }


    protected void initUpdateMgr(int version) {
        // Kept in the static field as well; UpdateMgr.inst receives the same version.
        CLIENT_DEFAULT_VERSION = version;
        mUpdateMgr = UpdateMgr.inst(mThis, version);
    }


    protected void showLog(String txt) {
        showLog(txt, true);
    }

    protected void showFail(String txt) {
        MLOG.e("update", txt);
        showLog(txt, false);
    }

    /**
     * Safe to call from the worker thread, since the list change is posted to the UI thread. After
     * onDestroy, mAdapter is null and the message is dropped, also when it was posted before.
     */
    private void showLog(final String txt, final boolean succeed) {
        if (mAdapter != null)
            mThis.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter == null) return;
                    // Failure text is wrapped by StyleUtil.getColorChengFont before display;
                    // success text is shown unchanged.
                    mLog = succeed ? txt : StyleUtil.getColorChengFont(txt, false);
                    // Inserted at position 0, so the newest line is always at the top of the list.
                    mAdapter.addItem(0, mLog);
                    mAdapter.notifyDataSetChanged();
                }
            });
    }


    protected void showHint(final String txt) {
        if (txtHint != null)
            mThis.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because onDestroy may set the view to null between posting and
                    // running.
                    if (txtHint == null) return;
                    txtHint.setText(txt);
                }
            });
    }


    protected String getURLVersion(String url) {
        // Appends the server version as a query parameter: "list.json" with server version 3
        // becomes "list.json?version=3".
        return url + "?version=" + mUpdateMgr.getServerVersion();
    }


    protected String getHtml(String url, String charset) {
        return NewsParser.downloadHtml(url, false, charset);
    }

    protected String httpGetHtml(String url, String charset) {
        return NewsParser.httpGetHtml(url, null, charset, true);
    }


    protected String getHtmlUTF8(String url) {
        return getHtml(url, "UTF-8");
    }

    protected String getHtmlUTFGBK(String url) {
        return getHtml(url, "GBK");
    }


    protected int parseIntValue(String value) {
        // The cleaned text must be a plain integer or NumberFormatException is thrown; growMake
        // relies on that to keep non-numeric values as strings.
        String v = RegexParser.removeHtmlAndBlank(value);
        return Integer.parseInt(v);
    }

    protected double parseDoubleValue(String value) {
        // Every '+' left after cleaning is removed, so "+12" parses to 12.0; non-numeric text
        // throws NumberFormatException.
        return Double.parseDouble(RegexParser.removeHtmlAndBlank(value).replace("+", ""));
    }


    protected void onDestroy() {
        super.onDestroy();
        // Emptying the adapter and then setting it to null makes showLog drop any later message
        // from a worker that is still running.
        mAdapter.removeAll();
        mAdapter.notifyDataSetChanged();
        mAdapter = null;
        // Set to null so showHint stops touching the view of a destroyed screen, which the static
        // field would otherwise keep.
        txtHint = null;
    }

    private class listAdapter extends AbsAdapter {
        public listAdapter(Context context) {
            super(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; new rows are inflated without a parent.
            if (convertView == null) convertView = mInflater.inflate(R.layout.text_item_smaller, null);
            TextView tv = (TextView) convertView;
            // Concatenation turns a null item into the text "null" instead of failing, and the
            // text is rendered as HTML so the markup added by showFail takes effect.
            String content = "" + getItem(position);
            tv.setText(Html.fromHtml(content));
            return convertView;
        }
    }

    /**
     * 单击后打开指定的Activity
     * 如果不需要更新，则设为不可见(setGone(view,true));
     */

    protected static void showUpdateButton(final Activity act, final View view, final Handler handler, final Class activityClass, final int client_default_version) {
        // With a null view there is nothing to wire, so the call does nothing.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbsActivity.viewActivity(act, activityClass);
                }
            });
            // The visibility check waits for UMengUtil's configuration load; until it runs, the
            // view keeps its current visibility.
            UMengUtil.runAfterConfigureLoadDone(act, new RunnableJson() {
                @Override
                public void run(JSONObject jsonObject) {
                    // Builds its UpdateMgr from the version passed in rather than
                    // CLIENT_DEFAULT_VERSION, so it works on screens where initUpdateMgr was never
                    // called.
                    UpdateMgr mgr = UpdateMgr.inst(act, client_default_version);
                    mgr.setHandler(handler);
                    Utils.setGone(view, !mgr.needUpdate());
                }
            });
        }
    }


    /**
     * Sorts JSONObjects by one string field in descending order; because strings compare character
     * by character, an object with "9" sorts before one with "10".
     */
    public static class JsonArrayComparator implements Comparator<JSONObject> {

        /**
         * A single shared instance: getInstance replaces its context on every call and setKey
         * changes the key for all callers, so setKey must be called before each sort.
         */
        private static JsonArrayComparator comparator = null;
        private Context mContext;


        public static JsonArrayComparator getInstance(Context context) {
            if (comparator == null)
                comparator = new JsonArrayComparator();
            comparator.mContext = context;
            return comparator;
        }

        private String mCompareKey;

        public void setKey(String key) {
            mCompareKey = key;
        }

        public int compare(JSONObject first, JSONObject second) {
            // Comparing second against first gives the descending order; a missing key reads as
            // the empty string, which sorts after every non-empty value.
            return second.optString(mCompareKey).compareTo(first.optString(mCompareKey));
        }
    }

    /**
     * Does nothing for null or empty data; otherwise copies the keyName and keyVaule fields of
     * each element into parallel arrays and builds the "grow" list from them.
     */
    public void growMake(JSONObject detail, JSONArray data, String keyName, String keyVaule) throws Exception {
        if (data != null && data.length() != 0) {
            int length = data.length();
            String[] names = new String[length];
            String[] value = new String[length];
            for (int i = 0; i < data.length(); i++) {
                JSONObject jobj = data.optJSONObject(i);
                names[i] = jobj.optString(keyName);
                value[i] = jobj.optString(keyVaule);
            }
            growMake(detail, names, value);
        }
    }


    protected void growMake(JSONObject detail, String[] names, JSONArray values) throws Exception {
        // Skipped unless values has exactly one entry per name; the entries are turned into
        // strings by JsonUtils.jsonArryToString with the "value" key.
        if (values != null && values.length() == names.length) {
            String[] strValues = JsonUtils.jsonArryToString(values.toString(), "value");
            growMake(detail, names, strValues);
        }
    }

    protected void growMake(JSONObject detail, String[] names, String[] values) throws Exception {
        // Null or mismatched arrays leave detail unchanged; otherwise any existing "grow" entry is
        // replaced.
        if (names != null && values != null && names.length == values.length) {
            JSONArray growResult = new JSONArray();
            for (int i = 0; i < names.length; i++) {
                String s = values[i];
                // An empty value counts as zero, so it is stored as the number 0.
                if (!Utils.exist(s)) s = "0";
                // -99 marks a value that did not parse: "12" is stored as the number 12 and "abc"
                // as the string "abc", and a value that really parses to -99 is also stored as its
                // original string.
                int value = -99;
                try {
                    value = parseIntValue(s);
                } catch (Exception e) {
                }

                JSONObject tempResult = new JSONObject();

                tempResult.put("name", names[i]);
                tempResult.put("value", value != -99 ? value : s);
                growResult.put(tempResult);
            }
            detail.put("grow", growResult);
        }
    }

    /**
     * The length of names sets the count; keys, icons and portraits must each hold at least as
     * many entries.
     */
    protected void skinMake(JSONObject detail, String[] names, String[] keys, String[] icons, String[] portraits) throws Exception {
        JSONArray skinResult = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            JSONObject tempResult = new JSONObject();
            tempResult.put("name", names[i]);
            tempResult.put("key", keys[i]);
            tempResult.put("icon", icons[i]);
            tempResult.put("portrait", portraits[i]);
            skinResult.put(tempResult);
        }
        detail.put("skin", skinResult);
    }

    protected void groupMake(JSONObject detail, String key, String[] names, String[] orders) throws Exception {
        groupMake(detail, key, names, orders, null);
    }

    protected void groupMake(JSONObject detail, String key, String[] names, String[] orders, String[] des) throws Exception {
        JSONArray groupResult = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            JSONObject tempResult = new JSONObject();
            tempResult.put("name", names[i]);
            if (orders != null) {
                // Each order string is split on ';' when it contains one, and on ',' otherwise, so
                // "a;b,c" is split on ';' only.
                String separator = orders[i].contains(";") ? ";" : ",";
                JSONArray jarrayOrder = JsonUtils.StringToJSONArray(orders[i], separator);
                tempResult.put("order", jarrayOrder);
            }
            // des is optional; when given, it is indexed like names.
            if (des != null) {
                tempResult.put("des", des[i]);
            }
            groupResult.put(tempResult);
        }
        detail.put(key, groupResult);
    }


    /**
     * With needParse, base and, when present, level in each element are replaced in place by their
     * numeric values; a value that does not parse throws before detail is written.
     */
    protected void attributeMake(JSONObject detail, JSONArray props, boolean needParse) throws Exception {
        for (int i = 0; i < props.length(); i++) {
            JSONObject prop = props.optJSONObject(i);
            if (needParse) {
                double base = parseDoubleValue(prop.optString("base"));
                JsonUtils.replace(prop, "base", base);
            }
            if (prop.has("level") && needParse) {
                double level = parseDoubleValue(prop.optString("level"));
                JsonUtils.replace(prop, "level", level);
            }
        }
        detail.put("attribute", props);
        attributeMake(detail, "attribute", props, needParse);
    }

    /**
     * Parses the same way, but stores the array under a key chosen by the caller.
     */
    protected void attributeMake(JSONObject detail, String key, JSONArray props, boolean needParse) throws Exception {
        for (int i = 0; i < props.length(); i++) {
            JSONObject prop = props.optJSONObject(i);
            if (needParse) {
                double base = parseDoubleValue(prop.optString("base"));
                JsonUtils.replace(prop, "base", base);
            }
            if (prop.has("level") && needParse) {
                double level = parseDoubleValue(prop.optString("level"));
                JsonUtils.replace(prop, "level", level);
            }
        }
        detail.put(key, props);
    }

    protected void exifMake(JSONObject detail, String[] names, String[] values) {
        textMake("exif", detail, names, values);
    }

    protected void tipMake(JSONObject detail, String[] names, String[] values) {
        textMake("tip", detail, names, values);
    }

    /**
     * valuesBegin needs one marker per name; valuesEnd may hold a single end marker shared by all
     * names, or one per name.
     */
    protected void textMakeFromHtml(String key, JSONObject detail, String html, String[] names, String[] valuesBegin, String[] valuesEnd) throws Exception {
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String valueBegin = valuesBegin[i];
            String valueEnd;
            if (valuesEnd.length == 1) valueEnd = valuesEnd[0];
            else valueEnd = valuesEnd[i];
            // Each value is the text Utils.getSubString cuts from html with that name's markers,
            // cleaned by RegexParser.removeHtmlAndBlank.
            values[i] = RegexParser.removeHtmlAndBlank(Utils.getSubString(html, valueBegin, valueEnd, false));
        }
        textMake(key, detail, names, values);
    }


    private void textMake(String txtKey, JSONObject detail, String[] names, String[] values) {
        if (names != null && values != null && names.length == values.length) {
            JSONArray textResult = new JSONArray();
            try {
                for (int i = 0; i < names.length; i++) {
                    String v = values[i];
                    // A pair is skipped when its value is empty or contains "null" anywhere, so
                    // "nullable" is dropped as well.
                    if (!Utils.exist(v) || v.contains("null")) continue;
                    JSONObject tempResult = new JSONObject();
                    tempResult.put("name", names[i]);
                    tempResult.put("value", v);
                    textResult.put(tempResult);
                }
                // The key is written only when at least one pair is kept, so an all-empty section
                // leaves detail without it.
                if (textResult.length() > 0) {
                    detail.put(txtKey, textResult);
                }
            } catch (Exception e) {
            }
        }
    }

    protected void abilityMake(JSONObject detail, JSONArray ability) {
        for (int i = 0; i < ability.length(); i++) {
            JSONObject item = ability.optJSONObject(i);
            // Cleans the name, effect, cost and tip fields of each ability in place before the
            // array is stored.
            JsonUtils.removeHtml(item, "name");
            JsonUtils.removeHtml(item, "effect");
            JsonUtils.removeHtml(item, "cost");
            JsonUtils.removeHtml(item, "tip");
        }
        putJsonHandler(detail, "ability", ability);
    }


    private void putJsonHandler(JSONObject detail, String key, JSONArray toPut) {
        // Serializes the array, turns the [br] and [space] markers into an HTML line break and a
        // space, and parses the text back; if parsing fails, the key is not written.
        String json = toPut.toString().replace("[br]", "<br>").replace("[space]", " ");
        try {
            detail.put(key, JsonUtils.array(json));
        } catch (Exception e) {
        }
    }

    private void putJsonHandler(JSONObject detail, String key, JSONObject toPut) {
        String json = toPut.toString().replace("[br]", "<br>").replace("[space]", " ");
        try {
            detail.put(key, JsonUtils.obj(json));
        } catch (Exception e) {
        }
    }


    protected void filterMake(JSONObject detail, String filter) {
        try {
            detail.put("filter", filter);
        } catch (Exception e) {
        }
    }

    public void saveDate(String result, String path, String filename) {
        // Nothing is saved when filename is empty.
        if (Utils.exist(filename)) DataParseUtil.saveData(result, path, filename);
    }


    protected void CopyToShareDir(){
        FileUtils fileUtils = new FileUtils();
        // The target is DIR_DEFAULT with one folder name swapped for another; the result text of
        // the copy is added to the log.
        String result = fileUtils.copyFolder(BitmapToolkit.DIR_DEFAULT, BitmapToolkit.DIR_DEFAULT.replace("MandiCache", "droid4xShare"));
        showLog("复制到输出文件夹"+result);
    }
}
