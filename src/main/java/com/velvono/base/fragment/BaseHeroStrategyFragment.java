/*
 * Abstract view-pager news fragment that subclasses refresh for a given person.
 */
package com.velvono.base.fragment;

import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.base.fragment.strategy.BaseNewsMgrViewPagerFragment;

public abstract class BaseHeroStrategyFragment extends BaseNewsMgrViewPagerFragment {

	public abstract void refresh(AbsPersonInfo info);
}
