/*
 * Main screen: onCreate sets shared display strings and section titles, takes the DataParse
 * singleton into the static mParse, builds the News, Hero and Strategy tab buttons and opens the
 * Hero main view. Main views are keyed by string through mMainKeyToMainID, which initMainMap
 * fills. onClickKey creates each view's fragments the first time that view is the active main
 * view. onResume, the delayed hero update and the news hint clicks all reach the hero list through
 * mHeroFragment. Each news hint button gets a NewsHandler keyed by its own text.
 */
package com.velvono.pvp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsMainActivity;
import com.velvono.abs.AbsPerson;
import com.velvono.abs.news.NewsMgr;
import com.velvono.abs.news.NewsPVPMgr;
import com.velvono.abs.news.NewsPVPWallpaper;
import com.velvono.abs.news.NewsToutiao;
import com.velvono.base.fragment.HeroFragment;
import com.velvono.base.fragment.ItemFragment;
import com.velvono.base.fragment.MainNewsFragment;
import com.velvono.base.fragment.ShowAfterSelectFragment;
import com.velvono.base.fragment.VideoFragment;
import com.velvono.base.fragment.strategy.MainViewPagerFragment;
import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.AlertDialogs;
import com.velvono.common.utils.MultiTaskMng;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.WebViewActivity;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.NewsHintMgr;
import com.velvono.pvp.data.Person;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class PersonSelectActivity extends AbsMainActivity implements View.OnClickListener {

	public static class Hold {
		public ImageView		icon;
		/** 标签 */
		public TextView			lable;
		public ViewGroup		viewGroup;
		public ImageView		iconProp;
		/** 评论 */
		public TextView			txtComment;

		public View				btnShare, btnDelete;
	}

	/**
	 * Lint's ValidFragment check is silenced because this is a private inner fragment with a
	 * private constructor, which the framework could not rebuild by itself; onCreate passes null
	 * to super, so no saved copy is ever restored.
	 */
	@SuppressLint("ValidFragment")
	private class RuneFragment extends ShowAfterSelectFragment {

		/**
		 * Filled on the first getTitle call; maps each group key to the focus words shown in that
		 * group's title.
		 */
		public HashMap<String, String>	titlsMap;

		/**
		 * The three group keys pair by index with the three icons in mGroupIconIds, so both arrays
		 * must keep the same order; the five level keys become load filters and the grid shows
		 * rune_item cells in 3 columns.
		 */
		private RuneFragment() {
			mGroupFilterKeys = new String[] { "红色", "蓝色", "绿色" };
			mLoadFilterKeys = new String[] { "五级", "四级", "三级", "二级", "一级" };
			mQuickLinkKeys = new String[] { "符文模拟", "属性筛选" };
			mGridColumCount = 3;
			mGroupIconIds = new int[] { com.velvono.mobilelegends.R.drawable.icon_rune_red,
					com.velvono.mobilelegends.R.drawable.icon_rune_blue, com.velvono.mobilelegends.R.drawable.icon_rune_green };
			mGridItemLyoutID = com.velvono.mobilelegends.R.layout.rune_item;
		}

		@Override
		protected void onClickQuickLink(String quickLinkName) {
			super.onClickQuickLink(quickLinkName);
			// Both checks use contains and run one after the other, so a label holding both
			// substrings would open both screens.
			if (quickLinkName.contains("模拟")) {
				RuneSimulateActivity.viewActivity(mThis, RuneSimulateActivity.class);
			}
			if (quickLinkName.contains("属性筛选")) {
				// The picked property is first set as the rune manager's filter and then passed to
				// showDatas, so the shared filter and the shown list stay in step.
				GridSelectActivity.showSelect(getActivity(), new GridSelectActivity.onDoneListener() {

					@Override
					public void onDone(String value, int index) {
						mParse.mRuneMgr.setFilter(value);
						showDatas(value);
					}
				}, "移动速度;物理攻击;攻击速度;物理护甲穿透;物理吸血;暴击率;暴击效果;法术攻击;法术吸血;法术护甲穿透;冷却缩减;最大生命;每5秒回血;法术防御;物理防御".split(";"));
			}
		};

		@Override
		protected String getTitle(String titleKey, String filterKey) {
			if (titlsMap == null) {
				titlsMap = new HashMap<String, String>();
				titlsMap.put("红色", "攻击 攻速 暴击");
				titlsMap.put("蓝色", "生命 吸血 功能");
				titlsMap.put("绿色", "防御 穿透 功能");
			}
			// For example, titleKey "红色" and filterKey "五级" give the colored "红色符文:", then "侧重 ",
			// then the styled "攻击 攻速 暴击 " and the styled "五级"; a key missing from the map puts the
			// text "null" in the title.
			return StyleUtil.getColorFont(titleKey + "符文:", false) + "侧重 " + StyleUtil.cheng(titlsMap.get(titleKey) + " ")
					+ StyleUtil.chengNormal(filterKey);
		}

		@Override
		protected Vector<AbsPerson> loadData(String filter) {
			// The filter is set on the shared rune manager before reading, and it stays set
			// afterwards for anything else that reads mRuneMgr.
			mParse.mRuneMgr.setFilter(filter);
			return mParse.mRuneMgr.getAllByFilter();
		}
	}

	/**
	 * Static, so it is shared by the inner fragments and NewsHandler and outlives this activity;
	 * it is null until the first onCreate runs.
	 */
	private static DataParse	mParse;
	/**
	 * Cache for getConfigure.
	 */
	JSONObject					mConfighre;

	/**
	 * Bottom buttons shown when the "杂谈" main view is active.
	 */
	public String[]				mHeroKeys			= new String[] { "全部", "周免", "搜索", "坦克", "战士", "刺客", "法师", "射手", "辅助", "收割",
			"先手", "吸血", "团队增益", "团控", "回复", "突进"								};

	public String[]				mItemKeys			= new String[] { "高级", "中级", "初级", "全部", "搜索", "装备模拟" };

	public String[]				mItemFilters		= new String[] { "攻击力", "暴击率", "生命偷取", "攻击速度", "护甲穿透", "法术强度", "冷却缩减", "法力回复",
			"法力值", "法术穿透", "生命值", "护甲值", "法术抗性", "生命回复", "韧性", "移动速度", "额外金钱", "成长类", "控制类", "光环类", "消耗品"			};

	/**
	 * The newline in each label stacks its two characters vertically.
	 */
	public String[]				mVideoFilters		= new String[] { "解\n说", "五\n杀", "教\n学", "逆\n天" };

	/**
	 * Set only in onClickKey when the Hero view is first built; onResume, updateHeroInTime and the
	 * news hint clicks use it without a null check.
	 */
	HeroFragment				mHeroFragment;
	ItemFragment				mItemFragment;
	RuneFragment				mRuneFragment;

	private VideoFragment		mBaseVideoFragment;
	private MainNewsFragment	mMainNewsFragment;
	private MainViewPagerFragment mMainDataFragment;

	private Vector<NewsHintMgr>	mNewsHintMgr;

	/**
	 * Steps keep this order: mParse is set before initView and onClickKey, which reach it, and
	 * showMains("Hero") runs before onClickKey, whose isMain("Hero") check decides whether the
	 * hero fragments are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragments are built afresh below; restored ones would come back without their init.
		super.onCreate(null);
		setContentView(R.layout.main);
		// A static StyleUtil field, so every later StyleUtil call in the process uses this color
		// prefix.
		StyleUtil.HtmlFontPreCheng = "<font color=\"#f85959\">";

		// Static share texts on PersonMgr, reloaded from resources on each onCreate.
		DataParse.PersonMgr.TXT_SHARE_ITEM = Utils.s(mThis, R.string.item_create);
		DataParse.PersonMgr.TXT_SHARE_SKILL = Utils.s(mThis, R.string.skill_share);
		DataParse.PersonMgr.TXT_SHARE_RUNE = Utils.s(mThis, R.string.rune_create);

		teamTitle = new String[] { Utils.s(mThis, R.string.team_5v5), Utils.s(mThis, R.string.team_solo),
				Utils.s(mThis, R.string.team_3v3) };
		itemTitle = new String[] { Utils.s(mThis, R.string.item_start), Utils.s(mThis, R.string.item_middle),
				Utils.s(mThis, R.string.item_later) };
		// One ability title, matching the single entry {7} that initMainMap puts in abilityCount.
		abilityTitle = new String[] { Utils.s(mThis, com.velvono.international.R.string.skill_strategy) };
		mParse = DataParse.instance(mThis);
		if (Utils.isDebug(mThis)) {
			Person.showDebugInfo();
		}

		initView();

		findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AbsActivity.viewActivity(mThis, AboutActivity.class);
			}
		});
		findViewById(com.velvono.international.R.id.btn_setting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.starInMarket(mThis);
			}
		});
		// Only these three keys get top buttons; the other keys in mMainKeyToMainID can only be
		// reached through showMains.
		initRightBtn("News;Hero;Strategy".split(";"));
		showMains("Hero");
		onClickKey(0, "Hero");
		needAd = false;

		// Each of these three buttons opens a fixed external page in WebViewActivity.
		findViewById(R.id.btn_news).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivity.ViewInWebBrowser(mThis, "https://mobile.twitter.com/MobileLegendsOL/");
			}
		});
		findViewById(com.velvono.mobilelegends.R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivity.ViewInWebBrowser(mThis, "https://m.facebook.com/mobilelegendsgame/");
			}
		});
		findViewById(com.velvono.mobilelegends.R.id.btn_youtube).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivity.ViewInWebBrowser(mThis, "https://m.youtube.com/results?search_query=mobile+legends");
			}
		});
	}

	@Override
	protected void initMainMap() {
		// Map from main-view key to the container view id that isMain and showMains work with;
		// keys mix English and Chinese and must match the strings passed elsewhere exactly.
		abilityCount = new int[] { 7 };
		mMainKeyToMainID.put("Hero", com.velvono.mobilelegends.R.id.main_heroes);
		mMainKeyToMainID.put("物品", com.velvono.mobilelegends.R.id.main_items);
		mMainKeyToMainID.put("战绩", com.velvono.mobilelegends.R.id.main_fight);
		mMainKeyToMainID.put("News", com.velvono.mobilelegends.R.id.main_news_110);
		mMainKeyToMainID.put("漫画", com.velvono.mobilelegends.R.id.main_comic);
		mMainKeyToMainID.put("Video", com.velvono.mobilelegends.R.id.main_video);
		mMainKeyToMainID.put("符文", com.velvono.mobilelegends.R.id.main_runes);
		mMainKeyToMainID.put("Strategy", com.velvono.mobilelegends.R.id.main_strategy);
		mMainKeyToMainID.put("Team", com.velvono.mobilelegends.R.id.main_community);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Hero list is reloaded only when that view is active and the person data is not yet
		// loaded; mHeroFragment is already set by the onClickKey call in onCreate.
		if (isMain("Hero")) {
			if (!mParse.mPersonMgr.isLoaded()) {
				mHeroFragment.showDatas();
			}
		}

	}

	@Override
	protected void onClickKey(int bottomIndex, String bottomKey) {
		// Each branch builds its view's fragments only while the field is still null, so a
		// fragment is added to its container once per activity instance.
		if (isMain("Hero") && mMainDataFragment == null) {
			mMainDataFragment = new MainViewPagerFragment();
			mMainDataFragment.setFragmentsTitles("Hero;Gear".split(";"));
			Vector<Fragment> fs = new Vector<Fragment>();
			mHeroFragment = new HeroFragment();
			fs.add(mHeroFragment);
			mItemFragment = new ItemFragment();
			mItemFragment.setSelected();
			fs.add(mItemFragment);
			fs.add(new RuneFragment());
			mMainDataFragment.setFragments(fs);
			addFragment(com.velvono.mobilelegends.R.id.main_heroes, mMainDataFragment);
		}
		if (isMain("News") && mMainNewsFragment == null) {
			mMainNewsFragment = new MainNewsFragment();
			addFragment(com.velvono.mobilelegends.R.id.main_news_110, mMainNewsFragment);
		}
		if (isMain("Video") && mMainNewsFragment == null) {
			mMainNewsFragment = new MainNewsFragment();
			addFragment(com.velvono.mobilelegends.R.id.main_video, mMainNewsFragment);
		}
		// This key switches the display back to Hero and loads mHeroKeys into the bottom buttons.
		if (isMain("杂谈")) {
			showMains("Hero");
			initBottomBtn(mHeroKeys);
		}
		// This branch has no null guard, so initShareStrategy runs again on every onClickKey call
		// while Strategy is active.
		if (isMain("Strategy")) {
			initShareStrategy(com.velvono.mobilelegends.R.id.main_strategy, mParse.mPersonMgr, mParse.mItemMgr,
					mParse.mAbilityMgr, null, null);
		}
		if (isMain("Team")) {

		}
	}

	/**
	 * Runs 1000 ms later on a Handler bound to the calling thread's looper, so it must be called
	 * from a looper thread. It reloads heroes only when Person.needUpdateHero says so, clearing
	 * the parsed persons before showing the Hero view again.
	 */
	private void updateHeroInTime() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				log("umeng in time" + UMengUtil.loadUmConfigure(mThis, "update_list_info"));
				if (Person.needUpdateHero(mThis)) {
					mParse.clearPersons();
					showMains("Hero");
					mHeroFragment.showDatas();
				}
			}
		}, 1000);
	}

	/**
	 * Each button's current text becomes its NewsHandler key, so a check runs only when the text
	 * equals one of the keys tested in handle().
	 */
	public void initNewsHint() {
		int[] ids = new int[] { R.id.btn_news, com.velvono.mobilelegends.R.id.btn_notice,
				com.velvono.mobilelegends.R.id.btn_cos, R.id.btn_sort, com.velvono.mobilelegends.R.id.btn_free };
		for (int id : ids) {
			initNewHint(id);
		}
	}

	public class NewsHandler extends NewsHintMgr {

		public NewsHandler(View view, String key) {
			super(view, key);
		}

		@Override
		public void handle() {
			// The task is identified by mKey. Each key is compared exactly, so a key matching none
			// of the cases reports nothing. Each case passes handleNew a string that stands for
			// the latest content.
			MultiTaskMng.execute(new MultiTaskMng.IdentityTask(mKey) {

				@Override
				public void run() {
					if (NewsHandler.this.mKey.equals("公告")) {
						handleMgrNews(new NewsPVPMgr("正服公告", null));
					}
					if (NewsHandler.this.mKey.equals("版本")) {
						handleNew(Person.getNewHint(), mThis);
					}

					if (NewsHandler.this.mKey.equals("皮肤")) {
						handleMgrNews(new NewsPVPWallpaper());
					}
					if (NewsHandler.this.mKey.equals("COSPLAY")) {
						handleMgrNews(new NewsToutiao("王者荣耀 COSPLAY"));
					}
					if (NewsHandler.this.mKey.equals("周免")) {
						handleNew(DataParse.instance(mThis).initFreeHero(), mThis);
					}
					if (NewsHandler.this.mKey.equals("排行")) {
						// The rank JSON text itself, with an empty default, serves as the marker
						// for new content.
						String rankJson = UMengUtil.loadUmConfigure(mThis, "hero_rank", "");
						handleNew(rankJson, mThis);
					}
				}

			});
		}

		/**
		 * Only the first page is loaded, and the newest entry's name joined with its time is the
		 * marker; a null or empty result reports nothing.
		 */
		private void handleMgrNews(NewsMgr mgr) {

			Vector<NewsInfo> infos = mgr.load(1);
			if (infos != null && infos.size() > 0) {
				NewsInfo info = infos.get(0);
				String name = info.mName + info.mTime;
				handleNew(name, mThis);
			}

		}
	}

	private void initNewHint(int id) {
		if (mNewsHintMgr == null) {
			mNewsHintMgr = new Vector<NewsHintMgr>();
		}
		// The cast requires each id in initNewsHint to be a TextView.
		final TextView txtNews = (TextView) findViewById(id);
		NewsHandler newsHintMgr = new NewsHandler(txtNews, txtNews.getText().toString());
		newsHintMgr.handle();
		// The handler is stored in the view's tag so the click listener can get it back.
		txtNews.setTag(newsHintMgr);
		txtNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click first sends the button text to the hero fragment as a quick link, then
				// marks the hint as seen through the handler.
				mHeroFragment.onClickQuickLink(txtNews.getText().toString());
				((NewsHandler) txtNews.getTag()).onClickNew(mThis);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}



	JSONObject getConfigure() {
		// Built once from the built-in JSON text, whose "servers" value lists names separated by
		// ';'; if parsing fails, mConfighre stays null and the next call tries again.
		if (mConfighre == null) {
			String serversdefalut = "{\"servers\":\"微信1区幽冥之森;微信2区幽暗之地;微信3区混乱战场;QQ1区精灵之森;QQ2区月光林地;QQ3区祈祷之木;QQ4区原力水晶;QQ5区守御阵线;QQ6区黑石峡谷;QQ7区氏族的水晶;QQ8区武道竞技场;QQ9区遥远沙漠\"}";
			UMengUtil.loadUmConfigure(mThis, "base_configure", serversdefalut);
			try {
				mConfighre = new JSONObject(serversdefalut);
			} catch (Exception e) {
			}
		}
		return mConfighre;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is always consumed; the process is killed only when AlertDialogs.ToastExit returns
		// true, and other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AlertDialogs.ToastExit(this, keyCode, event)) {
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
