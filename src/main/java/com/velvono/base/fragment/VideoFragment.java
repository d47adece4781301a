package com.velvono.base.fragment;

import com.velvono.base.fragment.strategy.BaseNewsMgrViewPagerFragment;

/**
 * 视频
 */
public class VideoFragment extends BaseNewsMgrViewPagerFragment {

}
