/*
 * Keeps one shared instance that decides whether an app update is available. It compares a client
 * version with the "version" field of a JSON string that UMengUtil loads under the key
 * "update_db". inst() must run first, because it sets the context and the client version on the
 * shared object. The client version starts from the caller's default and is replaced by any stored
 * "update_local_version" above 1. needUpdate() also caches the content and action fields, which
 * the getters load lazily. onUpdateFinish(true) stores the server version as the new local version
 * and signals the registered Handler.
 */
package com.velvono.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velvono.common.umeng.UMengUtil;

import org.json.JSONObject;

public class UpdateMgr {

    /**
     * Every call to inst() overwrites the context and client version on this one object, so the
     * most recent caller's values are the ones in effect.
     */
    private static UpdateMgr _inst = null;
    private Handler mHander;
    private Context mContext = null;
    private String mUpdateState;
    private int mClientVersion;
    private int mServerVersion;
    private String mUpdateContent;
    private String mActionKeys;

    public static UpdateMgr inst(Context ctx, int clientVersionDefault) {
        if (_inst == null) {
            _inst = new UpdateMgr();
        }
        _inst.mContext = ctx;
        _inst.mClientVersion = clientVersionDefault;

        int localVersion = ConfigHelper.GetInstance(ctx).loadNumberKey("update_local_version");
        // Any stored value above 1 wins, even one lower than the default: with default 7 and
        // stored 5 the client version becomes 5, while a stored 0 or 1 keeps 7.
        if (localVersion > 1) {
            _inst.mClientVersion = localVersion;
        }
        return _inst;
    }

    public String getUpdateContent() {
        // If the config is missing, needUpdate() leaves this null, so each later call reads the
        // config again.
        if (mUpdateContent == null) {
            needUpdate();
        }
        return mUpdateContent;
    }

    public int getServerVersion() {
        return mServerVersion;
    }

    public String getActionKeys() {
        if (mActionKeys == null) {
            needUpdate();
        }
        return mActionKeys;
    }

    public boolean needUpdate() {
        boolean result = false;
        String json = UMengUtil.loadUmConfigure(mContext, "update_db", "");
        // When the JSON text fails Utils.exist, the method returns false and the cached fields
        // keep their previous values.
        if (Utils.exist(json))  {
            try {
                JSONObject jUpdate = new JSONObject(json);
                mServerVersion = jUpdate.optInt("version");
                mUpdateContent = jUpdate.optString("content");
                mActionKeys = jUpdate.optString("update_action", "");
                // Exactly one of the three comparisons matches: client 3 and server 5 gives true;
                // 5 and 5 or 6 and 5 gives false, each with its own state label.
                if (mClientVersion < mServerVersion) {
                    result = true;
                    mUpdateState = "需要更新";
                }
                if (mClientVersion > mServerVersion) {
                    mUpdateState = "本地比服务器新";
                    result = false;
                }
                if (mClientVersion == mServerVersion) {
                    mUpdateState = "当前是最新版本";
                    result = false;
                }
            } catch (Exception e) {
                // A parse failure marks the server version as -1 and stores a failure message as
                // content; mActionKeys is not reset here.
                result = false;
                mServerVersion = -1;
                mUpdateContent = "更新失败";
            }
        }
        return result;
    }

    public void setHandler(Handler handler) {
        // Writes through the static instance, so inst() must have been called before this.
        _inst.mHander = handler;
    }

    public void onUpdateFinish(boolean succeed) {
        if (succeed) {
            //更新完毕到新版本
            mClientVersion = mServerVersion;
            ConfigHelper.GetInstance(mContext).saveKey("update_local_version", "" + mServerVersion);
            ConfigHelper.GetInstance(mContext).commit();

            if (mHander != null) {
                // The message is empty, so the receiver sees what == 0 and no payload.
                mHander.sendMessage(new Message());
            }
        }
    }
}
