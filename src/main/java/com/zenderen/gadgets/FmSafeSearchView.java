/*
 * A collapsible search bar. The constructor inflates fmsafe_search_view into this layout, finds
 * the four child views and wires their handlers, and setIconified switches between the collapsed
 * and expanded layouts. Tapping the search button expands the bar, opens the keyboard and only
 * then tells the search-click listener. Every edit of the query field reaches onQueryTextChange,
 * including the clearing done by cancel, and the IME search action or Enter reaches
 * onQueryTextSubmit. All three listeners are optional and may be set at any time, because each
 * handler reads its field only when an event arrives.
 */
package com.zenderen.gadgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search bar in the manner of android.widget.SearchView: iconified it shows only the search
 * button (search_button); expanded it shows the query field (query_text, inside
 * search_edit_frame) and a text button (cancel_btn) that reports to the close listener. Query
 * changes and the IME search action go to the query-text listener.
 */
public class FmSafeSearchView extends LinearLayout {

	public interface OnQueryTextListener {
		boolean onQueryTextSubmit(String query);

		boolean onQueryTextChange(String newText);
	}

	public interface OnCloseListener {
		boolean onClose();
	}

	private final View mSearchButton;
	private final View mEditFrame;
	private final EditText mQueryText;
	private final TextView mCancelButton;
	private OnQueryTextListener mOnQueryTextListener;
	private OnCloseListener mOnCloseListener;
	private OnClickListener mOnSearchClickListener;

	public FmSafeSearchView(Context context) {
		this(context, null);
	}

	public FmSafeSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated views become children of this LinearLayout and the
		// lookups below find them. No starting visibility is set here, so the layout decides
		// whether the bar begins collapsed.
		LayoutInflater.from(context).inflate(R.layout.fmsafe_search_view, this, true);
		mSearchButton = findViewById(R.id.search_button);
		mEditFrame = findViewById(R.id.search_edit_frame);
		mQueryText = (EditText) findViewById(R.id.query_text);
		mCancelButton = (TextView) findViewById(R.id.cancel_btn);

		mSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar expands before the keyboard is requested because the query field sits in
				// the edit frame, which is GONE while collapsed and so cannot take focus.
				setIconified(false);
				setImeVisibility(true);
				if (mOnSearchClickListener != null) {
					mOnSearchClickListener.onClick(FmSafeSearchView.this);
				}
			}
		});
		mCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A close listener that returns true handles the cancel itself. With no listener,
				// or a false return, the query is cleared and the keyboard hidden, and the
				// clearing also fires onQueryTextChange with "".
				if (mOnCloseListener == null || !mOnCloseListener.onClose()) {
					mQueryText.setText("");
					setImeVisibility(false);
				}
			}
		});
		mQueryText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mOnQueryTextListener != null) {
					// This fires on every change, typed or set in code, and passes the whole
					// current text rather than only the changed part.
					mOnQueryTextListener.onQueryTextChange(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mQueryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter comes as a down event and then an up event, and only the down
				// counts, so one press submits once. The event may be null for an IME action,
				// hence the null check. The listener's boolean result is ignored.
				boolean submit = actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN);
				if (submit && mOnQueryTextListener != null) {
					mOnQueryTextListener.onQueryTextSubmit(v.getText().toString());
				}
				// True marks the action as handled; any other action falls through to the field's
				// default handling.
				return submit;
			}
		});
		// Makes the soft keyboard show a search action, which arrives in the handler above as
		// IME_ACTION_SEARCH.
		mQueryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	public void setQueryHint(CharSequence hint) {
		mQueryText.setHint(hint);
	}

	public void setIconified(boolean iconify) {
		updateViewsVisibility(iconify);
	}

	/** collapsed shows only the search button; otherwise the query field and the cancel button. */
	public void updateViewsVisibility(boolean collapsed) {
		mSearchButton.setVisibility(collapsed ? VISIBLE : GONE);
		mEditFrame.setVisibility(collapsed ? GONE : VISIBLE);
		mCancelButton.setVisibility(collapsed ? GONE : VISIBLE);
	}

	/** Shows the soft keyboard on the query field, or hides it. */
	public void setImeVisibility(boolean visible) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			// Focus comes first because showSoftInput only opens the keyboard for the view that
			// holds input focus.
			mQueryText.requestFocus();
			if (imm != null) {
				imm.showSoftInput(mQueryText, 0);
			}
		} else if (imm != null) {
			// Hiding goes by this view's window token, so the keyboard closes for whichever field
			// of the window holds it.
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	public void setCancelButtonText(int resId) {
		mCancelButton.setText(resId);
	}

	public void setOnQueryTextListener(OnQueryTextListener listener) {
		mOnQueryTextListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mOnCloseListener = listener;
	}

	public void setOnSearchClickListener(OnClickListener listener) {
		mOnSearchClickListener = listener;
	}
}
