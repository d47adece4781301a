/*
 * Builds and holds the game data in one shared instance: the hero, item, ability and rune
 * managers, each filled by its initAll. Heroes and items come from a file named by getIconPath in
 * the item icon folders, runes come from the rune JSON folders, and abilities are gathered from
 * the loaded heroes. The item manager also sets up price data and property rules the first time
 * they are requested. Outside the managers, the class fetches the weekly free hero list from a web
 * page, filters heroes and skins, and builds HTML change logs from remote configuration.
 */
package com.velvono.pvp.data;

import android.content.Context;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonComparator;
import com.velvono.abs.DataParseUtil;
import com.velvono.abs.data.AbilityInfo;
import com.velvono.abs.data.AbsAbilityMgr;
import com.velvono.abs.data.AbsDataParse;
import com.velvono.abs.data.AbsItemMgr;
import com.velvono.abs.data.AbsPersonInfoMgr;
import com.velvono.abs.data.AbsRuneMgr;
import com.velvono.abs.data.Prop;
import com.velvono.abs.data.PropMgr;
import com.velvono.abs.data.PropPriceMgr;
import com.velvono.abs.data.SkinInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.international.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataParse extends AbsDataParse {
    /**
     * Later calls with a different Context still get the instance built with the first one, whose
     * Context stays in the static _ctx.
     */
    public static DataParse instance(Context ctx) {
        if (_instance == null) _instance = new DataParse(ctx);
        return _instance;
    }

    public class PersonMgr extends AbsPersonInfoMgr {
        public PersonMgr(String topID) {
            super(topID);
        }

        @Override
        protected String getStrategyTitle() {
            return Utils.s(_ctx, com.velvono.common.R.string.team_strategy);
        }

        @Override
        public void initAll() {
            mJsonAll = DataParse.this.loadJson(DataParse.getIconPath(), false);
            // A list of 20 entries or fewer is treated as missing, so no heroes are added, but the
            // filter keys are still set.
            if (mJsonAll != null && mJsonAll.length() > 20) {
                Vector<Person> ps = Person.getPersons(mJsonAll, _ctx);
                for (Person p : ps) {
                    p.isCirclrAvatar = true;
                    // Heroes marked as favourite in this Context get the extra match key Fav.
                    if (p.isFav(_ctx)) p.addMatchKey("Fav");
                    addItem(0, p);
                }
            }
            setFilterKeys(new String[] { "All", "Fighter", "Mage", "Tank", "Assassin", "Marksman", "Support" });
        }

        public JSONArray mJsonAll;

        public void initWinRate() {

        }

    }

    public class AbilityMgr extends AbsAbilityMgr {
        public AbilityMgr(String topID) {
            super(topID);
        }

        @Override
        protected String getStrategyTitle() {
            return Utils.s(_ctx, R.string.skill_strategy);
        }

        @Override
        public void initAll() {
            // Abilities are collected from the hero list returned by getPersons, in hero order,
            // with one basic attack entry added at the end.
            Vector<Person> ps = (Vector<Person>) (Vector) DataParse.this.getPersons();

            for (Person p : ps) {
                Vector<AbilityInfo> as = p.getAbilities();
                for (AbilityInfo a : as) {
                    a.isCirclrAvatar = true;
                    addItem(a);
                }

            }
            addItem(AbilityInfo.createAttack(true));
        }
    }

    // Builds the obfuscated data file name "43210.jpg"
    private static String getIconPath() {
        String result = ".jpg";
        for (int i = 0; i < 5; i++) {
            // Each pass puts the index in front, so 0 to 4 build up to a name that starts with 4.
            result = i + result;
        }
        return result;
    }

    public class ItemMgr extends AbsItemMgr {
        private PropPriceMgr mPriceMgr;

        public ItemMgr(String topID) {
            super(topID);
        }

        @Override
        protected String getStrategyTitle() {
            return Utils.s(_ctx, com.velvono.common.R.string.dlg_equiment);
        }

        @Override
        public void initAll() {
            // Uses the hero file name plus .cache and reads only the bundled asset, never a stored
            // copy.
            JSONArray json = DataParse.this.loadJson(DataParse.getIconPath() + ".cache", true);
            if (json != null && json.length() > 20) {
                Vector<Item> items = Item.getItems(_ctx, json);
                // Items are visited from last to first, and any item whose name contains delete is
                // skipped.
                for (int i = items.size() - 1; i >= 0; i--) {
                    Item info = items.get(i);
                    info.isCirclrAvatar = true;
                    if (!info.mName.contains("delete")) {
                        addItem(info);
                    }

                }
            }

            // Every item in the manager gets its sort value reset to zero.
            for (AbsPerson item : mAllItems) {
                item.mCompareFloat = 0f;
            }

           setFilterKeys(new String[] { "All", "Attack", "Magic", "Defense", "Movement", "Jungle" });
        }

        @Override
        public PropPriceMgr getPropPriceMgr() {
            // Built once per item manager; the PropMgr registrations below also run only on that
            // first call.
            if (mPriceMgr == null) {
                String base = "1401" + ";" +

                "1001;1002;1003;" +

                "1101;1102;1103;" +

                "1201;1202;1203;1204;" + "1301";

                String second = "1004;1104;2304;" + "2004;2304";
                String third = "3209;" + "2104;" + "3103;3003";
                // Key lists are separated by semicolons. The base and second lists go to the
                // constructor, the third list is loaded after the base prices, and then the child
                // list is loaded for items without a base item.
                mPriceMgr = new PropPriceMgr(_ctx, ItemMgr.this, base, second);

                mPriceMgr.loadPropPricesAfterBase(third);

                mPriceMgr.loadPropPriceForChildNoBaseItem("wujdf" + ";" +

                "xuwfz" + ";" +

                "boxzzn" + ";" + "pojg");

                // Cooldown Reduction is registered with a maximum of 40, the following properties
                // as unique values, and Magic Power as the one limit-multiply key, wrapped in
                // semicolons.
                PropMgr.addMaxValue(new Prop("Cooldown Reduction", "40", true));

                PropMgr.addUniqueValue(new Prop("Magic Power", "", true));

                PropMgr.addUniqueValue(new Prop("Damage to Monsters", "", true));

                PropMgr.addUniqueValue(new Prop("Movement Speed", "", false));

                PropMgr.addUniqueValue(new Prop("Magic Penetration", "", true));

                PropMgr.addUniqueValue(new Prop("Physical Penetration", "", true));

                PropMgr.addUniqueValue(new Prop("Crit Damage", "", true));

                PropMgr.addUniqueValue(new Prop("Spell Vamp", "", true));

                PropMgr.addUniqueValue(new Prop(Item.PER_KEY_MAGIC_ATTACK, "", false));

                PropMgr.setLimitMultiplyKeys(";" + "Magic Power" + ";");
            }
            return mPriceMgr;
        }
    }

    public class WinRateCompare implements Comparator<Person> {
        // Sorts by win rate, highest first
        @Override
        public int compare(Person left, Person right) {
            // Right is compared first, so for rates of 0.48 (left) and 0.55 (right) the result is
            // positive and the 0.55 hero sorts ahead.
            return Float.compare(right.mWinRate, left.mWinRate);
        }
    }

    public class RuneMgr extends AbsRuneMgr {
        public RuneMgr(String topID) {
            super(topID);
        }

        @Override
        protected String getStrategyTitle() {
            return "符文";
        }

        @Override
        public void initAll() {
            // An empty Rune is built only to supply the storage and asset folder paths.
            Rune rune = new Rune(new JSONObject());
            String sdFullPath = rune.dirSDCardJson() + Const.FILE_RUNES_LIST;
            String assetFullPath = rune.dirAssetJson() + Const.FILE_RUNES_LIST;

            JSONArray mJsonAll = DataParseUtil.loadJsonArray(_ctx, sdFullPath, assetFullPath);
            // As with heroes, 20 entries or fewer count as no data; the sort and the filter keys
            // are applied either way.
            if (mJsonAll != null && mJsonAll.length() > 20) {
                int n = mJsonAll.length();
                for (int i = 0; i < n; i++) {
                    Rune item = new Rune(mJsonAll.optJSONObject(i));
                    item.forSort();
                    addItem(item);
                }
            }
            Collections.sort(mAllItems, AbsPersonComparator.getInstance(_ctx));
            setFilterKeys(new String[] { "五\n级", "四\n级", "三\n级", "二\n级", "一\n级" });
        }

        public Vector getSamePropRune(Rune rune) {
            Vector<Rune> result = new Vector<Rune>();
            // Filters containing either checked character are skipped, and that includes every
            // level filter set in initAll; the runes of each remaining filter are merged into the
            // result with addNoRepeat.
            for (String f : rune.mMatchFilters) {

                if (!f.contains("级") && !f.contains("色")) {
                    Vector<Rune> runes = (Vector<Rune>) (Vector) getAll(f);
                    AbsPerson.addNoRepeat((Vector)result, (Vector) runes);
                }

            }
            return result;
        }
    }

    /**
     * Reads the file from storage, falling back to the bundled asset, using the item icon folders
     * for both paths; with assetOnly only the bundled asset is read.
     */
    private JSONArray loadJson(String fileName, final boolean assetOnly) {
        // The Item is created only to reach the item icon folders for both paths.
        Item item = new Item();
        String sdcardPath = item.dirSDCardIcon() + fileName;
        String assetsPath = item.dirAssetIcon() + fileName;
        return DataParseUtil.loadJsonArray(_ctx, sdcardPath, assetsPath, assetOnly);
    }

    private static DataParse _instance = null;
    private static Context _ctx = null;

    public DataParse(Context ctx) {
        // The Context is stored before the managers are created, since their methods read _ctx.
        _ctx = ctx;

        mItemMgr = new ItemMgr("56a48b1bee78503a415996ae");

        mPersonMgr = new PersonMgr("56a48b10ee78503a4387fcb8");

        mAbilityMgr = new AbilityMgr("56a48b157019c94c942bc1b2");

        mRuneMgr = new RuneMgr("56a844167019c95d89e3357c");
    }

    public String initFreeHero() {
        // The page is fetched only while no free hero text is held; after that, the stored text is
        // returned without a new request.
        if (!Utils.exist(mFreeHeroesJson)) {

            this.mFreeHeroesJson = NewsParser.httpGetHtml("http://pvp.qq.com/webplat/info/news_version3/15592/24091/24992/m15707/index.shtml", null, "GBK");
            if (Utils.exist(this.mFreeHeroesJson)) {
                String pre = "{\"sTitle\"";
                this.mFreeHeroesJson = Utils.getSubString(this.mFreeHeroesJson, pre, "];", false);

                if (Utils.exist(this.mFreeHeroesJson)) {
                    // The start marker is put back in front of the cut text before blanks are
                    // removed and the text is parsed as JSON.
                    this.mFreeHeroesJson = pre + RegexParser.removeAllBlank(this.mFreeHeroesJson);
                    try {
                        // Parse failures are ignored, but the extracted text stays stored, so the
                        // page is not fetched again.
                        JSONObject freeOjg = JsonUtils.obj(this.mFreeHeroesJson);
                        String frees = freeOjg.optString("sSubContent");
                        mFreeHeroTitle = freeOjg.optString("sTitle");

                        Vector<Person> mPersons = (Vector<Person>) (Vector) mPersonMgr.getAll();
                        for (Person person : mPersons) {

                            // A hero is tagged when its ID followed by a bar appears in
                            // sSubContent, as 105 does in "105|107|".
                            if (Utils.exist(person.mID) && frees.contains(person.mID + "|")) {
                                person.addMatchKey("周免");
                            }
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }
        return mFreeHeroesJson;
    }

    private String mFreeHeroesJson = null;
    public String mFreeHeroTitle;

    public PropPriceMgr getPropPriceMgr() {
        return mItemMgr.getPropPriceMgr();
    }

    public Vector<Person> getPublishedPerson() {
        Vector<Person> result = new Vector<Person>();
        Vector<Person> ps = (Vector<Person>) (Vector) getPersons();
        for (Person p : ps) {
            // Only heroes flagged isPublished are kept, in their original order.
            if (p.isPublished) result.add(p);
        }
        return result;
    }

    public Person getHero(String key) {
        return (Person) mPersonMgr.getByKey(key);
    }

    public void clearPersons() {
        mPersonMgr.cleanAll();
    }

    public void clearItems() {
        mItemMgr.cleanAll();
    }

    public Vector<SkinInfo> getNewsSkins() {
        Vector<SkinInfo> result = new Vector<SkinInfo>();
        Vector<Person> mPersons = (Vector<Person>) (Vector) mPersonMgr.getAll();
        for (Person p : mPersons) {
            Vector<SkinInfo> skins = p.getSkins();
            // Named skins are inserted at the front and unnamed ones are appended, so named skins
            // A then B give B, A, then the unnamed ones.
            for (SkinInfo skin : skins) {
                if (Utils.exist(skin.mName)) {
                    result.add(0, skin);
                } else {
                    result.add(skin);
                }

            }

        }

        return result;

    }

    public static String getLogShow(Context ctx) {

        // Builds one HTML block: a bold heading, the item and hero hints, and then the item and
        // hero change logs from getVersionDes.
        String pre = StyleUtil.bold(StyleUtil.big("王者荣耀版本数据关键变更一览"));
        pre += "<br><br>";
        pre += Item.getNewHint();
        pre += "<br><br>";
        pre += Person.getNewHint();
        pre += "<br>";

        pre += getVersionDes(ctx, "log_change_item");
        pre += "<br>";
        pre += getVersionDes(ctx, "log_change");

        return pre;
    }

    public static String getVersionDes(Context ctx, String logKey) {
        // The remote value is read with an empty default; when it gives no JSON object, the result
        // is an empty string.
        String json = UMengUtil.loadUmConfigure(ctx, logKey, "");
        String result = "";
        JSONObject log = JsonUtils.obj(json);

        if (log == null) {
            result = "";
        } else {
            String changeDes = log.optString("log_des");
            // The heading word depends on whether the log key contains item, so log_change_item
            // gets the item heading and log_change gets the hero one.
            result = "<br>" + StyleUtil.bold("当前" + (logKey.contains("item") ? "装备" : "英雄") + "改动明细:" + changeDes);

            JSONArray names = log.names();

            // Every top-level key is tried as an item or hero key, and the null checks skip keys
            // that match neither.
            for (int i = 0; i < names.length(); i++) {
                String key = names.optString(i);
                JSONObject jsonObject = log.optJSONObject(key);

                String name;
                if (logKey.contains("item")) {
                    Item item = (Item) DataParse.instance(ctx).getItem(key);
                    if (item == null) {
                        continue;
                    }

                    name = item.mName;
                } else {

                    Person p = DataParse.instance(ctx).getHero(key);
                    if (p == null) continue;
                    name = p.getFullName(" ");
                }

                // Each entry puts the name and the change on one styled line and the log text on
                // the next.
                String logChange = StyleUtil.chengNormal(name + " : " + jsonObject.optString("change"));
                logChange += "<br>" + jsonObject.optString("log");
                result += "<br>" + logChange;

            }
        }
        return result;
    }

}
