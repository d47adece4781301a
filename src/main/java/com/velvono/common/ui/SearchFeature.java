/*
 * Wraps an inflated search bar layout (text field, action button, optional title) and offers
 * helpers to show or hide it, drive the soft keyboard, read the entered text and react to edits or
 * button taps. It is set up in one of two ways. The initView overloads add the layout as this
 * view's own child. The activity-based constructors attach it to a parent found by id and try to
 * hide it at once. The three-argument constructor only inflates it and leaves attaching to the
 * caller through getView. Nearly every other method touches editTxt or btnTxt, so one of these
 * setups must come first.
 */
package com.velvono.common.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.utils.Utils;

public class SearchFeature extends LinearLayout {
	private View view;
	public EditText editTxt;
	private TextView btnTxt;
	private TextView btnTitle;

	/**
	 * Callback for the action button when it is registered through setSelectClick; it receives
	 * this search bar so the handler can read its content.
	 */
	public abstract static class onSelectClick {
		public abstract void onSelectClick(SearchFeature search);
	}

	public onSelectClick mOnSelectClick;
	public String mTitle;
	public String mTitleKey;

	public SearchFeature(Context context) {
		super(context);

	}

	public SearchFeature(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Same as the five-argument initView with no title and the keyboard left enabled.
	 */
	public void initView(Context activity, String hint, String buttonText) {
		initView(activity, hint, buttonText, true);
	}

	public void initView(Context activity, String hint, String buttonText,
			boolean showKeyBoard) {
		initView(activity, null, hint, buttonText, showKeyBoard);
	}

	/**
	 * Must run before any other method here, since editTxt and btnTxt stay null until a layout is
	 * inflated. A null buttonText leaves the button invisible but still taking space; a null
	 * defaultValue removes the title entirely.
	 */
	public void initView(Context activity, String defaultValue, String hint,
			String buttonText, boolean showKeyBoard) {
		mTitle = defaultValue;
		// Each call inflates and appends a fresh copy of the layout, and the fields then point at
		// the newest copy.
		view = inflate(activity, R.layout.ui_search, null);
		editTxt = (EditText) view.findViewById(R.id.edit_search);
		btnTxt = (TextView) view.findViewById(R.id.btn_do_send);
		btnTitle = (TextView) view.findViewById(R.id.txt_title);

		view.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		editTxt.setHint(hint);
		if (buttonText != null)
			btnTxt.setText(buttonText);
		Utils.setInVisible(btnTxt, buttonText == null);
		if (defaultValue != null) {
			btnTitle.setText(defaultValue);
		}
		Utils.setGone(btnTitle, defaultValue == null);
		view.setVisibility(View.VISIBLE);
		// With showKeyBoard false the field starts as TYPE_NULL, which keeps the soft keyboard
		// from opening on focus.
		if (!showKeyBoard) {
			editTxt.setInputType(InputType.TYPE_NULL);
			// Enable text input only once the field is touched
			editTxt.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (editTxt.getInputType() == InputType.TYPE_NULL)
						editTxt.setInputType(InputType.TYPE_CLASS_TEXT);
					// Returning false lets the EditText still handle the touch itself, so it
					// focuses and places the cursor with the new input type.
					return false;
				}
			});
		}

		addView(view);
	}

	/**
	 * The runnable fires on every text change, including changes made in code such as
	 * setSearhDefault and the clearing done in hide. Each call adds another watcher rather than
	 * replacing the last one.
	 */
	public void setOnTextChange(final Runnable runnable) {
		editTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				runnable.run();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setSearhDefault(String string) {
		this.editTxt.setText(string);
	}

	public void setSingleLine() {

		editTxt.setSingleLine();

	}

	/**
	 * Inflates the layout without attaching it anywhere, not even to this view, so callers must
	 * place getView() themselves. btnTitle stays null on this path.
	 */
	public SearchFeature(Context context, String hint, String buttonText) {
		super(context);
		view = inflate(context, R.layout.ui_search, null);
		editTxt = (EditText) view.findViewById(R.id.edit_search);
		btnTxt = (TextView) view.findViewById(R.id.btn_do_send);
		editTxt.setHint(hint);
		btnTxt.setText(buttonText);
	}

	public SearchFeature(Activity activity, String hint, String buttonText,
			int parentID) {
		super(activity);

		view = inflate(activity, R.layout.ui_search, null);
		editTxt = (EditText) view.findViewById(R.id.edit_search);
		btnTxt = (TextView) view.findViewById(R.id.btn_do_send);
		editTxt.setHint(hint);
		btnTxt.setText(buttonText);

		// The parent is looked up in the activity's current content, so parentID must already
		// exist there.
		ViewGroup vGroup = (ViewGroup) activity.findViewById(parentID);
		vGroup.addView(view);

		// hide only acts if the freshly inflated view reports VISIBLE.
		hide();
	}

	public void hideBtn() {
		Utils.setGone(btnTxt, true);
	}

	public SearchFeature(Activity activity, String hint, String buttonText,
			int parentID, int index) {
		super(activity);
		view = inflate(activity, R.layout.ui_search, null);
		editTxt = (EditText) view.findViewById(R.id.edit_search);
		btnTxt = (TextView) view.findViewById(R.id.btn_do_send);
		editTxt.setHint(hint);
		btnTxt.setText(buttonText);

		ViewGroup vGroup = (ViewGroup) activity.findViewById(parentID);
		// index is the child position within the parent, as in ViewGroup.addView.
		vGroup.addView(view, index);
		hide();
	}

	public View getView() {
		return view;
	}

	public void show() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			// Focus is requested first because showSoftInput targets the view that should receive
			// input.
			editTxt.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editTxt, 0);
		}
	}

	public void showNoKeyboard() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when the bar was visible and was actually hidden. Clearing the text here
	 * also triggers any setOnTextChange runnable.
	 */
	private boolean hide() {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			editTxt.setText("");

			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTxt.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		} else {
			return false;
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTxt.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * A view holds one click listener, so this method and setSelectClick replace each other and
	 * the last call wins.
	 */
	public void setOnClick(OnClickListener onClick) {
		btnTxt.setOnClickListener(onClick);
	}

	public void setSelectClick(onSelectClick os) {
		this.mOnSelectClick = os;
		btnTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnSelectClick.onSelectClick(SearchFeature.this);

			}
		});
	}

	public void setSelectEnable(boolean b) {
		btnTxt.setEnabled(b);
	}

	public String getContent() {
		return editTxt.getText().toString();
	}

	/**
	 * Only an empty string fails; whitespace such as a single space has length 1 and passes.
	 */
	public boolean check(Context context) {
		if (getContent().length() == 0) {
			Utils.ToastShow(context, "输入不能为空");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Null-safe entry to the private hide; a null bar counts as not hidden.
	 */
	public static boolean hide(SearchFeature sf) {

		if (sf != null) {
			return sf.hide();
		} else {
			return false;
		}
	}

	/**
	 * findViewById searches this layout's own children, so btn_sending is found only when the bar
	 * was set up through initView. true is passed to setGone when enabling, false when disabling.
	 */
	public void setSearchEnable(boolean enable) {
		if (enable) {
			Utils.setGone(findViewById(R.id.btn_sending), true);
		} else {
			Utils.setGone(findViewById(R.id.btn_sending), false);
		}

	}

}
