/*
 * Represents one equipment item read from JSON and adjusted by remote configuration values.
 * getItems builds the list. It first calls getUpdateInfo, which fills the static unpublished keys
 * and returns extra item keys. Then each item from the file, and each extra key the file lacks,
 * gets its remote change log and detail data applied. getProps turns the item's property text into
 * cached Prop values, and the rest supplies the shown name with a price coloured by level, the
 * storage folder and the detail screens.
 */
package com.velvono.pvp.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.data.AbsItemInfo;
import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.abs.data.Prop;
import com.velvono.base.activity.EquimentSimulateActivity;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.ItemPublishActivity;
import com.velvono.mobilelegends.R;
import com.velvono.pvp.ItemDetailActivity;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Item extends AbsItemInfo {
    private static String UPDATE_LIST = "";

    /**
     * Returns the keys in the "new" field, split on semicolons; if the remote value fails to
     * parse, the result is empty and the static description and unpublished keys are left
     * unchanged.
     */
    private static String[] getUpdateInfo(Context ctx) {
        String[] itemKeysNeedUpdate = new String[0];
        String json = UMengUtil.loadUmConfigure(ctx, "update_list_item_info", UPDATE_LIST);
        if (Utils.exist(json)) {
            try {
                JSONObject jsonItemKeysUM = new JSONObject(json);
                String newKeys = jsonItemKeysUM.optString("new");
                // An empty "new" gives no keys, not one empty key.
                if (Utils.exist(newKeys)) {
                    itemKeysNeedUpdate = newKeys.split(";");
                }
                mCurrentItemVersionDes = jsonItemKeysUM.optString("des");
                unPulbishKeys = jsonItemKeysUM.optString("no_published");
            } catch (Exception e) {

            }

        }

        return itemKeysNeedUpdate;
    }

    private static String mCurrentItemVersionDes = "";
    private static String unPulbishKeys;

    @Override
    public Vector<Prop> getProps() {
        if (mProps == null) {
            mProps = new Vector<Prop>();
            RegexParser parser = new RegexParser();
            // Appending <br> gives the last property the closing < that the pattern needs, so that
            // property is not dropped.
            String propAll = mProp + "<br>";

            try {
                // Each match takes the number after a plus sign as the value and the text up to
                // the next < as the key, so "+30 Physical Attack<" gives 30 and Physical Attack.
                JSONArray jsonProps = parser.decodeData("\\+(\\d+)\\s*(%*[^<]+)<", propAll, new String[] { "value", "key" });
                mProps.addAll(Prop.decode(jsonProps));
            } catch (Exception e) {

            }

            // The item keyed blood wings also gets a PER_KEY_MAGIC_ATTACK prop of 2 tied to HP.
            if (mKey.equals("blood wings")) {

                Prop perProp = new Prop(PER_KEY_MAGIC_ATTACK, "2", false);

                perProp.setKeyToChange("HP");
                mProps.add(perProp);
            }

        }
        return mProps;
    }

    public static Vector<Item> getItems(Context ctx, JSONArray jarray) {
        // getUpdateInfo must run first because it sets the unpublished keys that loadUmengDetial
        // checks for each item.
        String[] newKeys = getUpdateInfo(ctx);
        Vector<Item> result = new Vector<Item>();
        // Keys are kept in one string wrapped in semicolons: with ";a;b;", a new key b is found
        // there and skipped, while c is added as a new item.
        String existKeys = ";";
        if (jarray != null && jarray.length() > 0) {
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jitem = jarray.optJSONObject(i);
                Item item = new Item(jitem);
                item.addMatchKey(item.mLevel);

                item.loadUmengDetial(ctx);

                result.add(item);
                existKeys += item.mKey + ";";
            }
        }

        for (String key : newKeys) {
            if (!existKeys.contains(";" + key + ";")) {
                // Items known only from the update list start empty and get all their data from
                // the remote detail entry, plus an avatar request.
                Item item = new Item();
                item.mKey = key;
                item.loadUmengDetial(ctx);

                item.getAvatar(ctx);

                result.add(item);
            }
        }

        return result;
    }

    Vector<Prop> mProps;

    public Item() {

    }

    public Item(JSONObject jobj) {
        decode(jobj);
    }

    public String mLevel;

    @Override
    public void decode(JSONObject jobj) {
        super.decode(jobj);
        mLevel = jobj.optString("level");

        // Every decode marks the item unpublished; loadUmengDetial then sets the final icon from
        // the unpublished list.
        hintIcon = R.drawable.icon_no_publish;
    }

    private void loadUMLogDetial(Context ctx) {
        String json = UMengUtil.loadUmConfigure(ctx, "log_change_item", "");

        if (Utils.exist(json)) {
            // A plain text check on the raw value skips JSON parsing when this key does not appear
            // at all.
            if (json.contains(this.mKey)) {
                JSONObject log = JsonUtils.obj(json);
                if (log != null) {
                    String changeDes = log.optString("log_des");

                    if (log.has(mKey)) {
                        JSONObject jsonObject = log.optJSONObject(mKey);

                        this.logChange = StyleUtil.chengNormal(changeDes) + ":<br>" + this.mName + jsonObject.optString("change") + ":"
                                + jsonObject.optString("log");

                        this.addMatchKey(jsonObject.optString("change"));
                    }

                }

            }
        }

    }

    public static String getNewHint() {
        return "";
    }

    public String logChange;

    private void loadUmengDetial(Context ctx) {
        loadUMLogDetial(ctx);

        // The change log is applied before the remote detail, and the icon step must come last
        // because decode resets hintIcon.
        String json = UMengUtil.loadUmConfigure(ctx, "item_" + mKey, "");
        // Remote JSON of 5 characters or fewer, or text that is not JSON, is ignored; longer JSON
        // is decoded over the file values.
        JSONObject remote = json != null && json.length() > 5 ? JsonUtils.obj(json) : null;
        if (remote != null) {
            decode(remote);
        }

        // Both sides are wrapped in semicolons, so a key matches only a whole entry of the
        // unpublished list.
        if (Utils.contain(";" + unPulbishKeys + ";", ";" + mKey + ";")) {
            hintIcon = R.drawable.icon_no_publish;
        } else {
            hintIcon = 0;

        }
    }

    public static String PER_KEY_MAGIC_ATTACK = "perMagic Power";

    public final static HashMap<String, String> mLevelColors = new HashMap<String, String>();
    static {

        mLevelColors.put("初级", "#228B22");
        mLevelColors.put("中级", "#4169E1");
        mLevelColors.put("高级", "#9932CC");
    }

    public boolean published;

    @Override
    public Spanned getShowName() {

        // Debug mode adds the ID and key in front; both forms show the price coloured by
        // mLevelColors for the item's level.
        return showDebugInfo ? Html.fromHtml(mID + "-" + mKey + "-" + mName + "<br>" + StyleUtil.getColorHtml(mPrice + "", mLevelColors.get(mLevel), 0))
                : Html.fromHtml(mName + "<br>" + StyleUtil.getColorHtml(mPrice + "", mLevelColors.get(mLevel), 0));
    }

    @Override
    public String getSDCardDir() {
        return Const.DIR;
    }

    @Override
    public void viewDetail(Context act) {
        ItemDetailActivity.viewActivity(act, mKey);
    }

    @Override
    public void viewDetail(Context act, Vector<AbsPerson> ps, String json) {
        String title = ItemPublishActivity.getTitlePre(json);
        // The title prefix taken from the json is used to find a hero, which is passed with the
        // item manager to the equipment simulator.
        AbsPersonInfo p = (AbsPersonInfo) DataParse.instance(act).mPersonMgr.searchInTitle(title);

        EquimentSimulateActivity.view(act, DataParse.instance(act).mItemMgr, p, json);
    }

}
