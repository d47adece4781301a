package com.velvono.common.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.abs.AbsActivity;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

/**
 * Small dialog screen: pick one entry from a grid, or type a text. The answer goes to the listener
 * given to showSelect/showInput; Back or a tap outside answers ("", -1).
 */
public class GridSelectActivity extends AbsActivity {

	public interface onDoneListener {
		/**
		 * index is the picked position (0 for typed text), below 0 when cancelled; value is the
		 * picked entry or the typed text, "" when there is none.
		 */
		void onDone(String value, int index);
	}

	/**
	 * Static so the listener can be handed over without putting it in the Intent; each show call
	 * replaces it and onCreate takes it over.
	 */
	private static onDoneListener mListenerToShow;
	private onDoneListener mListener;

	public static void showSelect(Context ctx, onDoneListener listener, String[] items) {
		showSelect(ctx, listener, items, null);
	}

	public static void showSelect(Context ctx, onDoneListener listener, String[] items, String title) {
		mListenerToShow = listener;
		Intent intent = new Intent(ctx, GridSelectActivity.class);
		// title may be null; showSelect(ctx, listener, items) passes null.
		intent.putExtra("items", items);
		intent.putExtra("title", title);
		ctx.startActivity(intent);
	}

	public static void showInput(Context ctx, onDoneListener listener, String title, String text, String hint) {
		mListenerToShow = listener;
		Intent intent = new Intent(ctx, GridSelectActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.putExtra("hint", hint);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needAd = false;
		// Taken over and cleared so the static no longer holds the caller's listener. A recreated
		// screen finds null here and answers no one.
		mListener = mListenerToShow;
		mListenerToShow = null;
		setContentView(R.layout.grid_select_activity);

		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		String title = getIntent().getStringExtra("title");
		tvTitle.setText(title);
		Utils.setGone(tvTitle, !Utils.exist(title));

		final String[] items = getIntent().getStringArrayExtra("items");
		GridView grid = (GridView) findViewById(R.id.grid_items);
		View containInput = findViewById(R.id.contain_input);
		// Without items the screen asks for a text instead of a choice.
		if (items != null) {
			Utils.setGone(containInput, true);
			grid.setAdapter(new ArrayAdapter<String>(mThis, android.R.layout.simple_list_item_1, items));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// index is the grid position into items.
					done(items[position], position);
				}
			});
		} else {
			Utils.setGone(grid, true);
			final EditText edit = (EditText) findViewById(R.id.edit_text);
			// text and hint come only from showInput; showSelect sets neither.
			edit.setText(getIntent().getStringExtra("text"));
			edit.setHint(getIntent().getStringExtra("hint"));
			findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Typed text always answers index 0, even when it is empty.
					done(edit.getText().toString(), 0);
				}
			});
		}
	}

	/**
	 * Answers once: the listener is dropped before finish(), so finish() does not answer again as
	 * a cancel.
	 */
	private void done(String value, int index) {
		onDoneListener listener = mListener;
		mListener = null;
		// mListener is already null, so this finish() gives no cancel answer. The listener runs
		// after the screen is finishing.
		finish();
		if (listener != null) {
			listener.onDone(value, index);
		}
	}

	/**
	 * Back and a tap outside the dialog both end here without an answer, which is given as a
	 * cancel.
	 */
	@Override
	public void finish() {
		onDoneListener listener = mListener;
		// Cleared before super.finish(), so a second finish() call answers nobody.
		mListener = null;
		super.finish();
		if (listener != null) {
			listener.onDone("", -1);
		}
	}
}
