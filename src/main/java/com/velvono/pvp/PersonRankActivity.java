/*
 * Hero ranking screen. The activity only hosts HeroFragment, adding it just on a fresh start. The
 * fragment builds three filter panels (sort type, rank tier, hero type) plus a history quick link.
 * loadData reads a configured JSON list of history files and loads the selected file. It copies
 * each row's stats for the current tier onto the shared Person objects, sets each person's compare
 * value from the current sort type, sorts the hero-type-filtered list and then zeroes the compare
 * values. Quick-link clicks change one current selection and reload; choosing a history entry
 * resets all three selections.
 */
package com.velvono.pvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonComparator;
import com.velvono.base.fragment.FilterFragment;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.Configure;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.international.R;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Person;

import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonRankActivity extends AbsActivity {
    private static String mTitle;

    private static String mCommentKey;

    public static void view(Context ctx, String title, String commentKey) {
        mTitle = title;
        mCommentKey = commentKey;
        Intent i = new Intent(ctx, PersonRankActivity.class);
        ctx.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abs_fragment);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            addFragment(R.id.contain_fragment, new HeroFragment());
        }
        TextView tv = (TextView)findViewById(R.id.txt_title);
        tv.setText(Html.fromHtml("Mobile Legends 排行榜"));
        Utils.setGone(tv, false);
        Utils.setGone(findViewById(com.velvono.common.R.id.divider), false);
    }

    public static class HeroFragment extends FilterFragment {
        /**
         * Semicolon-joined lists are split into panel keys in initPanel. onClickQuickLink also
         * matches titles against them with contains.
         */
        String TYPE_SORTS = "胜率排行;出场排行;MVP排行;KDA排行";
        String TYPE_RANK = "倔强青铜;秩序白银;荣耀黄金;尊贵铂金;永恒钻石;最强王者";
        String TYPE_HERO = "全部;战士;法师;坦克;刺客;射手;辅助";
        /**
         * Position in the history array, where 0 is the first entry. It is changed only by the
         * history picker.
         */
        private int mCurrentHistoryIndex = 0;
        private String mCurrentHistoryName = "";
        /**
         * These defaults must match the first entry of each filter list above, since each
         * panel starts on index 0.
         */
        private String mCurrentSortType = "胜率排行";
        private String mCurrentRank = "倔强青铜";
        private String mCurrentHeroType = "全部";

        private void showTitle(){
            TextView tv = (TextView)mThis.findViewById(R.id.txt_title);
            tv.setText(Html.fromHtml("Guide for Mobile Legends " + mCurrentHistoryName + "排行榜"));
            CommentPreView.find(mThis).init(mCurrentSortType, mCurrentSortType).show();
        }

        public HeroFragment(){
            // Day mode and search are turned off in the constructor, before the base class builds
            // its panels.
            mEnableDayMode = false;
            mEnableSearch = false;
            mGroupFilterKeys = new String[]{"全部"};
        }

        @Override
        protected void initPanel() {
            // Empty key arrays are set before super.initPanel so the base panel gets none. Each
            // addPanel below then uses whatever quick-link keys, filter keys and selected filter
            // are assigned just before it.
            mQuickLinkKeys = new String[]{};
            mLoadFilterKeys = new String[]{};
            super.initPanel();

            mQuickLinkKeys = new String[]{"历史列表"};
            mLoadFilterKeys = TYPE_SORTS.split(";");
            // Each panel starts on its first key, which matches the field defaults above.
            mSelectedFilter = mLoadFilterKeys[0];
            addPanel();

            mQuickLinkKeys = new String[]{};
            mLoadFilterKeys = TYPE_RANK.split(";");
            mSelectedFilter = mLoadFilterKeys[0];
            addPanel();

            mQuickLinkKeys = new String[]{};
            mLoadFilterKeys = TYPE_HERO.split(";");
            mSelectedFilter = mLoadFilterKeys[0];
            addPanel();
        }

        @Override
        protected String getTitle(String count, String filter) {
            String exif = "";
            // The KDA formula note is appended only when the sort type contains "KDA".
            if (mCurrentSortType.contains("KDA")) {
                exif = StyleUtil.small(" KDA=(杀人+助攻)/死亡 一般3为正常");
            }
            return StyleUtil.getColorChengFont(mCurrentHeroType + " " + mCurrentRank + " " + mCurrentSortType,
                    false) + exif;
        }

        private JSONArray mOrderByRanks;
        /**
         * Starts as an empty array so the history picker has something to read before the first
         * load.
         */
        private JSONArray mHistoryInfos = new JSONArray();

        @Override
        protected Vector<AbsPerson> loadData(String filterKey) {
            Vector<AbsPerson> persons = new Vector<AbsPerson>();
            String key = "hero_rank";
            // Default configuration passed to loadUmConfigure: a "history" array whose entries
            // each have "file" and "name".
            String keyVal = "{" +
                "\"history\":[" +
                    "{" +
                        "\"file\":\"http://rank.example/rank@2016.5.20-2016.5.26.json\"," +
                        "\"name\":\"05.20-05.26\"" +
                    "}" +
                "]" +
            "}";
            String rankJson = UMengUtil.loadUmConfigure(mThis, key, keyVal);
            try {
                JSONObject rankJobj = new JSONObject(rankJson);
                mHistoryInfos = rankJobj.optJSONArray("history");
                // With mCurrentHistoryIndex 0 this takes the first history entry, and its name
                // becomes the title's period label.
                JSONObject historyJobj = mHistoryInfos.optJSONObject(mCurrentHistoryIndex);
                String file = historyJobj.optString("file");
                mCurrentHistoryName = historyJobj.optString("name");
                BitmapToolkit bt = new BitmapToolkit(Configure.getDir(mThis), file, "", "");
                byte[] bytes = bt.loadBytesNetOrLocal();
                // If the file cannot be loaded from the network or the local directory, a toast is
                // shown and an empty list is returned.
                if (bytes == null) {
                    Utils.ToastShow(mThis, "下载排行资料失败");
                    return new Vector<AbsPerson>();
                }
                // The file is a JSON array of rows holding rank, name, kda, win, mvp and act, with
                // numbers stored as strings. An empty or unparsable value throws, and the catch
                // below then returns the still-empty list.
                mOrderByRanks = new JSONArray(new String(bytes));
                for (int i = 0; i < mOrderByRanks.length(); i++) {
                    JSONObject orderItem = mOrderByRanks.optJSONObject(i);
                    String rank = orderItem.optString("rank");
                    String heroName = orderItem.optString("name");
                    float kda = Float.parseFloat(orderItem.optString("kda"));
                    float win = Float.parseFloat(orderItem.optString("win"));
                    float mvp = Float.parseFloat(orderItem.optString("mvp"));
                    float act = Float.parseFloat(orderItem.optString("act"));

                    Person person = (Person) DataParse.instance(mThis).mPersonMgr
                            .getByName(heroName);
                    // Only rows for the selected tier overwrite a hero's stats. For example, with
                    // tier "倔强青铜" a "秩序白银" row leaves the stats alone.
                    if (rank.equals(mCurrentRank)) {
                        person.mKDIRate = kda;
                        person.mWinRate = win;
                        person.mRank = rank;
                        person.mMVPRate = mvp;
                        person.mACT = act;
                        mCurrentRank = rank;
                    }

                    // The compare value is set for every row, matching tier or not, from whatever
                    // stats the person holds at that point.
                    if (mCurrentSortType.equals("胜率排行")) {
                        person.mCompareFloat = person.mWinRate;
                    }

                    if (mCurrentSortType.equals("出场排行")) {
                        person.mCompareFloat = person.mACT;
                    }

                    if (mCurrentSortType.equals("MVP排行")) {
                        person.mCompareFloat = person.mMVPRate;
                    }

                    if (mCurrentSortType.equals("KDA排行")) {
                        person.mCompareFloat = person.mKDIRate;
                    }
                }
                // The shared manager's filter is set to the hero type, and only the heroes it
                // returns are sorted by compare value.
                DataParse.instance(mThis).mPersonMgr.setFilter(mCurrentHeroType);
                persons = DataParse.instance(mThis).mPersonMgr.getAllByFilter();
                Collections.sort(persons, new AbsPersonComparator());

                // 重置排序
                for (AbsPerson p : persons) {
                    // Once the vector holds the order, the compare values on the shared Person
                    // objects are zeroed.
                    p.mCompareFloat = 0;
                }
            } catch (Exception ex) {
            }
            // When an exception occurs, the list is returned as it stood: empty if the error came
            // before the sort.
            return persons;
        }

        @Override
        protected void showDataInList(final Vector personsSearchs) {
            super.showDataInList(personsSearchs);
            // After the base class shows the list, the heading and comment preview are refreshed
            // with the current history name and sort type.
            showTitle();
        }

        @Override
        protected void showDatas(String title) {
            // An empty title falls through to the base showDatas; any other title is handled as a
            // quick link.
            if (!Utils.exist(title)) {
                super.showDatas(title);
            } else {
                onClickQuickLink(title);
            }
        }

        @Override
        protected void onClickQuickLink(String title) {
            if (!Utils.exist(title)) {
                return;
            }
            super.onClickQuickLink(title);
            if (title.contains("历史列表")) {
                // The picker lists the "name" of each history entry. A position below 0 means
                // nothing was chosen and leaves the state unchanged.
                GridSelectActivity.showSelect(mThis, new GridSelectActivity.onDoneListener() {
                    @Override
                    public void onDone(String targetLink, int position) {
                        if (position >= 0) {
                            mCurrentHistoryIndex = position;
                            // Resets to the first key of each list, as in the field defaults, then
                            // rebuilds quick links and panels and reloads the list.
                            mCurrentRank = "倔强青铜";
                            mCurrentHeroType = "全部";
                            mCurrentSortType = "胜率排行";
                            setSelectedFilter(mCurrentRank);
                            initQuickLink();
                            initPanel();
                            showDatas();
                        }
                    }
                }, JsonUtils.jsonArryToString(mHistoryInfos.toString(), "name"));
            } else if (TYPE_HERO.contains(title)) {
                mCurrentHeroType = title;
                showDatas();
                // The panel selection is updated after the reload, in each of the three branches.
                mSelectedFilter = mCurrentHeroType;
            } else if (TYPE_SORTS.contains(title)) {
                mCurrentSortType = title;
                showDatas();
                mSelectedFilter = mCurrentSortType;
            } else if (TYPE_RANK.contains(title)) {
                mCurrentRank = title;
                showDatas();
                mSelectedFilter = mCurrentRank;
            }
        }
    }
}
