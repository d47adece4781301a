/*
 * Hero list screen built on FilterFragment. Its constructor sets the group keys, the role filters,
 * the item layout and day mode. Data comes from the shared DataParse instance by setting the
 * filter and then reading the filtered persons. Quick links are matched by substring and each one
 * opens a news, version, ranking, wallpaper or picker screen.
 */
package com.velvono.base.fragment;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.news.NewsMgr;
import com.velvono.abs.news.NewsPVPMgr;
import com.velvono.abs.news.NewsPVPPCMgr;
import com.velvono.abs.news.NewsPVPWallpaper;
import com.velvono.abs.news.NewsToutiao;
import com.velvono.base.activity.NewsListActivity;
import com.velvono.base.activity.NewsViewPagerActivity;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.international.R;
import com.velvono.pvp.PersonRankActivity;
import com.velvono.pvp.VersionChangeActivity;
import com.velvono.pvp.data.DataParse;

import java.util.Vector;

import org.json.JSONObject;

public class HeroFragment extends FilterFragment {

	/**
	 * Keyed by quick-link label and read by umQuickLink with optString, so an unknown label yields
	 * an empty string.
	 */
	JSONObject mQuickConfigure = new JSONObject();

	public HeroFragment() {
		mGridItemLyoutID = R.layout.person_item;
		// Group headings come from these keys combined with the current filter in getTitle.
		mGroupFilterKeys = new String[] { "增强", "削弱", "Fav", "All" };
		mLoadFilterKeys = new String[] { "All", "Tank", "Fighter", "Assassin",
				"Mage", "Marksman", "Support" };
		// initUMConfigure is empty, so mQuickConfigure stays empty and umQuickLink finds no link.
		initUMConfigure();
		mEnableDayMode = true;
	}

	public void initUMConfigure() {
	}

	public void resfreshQuickLink() {
		initUMConfigure();
		initQuickLink();
	}

	public void umQuickLink(String label) {
		String rawConent = mQuickConfigure.optString(label);
		if (Utils.exist(rawConent)) {
			rawConent.split(";");
		}
	}

	@Override
	protected String getTitle(String tag, String filterKey) {
		return StyleUtil.getColorChengFont(tag + " " + filterKey, false);
	}

	@Override
	protected Vector<AbsPerson> loadData(String filter) {
		DataParse.instance(getContext()).setPersonFilter(filter);
		// The filter is stored on the shared DataParse instance before the read, so these two
		// calls must stay in this order.
		return (Vector<AbsPerson>) (Vector) DataParse.instance(getContext()).getPersonsFiltered();
	}

	@Override
	public void onClickQuickLink(String QuickLinkName) {
		// The branches test substrings in order and the first match wins, so a label containing
		// both "公告" and "版本" opens the notices.
		super.onClickQuickLink(QuickLinkName);
		// 公告
		if (QuickLinkName.contains("公告")) {
			// Two tabs are shown, the NewsPVPMgr and the NewsPVPPCMgr; both titles are then set
			// explicitly, overriding the empty name given to the second.
			Vector<NewsMgr> mgrs = new Vector<NewsMgr>();
			mgrs.add(new NewsPVPMgr("正服公告", null));
			mgrs.add(new NewsPVPPCMgr("", null));
			mgrs.get(0).mTitle = "正服公告";
			mgrs.get(1).mTitle = "体验服公告";
			NewsViewPagerActivity.view(mThis, mgrs, "");
		}
		// 版本更新
		else if (QuickLinkName.contains("版本")) {
			VersionChangeActivity.viewActivity(mThis,
					VersionChangeActivity.class);
		}
		// 排行
		else if (QuickLinkName.contains("排行")) {
			PersonRankActivity.view(mThis, "英雄每日胜率排行", "英雄胜率排行");
		}
		// 壁纸原图
		else if (QuickLinkName.contains("皮肤")) {
			NewsListActivity.view(mThis, new NewsPVPWallpaper(), NewsListActivity.TYPE_PICTURE);
		}
		// COSPLAY
		else if (QuickLinkName.contains("COSPLAY")) {
			Vector<NewsMgr> mgrs = new Vector<NewsMgr>();
			mgrs.add(new NewsToutiao("王者荣耀 COSPLAY"));
			mgrs.add(new NewsPVPWallpaper());
			mgrs.get(0).mTitle = "COSPLAY";
			mgrs.get(1).mTitle = "皮肤原画";
			NewsViewPagerActivity.view(mThis, mgrs, "");
		} else {
			// 助选定位
			if (QuickLinkName.contains("定位")) {
				GridSelectActivity.showSelect(mThis,
						new GridSelectActivity.onDoneListener() {
							@Override
							public void onDone(String content, int position) {
								// A negative position means nothing was chosen, so the list stays
								// as it is; otherwise the chosen label becomes the filter.
								if (position >= 0) {
									showDatas(content);
								}
							}
						},
						new String[] { "全部", "战士", "法师", "坦克", "刺客", "射手", "辅助",
								"收割", "先手", "吸血", "团控", "回复", "突进", "团队增益" });
			}
			// Reached for every label that matched none of the branches above, including "定位".
			umQuickLink(QuickLinkName);
		}
	}
}
