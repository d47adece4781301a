/*
 * Stores a list of JSON records as one JSON array text file, named after the database, under
 * BitmapToolkit.DIR_JSON_DB. Every public operation rereads the whole file through loadJson and
 * keeps nothing in memory but the name. selectAll parses the text. exist and delete scan the
 * records by their "key" field. insert and delete each rewrite the whole file through commit.
 */
package com.velvono.common.jsondb;

import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * &lt;Database, save data as *.json&gt;
 * 
 */
public class JsonDB {
	private String mDBName = "";

	public JsonDB(String name) {
		mDBName = name;
	}

	private String getDBFilePath() {
		return BitmapToolkit.DIR_JSON_DB + mDBName + ".json";
	}
	
	/**
	 * 读取json在SD卡中
	 */
	private String loadJson() {
		String result = "";
		byte[] bytes = BitmapToolkit.getBytesFromFile(getDBFilePath());
		if (bytes != null)
			result = new String(bytes);
		return result;
	}

	/**
	 * 获取json array
	 */
	public JSONArray selectAll() {
		JSONArray result = JsonUtils.array(loadJson());
		// Text that JsonUtils.array cannot turn into an array, including an empty or missing file,
		// is read as an empty list.
		if (result == null)
			result = new JSONArray();
		MLOG.i(getClass().getName(), "select" + result.length());
		return result;
	}
	
	public boolean exist(String key) {
		JSONArray all = selectAll();
		MLOG.i(getClass().getName(), "exist" + all +" : " + key);
		// Only a record whose "key" field equals key counts.
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("key").equals(key))
				return true;
		}
		return false;
	}

	public void insert(JSONObject obj) {
		if (obj == null)
			return;
		
		MLOG.i(getClass().getName(), "insert" + obj.optString("key"));
		String all = loadJson();
		// The new record is put in front by joining two array texts: [{"key":"a"}] plus
		// [{"key":"b"}] gives [{"key":"a"}][{"key":"b"}], and replacing "][" gives
		// [{"key":"a"},{"key":"b"}]. Otherwise the file becomes a one-record array.
		if (Utils.exist(all) && all.contains("key"))
			all = ("[" + obj.toString() + "]" + all).replace("][", ",");
		else
			all = "[" + obj.toString() + "]";

		commit(all);
	}
	
	public void delete(String key) {
		MLOG.i(getClass().getName(), "delete" + key);
		JSONArray result = new JSONArray();
		JSONArray array = selectAll();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// Every record with a matching key is dropped, so duplicates go together.
			if (!obj.optString("key").equals(key))
				result.put(obj);
		}
		
		commit(result);
	}

	private void commit(String strAll) {
		// If this text does not parse, commit(JSONArray) gets null and writes nothing, so the file
		// stays as it was.
		JSONArray all = JsonUtils.array(strAll);
		commit(all);
	}

	private void commit(JSONArray all) {
		if (all == null)
			return;
		BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DB, mDBName + ".json");
		bt.saveByte(all.toString().getBytes());
	}
}
