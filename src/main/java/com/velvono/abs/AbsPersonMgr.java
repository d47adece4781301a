/*
 * Holds one kind of person list and answers queries on it; subclasses fill it in initAll, and
 * getAll loads it lazily the first time. addItem maintains both the ordered list and a map keyed
 * by lowercased key, and cleanAll drops both so that the next getAll reloads. Lookups, filtering,
 * random picks and title search all run over that list. Static helpers build share keys and
 * GlobeUMInfo labels from a person, and a static registry maps each global share key to the
 * manager registered first under it.
 */
package com.velvono.abs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.velvono.abs.data.PropPriceMgr;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.RunnableBundle;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.ItemPublishActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public abstract class AbsPersonMgr {

    protected String mTopicKey;
    protected String mGlobeShareKey;
    private String[] mKeysToFilter;

    public static String TXT_SHARE_ITEM = "创建出装方案";
    public static String TXT_SHARE_SKILL = "分享连招心得";
    public static String TXT_SHARE_RUNE = "搭配符文";

    public static final String GLOBE_SHARE_ITEM = "globe_share_item";
    public static final String GLOBE_SHARE_SKILL = "globe_share_skill";
    public static final String GLOBE_SHARE_RUNE  = "globe_share_rune";
    public static final String GLOBE_SHARE_TEAM  = "globe_share_team";

    public static final String GLOBE_SHARE_MESSAGE  =  "globe_share_message";
    public static final String GLOBE_SHARE_FRIEND  =  "globe_share_friend";

    public abstract ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson p);
    
    /**
     * Static registry shared by all managers, filled from getAll.
     */
    private static HashMap<String, AbsPersonMgr> mMaps;

    /**
     * The first manager registered under a key wins; later ones with the same key are ignored.
     */
    public static void addMap(String key, AbsPersonMgr mgr) {
    	if (mMaps == null) { mMaps = new HashMap<String, AbsPersonMgr>(); }
    	if (!mMaps.containsKey(key)) {
    		mMaps.put(key, mgr);
    	}
    }
    
    public AbsPersonMgr(String topID, String globeShareKey) {
    	mTopicKey = topID;
    	mGlobeShareKey = globeShareKey;
    }
    
    public void setTopicKey(String topKey) {
    	mTopicKey = topKey;
    }
	/**
	 * Returns null until some manager has called getAll.
	 */
	public static AbsPersonMgr getMap(String globeShareKey) {
		return mMaps == null ? null : mMaps.get(globeShareKey);
	}


    protected static ItemPublishActivity.GlobeUMInfo getUMItemGlobeInfo(AbsPerson p) {
        return new ItemPublishActivity.GlobeUMInfo(AbsPersonMgr.GLOBE_SHARE_ITEM, p.mName + "出装");
    }
    protected static ItemPublishActivity.GlobeUMInfo getUMRuneGlobeInfo(AbsPerson p) {
        return new ItemPublishActivity.GlobeUMInfo(AbsPersonMgr.GLOBE_SHARE_RUNE, p.mName + "符文");
    }
    protected static ItemPublishActivity.GlobeUMInfo getUMSkillGlobeInfo(AbsPerson p) {
        return new ItemPublishActivity.GlobeUMInfo(AbsPersonMgr.GLOBE_SHARE_SKILL, p.mName + "连招");
    }
    protected static ItemPublishActivity.GlobeUMInfo getUMTeamGlobeInfo(String key) {
        return new ItemPublishActivity.GlobeUMInfo(AbsPersonMgr.GLOBE_SHARE_TEAM, key);
    }

    public abstract String getUMKey(AbsPerson person);

    /**
     * Share keys are the person key plus a fixed suffix, e.g. key "abc" gives "abc_share_rune".
     */
    public static String getUMRuneKey(AbsPerson p) {
        return p.mKey + "_share_rune";
    }
    public static String getUMItemKey(AbsPerson p) {
        return  p.mKey + "_share_items";
    }
    public static String getUMSkillKey(AbsPerson p) {
        return  p.mKey + "_share_skills";
    }
    public static String getUMTeamKey(String key) {
        return  "team_"+key;
    }
    public String getTopicKey() { return mTopicKey; }
    public String getGlobeShareKey() { return mGlobeShareKey; }
    
    protected abstract String getStrategyTitle();

    /** 过滤 */
    public String[] getKeysToFilter() { return mKeysToFilter; }

    /**
     * Each filter entry is split at "/" and the parts are stored as names of a JSONObject, which
     * removes duplicates; filters {"A/B", "B"} give the two names A and B. It reads mAllItems
     * directly, so the list must already be loaded.
     */
    public String[] getFilterKeysInData() {
	    JSONObject jobj = new JSONObject();
		for (AbsPerson p: mAllItems) {
			String[] filters = p.mFilters;
			if (filters == null) { continue; }
			for (String filter: filters) {
				try {
					String[] fs = filter.split("/");
					for (String f: fs) {
						jobj.put(f , "");
					}
				}catch (Exception e) {}
			}
		}
	    // No filter tokens at all gives an empty array rather than null.
	    if (jobj.length() == 0) { return new String[0]; }
	    String[] result = new String[jobj.names().length()];
	    for (int i = 0 ; i < jobj.names().length(); i ++) {
		    String filter = jobj.names().optString(i);
		    result[i] = filter;
	    }
	    return result;
    }
    /**set filter keys*/
    public void setFilterKeys(String[] keys) {
    	mKeysToFilter = keys;
    }
    /**
     * Starts empty; setFilter strips all blanks before storing the value.
     */
    private String mFilter = "";
    public void setFilter(String filter) { mFilter = RegexParser.removeAllBlank(filter); }
    public String getFilter() { return mFilter; }
    public void deleteFilter() { mFilter = null; }
    /**所有的英雄*/
    protected Vector<AbsPerson> mAllItems;
    public Vector<AbsPerson> getAll() { 
    	// initAll runs only while the list is null; if it leaves the list null, an empty vector is
    	// stored, so initAll is not retried until cleanAll. The registry entry is added either
    	// way.
    	if (mAllItems == null) {
    		initAll();
    		addMap(mGlobeShareKey, this);
    	}
    	if (mAllItems == null) {
    		mAllItems = new Vector<AbsPerson>();
    	}
    	return mAllItems; 
    }
    private Vector<AbsPerson> mSelectable;
    /**
     * Falls back to the whole list when no selection has been set.
     */
    public Vector<AbsPerson> getSelectable() {return (mSelectable != null) ? mSelectable : getAll();   }
    public void setSelectable(Vector<AbsPerson> selectable) { mSelectable =selectable;} 
    
    public Vector<AbsPerson> getAll(String filter) {
    	Vector<AbsPerson> result = new Vector<AbsPerson>();
    	// The stored filter has its blanks removed, but items are matched against the argument as
    	// given.
    	setFilter(filter);
    	for (AbsPerson item : getAll()) {
    		if (item.isMatch(filter)) {
    			result.add(item);
    		}
    	}
    	return result;
    }
    
    public AbsPerson getBySearhName(String name) {
		 return AbsPerson.getBySearchName(this.getAll(),  name);
    }

    public abstract void initAll();

    protected void sortByPrice(Context context) {
    	// Sorts the cached list in place, so the list must already be loaded.
    	Collections.sort(mAllItems, AbsPersonComparator.getInstance(context));
    }
    
    public Vector<AbsPerson> getAllByFilter() {
    	return getAll(mFilter);
    }
    
    public void cleanAll() {
    	// The registry keeps this manager, so after the next getAll reloads the list, addMap
    	// leaves the existing entry unchanged.
    	mAllItems = null;
    	mAllItemsMap = null;
    }
    
    public void updateAllAvatar(final Activity context, final RunnableBundle runnable) {
    	getAll();
    	for (AbsPerson item: mAllItems) {
    		final Bundle b = new Bundle();
    		b.putString("name", "update avatar:" + item.mName + item.mKey);
    		// For each person a progress bundle holding a "name" text is posted to the UI thread,
    		// while getAvatar itself runs on the calling thread.
    		context.runOnUiThread(new Runnable() { @Override public void run() { runnable.run(b); }} );
    		item.getAvatar(context);
    	}
    }
    
    public boolean isLoaded() {
        return mAllItems != null;
    }
    public AbsPerson getByKey(String key) {
    	getAll();
    	return AbsPerson.getByKey(getAll(), key);
    }
    public AbsPerson getByID(String id) {
    	getAll();
    	return AbsPerson.getByID(getAll(), id);
    }
    private HashMap<String, AbsPerson> mAllItemsMap;
    public AbsPerson getByKeyInMap(String key) {
    	getAll();
    	// Map keys are lowercased in addItem, so the key given here has to be lowercase to match.
    	return mAllItemsMap.get(key);
    }
    public boolean hasItem(String key) {
    	getAll();
    	return (mAllItemsMap == null) ? false : mAllItemsMap.containsKey(key);
    }
    
    public AbsPerson getByName(String name) {
    	return AbsPerson.getByName(getAll(), name);
    }

    public void addItem(AbsPerson item) { addItem(-1, item); }
    /**
     * A negative index appends and any other index inserts at that position; the map keeps only
     * the last item per lowercased key, while the list keeps every item.
     */
    public void addItem(int index, AbsPerson item) {
    	if (mAllItemsMap == null) { mAllItemsMap = new HashMap<String, AbsPerson>(); }
    	mAllItemsMap.put(item.mKey.toLowerCase(), item);
    	if (mAllItems == null) {
    		mAllItems = new Vector<AbsPerson>();
    	} 
    	if (index >= 0) {
    		mAllItems.add(index, item);
    	} else {
    		mAllItems.add(item);
    	}
    }

    public AbsPerson getRandom() { getAll(); return getRandom(mAllItems); }
    public static AbsPerson getRandom(Vector<AbsPerson> persons) {
	    if (persons == null || persons.size() == 0) {
	    	return null;
	    } else {
	    	int size = persons.size(); 
	    	// Math.random() is below 1, so the index falls in 0..size-1, e.g. size 5 and 0.99 give
	    	// 4; the clamp only guards the upper bound.
	    	int index = (int)(size * Math.random());
	    	if (index >= size) { index = size -1; }
	    	return persons.get(index);
	    }
	}

    private final static String test = "";
	/**
	 * Default has no price manager; subclasses may return one.
	 */
	public PropPriceMgr getPropPriceMgr() {
		return null;
	}

	/**
	 * Returns the first person whose name or title appears inside text. It reads mAllItems
	 * directly, so the list must already be loaded.
	 */
	public AbsPerson searchInTitle(String text) {
		AbsPerson result = null;
		for (AbsPerson item: mAllItems) {
			// Items are tried in list order and the name before the title, so the first hit by
			// either wins.
			if (isMatchTitle(item.mName, text)) {
				result = item;
				break;
			}
			if (isMatchTitle(item.mTitle, text)) {
				result = item;
				break;
			}
		}
		return result;
	}

	private boolean isMatchTitle(String in, String text) {
		// Plain substring test: a name or title is found when the text contains it, and a value
		// that Utils.exist rejects never matches.
		return (in != null) && (text != null) && ((Utils.exist(in)) && (text.contains(in)));
	}
    
}
