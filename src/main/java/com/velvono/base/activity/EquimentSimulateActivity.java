/*
 * Opens the equipment simulator screen for a person manager. Both view methods put the manager,
 * block titles and per-block counts in statics. The JSON variant also keeps the person and passes
 * the JSON along, so onCreate switches the fragment into view mode. onCreate builds the fragment
 * from the statics, and results from launched screens are forwarded to it.
 */
package com.velvono.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvono.abs.AbsActivity;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.base.fragment.EquimentSimulateFragment;
import com.velvono.common.R;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquimentSimulateActivity extends AbsActivity {

    /**
     * State is handed to onCreate through these statics, so a view() call must come before each
     * launch; after a process restart they are gone and the screen closes.
     */
    private static AbsPersonMgr mMgr = null;
    private static int[] mCounts = null;
    private static String[] mTitles = null;
    private static AbsPersonInfo mPerson = null;

    public static void view(Context act, AbsPersonMgr mgr, String[] titles, int[] counts) {
        mMgr = mgr;
        mTitles = titles;
        mCounts = counts;
        viewActivity(act, EquimentSimulateActivity.class);
    }

    public static void view(Context act, AbsPersonMgr mgr, AbsPersonInfo person, String json) {
        boolean isValid = false;
        mMgr = mgr;
        // For {"blocks":[{"name":"A","items":[1,2]},{"name":"B"}]} this yields titles A and B with
        // counts 2 and 0, and it is valid because one block has items.
        JSONArray array = JsonUtils.obj(json).optJSONArray("blocks");
        if (array != null) {
            final int len = array.length();
            mTitles = new String[len];
            mCounts = new int[len];
            mPerson = person;
            for (int i = 0; i < len; i++) {
                JSONObject info = array.optJSONObject(i);
                mTitles[i] = info.optString("name");
                JSONArray items = info.optJSONArray("items");
                if (items != null) {
                    mCounts[i] = items.length();
                    isValid = true;
                }
            }
        }

        // Without a blocks array, or with no block holding items, the screen is not opened and the
        // raw JSON is shown in a toast. Titles, counts and person are replaced only when a blocks
        // array exists.
        if (isValid) {
            Intent intent = new Intent(act, EquimentSimulateActivity.class);
            intent.putExtra("json", json);
            act.startActivity(intent);
        } else {
            Utils.ToastShow(act, "数据错误" + json);
        }

    }

    /**
     * Built in onCreate; onActivityResult forwards results to it.
     */
    EquimentSimulateFragment mEquimentSimulateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The simulator fragment is built afresh below; restored ones would come back without
        // their init.
        super.onCreate(null);
        if (mMgr == null) {
            finish();
            return;
        }
        setContentView(R.layout.abs_fragment);

        mEquimentSimulateFragment = new EquimentSimulateFragment();
        // init gets the statics before the fragment is added, and view mode and the person are set
        // after it is added.
        mEquimentSimulateFragment.init(mMgr, mTitles, mCounts);
        addFragment(R.id.contain_fragment, mEquimentSimulateFragment);

        String json = getIntent().getStringExtra("json");
        if (Utils.exist(json)) {
            mEquimentSimulateFragment.inViewMode(json);
            mEquimentSimulateFragment.mPerson = mPerson;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mEquimentSimulateFragment.onActivityResult(requestCode, resultCode, data);
    }
}
