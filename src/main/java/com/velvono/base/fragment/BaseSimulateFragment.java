/*
 * Base for simulator-style screens where the user picks entries over several numbered pages, each
 * saved as a JSON string under its own config key. onActivityCreated wires the buttons and loads
 * the current page; onPause writes the subclass's selection back, and the page picker or reset
 * button reloads. In view mode a JSON string passed to inViewMode replaces stored data, saving is
 * skipped and the page button hidden. Subclasses supply the layout, JSON conversion and titles,
 * and must return a view from onCreateView because initViews finds its widgets through getView().
 */
package com.velvono.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.abs.AbsFragment;
import com.velvono.abs.data.AbsPersonInfo;
import com.velvono.common.R;
import com.velvono.common.umeng.UMengShareUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;

import org.json.JSONObject;

/**
 * 模拟器等选择随从的基类
 */
public abstract class BaseSimulateFragment extends AbsFragment implements View.OnClickListener {
	/**
	 * Set by inViewMode and never cleared here; it has to be set before initViews runs for
	 * initViewModeView to hide the page button.
	 */
	private boolean inViewMode = false;
	private String mViewModeJson;
	Handler mHandler = new Handler();
	/**
	 * Zero-based page index; it selects the config key and is shown to the user plus one.
	 */
	private int mPageIndex = 0;
	protected int mPageCount = 3;
	public AbsPersonInfo mPerson;

	public void inViewMode(String viewModeJson) {
		inViewMode = true;
		mViewModeJson = viewModeJson;
	}

	public void initViewModeView() {
		if (inViewMode) {
			Utils.setGone(mPage, true);
		}
	}

	public String getViewModeHint() {
		return "浏览模式:可编辑后分享";
	}

	public String getTitleHint() {
		// With no person, titleHint is empty, so view mode shows only a space and the highlighted
		// hint.
		String titleHint = mPerson == null ? "" : mPerson.getFullName(" ");
		String hint = titleHint;
		if (inViewMode) {
			hint = hint + " " + StyleUtil.cheng(getViewModeHint());
		} else {
			hint = getAppHint() + " " + titleHint + StyleUtil.cheng(" " + Utils.s(mThis, R.string.dlg_screenshot));
		}
		return hint;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the current page's selection when the user leaves; in view
		// mode save() does nothing.
		save();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	protected void setOnClickListener(int id) {
		View v = getView().findViewById(id);
		if (v != null) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_share) {
			onSocailShare();
		}
		if (v.getId() == R.id.btn_reset) {
			// Writing an empty string clears the current page's stored selection, and reload then
			// passes that empty string to the subclass.
			save("");
			reload();
		}
		if (v.getId() == R.id.btn_social) {
			viewTopic();
		}
	}

	protected abstract JSONObject getSelectedJson();

	protected abstract void reload(String json);

	protected abstract void onSocailShare();

	protected abstract String getAppHint();

	public abstract void viewTopic();

	protected TextView mPage;
	protected TextView mTitle;

	@Override
	protected void initViews() {
		mPage = (TextView) getView().findViewById(R.id.btn_page);
		mTitle = (TextView) getView().findViewById(R.id.txt_title);
		setOnClickListener(R.id.btn_share);
		setOnClickListener(R.id.btn_reset);
		setOnClickListener(R.id.btn_social);
		mPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GridSelectActivity.onDoneListener l = new GridSelectActivity.onDoneListener() {
					@Override
					public void onDone(String title, int where) {
						// A negative index and the page already shown are ignored; otherwise the
						// page switches and its stored data is loaded.
						if (where >= 0 && mPageIndex != where) {
							mPageIndex = where;
							reload();
						}
					}
				};
				GridSelectActivity.showSelect(mThis, l, getAllTitle(), getSimulateName());
			}
		});

		mTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UMengShareUtil.tackScreenAndShare(mThis);
			}
		});
		initViewModeView();
	}

	protected void save() {
		if (!inViewMode) {
			String json = getSelectedJson().toString();
			save(json);
			showSaveHint();
		}
	}

	private void showSaveHint() {
		mTitle.setText(Html.fromHtml(StyleUtil.cheng("自动保存中...")));
		// After one second the normal title replaces the saving notice, unless the activity is
		// gone or finishing by then.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					showTitle();
				}
			}
		}, 1000);

	}

	private void save(String json) {
		if (!inViewMode) {
			ConfigHelper.GetInstance(getActivity()).saveKey(getSaveKey(), json);
			ConfigHelper.GetInstance(getActivity()).commit();
		}
	}

	public String loadSimulateJson() {
		// The stored page is read even in view mode, where it is then replaced by the supplied
		// JSON.
		String json = ConfigHelper.GetInstance(getActivity()).loadKey(getSaveKey(mPageIndex));
		if (inViewMode) {
			json = mViewModeJson;
		}
		return json;
	}

	public void reload() {
		String json = loadSimulateJson();
		reload(json);
		showTitle();
	}

	protected abstract String getSimulateKey();

	protected abstract String getSimulateName();

	public void reset() {
		// Only resets the index; nothing is reloaded until reload() is called.
		mPageIndex = 0;
	}

	protected String getSaveKey() {
		return getSaveKey(mPageIndex);
	}

	/**
	 * Example: person key "p1", simulate key "deck", page 2 gives "p1_deck_2"; without a person it
	 * is "default_deck_2", so pages are kept apart per person.
	 */
	protected String getSaveKey(int pageIdx) {
		String key = "default_" + getSimulateKey() + "_";
		if (mPerson != null) {
			key = mPerson.mKey + "_" + getSimulateKey() + "_";
		}
		key += pageIdx;
		return key;
	}

	protected abstract String getTitle(String json);

	private void showTitle() {
		mTitle.setText(Html.fromHtml(getTitleHint()));
		mPage.setText(getSimulateName() + "(" + (mPageIndex + 1) + ")");
	}

	protected String[] getAllTitle() {
		// One label per page from 0 to mPageCount - 1, each read from that page's own key; a title
		// that Utils.exist rejects is shown as "空".
		String[] result = new String[mPageCount];
		for (int i = 0; i < mPageCount; i++) {
			String json = ConfigHelper.GetInstance(getActivity()).loadKey(getSaveKey(i));
			String des = getTitle(json);
			if (!Utils.exist(des)) {
				des = "空";
			}
			result[i] = des;
		}
		return result;
	}

}
