/*
 * Replaces the tabs with three news sources built from the hero's name: a general search, a
 * channel feed whose mBackMgr is a search on the name plus a strategy word, and one more
 * name-based search. All three are grouped under one label, and the view is rebuilt.
 */
package com.velvono.base.fragment;

import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.abs.news.NewsMgr;
import com.velvono.abs.news.NewsPVPMgr;
import com.velvono.abs.news.NewsToutiao;

import java.util.Vector;

public class MainHeroStrategyFragment extends BaseHeroStrategyFragment {
	private Vector<NewsMgr> mNewsMgr;

	@Override
	public void refresh(AbsPersonInfo info) {
		removeGroupInfo();
		
		mNewsMgr = new Vector<NewsMgr>();
		addMgr(mNewsMgr, new NewsToutiao("Mobile Legends " + info.mName), "综合", NewsMgr.TYPE_DOC);
		
		NewsPVPMgr heroStrategy = new NewsPVPMgr("英雄", info.mChannelID);
		heroStrategy.mBackMgr = new NewsToutiao("Mobile Legends " + info.mName + " 攻略");
		
		addMgr(mNewsMgr, heroStrategy, "攻略", NewsMgr.TYPE_DOC);
		addMgr(mNewsMgr, new NewsToutiao("Mobile Legends " + info.mName + " 铭文"), "铭文", NewsMgr.TYPE_DOC);
		
		addGroup(mNewsMgr, "攻略");
		reInitView();
	}
}
