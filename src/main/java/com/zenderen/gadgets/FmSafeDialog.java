/*
 * Gives callers one builder API that shows either an ActionDialog or an inflated, bottom-anchored
 * layout, chosen by GadgetPrebuiltVersion.isUISystemVersion(). Builder setters only store values;
 * create() reads them once and either copies them into an ActionDialog.Builder kept on the new
 * FmSafeDialog, or inflates fm_safe_dialog and wires buttons, lists and the content view into it.
 * FmSafeDialog.show(), dismiss() and isShowing() then route to the ActionDialog on the system path
 * and to the base Dialog otherwise. View references captured during create() let the Builder hide
 * buttons or retitle the live dialog afterwards.
 */
package com.zenderen.gadgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

import zui.app.ActionDialog;

/**
 * 用于替换标准的Dialog，实现固定的样式 <br/>
 * ImageView icon;//对话框左上角图标 <br/>
 * RelativeLayout title_layout;//对话框标题布局 <br/>
 * TextView title;//对话框标题 <br/>
 */
public class FmSafeDialog extends Dialog {

	/**
	 * Each FmSafeDialog holds its own builder. show() on the system path displays the ActionDialog
	 * that Builder.create() built for this instance.
	 */
	private ActionDialog.Builder builder;
	/**
	 * Set by show() on the system path from builder.show(); null until then, and while null
	 * isShowing() falls back to the base dialog.
	 */
	private ActionDialog mActionDialog;

	public FmSafeDialog(Context context) {
		super(context);
	}

	public FmSafeDialog(Context context, int theme) {
		super(context, theme);
	}

	/** 返回“不再提示”的Checkbox是否被选中，判断用户的下次选择 */
	public boolean isNextNoLongerRemind() {
		// Only the own-layout path inflates this checkbox; when the view is not found the method
		// returns false instead of throwing.
		CheckBox checkBox = (CheckBox) findViewById(R.id.zenderen_no_longer_remind_checkbox);
		return checkBox == null ? false : checkBox.isChecked();
	};

	@Override
	public void show() {
		// An exception thrown while showing is logged under the dlgtrace tag and swallowed, so
		// callers see no failure from show().
		try {
			// The version is checked again here rather than remembered; builder is only set by
			// Builder.create() on the system path.
			if (GadgetPrebuiltVersion.isUISystemVersion()) {
				Log.e("dlgtrace", "show system dialog");
				// A repeat call while the ActionDialog is visible does nothing; once it has
				// closed, each call asks the builder again and replaces mActionDialog.
				if (mActionDialog != null && mActionDialog.isShowing()) {
					return;
				}
				mActionDialog = builder.show();
			} else {
				Log.e("dlgtrace", "show own dialog");
				super.show();
			}
		} catch (Exception e) {
			Log.e("dlgtrace", "show dialog failed", e);
		}
	}

	/** Closes the shown ActionDialog as well, then this dialog itself. */
	@Override
	public void dismiss() {
		if (mActionDialog != null) {
			mActionDialog.dismiss();
		}
		super.dismiss();
	}

	/** Once an ActionDialog has been shown, its state is reported instead of this dialog's. */
	@Override
	public boolean isShowing() {
		return mActionDialog != null ? mActionDialog.isShowing() : super.isShowing();
	}

	/* 用于生成 FmSafeDialog 的实例对象 */
	public static class Builder {
		private final Context context;
		private String title;
		private int mIcon;
		private int mTitleColor;
		private int mTitleFontColor;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;
		private View contentView;
		/**
		 * Which body create() builds when no message is set: -1 for none, SINGLE_CHOICE_LIST or
		 * NO_CHOICE_LIST; the last list setter called wins.
		 */
		private int contentType = -1;
		/**
		 * String-array resource used only when sNoChoiceList is null, so the array form takes
		 * priority whichever was set last.
		 */
		private int mNoChoiceList = -1;
		private String[] sNoChoiceList = null;
		private boolean mNoLongerRemindCheckBoxVisible = false;
		private static final int SINGLE_CHOICE_LIST = 0;
		private static final int NO_CHOICE_LIST = 2;
		/**
		 * Index handed to the list as its initial selection, passed through unchanged on both
		 * paths.
		 */
		private int mSingleChoiceCheckedId = -1;
		private String[] mSingleChoiceItemsArray = null;
		private int mSingleChoiceItemsId = -1;
		private DialogInterface.OnClickListener singleChoiceItemsCheckListener;
		private DialogInterface.OnClickListener noChoiceListonClickListener;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		/**
		 * Whether a button click also dismisses the dialog after its listener runs; only the
		 * three-argument int overloads change these, and only the own-layout path reads them.
		 */
		private boolean PositiveButtonAutoDismiss = true;
		private boolean NegativeButtonAutoDismiss = true;
		private boolean NeutralButtonAutoDismiss = true;

		/**
		 * Views from the last own-layout create(); they stay null on the system path, which turns
		 * setButtonVisible, the per-button visibility setters and reSetTitle's view update into
		 * no-ops.
		 */
		private LinearLayout buttonLL;
		private TextView mTitleView;
		private TextView mPositiveButton;
		private TextView mNegativeButton;
		private TextView mNeutralButton;
		/**
		 * Last dialog produced by create(); Builder.show() reuses it so a builder shows one
		 * dialog.
		 */
		private FmSafeDialog mDialog;
		/**
		 * Passed only to the single-choice adapter; the plain item list always gets false.
		 */
		private boolean isHaveTitleLayout=false;
		/**
		 * Adapter of the last single-choice list; its click handler reads this field to move the
		 * checked position.
		 */
		private ZenderenListRadioAdapter singleChoiceAdapter = null;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Swaps whatever the R.id.content container holds for childview at full width and wrapped
		 * height. The container is cast to the same class as the layout root, so a root that is
		 * neither LinearLayout nor RelativeLayout leaves the body unchanged.
		 */
		private void addViewToParentLayout(View Parentview, View childview) {
			if (Parentview instanceof LinearLayout) {
				((LinearLayout) Parentview.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) Parentview.findViewById(R.id.content))
						.addView(childview, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));

			} else if (Parentview instanceof RelativeLayout) {
				((RelativeLayout) Parentview.findViewById(R.id.content))
						.removeAllViews();
				((RelativeLayout) Parentview.findViewById(R.id.content))
						.addView(childview, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));

			}
		}

		/**
		 * Builds a new FmSafeDialog from the stored settings on every call and records it in
		 * mDialog; settings changed afterwards reach only the next call, apart from the live-view
		 * setters.
		 */
		public FmSafeDialog create() {

			// null should be ok for the ViewGroup root
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The dialog is constructed on both paths. On the system path it gets no content view
			// and is only a handle: its show() forwards to its own ActionDialog.
			final FmSafeDialog dialog = new FmSafeDialog(context,
					R.style.Ledroid_Dialog);

			// 判断当前手机系统的 ROM版本，是用新的组件还是fmsafe组件
			if (GadgetPrebuiltVersion.isUISystemVersion()) {
				Log.e("dlgtrace", "this is system widget");
				// Title, buttons and one body are copied across; icon, title colours, auto-dismiss
				// flags, the no-longer-remind checkbox and isHaveTitleLayout have no effect on
				// this path.
				final ActionDialog.Builder builder = new ActionDialog.Builder(context);
				dialog.builder = builder;

				// 标题默认没有图标
				if (title != null && title.length() != 0)
					builder.setTitle(title);
				// Every button setter replaces a null listener with an empty one, so a non-null
				// listener here means the matching setter was called, even if it was given null.
				if (positiveButtonClickListener != null) {
					builder.setPositiveButton(positiveButtonText,
							positiveButtonClickListener);
				}
				if (negativeButtonClickListener != null) {
					builder.setNegativeButton(negativeButtonText,
							negativeButtonClickListener);
				}
				if (neutralButtonClickListener != null) {
					builder.setNeutralButton(neutralButtonText,
							neutralButtonClickListener);
				}

				// Only one body is applied, in order message, single-choice list, plain list,
				// contentView; for example setMessage plus setItems shows the message and drops
				// the items.
				if (message != null) {
					builder.setMessage(message);
				} else if (contentType == SINGLE_CHOICE_LIST) {
					// An explicit array beats the resource id even if setSingleChoiceItems(int,
					// ...) was called after the array form, because the array field is never
					// cleared.
					String[] items = mSingleChoiceItemsArray;
					if (items == null)
						items = context.getResources().getStringArray(
								mSingleChoiceItemsId);

					builder.setSingleChoiceItems(items, mSingleChoiceCheckedId,
							singleChoiceItemsCheckListener);

				} else if (contentType == NO_CHOICE_LIST) {
					String[] items = sNoChoiceList;
					if (items == null)
						items = context.getResources().getStringArray(
								mNoChoiceList);

					builder.setItems(items, noChoiceListonClickListener);

				} else if (contentView != null) {
					// if no message set add the contentView to the alert body
					builder.setView(contentView);
				}
			} else {

				// 使用fmSafe自己的dialog组件
				View layout = inflater.inflate(R.layout.fm_safe_dialog, null);

				// Every customisation below is applied to the freshly inflated views before
				// setContentView; an icon of 0 means no icon and hides the ImageView.
				ImageView img_icon = (ImageView) layout.findViewById(R.id.icon);
				RelativeLayout title_layout = (RelativeLayout) layout
						.findViewById(R.id.title_layout);
				// 判断是否设置图标，并设置
				if (mIcon != 0) {
					img_icon.setVisibility(View.VISIBLE);
					img_icon.setImageResource(mIcon);
				} else {
					img_icon.setVisibility(View.GONE);
				}
				// 判断是否设置标题颜色，并设置
				if (mTitleColor != 0) {
					// mTitleColor is used as a background resource id; 0 falls back to
					// activity_background_color.
					title_layout.setBackgroundResource(mTitleColor);

				} else {
					title_layout
							.setBackgroundResource(R.color.activity_background_color);
				}

				// Kept so setButtonVisible can show or hide the whole button row after creation.
				buttonLL = (LinearLayout) layout.findViewById(R.id.button);

				// 判断是否设置标题，并设置
				if (title != null && title.length() != 0) {
					mTitleView = ((TextView) layout.findViewById(R.id.title));
					mTitleView.setText(title);
				} else {
					// A null or empty title hides the header and its split line; the title view is
					// still looked up so the font colour step below has a target.
					title_layout.setVisibility(View.GONE);
					mTitleView = ((TextView) layout.findViewById(R.id.title));

					layout.findViewById(R.id.splitline).setVisibility(
							View.GONE);

				}
				// 判断标题的字体颜色设置，并设置
				if (mTitleFontColor != 0) {
					// mTitleFontColor is a colour value, not a resource id; 0 means unset and
					// gives black.
					mTitleView.setTextColor(mTitleFontColor);

				} else {
					mTitleView.setTextColor(Color.BLACK);
				}

				// set the confirm button
				// 判断是否设置确定按钮，并设置
				if (positiveButtonText != null) {
					// A button shows only when its text was set; otherwise it is hidden together
					// with its divider.
					mPositiveButton = ((TextView) layout
							.findViewById(R.id.positiveButton));
					mPositiveButton.setText(positiveButtonText);
					// The setters always store a listener along with the text, so this check holds
					// whenever the button is shown. On click the listener runs first with this
					// FmSafeDialog and BUTTON_POSITIVE, then the dialog closes unless auto-dismiss
					// was turned off.
					if (positiveButtonClickListener != null) {
						layout.findViewById(R.id.positiveButton)
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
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
					// if no confirm button just set the visibility to GONE
					layout.findViewById(R.id.positiveButton).setVisibility(
							View.GONE);
					layout.findViewById(R.id.divider_one).setVisibility(
							View.GONE);
				}

				// 判断是否设置同意按钮，并设置
				if (neutralButtonText != null) {
					mNeutralButton = ((TextView) layout
							.findViewById(R.id.neutralButton));
					mNeutralButton.setText(neutralButtonText);
					if (neutralButtonClickListener != null) {
						layout.findViewById(R.id.neutralButton)
								.setOnClickListener(new View.OnClickListener() {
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
					// if no neutral button just set the visibility to GONE
					layout.findViewById(R.id.neutralButton).setVisibility(
							View.GONE);
					layout.findViewById(R.id.divider_second).setVisibility(
							View.GONE);
				}

				// 判断是否设置取消按钮，并设置
				if (negativeButtonText != null) {
					mNegativeButton = ((TextView) layout
							.findViewById(R.id.negativeButton));
					mNegativeButton.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						layout.findViewById(R.id.negativeButton)
								.setOnClickListener(new View.OnClickListener() {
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
					// if no cancel button just set the visibility to GONE
					layout.findViewById(R.id.divider_third).setVisibility(
							View.GONE);
					layout.findViewById(R.id.negativeButton).setVisibility(
							View.GONE);
				}

				// set the content message
				// 判断是否有消息内容，并设置
				if (TextUtils.isEmpty(message)) {
					// no message set the message TextView visibility to gone
					((TextView) layout.findViewById(R.id.message))
							.setVisibility(View.GONE);
				}

				// 判断是否设置消息内容，并设置
				if (message != null) {
					// A non-null message takes this branch even when empty, in which case the view
					// is already GONE and no list or content view is added.
					final TextView tvMessage = ((TextView) layout
							.findViewById(R.id.message));
					// Line count is only known after layout, so the check is posted; it runs
					// later, after the setText below has been applied.
					tvMessage.post(new Runnable() {
						public void run() {
							// 多行消息改为靠前对齐
							if (tvMessage.getLineCount() > 1) {
								tvMessage.setGravity(2);
							}
						}
					});
					tvMessage.setText(message);

				} else if (contentType == SINGLE_CHOICE_LIST) {
					listItemSingleChoiceMode(layout, dialog);

				} else if (contentType == NO_CHOICE_LIST) {
					listItemNoChoiceList(layout, dialog);

				} else if (contentView != null) {

					// 含有contentView内容布局，默认填充
					addViewToParentLayout(layout, contentView);
				}

				// Only visibility is set here; isNextNoLongerRemind reads the checked state from
				// the dialog later.
				if (mNoLongerRemindCheckBoxVisible) {
					layout.findViewById(R.id.zenderen_no_longer_remind_checkbox)
							.setVisibility(View.VISIBLE);
				} else {
					layout.findViewById(R.id.zenderen_no_longer_remind_checkbox)
							.setVisibility(View.GONE);
				}
				dialog.setContentView(layout);

				// The window is anchored to the bottom, stretched to full width and given the
				// Fmsafe_Dialog_Anim animations.
				Window window = dialog.getWindow();// 获取对话框当前的参数值
				WindowManager.LayoutParams p = window.getAttributes();
				window.setGravity(Gravity.BOTTOM);
				// 在底部，宽度充满
				p.width = LayoutParams.MATCH_PARENT;
				window.setAttributes(p); // 设置生效。
				window.setWindowAnimations(R.style.Fmsafe_Dialog_Anim);
			}

			// Stored on both paths for getDialog() and Builder.show().
			mDialog = dialog;
			return dialog;
		}

		/**
		 * 创建适配器
		 * 
		 * @return
		 */
		private Adapter createAdapter(String[] choiceList,
				boolean isRadioBoxOpt,boolean isHaveTitleLayout) {

			// Each label becomes a one-entry map under the key title; an empty array yields an
			// empty list.
			ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			for (String title : choiceList) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("title", title);

				listItems.add(listItem);
			}
			
			Log.d("adapterlog", "createAdapter isHaveTitleLayout==="+isHaveTitleLayout);

			// isRadioBoxOpt is true only for single-choice lists; callers cast the returned
			// Adapter back to ZenderenListRadioAdapter.
			ZenderenListRadioAdapter adapter = new ZenderenListRadioAdapter(
					context, isRadioBoxOpt, listItems,isHaveTitleLayout);

			return adapter;
		}

		public FmSafeDialog getDialog() {
			return mDialog;
		}

		/**
		 * 获取一个适配好了的单项选中的ListView控件
		 * 
		 * @param adapter
		 * @return
		 */
		private ListView getSingleChoiceListView(BaseAdapter adapter) {
			// Built in code rather than inflated: transparent cache colour hint, no dividers, and
			// rows whose children don't take focus.
			ListView listView=new ListView(context);
			listView.setCacheColorHint(context.getResources()
					.getColor(R.color.transparent_background));
			listView.setAdapter(adapter);
			listView.setDivider(null);
			listView.setItemsCanFocus(false);
			
			return listView;
		}

		/**
		 * 显示无Radio单选按钮的列表，并设置了点击监听事件
		 * 
		 * @param layout
		 *            父布局 ，用于填充listview内容
		 * @param dialog
		 *            用于点击后关闭，并设置监听事件
		 */
		private void listItemNoChoiceList(View layout, final FmSafeDialog dialog) {

			// Array first, else the resource id stored by setItems(int, ...).
			String[] items = sNoChoiceList;

			if (items == null)
				items = context.getResources().getStringArray(mNoChoiceList);

			if (items != null) {
				// Plain list: no radio buttons and no title-layout mode, whatever
				// setIsHaveTitleLayout said.
				ZenderenListRadioAdapter adapter = (ZenderenListRadioAdapter) createAdapter(
						items, false,false);

				ListView listView=getSingleChoiceListView(adapter);
				addViewToParentLayout(layout, listView);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// setItems always stores a listener, so a tap reports its position as
						// which and then closes the dialog; tapping the third row calls
						// onClick(dialog, 2).
						if (noChoiceListonClickListener != null) {
							noChoiceListonClickListener.onClick(dialog,
									position);

							dialog.dismiss();
						}
					}
				});
			}

		}

		/**
		 * 显示单项选中的LIST列表
		 * 
		 * @param layout
		 */
		private void listItemSingleChoiceMode(View layout,
				final FmSafeDialog dialog) {
			String[] items = mSingleChoiceItemsArray;

			if (items == null)
				items = context.getResources().getStringArray(
						mSingleChoiceItemsId);

			if (items != null) {
				// The adapter starts with mSingleChoiceCheckedId as its current position; -1 is
				// passed as-is when none was given.
				singleChoiceAdapter = (ZenderenListRadioAdapter) createAdapter(
						items, true,isHaveTitleLayout);
				singleChoiceAdapter.setCurrentID(mSingleChoiceCheckedId);

				ListView listView=getSingleChoiceListView(singleChoiceAdapter);
				addViewToParentLayout(layout, listView);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The checked mark moves to the tapped row and the list redraws before the
						// listener hears the position; the dialog then closes whether or not a
						// listener is present.
						singleChoiceAdapter.setCurrentID(position);
						singleChoiceAdapter.notifyDataSetChanged();
						if (singleChoiceItemsCheckListener != null) {
							singleChoiceItemsCheckListener.onClick(dialog,
									position);
						}

						dialog.dismiss();
					}
				});
			}
		}
		
		/**
		 * Must be called before create(); it only affects single-choice lists on the own-layout
		 * path.
		 */
		public Builder setIsHaveTitleLayout(boolean isHaveTitleLayout){
			this.isHaveTitleLayout=isHaveTitleLayout;
			return this;
		}
		
		/**
		 * Updates both the stored title, for later create() calls, and the live title view when
		 * the own layout already exists.
		 */
		public Builder reSetTitle(String title) {
			this.title = title;
			if (mTitleView != null) {
				mTitleView.setText(title);
			}
			return this;
		}

		/**
		 * Acts on the dialog already created; before create() or on the system path buttonLL is
		 * null and nothing changes.
		 */
		public Builder setButtonVisible(boolean flag) {
			if (buttonLL != null) {
				if (flag) {
					buttonLL.setVisibility(View.VISIBLE);
				} else {
					buttonLL.setVisibility(View.GONE);
				}
			}
			return this;

		}

		/**
		 * if no message set set the content will add the content to the body
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			// Used only when no message or list was set.
			contentView = v;
			return this;
		}

		/**
		 * 设置标题图标
		 * 
		 * @param res
		 * @return
		 */
		public Builder setIcon(int res) {
			// A drawable resource id; 0 leaves the icon hidden, and the system path ignores it.
			mIcon = res;
			return this;
		}

		/**
		 * 设置对话框的列表内容，点击列表项后关闭对话框
		 * 
		 * @param resId
		 * @param listener
		 * @return
		 */
		public Builder setItems(int resId,
				DialogInterface.OnClickListener listener) {
			// Switches the body to a plain list, overriding any earlier setSingleChoiceItems call.
			contentType = NO_CHOICE_LIST;
			mNoChoiceList = resId;

			// A null listener becomes an empty one, so item taps still close the dialog.
			if (listener == null) {
				noChoiceListonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				noChoiceListonClickListener = listener;
			}

			return this;
		}

		public Builder setItems(String[] items,
				DialogInterface.OnClickListener listener) {
			contentType = NO_CHOICE_LIST;
			sNoChoiceList = items;

			if (listener == null) {
				noChoiceListonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				noChoiceListonClickListener = listener;
			}

			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置取消按钮，并设置其文字内容和监听 不设置则不显示
		 *
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			if (listener == null) {
				negativeButtonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				negativeButtonClickListener = listener;
			}
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener,
				boolean NegativeAutodismiss) {
			// The only way to keep the dialog open after a negative click; the flag stays set for
			// later create() calls.
			NegativeButtonAutoDismiss = NegativeAutodismiss;
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			if (listener == null) {
				negativeButtonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				negativeButtonClickListener = listener;
			}
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			if (listener == null) {
				negativeButtonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				negativeButtonClickListener = listener;
			}
			return this;
		}

		/**
		 * Changes the live button from the last own-layout create(); it has no effect before that
		 * or on the system path.
		 */
		public Builder setNegativeButtonVisible(boolean flag) {
			if (mNegativeButton != null) {
				if (flag) {
					mNegativeButton.setVisibility(View.VISIBLE);
				} else {
					mNegativeButton.setVisibility(View.GONE);
				}
			}
			return this;

		}

		/****
		 * 设置同意按钮
		 *
		 * @param neutralButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNeutralButton(int neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = (String) context.getText(neutralButtonText);
			if (listener == null) {
				neutralButtonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				neutralButtonClickListener = listener;
			}
			return this;
		}

		public Builder setNeutralButton(int neutralButtonText,
				DialogInterface.OnClickListener listener,
				boolean NeutralAutodismiss) {
			NeutralButtonAutoDismiss = NeutralAutodismiss;
			this.neutralButtonText = (String) context.getText(neutralButtonText);
			if (listener == null) {
				neutralButtonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				neutralButtonClickListener = listener;
			}
			return this;
		}

		public Builder setNeutralButton(String neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			if (listener == null) {
				neutralButtonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				neutralButtonClickListener = listener;
			}
			return this;
		}

		public Builder setNeutralButtonVisible(boolean flag) {
			if (mNeutralButton != null) {
				if (flag) {
					mNeutralButton.setVisibility(View.VISIBLE);
				} else {
					mNeutralButton.setVisibility(View.GONE);
				}
			}
			return this;

		}

		/**
		 * 设置“不再提示”选项框是否显示
		 *
		 * @param isShow
		 *            是否显示“不再提示”选项框
		 */
		public void setNoLongerRemindVisibility(boolean isShow) {
			// Read by create(), so call it first; unlike the other setters it returns nothing and
			// can't be chained.
			mNoLongerRemindCheckBoxVisible = isShow;
		}

		/**
		 * 设置肯定键，并设置监听事件
		 *
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			if (listener == null) {
				positiveButtonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				positiveButtonClickListener = listener;
			}
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener,
				boolean PositiveAutodismiss) {
			// Passing false keeps the dialog open after a positive click, leaving the listener to
			// close it.
			PositiveButtonAutoDismiss = PositiveAutodismiss;
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			if (listener == null) {
				positiveButtonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				positiveButtonClickListener = listener;
			}
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			if (listener == null) {
				positiveButtonClickListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				positiveButtonClickListener = listener;
			}
			return this;
		}

		public Builder setPositiveButtonVisible(boolean flag) {
			if (mPositiveButton != null) {
				if (flag) {
					mPositiveButton.setVisibility(View.VISIBLE);
				} else {
					mPositiveButton.setVisibility(View.GONE);
				}
			}
			return this;

		}

		/**
		 * 设置单项选中的问题
		 *
		 * @param resId
		 * @param checkedItem
		 * @param listener
		 * @return
		 */
		public Builder setSingleChoiceItems(int resId, int checkedItem,
				DialogInterface.OnClickListener listener) {

			// Only the resource id is stored; an array from an earlier
			// setSingleChoiceItems(String[], ...) call still takes priority.
			contentType = SINGLE_CHOICE_LIST;
			mSingleChoiceItemsId = resId;
			mSingleChoiceCheckedId = checkedItem;
			if (listener == null) {
				singleChoiceItemsCheckListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				singleChoiceItemsCheckListener = listener;
			}

			return this;
		}

		/**
		 * 设置单项选中的问题
		 *
		 * @param items
		 * @param checkedItem
		 * @param listener
		 * @return
		 */
		public Builder setSingleChoiceItems(String[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {

			contentType = SINGLE_CHOICE_LIST;
			mSingleChoiceItemsArray = items;
			mSingleChoiceCheckedId = checkedItem;
			if (listener == null) {
				singleChoiceItemsCheckListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

			} else {

				singleChoiceItemsCheckListener = listener;
			}

			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Background resource id for the header; 0 means the default colour.
		 */
		public Builder setTitleColor(int res) {
			mTitleColor = res;
			return this;
		}

		/**
		 * A colour value, not a resource id; 0 means black.
		 */
		public Builder setTitleFontColor(int res) {
			mTitleFontColor = res;
			return this;
		}

		public FmSafeDialog show() {
			// create() runs only on the first call; later calls reshow the same dialog, so setter
			// changes made after the first show are not applied.
			if (mDialog == null) {
				mDialog = create();
			}
			mDialog.show();
			return mDialog;
		}
	}
}
