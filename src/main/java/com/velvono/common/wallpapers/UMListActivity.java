/*
 * Shows a grid of items loaded by UMGridView for the umkey in the launch intent and reports taps
 * to a caller-supplied Handler. view() stores that Handler in a static field before starting, so
 * it outlives the call and is shared by every instance. Each tap sends a Message whose bundle
 * holds the tapped item's description under "name".
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.velvono.abs.AbsActivity;
import com.velvono.common.R;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsPictureAdapter;
import com.velvono.common.ui.UMGridView;

public class UMListActivity extends AbsActivity {

    private UMGridView mGridView;
    private MyAdapter mAdapter;
    /**
     * Set only by view(); stays set after the activity closes and is replaced on the next view()
     * call.
     */
    private static Handler mHandler;

    public static void view(Activity ac, String umkey, Handler handle) {
        mHandler = handle;
        Intent intent = new Intent(ac, UMListActivity.class);
        intent.putExtra("umkey", umkey);
        ac.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String umkey = getIntent().getStringExtra("umkey");
        setContentView(R.layout.um_list_activity);
        mGridView = (UMGridView) findViewById(R.id.list_view);
        mAdapter = new MyAdapter(mThis);
        mGridView.initView(mThis, mAdapter, R.id.view_loading);
        // The adapter must be bound through initView before reload so the loaded items have
        // somewhere to go.
        mGridView.reload(umkey);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsInfo winfo = (NewsInfo) mAdapter.getItem(position);
                // Taps are reported only when a Handler was supplied; the value sent under "name"
                // is the item's mDes, not its name.
                if (mHandler != null) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("name", winfo.mDes);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        });

    }

    public class MyAdapter extends NewsPictureAdapter {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.pic_item, parent, false);
                AQuery holder = new AQuery(convertView);
                convertView.setTag(holder);
            }
            AQuery holder = (AQuery) convertView.getTag();
            NewsInfo winfo = (NewsInfo) mItems.get(position);
            holder.id(R.id.txt_name).text(winfo.getShowName());
            loadPreview(holder, winfo);
            return convertView;
        }
    }
}
