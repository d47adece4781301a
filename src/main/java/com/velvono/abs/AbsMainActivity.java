/*
 * Base activity that drives a screen made of bottom, right and top button bars plus a stack of
 * main panels, and hosts the share-strategy pager and chat fragments. Bar buttons are TextViews
 * filled from string arrays; each is tagged with a JSON object holding its key and a type, and one
 * shared click listener reads that tag to disable the clicked button, switch panels for "main"
 * buttons and then hand the click to the subclass through onClickKey. Panels are found by key
 * through mMainKeyToMainID, which the subclass fills in initMainMap during onCreate. initView must
 * run once the layout is set, before any bar or panel method, because they all dereference the
 * container fields.
 */
package com.velvono.abs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.abs.data.AbsRuneMgr;
import com.velvono.abs.data.Person;
import com.velvono.base.fragment.ChatMainFragment;
import com.velvono.base.fragment.ItemPublishFragment;
import com.velvono.base.fragment.strategy.MainViewPagerFragment;
import com.velvono.base.fragment.strategy.ShareAbilityFragment;
import com.velvono.base.fragment.strategy.ShareItemFragment;
import com.velvono.base.fragment.strategy.SharePlayWithFragment;
import com.velvono.base.fragment.strategy.ShareRuneFragment;
import com.velvono.base.fragment.strategy.ShareTeamFragment;
import com.velvono.common.R;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

abstract public class AbsMainActivity extends AbsActivity {
    protected ChatMainFragment mChatMainFragment;
    private MainViewPagerFragment mShareMainFragment;
    private ShareAbilityFragment mShareAbility;
    private ShareItemFragment mShareItem;
    private ShareRuneFragment mShareRune;

    /**
     * Containers looked up in initView; each bar's children are assumed to be TextViews by the
     * button code below.
     */
    protected ViewGroup containBottomBtns, // 底部
            containRightBtns, // 右边
            containTopBtns, // 顶部
            containMains; // 主体
    /**
     * Bottom-bar buttons are tagged BUTTON_TYPE_BOTTOM, while right and top buttons are tagged
     * BUTTON_TYPE_MAIN; only the latter switch the visible panel when clicked.
     */
    private static final String BUTTON_TYPE_MAIN = "main";
    private static final String BUTTON_TYPE_BOTTOM = "bottom";

    private static final String TAG = "AbsMainActivity";
    /**
     * Key of the most recently requested panel; it is null until a panel has been shown.
     */
    private String mMainKey = null;
    /**
     * mFeatureName is the button text to badge as new; mFeatureKey is its MD5, used as the config
     * key that records the badge was dismissed.
     */
    private String mFeatureName, mFeatureKey;
    /**
     * Filled by the subclass in initMainMap; maps a panel key to the view id of a child of
     * containMains.
     */
    protected HashMap<String, Integer> mMainKeyToMainID = new HashMap<String, Integer>();
    /**
     * Cache of resolved panel views so findViewById runs once per key.
     */
    private HashMap<String, View> mMainKeyToMainView = new HashMap<String, View>();

    /**
     * Receives every bar click after the panel switch; index is the position in the bottom bar (0
     * for buttons outside it) and key is empty for right and top buttons, which isClickRight
     * detects.
     */
    abstract protected void onClickKey(int index, String key);

    abstract protected void initMainMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMengUtil.checkUpdate(mThis);
        initMainMap();
    }

    @Override
    protected void onDestroy() {
        // Calls destory on mADmgr only when it was set, before the superclass teardown.
        if (mADmgr != null)
            mADmgr.destory();
        super.onDestroy();
    }

    /**
     * Must be called after the content view is set; the top bar starts hidden until initTopBtn is
     * given a non-empty array.
     */
    public void initView() {
        containBottomBtns = (ViewGroup) findViewById(R.id.contain_bottom_btns);
        containRightBtns = (ViewGroup) findViewById(R.id.contain_right_btns);
        containTopBtns = (ViewGroup) findViewById(R.id.contain_top_btns);
        containMains = (ViewGroup) findViewById(R.id.contain_mains);

        showTop(false);
    }

    /**
     * Uses GONE rather than INVISIBLE so a hidden panel takes no layout space.
     */
    protected void hideAllMains() {
        for (int i = 0; i < containMains.getChildCount(); i++) {
            containMains.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Looks in the cache first, then resolves the mapped id; a null lookup is not cached, so a
     * later call retries findViewById.
     */
    protected View getMain(String key) {
        View resultView = null;
        if (mMainKeyToMainView.containsKey(key)) {
            resultView = mMainKeyToMainView.get(key);
        } else if (mMainKeyToMainID.containsKey(key)) {
            int id = mMainKeyToMainID.get(key);
            resultView = findViewById(id);
            if (resultView != null)
                mMainKeyToMainView.put(key, resultView);
        }
        return resultView;
    }

    /**
     * Returns the first visible child of containMains, or null when all are hidden.
     */
    protected View getCurrenMain() {
        for (int i = 0; i < containMains.getChildCount(); i++) {
            View v = containMains.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE)
                return v;
        }
        return null;
    }

    /**
     * Does nothing for an unknown key; otherwise records the key, shows only that panel and
     * disables the right button whose text equals the key, enabling the rest.
     */
    protected void showMains(String key) {
        View v = getMain(key);
        if (v != null) {
            mMainKey = key;
            hideAllMains();
            v.setVisibility(View.VISIBLE);
            disAbleRightView(key);
        }
    }

    /**
     * Compares with the last requested key, so it needs a panel to have been shown first, as
     * mMainKey starts null.
     */
    public boolean isMain(String key) {
        return mMainKey.equals(key);
    }

    protected void enableGroupBtn(ViewGroup vg) {
        if (vg == null)
            return;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            v.setEnabled(true);
        }
    }

    /**
     * Right and top clicks reach onClickKey with an empty key, so an empty or null key marks them.
     */
    protected boolean isClickRight(String key) {
        return (key == null || key.length() == 0);
    }

    protected boolean isClickBottom(String key) {
        return !isClickRight(key);
    }

    protected void enableAllBottomBtn() {
        enableGroupBtn(containBottomBtns);
    }

    protected void enableAllRightBtn() {
        enableGroupBtn(containRightBtns);
    }

    protected void enableAllTopBtn() {
        enableGroupBtn(containTopBtns);
    }

    /**
     * showBottom returns its argument, so an empty or null array hides the bottom bar and skips
     * filling it.
     */
    protected void initBottomBtn(String[] bottoms) {
        if (showBottom(bottoms != null && bottoms.length > 0))
            initGroupBtn(bottoms, containBottomBtns, true);
    }

    /**
     * Unlike the bottom and top variants, this does not toggle the bar's visibility first.
     */
    protected void initRightBtn(String[] rights) {
        initGroupBtn(rights, containRightBtns, false);
    }

    protected void initTopBtn(String[] tops) {
        if (showTop(tops != null && tops.length > 0)) {
            initGroupBtn(tops, containTopBtns, false);
        }
    }

    /**
     * Set this before the bars are initialised so initNewHint can badge the matching bottom
     * button.
     */
    public void setNewFeatureHint(String featureName) {
        mFeatureName = featureName;
        mFeatureKey = BitmapToolkit.calculateMd5(mFeatureName);
    }

    /**
     * Dismisses the badge only once: when no value is stored under the feature key it writes
     * "clicked", commits and clears the background.
     */
    private void clickNewHint(String key, View v) {
        if (key.equals(mFeatureName)) {
            if (ConfigHelper.GetInstance(mThis).loadKey(mFeatureKey, "").length() == 0) {
                ConfigHelper.GetInstance(mThis).saveKey(mFeatureKey, "clicked");
                ConfigHelper.GetInstance(mThis).commit();
                v.setBackgroundResource(R.drawable.ic_null);
            }
        }
    }

    /**
     * Only bottom buttons get a hint background; the badge shows while nothing is stored under the
     * feature key, and every other bottom button is reset to ic_null.
     */
    private void initNewHint(String key, View v, boolean isBottom) {
        if (isBottom) {
            if (key.equals(mFeatureName)) {
                if (ConfigHelper.GetInstance(mThis).loadKey(mFeatureKey, "").length() == 0) {
                    v.setBackgroundResource(R.drawable.menu_bg_bottom_new);
                    return;
                }
            }

            v.setBackgroundResource(R.drawable.ic_null);
        }
    }

    /**
     * Fills the first names.length children of containBtns and hides the rest; for example three
     * names in a five-button bar leave buttons 3 and 4 GONE.
     */
    private void initGroupBtn(String[] names, ViewGroup containBtns, final boolean isBottomBtns) {
        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables every sibling in the clicked button's own bar; right and top clicks
                // also re-enable the top bar before the clicked one is disabled as the selected
                // one.
                enableGroupBtn((ViewGroup) v.getParent());
                if (!isBottomBtns)
                    enableAllTopBtn();
                v.setEnabled(false);
                // Gives 0 when v is not in the bottom bar.
                int bottomindex = getClickedBottomIndex(v);
                // The tag set during init carries the key and type; a missing field comes back as
                // an empty string from optString.
                JSONObject jobj = (JSONObject) v.getTag();
                String key = jobj.optString("key");
                String type = jobj.optString("type");

                clickNewHint(key, v);

                // Right and top buttons hide both the bottom and top bars, re-enable the bottom
                // buttons and show the panel named by the key.
                if (type.equals(BUTTON_TYPE_MAIN)) {
                    showBottom(false);
                    showTop(false);
                    enableAllBottomBtn();
                    mMainKey = key;
                    showMains(mMainKey);
                }

                // Called for every button, after any panel switch, so the subclass sees the new
                // panel state.
                onClickKey(bottomindex, isBottomBtns ? key : "");
            }
        };

        // Runs for every child, so a later call with a shorter array hides the extra buttons
        // again.
        for (int i = 0; i < containBtns.getChildCount(); i++) {
            TextView tv = (TextView) containBtns.getChildAt(i);
            // Children past the end of names are hidden.
            if (i >= names.length) {
                tv.setVisibility(View.GONE);
                continue;
            }
            tv.setVisibility(View.VISIBLE);
            String key = names[i];
            // The tag is only null before the first pass, so the listener is attached once and
            // kept on later calls; it captured isBottomBtns for this same bar.
            if (tv.getTag() == null)
                tv.setOnClickListener(oc);
            tv.setText(key);
            initNewHint(key, tv, isBottomBtns);

            // Keys for which Utils.exist is false become INVISIBLE, keeping their slot in the row.
            if (!Utils.exist(key)) {
                tv.setVisibility(View.INVISIBLE);
            }

            // JSONObject.put declares a checked JSONException; string values are stored and the
            // catch leaves the object as built so far.
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("key", key);
                jobj.put("type", isBottomBtns ? BUTTON_TYPE_BOTTOM : BUTTON_TYPE_MAIN);
            } catch (Exception e) {
            }
            tv.setTag(jobj);
        }
        // Shows the bar itself; for the bottom bar the parent is toggled separately by showBottom.
        containBtns.setVisibility(View.VISIBLE);
    }

    /**
     * The selected right button is the disabled one; 0 is returned when none is disabled.
     */
    private int getSelectedRightIndex(ViewGroup containBtns) {
        for (int i = 0; i < containBtns.getChildCount(); i++) {
            TextView tv = (TextView) containBtns.getChildAt(i);
            if (!tv.isEnabled())
                return i;
        }
        return 0;
    }

    /**
     * getRightIndex returns -1 when no button has that text, and ViewGroup.getChildAt returns null
     * for that index.
     */
    public TextView getRightView(String string) {
        return (TextView) containRightBtns.getChildAt(getRightIndex(string));
    }

    /**
     * Matches on the displayed text, which initGroupBtn sets to the key, so a right button named
     * like a panel key is marked selected.
     */
    public void disAbleRightView(String string) {
        int n = containRightBtns.getChildCount();
        for (int i = 0; i < n; i++) {
            TextView tv = (TextView) containRightBtns.getChildAt(i);
            CharSequence name = tv.getText();
            if (name.toString().equals(string)) {
                tv.setEnabled(false);
            } else {
                tv.setEnabled(true);
            }
        }
    }

    /**
     * Returns the first child whose text equals string, or -1.
     */
    public int getRightIndex(String string) {
        int n = containRightBtns.getChildCount();
        for (int i = 0; i < n; i++) {
            TextView tv = (TextView) containRightBtns.getChildAt(i);
            CharSequence name = tv.getText();
            if (name.toString().equals(string))
                return i;
        }

        return -1;
    }

    /**
     * Marks one bottom button as selected by disabling it; an index outside the bar re-enables all
     * of them.
     */
    public void setBottomIndex(int index) {
        int n = containBottomBtns.getChildCount();
        for (int i = 0; i < n; i++) {
            View v = containBottomBtns.getChildAt(i);
            if (i == index)
                v.setEnabled(false);
            else
                v.setEnabled(true);
        }
    }

    /**
     * Compares by identity against each bottom child.
     */
    private int getClickedBottomIndex(View view) {
        int n = containBottomBtns.getChildCount();
        for (int i = 0; i < n; i++) {
            View v = containBottomBtns.getChildAt(i);
            if (v.equals(view))
                return i;
        }

        return 0;
    }

    /**
     * The bottom bar's parent is toggled, not the bar; the argument is returned so callers can
     * test and toggle in one expression.
     */
    protected boolean showBottom(boolean b) {
        View vg = (View) containBottomBtns.getParent();
        vg.setVisibility(b ? View.VISIBLE : View.GONE);
        return b;
    }

    protected boolean showTop(boolean b) {
        containTopBtns.setVisibility(b ? View.VISIBLE : View.GONE);
        return b;
    }

    /**
     * The right bar is toggled through its scroll wrapper, so the bar and its scrolling container
     * hide together.
     */
    protected boolean showRight(boolean b) {
        View vg = findViewById(R.id.contain_right_btns_scroll);
        Utils.setGone(vg, !b);
        return b;
    }

    protected void showLoading() {
        Utils.showLoading(mThis, R.id.view_loading, true);
    }

    protected void hideLoading() {
        Utils.showLoading(mThis, R.id.view_loading, false);
    }

    /**
     * Paired by index with itemTitle: three item sections holding 3, 3 and 6 slots, passed to
     * ShareItemFragment.init.
     */
    public static int[] itemCount = new int[] {
            3, 3, 6
    };
    public static String[] itemTitle = new String[] {
            "出门装备", "中期出装", "后期神装"
    };

    /**
     * Overload for screens without runes; it passes a null rune manager.
     */
    protected void initShareStrategy(int containid, final AbsPersonMgr personMgr, final AbsPersonMgr itemMgr,
            final AbsPersonMgr abilityMgr, final AbsPerson personCurrent) {
        initShareStrategy(containid, personMgr, itemMgr, abilityMgr, null, personCurrent);
    }

    /**
     * The pager is built only once per activity instance; later calls return without touching it.
     */
    protected void initShareStrategy(int containid, final AbsPersonMgr personMgr, final AbsPersonMgr itemMgr,
            final AbsPersonMgr abilityMgr, final AbsRuneMgr runeMgr, final AbsPerson personCurrent) {
        // Titles are appended in the order item, ability, person, rune, the same order
        // getStrategyFragments adds pages, so each title lines up with its page when the matching
        // manager is non-null.
        if (mShareMainFragment == null) {// 新建
            // share main
            String titlesStr = "";
            if (itemMgr != null)
                titlesStr = JsonUtils.addFilter(titlesStr, itemMgr.getStrategyTitle());
            if (abilityMgr != null)
                titlesStr = JsonUtils.addFilter(titlesStr, abilityMgr.getStrategyTitle());
            if (personMgr != null)
                titlesStr = JsonUtils.addFilter(titlesStr, personMgr.getStrategyTitle());
            if (runeMgr != null)
                titlesStr = JsonUtils.addFilter(titlesStr, runeMgr.getStrategyTitle());

            // The combined string is split on ';' into the pager titles.
            String[] titles = titlesStr.split(";");
            mShareMainFragment = new MainViewPagerFragment();
            mShareMainFragment.setFragments(getStrategyFragments(personMgr, itemMgr, abilityMgr, runeMgr, personCurrent));
            mShareMainFragment.setFragmentsTitles(titles);
            getSupportFragmentManager().beginTransaction().add(containid, mShareMainFragment).commit();
        }
    }

    /**
     * Each strategy fragment's post button either asks for a person to be picked from personMgr
     * or, when personCurrent is given, opens publishing for that person directly.
     */
    protected Vector<Fragment> getStrategyFragments(final AbsPersonMgr personMgr, final AbsPersonMgr itemMgr,
            final AbsPersonMgr abilityMgr, final AbsPersonMgr runeMgr, final AbsPerson personCurrent) {
        Vector<Fragment> fragments = new Vector<Fragment>();
        // share item
        mShareItem = new ShareItemFragment();
        // The item fragment is created and stored in mShareItem even when itemMgr is null; it is
        // only added to the pager when itemMgr is non-null.
        mShareItem.init(mThis, itemMgr, itemTitle, itemCount);
        mShareItem.setOnPostListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null personCurrent means no person is fixed, so the user selects one first.
                if (personCurrent == null)
                    mShareItem.selectPerson(personMgr);
                else
                    mShareItem.viewPublishActivity(personCurrent);
            }
        });
        if (itemMgr != null)
            fragments.add(mShareItem);

        if (abilityMgr != null) {
            // share ability
            mShareAbility = new ShareAbilityFragment();
            mShareAbility.init(mThis, abilityMgr, abilityTitle, abilityCount);
            mShareAbility.setOnPostListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (personCurrent == null)
                        mShareAbility.selectPerson(personMgr);
                    else
                        mShareAbility.viewPublishActivity(personCurrent);
                }
            });
            fragments.add(mShareAbility);
        }

        // The team page asks for a lineup type from teamTitle; on a valid pick it keeps only that
        // title with its count, so picking index 2 "3v3阵容" sets a single section of 3 slots.
        if (personMgr != null) {
            final ShareTeamFragment team = new ShareTeamFragment();
            team.init(mThis, personMgr, null, null);
            team.setOnPostListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GridSelectActivity.showSelect(mThis, new GridSelectActivity.onDoneListener() {
                        @Override
                        public void onDone(String selectTxt, int index) {
                            // A negative index means nothing was chosen, so nothing is published.
                            if (index >= 0) {
                                team.setTitleInfo(new String[] {
                                        selectTxt
                                }, new int[] {
                                        teamCount[index]
                                });
                                Person p = new Person(selectTxt);
                                team.viewPublishActivity(p);
                            }
                        }
                    }, teamTitle);
                }
            });

            fragments.add(team);
        }

        // The rune page always asks for a person from personMgr and does not use personCurrent.
        if (runeMgr != null) {
            mShareRune = new ShareRuneFragment();
            mShareRune.init(mThis, runeMgr, null, null);
            mShareRune.setOnPostListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareRune.selectPerson(personMgr);
                }
            });
            fragments.add(mShareRune);
        }

        return fragments;
    }

    /**
     * Replaces the static mInputToSelectMap on each call, mapping three input labels to
     * semicolon-separated option lists that the publish form uses for its choices.
     */
    protected Fragment getPlayFragment(AbsPersonMgr personMgr) {
        ItemPublishFragment.mInputToSelectMap = new HashMap<String, String>();
        ItemPublishFragment.mInputToSelectMap.put("游戏大区", mPublishSelectService);
        ItemPublishFragment.mInputToSelectMap.put("排位段位", mPublishSelectLevel);
        ItemPublishFragment.mInputToSelectMap.put("上线时间", "每天晚上;周末晚上;全天;周末全天");

        final SharePlayWithFragment playWith = new SharePlayWithFragment();
        playWith.init(mThis, personMgr, playWithTitle, playWithCount);
        playWith.setOnPostListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Person p = new Person("");
                playWith.viewPublishActivity(p);
            }
        });
        return playWith;
    }

    /**
     * Paired by index with teamTitle: 5, 1 and 3 members for the three lineup types.
     */
    protected int[] teamCount = new int[] {
            5, 1, 3
    };
    protected String[] teamTitle = new String[] {
            "5v5阵容", "单条之王", "3v3阵容"
    };

    protected int[] abilityCount = new int[] {
            7
    };
    protected String[] abilityTitle = new String[] {
            "连招"
    };

    /**
     * Five fields paired by index with playWithTitle; only the last, "擅长英雄", has sub-elements,
     * three of them.
     */
    protected int[] playWithCount = new int[] {
            0, 0, 0, 0, 3
    }; // 0分大类 n子元素
    protected String[] playWithTitle = new String[] {
            "游戏大区", "玩家昵称", "排位段位", "上线时间", "擅长英雄"
    };

    /** 发布信息时过滤用分割界定--2个层次 */
    protected String mPublishSelectService = "安卓微信index;安卓手Qindex;苹果微信index;苹果手Qindex";
    protected String mPublishSelectLevel = "倔强青铜;持续白银;荣耀黄金;尊贵铂金;永恒钻石III;永恒钻石II;永恒钻石I;荣耀王者1~5星;荣耀王者5~10星;荣耀王者大神";

    /**
     * Paired by index with runeTitle: four rune groups of 9, 9, 9 and 3.
     */
    protected int[] runeCount = new int[] {
            9, 9, 9, 3
    }; // 0分大类 n子元素
    protected String[] runeTitle = new String[] {
            "印记", "符印", "镌纹", "精华"
    };

    // ////////////////////聊天//////////////////////////////
    public void initChatMain(int containID, AbsPersonMgr mgr) {

        // The chat fragment is created once and wraps the play-with fragment from getPlayFragment.
        if (mChatMainFragment == null) {// 新建
            mChatMainFragment = ChatMainFragment.newChatMainFragment(getPlayFragment(mgr));
            getSupportFragmentManager().beginTransaction().add(containID, mChatMainFragment).commit();
        }
    }

    /**
     * Each existing share fragment receives every result and is given the requestCode to pick out
     * its own; fragments not yet created are skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareAbility != null)
            mShareAbility.onSelectDone(mThis, data, requestCode);
        if (mShareItem != null)
            mShareItem.onSelectDone(mThis, data, requestCode);
        if (mShareRune != null)
            mShareRune.onSelectDone(mThis, data, requestCode);
    }
}
