/*
 * Hero data that adds prices, ranked stats, remote detail overrides, a change log and voice clips
 * to the shared person info. getPersons first reads the remote update list, which fills the static
 * description and unpublished keys that decode then uses. It decodes the array and merges each
 * hero's remote detail, then moves the heroes listed as new to the front, creating bare entries
 * for listed keys the array lacks. needUpdateHero compares the update list with the string cached
 * by the last read. Prices and stats are built as HTML for display.
 */
package com.velvono.pvp.data;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.data.AbilityInfo;
import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.MusicPlayActivity;
import com.velvono.mobilelegends.R;
import com.velvono.pvp.PersonDetailActivity;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Person extends AbsPersonInfo {

    /**
     * Raw update-list string from the last getNewPersons call; needUpdateHero compares against it.
     */
    private static String mCurrentPersonVersionKey = "";
    private static String mCurrentPersonVersionDes = "";
    private static String UPDATE_LIST = "";

    private String mPoints = "";
    private String mGold = "";
    private String mDiamond = "";
    public float mACT = 0;
    public float mWinRate = 0;
    public float mMVPRate = 0;
    public float mKDIRate = 0;
    public String mRank = "";
    /**
     * While true, loadUmengDetial adds "publish": 1 to the remote detail before decoding it.
     */
    public boolean isPublished = true;
    public JSONArray mItemPlay = null;

    public Person() {
    }

    public Person(JSONObject jobj) {
        decode(jobj);
    }

    /**
     * Built once and cached until a new ability array is decoded. The ability at index 3 is moved
     * to the front; keys still use the JSON index, e.g. the fourth entry keeps key "_3" but sits at
     * position 0.
     */
    @Override
    public Vector<AbilityInfo> getAbilities() {
        if (mAbilities != null) {
            return mAbilities;
        }
        mAbilities = new Vector<AbilityInfo>();

        if (jsonAbility != null) {
            for (int i = 0; i < jsonAbility.length(); i++) {
                AbilityInfo info = new AbilityInfo(this, jsonAbility.optJSONObject(i));
                info.mKey = mKey + "_" + i;
                if (i == 3) {
                    mAbilities.add(0, info);
                } else {
                    mAbilities.add(info);
                }
            }
        }

        return mAbilities;
    }

    /**
     * Listed new heroes end up first, in list order, followed by the rest in array order: keys
     * "a;c" over array [a, b, c] give [a, c, b], and an unlisted key "d" adds a bare hero that has
     * only its key and any remote detail.
     */
    public static Vector<Person> getPersons(JSONArray jarray, Context ctx) {
        String[] newPeson = getNewPersons(ctx);
        if (newPeson == null) {
            newPeson = new String[0];
        }

        initImageGetter(ctx);
        Vector<Person> result = new Vector<Person>();
        if (jarray != null && jarray.length() > 0) {
            Person p;
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jitem = jarray.optJSONObject(i);
                p = new Person(jitem);
                p.loadUmengDetial(ctx);

                result.add(p);
            }
        }

        Vector<Person> resultOrder = new Vector<Person>();
        boolean exist;
        Person newP;
        for (int i = 0; i < newPeson.length; i++) {
            exist = false;
            newP = null;
            for (Person p : result) {
                if (p.mKey.equals(newPeson[i])) {
                    newP = p;
                    // The break right after remove ends the loop before the Vector's iterator is
                    // used again; without it the iterator would throw
                    // ConcurrentModificationException.
                    result.remove(p);
                    resultOrder.add(p);
                    p.addMatchKey("最新");
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                newP = new Person();
                newP.mKey = newPeson[i];
                newP.addMatchKey("最新");
                newP.loadUmengDetial(ctx);
                resultOrder.add(newP);
            }
            // Avatars are requested for each new hero and for all of its abilities, found or
            // created.
            newP.getAvatar(ctx);
            for (AbilityInfo ab : newP.getAbilities()) {
                ab.getAvatar(ctx);
            }
        }
        result.addAll(0, resultOrder);

        return result;
    }

    public static String getNewHint() {
        // The description is the one cached by the last getNewPersons call.
        return StyleUtil.bold("英雄近期变更概览<br>") + mCurrentPersonVersionDes;
    }

    /**
     * On a change getNewPersons refreshes the cached string, so a second call with unchanged
     * remote configuration returns false; the returned keys are discarded and only the cached
     * statics matter.
     */
    public static boolean needUpdateHero(Context ctx) {
        boolean needUpdate = false;
        String json = UMengUtil.loadUmConfigure(ctx, "update_list_info", UPDATE_LIST);
        if (mCurrentPersonVersionKey != null) {
            if (!json.equals(mCurrentPersonVersionKey)) {
                needUpdate = true;
            }
            if (needUpdate) {
                getNewPersons(ctx);
            }
        }

        return needUpdate;
    }

    // Returns the keys of the new heroes and caches the update description
    private static String[] getNewPersons(Context ctx) {
        String[] peronKeysNeedUpdate = new String[]{};
        String json = UMengUtil.loadUmConfigure(ctx, "update_list_info", UPDATE_LIST);

        // Cached before parsing, so an unparsable string still counts as seen by needUpdateHero.
        mCurrentPersonVersionKey = json;
        JSONObject jsonPeronKeysUM;
        if (Utils.exist(json)) {
            // A malformed string makes the constructor throw into the empty catch: no keys are
            // returned, and the description and unpublished keys keep their earlier values.
            try {
                jsonPeronKeysUM = new JSONObject(json);
                // The keys are ";"-separated. An empty "hero_keys" gives no keys, not one empty
                // key.
                String heroKeys = jsonPeronKeysUM.optString("hero_keys");
                if (Utils.exist(heroKeys)) {
                    peronKeysNeedUpdate = heroKeys.split(";");
                }
                mCurrentPersonVersionDes = jsonPeronKeysUM.optString("des");
                // Kept as one raw string; decode tests it by substring containment rather than
                // splitting it.
                unPulbishKeys = jsonPeronKeysUM.optString("hero_none_keys");
            } catch (Exception e) {
            }
        }

        return peronKeysNeedUpdate;
    }

    static String unPulbishKeys;

    private static Vector<MusicPlayActivity.MusicInfo> mAllMusic;
    private Vector<MusicPlayActivity.MusicInfo> mMusics;

    /**
     * One clip per hero, its URL built from mKey and its name title_name.mp3; cached in mMusics
     * after the first call.
     */
    private Vector<MusicPlayActivity.MusicInfo> getMusic() {
        if (mMusics != null) {
            return mMusics;
        }

        String music = "http://pvp.qq.com/m201510/voice/" + mKey + ".mp3";
        mMusics = new Vector<MusicPlayActivity.MusicInfo>();
        if (Utils.exist(music)) {
            mMusics.add(new MusicPlayActivity.MusicInfo(mTitle + "_" + mName + ".mp3", music));
        }

        return mMusics;
    }

    /**
     * An empty vector gives 0.
     */
    public int getTotalPrice(Vector<Item> mItems) {
        int price = 0;
        for (Item item : mItems) {
            price += item.mPrice;
        }

        return price;
    }

    /**
     * Change log parsed once and shared by all heroes.
     */
    private static JSONObject JSONLogChange;
    public static String LogChangeDes = "";

    private void loadUmengDetial(Context ctx) {
        loadUMLogDetial(ctx);
        String json = UMengUtil.loadUmConfigure(ctx, "detail_" + mKey, "");
        // A string of five characters or fewer is treated as absent.
        if (json == null || json.length() <= 5) {
            return;
        }

        try {
            // The renames are plain text replacements of the quoted words, so they apply wherever
            // those words appear quoted in the string.
            json = json.replace("\"skill\"", "\"ability\"");
            json = json.replace("\"play\"", "\"recommend_items\"");
            JSONObject jobj = new JSONObject(json);
            // convert the remote recommend items to the local field names
            JSONArray items = jobj.optJSONArray("recommend_items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    // Each entry's comma-separated "items" string, e.g. "1,2,3", becomes an
                    // "order" array and "title" becomes "name"; an entry that is not an object
                    // makes this throw, and the outer catch then drops the whole remote detail.
                    JSONArray itemOrder = JsonUtils.StringToJSONArray(item.optString("items"), ",");
                    item.remove("items");
                    item.put("order", itemOrder);

                    item.put("name", item.optString("title"));
                    item.remove("title");
                }
            }

            if (isPublished) {
                jobj.put("publish", 1);
            }
            // Decoding runs again on the merged object; here only price fields present and not "0"
            // are overwritten, the rest keep their earlier values.
            decode(jobj);
        } catch (Exception e1) {
        }
    }

    private void loadUMLogDetial(Context ctx) {
        // If the log text lacks this hero's key nothing is cached, so the configuration is read
        // again for the next hero; once a hero's key is found, the parsed object serves all later
        // heroes.
        if (JSONLogChange == null) {
            String json = UMengUtil.loadUmConfigure(ctx, "log_change",
                    "");
            if (!Utils.exist(json) || !json.contains(mKey)) {
                return;
            }

            JSONLogChange = JsonUtils.obj(json);
        }

        if (JSONLogChange != null) {
            LogChangeDes = JSONLogChange.optString("log_des");
            if (JSONLogChange.has(mKey)) {
                JSONObject jsonObject = JSONLogChange.optJSONObject(mKey);
                // With change "buff" and log "more damage" the text reads heading, ":<br>", then
                // name + "buff:more damage"; the change word also becomes a match key for
                // filtering.
                logChange = StyleUtil.chengNormal(LogChangeDes) + ":<br>"
                        + mName + jsonObject.optString("change") + ":"
                        + jsonObject.optString("log");
                addMatchKey(jsonObject.optString("change"));
            }
        }
    }

    @Override
    protected void decode(JSONObject jobj) {
        super.decode(jobj);

        if (ava(jobj, "points")) {
            mPoints = jobj.optString("points");
        }
        if (ava(jobj, "gold")) {
            mGold = jobj.optString("gold");
        }
        if (ava(jobj, "diamond")) {
            mDiamond = jobj.optString("diamond");
        }

        if (unPulbishKeys != null && unPulbishKeys.contains(mKey)) {
            hintIcon = R.drawable.icon_no_publish;
        }
    }

    /**
     * True when the key is present and its value is not the string "0": {"gold":"0"} gives false,
     * while {"gold":0} gives true because an Integer never equals a String.
     */
    private boolean ava(JSONObject jsonObject, String name) {
        return jsonObject.has(name) && !jsonObject.opt(name).equals("0");
    }

    /**
     * Each entry from DataParse is cast to Person, so all of them must be Person instances.
     */
    public void viewMusicPlayActivity(Activity act) {
        if (mAllMusic == null) {
            mAllMusic = new Vector<MusicPlayActivity.MusicInfo>();
            for (AbsPerson p : DataParse.instance(act).getPersons()) {
                mAllMusic.addAll(((Person) p).getMusic());
            }
        }

        Vector<MusicPlayActivity.MusicInfo> musicInfos = new Vector<MusicPlayActivity.MusicInfo>();
        musicInfos.addAll(getMusic());
        // The playlist starts with this hero's clip, followed by the full list, which also holds
        // it.
        musicInfos.addAll(mAllMusic);
        MusicPlayActivity.view(act, musicInfos, mAllMusic,
                mTitle + "_" + mName);
    }

    @Override
    public Spanned getNameExifs() {
        return Html.fromHtml(getPrice(), imageGetter, null);
    }

    @Override
    public Spanned getNameExifs2() {
        // A win rate of zero is taken as no stats, and no second line is shown.
        if(mWinRate==0){
            return null;
        }
        return Html.fromHtml(StyleUtil.chengNormal("段位 ") + mRank + "<br>"
                + StyleUtil.chengNormal("胜率 ") + mWinRate + "%<br>"
                + StyleUtil.chengNormal("MVP ") + mMVPRate + "%<br>"
                + StyleUtil.chengNormal("KDA ") + mKDIRate + "<br>"
                + StyleUtil.chengNormal("出场率 ") + mACT + "%");
    }

    /**
     * Later branches overwrite earlier ones: gold with points and diamond shows gold and diamond,
     * gold alone shows the bare number without an icon, points alone shows the points icon, and no
     * gold and no points leaves a single space.
     */
    public String getPrice() {
        String price = " ";
        String gap = " ";
        if (Utils.exist(mGold) && Utils.exist(mPoints)) {
            price = StyleUtil.image(com.velvono.common.R.drawable.icon_gold)
                    + mGold
                    + gap
                    + StyleUtil.image(R.drawable.icon_points)
                    + mPoints;
        }

        if (Utils.exist(mGold) && Utils.exist(mDiamond)) {
            price = StyleUtil.image(com.velvono.common.R.drawable.icon_gold)
                    + mGold
                    + gap
                    + StyleUtil.image(com.velvono.common.R.drawable.icon_diamond)
                    + mDiamond;
        }

        if (Utils.exist(mGold) && !Utils.exist(mPoints)
                && !Utils.exist(mDiamond)) {
            price = mGold;
        }

        if (!Utils.exist(mGold) && Utils.exist(mPoints)) {
            price = StyleUtil.image(R.drawable.icon_points)
                    + mPoints;
        }

        return price;
    }

    @Override
    public String getSDCardDir() {
        return Const.DIR;
    }

    @Override
    public void viewDetail(Context act) {
        PersonDetailActivity.viewActivity(act, this);
    }

    @Override
    public void viewDetail(Context act, Vector<AbsPerson> persons, int index) {
        PersonDetailActivity.viewActivity(act, persons, index,
                PersonDetailActivity.class);
    }

    @Override
    public JSONObject loadDetail(Context ctx) {
        // Remote detail is merged after the base detail loads, so its values take precedence.
        JSONObject result = super.loadDetail(ctx);
        loadUmengDetial(ctx);

        return result;
    }
}
