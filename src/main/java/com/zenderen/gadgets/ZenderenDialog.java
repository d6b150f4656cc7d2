/*
 * Builds and shows a configurable dialog by one of two paths, chosen by
 * GadgetPrebuiltVersion.isUISystemVersion(): either it configures a zui MessageDialog.Builder, or
 * it inflates the zenderen_dialog layout into this Dialog subclass. Callers fill the Builder with
 * a title, an icon, up to three buttons and one kind of content, then call create() or show(). The
 * Builder keeps the dialog it created in mDialog, and its later title and visibility setters act
 * on views that create() stored. Button, list and key handlers call the caller's listeners with
 * this dialog, then dismiss it unless autoDismiss was turned off. On the system path, show,
 * dismiss and isShowing are forwarded to the MessageDialog that the stored builder produces.
 */
package com.zenderen.gadgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zui.app.MessageDialog;

public class ZenderenDialog extends Dialog {
	/**
	 * Set by create() on the system path. show() displays the MessageDialog built from this
	 * dialog's own builder.
	 */
	private MessageDialog.Builder builder;
	/**
	 * Null until show() runs on the system path. While it is null, isShowing() reports the
	 * Dialog's own state, and the own-layout path never assigns it.
	 */
	private zui.app.MessageDialog mMessageDialog;
	public ZenderenDialog(Context context) {
		super(context);
	}

	/**
	 * create() uses this form with the Ledroid_Dialog style.
	 */
	public ZenderenDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds settings in plain fields, and nothing is built until create(). Setters called after
	 * that only change fields, except those that touch a view create() saved: the title view, the
	 * three button views and the button bar.
	 */
	public static class Builder {
		/**
		 * A value of -1 means no string-array resource id was given. create() uses the matching
		 * array field first and reads these ids only when that array is null.
		 */
		private int mNoChoiceList = -1;
		private int mSingleChoiceCheckedId = -1;
		private int mSingleChoiceItemsId = -1;
		/**
		 * Assigned by create() only on the own-layout path and only for a button that has text.
		 * The matching Visible setters do nothing while the field is null.
		 */
		private TextView mNegativeButton;
		private TextView mNeutralButton;
		private TextView mPositiveButton;
		private ZenderenDialog mDialog;
		private int mIcon;
		private final Context context;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private String neutralButtonText;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener noChoiceListonClickListener;
		private DialogInterface.OnClickListener singleChoiceItemsCheckListener;
		private String message;
		private String title;
		private ZenderenListRadioAdapter singleChoiceAdapter;
		private TextView mTitleView;
		private String[] sNoChoiceList = null;
		private String[] mSingleChoiceItemsArray = null;
		private LinearLayout buttonLL;
		/**
		 * -1 means neither list kind, so create() falls through to contentView when no message is
		 * set. Every setItems and setSingleChoiceItems call overwrites it, so the last list setter
		 * called decides the content.
		 */
		private int contentType = -1;
		/**
		 * A background resource id, passed to setBackgroundResource; 0 selects a fixed fallback
		 * color.
		 */
		private int mTitleColor;
		/**
		 * A color value, passed to setTextColor; 0 means black is used.
		 */
		private int mTitleFontColor;
		private boolean mNoLongerRemindCheckBoxVisible = false;
		/**
		 * All three default to true. Only the three-argument button setters change them, so a
		 * later two-argument call keeps whatever an earlier call set.
		 */
		private boolean PositiveButtonAutoDismiss = true;
		private boolean NegativeButtonAutoDismiss = true;
		private boolean NeutralButtonAutoDismiss = true;
		private View contentView;
		private static final int SINGLE_CHOICE_LIST = 0;
		private static final int NO_CHOICE_LIST = 2;
		public Builder(Context context) {
			this.singleChoiceAdapter = null;
			this.context = context;
		}
		/**
		 * Empties the layout's content container and puts child in it at full width (-1,
		 * MATCH_PARENT) and at the height it needs (-2, WRAP_CONTENT). Both list kinds and a
		 * custom contentView go through here.
		 */
		private void addViewToParentLayout(View view, View child) {
			((LinearLayout) view.findViewById(R.id.content)).removeAllViews();
			((LinearLayout) view.findViewById(R.id.content)).addView(child, new ViewGroup.LayoutParams(-1, -2));
		}
		/**
		 * Builds a new dialog on every call and stores it in mDialog, replacing any earlier one.
		 * show() calls this only when mDialog is still null.
		 */
		public ZenderenDialog create() {
			// The ZenderenDialog is created on both paths. On the system path it wraps the
			// MessageDialog and forwards show, dismiss and isShowing to it.
			final ZenderenDialog dialog = new ZenderenDialog(context,R.style.Ledroid_Dialog);
			mDialog = dialog;
			// Either the system MessageDialog is configured, or the own zenderen_dialog layout is
			// inflated. Only the own layout supports title colors, the no-longer-remind box and
			// the later visibility setters.
			if (GadgetPrebuiltVersion.isUISystemVersion()) {
				// The MessageDialog.Builder is stored on the dialog, so that ZenderenDialog.show()
				// can build and show the MessageDialog later. Nothing is shown here.
				final MessageDialog.Builder builder = dialog.builder = new MessageDialog.Builder(context);
				if (mIcon != 0) {
					builder.setIcon(mIcon);
				}
				builder.setTitle(title);	
				builder.setCancelable(false);
				// The first back press (repeat count 0) dismisses through mDialog, which also
				// closes the MessageDialog. Returning false leaves the key event unconsumed.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener(){

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							mDialog.dismiss();
						}
						return false;
					}

				});
				if (message != null) {
					builder.setMessage(message);
				}

				if (positiveButtonText != null) {
					// The caller's listener always gets BUTTON_POSITIVE, whatever value the
					// MessageDialog passes. It is never null here, because every setter that sets
					// the text also sets a listener, a no-op when given null. Dismiss is skipped
					// when autoDismiss was false.
					builder.setPositiveButton(positiveButtonText,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									positiveButtonClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
									if(PositiveButtonAutoDismiss){
										dialog.dismiss();
									}
								}
							});
				}
				if (neutralButtonText != null) {
					builder.setNeutralButton(neutralButtonText,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									neutralButtonClickListener.onClick(dialog, Dialog.BUTTON_NEUTRAL);
									if(NeutralButtonAutoDismiss){
										dialog.dismiss();
									}
								}
							});
				}
				if (negativeButtonText != null) {
					builder.setNegativeButton(negativeButtonText,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									negativeButtonClickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
									if(NegativeButtonAutoDismiss){
										dialog.dismiss();
									}
								}
							});
				}
				// Content order of precedence: a message wins over any list, a single-choice list
				// wins over a plain list, and contentView is used only when none of these is set.
				// For example, setMessage("Delete?") followed by setItems(array, listener) shows
				// only the message.
				if (message != null) {
					builder.setMessage(message);
				} else if (contentType == Builder.SINGLE_CHOICE_LIST) {
					String[] items;
					if(mSingleChoiceItemsArray == null){
						// Reached only when no array was given, so the string-array resource id
						// from the int form of the setter supplies the items.
						items = context.getResources().getStringArray(mSingleChoiceItemsId);
					}else {
						items = mSingleChoiceItemsArray;
					}
					builder.setSingleChoiceItems(items, mSingleChoiceCheckedId, singleChoiceItemsCheckListener);
				} else if (contentType == Builder.NO_CHOICE_LIST) {
					String[] items;
					if(sNoChoiceList == null){
						items = context.getResources().getStringArray(mNoChoiceList);
					}else {
						items = sNoChoiceList;
					}
					builder.setItems(items, noChoiceListonClickListener);
				} else if(contentView != null ){
					builder.setView(contentView);
				}
				
			} else {
				// The own-layout path builds every part of the dialog from zenderen_dialog and
				// wires the click handlers itself.
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.zenderen_dialog, null);
				ImageView iconView = (ImageView) view.findViewById(R.id.icon);
				RelativeLayout titleLayout = (RelativeLayout) view
						.findViewById(R.id.title_layout);

				// Without an icon id the icon view is removed from the layout rather than left
				// empty.
				if (mIcon != 0) {
					iconView.setVisibility(ImageView.VISIBLE);
					iconView.setImageResource(mIcon);
				} else {
					iconView.setVisibility(ImageView.GONE);
				}

				if (mTitleColor != 0) {
					titleLayout.setBackgroundResource(mTitleColor);
				} else {
					titleLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
				}
				// buttonLL and mTitleView are kept, so that setButtonVisible and reSetTitle can
				// change the shown dialog later.
				buttonLL = (LinearLayout) view.findViewById(R.id.button);
				mTitleView = (TextView) view
						.findViewById(R.id.title);
				mTitleView.setText(title);
				if (mTitleFontColor == 0) {
					mTitleView.setTextColor(Color.BLACK);
				} else {
					mTitleView.setTextColor(mTitleFontColor);
				}

				// A null or empty title hides the whole title bar, the icon included.
				if (TextUtils.isEmpty(title)) {
					titleLayout.setVisibility(View.GONE);
				}

				// Only a button with text gets stored and given a click handler. A button without
				// text is hidden together with its divider.
				if (positiveButtonText != null) {
					mPositiveButton = (TextView) view.findViewById(R.id.positiveButton);
					mPositiveButton.setText(positiveButtonText);					
					if (positiveButtonClickListener != null) {
						view.findViewById(R.id.positiveButton).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										// Handlers pass this ZenderenDialog, not the clicked view,
										// so a listener can dismiss it or call
										// isNextNoLongerRemind() before it closes.
										positiveButtonClickListener.onClick(
												dialog,
												DialogInterface.BUTTON_POSITIVE);
										if (PositiveButtonAutoDismiss) {
											dialog.dismiss();
										}
									}
								});
					}
				} else {
					// A missing positive button and a missing negative button both hide
					// divider_one, while a missing neutral button hides divider_second.
					view.findViewById(R.id.positiveButton).setVisibility(
							View.GONE);
					view.findViewById(R.id.divider_one).setVisibility(View.GONE);

				}

				if (neutralButtonText != null) {
					mNeutralButton = (TextView) view
							.findViewById(R.id.neutralButton);
					mNeutralButton.setText(neutralButtonText);
					if (neutralButtonClickListener != null) {
						view.findViewById(R.id.neutralButton).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										neutralButtonClickListener.onClick(
												dialog,
												DialogInterface.BUTTON_NEUTRAL);
										if (NeutralButtonAutoDismiss) {
											dialog.dismiss();
										}
									}
								});
					}
				} else {
					view.findViewById(R.id.neutralButton)
							.setVisibility(View.GONE);
					view.findViewById(R.id.divider_second).setVisibility(
							View.GONE);
				}

				if (negativeButtonText != null) {
					mNegativeButton = (TextView) view
							.findViewById(R.id.negativeButton);
					mNegativeButton.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						view.findViewById(R.id.negativeButton).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										negativeButtonClickListener.onClick(
												dialog,
												DialogInterface.BUTTON_NEGATIVE);
										if (NegativeButtonAutoDismiss) {
											dialog.dismiss();
										}
									}
								});
					}
				} else {
					view.findViewById(R.id.divider_one).setVisibility(View.GONE);
					view.findViewById(R.id.negativeButton).setVisibility(
							View.GONE);
				}

				if (message != null) {
					((TextView) view.findViewById(R.id.message)).setText(message);
				} else {
					// Both list builders get the dialog, so that item clicks can report to the
					// listener with it and, for the plain list, dismiss it.
					if (contentType == Builder.SINGLE_CHOICE_LIST) {
						listItemSingleChoiceMode(view, dialog);
					} else if (contentType == Builder.NO_CHOICE_LIST) {
						listItemNoChoiceList(view, dialog);
					} else if(contentView != null ) {
						addViewToParentLayout(view, contentView);
					}
				}

				// The no-longer-remind checkbox exists only on this path. isNextNoLongerRemind()
				// reads its state back.
				if (mNoLongerRemindCheckBoxVisible) {
					view.findViewById(R.id.zenderen_no_longer_remind_checkbox)
							.setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.zenderen_no_longer_remind_checkbox)
							.setVisibility(View.GONE);
				}

				dialog.setContentView(view);

				// After the content is set, the window is centered and stretched to the full
				// screen width, and it gets the Zenderen_Dialog_Anim animations.
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				dialogWindow.setAttributes(lp);
				dialogWindow.setAttributes(lp);
				dialogWindow.setWindowAnimations(R.style.Zenderen_Dialog_Anim);
			}
			return dialog;
		}

		/**
		 * Wraps each string in its own map under the key "title" and hands the list and the two
		 * visibility flags to ZenderenListRadioAdapter. Callers cast the result back to that type.
		 * An empty array gives an empty list.
		 */
		@SuppressWarnings("unchecked")
		private Adapter createAdapter(String[] list, boolean radioButtonVisibility, boolean checkBoxVisiblity) {
			ArrayList listArray = new ArrayList();
			for (String str : list) {
				Map itemMap = new HashMap();
				itemMap.put("title", str);
				listArray.add(itemMap);
			}

			return new ZenderenListRadioAdapter(context, radioButtonVisibility, listArray, checkBoxVisiblity);
		}
		
		/**
		 * Null until create() or show() has run on this Builder.
		 */
		public ZenderenDialog getDialog(){
			return mDialog;
		}

		/**
		 * Used for both list kinds. Dividers are removed, and the cache color hint is set from the
		 * transparent_background color resource.
		 */
		private ListView getSingleChoiceListView(BaseAdapter adapter) {
			ListView listview = new ListView(context);
			listview.setCacheColorHint(context.getResources().getColor(
					R.color.transparent_background));
			listview.setAdapter(adapter);
			listview.setDivider(null);
			listview.setItemsCanFocus(false);
			return listview;
		}

		/**
		 * Builds the plain list. Clicking a row reports its position to the listener and then
		 * dismiss is called, and no autoDismiss option applies here.
		 */
		private void listItemNoChoiceList(View view, final ZenderenDialog mDialog) {
			String[] items;
			if(sNoChoiceList == null){
				items = context.getResources().getStringArray(mNoChoiceList);
			}else {
				items = sNoChoiceList;
			}
			if(items == null)
				return;
        	ZenderenListRadioAdapter adapter = (ZenderenListRadioAdapter) createAdapter(items, false,false);
			ListView listview = getSingleChoiceListView(adapter);
			// This is the same view stored in buttonLL, so setButtonVisible(true) can bring the
			// button bar back.
			view.findViewById(R.id.button).setVisibility(View.GONE);
			addViewToParentLayout(view, listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					if (noChoiceListonClickListener != null) {
						noChoiceListonClickListener.onClick(mDialog, position);
						mDialog.dismiss();
					}
				}
			});
		}

		/**
		 * Builds the radio list. The adapter starts at mSingleChoiceCheckedId, and the dialog
		 * stays open on item clicks, with the button bar left as create() set it.
		 */
		private void listItemSingleChoiceMode(View view, final ZenderenDialog mDialog) {
			String[] items;
			if(mSingleChoiceItemsArray == null){
				items = context.getResources().getStringArray(mSingleChoiceItemsId);
			}else {
				items = mSingleChoiceItemsArray;
			}
			if(items == null)
				return;
			singleChoiceAdapter = (ZenderenListRadioAdapter) createAdapter(items,
					true,false);
			singleChoiceAdapter.setCurrentID(mSingleChoiceCheckedId);
			ListView listview = getSingleChoiceListView(singleChoiceAdapter);
			addViewToParentLayout(view, listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {

					// The current ID moves to the clicked row before the rows are redrawn and the
					// listener is told. For example, with row 0 checked, clicking row 2 calls
					// setCurrentID(2) and then notifyDataSetChanged().
					singleChoiceAdapter.setCurrentID(position);
					singleChoiceAdapter.notifyDataSetChanged();
					if (singleChoiceItemsCheckListener != null) {
						singleChoiceItemsCheckListener.onClick(mDialog, position);
					}
				}
			});
		}

		/**
		 * Always updates the field, and after an own-layout create() it also changes the visible
		 * title. It does not show a title bar that create() hid for an empty title.
		 */
		public Builder reSetTitle(String title) {
			this.title = title;
			if (mTitleView != null) {
				mTitleView.setText(title);
			}
			return this;
		}

		/**
		 * Acts only after an own-layout create(). Before that, or on the system path, buttonLL is
		 * null and nothing changes.
		 */
		public Builder setButtonVisible(boolean visibility) {
			if (buttonLL != null) {
				if (visibility)
					buttonLL.setVisibility(LinearLayout.VISIBLE);
				else
					buttonLL.setVisibility(LinearLayout.GONE);
			}
			return this;
		}
		
		/**
		 * Used only when no message and no list has been set.
		 */
		public Builder setContentView(View view){
			this.contentView = view;
			return this;
		}

		public Builder setIcon(int iconId) {
			mIcon = iconId;
			return this;
		}

		/**
		 * A null listener is replaced by a no-op. On the own-layout path a row click dismisses
		 * only when a listener exists, so this substitution keeps row clicks closing the dialog.
		 */
		public Builder setItems(int itemsId,
				DialogInterface.OnClickListener listener) {
			contentType = Builder.NO_CHOICE_LIST;
			mNoChoiceList = itemsId;
			if(listener == null){
				this.noChoiceListonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.noChoiceListonClickListener = listener;
			}
			return this;
		}
		
		public Builder setItems(String[] items,
				DialogInterface.OnClickListener listener) {
			contentType = Builder.NO_CHOICE_LIST;
			sNoChoiceList = items;
			if(listener == null){
				this.noChoiceListonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.noChoiceListonClickListener = listener;
			}
			return this;
		}

		/**
		 * The text is resolved at once through context.getText, so the resource is read when the
		 * setter is called, not at create().
		 */
		public Builder setMessage(int msgId) {
			message = (String) context.getText(msgId);
			return this;
		}

		public Builder setMessage(String msg) {
			message = msg;
			return this;
		}

		/**
		 * The two-argument forms leave NegativeButtonAutoDismiss as it was: true, unless an
		 * earlier three-argument call changed it.
		 */
		public Builder setNegativeButton(int textResId,
				DialogInterface.OnClickListener listener) {
			negativeButtonText = (String) context.getText(textResId);
			if(listener == null){
				this.negativeButtonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.negativeButtonClickListener = listener;
			}
			return this;
		}
		/**
		 * set button text and button click event; autoDismiss decides whether the current
		 * dialog is dismissed after clicking the button.
		 */
		public Builder setNegativeButton(int textResId,
				DialogInterface.OnClickListener listener,
				boolean autoDismiss) {
			NegativeButtonAutoDismiss = autoDismiss;
			negativeButtonText = (String) context.getText(textResId);
			if(listener == null){
				this.negativeButtonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.negativeButtonClickListener = listener;
			}
			return this;
		}

		public Builder setNegativeButton(String textResId,
				DialogInterface.OnClickListener listener) {
			negativeButtonText = textResId;
			if(listener == null){
				this.negativeButtonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.negativeButtonClickListener = listener;
			}
			return this;
		}

		/**
		 * Changes only the button view and only after an own-layout create() for a button that had
		 * text.
		 */
		public Builder setNegativeButtonVisible(boolean visibility) {
			if (mNegativeButton != null) {
				if (visibility)
					mNegativeButton.setVisibility(TextView.VISIBLE);
				else
					mNegativeButton.setVisibility(TextView.GONE);
			}
			return this;
		}

		public Builder setNeutralButton(int textResId,
				DialogInterface.OnClickListener listener) {
			neutralButtonText = (String) context.getText(textResId);
			if(listener == null){
				this.neutralButtonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.neutralButtonClickListener = listener;
			}
			return this;
		}
		/**
		 * set button text and button click event; autoDismiss decides whether the current
		 * dialog is dismissed after clicking the button.
		 */
		public Builder setNeutralButton(int textResId,
				DialogInterface.OnClickListener listener,
				boolean autoDismiss) {
			NeutralButtonAutoDismiss = autoDismiss;
			neutralButtonText = (String) context.getText(textResId);
			if(listener == null){
				this.neutralButtonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.neutralButtonClickListener = listener;
			}
			return this;
		}

		public Builder setNeutralButton(String textResId,
				DialogInterface.OnClickListener listener) {
			neutralButtonText = textResId;
			if(listener == null){
				this.neutralButtonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.neutralButtonClickListener = listener;
			}
			return this;
		}

		public Builder setNeutralButtonVisible(boolean visibility) {
			if (mNeutralButton != null) {
				if (visibility)
					mNeutralButton.setVisibility(TextView.VISIBLE);
				else
					mNeutralButton.setVisibility(TextView.GONE);
			}
			return this;
		}

		/**
		 * Must be called before create() to have any effect, and it has none on the system path.
		 * It returns void, so it ends a call chain.
		 */
		public void setNoLongerRemindVisibility(boolean visibility) {
			mNoLongerRemindCheckBoxVisible = visibility;
		}

		public Builder setPositiveButton(int textResId,
				DialogInterface.OnClickListener listener) {
			positiveButtonText = (String) context.getText(textResId);
			if(listener == null){
				this.positiveButtonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.positiveButtonClickListener = listener;
			}
			return this;
		}
		/**
		 * set button text and button click event; autoDismiss decides whether the current
		 * dialog is dismissed after clicking the button.
		 */
		public Builder setPositiveButton(int textResId,
				DialogInterface.OnClickListener listener,
				boolean autoDismiss) {
			PositiveButtonAutoDismiss = autoDismiss;
			positiveButtonText = (String) context.getText(textResId);
			if(listener == null){
				this.positiveButtonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.positiveButtonClickListener = listener;
			}
			return this;
		}

		public Builder setPositiveButton(String textResId,
				DialogInterface.OnClickListener listener) {
			positiveButtonText = textResId;
			if(listener == null){
				this.positiveButtonClickListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.positiveButtonClickListener = listener;
			}
			return this;
		}

		public Builder setPositiveButtonVisible(boolean visibility) {
			if (mPositiveButton != null) {
				if (visibility)
					mPositiveButton.setVisibility(TextView.VISIBLE);
				else
					mPositiveButton.setVisibility(TextView.GONE);
			}
			return this;
		}

		/**
		 * The id form leaves in place any array from an earlier array-form call, and create()
		 * prefers that array over this id. checkedItem is handed on unchanged to the adapter or
		 * the MessageDialog.
		 */
		public Builder setSingleChoiceItems(int singleChoiceItemsId,
				int checkedItem,
				DialogInterface.OnClickListener singleChoiceListener) {
			contentType = Builder.SINGLE_CHOICE_LIST;

			mSingleChoiceItemsId = singleChoiceItemsId;
			mSingleChoiceCheckedId = checkedItem;
			if(singleChoiceListener == null){
				this.singleChoiceItemsCheckListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.singleChoiceItemsCheckListener = singleChoiceListener;
			}
			return this;
		}
		public Builder setSingleChoiceItems(String[] items,
				int checkedItem,
				DialogInterface.OnClickListener singleChoiceListener) {
			contentType = Builder.SINGLE_CHOICE_LIST;

			mSingleChoiceItemsArray = items;
			mSingleChoiceCheckedId = checkedItem;
			if(singleChoiceListener == null){
				this.singleChoiceItemsCheckListener = new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
					
				};
			}else {
				this.singleChoiceItemsCheckListener = singleChoiceListener;
			}
			return this;
		}

		public Builder setTitle(int titleId) {
			title = (String) context.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * colorId is a resource id applied as the title bar background.
		 */
		public Builder setTitleColor(int colorId) {
			mTitleColor = colorId;
			return this;
		}

		/**
		 * colorId is a color value applied as the title text color, not a resource id.
		 */
		public Builder setTitleFontColor(int colorId) {
			mTitleFontColor = colorId;
			return this;
		}

		/**
		 * Creates the dialog on first use and reuses it afterwards. Setters called after the first
		 * show() therefore change what is displayed only through the view-based setters.
		 */
		public ZenderenDialog show() {
			if (mDialog == null) {
				mDialog = create();
			}
			mDialog.show();
			return mDialog;
		}
	}

	/**
	 * Returns false when the checkbox view is not found, as on the system path, where this
	 * dialog's own content is never set.
	 */
	public boolean isNextNoLongerRemind() {
		CheckBox checkbox = (CheckBox) findViewById(R.id.zenderen_no_longer_remind_checkbox);
		if (checkbox != null) {
			return checkbox.isChecked();
		}
		return false;
	}

	/**
	 * On the system path, a MessageDialog that is already showing is left as it is; otherwise
	 * builder.show() makes a new one from the builder stored by create(). Exceptions from either
	 * path are logged and not rethrown.
	 */
	public void show() {
		try{
			if(GadgetPrebuiltVersion.isUISystemVersion()){
				Log.e("devuser100", "show system dialog");
				if (mMessageDialog != null && mMessageDialog.isShowing()) {
					return;
				}
				mMessageDialog = builder.show();
			}else{
				Log.e("devuser100", "show own dialog");
				super.show();
			}
		}catch(Exception e){
			Log.e("devuser100", "show dialog failed", e);
		}
	}
	/**
	 * On the system path the MessageDialog is closed first, and then the Dialog's own dismiss runs
	 * on both paths. The back-key handler closes the system dialog through this method.
	 */
	public void dismiss() {
			if(GadgetPrebuiltVersion.isUISystemVersion()){
				if(mMessageDialog != null) mMessageDialog.dismiss();
			}
			super.dismiss();
	}
	/**
	 * Once a MessageDialog exists, its state is reported instead of this Dialog's state, even
	 * after it has been dismissed.
	 */
	public boolean isShowing(){
		if(mMessageDialog != null){
			return mMessageDialog.isShowing();
		}else{
			return super.isShowing();
		}
	}
}
