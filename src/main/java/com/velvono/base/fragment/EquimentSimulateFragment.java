/*
 * Lets the user put together an equipment set and see what it adds up to. An ItemPublishFragment
 * child does the picking and is hosted inside this fragment's layout. Saving and reloading under
 * the key "equiment" are passed on to that child. Its reload callback, its focus loss and activity
 * results all lead back here to save the selection and redraw the property and price summary. The
 * summary covers the items of the child's last group. init must be called before the fragment's
 * activity is created, because the child it builds is added at that point.
 */
package com.velvono.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.abs.AbsPersonMgr;
import com.velvono.abs.data.AbsItemInfo;
import com.velvono.abs.data.Prop;
import com.velvono.abs.data.PropMgr;
import com.velvono.common.R;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONObject;

/**
 * 装备合成选择操作类
 */
public class EquimentSimulateFragment extends BaseSimulateFragment {
	/**
	 * Holds the merged property and price summary; it is assigned in initViews, so showPropPrice
	 * must not run before that.
	 */
	private TextView txtProp;

	public ItemPublishFragment mItemPublishFragment;

	@Override
	public void viewTopic() {
	}

	/**
	 * Must run before onActivityCreated, which adds mItemPublishFragment to the container and
	 * would get null otherwise; the child starts from the stored simulation JSON.
	 */
	public void init(AbsPersonMgr personMgr, String[] titles, int[] counts) {
		mItemPublishFragment = new ItemPublishFragment();
		mItemPublishFragment.init(personMgr, titles, counts);
		mItemPublishFragment.setInitJson(loadSimulateJson());
		mItemPublishFragment.setOnReloadedListener(new Runnable() {
			@Override
			public void run() {
				showPropPrice();
			}
		});
		mItemPublishFragment.mOnFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					// Each time a field in the child loses focus the current selection is saved.
					save();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.item_simulate_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.contain_simulate_fragment, mItemPublishFragment)
				.commit();
	}

	@Override
	protected void onSocailShare() {
		if (mPerson == null) {// 直接截图分享
			UMengSnsUtil.instance().tackShotAndPost(mThis,
					Utils.s(getActivity(), R.string.dlg_discussion));
		} else {// 显示讨论界面
			mItemPublishFragment.viewPublishActivity(mPerson, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					viewTopic();
				}
			});
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		txtProp = (TextView) findViewById(R.id.text_prop);
		txtProp.setText(Html.fromHtml(StyleUtil.getColorFont("神装属性:", false)));
	}

	@Override
	protected void reload(String simulateJson) {
		mItemPublishFragment.reload(simulateJson);
	}

	@Override
	protected String getSimulateKey() {
		return "equiment";
	}

	@Override
	protected String getSimulateName() {
		return "方案";
	}

	@Override
	protected String getAppHint() {
		return getString(R.string.app_name);
	}

	@Override
	protected JSONObject getSelectedJson() {
		// Yields null when the child's getJson throws, so callers must handle a null selection.
		JSONObject saveJson = null;
		try {
			saveJson = mItemPublishFragment.getJson(false);
		} catch (Exception e) {
		}
		return saveJson;
	}

	@Override
	protected String getTitle(String json) {
		// Reads the title straight from the raw JSON text, taking what lies between the opening
		// delimiter and the next quote; for {"title":"A","n":1} that is A.
		return Utils.getSubString(json, "\"title\":\"", "\"", false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mItemPublishFragment.onActivityResult(requestCode, resultCode, data);
		// The child handles the result first, so both the saved selection and the shown summary
		// include the newly picked item.
		save();
		showPropPrice();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// 数值相关
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	public void showPropPrice() {
		// Nothing changes until the child has built its groups, and only the last group's items
		// are summed.
		if (mItemPublishFragment.mGroupInfos != null) {
			Vector<AbsItemInfo> itemInfos = (Vector<AbsItemInfo>) (Vector) mItemPublishFragment
					.getLastGroupItem();
			if (itemInfos.size() > 0) {
				Vector<Prop> props = new Vector<Prop>();
				int totalPrice = 0;
				for (AbsItemInfo itemInfo : itemInfos) {
					Vector<Prop> itemProps = itemInfo.getProps();
					if (itemProps != null) {
						props.addAll(itemProps);
						// Prices add up across the group; items priced 2000 and 300 pass 2300 as
						// the total.
						totalPrice += itemInfo.mPrice;
					} else {
						// 防止道具还没加载进来时调用
						return;
					}
				}
				// 属性
				PropMgr mgr = new PropMgr();
				// Every item's properties are collected into one PropMgr, whose merged result is
				// formatted as HTML together with the total price.
				mgr.add(props);
				String info = mItemPublishFragment.mDataMgr.getPropPriceMgr()
						.getContent(mgr.getMergedPorps(), totalPrice, false);
				// 其他额外信息
				info += "<br>" + AbsItemInfo.getPassive(itemInfos);
				txtProp.setText(Html.fromHtml(info));
			} else {
				// 显示为空
				txtProp.setText("");
			}
		}
	}
}
