/*
 * Chat area built as a view pager of topic tabs, each page a ShareMessageFragment for its topic
 * unless the make-friend tab is given a caller-supplied fragment. The factories create an instance
 * through createFragment, which calls init; init fills the tab list and titles and registers them
 * through setNewsMgr, and getFragment later builds each page from those titles. hashBtnDes is a
 * static map from tab name to button text, shared by all instances.
 */
package com.velvono.base.fragment;

import android.support.v4.app.Fragment;

import com.velvono.base.fragment.info.TopicInfo;
import com.velvono.base.fragment.strategy.BaseMainViewPagerFragment;
import com.velvono.base.fragment.strategy.ShareMessageFragment;

import java.util.HashMap;
import java.util.Vector;

/**
 * 多标签的ViewPager
 */
public class ChatMainFragment extends BaseMainViewPagerFragment {

    public static final String TAB_RECOMMEND = "推荐";
    public static final String TAB_FOLLOW = "关注";
    public static final String TAB_TOPIC = "话题";
    public static final String TAB_TOPIC_PLAYER = "玩友圈";
    public static final String TAB_TOPIC_FEEDBACK = "反馈";
    public static String TAB_TOPIC_MAKE_FRIEND = "开黑";
    /**
     * Filled by the static block below; setPlayerBtnDes overrides the player-circle entry for
     * every instance at once.
     */
    private static HashMap<String, String> hashBtnDes = new HashMap<>();

    public static void setPlayerBtnDes(String playTip) {
        hashBtnDes.put(TAB_TOPIC_PLAYER, playTip);
    }

    static {
        hashBtnDes.put(TAB_TOPIC_MAKE_FRIEND, "发布交友信息");
        hashBtnDes.put(TAB_TOPIC_PLAYER, "秀一秀");
        hashBtnDes.put(TAB_TOPIC_FEEDBACK, "反馈建议");
        hashBtnDes.put(TAB_RECOMMEND, "畅所欲言(广告退散)");
    }

    /**
     * Each instance's own; the simple factories leave it null.
     */
    private Fragment mPlayWithFragment;

    public static ChatMainFragment newChatMainFragment(Fragment playWithFragment) {
        Vector<TopicInfo> infos = new Vector<>();
        infos.add(new TopicInfo(TAB_TOPIC_MAKE_FRIEND));
        infos.add(new TopicInfo(TAB_TOPIC_PLAYER));
        infos.add(new TopicInfo(TAB_FOLLOW));
        infos.add(new TopicInfo(TAB_TOPIC));
        infos.add(new TopicInfo(TAB_RECOMMEND));
        infos.add(new TopicInfo(TAB_TOPIC_FEEDBACK));
        ChatMainFragment frag = createFragment(infos);
        // Assigned after init has run, which works because getFragment reads it only when a page
        // is built.
        frag.mPlayWithFragment = playWithFragment;
        return frag;
    }

    public static ChatMainFragment newChatMainFragmentSimple() {
        Vector<TopicInfo> infos = new Vector<>();
        infos.add(new TopicInfo(TAB_TOPIC_PLAYER));
        infos.add(new TopicInfo(TAB_TOPIC));
        infos.add(new TopicInfo(TAB_TOPIC_FEEDBACK));
        return createFragment(infos);
    }

    public static ChatMainFragment newChatMainFragmentSimpler() {
        Vector<TopicInfo> infos = new Vector<>();
        infos.add(new TopicInfo(TAB_TOPIC_PLAYER));
        infos.add(new TopicInfo(TAB_TOPIC_FEEDBACK));
        return createFragment(infos);
    }

    private static ChatMainFragment createFragment(Vector<TopicInfo> infos) {
        ChatMainFragment frag = new ChatMainFragment();
        frag.init(infos);
        return frag;
    }

    private String[] mTitles;

    /**
     * Builds the tabs make-friend, player circle and feedback, and keeps three pages off-screen to
     * match that count; mTitles[i] and mTopicInfos.get(i) describe the same tab.
     */
    public void init(Vector<TopicInfo> infos) {
        infos = new Vector<>();
        infos.add(new TopicInfo(TAB_TOPIC_MAKE_FRIEND));
        infos.add(new TopicInfo(TAB_TOPIC_PLAYER));
        infos.add(new TopicInfo(TAB_TOPIC_FEEDBACK));
        mOffscreenPageLimit = 3;
        mTitles = new String[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            mTitles[i] = infos.get(i).mName;
        }
        mTopicInfos = infos;
        setNewsMgr(createTitleNewsMgr(mTitles));
    }

    Vector<TopicInfo> mTopicInfos;

    @Override
    protected Fragment getFragment(int pos) {
        Fragment frag = null;
        // The make-friend tab reuses the fragment passed in to the factory; after the simple
        // factories, which pass none, it is a message page like the others.
        if (mTitles[pos].equals(TAB_TOPIC_MAKE_FRIEND) && mPlayWithFragment != null) {
            frag = mPlayWithFragment;
        } else {
            // Each call builds a new page, initialised with the tab's topic name.
            ShareMessageFragment f = new ShareMessageFragment();
            f.init(mTopicInfos.get(pos).mName);
            frag = f;
        }

        return frag;
    }

}
