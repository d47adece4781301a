/*
 * A single-line search field that reports its text to two optional callbacks, and can be shown or
 * hidden together with the soft keyboard. Every constructor runs addEditorActionListener, which
 * sets the search IME action. It connects a text watcher to mOnSearchChange and the editor action
 * to mOnSearchDone. Both callbacks go through onSearch, which puts the text under "search" and
 * runs the callback only while the view is VISIBLE. Hiding after a search, through hide() or
 * through the Back key also clears the text.
 */
package com.velvono.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velvono.common.utils.RunnableBundle;
import com.velvono.common.utils.Utils;

/**
 * 含有搜索功能
 * 
 */
public class EditTextAutoHide extends EditText {

	private RunnableBundle mOnSearchChange;
	private RunnableBundle mOnSearchDone;

	public EditTextAutoHide(Context context) {
		super(context);
		addEditorActionListener();
	}

	public EditTextAutoHide(Context context, AttributeSet attrs) {
		super(context, attrs);
		addEditorActionListener();
	}

	public EditTextAutoHide(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addEditorActionListener();
	}

	/**
	 * Runs when the search action is taken, just before the field hides itself and clears its
	 * text.
	 */
	public void setOnSearchDone(RunnableBundle runnable) {
		mOnSearchDone = runnable;
	}

	public void setOnSearchChange(RunnableBundle runnable) {
		mOnSearchChange = runnable;
	}

	private void addEditorActionListener() {
		this.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		this.setInputType(InputType.TYPE_CLASS_TEXT);
		this.setSingleLine(true);

		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit, including the clear done by showSearch(false), so the
				// callback runs then only if the field is still VISIBLE at that moment.
				onSearch(mOnSearchChange);
			}
		});

		this.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft keyboard's Search key comes with no KeyEvent; other actions search only
				// with one.
				if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (event == null || event.getAction() == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN
							|| event.getAction() == KeyEvent.ACTION_MULTIPLE
							|| event.getAction() == EditorInfo.IME_ACTION_SEARCH) {
						onSearch(mOnSearchDone);
						showSearch(false);
					}
				}
				// Returning false leaves the action unconsumed, so the widget's default handling
				// still runs.
				return false;
			}
		});
	}

	private void onSearch(final RunnableBundle run) {
		Bundle b = new Bundle();
		b.putString("search", "" + this.getText().toString());
		// A null callback or a non-visible field drops the call.
		if (run != null && getVisibility() == VISIBLE) {
			run.run(b);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed only when the field was visible and has just been hidden; otherwise the
		// key goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && showSearch(false)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 显示搜索栏
	 */
	public void show() {
		showSearch(true);
	}

	/**
	 * 隐藏搜索栏
	 */
	public boolean hide() {
		return showSearch(false);
	}

	/**
	 * Returns true only when a VISIBLE field is being hidden. The text is cleared on every hide
	 * request, even when the field was already hidden.
	 */
	private boolean showSearch(boolean show) {
		boolean result = false;
		if (show) {
			this.setVisibility(View.VISIBLE);
			requestFocus();
			Utils.showSoftInput(getContext(), this);
		} else {
			if (getVisibility() == View.VISIBLE) {
				result = true;
				Utils.setGone(this, true);
				Utils.hideSoftInput(getContext(), this);
			}
			setText("");
			setSelection(0);
		}
		return result;
	}
}
