/*
 * Base detail screen that pages through a list of persons with prev and next buttons and can host
 * strategy tabs. The static viewActivity overloads pass a key or an index in the intent and use
 * the static sPersons to hand a list over; initView prefers that list to the one it is given. Each
 * button click moves mIndex within the list bounds and calls showDetail. showDetail updates the
 * button states, lets the subclass redraw through initDetial and scrolls back to the top.
 */
package com.velvono.abs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.androidquery.AQuery;
import com.velvono.base.fragment.UMShareFragment;
import com.velvono.base.fragment.strategy.MainViewPagerFragment;
import com.velvono.common.R;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public abstract class AbsDetailActivity extends AbsMainActivity {
	/**
	 * Static handoff of the list to the next detail screen; the overloads without a list set it to
	 * null so an earlier list is not reused.
	 */
	protected static Vector<AbsPerson> sPersons;
	private View btnPrev;
	private View btnNext;

	public static void viewActivity(Context context, AbsPerson info,
			Class to_class) {
		Intent intent = new Intent(context, to_class);
		// Only the person's key travels in the intent.
		intent.putExtra("key", info.mKey);
		sPersons = null;
		context.startActivity(intent);
	}

	public static void viewActivity(Context context, int position,
			Class to_class) {
		Intent intent = new Intent(context, to_class);
		intent.putExtra("index", position);
		sPersons = null;
		context.startActivity(intent);
	}

	public static void viewActivity(Context context, Vector<AbsPerson> items,
			int position, Class to_class) {
		Intent intent = new Intent(context, to_class);
		intent.putExtra("index", position);
		sPersons = items;
		context.startActivity(intent);
	}

	protected AQuery mAQuery;
	private Vector<AbsPerson> mPersons;
	private int mIndex;

	// strategy UI
	protected String[] mStrategyTitles;
	protected MainViewPagerFragment mStrategyFragment;

	/**
	 * 初始化策略界面。
	 * 
	 * @param containID
	 *            容纳策略的ViewContain的ID。
	 * @param itemMgr
	 *            出装信息及分享管理器
	 * @param abilityMgr
	 *            技能信息及分享管理器
	 * @param runeMgr
	 *            符文信息及分享管理器
	 * @param info
	 *            当前现实的英雄
	 */
	protected void initUMStrategyFragment(final int containID,
			AbsPersonMgr itemMgr, AbsPersonMgr abilityMgr,
			AbsPersonMgr runeMgr, AbsPerson info) {
		// Selectable skills are set on every call, before the tabs are built or refreshed.
		if (abilityMgr != null) {
			abilityMgr.setSelectable(info.getSkillToPick());
		}

		// The first call builds the tab fragment and adds it to containID; later calls reuse it,
		// go back to the first tab and give each tab the new person.
		if (mStrategyFragment == null) {
			mStrategyFragment = new MainViewPagerFragment();
			mStrategyFragment.setFragments(getStrategyFragments(itemMgr,
					abilityMgr, runeMgr, info));
			String titles = "";
			if (itemMgr != null) {
				titles = JsonUtils.addFilter(titles, itemMgr.getStrategyTitle());
			}
			if (abilityMgr != null) {
				titles = JsonUtils.addFilter(titles,
						abilityMgr.getStrategyTitle());
			}
			if (runeMgr != null) {
				titles = JsonUtils.addFilter(titles, runeMgr.getStrategyTitle());
			}
			// Titles are split on ';' and stored, and the length of mStrategyTitles then bounds
			// the refresh loop below.
			mStrategyTitles = titles.split(";");
			mStrategyFragment.setFragmentsTitles(titles.split(";"));

			getSupportFragmentManager().beginTransaction()
					.add(containID, mStrategyFragment).commit();
		} else {
			mStrategyFragment.setCurrentItem(0);
			for (int i = 0; i < mStrategyTitles.length; ++i) {
				UMShareFragment fragment = (UMShareFragment) mStrategyFragment
						.getFragmentFromMap(i);
				fragment.mPerson = info;
				fragment.initUMStrategy();
			}
		}

	}

	/**
	 * Creates tabs in item, ability, rune order and drops any whose manager is null; e.g. with no
	 * item manager the result is ability then rune. Only the rune tab gets a post-button action,
	 * which calls onClickRune.
	 */
	private  Vector<UMShareFragment> getStrategyFragments(AbsPersonMgr itemMgr,
			AbsPersonMgr abilityMgr, AbsPersonMgr runeMgr, AbsPerson info) {
		Vector<UMShareFragment> result = new Vector<UMShareFragment>();
		// One tab for each manager that is not null, in the order of the titles.
		for (int i = 0; i < 3; ++i) {
			UMShareFragment fragment = new UMShareFragment();
			fragment.mPerson = info;
			if (i == 0) {
				fragment.mSelectTitles = itemTitle;
				fragment.mSelectCounts = itemCount;
				fragment.btnText = AbsPersonMgr.TXT_SHARE_ITEM;
				fragment.mMgr = itemMgr;
			}
			if (i == 1) {
				fragment.mSelectTitles = abilityTitle;
				fragment.mSelectCounts = abilityCount;
				fragment.btnText = AbsPersonMgr.TXT_SHARE_SKILL;
				fragment.mMgr = abilityMgr;
			}
			if (i == 2) {
				fragment.mSelectTitles = runeTitle;
				fragment.mSelectCounts = runeCount;
				fragment.btnText = AbsPersonMgr.TXT_SHARE_RUNE;
				fragment.mMgr = runeMgr;
				fragment.mOnClickPostBtn = new Runnable() {

					@Override
					public void run() {
						onClickRune();
					}
				};
			}

			if (fragment.mMgr != null) {
				result.add(fragment);
			}
		}
		return result;
	}
	
	/**
	 * 点击了一个符文。
	 */
	protected void onClickRune() {
	};

	public void initView(Vector<AbsPerson> items, int position) {
		mAQuery = new AQuery(mThis);
		// A list passed through the static viewActivity overload wins over items.
		if (sPersons != null) {
			mPersons = sPersons;
		} else {
			mPersons = items;
		}
		mIndex = position;
		initPage();
	}

	private void initPage() {
		btnPrev = findViewById(R.id.btn_prev);
		btnNext = findViewById(R.id.btn_next);

		// With a single person both buttons are passed to Utils.setGone with true; otherwise one
		// listener serves both buttons and they are made visible.
		if (mPersons.size() == 1) {
			Utils.setGone(btnPrev, true);
			Utils.setGone(btnNext, true);
		} else {
			View.OnClickListener click = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.equals(btnPrev)) {
						mIndex--;
					}
					if (v.equals(btnNext)) {
						mIndex++;
					}
					// Clamped to 0 to size - 1, e.g. next on index 2 of 3 persons stays at 2.
					mIndex = mIndex < 0 ? 0 : mIndex;
					mIndex = mIndex >= mPersons.size() ? mPersons.size() - 1
							: mIndex;

					showDetail();
				}
			};

			btnPrev.setOnClickListener(click);
			btnNext.setOnClickListener(click);
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	public void showDetail() {
		// btnPrev is null until initPage has run; prev is enabled only past the first person and
		// next only before the last.
		if (btnPrev != null) {
			btnPrev.setEnabled(mIndex > 0);
			btnNext.setEnabled(mIndex < mPersons.size() - 1);
		}

		initDetial();

		scrollToTop();
	}

	protected abstract void initDetial();

	public AbsPerson getInfo() {
		// Returns null when mIndex is outside the list.
		return mIndex >= 0 && mIndex < mPersons.size() ? mPersons.get(mIndex)
				: null;
	}

	protected void scrollToTop() {
		View current = getCurrenMain();
		if (current != null) {
			View scroll = current.findViewById(R.id.detail_scroll);
			if (scroll != null) {
				scroll.scrollTo(0, 0);
			}
		}
	}

}
