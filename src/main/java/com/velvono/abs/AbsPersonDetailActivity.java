/*
 * Runs the detail screen for one person as a set of tabbed sections, overriding hooks of
 * AbsDetailActivity. onCreate turns the "index" or "key" extra into a list of persons and a start
 * position, taken from the subclass's getParse(), and passes them to initView. initMainMap ties
 * each tab label to a container view. initDetial fixes mPerson and fills the profile, and
 * onClickKey refreshes whichever sections are active. The tab handlers share mPerson, the section
 * views that are looked up once, and the lazily made strategy fragment, and the back key returns
 * to the profile tab before leaving.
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

import com.androidquery.AQuery;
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

public abstract class AbsPersonDetailActivity extends AbsDetailActivity {
	public static final String TAG = "PersonDetailActivity";
	/**
	 * Created by reflection on the first initStrategy call, then reused so that later calls only
	 * refresh it.
	 */
	private BaseHeroStrategyFragment mStrategies;
	/**
	 * These section views stay null until the first initProfile call looks them all up by id, and
	 * mGrowView being null is the test for that.
	 */
	protected ItemOrderView mItemOrderView;
	protected ItemOrderView mRelationOrderView;
	protected GrowView mGrowView;
	protected AttributeView mAttributeView;
	protected AbilityView mAbilityView;
	protected ItemOrderView mAddAbilityView;
	protected GroupTextView mComtentExifs;
	protected GroupTextView mTips;
	protected GroupTextView mBackground;

	protected GroupTextView mLogChange;

	/**
	 * Set in initDetial; initProfile and every tab handler dereference it.
	 */
	protected AbsPersonInfo mPerson;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_detail_activity);
        Intent i = getIntent();
        if (i != null && i.getExtras() != null) {
        	// An index of 0 or more selects a position in the parser's filtered list; otherwise
        	// the "key" extra is looked up and becomes a one-element list at index 0, so index -1
        	// with key "x" yields [person x] and index 0.
        	int index = getIntent().getExtras().getInt("index", -1);
        	String key = getIntent().getExtras().getString("key");
        	Vector<AbsPerson> personsToPrev;
        	if (index >= 0) {
        		personsToPrev = (Vector) getParse().getPersonsFiltered();
        	} else {
        		personsToPrev = new Vector<AbsPerson>();
	        	personsToPrev.add(getParse().getPerson(key));
	        	index = 0;
        	}
        	initView(personsToPrev, index);
        } else {
        	this.finish();
        }
		// initRightBtn builds buttons from mMainKeys, which holds four labels, so MAIN_WEBVIEW is
		// mapped to a view but gets no button here.
		super.initView();
		initRightBtn(mMainKeys);
        showDetail();
        needAd = false;
        mADmgr.addBanner((ViewGroup)findViewById(R.id.contain_ad_middle));
	}
	
	/**
	 * Supplies the persons, the filtered list and the item, ability, rune and person managers used
	 * by every section.
	 */
	protected abstract AbsDataParse getParse();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
 
	/**
	 * These labels are both the tab texts and the keys of mMainKeyToMainID that isMain compares
	 * against; mMainKeys is built from their values at field initialisation, so a subclass that
	 * reassigns a label in its constructor leaves mMainKeys holding the old value.
	 */
	protected  	String MAIN_PROFILE = "简介";
    protected 	String MAIN_SKILL = "技能";
    protected 	String MAIN_CREATE = "原创";
    protected 	String MAIN_ITEM = "装备";
    protected 	String MAIN_STRATEGY = "攻略";
    protected 	String MAIN_VIDEO = "视频";
    protected 	String MAIN_WEBVIEW = "详情";
    protected  	String[] mMainKeys = new String[] { MAIN_PROFILE, MAIN_CREATE, MAIN_STRATEGY, MAIN_VIDEO};
    private WebView mWebView;
    @Override
    protected void initMainMap() {
    	// Static flag, so it changes how every AbilityView draws, not only the ones on this
    	// screen.
    	AbilityView.isCircle = true;
        mMainKeyToMainID.put(MAIN_PROFILE ,  R.id.m_profile);
        mMainKeyToMainID.put(MAIN_CREATE ,  R.id.m_creative);
        mMainKeyToMainID.put(MAIN_STRATEGY ,  R.id.m_strategy);
        mMainKeyToMainID.put(MAIN_VIDEO ,  R.id.m_video);
        mMainKeyToMainID.put(MAIN_WEBVIEW ,  R.id.m_webview);
    }

    @Override
	protected void onClickKey(int bottomIndex, String bottomKey) {
	// The checks are independent ifs rather than else-ifs, so every section that isMain reports as
	// shown is refreshed before the scroll resets.
	if (isMain(MAIN_PROFILE)) {
            this.initProfile();
        }
        if (isMain(MAIN_CREATE)) {
            initUMStrategyFragment(R.id.m_creative, getParse().mItemMgr, getParse().mAbilityMgr, getParse().mRuneMgr, mPerson);
        }
        if (isMain(MAIN_STRATEGY)) {
            initStrategy(mPerson);
        }
        if (isMain(MAIN_VIDEO)) {
            initVideo(mPerson);
        }
        if (isMain(MAIN_WEBVIEW)) {
        	// The WebView is looked up once, but a fresh client is attached on every click; the
        	// page is the person's mHtmlContent, loaded as UTF-8 HTML with no base URL.
        	if (mWebView == null) {
        		mWebView = (WebView) this.findViewById(R.id.m_webview);
        	}
        	mWebView.setWebViewClient(new WebViewClient() {
        	      @Override
        	      public void onPageFinished(WebView view, String url) {
        	       super.onPageFinished(view, url);
        	      }
        	});
        	mWebView.loadDataWithBaseURL(null, mPerson.mHtmlContent, "text/html", "UTF-8", null) ;
        }
        scrollToTop();
	}

    /**
     * If the class cannot be found or instantiated, the trace is printed, nothing is added, and
     * mStrategies stays null, so the next call tries the reflection again.
     */
    protected void initStrategy(AbsPersonInfo p) {
    	if (mStrategies == null) {
    		try {
    			mStrategies = (BaseHeroStrategyFragment) ( Class.forName("com.velvono.base.fragment.MainHeroStrategyFragment").newInstance());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
        	if (mStrategies != null) {
	        	addFragment(R.id.m_strategy, mStrategies);
	        	mStrategies.refresh(p);
        	}
    	} else {
    		mStrategies.refresh(p);
    	}
	} 
    
    protected void showComment() {
    	// The comment preview is keyed by the person's key and labelled with the full name joined
    	// by a space.
    	CommentPreView.find(mThis).init(mPerson.mKey, mPerson.getFullName(" ")).show();
    }
    
    /**
     * Runs on each profile tab click as well as from initDetial, so the skin adapter and listeners
     * are rebuilt every time.
     */
    protected void initProfile() {
    	mAQuery.id(R.id.text_header).text(mPerson.getShowDes());
    	Spanned exif = mPerson.getNameExifs();
    	// When there are no name tags the old text in that view is left unchanged.
    	if (exif != null) {
    		mAQuery.id(R.id.text_header_tags).text(exif);
    	}
        mAQuery.id(R.id.img_avatar).image(mPerson.getAvatar(mThis));
        
        showComment();
        if (mGrowView == null) {
        	mGrowView = (GrowView) this.findViewById(R.id.grow_view);
        	mAttributeView = (AttributeView) this.findViewById(R.id.attribute_view);
        	mItemOrderView = (ItemOrderView) this.findViewById(R.id.item_order_view);
        	mRelationOrderView = (ItemOrderView) this.findViewById(R.id.relation_order_view);
        	mAbilityView = (AbilityView) this.findViewById(R.id.ability_view);
        	mAddAbilityView = (ItemOrderView) this.findViewById(R.id.add_ability_view);
        	mComtentExifs = (GroupTextView) this.findViewById(R.id.group_comment_view);
        	mTips = (GroupTextView) this.findViewById(R.id.group_tip_view);
        	mBackground = (GroupTextView) this.findViewById(R.id.group_backgroud_view);
        	mLogChange = (GroupTextView)this.findViewById(R.id.group_log_change);
        }
        mGrowView.setTitle("能力");
        mGrowView.initView(mPerson.getGrowJson(), R.layout.grow_item);

        mAttributeView.setTitle("属性");
        mAttributeView.initView(mPerson.jsonAttribute, R.layout.attribute_item);

        GridView grid = (GridView) this.findViewById(R.id.grid_skins);
        AbsPersonAdapter adapter = new AbsPersonAdapter(mThis);
        adapter.setLayoutID(R.layout.person_item_small);
        grid.setAdapter(adapter);
        adapter.addItems(mPerson.getSkins());
        
        // The skin grid is hidden when the person has no skins.
        Utils.setGone(grid, mPerson.getSkins().size() == 0);
        adapter.notifyDataSetChanged();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					final SkinInfo item = (SkinInfo) adapterView.getItemAtPosition(position);
					item.viewDetail(mThis);
				}

			});

        final TextView txtFav = (TextView) findViewById(R.id.btn_fav);
        mPerson.initFav(txtFav);
        txtFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPerson.swtichFav(txtFav);
				// Clearing the person manager's cache makes its next getAll call reload the list,
				// so views built from it can reflect the new favourite state.
				getParse().mPersonMgr.cleanAll(); 
			} });
	
        mItemOrderView.setTitle("推荐出装");
        mItemOrderView.setItemMgr(getParse().mItemMgr);
		mItemOrderView.initView(mPerson.jsonRecommendItems, R.layout.item_strategy_group);

		mRelationOrderView.setTitle("英雄关系");
		// Relations are resolved through the person manager, while the recommended items use the
		// item manager.
		mRelationOrderView.setItemMgr(getParse().mPersonMgr);
		mRelationOrderView.initView(mPerson.jsonRelation, R.layout.item_strategy_group);
        mAbilityView.setTitle("英雄技能");
		mAbilityView.initView(mPerson.getAbilityJson(), R.layout.ability_item);

        mAddAbilityView.setTitle("技能加点");
        mAddAbilityView.setItemMgr(getParse().mAbilityMgr);
		mAddAbilityView.initView(mPerson.jsonAddAbility, R.layout.item_strategy_group);

        
        mComtentExifs.setTitle("英雄点评");
        mComtentExifs.initView(mPerson.jsonExifs, R.layout.group_text_item);
        mTips.setTitle("使用心得");
        mTips.initView(mPerson.jsonTips, R.layout.group_text_item);
        mBackground.setTitle("背景故事");
        mBackground.initView(mPerson.getBackground(), R.layout.group_text_item);
        mLogChange.setTitle("版本调整");
        mLogChange.initView(mPerson.logChange, R.layout.group_text_item);

        // The portrait view is shown only when the person has a portrait URL; otherwise it is
        // removed from layout.
        if (Utils.exist(mPerson.mPortraitURL)) {
	        mAQuery.id(R.id.img_portrait).visible().image(mPerson.getPortrait(mThis));
        } else {
	        mAQuery.id(R.id.img_portrait).gone();
        }
	}
    
    @Override
	protected void initDetial() {
    	AbsPerson person = getInfo();
    	if (person == null) {
    		this.finish();
    	} else {
    		mPerson = (AbsPersonInfo) person;
    		mPerson.loadDetail(mThis);
    		showMains(MAIN_PROFILE);
	    	initProfile();
    	}
	}
    
	/**
	 * Empty hook; subclasses fill the video section.
	 */
	public void initVideo(AbsPersonInfo p) {
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean result = false;
    	// Back on any tab other than the profile switches to the profile and consumes the key; on
    	// the profile, and for every other key, the base class decides.
    	if (keyCode == KeyEvent.KEYCODE_BACK && !isMain(MAIN_PROFILE)) {
    		result = true;
    		showMains(MAIN_PROFILE);
    	} else {
    		result = super.onKeyUp(keyCode, event);
    	}
		return result;
	}


}
