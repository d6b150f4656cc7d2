/*
 * A custom View that draws a usage bar chart for one op. It draws a dashed five-line grid,
 * rounded-top bars whose heights scale against the third Y label, a row of five op icons above the
 * grid with the one at mIndex in its selected form, and app icons and shortened app names under
 * the bars. When the op name is set and there is no data, it shows a message instead.
 * addOpUsageItemList loads the data, lays out the rows below the grid and sets mChartHeight, and
 * onSizeChanged derives the horizontal geometry from the width. In onDraw, drawBuckets runs first
 * and fills the center and bar-top lists that the icon, name and touch code read; onTouchEvent
 * maps a finger lift to a column index reported through OnViewClick.
 */
package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionRecordChart extends View {
    public static final String TAG = "PermissionRecordChart";

    /**
     * The five lines sit mGridLineInterval apart, so the grid spans four intervals, which matches
     * how the constructor derives mGridLineBottom.
     */
    private static final int GRID_LINE_NUM = 5;
    private static final float GRID_LINE_WIDTH = 1.0f;
    private Context mContext;
    /**
     * Pixel sizes of one dp and one sp, read from dimension resources; every hard-coded length
     * below is scaled by them.
     */
    private final float dp;
    private final float sp;
    private float mChartWidth;
    private float mChartHeight;
    private float mChartLeft;
    private float mChartMarginTop;
    private float mChartBottom;
    private float mOpsIconHeight;
    private float mGridLineMarginTop;
    private float mGridLineTop;
    private float mGridLineInterval;
    private float mGridLineBottom;
    private float mHorizontalLineTop;
    private float mHorizontalLineRight;
    private float mBucketMarginRight;
    private float mBucketMarginLeft;
    /**
     * Horizontal step between neighbouring bar centers, set in onSizeChanged and reused for bars,
     * op icons, padding centers and touch columns.
     */
    private float mWidthOfBucketAndInterval;
    private float mBucketLeft;
    private float mBucketRight;
    private float mBucketWidth;
    /**
     * Extra slack on each side of a bar's half width, so touches near a bar or icon still match
     * its column.
     */
    private float mBucketPaddingWidth;
    private Path mBucketPath = new Path();
    private Path mGridHorizontalPath;
    private Canvas mCanvas;
    //默认4个柱形图
    private int mBucketNum = 4;
    private Paint mHorizontalPaint;
    private Paint mBucketPaint;
    private TextPaint mEmptyPaint;
    private Paint mYaxisPaint;
    private Paint mDrawablePaint;
    private Paint mDrawAppIconPaint;
    private Paint mDrawAppNamePaint;
    private float mBucketTop;
    private float mAppIconTop;
    private float mAppIconBottom;
    private float mAppNameTop = 0;
    private float mAppIconHeight;
    private Paint mHorizontalLinePaint;
    private float mBucketIntervalWidth;

    /**
     * Index i of this list drives bar i, app icon i and app name i; totalCount sets the bar height
     * and appPackage is used to look up the name and icon.
     */
    private List<AppPermissionUsageHelper.OpUsageItem> mBucketList;
    /**
     * Only index 2 scales bars: a count at or above it fills the grid to the top line. All three
     * values are drawn as labels by drawYaxisText.
     */
    private int[] mYLables = {0, 5, 10};
    private OnViewClick mOnViewClick;
    /**
     * Position of the op icon drawn in its selected variant; a tap in the icon row updates it.
     */
    private int mIndex = 0;
    /**
     * Top y of each bar drawn in the last drawBuckets, in bar order; touch handling accepts a bar
     * tap only at or below this top.
     */
    private List<Float> mBucketsYvalue = new ArrayList<>();
    /**
     * X centers for the op icon row, padded to five entries, created lazily in drawBuckets.
     */
    private ArrayList<Float> mEmptyBucketCenterForXaxis;
    /**
     * Centers of bars drawn for real data only, rebuilt on every draw; app icons and names are
     * placed on these.
     */
    private List<Float> mBucketCenterForXaxis;
    private List<Bitmap> mDrawables = new ArrayList<>();
    private List<Bitmap> mAppIconList = new ArrayList<>();
    private List<String> mAppNameList = new ArrayList<>();
    private String mOpName;

    public PermissionRecordChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (mContext == null) {
            throw new IllegalArgumentException("context is null !");
        }
        // getDimensionPixelSize rounds to whole pixels, so dp and sp hold integral values.
        dp = context.getResources().getDimensionPixelSize(R.dimen.one_dp);
        sp = context.getResources().getDimensionPixelSize(R.dimen.one_sp);
        mBucketList = new ArrayList<>();
        mChartMarginTop = 5 * dp;
        mOpsIconHeight = context.getResources().getDimensionPixelSize(R.dimen.pm_ops_privacy_board_icon_size);
        mGridLineMarginTop = context.getResources().getDimensionPixelSize(R.dimen.pm_ops_privacy_chart_top);
        // Vertical stack from the top: a 5dp margin, the op icon row, a gap, then the first grid
        // line.
        mGridLineTop = mChartMarginTop + mOpsIconHeight + mGridLineMarginTop;
        mGridLineInterval = context.getResources().getDimensionPixelSize(R.dimen.pm_ops_privacy_board_gridline_interval);
        mGridLineBottom = mGridLineTop + 4 * mGridLineInterval;
        mHorizontalLineTop = context.getResources().getDimensionPixelSize(R.dimen.pm_ops_privacy_board_line_top);
        mBucketPaddingWidth = 20 * dp;

        mHorizontalPaint = new Paint();
        mHorizontalPaint.setAntiAlias(true);
        mHorizontalPaint.setStyle(Paint.Style.STROKE);
        mHorizontalPaint.setStrokeWidth(GRID_LINE_WIDTH);
        mHorizontalPaint.setColor(context.getColor(R.color.pm_ops_privacy_item_point));
        // Dashes are 1.5dp drawn and 1.5dp skipped.
        mHorizontalPaint.setPathEffect(new DashPathEffect(new float[]{dp * 1.5f, dp * 1.5f}, 0));

        mBucketPaint = new Paint();
        mBucketPaint.setAntiAlias(true);
        mBucketPaint.setStyle(Paint.Style.FILL);

        mEmptyPaint = new TextPaint();
        mEmptyPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.pm_ops_privacy_board_no_usage));
        mEmptyPaint.setAntiAlias(true);
        mEmptyPaint.setColor(context.getColor(R.color.pm_ops_privacy_no_usage));

        mYaxisPaint = new Paint();
        mYaxisPaint.setTextSize(8 * sp);
        mYaxisPaint.setStyle(Paint.Style.FILL);
        mYaxisPaint.setColor(context.getColor(R.color.pm_ops_privacy_y_axis));

        mDrawablePaint = new Paint();
        mDrawablePaint.setColor(context.getColor(R.color.button_selected));
        mDrawablePaint.setStyle(Paint.Style.STROKE);
        mDrawablePaint.setAntiAlias(true);

        mDrawAppIconPaint = new Paint();
        mDrawAppIconPaint.setColor(context.getColor(R.color.button_selected));
        mDrawAppIconPaint.setStyle(Paint.Style.STROKE);
        mDrawAppIconPaint.setAntiAlias(true);

        mDrawAppNamePaint = new Paint();
        mDrawAppNamePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.pm_ops_privacy_board_appname_size));
        mDrawAppNamePaint.setStyle(Paint.Style.FILL);
        mDrawAppNamePaint.setColor(context.getColor(R.color.pm_ops_privacy_board_app_name));

        mHorizontalLinePaint = new Paint();
        mBucketPaint.setAntiAlias(true);
        mHorizontalLinePaint.setStyle(Paint.Style.FILL);
        mHorizontalLinePaint.setColor(context.getColor(R.color.pm_perms_land_split_line_color));
        mHorizontalLinePaint.setStrokeWidth(2f);

        // mAppNameTop is still 0 here, so the initial height is just the grid bottom;
        // addOpUsageItemList replaces it once data arrives.
        mChartHeight  = mAppNameTop == 0 ? mGridLineBottom : mAppNameTop + getFontHeight(mDrawAppNamePaint) + mHorizontalLineTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // resolveSize uses mChartHeight unless the spec is EXACTLY, and clamps it to the spec size
        // under AT_MOST; despite its name, w holds this height.
        int w = resolveSize((int) mChartHeight, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, w);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The real laid-out height replaces the computed one, so drawHorizontalLine lands on the
        // actual bottom edge.
        mChartWidth = w;
        mChartHeight = h;
        mChartLeft = 0;
        // The grid stops 21dp short of the right edge, leaving room for the Y labels drawn flush
        // right.
        mHorizontalLineRight = mChartWidth - 21 * dp;
        boolean isLand = ActivityUtil.isCurrentLandscape(mContext);
        mBucketMarginRight = isLand ? 14 * dp : 31 * dp;
        mBucketMarginLeft = isLand ? 32 * dp : 28 * dp;
        // Example with width 1080, dp 3, portrait: the right edge is 1017 and the margins are 84
        // and 93, so the step is (1017-84-93)/4 = 210. Centers are then 84, 294, 504, 714 and 924,
        // and the last one equals mBucketRight, so five centers fit.
        mWidthOfBucketAndInterval = (mHorizontalLineRight - mBucketMarginLeft - mBucketMarginRight) / mBucketNum;
        mBucketLeft = mChartLeft + mBucketMarginLeft;
        mBucketRight = mHorizontalLineRight - mBucketMarginRight;
        mBucketWidth = mContext.getResources().getDimensionPixelSize(R.dimen.pm_ops_privacy_board_bucket_width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // The path is built once and then reused, so it keeps the width that was in effect at the
        // first draw.
        if (null == mGridHorizontalPath) {
            caleGridHorizontalPath();
        }
        canvas.drawPath(mGridHorizontalPath, mHorizontalPaint);
        // This must run before the icon, name and text steps: it refills mBucketsYvalue,
        // mBucketCenterForXaxis and mEmptyBucketCenterForXaxis, which they read.
        drawBuckets(canvas);
        drawOpsImageViews(canvas);
        drawAppIcons(canvas);
        drawAppName(canvas);
        drawYaxisText(canvas, mYaxisPaint);
        drawEmptyText(canvas, mEmptyPaint);
        // The bottom divider is drawn only when ActivityUtil.isCurrentLandscape returns false.
        if (!ActivityUtil.isCurrentLandscape(mContext)) {
            drawHorizontalLine(canvas);
        }
    }

    private void drawHorizontalLine(Canvas canvas) {
        canvas.drawLine(mChartLeft, mChartHeight - 2, mChartWidth, mChartHeight, mHorizontalLinePaint);
    }

    private void caleGridHorizontalPath() {
        mGridHorizontalPath = new Path();
        for (int i = 0; i < GRID_LINE_NUM; i++) {
            // Line i sits at mGridLineTop + i * mGridLineInterval and runs from the chart's left
            // edge to mHorizontalLineRight.
            mGridHorizontalPath.moveTo(mChartLeft, mGridLineTop + i * mGridLineInterval);
            mGridHorizontalPath.lineTo(mHorizontalLineRight, mGridLineTop + i * mGridLineInterval);
        }
    }

    /**
     * With data, draws one bar per item in a single color. Without data, draws five placeholder
     * bars of count 1 in the no-data color; with labels {0,5,10} these are stubs one tenth of the
     * grid high.
     */
    private void drawBuckets(Canvas canvas) {
        float bucketCenter = mBucketLeft;
        mBucketsYvalue.clear();
        if (null == mEmptyBucketCenterForXaxis) {
            mEmptyBucketCenterForXaxis = new ArrayList<>();
        }
        mBucketCenterForXaxis = new ArrayList<>();
        LogUtil.d(TAG, "drawBuckets mBucketList.size() is:" + mBucketList.size());
        if (null != mBucketList && mBucketList.size() > 0) {
            mBucketPaint.setColor(mContext.getColor(R.color.pm_ops_privacy_board_all));
            for (int i = 0; i < mBucketList.size(); i++) {
                // Only centers up to mBucketRight get a bar, so items beyond the centers that fit
                // are skipped.
                if (bucketCenter <= mBucketRight) {
                    drawBucketItem(canvas, mBucketPaint, bucketCenter, mBucketList.get(i).totalCount);
                    mBucketCenterForXaxis.add(bucketCenter);
                    bucketCenter += mWidthOfBucketAndInterval;
                }

            }
            // These are appended without clearing first, so entries from earlier draws stay at the
            // front; drawOpsImageViews later cuts the list back to five.
            mEmptyBucketCenterForXaxis.addAll(mBucketCenterForXaxis);
            // Example with two centers, 84 and 294, and a step of 210: index 3 adds 504, index 4
            // adds 714 and index 5 adds 924.
            if (mEmptyBucketCenterForXaxis.size() < 5) {//list中的图标少于五个图标padding
                int size = mEmptyBucketCenterForXaxis.size();
                for (int index = size + 1;index <= 5; index++) {
                    // Each added center is offset from the entry at size-1, which the loop never
                    // changes, by (index - size) steps.
                    float lastCenter = mEmptyBucketCenterForXaxis.get(size - 1);
                    float tmpCenter = lastCenter + (index - size) * mWidthOfBucketAndInterval;
                    mEmptyBucketCenterForXaxis.add(tmpCenter);
                }
            }
        }else {
            LogUtil.d(TAG, "The mBucketList is null.");
            mBucketPaint.setColor(mContext.getColor(R.color.pm_ops_privacy_bucket_no_data));
            // The placeholder count of 1 gives every empty-state bar the same short height.
            for (int j = 0; j < 5; j++) {
                if (bucketCenter <= mBucketRight) {
                    drawBucketItem(canvas, mBucketPaint, bucketCenter, 1);
                    mEmptyBucketCenterForXaxis.add(bucketCenter);
                    bucketCenter += mWidthOfBucketAndInterval;
                }
            }
            if (!TextUtils.isEmpty(mOpName)) {

            }
        }
    }

    private void drawBucketItem(Canvas canvas, Paint paint, float bucketCenterX, int usageCount) {
        mBucketPath.reset();
        // Example with labels {0,5,10}, grid top 100 and bottom 300: a count of 3 gives 100 + 7/10
        // * 200 = 240, and a count of 12 is capped at 100. A count of 0 gives the bottom line,
        // which is a zero-height bar. Float.valueOf forces the division to be in float.
        float top = usageCount < mYLables[2] ? mGridLineTop + (mYLables[2] - usageCount) / Float.valueOf(mYLables[2]) * (mGridLineBottom - mGridLineTop) : mGridLineTop;
        // The top is recorded in draw order, so index i matches bar i for touch checks.
        mBucketsYvalue.add(top);
        RectF oval = new RectF(bucketCenterX - mBucketWidth / 2, top, bucketCenterX + mBucketWidth / 2, mGridLineBottom);
        // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top two corners are rounded by 2dp.
        float[] radii = {2 * dp, 2 * dp, 2 * dp, 2 * dp, 0, 0, 0, 0};
        mBucketPath.addRoundRect(oval, radii, Path.Direction.CW);
        canvas.drawPath(mBucketPath, paint);
    }

    /**
     * Returns a bitmap for a drawable resource. Below API 21 it decodes the resource directly;
     * otherwise it draws the loaded drawable, such as a vector, onto an ARGB_8888 bitmap at its
     * intrinsic size.
     */
    public Bitmap decodeBitmapFromResource(int drawableId) {
        if (Build.VERSION.SDK_INT < 21) {
            return BitmapFactory.decodeResource(mContext.getResources(), drawableId);
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, drawableId);
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Rebuilds the five op icon bitmaps on each draw in a fixed order; the icon whose position
     * equals mIndex uses its selected resource, so a tap shows its effect on the next invalidate.
     */
    private void setDrawables() {
        mDrawables.clear();
        int cameraIcon = mIndex == 0 ? R.drawable.ic_vector_camera_selected : R.drawable.ic_vector_camera_no_select;
        int audioIcon = mIndex == 1 ? R.drawable.ic_vector_audio_selected : R.drawable.ic_vector_audio_no_select;
        int locationIcon = mIndex == 2 ? R.drawable.ic_vector_location_selected : R.drawable.ic_vector_location_no_select;
        int contacts = mIndex == 3 ? R.drawable.ic_vector_contacts_selected : R.drawable.ic_vector_contacts_no_select;
        int call = mIndex == 4 ? R.drawable.ic_vector_call_selected : R.drawable.ic_vector_call_no_select;
        Bitmap cameraBitmap = decodeBitmapFromResource(cameraIcon);
        Bitmap audioBitmap = decodeBitmapFromResource(audioIcon);
        Bitmap locationBitmap = decodeBitmapFromResource(locationIcon);
        Bitmap contactBitmap = decodeBitmapFromResource(contacts);
        Bitmap callBitmap = decodeBitmapFromResource(call);
        mDrawables.add(cameraBitmap);
        mDrawables.add(audioBitmap);
        mDrawables.add(locationBitmap);
        mDrawables.add(contactBitmap);
        mDrawables.add(callBitmap);
    }

    private void drawOpsImageViews(Canvas canvas) {
        setDrawables();
        // This value is passed as the icon's top edge, so the icons start at the chart's top
        // margin.
        float center = mChartMarginTop;
        // drawBuckets can leave more than five entries; the first five are kept, matching the five
        // bitmaps in mDrawables, so get(i) stays in range.
        if (mEmptyBucketCenterForXaxis.size() > 5) {
            for (int i = mEmptyBucketCenterForXaxis.size() - 1; i >= 5;i--) {
                mEmptyBucketCenterForXaxis.remove(i);
            }
        }
        LogUtil.d(TAG, "mEmptyBucketCenterForXaxis.size():" + mEmptyBucketCenterForXaxis.size());
        for (int i = 0; i < mEmptyBucketCenterForXaxis.size(); i++) {
            int drawableId = i;
            float tmp = mEmptyBucketCenterForXaxis.get(i);
            drawImageView(canvas, mDrawablePaint, tmp, center, mDrawables.get(drawableId));
        }
    }

    /**
     * Appends one icon bitmap per item without clearing; addOpUsageItemList clears the list first.
     * mAppIconHeight must be positive by then, because Bitmap.createBitmap rejects a zero size;
     * addOpUsageItemList sets it before calling.
     */
    public void setAppIconList() {
        if (mAppIconList == null) {
            mAppIconList = new ArrayList<>();
        }
        for (int i = 0; i < mBucketList.size(); i++) {
            ApplicationInfo packageInfo = Utils.getAppInfoByPkg(mContext, mBucketList.get(i).appPackage);
            // App icons are often adaptive, not bitmaps, so each is drawn at the icon size.
            Drawable drawable = mContext.getPackageManager().getApplicationIcon(packageInfo);
            Bitmap bitmap = Bitmap.createBitmap((int) mAppIconHeight, (int) mAppIconHeight, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            mAppIconList.add(bitmap);
        }
    }

    /**
     * Icon i goes on bar center i, so icons for items without a drawn bar are not drawn.
     */
    private void drawAppIcons(Canvas canvas) {
        if (null == mAppIconList || mAppIconList.size() == 0) {
            return;
        }
        for (int i = 0; i < mBucketCenterForXaxis.size(); i++) {
            float tmp = mBucketCenterForXaxis.get(i);
            if (i < mAppIconList.size()) {
                drawImageView(canvas, mDrawAppIconPaint, tmp, mAppIconTop, mAppIconList.get(i));
            }
        }
    }

    private void drawImageView(Canvas canvas, Paint paint, float centerX, float top, Bitmap bitmap) {
        // The bitmap is centered horizontally on centerX using integer half width, with its top
        // edge at top.
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth()/2, top, paint);
    }

    private void drawAppName(Canvas canvas) {
        if (null == mAppNameList || mAppNameList.size() == 0) {
            return;
        }
        String temp;
        for (int i = 0; i < mBucketCenterForXaxis.size(); i++) {
            float tmp = mBucketCenterForXaxis.get(i);
            if (i < mAppNameList.size()) {
                String appName = mAppNameList.get(i);
                // Names longer than five UTF-16 chars keep five and get "..." appended; for
                // example, "Calendar" becomes "Calen...".
                if (appName.length() > 5) {
                    temp = appName.substring(0, 5) + "...";
                }else {
                    temp = appName;
                }
                drawAppNameText(canvas, mDrawAppNamePaint, tmp, temp);
            }
        }
    }

    /**
     * Appends one label per item in mBucketList order, so names line up with the bars;
     * addOpUsageItemList clears the list beforehand.
     */
    public void setAppNameList() {
        if (mAppNameList == null) {
            mAppNameList = new ArrayList<>();
        }
        for (int i = 0; i < mBucketList.size(); i++) {
            ApplicationInfo packageInfo = Utils.getAppInfoByPkg(mContext, mBucketList.get(i).appPackage);
            String appName = mContext.getPackageManager().getApplicationLabel(packageInfo).toString();
            mAppNameList.add(appName);
        }
    }

    private void drawAppNameText(Canvas canvas, Paint paint, float bucketCenterX, String str) {
        float textLeft = bucketCenterX - paint.measureText(str) / 2;
        // When the centered text would start left of the chart, it is pinned to x = 0.
        float left = textLeft < mChartLeft ? 0 : textLeft;
        // The baseline sits half a font height below mAppNameTop.
        canvas.drawText(str, left, mAppNameTop + getFontHeight(paint) / 2, paint);
    }

    private float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative, so descent - ascent gives the full line height.
        return fm.descent - fm.ascent;
    }

    private void drawEmptyText(Canvas canvas, TextPaint textPaint) {
        // Shown only when an op name is set and there is no data to chart.
        if (!TextUtils.isEmpty(mOpName)
                && (mBucketList == null || mBucketList.size() <= 0)) {
            StaticLayout layout;
            String pm_ops_privacy_zero = mContext.getResources().getString(R.string.pm_ops_privacy_no_usage, mOpName);
            boolean hasMoreLines = false;
            // The usable width is the grid width minus one text size of margin on each side;
            // longer text wraps left-aligned, while shorter text is centered.
            if (textPaint.measureText(pm_ops_privacy_zero) > mHorizontalLineRight - textPaint.getTextSize() * 2) {
                hasMoreLines = true;
            }
            layout = new StaticLayout(pm_ops_privacy_zero, textPaint, (int) (mHorizontalLineRight - textPaint.getTextSize() * 2), hasMoreLines == true ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            // startY is the vertical midpoint of the grid, pulled up by half a text size; wrapped
            // text is raised by a further text size.
            float startY = Math.abs(mGridLineBottom + mGridLineTop - textPaint.getTextSize()) / 2;
            // Save and restore undo the translate, so later drawing is not shifted.
            canvas.save();
            if (hasMoreLines == true) {
                canvas.translate(textPaint.getTextSize(), startY - textPaint.getTextSize());
            }else {
                canvas.translate(textPaint.getTextSize(), startY);
            }
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The three labels are right-aligned to the view width: the first sits just above the bottom
     * grid line, the second near the middle, and the third near the top line.
     */
    private void drawYaxisText(Canvas canvas, Paint textPaint) {
        canvas.drawText("" + mYLables[0], mChartWidth - textPaint.measureText("" + mYLables[0]),
                mGridLineBottom - dp, textPaint);

        canvas.drawText("" + mYLables[1], mChartWidth - textPaint.measureText("" + mYLables[1]),
                (mGridLineBottom + mGridLineTop - 2 + textPaint.getTextSize()) / 2, textPaint);

        canvas.drawText("" + mYLables[2], mChartWidth - textPaint.measureText("" + mYLables[2]),
                mGridLineTop + textPaint.getTextSize() / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Touch on the op icon row selects an op
                if (touchX >= mChartLeft && touchX <= mHorizontalLineRight && touchY >= mChartMarginTop && touchY <= mGridLineTop) {
                    // Column i covers center i ± (half bar width + padding). For example, with bar
                    // width 24, padding 60 and center 294, it covers 222 to 366. The first
                    // column's test includes its left edge, while the later ones exclude it, so a
                    // shared boundary goes to the lower index.
                    if (touchX >= mBucketLeft - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mBucketWidth / 2 + mBucketPaddingWidth) {
                        mOnViewClick.onClick(touchX, touchY, 0, true);
                        mIndex = 0;
                    } else if (touchX > mBucketLeft + mWidthOfBucketAndInterval - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mWidthOfBucketAndInterval + mBucketWidth / 2 + mBucketPaddingWidth) {
                        mOnViewClick.onClick(touchX, touchY, 1, true);
                        mIndex = 1;
                    } else if (touchX > mBucketLeft + mWidthOfBucketAndInterval * 2 - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mWidthOfBucketAndInterval * 2 + mBucketWidth / 2 + mBucketPaddingWidth) {
                        mOnViewClick.onClick(touchX, touchY, 2, true);
                        mIndex = 2;
                    } else if (touchX > mBucketLeft + mWidthOfBucketAndInterval * 3 - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mWidthOfBucketAndInterval * 3 + mBucketWidth / 2 + mBucketPaddingWidth) {
                        mOnViewClick.onClick(touchX, touchY, 3, true);
                        mIndex = 3;
                    } else if (touchX > mBucketLeft + mWidthOfBucketAndInterval * 4 - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mWidthOfBucketAndInterval * 4 + mBucketWidth / 2 + mBucketPaddingWidth) {
                        mOnViewClick.onClick(touchX, touchY, 4, true);
                        mIndex = 4;
                    }
                    // A redraw is requested for any lift in the icon row, whether or not a column
                    // matched, so setDrawables picks up the new mIndex.
                    postInvalidate();
                }
                // Bar taps are handled only while data is loaded.
                if (mBucketList == null || mBucketList.size() <= 0) {
                    break;
                }
                // X is clamped into the grid's horizontal range, so the bounds check below can
                // reject a touch only by its y.
                if (touchX < mChartLeft) {
                    touchX = (int) mChartLeft;
                }
                // Counts the bars drawn in the last pass, so only columns with a drawn bar can
                // match.
                int length = mBucketsYvalue.size();
                if (touchX > mHorizontalLineRight) {
                    touchX = (int) mHorizontalLineRight;
                }
                if (touchX < mChartLeft || touchX > mHorizontalLineRight || touchY < mGridLineTop || touchY > mGridLineBottom) {
                    break;
                }
                // A bar tap needs x in the column, an existing bar, and y at or below that bar's
                // top; since y grows downward, this means on the bar between its top and the grid
                // bottom.
                if (touchX >= mBucketLeft - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mBucketWidth / 2 + mBucketPaddingWidth && length >= 1 && touchY >= mBucketsYvalue.get(0)) {
                    mOnViewClick.onClick(touchX, touchY, 0, false);
                } else if (touchX > mBucketLeft + mWidthOfBucketAndInterval - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mWidthOfBucketAndInterval + mBucketWidth / 2 + mBucketPaddingWidth && length >= 2 && touchY >= mBucketsYvalue.get(1)) {
                    mOnViewClick.onClick(touchX, touchY, 1, false);
                } else if (touchX > mBucketLeft + mWidthOfBucketAndInterval * 2 - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mWidthOfBucketAndInterval * 2 + mBucketWidth / 2 + mBucketPaddingWidth && length >= 3 && touchY >= mBucketsYvalue.get(2)) {
                    mOnViewClick.onClick(touchX, touchY, 2, false);
                } else if (touchX > mBucketLeft + mWidthOfBucketAndInterval * 3 - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mWidthOfBucketAndInterval * 3 + mBucketWidth / 2 + mBucketPaddingWidth && length >= 4 && touchY >= mBucketsYvalue.get(3)) {
                    mOnViewClick.onClick(touchX, touchY, 3, false);
                } else if (touchX > mBucketLeft + mWidthOfBucketAndInterval * 4 - mBucketWidth / 2 - mBucketPaddingWidth && touchX <= mBucketLeft + mWidthOfBucketAndInterval * 4 + mBucketWidth / 2 + mBucketPaddingWidth && length >= 5 && touchY >= mBucketsYvalue.get(4)) {
                    mOnViewClick.onClick(touchX, touchY, 4, false);
                }
                break;
        }
        // Returning true for every action keeps the whole gesture, including ACTION_UP, coming to
        // this view.
        return true;
    }

    public void setOnViewClick(OnViewClick onViewClick) {
        mOnViewClick = onViewClick;
    }

    /**
     * svgId is the column index from 0 to 4; isClickBlock is true for a tap in the op icon row and
     * false for a tap on a bar.
     */
    public interface OnViewClick {
        void onClick(float x, float y, int svgId, boolean isClickBlock);
    }

    /**
     * Replaces the data and recomputes the layout below the grid. If isDraw is false, it also
     * pushes the new height as layout params. With no data, the height is the grid bottom plus
     * mHorizontalLineTop, and the name and icon lists stay empty.
     */
    public void addOpUsageItemList(List<AppPermissionUsageHelper.OpUsageItem> data, boolean isDraw) {
        mBucketList.clear();
        mAppIconList.clear();
        mAppNameList.clear();
        if (null == data || data.size() == 0) {
            mChartHeight = mGridLineBottom + mHorizontalLineTop;
            if (!isDraw) {
                setLayoutParams(setViewHeight());
            }
            return;
        }
        // Example with grid bottom 300, dp 3, icon size 72, font height 40 and line top 30: icons
        // run from 330 to 402, names start at 432, and the height is 432 + 40 + 30 = 502.
        mAppIconTop = mGridLineBottom + 10 * dp;
        mAppIconHeight = mContext.getResources().getDimensionPixelSize(R.dimen.pm_ops_privacy_board_app_icon_size);
        mAppIconBottom = mAppIconTop + mAppIconHeight;
        mAppNameTop = mAppIconBottom + 10 * dp;
        mChartHeight  = mAppNameTop + getFontHeight(mDrawAppNamePaint) + mHorizontalLineTop;

        mBucketList.addAll(data);
        // These run after mAppIconHeight is set and after the data is copied, because both loops
        // read them.
        setAppNameList();
        setAppIconList();
        if (!isDraw) {
            setLayoutParams(setViewHeight());
        }
    }

    /**
     * Builds WRAP_CONTENT FrameLayout params with the height replaced by mChartHeight truncated to
     * an int.
     */
    public FrameLayout.LayoutParams setViewHeight() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) mChartHeight;
        return layoutParams;
    }

    /**
     * Height of the app icon and name area, measured from the grid bottom to the bottom of the app
     * name text.
     */
    public float getAppInfoHeight() {
        return mAppNameTop + getFontHeight(mDrawAppNamePaint) - mGridLineBottom;
    }

    /**
     * Returns the last computed height; after a layout pass, onSizeChanged has replaced it with
     * the real view height.
     */
    public float getChartHeight() {
        return mChartHeight;
    }

    /**
     * A non-empty name enables the empty-state message, where it is formatted into the no-usage
     * string.
     */
    public void setOpName(String opName) {
        mOpName = opName;
    }

    /**
     * The array is kept as passed and must have at least three entries, since indices 0 to 2 are
     * read. Index 2 sets the bar scale from the next draw onward.
     */
    public void setYlables(int[] ylables) {
        mYLables = ylables;
    }
}
