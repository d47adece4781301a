/*
 * Downloads and rebuilds the local hero, item and rune data files from several web pages and from
 * remote configuration, then makes sure the images they reference exist. doUpdate sets mDataparse
 * and runs updateAllHero. That calls updateHeroList, which scrapes the tier-list table in
 * update4399HeroList, enriches each row through updateHeroDetial, cleans the serialized text and
 * saves heroes.json, then builds Person objects to check avatar, ability and skin images. Instance
 * state is shared across calls: mPvpJoyHtml and mSkinMap are filled on first use and reused,
 * SkinNames gathers names from updateSkinDetial until updateHeroList writes them, and mIDNameMap
 * must be filled by initIDNameMap before updateByInGame or getHeroRelJson can resolve hero ids.
 */
package com.velvono.pvp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsUpdateActivity;
import com.velvono.abs.DataParseUtil;
import com.velvono.abs.data.AbilityInfo;
import com.velvono.abs.data.SkinInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.HanziToPinyin;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Item;
import com.velvono.pvp.data.Person;
import com.velvono.pvp.data.Rune;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateActivity extends AbsUpdateActivity {
	/**
	 * Builds the preference key "version11" in deletecache and is passed to initUpdateMgr and
	 * showUpdateButton; changing it makes deletecache remove the cached hero file once more.
	 */
	private static final int CLIENT_DEFAULT_VERSION = 11;
	/**
	 * Static, so it is shared by every instance; addLocate appends each new location followed by
	 * ";".
	 */
	private static String mLocate = "";
	private DataParse mDataparse;
	String[] mDetailSkinUrls;
	/**
	 * Holds the wiki index page after the first getPVPJoyHtml call so later heroes in the same run
	 * do not fetch it again.
	 */
	private String mPvpJoyHtml;
	/**
	 * Receives, as keys with empty values, mapped skin names that match neither the hero's name
	 * nor title; updateHeroList saves it as skin_name.json.
	 */
	private JSONObject SkinNames = new JSONObject();
	/**
	 * Maps the hidden heading text of a skin detail page to a display name holding the skin name
	 * and the hero name(s); updateSkinDetial reports any heading not listed here.
	 */
	private HashMap<String, String> SkinNameMap = new HashMap<String, String>();
	
	public UpdateActivity() {
		SkinNameMap.put("纯白花嫁", "纯白花嫁 小乔周瑜");
		SkinNameMap.put("圣诞老人（老夫子）", "圣诞老人 老夫子");
		SkinNameMap.put("超时空战士狄仁杰", "超时空战士 狄仁杰");
		
		SkinNameMap.put("天鹅之梦", "天鹅之梦 小乔");
		SkinNameMap.put("露娜", "圣诞狂欢&圣诞恋歌 吕布和貂蝉");
		SkinNameMap.put("天魔缭乱", "天魔缭乱 吕布");
		SkinNameMap.put("鬼武者", "鬼武者 宫本武藏");
		SkinNameMap.put("紫霞仙子（露娜）", "紫霞仙子 露娜");
		SkinNameMap.put("化身博士", "化身博士 扁鹊");

		SkinNameMap.put("地狱火孙悟空", "地狱火 孙悟空");
		SkinNameMap.put("海洋之心武则天", "海洋之心 武则天");
		SkinNameMap.put("千年之狐", "千年之狐 李白");
		
	}
	
	/**
	 * Starting the activity is posted to the UI thread, so this may be called from a worker
	 * thread.
	 */
	public static void view(final Activity act) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				viewActivity(act, UpdateActivity.class);
			}
		});
	}

	/**
	 * Each decodeData call passes one field name per capture group of its pattern, in group order,
	 * and gets back a JSONArray of objects.
	 */
	public RegexParser mParse = new RegexParser();

	/**
	 * 首次运行该版本时删除缓存的英雄数据
	 *
	 * @param ctx
	 */
	public static void deletecache(Context ctx) {
		try {
			// The marker key is written before the delete, and any exception is swallowed, so
			// heroes.json is removed at most once per value of CLIENT_DEFAULT_VERSION even if the
			// deletion fails.
			String key = "version" + CLIENT_DEFAULT_VERSION;
			String version = ConfigHelper.GetInstance(ctx).loadKey(key);
			if (Utils.exist(version)) {
			} else {
				ConfigHelper.GetInstance(ctx).saveKey(key, "exist");
				ConfigHelper.GetInstance(ctx).commit();
				Person person = new Person();
				DataParseUtil.deleteData(person.dirSDCardJson(), "heroes.json");
			}
		} catch (Exception err) {
		}
	}

	public static void showUpdateButton(final Activity act, View view,
			final Handler handler) {
		// Passes this class and the version constant so the shared base logic can open this
		// screen.
		showUpdateButton(act, view, handler, UpdateActivity.class,
				CLIENT_DEFAULT_VERSION);
	}

	@Override
	protected void doPrepare() {
		// The update manager is set up with the version before the action button is shown.
		initUpdateMgr(CLIENT_DEFAULT_VERSION);
		showActionBtn();
	}

	@Override
	protected boolean doUpdate(String dirSDCard) {
		boolean result = false;
		// mDataparse is assigned only here; updateAllHero, updateAllItem, genearlItems, getRuneid
		// and updateRunes all read it, so they need doUpdate (or this line) to run first.
		mDataparse = DataParse.instance(mThis);

		// Only heroes are refreshed on this path; the result is false when the scraped hero list
		// comes back empty.
		result = this.updateAllHero();
		
		// Drops the Person objects loaded while image files were checked.
		mDataparse.clearPersons();
		return result;
	}

	/**
	 * For every local hero, loads the "detail_<key>" config entry; values of five characters or
	 * fewer (including empty) are ignored. Key names are renamed on the raw text before parsing.
	 * Each recommended build then has its "items" string turned into an "order" array and its
	 * "title" moved to "name", and selected fields overwrite the local ones. A failure is reported
	 * per hero and the loop goes on.
	 */
	protected void updateAllByUM(Vector<JSONObject> parsedAll) {
		for (int i = 0; i < parsedAll.size(); i++) {
			JSONObject localItem = parsedAll.get(i);
			String json = UMengUtil.loadUmConfigure(mThis, "detail_" + localItem.optString("key"), "");
			if (json != null && json.length() > 5) {
				try {
					// Plain text replacement renames every quoted occurrence of the word, whether
					// it is used as a key or as a value.
					json = json.replace("\"skill\"", "\"ability\"").replace("\"play\"", "\"recommend_items\"");
					JSONObject jobj = new JSONObject(json);
					JSONArray items = jobj.optJSONArray("recommend_items");
					if (items != null) {
						for (int j = 0; j < items.length(); j++) {
							JSONObject item = items.optJSONObject(j);
							// The comma-separated "items" string is converted with "," as
							// separator, for example "a,b,c" into an array of three entries.
							JSONArray itemOrder = JsonUtils.StringToJSONArray(
									item.optString("items"), ",");
							item.remove("items");
							item.put("order", itemOrder);
							item.put("name", item.optString("title"));
							item.remove("title");
						}
					}
					// Scalar fields are copied over from the config object, then the two arrays
					// are replaced as whole arrays.
					JsonUtils.replace(localItem, jobj, "points");
					JsonUtils.replace(localItem, jobj, "gold");
					JsonUtils.replace(localItem, jobj, "diamond");
					JsonUtils.replace(localItem, jobj, "title");
					JsonUtils.replace(localItem, jobj, "name");
					JsonUtils
							.replaceJsonArray(localItem, jobj, "recommend_items");
					JsonUtils.replaceJsonArray(localItem, jobj, "ability");
					String filterMore = jobj.optString("filter");
					// The config filter is merged through addFilter rather than overwriting the
					// local filter.
					addFilter(localItem, filterMore);
					localItem.remove("publish");
				} catch (Exception e) {
					showFail("updateAllByUM +" + e.toString());
				}
			}
		}
	}

	/**
	 * 从友盟配置添加本地列表中没有的新英雄
	 *
	 * @param parsedAll
	 */
	protected void addNewsHero(Vector<JSONObject> parsedAll) {
		// Reads the semicolon-separated "hero_keys" list and loads "detail_<key>" for each. Keys
		// already in parsedAll are skipped; the others are added with "key" forced to the list
		// value and "recommend_items" removed. Any exception stops the whole pass silently.
		Vector<JSONObject> needAdd = new Vector<JSONObject>();
		try {
			String json = UMengUtil.loadUmConfigure(mThis, "update_list_info");
			if (Utils.exist(json)) {
				String heroKeys = new JSONObject(json).optString("hero_keys");
				// The check is a substring test on the whole list, so the key is appended only if
				// that text appears nowhere in it.
				if (!heroKeys.contains("bashenyan")) {
					heroKeys = heroKeys + ";bashenyan";
				}
				String peronKeysNeedUpdate[] = heroKeys.split(";");
				for (String str : peronKeysNeedUpdate) {
					JSONObject umHero = JsonUtils
							.obj(UMengUtil
									.loadUmConfigure(mThis, "detail_" + str)
									.replace("\"skill\"", "\"ability\""));
					// A missing config entry gives null from obj(); it is reported and skipped.
					if (umHero == null) {
						showFail("UM" + str + "不存在");
						continue;
					}
					JsonUtils.replace(umHero, "key", str);
					umHero.remove("recommend_items");
					boolean isExist = false;
					for (int i = 0; i < parsedAll.size(); i++) {
						JSONObject localItem = parsedAll.get(i);
						if (localItem.optString("key").equals(str)) {
							isExist = true;
							break;
						}
					}
					if (isExist) {
						showLog("不添加UM新英雄" + str);
					} else {
						needAdd.add(umHero);
						showLog("添加UM新英雄" + str);
					}
				}
				// New heroes are appended only after the loop, so the existence checks above
				// compare against the original list alone.
				parsedAll.addAll(needAdd);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes items.json through updateItems, then reloads the filtered items and reports any
	 * whose image is missing; the result is false only when no items were scraped.
	 */
	private boolean updateAllItem() {
		boolean result = true;
		showLog("更新物品列表");
		JSONArray jarray = updateItems();
		if (jarray == null || jarray.length() == 0) {
			result = false;
		} else {
			mDataparse.clearItems();
			// The raw Vector cast re-types the returned collection as Item elements without
			// copying it.
			Vector<Item> mItems = (Vector<Item>) (Vector) mDataparse.getItemsFiltered();
			for (Item item : mItems) {
				if (!item.existAvatar(mThis)) {
					showFail("更新物品图片失败 " + item.mName + item.mIcon);
				} else {
					showLog("UpdateItem " + item.mName + item.mIcon);
				}
			}
		}
		return result;
	}

	private void generalItems() {
	}

	/**
	 * 更新英雄列表并下载头像、技能和皮肤图标
	 *
	 * @return
	 */
	private boolean updateAllHero() {
		// Returns false only when the saved hero list is empty; missing images and unparsed
		// details are reported but do not change the result.
		boolean result = true;
		showLog("更新英雄列表");
		JSONArray jarray = updateHeroList();
		if (jarray == null || jarray.length() == 0) {
			result = false;
		} else {
			// Cached persons are cleared before new Person objects are built from the freshly
			// saved array.
			mDataparse.clearPersons();
			Vector<Person> mPersons = new Vector<Person>();
			if (jarray != null && jarray.length() > 0) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jitem = jarray.optJSONObject(i);
					Person p = new Person(jitem);
					mPersons.add(p);
				}
			}
			for (Person p : mPersons) {
				showLog("更新英雄" + p.mName);
				// 头像
				if (!p.existAvatar(mThis)) {
					showFail("更新头像失败" + p.mName + p.mIcon);
				}
				// When abilities did not parse, the skin icons of that hero are not checked
				// either.
				if (p.getAbilities() == null) {
					showFail("解析英雄详细失败" + p.mName);
				} else {
					for (AbilityInfo ab : p.getAbilities()) {
						if (!ab.existAvatar(mThis)) {
							showFail("更新技能图标失败" + ab.mName + ab.mIcon);
						}
					}
					for (SkinInfo skin : p.getSkins()) {
						if (!skin.existAvatar(mThis)) {
							showFail("更新皮肤图标失败" + skin.mKey + skin.mIcon);
						}

					}
				}

			}
		}
		return result;
	}

	/**
	 * 按id探测存在的装备图片
	 */
	private void findItem() {
		// Probes ids 1100 to 1599 and saves each image that loads as "item<id>.png"; it counts
		// hits for the log only and returns nothing.
		int count = 0;
		for (int i = 1100; i < 1600; i++) {
			String url = "http://ossweb-img.qq.com/images/yxzj/ingame/res/equip/" + i + ".png";
			BitmapToolkit bt = new BitmapToolkit(new Person().dirSDCardIcon(), url, "", "");
			bt.setOutPutFileName("item" + i + ".png");
			byte[] bytes = bt.loadBytesNetOrLocal();
			if (bytes != null) {
				count++;
				showLog("find item" + count);
			}
		}
	}

	/**
	 * 按id探测所有英雄名字，保存到hero_name.json
	 */
	private void findHideHeroes() {
		// Covers hero ids 100 to 299. Each entry is "id:name", or "id:-" when the detail has no
		// name, and the array is saved as hero_name.json.
		JSONArray heroNames = new JSONArray();
		for (int i = 100; i < 300; i++) {
			String json = UpdateActivity.getInGameDetailJson(i + "");
			// The name is cut from the nested "detail" string by searching for the "name" field
			// text, not by parsing it as JSON.
			String name = Utils.getSubString(JsonUtils.obj(json).optJSONObject("data").optString("detail"), "\"name\":\"",
					"\"", false);
			try {
				if (Utils.exist(name)) {
					showLog("find " + name + i);
					heroNames.put(i + ":" + name);
				} else {
					heroNames.put(i + ":-");
				}
			} catch (Exception e) {
			}
		}
		DataParseUtil.saveData(heroNames.toString(), new Person().dirSDCardJson(),
				"hero_name.json");
	}

	/**
	 * Performs a GET for one hero id and returns the raw response text unchanged.
	 */
	public static String getInGameDetailJson(String id) {
		String url = "http://ac.ingame.qq.com/php/ingame/wzry/wzryinterface.php?callback=&interfaceType=6505&heroid="
				+ id;
		HttpToolkit HTTP = new HttpToolkit(url);
		HTTP.DoGet();
		return HTTP.GetResponse();
	}

	private void updateByPVPJoy(JSONObject hero) {
		// Does nothing when no wiki page matched this hero.
		String heroHtml = getPVPJoyHtml(hero);

		if (heroHtml != null) {
			// 获取称号
			String title = Utils.getSubStringRemoveHtml(heroHtml, "称号:", "<",
					false);
			JsonUtils.replace(hero, "title", title);

			// 获取基础属性
			try {
				// Blanks are removed before matching, so the pattern's tags must appear with no
				// spaces between them.
				JSONArray props = mParse
						.decodeData(
								"<span>([^<]+)<i>([^<]+)<",
								RegexParser.removeAllBlank(heroHtml),
								new String[] { "name", "base" });
				attributeMake(hero, props, false);

				// exif
				String[] values = new String[] {
						"" + Utils.getSubStringRemoveHtml(heroHtml, "英雄介绍：“", "”", false),
						"" + Utils.getSubStringRemoveHtml(heroHtml, "小编点评", "</em>", false),
						"" + Utils.getSubStringRemoveHtml(heroHtml, "高玩点评", "</em>", false) };
				// Labels pair by index with the three values above; the first, the hero
				// introduction, has an empty label.
				String[] names = new String[] { "", "小编", "大神" };
				exifMake(hero, names, values);
			} catch (Exception e) {
				showLog(e.toString());
			}
		}
	}

	/**
	 * 更新英雄皮肤列表
	 *
	 * @param hero
	 */
	private void updateSkinList(JSONObject hero) throws Exception {
		updateSkinInfoByHelper(hero);
	}

	/**
	 * Keeps "filter" as a semicolon-joined list: adding "Support" to "Tank" gives "Tank;Support".
	 * An empty filter, or one already present as a substring of the old value, leaves it
	 * unchanged; for example "Tan" would not be added to "Tank".
	 */
	private void addFilter(JSONObject source, String filter) {
		showLog("addFilter " + source.opt("name") + filter);
		if (Utils.exist(filter)) {
			try {
				String filterOld = source.optString("filter");
				if (filterOld.contains(filter)) {
					// 包含，不做任何处理
				} else {
					if (Utils.exist(filterOld)) {
						source.remove("filter");
						source.put("filter", filterOld + ";" + filter);
					} else {
						source.remove("filter");
						source.put("filter", filter);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Looks up the page's hidden heading in SkinNameMap. When the mapped name contains the hero's
	 * name or title (blanks removed), it appends a new skin and tags the hero with a filter;
	 * otherwise it records the mapped name in SkinNames. An unmapped heading is only reported.
	 */
	private void updateSkinDetial(JSONObject hero, String htmlDetail, String icon) throws Exception {
		String heroName = hero.optString("name");
		String heroTitle = hero.optString("title");
		JSONArray arraySkins;
		String SkinNameFind = Utils.getSubString(htmlDetail, "<h1 class=\"hide\">", "<", false);
		String SkinName = SkinNameMap.get(SkinNameFind);
		if (!Utils.exist(SkinName)) {
			showFail("updateSkinDetial name not add to map : " + SkinNameFind + icon);
		} else {

			boolean isNewSKin = false;
			if (Utils.contain(SkinName, StyleUtil.removeAllBlank(heroName))) isNewSKin = true;
			if (Utils.contain(SkinName, StyleUtil.removeAllBlank(heroTitle))) isNewSKin = true;
			// 新增英雄皮肤
			if (isNewSKin) {
				addFilter(hero, "新增皮肤");
				arraySkins = hero.optJSONArray("skin");
				if (arraySkins == null) {
					arraySkins = new JSONArray();
				}
				JSONObject skinItem = new JSONObject();
				// The description is the text inside the first element whose class attribute ends
				// with " pa".
				String des = Utils.getSubString(htmlDetail, " pa\">", "</div>", false);
				// The search start includes the image host, so getSubString returns only the path
				// after it and the host is put back on the next line.
				String portrait = "" + Utils.getSubString(htmlDetail, "<a href=\"http://game.gtimg.cn",
						"\"", false);
				portrait = "http://game.gtimg.cn" + portrait;
				skinItem.put("portrait", portrait);
				skinItem.put("name", SkinName);
				skinItem.put("des", RegexParser.removeHtmlAndBlank(des).replace("&nbsp;", "").replace("&emsp;", ""));
				skinItem.put("icon", icon);

				// 获取截图，先取v_图片，没有再取tc_pic图片，最后追加gif
				JSONArray images = RegexParser.subStringToJsonArtray(htmlDetail, "<img src=\"",
						"\" ", false);

				// Screenshot order rule: images whose URL contains "v_" are used first. Only when
				// there are none are "tc_pic" images used, and GIFs are always appended last. For
				// example [v_1, tc_pic_2, a.gif] gives [v_1, a.gif].
				if (images != null && images.length() > 0) {
					JSONArray screenShots = new JSONArray();
					for (int i = 0; i < images.length(); i++) {
						String screenUrl = images.optString(i);
						if (screenUrl.contains("v_")) {
							screenShots.put(screenUrl);
						}
					}

					if (screenShots.length() == 0) {
						for (int i = 0; i < images.length(); i++) {
							String screenUrl = images.optString(i);
							if (screenUrl.contains("tc_pic")) {
								screenShots.put(screenUrl);
							}
						}
					}

					// gif追加在后面
					for (int i = 0; i < images.length(); i++) {
						String screenUrl = images.optString(i);
						if (screenUrl.contains(".gif")) {
							screenShots.put(screenUrl);
						}
					}
					if (screenShots != null && screenShots.length() > 0) {
						skinItem.put("screenshot", screenShots);
					}
				}

				// The new skin key is the hero key plus the next position, so a hero already
				// holding 3 skins gets "<key>4".
				int idindex = arraySkins.length() + 1;
				skinItem.put("key", hero.optString("key") + idindex);
				arraySkins.put(skinItem);
				hero.remove("skin");
				hero.put("skin", arraySkins);
			} else {
				SkinNames.put(SkinName, "");
			}
		}
	}

	/**
	 * Copies every field stored under the hero's key in the bundled price.json onto the hero;
	 * heroes with no entry are left as they are, and success is logged either way.
	 */
	private void updatePrice(JSONObject hero) {
		String key = hero.optString("key");
		Rune r = new Rune(new JSONObject());
		String assetFullPath = r.dirAssetJson() + "price.json";
		String json = DataParseUtil.loadData(mThis, "",
				assetFullPath);
		JSONObject jsonObject = JsonUtils.obj(json);
		JSONObject HeroPrice = jsonObject.optJSONObject(key);
		if (HeroPrice != null) {
			JSONArray names = HeroPrice.names();
			for (int i = 0; i < names.length(); i++) {
				String priceKey = names.optString(i);
				JsonUtils.replace(hero, HeroPrice, priceKey);
			}
		}
		showLog("更新英雄price成功" + key);
	}

	private void updateByInGame(JSONObject hero) throws Exception {
		{
			// 头像
			String id = hero.optString("id");
			if (!Utils.exist(id)) {
				return;
			} else {
				String icon = "http://ossweb-img.qq.com/images/yxzj/ingame/res/portrait/" + id + ".png";
				JsonUtils.replace(hero, "icon", icon);
			}

			// 详细
			String url = "http://ac.ingame.qq.com/php/ingame/wzry/wzryinterface.php?callback=&interfaceType=6505&heroid=" + id;
			HttpToolkit HTTP = new HttpToolkit(url);
			HTTP.DoGet();

			JSONObject jsonObject = JsonUtils.obj(HTTP.GetResponse());
			// The "detail" field is a JSON string nested inside the response, so blanks are
			// removed and it is parsed a second time.
			JSONObject data = JsonUtils.obj(StyleUtil.removeAllBlank(jsonObject.optJSONObject("data").optString("detail")));
			JsonUtils.replace(hero, data, hero.optString("name"));
			JsonUtils.replace(hero, data, hero.optString("title"));
			JsonUtils.replace(hero, data, "channelid");
			//操作 运营
			String useSkill = data.optString("useskill");
			String battleGroup = data.optString("battlegroup");
			String confrontSkill = data.optString("confrontskill");
			tipMake(hero, new String[] { "操作技巧", "团战思路", "对抗方法" }, new String[] { useSkill, battleGroup, confrontSkill});

			//生存能力、攻击伤害、技能效果、上手难度
			int survive = data.optInt("survive");
			int attack = data.optInt("attack");
			int skill = data.optInt("skill");
			int difficulty = data.optInt("difficulty");
			growMake(hero, "生存能力;攻击伤害;技能效果;上手难度".split(";"), new String[]{survive + "", attack + "", skill + "", difficulty + ""});

			JSONArray abilities = hero.optJSONArray("ability");
			
			// 没有技能时补齐四个空技能
			if(abilities == null || abilities.length() == 0){
				abilities = JsonUtils.array("[{},{},{},{}]");
				hero.put("ability", abilities);
			}
			
			// Detail fields are numbered from 1, so ability i reads skillcool<i+1>,
			// skillspend<i+1> and so on. The in-game tip labels are renamed to the app's names,
			// and hotkey is the passive label for index 0 and the integer i for the others.
			for (int i = 0; i < abilities.length(); i++) {
				JSONObject ability = abilities.optJSONObject(i);
				int index = i + 1;
				ability.put("cooldown", data.optString("skillcool" + index));
				ability.put("cost", data.optString("skillspend" + index));
				ability.put("tip", data.optString("skilltips" + index).replace("技能1", "被动").replace("技能2", "技能一")
						.replace("技能3", "技能二").replace("技能4", "大招"));
				ability.remove("name");
				ability.put("name", data.optString("skillname" + index));
				ability.put("hotkey", (i == 0) ? "被动" : i);
			}

			// 升级加点顺序，每五级一组
			String[] addName = new String[]{"1~5级", "6~10级", "11~15级"};
			String[] des = new String[]{"", "", data.optString("adddesc")};
			String[] order = new String[]{"", "", ""};
			String herokey = hero.optString("key");
			// Each of the 15 levels maps its skill code to an ability number. The "@" appended to
			// the code makes "10@", "20@" and "30@" match only at the end of the value, and
			// anything else stays 1. For example, level 7 with code "20" adds "<key>_2," to group
			// (7-1)/5 = 1. Each group string therefore ends with a trailing comma.
			for (int z = 1; z <= 15; z++) {
				String abilitykey = data.optString("leveladdskill" + z) + "@";
				int ability = 1;
				if (abilitykey.contains("10@")) ability = 1;
				if (abilitykey.contains("20@")) ability = 2;
				if (abilitykey.contains("30@")) ability = 3;
				abilitykey = herokey  + "_" + ability;
				int group = (z - 1) / 5;
				order[group] += (abilitykey + ",");
			}

			groupMake(hero, "add_ability", addName, order, des);

			//跟谁组队:伙伴1 伙伴2 伙伴1描述 伙伴2描述 ; 被谁克制:克制1 克制2 克制1描述 克制2描述
			JSONArray relation = hero.optJSONArray("relation");
			JSONObject relationHolder = new JSONObject();

			String[] relationKey = new String[2];
			String[] relationDes = new String[2];
			// Ids not present in mIDNameMap give null from the map, which ends up as the text
			// "null" in the comma-joined keys.
			relationKey[0] = mIDNameMap.get(data.optString("partnerhero1")) + "," +  mIDNameMap.get(data.optString("partnerhero2"));
			relationKey[1] = mIDNameMap.get(data.optString("passivehero1")) + "," +  mIDNameMap.get(data.optString("passivehero2"));

			relationDes[0] = data.optString("partnerherodesc1")+ "," +data.optString("partnerherodesc2");
			relationDes[1] = data.optString("passiveherodesc1") + "," + data.optString("passiveherodesc2");
			// Relations are first built into a scratch object, so the groups can be appended to
			// the hero's existing "relation" array rather than replacing it.
			groupMake(relationHolder, "relation", new String[]{"最佳搭档", "被谁克制"}, relationKey, relationDes);

			JSONArray newRelations = relationHolder.optJSONArray("relation");
			if (relation == null) relation = new JSONArray();
			for (int i = 0; i < newRelations.length(); i++) {
				relation.put(newRelations.optJSONObject(i));
			}

			//符文推荐:红色1 绿色1 蓝色1;红色2 绿色2 蓝色2
			String[] runenames = new String[2];
			runenames[0] = "符文推荐1";
			runenames[1] = "符文推荐2";
			String rundes1 = "红色" + data.optString("redrune1") + " 绿色" + data.optString("greenrune1") +
					" 蓝色" +  data.optString("bluerune1");
			String rundes2 = "红色" + data.optString("redrune2") + " 绿色" + data.optString("greenrune2") +
					" 蓝色" +  data.optString("bluerune2");
			String[] runedes = new String[2];
			runedes[0] = rundes1;
			runedes[1] = rundes2;
			// Rune groups carry descriptions only; no keys are passed.
			groupMake(hero, "rune", runenames, null, runedes);
		}
	}

	private String getRuneid(String html, String runeid) {
		// Takes the text between the rune id and the next "icon", then the "name" value inside it,
		// and returns the matching rune's key or "" when the rune manager has no such name.
		String name = Utils.getSubString(Utils.getSubString(html, runeid, "icon", false), "\"name\":\"", "\"", false);
		Rune rune = (Rune) mDataparse.mRuneMgr.getByName(name);
		String result;
		if (rune == null) {
			showFail("符文" + name + runeid + "找不到");
			result = "";
		} else {
			result = rune.mKey;
		}
		return result;
	}

	/**
	 * Matches the hero against the alt names of the wiki index links (with ".png" removed),
	 * testing whether name+title contains the alt name. Every match triggers a fetch and the last
	 * one wins; the result is null when nothing matches or parsing fails.
	 */
	private String getPVPJoyHtml(JSONObject hero) {
		String result = null;
		String inFullName = hero.optString("name")
				+ hero.optString("title");
		if (mPvpJoyHtml == null) {
			mPvpJoyHtml = getHtml("http://pvp.joyme.com/wxwiki/382976.shtml",
					"utf-8");
		}
		try {
			JSONArray pvplist = mParse
					.decodeData(
							"<a href=\"([^\"]+)\"><cite><img alt=\"([^\"]+)\"",
							mPvpJoyHtml, new String[] { "url", "name" });
			for (int i = 0; i < pvplist.length(); i++) {
				JSONObject pvpItem = pvplist.optJSONObject(i);
				String name = pvpItem.optString("name").replace(".png", "");
				if (inFullName.contains(name)) {
					result = getHtml(
							"http://pvp.joyme.com/wxwiki/"
									+ pvpItem.optString("url"), "utf-8");
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	private JSONArray update4399HeroList(){
		// The row pattern has eight capture groups, matching the eight field names passed to
		// decodeData below.
		String url = "http://onlinefanatic.com/mobile-legends-bang-bang-character-tier-list/";
		String pattern = "<a href=\"([^\"]+)\">([^<]+)</a></td><td class=\"column-2\">([^<]+)</td><td class=\"column-3\">([^<]+)</td><td class=\"column-4\">([^<]+)</td><td class=\"column-5\">([^<]+)</td><td class=\"column-6\">([^<]+)</td><td class=\"column-7\">([^<]+)<";
		JSONArray result = new JSONArray();
		try {
			HttpToolkit http = new HttpToolkit(url);
			// DoGetLuanma is called with an explicit UTF-8 charset for this page.
			http.DoGetLuanma("UTF-8");
			String html = http.GetResponse();

			// 追加Sun这一行
			html += "<tr class=\"row-2\">\n" +
					"\t<td class=\"column-1\"><a href=\"http://onlinefanatic.com/mlbb-sun-review/\">Sun</a></td><td class=\"column-2\">Fighter</td><td class=\"column-3\">Charge / Push</td><td class=\"column-4\">9</td><td class=\"column-5\">7</td><td class=\"column-6\">5</td><td class=\"column-7\">4</td>\n" +
					"</tr>";
			JSONArray herolist = mParse.decodeData(pattern, html,
					new String[] { "href", "name", "filter","filter_more" ,
							 "d", "o", "a", "di"});
			for (int i = 0; i < herolist.length(); i++) {
				JSONObject jobj = herolist.optJSONObject(i);
				// Splits the specialty column on " / ", so "Charge / Push" with role "Fighter"
				// ends up as filter "Fighter;Charge;Push".
				String[] fitlerMores = jobj.optString("filter_more").split(" \\/ ");
				// For these names the role column is replaced by a fixed filter before the
				// specialties are added.
				if(jobj.optString("name").equalsIgnoreCase("franco")){
					JsonUtils.replace(jobj, "filter", "Tank");
				}
				if(jobj.optString("name").equalsIgnoreCase("alucard")){
					JsonUtils.replace(jobj, "filter", "Fighter;Assassin");
				}
				if(jobj.optString("name").equalsIgnoreCase("yun zhao")){
					JsonUtils.replace(jobj, "filter", "Fighter;Assassin");
				}

				if(jobj.optString("name").equalsIgnoreCase("karina")){
					JsonUtils.replace(jobj, "filter", "Assassin;Mage");
				}
				if (jobj.optString("name").equalsIgnoreCase("lolita")) {
					JsonUtils.replace(jobj, "filter", "Tank;Support");
				}
				if (jobj.optString("name").equalsIgnoreCase("minotaur")) {
					JsonUtils.replace(jobj, "filter", "Tank;Support");
				}
				if (jobj.optString("name").equalsIgnoreCase("nana")) {
					JsonUtils.replace(jobj, "filter", "Mage;Support");
				}

				if(fitlerMores != null && fitlerMores.length > 0) {
					for(String f : fitlerMores) {
						addFilter(jobj, f);
					}
				}

				// The key is the name with spaces removed, for example "Yun Zhao" becomes
				// "YunZhao".
				jobj.put("key", jobj.optString("name").replace(" " ,""));
				// updateHeroDetial reads "href", so the scratch columns are removed only after it
				// returns; it returns this same object, or null on failure.
				JSONObject heroDetial = updateHeroDetial(jobj);
				String[] names = "Durability;Offense;Ability Effects;Difficulty".split(";");
				String[] values = new String[]{
						jobj.optString("d"),
						jobj.optString("o"),
						jobj.optString("a"),
						jobj.optString("di")
				};
				growMake(heroDetial, names, values);
				jobj.remove("filter_more");
				jobj.remove("href");
				jobj.remove("d");
				jobj.remove("o");
				jobj.remove("a");
				jobj.remove("di");
				result.put(heroDetial);
			}
		} catch (Exception e) {
			showFail("更新PVP英雄列表数据错误" + e.toString());
		}

		return result;
	}

	private JSONArray updateHeroList() {
		JSONArray result = new JSONArray();
		try {
			// The hero list is rebuilt only from the scraped table here; the other sources in this
			// class are not merged in.
			result = update4399HeroList();
		} catch (Exception e) {
			showFail("合并英雄数据错误" + e.toString());
		}
		Person person = new Person();
		// These replaces work on the serialized JSON. "&#8220;" and "&#8221;" become escaped
		// quotes so the JSON stays valid, and the last three insert line breaks before "Mana" and
		// "Description".
		String outPutResult = result.toString().replace("\\n","").replace("&#8217;", "'")
			.replace("&#8211;", "-").replace("&#8220;", "\\\"").replace("&#8221;", "\\\"")
		  .replace("&#8212;","—").replace("&#8230;",  "…")
			.replace("@","").replace("sMana", "s<br>Mana")
			.replace("\"<br>", "\"")
			.replace("Description", "<br>Description")
		;
		// heroes.json and skin_name.json are written even when scraping produced an empty array.
		DataParseUtil.saveData(outPutResult, person.dirSDCardJson(), "heroes.json");
		DataParseUtil.saveData(SkinNames.toString(), new Person().dirSDCardJson(),
				"skin_name.json");
		showLog("保存英雄列表数据成功");
		// Re-parsing the cleaned text hands the caller exactly what was saved, not the pre-cleanup
		// objects.
		return JsonUtils.array(outPutResult);
	}

	/**
	 * Maps hero id to hero key; read by updateByInGame and getHeroRelJson to turn ids from remote
	 * data into keys.
	 */
	private HashMap<String, String> mIDNameMap = new HashMap<String, String>();

	/**
	 * 生成ID到KEY的映射
	 * @param allHero
     */
	void initIDNameMap(Vector<JSONObject> allHero) {
		// Entries without an id are skipped, and a repeated id keeps the key seen last.
		try {
			for (int i = 0; i < allHero.size(); i++) {
				JSONObject item = allHero.get(i);
				String id = item.optString("id");
				String key = item.optString("key");
				if (Utils.exist(id)) mIDNameMap.put(id, key);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 生成英雄出装数据，保存到heroes.json.exif
	 */
	public void genearlItems() {
		// Builds two build entries per loaded person with getPlayItem, index 0 titled as the
		// highest-win-rate build. It stores them under "play" next to an empty "detail_<key>"
		// field and saves the array as heroes.json.exif.
		try {
			JSONArray jArray = new JSONArray();
			Vector<AbsPerson> ps = (Vector) mDataparse.getPersons();
			for (AbsPerson p : ps) {
				JSONArray play = new JSONArray();
				for (int i = 0; i < 2; i++) {
					JSONObject jPlayItem = getPlayItem(i == 0 ? ((p.mName) + "出装(胜率最高)") : (p.mName + "出装"), (Person) p, i);

					if (jPlayItem != null) {
						play.put(jPlayItem);
					}
				}
				JSONObject jobj = new JSONObject();
				jobj.put("detail_" + p.mKey, "");
				jobj.put("play", play);
				showLog("读取英雄Play" + p.mName);
				jArray.put(jobj);
			}
			//保存文件
			Person p = new Person();
			DataParseUtil.saveData(jArray.toString(), p.dirSDCardJson(), "heroes.json.exif");
			showLog("保存英雄Play数据成功");
		} catch (Exception e) {
			showFail("读取play错误" + e.toString());
		}
	}

	private JSONObject getPlayItem(String title, Person p, int index)
			throws Exception {
		JSONObject result = new JSONObject();
		return result;
	}

	// 记录出现过的位置
	private void addLocate(String in) {
		// Splits on the Chinese enumeration comma and appends each location not already contained
		// in mLocate; the test is a substring check on the joined string.
		String[] locates = in.split("、");
		for (int i = 0; i < locates.length; i++) {
			String locate = locates[i];
			if (!mLocate.contains(locate)) {
				mLocate += (locate + ";");
			}
		}
	}

	/**
	 * 更新英雄详细，出错时返回null
	 *
	 * @param jobj
	 * @return
	 */
	public JSONObject updateHeroDetial(JSONObject jobj) {
		// Mutates and returns the same object passed in, or null if any step throws. Icon, cost,
		// tips, abilities, background and attributes all come from one fetched detail page.
		String name = jobj.optString("name");
		showLog(name + " updateHeroDetial");
		JSONObject result = jobj;
		String url = jobj.optString("href");
		try {
			String html = getHtml(url, "utf-8");
			String avatar = Utils.getSubString(html, "<meta property=\"og:image\" content=\"", "\"", false);
			result.put("icon", avatar);
			String cost = Utils.getSubString(html, "<tr><td >Cost</td>", "</td>", false);
			cost = RegexParser.removeHtmlAndBlank(cost).replace("Diamonds", "");

			// "BPor" marks the boundary between the two prices. For example,
			// "32000BPor599Diamonds" becomes "32000BPor599", then "32000@599", giving points 32000
			// and diamond 599; any other piece count sets both to "0".
			String[] costs = cost.replace("BPor", "@").split("@");
			if(costs.length != 2){
				result.put("points", "0");
				result.put("diamond", "0");
			}else {
				result.put("points", costs[0]);
				result.put("diamond", costs[1]);
			}

			//Thoughts
			String tip = Utils.getSubString(html, "<h2>Thoughts</h2>", "</p>", false);
			tip = RegexParser.removeAllHTML(tip);
			tipMake(result, new String[]{"Thoughts"}, new String[]{tip});

			String abilityHtml = Utils.getSubString(html, "<h3>Abilities</h3>", "<h3>Builds</h3>", false);
			// All ability headings become h4, each heading close and open is marked by "@", and a
			// final "@" ends the last effect. So "<h4>A</h4>x<h4>B</h4>y" becomes
			// "@<h4>A@x@<h4>B@y@", and the pattern yields a heading block and its effect text per
			// ability.
			abilityHtml = abilityHtml.replace("<h3", "<h4")
					.replace("</h3", "</h4").replace("</h4>", "@").replace("<h4", "@<h4") + "@";

			JSONArray abilitys = mParse.decodeData("(<h4[^@]+@)([^@]+)@", abilityHtml,
					new String[]{"name", "effect"});
			for (int i = 0; i < abilitys.length(); i++) {
				JSONObject aitem = abilitys.optJSONObject(i);
				// The icon is searched in the serialized object, where quotes appear as \" and
				// slashes as \/, so the slashes are unescaped afterwards; entries without an image
				// get a fixed default icon.
				String icon = Utils.getSubString(aitem.toString(), "src=\\\"", "\\\"", false);
				if (Utils.exist(icon)) {
					aitem.put("icon", icon.replace("\\/", "/"));
				} else {

					aitem.put("icon", "http://www.zheerxia.com/uploadfiles/sub_ico/2016/0819/thumb_128_128_2016081914183683941.jpg");
				}
			}
			abilityMake(jobj, abilitys);

			// A count other than four is reported, but the abilities are kept.
			if (abilitys.length() != 4) {
				showFail(name + " ability count error");
			}

			String lore = Utils.getSubString(html, "<h3>Lore</h3>", "<div class=\"crp_related \">", false);
			lore = StyleUtil.removeAllHTML(lore);
			jobj.put("background", lore);
			JSONArray props = mParse.decodeData(
					"<td class=\"_name\">([^<]+)</td>[^<]+<td>([^<]+)</td>",
					html, new String[] { "name", "base" });

			attributeMake(jobj, props, false);
			showLog("update exif " + name);
		} catch (Exception e) {
			showFail("更新英雄EXIF异常错误" + name + "+"
					+ e.toString() + " url:" + url);
			result = null;
		}
		return result;
	}

	private JSONObject parsePVPDetail(JSONObject jobj) throws Exception{
		// The page URL is built from the numeric id; "key" is used only for the ability and skin
		// keys. When the page has no background section, the object comes back unchanged.
		String id = jobj.optString("id");
		String key = jobj.optString("key");
		String pvpurl = "http://pvp.qq.com/web201605/herodetail/[key].shtml".replace("[key]", id);
		String html = NewsParser.downloadHtml(pvpurl + "?version="
				+ mUpdateMgr.getServerVersion(),
				false, "gbk");
		String bg = Utils.getSubStringRemoveHtml(html, "<div class=\"story-info info\">", "</div>", false);
		if (!Utils.exist(bg)) {
			showLog("pvp parse no exist" + key);
		} else {
			jobj.remove("background");
			jobj.put("background", bg.replace("”查看更多-->", ""));

			//技能
			String patternSkill = "<img class=\"skill-icon\" src=\"([^\"]+)\"[^>]+>[^>]+>([^<]+)<[^>]+>[^>]+>([^<]+)<";
			JSONArray skill = mParse.decodeData(patternSkill, html, new String[]{"icon", "name" ,"effect"});
			jobj.remove("ability");
			// Skill keys are numbered from 0, so the first skill is "<key>_0".
			for(int a=0;a<skill.length();a++){
				skill.getJSONObject(a).put("key", key + "_" + a);
			}
			jobj.put("ability" , skill);

			//皮肤
			String skin = Utils.getSubString(html, "<ul class=\"pic-pf-list pic-pf-list3\" data-imgname=\"", "\">", false);
			if (skin != null && skin.length() > 0) {
				// The skin list attribute is split on "|"; three names give three skins numbered 1
				// to 3 with empty names. Skin 1 uses the hero portrait and later skins use skin
				// portraits.
				skin = skin.replace("|", ",");
				int count = skin.split(",").length;
				String[] names = new String[count];
				String[] icons = new String[count];
				String[] keys = new String[count];
				String[] ports = new String[count];
				for(int s=0;s < count;s++){
					int index = s + 1;
					names[s] = "";
					icons[s] = "http://game.gtimg.cn/images/yxzj/img2015/mainskin/" + key + "_skin" + index + ".jpg";
					keys[s] = key + index ;
					ports[s] = "http://game.gtimg.cn/images/yxzj/img2015/mainskin/pc-skin-" + key + "-" + index + ".jpg";
					if(index == 1){
						ports[s] = "http://game.gtimg.cn/images/yxzj/img2015/mainskin/pc-hero-" + key + ".jpg";
					}
				}

				skinMake(jobj, names,keys,icons,ports);
			}
			showLog("更新英雄PVP成功" + key);
		}
		return jobj;
	}

	/**
	 * Special names return fixed spellings. Any name containing "鲁班" is reduced to just that
	 * before conversion. Otherwise the first pinyin token is kept whole and later ones are whole,
	 * or only their first letter when isSimple is true; non-pinyin tokens are copied as is and the
	 * result is lowercased. An empty token list gives "".
	 */
	public static String getPinYin(String hanzi, Boolean isSimple) {
		String result;

		if (hanzi.equals("刘禅")) {
			result = isSimple ? "lius" : "liushan";
		} else {
			if(hanzi.contains("鲁班")){
				hanzi = "鲁班";
			}

			if(hanzi.contains("宫本")){
				result = isSimple ? "gongbwz" : "gongbenwuzang";
			}else	if(hanzi.contains("吕布")){
				result = isSimple ? "lvb" : "lvbu";
			}else	if(hanzi.contains("老夫子")){
				result = isSimple ? "laofz" : "laofuzi";
			}else	if(hanzi.contains("女娲")){
				result = isSimple ? "nvw" : "nvwa";
			}else	if(hanzi.contains("女娲")){
				result = isSimple ? "nvw" : "nvwa";
			}else if (hanzi.contains("哪吒")) {
				result = isSimple ? "nez" : "nezha";
			} else if (hanzi.contains("干将莫邪")) {
				result = isSimple ? "ganjmy" : "ganjiangmoye";
			} else {
				ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(hanzi);
				StringBuilder sb = new StringBuilder();
				if (tokens != null && tokens.size() > 0) {
					for (HanziToPinyin.Token token : tokens) {
						// 类型2为拼音
						if (HanziToPinyin.PINYIN == token.type) {
							if (sb.length() == 0) {
								sb.append(token.target);
							} else {
								if (isSimple) {
									sb.append(token.target.charAt(0));
								} else {
									sb.append(token.target);
								}
							}
						} else {
							sb.append(token.source);
						}
					}
				}
				result = sb.toString();
				result = result.toLowerCase();
			}
		}
		return result;
	}

	private JSONArray updateItems() {
		String url = "http://onlinefanatic.com/mobile-legends-bang-bang-gear-guide-list-of-items/";
		// Five capture groups map to name, prop, passive, price and filter.
		String pattern = "<td class=\"column-1\">([^<]+)</td><td class=\"column-2\">([^<]+)</td><td class=\"column-3\">([^<]+)</td><td class=\"column-4\">([^<]+)</td><td class=\"column-5\">([^<]+)<";
		JSONArray result = new JSONArray();
		try {
			HttpToolkit http = new HttpToolkit(url);
			http.DoGet();
			String html = http.GetResponse();
			JSONArray itemlist = mParse.decodeData(pattern, html,
					new String[] { "name", "prop", "passive", "price", "filter" });
			for (int i = 0; i < itemlist.length(); i++) {
				JSONObject jobj = itemlist.optJSONObject(i);
				result.put(updateItemDetail(jobj));
			}
		} catch (Exception e) {
			showFail("更新物品数据错误" + e.toString());
		}
		// items.json is written even when the fetch or parse failed, in which case it holds only
		// the items parsed before the error.
		Item item = new Item();
		DataParseUtil.saveData(result.toString(), item.dirSDCardJson(), "items.json");
		return result;
	}

	/**
	 * Mutates the given object. It sets a fixed placeholder icon and derives the key from the
	 * lowercased name with HTML removed. A passive longer than five characters is appended to
	 * "prop" after a line break; shorter passives are dropped.
	 */
	public JSONObject updateItemDetail(JSONObject jobj) {
		JSONObject result = jobj;
		try {
			result.put("icon", "http://game.gtimg.cn/images/yxzj/web201605/page/down_code.png");
			result.put("key", StyleUtil.removeAllHTML(jobj.optString("name").toLowerCase()));
			String passive = jobj.optString("passive");
			jobj.remove("passive");
			if (passive.length() > 5) {
				JsonUtils.replace(jobj, "prop", jobj.optString("prop") + "<br>Unique Passive:" + passive);
			}
		} catch (Exception e) {
			showFail("物品解析错误" + jobj.optString("name") + e.toString());
			result = null;
		}
		return result;
	}

	public void updateRunes() throws Exception{
		String url = "http://www1.ggqx.com/pvp/tool/fw/js/data.js";
		HttpToolkit http = new HttpToolkit(url);
		http.DoGet();
		String html = http.GetResponse();

		// Only the object literal between "var data=" and the attribute-table marker is kept, with
		// all blanks removed.
		html = StyleUtil.removeAllBlank(Utils.getSubString(html, "var data=", "/************属性显示数组*************/", false));
		// This rename must run before the generic one below, or "法术穿透护甲" would become "法术护甲穿透护甲".
		// Likewise, both health-regen spellings are first folded to "生命回复" and then all expanded
		// to "生命回复5秒", so every form ends up identical.
		html = html.replace("法术穿透护甲", "法术护甲穿透");
		html = html.replace("生命回复5秒", "生命回复").replace("每5秒回血", "生命回复")
				.replace("生命回复", "生命回复5秒")
				.replace("法术穿透", "法术护甲穿透");

		JSONObject jsonObject = new JSONObject(html);
		JSONArray names = jsonObject.names();
		HashMap<String ,String> map = new HashMap<String, String>();
		map.put("level1", "一级");
		map.put("level2", "二级");
		map.put("level3", "三级");
		map.put("level4", "四级");
		map.put("level5", "五级");
		map.put("type1", "红色");
		map.put("type2", "蓝色");
		map.put("type3", "绿色");

		JSONObject allFilters = new JSONObject();
		JSONArray allFormatedRunes = new JSONArray();

		// Each rune is renamed from "id" to "key" on its text, and its attribute strings are split
		// on "/" into property arrays. Its filter is "level;colour;prop keys". An unmapped level
		// or type shows up as "null" in the filter.
		for (int i = 0; i < names.length(); i++) {
			JSONObject rune = jsonObject.optJSONObject(names.optString(i));
			String jsonRune = rune.toString().replace("\"id\"", "\"key\"");
			JSONObject runeFormated = new JSONObject(jsonRune);
			String[] common_attrs = runeFormated.optString("common_attr").split("/");
			JSONArray commonProps = getProps(common_attrs);
			runeFormated.put("common", commonProps);
			String[] adven_attrs = runeFormated.optString("adven_attr").split("/");
			runeFormated.put("adven", getProps(adven_attrs));
			String filter = map.get("level" + rune.optString("level"));
			filter+= (";" + map.get("type" + rune.optString("type")));
			for (int j = 0; j < commonProps.length(); j++) {
				JSONObject prop = commonProps.optJSONObject(j);
				filter += (";" + prop.optString("key"));
				allFilters.put(prop.optString("key"), "");
			}
			runeFormated.put("filter", filter);
			runeFormated.remove("type");
			runeFormated.remove("level");
			runeFormated.remove("common_attr");
			runeFormated.remove("adven_attr");
			runeFormated.put("icon",
					"http://www1.ggqx.com/pvp/tool/fw/images/fw/[key].png"
							.replace("[key]", runeFormated.optString("key")));
			allFormatedRunes.put(runeFormated);
		}

		DataParseUtil.saveData(
				allFormatedRunes.toString(),
				new Person().dirSDCardJson(), "runes.json");

		// After runes.json is written, every rune held by the rune manager has its image checked.
		for(AbsPerson r : mDataparse.mRuneMgr.getAll()){
			r.existAvatar(mThis);
			showLog(r.mName);
		}
	}

	/**
	 * Parses entries like "A+10%": the "%" is removed and sets percent, and the ASCII or
	 * full-width plus becomes the split point, giving key "A" and value "10". Entries that do not
	 * split into exactly two parts are reported and skipped.
	 */
	private JSONArray getProps(String[] props) throws Exception {
		JSONArray result = new JSONArray();
		for (String p : props) {
			boolean isPercent = false;
			if (p.contains("%")) {
				p = p.replace("%", "");
				isPercent = true;
			}
			p = p.replace("＋", "@").replace("+", "@");
			String[] keyvalue = p.split("@");
			// A malformed entry is reported and skipped.
			if (keyvalue == null || keyvalue.length != 2) {
				showFail("符文解析错误" + p);
				continue;
			}
			JSONObject resultItem = new JSONObject();
			resultItem.put("key", StyleUtil.removeAllBlank(keyvalue[0]));
			resultItem.put("value", StyleUtil.removeAllBlank(keyvalue[1]));
			resultItem.put("percent", isPercent);
			result.put(resultItem);
		}
		return result;
	}

	/**
	 * Built on the first updateSkinInfoByHelper call from one downloaded page and keyed by each
	 * entry's szHeroTitle, so later heroes reuse it.
	 */
	HashMap<String, JSONObject> mSkinMap;

	/**
	 * 从官方助手获取皮肤信息
	 * @param hero
	 */
	private void updateSkinInfoByHelper(JSONObject hero) {
		try {
			// The hero's skin array is replaced only at the end, so any exception leaves the
			// existing skins untouched. Each skin key is the hero key plus the remote iSkinId.
			String heroname = hero.optString("name");
			// 第一次的时候初始化
			if (mSkinMap == null) {
				mSkinMap = new HashMap<String, JSONObject>();
				String url = "http://bang.qq.com/app/tool/wzry/download";
				String html = this.httpGetHtml(url, "utf-8");
				String json = Utils.getSubString(html, "var SkinInfo = eval('(", ")'); ", false);
				JSONObject allSkins = new JSONObject(json);
				JSONArray names = allSkins.names();
				for (int i = 0; i < names.length(); i++) {
					String name = names.getString(i);
					JSONObject item = allSkins.optJSONObject(name);
					mSkinMap.put(item.getString("szHeroTitle"), item);
				}
			}

			JSONObject item = mSkinMap.get(heroname);
			if (item == null) {
				showFail("读取皮肤失败" + heroname);
			}

			JSONArray skin = new JSONArray();
			JSONArray skinRemote = item.optJSONArray("skins");
			for (int i = 0; i < skinRemote.length(); i++) {
				JSONObject skinItem = skinRemote.optJSONObject(i);
				JSONObject skinToSave = new JSONObject();

				skinToSave.put("icon", formatOfficeIcon(skinItem, "szSmallIcon"));
				skinToSave.put("portrait", formatOfficeIcon(skinItem, "szLargeIcon"));
				skinToSave.put("des", skinItem.optString("szDesc") + " " + skinItem.optString("szAppendProp"));
				skinToSave.put("key", hero.optString("key") + skinItem.optString("iSkinId"));
				skinToSave.put("name", skinItem.optString("szTitle"));
				skin.put(skinToSave);
			}
			hero.remove("skin");
			hero.put("skin", skin);
			showLog("更新英雄skin成功 " + skin.length() + " " + hero.optString("key"));
		} catch (Exception e) {
		}
	}

	private String formatOfficeIcon(JSONObject jobj, String key) {
		// Dots in the stored value become path separators, so "a.b" is inserted as "a/b" in place
		// of [icon].
		return "http://shp.qpic.cn/tgos/[icon]/0".replace("[icon]", jobj.optString(key).replace(".", "/"));
	}

	/**
	 * 格式化请求的链接的后缀
	 *
	 * @param in
	 * @param gap
	 * @return
	 */
	private String getFormatHelpUrl(String in, String gap) {
		// The gap is "&" wherever the base URL already carries a query string, so the fixed
		// account parameters extend it.
		return in + gap + "token=YOUR_TOKEN&userId=YOUR_USER_ID&uin=YOUR_UIN&openid=YOUR_OPENID";
	}

	/**
	 * Fetches the three relation lists for the hero and maps every listed hero id to a key through
	 * mIDNameMap. If any id is unknown, the method returns without writing any relation. Each
	 * group joins keys with commas and writes "prefix name win%" descriptions, such as "k1,k2"
	 * with two entries.
	 */
	private void getHeroRelJson(JSONObject herodetial) {
		String heroid = herodetial.optString("id");
		if (!Utils.exist(heroid)) {
			showFail("heroid不存在" + herodetial.optString("name"));
		} else {
			String url = getFormatHelpUrl("http://apps.game.qq.com/yxzj/idata_more/app_from_helper/Hero.php?mode=HeroRel&heroId=" + heroid, "&");
			String json = httpGetHtml(url, "utf8");
			// The response is a script assignment, so the text between "var retInfo = " and the
			// first ";" is taken as the JSON.
			json = Utils.getSubString(json, "var retInfo = ", ";", false);
			JSONObject result = JsonUtils.obj(json);
			if (result == null || json.contains("\"data\":[]")) {
				showFail("解析关系" + herodetial.optString("name") + "失败");
			} else {
				JSONObject relationObj = result.optJSONObject("jData").optJSONObject("data");
				// 关系
				String[] names = "胜率最高;胜率最低;最强对手".split(";");
				JSONArray victory = relationObj.optJSONArray("victory");
				JSONArray defeat = relationObj.optJSONArray("defeat");
				JSONArray strongEnemy = relationObj.optJSONArray("strongEnemy");

				Vector<JSONArray> infos = new Vector<JSONArray>();
				infos.add(victory);
				infos.add(defeat);
				infos.add(strongEnemy);

				String[] herokeys = new String[3];
				String[] herodes = new String[3];
				String[] despre = new String[] {"队友是","队友是","对手是", "最佳搭档", "被谁克制"};
				for (int i = 0; i < 3; i ++) {
					JSONArray infoDetial = infos.get(i);
					String desALL = despre[i];
					String keyALL = "";
					for (int j = 0; j < infoDetial.length(); j++) {
						JSONObject infoDetialItem = infoDetial.optJSONObject(j);
						String key = mIDNameMap.get(infoDetialItem.optString("heroidex"));
						if (!Utils.exist(key)) {
							showFail("对手KEY找不到" + infoDetialItem.optString("heroidex"));
							return;
						}
						String separator = (j == infoDetial.length() - 1) ? "" : ",";
						keyALL += (key + separator);
						desALL += (infoDetialItem.optString("heroexname") + "胜率:" + infoDetialItem.optString("winpercent") + "%" + separator);
					}
					herokeys[i] = keyALL;
					herodes[i] = desALL;
				}
				try {
					groupMake(herodetial, "relation", names, herokeys, herodes);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 获取各段位英雄排行，保存到sort.json
	 */
	private void updateRank() {
		String allJson = "";
		// Fetches ranks 1 to 6 by replacing [rank] with -1 to -6. It joins each response's data
		// array body into one array, removes three fields and shortens the remaining field names
		// by text replacement before saving sort.json.
		String url = getFormatHelpUrl("http://apps.game.qq.com/yxzj/idata_more/app_from_helper/Hero.php?mode=HeroRank&GradeOfRank=[rank]", "&");
		for (int i = 1; i <= 6; i++) {
			String urlRank = url.replace("[rank]", "-" + i);
			String json = httpGetHtml(urlRank, "utf8");
			String hint = "find rank " + i + " = "
					+ Utils.getSubString(json, "\"recordsTotal\":", ",", true);
			if (Utils.exist(hint)) {
				showLog(hint);
			} else {
				showFail(hint);
			}

			// Only the inside of each "data" array is kept and the pieces are comma-joined, so "["
			// + ... + "]" forms a single flat array across all ranks.
			json = Utils.getSubString(json, "{\"data\":[", "],\"recordsTotal\":", false);
			allJson += (i == 1 ? "" : ",") + json;
		}
		allJson = "[" + allJson + "]";
		JSONArray jarry = null;
		try {
			jarry = new JSONArray(allJson);
			for (int i = 0; i < jarry.length(); i++) {
				JSONObject jitem = jarry.optJSONObject(i);
				jitem.remove("heroid");
				jitem.remove("gradeofrank");
				jitem.remove("herotypename");
			}
		} catch (Exception e) {
		}
		Person person = new Person();
		DataParseUtil.saveData(
				jarry.toString().replace("gradeofrankname", "rank")
						.replace("gameactpercnt", "act")
						.replace("heroname", "name")
						.replace("mvppercnt", "mvp")
						.replace("winpercent", "win"), person.dirSDCardJson(),
				"sort.json");
	}
}
