/*
 * A tab bar that lays out one equal-width label per name, with a sliding underline cursor, and
 * keeps both in step with a ViewPager. setItems must be called before the first layout. onLayout
 * builds the children once, using the width it sees at that moment; the cursor is 80% of one tab
 * slot with a 10% margin on each side. Tapping a label sets the pager's item. The caller must feed
 * page changes into onPageSelected, which records the old and new positions, slides the cursor
 * with a TranslateAnimation, and recolors the labels.
 */
package com.zenderen.gadgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class CustomTabPage extends RelativeLayout implements View.OnClickListener {

	/**
	 * Number of tabs, set by setItems; init divides the width by it, so an empty item array makes
	 * that division fail.
	 */
	private int childCount = 1;
	/**
	 * 是否初始化
	 */
	private boolean init = false;

	/*
	 * 数据相关
	 */
	private String[] itemNames = null;
	private List<TextView> items;

	private ViewPager vp;
	private LinearLayout itemsParent;
	private TextView tempTv;
	private LinearLayout.LayoutParams tvLP;
	// cursor参数
	private RelativeLayout.LayoutParams cursorLP;
	private ImageView cursor;// 动画图片
	public int screenW = 1;// 控件宽度
	public int cursorW = 1;// 滑动图片宽度
	/**
	 * One tab slot is 2*offset + cursorW wide; with 1000 px and 4 tabs, that is cursorW 200,
	 * offset 25, slot 250.
	 */
	public int offset = 1;// 偏移量

	/**
	 * Does nothing until init has run. The margin is reset to offset because the translation is
	 * measured from that resting place, while init may have moved the margin for a non-zero
	 * starting page.
	 */
	public void onPageSelected(int position) {
		if (init) {
			if (offset != cursorLP.leftMargin) {
				cursorLP.leftMargin = offset;
				updateViewLayout(cursor,cursorLP);
			}
			oldPosition = newPosition;
			newPosition = position;
			runAnimation(newPosition, oldPosition);
			setAllItemTestColor(newPosition);
		}
	}

	/*
	 * 标志位
	 */
	private int newPosition = 0;
	private int oldPosition = 0;

	/**
	 * 重新设置item的名字
	 * 
	 * @param position
	 * @param resId
	 */
	public void reSetItemName(int position, int resId) {
		reSetItemName(position, getContext().getString(resId));
	}
	public void reSetItemName(int position, String newName) {
		items.get(position).setText(newName);
	}

	public CustomTabPage(Context context) {
		super(context);
	}

	public CustomTabPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTabPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The width is refreshed on every layout, but only the value seen by the first layout
		// sizes the cursor.
		screenW = getWidth();
		if (!init) {
			init = true;
			init();
		}
	}

	private void init() {
		// 初始化参数
		cursorW = screenW / childCount / 10 * 8;
		offset = screenW / childCount / 10;
		if (screenW == 320) {
			offset += 3;
		}
		items = new ArrayList<TextView>();
		itemsParent = new LinearLayout(getContext());
		itemsParent.setOrientation(LinearLayout.HORIZONTAL);
		// A weight sum equal to the tab count, with weight 1 on each label, gives every tab the
		// same width.
		itemsParent.setWeightSum(childCount);
		addView(itemsParent, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		itemsParent.setBackgroundColor(getResources().getColor(
				R.color.transparent_background));
		tvLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tvLP.weight = 1.0f;
		if (itemNames != null) {
			for (String s : itemNames) {
				tempTv = new TextView(getContext());
				tempTv.setText(s);
				tempTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.tab_text_size));
				tempTv.setTextColor(getResources().getColor(
						R.color.tab_text_unselected));
				tempTv.setGravity(Gravity.CENTER);
				itemsParent.addView(tempTv, tvLP);
				tempTv.setClickable(true);
				tempTv.setOnClickListener(this);
				items.add(tempTv);
			}
		}
		// The cursor height is 4 dp converted to pixels for the current display.
		int leaf_height = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics()));
		cursor = new ImageView(getContext());
		cursor.setBackgroundResource(R.drawable.tab_select);
		cursorLP = new RelativeLayout.LayoutParams(cursorW, leaf_height);
		cursorLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cursorLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cursorLP.leftMargin = offset;
		addView(cursor, cursorLP);
		setBackgroundResource(R.drawable.tab_normal);
		// If the pager starts past page 0, the margin places the cursor under that tab; page 2 in
		// the 1000 px, 4-tab example gives 25 + 2*250 = 525.
		if (vp != null) {
			if (vp.getCurrentItem() != 0) {
				newPosition = vp.getCurrentItem();
				cursorLP.leftMargin = offset + vp.getCurrentItem()
						* (offset * 2 + cursorW);
			}
			setAllItemTestColor(vp.getCurrentItem());

		}
	}

	@Override
	public void onClick(View v) {
		// indexOf maps the tapped label to its tab index; the labels are recolored here as well,
		// without waiting for a page change.
		vp.setCurrentItem(items.indexOf(v));
		setAllItemTestColor(vp.getCurrentItem());
	}

	/*
	 * 设置所有的项跟新颜色
	 */
	private void setAllItemTestColor(int position) {
		for (TextView tv : items) {
			tv.setTextColor(getResources()
					.getColor(R.color.tab_text_unselected));
		}
		items.get(position).setTextColor(
				getResources().getColor(R.color.tab_text_selected));
	}

	/**
	 * Both branches of the end value reduce to newPos * slot; for example, from 3 to 1 it is
	 * (25+750) - 25 - 2*250 = 250. With setFillAfter, the cursor stays at offset plus that
	 * distance.
	 */
	private void runAnimation(int newPos, int oldPos) {
		Animation animation = new TranslateAnimation(oldPos
				* (offset * 2 + cursorW), newPos > oldPos ? newPos
				* (offset * 2 + cursorW) : (offset + oldPos * (offset * 2 + cursorW))
				- offset - (oldPos - newPos) * (offset * 2 + cursorW),
				0, 0);
		animation.setFillAfter(true);
		animation.setDuration(200);
		cursor.startAnimation(animation);
	}

	/**
	 * Resolves the string resources and hands them to the String overload.
	 */
	public void setItems(int[] itemsId,
			ViewPager viewPager) {
		String[] items = new String[itemsId.length];
		for (int i = 0; i < itemsId.length; i++) {
			items[i] = getContext().getString(itemsId[i]);
		}
		setItems(items,viewPager);
	}
	/**
	 * 设置tab页需要的viewpager
	 * 
	 * @param items
	 *            tab页的描述
	 * @param viewPager
	 *            对应的 ViewPager
	 */
	public void setItems(String[] items,
			ViewPager viewPager) {
		// Only stores the values; they take effect at the first layout, and a later call does not
		// rebuild labels already created.
		itemNames = items;
		vp = viewPager;
		childCount = items.length;
	}
}
