/*
 * Lazily creates one shared JsonDB named from Configure.getGameName plus "_news_favour"; the
 * context is used only on the first call.
 */
package com.velvono.common.jsondb;

import android.content.Context;

import com.velvono.common.utils.Configure;

public class NewsFavourDBMgr {
	private static NewsFavourDBMgr _inst;
	public JsonDB mDB;

	public static NewsFavourDBMgr inst(Context ctx) {
		if (_inst == null) {
			_inst = new NewsFavourDBMgr();
			_inst.mDB = new JsonDB(Configure.getGameName(ctx) + "_news_favour");
		}

		return _inst;
	}
}
