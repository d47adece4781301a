// Stand-in for the UMeng online config SDK's listener: told the parameters an update fetched.
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject json);
}
