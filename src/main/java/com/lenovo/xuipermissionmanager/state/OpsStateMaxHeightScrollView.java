/*
 * A ScrollView with the same height cap as OpsStateListRecyclerView, using that view's maxHeight
 * styleable attribute. Built from code alone, the cap is 0, which means no limit.
 */
package com.lenovo.xuipermissionmanager.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.lenovo.xuipermissionmanager.R;

public class OpsStateMaxHeightScrollView extends ScrollView {
    private int mMaxHeight;

    public OpsStateMaxHeightScrollView(Context context) {
        super(context);
    }

    public OpsStateMaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public OpsStateMaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.OpsStateListRecyclerView);
        // Negative values for match_parent/wrap_content, and the 0 default, leave the height spec
        // untouched.
        mMaxHeight = typedArray.getLayoutDimension(R.styleable.OpsStateListRecyclerView_maxHeight, mMaxHeight);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int measureHeightSpec = heightSpec;
        if (mMaxHeight > 0) {
            // Example: a 400px cap turns any parent height spec into AT_MOST 400, so a taller
            // child scrolls inside 400px.
            measureHeightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, measureHeightSpec);
    }
}
