/*
 * Hero detail screen built on the base detail activity. initMainMap registers a "Profile" tab and
 * a "My Gear" tab and their containers. onClickKey creates the rune and gear simulator fragments
 * the first time their key is chosen. On later selections it resets them, points them at the
 * current person and reloads them. initProfile adds a web-search link, music and sort handlers,
 * and a recommended-rune grid. onActivityResult passes every result on to whichever fragments
 * exist.
 */
package com.velvono.pvp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velvono.abs.AbsDetailNOVideoActivity;
import com.velvono.abs.data.AbsDataParse;
import com.velvono.base.fragment.EquimentSimulateFragment;
import com.velvono.base.ui.RuneSimulateFragment;
import com.velvono.common.ui.AbilityView;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.ui.GroupGridView;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.WebViewActivity;
import com.velvono.international.R;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Person;

public class PersonDetailActivity extends AbsDetailNOVideoActivity {
    public static final String TAG = "PersonDetailActivity";
    public static final int REQUEST_EDIT_ITEM = 1000;

    /**
     * Each fragment stays null until its key is first chosen in onClickKey. The null checks there
     * and in onActivityResult rely on this.
     */
    EquimentSimulateFragment mEquimentFragment;
    RuneSimulateFragment mSimulateFragment;

    public static void viewActivity(Context context, Person p) {
        viewActivity(context, p, PersonDetailActivity.class);
    }

    public static void viewActivity(Context context, int index) {
        viewActivity(context, index, PersonDetailActivity.class);
    }

    @Override
    protected AbsDataParse getParse() {
        return DataParse.instance(mThis);
    }

    @Override
    protected void initMainMap() {
        // Static flag, so every AbilityView in the process sees it from now on, not just this
        // screen.
        AbilityView.isCircle = true;
        // MAIN_PROFILE is set before it is used as a map key and as the first entry of mMainKeys.
        MAIN_PROFILE = "Profile";
        mMainKeyToMainID.put(MAIN_PROFILE, R.id.m_profile);

        abilityCount = new int[]{7};

        mMainKeyToMainID.put("My Gear", com.velvono.common.R.id.m_fragment_2);
        // Only these two keys are listed. The rune branch in onClickKey is reached through
        // onClickRune, which selects "符文" directly.
        mMainKeys = new String[]{MAIN_PROFILE, "My Gear"};
    }

    @Override
    protected void onClickKey(int id, String aKey) {
        // isMain checks which key is currently selected, so the id and aKey arguments go unused in
        // the first three branches.
        if (isMain("符文")) {
            // First visit: create, bind the person and add the fragment. Later visits reuse it
            // through reset, rebind and reload, so it shows the current mPerson rather than stale
            // state.
            if (mSimulateFragment == null) {
                mSimulateFragment = new RuneSimulateFragment();
                mSimulateFragment.mPerson = mPerson;
                addFragment(com.velvono.common.R.id.m_fragment_1, mSimulateFragment);
            } else {
                mSimulateFragment.reset();
                mSimulateFragment.mPerson = mPerson;
                mSimulateFragment.reload();
            }
        } else if (isMain("My Gear")) {
            if (mEquimentFragment == null) {
                // The interstitial is requested only when the gear fragment is first built, which
                // is once per activity instance.
                mADmgr.showInterstitial();
                mEquimentFragment = new EquimentSimulateFragment();
                mEquimentFragment.mPerson = mPerson;
                // init gets the shared item manager and the inherited itemTitle and itemCount
                // before the fragment is added. The reload path below does not call init again.
                mEquimentFragment.init(DataParse.instance(mThis).mItemMgr,
                        itemTitle, itemCount);
                addFragment(com.velvono.common.R.id.m_fragment_2, mEquimentFragment);
            } else {
                mEquimentFragment.reset();
                mEquimentFragment.mPerson = mPerson;
                mEquimentFragment.reload();
            }
        } else if (isMain("Strategy")) {
            initStrategy(mPerson);
        } else {
            super.onClickKey(id, aKey);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both existing fragments whatever its request code, so each fragment
        // must ignore codes that are not its own.
        super.onActivityResult(requestCode, resultCode, data);
        if (mSimulateFragment != null) {
            mSimulateFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (mEquimentFragment != null) {
            mEquimentFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onClickRune() {
        // Selects the rune key first, so the onClickKey call, with its placeholder id 0 and empty
        // key, takes the rune branch.
        showMains("符文");
        onClickKey(0, "");
    }

    @Override
    protected void initProfile() {
        super.initProfile();
        // The music button is hidden, yet a listener is still attached below. Making it visible
        // again would bring the music action back.
        Utils.setGone(findViewById(com.velvono.common.R.id.btn_music), true);
        findViewById(com.velvono.mobilelegends.R.id.btn_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a YouTube search URL by appending the person's name to a fixed query
                // prefix.
                WebViewActivity.ViewInWebBrowser(
                        mThis,
                        "https://m.youtube.com/results?search_query=mobile+legends+"
                                + mPerson.mName
                );
            }
        });
        findViewById(com.velvono.common.R.id.btn_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Person) mPerson).viewMusicPlayActivity(mThis);
            }
        });
        // The sort button is hidden as well; its listener opens the rank screen with a title and a
        // comment key.
        Utils.setGone(findViewById(com.velvono.common.R.id.btn_sort), true);

        findViewById(com.velvono.common.R.id.btn_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonRankActivity.view(mThis, "英雄每日胜率排行", "英雄胜率排行");
            }
        });

        GroupGridView mRuneOrder = (GroupGridView) findViewById(com.velvono.common.R.id.rune_order_view);
        // The layout, title and rune manager are set on the grid before initView receives the
        // person's rune JSON.
        mRuneOrder.layoutID = com.velvono.mobilelegends.R.layout.rune_item;
        mRuneOrder.setTitle("符文推荐");
        mRuneOrder.setItemMgr(DataParse.instance(mThis).mRuneMgr);
        mRuneOrder.initView(mPerson.jsonRunes, com.velvono.common.R.layout.group_grid_item);
    }

    @Override
    protected void showComment() {
        CommentPreView pre = CommentPreView.find(mThis);
        // A hero-specific preview layout is set before init and show.
        pre.LayoutID = com.velvono.mobilelegends.R.layout.person_comment_preview;
        pre.init(mPerson.mKey, mPerson.getFullName(" ")).show();
    }
}
