/*
 * Shows the detail screen for one person record, with panels for profile, original content,
 * strategy, video and HTML detail, each chosen by a key mapped to a view ID. onCreate reads an
 * index or key from the launching intent, builds the list of persons to page through and passes it
 * to initView. initDetial stores the current record in mPerson, loads its detail and shows the
 * profile. Each tab switch goes through onClickKey, which fills whichever panel is now shown from
 * mPerson and the managers of the parser that the subclass supplies. The back key returns to the
 * profile panel before it leaves.
 */
package com.velvono.abs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.abs.data.AbsDataParse;
import com.velvono.abs.data.AbsPersonAdapter;
import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.abs.data.SkinInfo;
import com.velvono.base.fragment.BaseHeroStrategyFragment;
import com.velvono.common.R;
import com.velvono.common.ui.AbilityView;
import com.velvono.common.ui.AttributeView;
import com.velvono.common.ui.CommentPreView;
import com.velvono.common.ui.GroupTextView;
import com.velvono.common.ui.GrowView;
import com.velvono.common.ui.ItemOrderView;
import com.velvono.common.utils.Utils;

import java.util.Vector;

/**
 * Subclasses must supply getParse, the source of the person list and of the item, ability, rune
 * and person managers used by every panel.
 */
public abstract class AbsDetailNOVideoActivity extends AbsDetailActivity {

    public static final String TAG = "PersonDetailActivity";

    protected ItemOrderView mAddAbilityView;
    protected AbilityView mAbilityView;
    protected GrowView mGrowView;
    protected AttributeView mAttributeView;
    protected ItemOrderView mItemOrderView;
    protected ItemOrderView mRelationOrderView;
    protected GroupTextView mComtentExifs;
    protected GroupTextView mTips;
    protected GroupTextView mBackground;
    protected GroupTextView mLogChange;
    /**
     * 当前英雄
     */
    protected AbsPersonInfo mPerson;




    /*************************** MAIN 相关 ***************************/
    protected String MAIN_PROFILE = "简介";
    protected String MAIN_SKILL = "技能";
    protected String MAIN_CREATE = "原创";
    protected String MAIN_ITEM = "装备";
    protected String MAIN_STRATEGY = "攻略";
    protected String MAIN_VIDEO = "视频";
    protected String MAIN_WEBVIEW = "详情";
    /**
     * Only these four keys are passed to initRightBtn in onCreate; MAIN_WEBVIEW has a view mapping
     * in initMainMap but is not in this list.
     */
    protected String[] mMainKeys = {MAIN_PROFILE, MAIN_CREATE, MAIN_STRATEGY, MAIN_VIDEO};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tabs build their fragments afresh when shown; restored ones would come back without
        // their init.
        super.onCreate(null);
        setContentView(R.layout.person_detail_activity);

        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
        } else {
            // A missing index gives -1, which selects the key branch. For example, with no index
            // and key "k", the list holds only getPerson("k"), and index becomes 0, pointing at
            // it.
            int index = getIntent().getExtras().getInt("index", -1);
            String key = getIntent().getExtras().getString("key");
            Vector personsFiltered = null;
            // With an index of zero or more, the index points into the parser's whole filtered
            // list, so the user can page from that entry through the others.
            if (index >= 0) {
                personsFiltered = getParse().getPersonsFiltered();
            } else {
                personsFiltered = new Vector<>();
                personsFiltered.add(getParse().getPerson(key));
                index = 0;
            }
            initView(personsFiltered, index);
        }
        super.initView();

        initRightBtn(mMainKeys);

        showDetail();

        needAd = false;
        mADmgr.addBanner((ViewGroup) findViewById(R.id.contain_ad_middle));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initMainMap() {
        // isCircle is static, so setting it here affects every AbilityView in the process, not
        // only this screen.
        AbilityView.isCircle = true;
        mMainKeyToMainID.put(MAIN_PROFILE, R.id.m_profile);
        mMainKeyToMainID.put(MAIN_CREATE, R.id.m_creative);
        mMainKeyToMainID.put(MAIN_STRATEGY, R.id.m_strategy);
        mMainKeyToMainID.put(MAIN_VIDEO, R.id.m_video);
        mMainKeyToMainID.put(MAIN_WEBVIEW, R.id.m_webview);
    }

    private WebView mWebView;

    /**
     * Each isMain test is independent, so only the panel that is currently shown gets filled from
     * mPerson. The panel then scrolls to the top.
     */
    @Override
    protected void onClickKey(int bottomIndex, String bottomKey) {
        if (isMain(MAIN_PROFILE)) {
            initProfile();
        }

        if (isMain(MAIN_CREATE)) {
            initUMStrategyFragment(R.id.m_creative
                    , getParse().mItemMgr
                    , getParse().mAbilityMgr
                    , getParse().mRuneMgr
                    , mPerson);
        }

        if (isMain(MAIN_STRATEGY)) {
            initStrategy(mPerson);
        }

        if (isMain(MAIN_VIDEO)) {
            initVideo(mPerson);
        }

        if (isMain(MAIN_WEBVIEW)) {
            // The web view is looked up once and kept, but a new client is set and the page
            // reloaded on every visit to this panel.
            if (mWebView == null) {
                mWebView = (WebView) findViewById(R.id.m_webview);
            }
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });

            // With a null base URL the page loads as about:blank, so relative links inside
            // mHtmlContent have no site to resolve against.
            mWebView.loadDataWithBaseURL(null, mPerson.mHtmlContent, "text/html", "UTF-8", null);
        }

        scrollToTop();
    }

    /*************************** MAIN 攻略 ***************************/
    private BaseHeroStrategyFragment mStrategies;

    /**
     * The fragment is created by reflection from its class name. If creation throws, the stack
     * trace is printed and mStrategies stays null, so the next call tries again. Once created, it
     * is added to the strategy container a single time, and later calls only refresh it with the
     * given person.
     */
    protected void initStrategy(AbsPersonInfo personInfo) {
        if (mStrategies == null) {
            try {
                mStrategies = (BaseHeroStrategyFragment) Class.forName("com.velvono.base.fragment.MainHeroStrategyFragment").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (mStrategies != null) {
                addFragment(R.id.m_strategy, mStrategies);
                mStrategies.refresh(personInfo);
            }
        } else {
            mStrategies.refresh(personInfo);
        }
    }

    /**
     * 添加评论
     */
    protected void showComment() {
        // The comment preview is keyed by the person's mKey and titled with the full name, its
        // parts joined by a space.
        CommentPreView.find(mThis).init(mPerson.mKey, mPerson.getFullName(" ")).show();
    }

    /*************************** MAIN 简介 ***************************/
    protected void initProfile() {
        // initProfile can run again for the same panel, and it rewrites each view from mPerson.
        // When getNameExifs returns null, the tags view keeps whatever text it already had.
        mAQuery.id(R.id.text_header).text(mPerson.getShowDes());
        Spanned nameExif = mPerson.getNameExifs();
        if (nameExif != null) {
            mAQuery.id(R.id.text_header_tags).text(nameExif);
        }
        mAQuery.id(R.id.img_avatar).image(
                mPerson.getAvatar(mThis)
        );

        showComment();

        // The section views are looked up together on the first call. mGrowView being null stands
        // for all of them being unset.
        if (mGrowView == null) {
            mGrowView = (GrowView) findViewById(R.id.grow_view);
            mAttributeView = (AttributeView) findViewById(R.id.attribute_view);
            mItemOrderView = (ItemOrderView) findViewById(R.id.item_order_view);
            mRelationOrderView = (ItemOrderView) findViewById(R.id.relation_order_view);
            mAbilityView = (AbilityView) findViewById(R.id.ability_view);
            mAddAbilityView = (ItemOrderView) findViewById(R.id.add_ability_view);
            mComtentExifs = (GroupTextView) findViewById(R.id.group_comment_view);
            mTips = (GroupTextView) findViewById(R.id.group_tip_view);
            mBackground = (GroupTextView) findViewById(R.id.group_backgroud_view);
            mLogChange = (GroupTextView) findViewById(R.id.group_log_change);
        }

        mGrowView.setTitle(trs(R.string.hero_ability));
        mGrowView.initView(mPerson.getGrowJson(), R.layout.grow_item);

        mAttributeView.setTitle(trs(R.string.hero_prop));
        mAttributeView.initView(mPerson.jsonAttribute
                , R.layout.attribute_item);


        // A new adapter is built on each call, so skins from an earlier person are not carried
        // over. The grid is hidden when the person has no skins.
        GridView grid = (GridView) findViewById(R.id.grid_skins);
        AbsPersonAdapter adapter = new AbsPersonAdapter(mThis);
        adapter.setLayoutID(R.layout.person_item_small);
        grid.setAdapter(adapter);
        adapter.addItems(mPerson.getSkins());
        Utils.setGone(grid, mPerson.getSkins().size() == 0);
        adapter.notifyDataSetChanged();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are assumed to be SkinInfo, because the adapter is filled from
                // getSkins.
                SkinInfo info = (SkinInfo) parent.getItemAtPosition(position);
                info.viewDetail(mThis);
            }
        });

        final TextView txtFav = (TextView) findViewById(R.id.btn_fav);
        // The favourite label is first set from the stored state. Each click toggles it and then
        // calls cleanAll on the person manager.
        mPerson.initFav(txtFav);
        txtFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPerson.swtichFav(txtFav);
                getParse().mPersonMgr.cleanAll();
            }
        });

        mItemOrderView.setTitle(trs(R.string.hero_gear_strategy));
        mItemOrderView.setItemMgr(getParse().mItemMgr);
        mItemOrderView.initView(mPerson.jsonRecommendItems
                , R.layout.item_strategy_group);

        mRelationOrderView.setTitle("英雄关系");
        // Relations resolve their entries through the person manager, while gear uses the item
        // manager and added abilities use the ability manager.
        mRelationOrderView.setItemMgr(getParse().mPersonMgr);
        mRelationOrderView.initView(mPerson.jsonRelation
                , R.layout.item_strategy_group);

        mAbilityView.setTitle(trs(R.string.skill_strategy));
        mAbilityView.initView(mPerson.getAbilityJson()
                , R.layout.ability_item);

        mAddAbilityView.setTitle(trs(R.string.hero_ability));
        mAddAbilityView.setItemMgr(getParse().mAbilityMgr);
        mAddAbilityView.initView(mPerson.jsonAddAbility
                , R.layout.item_strategy_group);

        mComtentExifs.setTitle("英雄点评");
        mComtentExifs.initView(mPerson.jsonExifs, R.layout.group_text_item);

        mTips.setTitle("使用心得");
        mTips.initView(mPerson.jsonTips, R.layout.group_text_item);

        mBackground.setTitle(trs(R.string.hero_history));
        mBackground.initView(mPerson.getBackground(), R.layout.group_text_item);

        mLogChange.setTitle("版本调整");
        mLogChange.initView(mPerson.logChange, R.layout.group_text_item);

        // The portrait view is shown only when a portrait URL exists; otherwise it is removed from
        // the layout.
        if (Utils.exist(mPerson.mPortraitURL)) {
            mAQuery.id(R.id.img_portrait).visible().image(mPerson.getPortrait(mThis));
        } else {
            mAQuery.id(R.id.img_portrait).gone();
        }
    }

    public String trs(int resId) {
        return Utils.getStr(mThis, resId);
    }

    @Override
    protected void initDetial() {
        AbsPerson absPerson = getInfo();
        if (absPerson == null) {
            finish();
            return;
        }
        mPerson = (AbsPersonInfo) absPerson;
        mPerson.loadDetail(mThis);
        showMains(MAIN_PROFILE);
        initProfile();
    }

    /**
     * The video tab calls this hook, which does nothing at this level.
     */
    public void initVideo(AbsPersonInfo personInfo) {

    }

    /**
     * On any panel but the profile, back switches to the profile and consumes the key. On the
     * profile it falls through to normal handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isMain(MAIN_PROFILE)) {
            showMains(MAIN_PROFILE);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * The parser is fetched again at each use rather than stored in this class.
     */
    protected abstract AbsDataParse getParse();
}
