package com.velvono.abs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.Configure;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对一个individual 的抽象，每个具体的item，成为一个Person，也就是这个类
 * 
 * 如何用图片做缓存呢?
 * 	1.先去asset中找， 
 * 		没有再到/mnt/sdcard中找, 
 * 		没有再上网下, 
 * 			下载完成后，存在/mnt/sdcard中
 * 		没上到网
 * 			使用默认图片，这张图片必须存在
 *
 */
public abstract class AbsPerson {
	private static final String DIR_JSON = "json/";
	private static final String DIR_IMG = "img/";
	public static final String SEARCH_FLAG = "搜索:";
	
	protected static boolean showDebugInfo = false; // show debug log info...
	protected static Html.ImageGetter imageGetter = null; // for html it

	public String mID;
	public String mTitle; // small head for profession, left bottom
	public String mName;
	public String mHtmlContent; // big head for game rule
	public String mKey;
	public String mIcon;	
	public String mPortraitURL;// Portrait for demon UI.
	
	public float	mCompareFloat = 0; // 比较用决定谁应该被摆在前面
	public boolean 	bNew; // mark new for display tag..
	public int		mValueToSum = 0; // 用于排序来积累
	public int 		hintIcon = 0;
	public Bitmap mAvatar;
	public String[] mFilters;
	protected String mMatchKeys = "";// current match filters
	public String[] mMatchFilters = null;// origin match filters....
	protected Drawable mPortrait;//for the big size view..
	private BitmapToolkit mbt;
	public boolean isCirclrAvatar = false; //圆角头像.

	public static void showDebugInfo(){
		showDebugInfo = true;
	}
    /** 鼓励每个Person，都要有一个Image翻译machine */
    protected static void initImageGetter(final Context ctx) {
        if (imageGetter == null) {
            imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    // if id is 0 , would through an exception
                    Drawable d = ctx.getResources().getDrawable(id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(),
                            d.getIntrinsicHeight());
                    return d;
                }
            };

        }
    }
    
    public void setMatchKey(String matchkeys){
    	this.mMatchKeys = matchkeys;
    }

    public boolean isExistMatchKeys(){
    	return Utils.exist(mMatchKeys);
    }
     
    public void addMatchKey(String matchKeyToAdd) {
		// A key already present is not added twice; a key that is only part of a longer stored
		// key is still added.
		if ((mMatchKeys + '@').contains('@' + matchKeyToAdd + '@') == false) {
			// Each key is stored with a leading '@', which lets isMatch require '@' before a
			// filter, e.g. "" plus "a" then "b" gives "@a@b".
			mMatchKeys = mMatchKeys + '@' + matchKeyToAdd;
		}
	}
    
    public void addMatchKey(JSONObject info){
		if ( info.has("filter") ){
			// add filters..
			mMatchFilters = info.optString("filter").split(";");
			for (int i = 0; i < mMatchFilters.length; i++) {
				addMatchKey(mMatchFilters[i]);
			}
		}
	}
    
    /** 初始化收藏字段.. */
    public void initFav(TextView view){
    	Context ctx = view.getContext();
    	
    	if ( isFav(ctx) ){
    		view.setText("取消\n收藏");
    	}else{
    		view.setText("收藏");
    	}
    }
    
    /** 收藏/取消收藏  */
    public void swtichFav(TextView view){
    	Context ctx = view.getContext();
    	// switch
		if (isFav(ctx)) {
			unfav(ctx);
		} else {
			fav(ctx);
		}
		initFav(view);
    }
    
    /** 收藏  */
    public void fav(Context ctx){
		ConfigHelper.GetInstance(ctx).saveKey(mKey
				+ "_fav", "true");
		// The "收藏" key lets a favourite be found through isMatch("收藏"); unfav removes it again.
		addMatchKey("收藏");
		ConfigHelper.GetInstance(ctx).commit();
    }
    /** 是否已经被收藏  */
    public boolean isFav(Context ctx){
		return ConfigHelper.GetInstance(ctx).loadKey(mKey +"_fav", "false")
				.equals("true");
    }
    /** 取消收藏  */
    public void unfav(Context ctx){
		if (Utils.exist(mMatchKeys)) {
			// Removes every "@收藏" occurrence; the stored preference is still set to "false" when
			// there are no keys.
			mMatchKeys = mMatchKeys.replace("@收藏", "");
		}
		ConfigHelper.GetInstance(ctx).saveKey(mKey
				+ "_fav", "false");
		ConfigHelper.GetInstance(ctx).commit();
    }
	
	/** 检查是否是该filter过滤的元素 */
	public boolean isMatch(String _filter){
		// Blanks are stripped only for the keyword checks; the search branch and the second key
		// test still use the raw _filter.
		String filter = StyleUtil.removeAllBlank(_filter);
		if (Utils.exist(filter)) {
			if (filter.equals("全部")
					|| filter.equalsIgnoreCase("all")|| filter.equals("null")) {
				return true;
			} else if (!_filter.equals(AbsPerson.SEARCH_FLAG)) {
				if (_filter.contains(AbsPerson.SEARCH_FLAG)){
					// search by name
					return (mName+mTitle+mKey).contains(_filter.replace(AbsPerson.SEARCH_FLAG, ""));
				}else if (mMatchKeys.toLowerCase().contains('@' + filter.toLowerCase()) 
						|| mMatchKeys.toLowerCase().contains('@' + _filter.toLowerCase())){
					// 小写再匹配一次
					return true;
				}else{
					return false;
				}
			}
		}
		// Empty or blank filters, and the bare search prefix, match every item.
		return true;
	}

    /** 给filter加上前缀，标识一个搜索的关键字 */
	public static String FilterBySearch(String keyword){
		return SEARCH_FLAG + keyword;
	}
	/** 用于格式化前缀，标识一个搜索的关键字 */
	public static String FormatFilter(String filter){
		return filter.replace(SEARCH_FLAG, "");
	}

	/** 根据关键字，获取该关键字的Person */
	public static AbsPerson getByKey(Vector<AbsPerson> persons,String key) {
		// An empty key returns null before the loop, so no item with an empty mKey is ever
		// returned.
		if (Utils.exist(key) == false){
			return null;
		}	
		AbsPerson result = null;
		for (AbsPerson person : persons) {
			// The first item with an equal key wins; later duplicates are ignored.
			if (person.mKey.equals(key)) {
				result = person;
				break;
			}
		}
		return result;
	}

	/** 根据ID，获取该ID的Person */
	public static AbsPerson getByID(Vector<AbsPerson> persons,String ID) {
		if (Utils.exist(ID) == false){
			return null;
		}
		for (AbsPerson person : persons) {
			if (person.mID.equals(ID)) {
				return person;
			}
		}
		return null;
	}

	/** 根据名字，获取该名字的Person */
	public static AbsPerson getByName(Vector<AbsPerson> persons,String name) {
		if (persons == null){
			return null;
		}
		for (AbsPerson person : persons) {
			if (person.mName.equals(name)) {
				return person;
			}
		}
		return null;
	}

	/** 获取第一个被搜索关键字匹配的Person */
	public static AbsPerson getBySearchName(Vector<AbsPerson> persons,String key) {
		if (persons == null){
			return null;
		}
		for (AbsPerson person : persons) {
			if (person.isMatch(SEARCH_FLAG + key)) {
				return person;
			}
		}
		return null;
	}

	/**
	 * Inflate the to-show data cache.
	 * @param act
	 * @param original the coming data..
	 * @param root	root view to containt the data..
	 * @param title title view, hidden together with root when there is no data
	 * @param layout layout resource of each item
	 * @param icon id of the ImageView inside the item layout
	 * @return
	 */
	public static Vector<View> inflateContain(final Activity act, Vector<AbsPerson> original, ViewGroup root, View title, int layout , int icon) {
		Vector<View> result = new Vector<View>();
		
		// A null or empty list hides both root and title and returns an empty vector; existing
		// children of root are kept.
		if( original!=null && original.size()>0 ){
			root.removeAllViews();
			Utils.setGone(root, false);
			Utils.setGone(title, false);
			for (int i = 0; i < original.size(); i++) {
				final AbsPerson person = original.get(i);
				// load the avatar, retry in background if missing
				Bitmap bmp = person.getAvatar(act);
				// A missing avatar is retried in the background; the image set below is fetched
				// again on this thread and falls back to the default icon.
				if ( bmp==null ){
					new Thread() {
						@Override
						public void run() {
							person.getAvatar(act);
						}
					}.start();
				}
				
				View view = LayoutInflater.from(act).inflate(layout, null);
				ImageView img = (ImageView) view.findViewById(icon);
				// Each view is tagged with its item so click handlers can read it back.
				img.setImageBitmap(person.getAvatar(act));
				
				root.addView(view);
				result.add(view);
				view.setTag(person);
			}
		}else{
			Utils.setGone(root, true);
			Utils.setGone(title, true);
		}
		return result;
	}

	 
	/** 鼓励每个Person，都要有一个Tip点击的监听器 */
	public void viewDetail(Context act){
		
	}
	public void viewDetail(Context act, Vector<AbsPerson> all, int index){
		viewDetail(act);
	}

	public void viewDetail(Context act, Vector<AbsPerson> others, String data) {
		viewDetail(act);
	}
	
    /**
     * Get the icon bmp, From Assert first! then From SDCard, then from net,
     * Return the Default icon at last.
     */
    public Bitmap getAvatar(Context context) {
    	// Fills mAvatar from assets or local storage first; the network is tried only when both
    	// miss.
    	getAvatarCacheOnly(context);
		
    	//then try net.
    	if(mAvatar==null){
    		mAvatar = getAvatarBitmapToolKit().loadBitmapNetOrLocal();
    	}
    	//show default at last
		if ( mAvatar==null ){
			// The default icon is used only after assets, local storage and the network all fail.
			mAvatar = BitmapToolkit.getBitmapFromResource(context, "icon_teemo");
		}
		
		// A recycled bitmap is never passed to createCircleBmp; the square bitmap is recycled once
		// the circular copy exists.
		if ( isCirclrAvatar && mAvatar!=null && mAvatar.isRecycled()==false){
			Bitmap circleAvatar = BitmapToolkit.createCircleBmp(mAvatar);
			recycleAvatar();
			mAvatar = circleAvatar;
		}
		
		return mAvatar;
	}
    
    /** 检查是否有avatar 需要在线程中访问  */
    public boolean existAvatar(Context ctx){
    	// Runs the same asset, local and network sequence; the bitmap is not kept, since
    	// recycleAvatar clears mAvatar.
    	mAvatar = getAvatarCacheOnly(ctx);
		if (mAvatar == null) {
			mAvatar = getAvatarBitmapToolKit().loadBitmapNetOrLocal();
		}
		// True only when a bitmap was found and recycled; a mutable bitmap is dropped without
		// recycling and reports false.
		return recycleAvatar();
    }

	public boolean recycleAvatar() {
		boolean result = false;
		// Only immutable bitmaps are recycled here; mAvatar is cleared in every case.
		if ( mAvatar!=null && mAvatar.isMutable()==false){
			mAvatar.recycle();
			result = true;
		}
		mAvatar = null;
		return result;
	}

	//static init once.
	static int mAvatarRect = -1;
    //get it from assert, local or net , return null for default
    public Bitmap getAvatarNoDefault(Context context) {
    	getAvatarCacheOnly(context);
		//then try net.
    	if(mAvatar==null){
    		mAvatar = getAvatarBitmapToolKit().loadBitmapNetOrLocal();
    	}

		return mAvatar;
	}
    //only get it from assert or local , return null for default
    public Bitmap getAvatarCacheOnly(Context context) {
		// Computes the shared avatar size once for all instances; -1 marks it as not yet read.
		if ( mAvatarRect==-1){
			mAvatarRect = getAvatarRect(context);
		}
		
		//try to assert
		if ( mAvatar==null ){
			// Each source is tried only while mAvatar is still null, so an already loaded bitmap
			// is returned unchanged.
			mAvatar = BitmapToolkit.getBitmapFromAssert(context, getIconAssertPath());
		}
		
		//try local
		if ( mAvatar==null ){
			mAvatar = getAvatarBitmapToolKit().loadLocalBitmap(
					getAvatarBitmapToolKit().getAbsolutePath());
		}

		return mAvatar;
	}
   

	/** 获取Key对应的组件的icon */
    public String getIconAssertPath(){
    	return dirAssetIcon() + getIconName();
    }
    public String getIconSDCardPath(){
    	return dirSDCardIcon() + getIconName();
    }
    
    public BitmapToolkit getAvatarBitmapToolKit(){
    	// Created once per item; the downloaded file is saved under dirSDCardIcon() with the icon
    	// name, which is also where loadLocalBitmap looks.
    	if ( mbt ==null ){
    		mbt = new BitmapToolkit(dirSDCardIcon(), mIcon, "", ""); // final image saved under dirSDCardIcon()
    		mbt.setOutPutFileName(getIconName());
    	}
    	return mbt;
    }
    
    /** get Portrait */
    public Drawable getPortrait(Context context) {
    	// Portraits use the icon name with a "big_" prefix, both in assets and on external
    	// storage.
    	String filename = "big_"+getIconName();
    	mPortrait = BitmapToolkit.getDrawableFromAsserts(context, dirAssetIcon() + filename);
    	
    	// The asset lookup is repeated on every call; the network or local file is used only when
    	// the asset is missing.
    	if ( mPortrait==null ){
    		MLOG.e("TAG", "portrait fail"+getShowName()+mKey);
    		BitmapToolkit bt = new BitmapToolkit(dirSDCardIcon(), mPortraitURL, "", "");
    		bt.setOutPutFileName(filename);
    		Bitmap bmp = bt.loadBitmapNetOrLocal();
    		if ( bmp!= null){
    			mPortrait = new BitmapDrawable(bmp);
    		}
    	}
		
		return mPortrait;
	}
    
	/** for the big head */
	public static int getAvatarRect(Context context) {
		if ( mAvatarRect==-1 ){
			mAvatarRect = (int) context.getResources().getDimension(R.dimen.avatar_rect);
		}
		return mAvatarRect;
	}
    
    public void recyclePortrait() {
		if ( mPortrait!=null ){
			// Detaches the drawable from any view callback before the reference is dropped.
			mPortrait.setCallback(null);
		}
    	mPortrait = null;
    }

	/**
	 * The exist information when show in full name. 
	 * @return
	 */
    public Spanned getNameExifs(){
    	return null;
    }
    /** The exif shown in big below name 
     * 
     * Maybe enhanced, or with other colors
     * */
    public Spanned getNameExifs2(){
    	return null;
    }
	
	public abstract String getJsonName();
	public abstract String getIconName();
	public abstract Spanned getShowName();
	public abstract Spanned getShowDes();

    /** 1.Mnt/sdcard, 2. assert, 3.Local drawable no icon, */
    public String getSDCardDir(){
    	// /mnt/sdkcard/xxxx/
    	return Configure.getDir(UMengSnsUtil.instance().getActivity());
    }
    /** /mnt/sdkcard/xxxx/img/ */
    public String dirSDCardIcon(){
    	return getSDCardDir() + DIR_IMG;
    }
    /** /mnt/sdkcard/xxxx/json/ */
    public String dirSDCardJson(){
    	return getSDCardDir() + DIR_JSON;
    }
    /** img/ */
    public String dirAssetIcon(){
    	return DIR_IMG;
    }
    /** json/ */
    public String dirAssetJson(){
    	return DIR_JSON;
    }
    
    /** whether an icon url is given */
    public boolean hasIcon() {
		// Needs more than 10 characters, so very short values do not count as an icon url.
		return mIcon!=null && mIcon.length()>10 ;
	}
    
    /** 用于被其他的Person包含，比如技能被英雄涵盖 */
    public Vector<AbsPerson> getSkillToPick(){
    	return null;
    }

	public static JSONArray getJsonArray(Context context, AbsPerson intro, String jsonName) {
        // The same file name is looked up under the external json directory and the asset json
        // directory.
        String jsonSDCard = intro.dirSDCardJson() + jsonName;
        String jsonAssert = intro.dirAssetJson() + jsonName;
        return DataParseUtil.loadJsonArray(context, jsonSDCard, jsonAssert);
	}

	public static JSONObject getJsonObject(Context context, AbsPerson intro, String jsonName) {
        String jsonSDCard = intro.dirSDCardJson() + jsonName;
        String jsonAssert = intro.dirAssetJson() + jsonName;
        return DataParseUtil.loadJsonObject(context, jsonSDCard, jsonAssert);
	}

	public static boolean isExist(Vector<AbsPerson> values, AbsPerson value) {
		for (AbsPerson absPerson : values) {
			// Items are compared by mKey only, so two objects with the same key count as
			// duplicates.
			if ( absPerson.mKey.equals(value.mKey) ){
				return true;
			}
		}
		return false;
		
	}

	/*** 获取唯一对象 */
	public static void addNoRepeat(Vector<AbsPerson> dest,Vector<AbsPerson> src) {
		// Keeps dest order and appends only src items whose key is not yet in dest; duplicates
		// inside src are also dropped, because each add is checked against dest.
		for (AbsPerson valueToSet : src) {
			 if ( AbsPerson.isExist(dest, valueToSet)==false){
				 dest.add(valueToSet);
			 }
		}
		
	}

}
