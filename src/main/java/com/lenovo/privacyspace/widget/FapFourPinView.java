/*
 * Draws a row of PIN cells that mirror a password as it is typed, showing each new digit briefly
 * before turning it into a dot, and shakes the row when the password is wrong. Callers first set
 * the length, which builds the cells, then pass the current password to startInputAnimation on
 * each change or to startPasswordErrorAnimation on a failed check. Both update the shared PinCell
 * list and mCurCellIndex, then run ValueAnimators whose listeners change cell states and call
 * invalidate, so onDraw renders whatever state the cells hold. A lock-guarded flag blocks input
 * updates while the error shake runs, and each full-length or error sequence ends by resetting the
 * cells and clearing the bound EditText.
 */
package com.lenovo.privacyspace.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.privacyspace.utils.FapUtils;
import com.lenovo.xuipermissionmanager.R;

import java.util.ArrayList;

/**
 * A four-pin view easy to use in view xml files, supporting handling password error, re-input,
 * inputting multiple numbers simultaneously.
 */
public class FapFourPinView extends TextView {
    private static final String TAG = FapFourPinView.class.getSimpleName();
    /**
     * Upper bound on how many cells a password update may touch; updateCellsStatsAndValue caps the
     * length at this value.
     */
    public static final int PIN_CELL_COUNT = 16;

    /*
     * status of a cell in four-pin-view
     */
    private static final int STATUS_CELL_EMPTY = 0;
    /**
     * A cell showing its digit as text; only the most recently entered cell takes this state, and
     * the end of the input animation turns it into a dot.
     */
    private static final int STATUS_CELL_NUMBER = 1;
    /**
     * A cell drawn as the empty circle with a filled circle of mFilledSize painted over it.
     */
    private static final int STATUS_CELL_FILLED = 2;

    private Context mContext;
    private Resources mResources;
    private int mPasswordLength = 4;
    private EditText mEditText;
    /**
     * Holds one PinCell per password position and is filled by initCells, so setPasswordLength
     * must run before onDraw or resetCellsStatus, both of which index it up to mPasswordLength.
     */
    private ArrayList<PinCell> mCells = new ArrayList<PinCell>();
    private int mCurCellIndex = -1;  // 记录当前输入的cell的位置
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    private int mFilledSize = 0;
    private int mEmptySize = 0;
    private int mOutterLineSize = 0;
    private int mCellSize = 0;
    private int mCellToCellPadding = 0;
    private int mCellTextSize = 0;

    private Paint mPaintFilled = new Paint();
    private Paint mPaintEmpty = new Paint();
    private Paint mPaintNumber = new Paint();

    private int mColorFilled;
    private int mColorEmpty;
    private int mColorNumber;

    private int mDisplayNumberDuration;
    private int mPasswordErrorShakeDuration;
    private int mErrorShakeRepeatCount;
    private int mErrorShakeOffset;
    private ValueAnimator mAnimInputNumber;
    private ValueAnimator mAnimFirstPinDone;
    private ValueAnimator mAnimPasswordError;
    /**
     * Horizontal shift subtracted from the row's start x; the error shake drives it and
     * resetCellsStatus sets it back to 0.
     */
    private float mCellsMoveOffsetToStart;
    /**
     * Guards mAnimErrorExecuting, which is true from the start of the error sequence until the
     * shake ends and makes startInputAnimation ignore calls in between.
     */
    private Object mAnimErrorLock = new Object();
    private boolean mAnimErrorExecuting = false;

    /**
     * Represents a PinCell in the FourPinView
     */
    public class PinCell {
        public int cell_status = STATUS_CELL_EMPTY;
        public char cell_value = 0;
    }

    public FapFourPinView(Context context) {
        this(context, null);
    }

    public FapFourPinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FapFourPinView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Reads sizes, colors and timings from resources before building paints and animators, since
     * both use these values; no cells exist until setPasswordLength is called.
     */
    public FapFourPinView(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mResources = context.getResources();

        mFilledSize = mResources.getDimensionPixelSize(R.dimen.four_pin_filled_size);
        mEmptySize = mResources.getDimensionPixelSize(R.dimen.four_pin_empty_size);
        mOutterLineSize = mResources.getDimensionPixelSize(R.dimen.four_pin_outter_line_size);
        mCellSize = mResources.getDimensionPixelSize(R.dimen.four_pin_cell_size);
        mCellToCellPadding = mResources.getDimensionPixelSize(R.dimen.four_pin_cell_to_cell_padding);
        mCellTextSize = mResources.getDimensionPixelSize(R.dimen.four_pin_cell_text_size);
        mColorFilled = mResources.getColor(R.color.four_pin_filled, null);
        mColorEmpty = mResources.getColor(R.color.four_pin_empty, null);
        mColorNumber = mResources.getColor(R.color.four_pin_number, null);

        mDisplayNumberDuration = mResources.getInteger(R.integer.four_pin_display_number_duration);
        mPasswordErrorShakeDuration = mResources.getInteger(R.integer.four_pin_password_error_shake_duration);
        mErrorShakeRepeatCount = mResources.getInteger(R.integer.four_pin_password_error_shake_repeat_count);
        mErrorShakeOffset = mResources.getDimensionPixelSize(R.dimen.four_pin_password_error_shake_repeat_offset);

        mCellsMoveOffsetToStart = 0;

        initPaints();
        initAnimators();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Caches the size that onDraw uses to center the row.
        mViewWidth = w;
        mViewHeight = h;
    }

    private void initPaints() {
        initPaint(mPaintFilled, mColorFilled, Paint.Style.FILL, mOutterLineSize);
        initPaint(mPaintEmpty, mColorEmpty, Paint.Style.FILL, mOutterLineSize);
        initPaint(mPaintNumber, mColorNumber, Paint.Style.FILL, mOutterLineSize);
        // Only the number paint draws text, so only it gets the text size.
        mPaintNumber.setTextSize(mCellTextSize);
    }

    private void initPaint(Paint paint, int color, Paint.Style style, int strokeWidth) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(style);
    }

    public void initCells() {
        // Picks a cell size by length bucket: 4 to 6, 7 to 10, or 11 and up; lengths below 4 keep
        // the size read in the constructor.
        if (mPasswordLength >= 4 && mPasswordLength < 7) {
            mCellSize = mResources.getDimensionPixelSize(R.dimen.four_pin_cell_size_4_2_6);
        } else if (mPasswordLength >= 7 && mPasswordLength < 11) {
            mCellSize = mResources.getDimensionPixelSize(R.dimen.four_pin_cell_size_7_2_10);
        } else if (mPasswordLength >= 11) {
            mCellSize = mResources.getDimensionPixelSize(R.dimen.four_pin_cell_size_above_10);
        }

        // Appends one cell per position to the existing list.
        for (int i = 0; i < mPasswordLength; i++) {
            PinCell cell = new PinCell();
            mCells.add(cell);
        }
    }

    /**
     * set the length of the password.
     */
    public void setPasswordLength(int passwordLength) {
        // Stores the length before initCells, which uses it for both cell size and cell count,
        // then resets every cell to empty.
        mPasswordLength = passwordLength;
        initCells();
        resetCellsStatus();
    }

    /**
     * Returns the password length of the FourPinView.
     */
    public int getPasswordLength() {
        return mPasswordLength;
    }

    /**
     * Clear all pin codes in the FourPinView.
     */
    public void clearPins() {
        resetCellsStatus();
    }

    /**
     * Bind FourPinView with EditText.
     */
    public void bindEditText(EditText editText) {
        mEditText = editText;
    }

    private void resetCellsStatus() {
        for (int i = 0; i < mPasswordLength; i++) {
            mCells.get(i).cell_status = STATUS_CELL_EMPTY;
            mCells.get(i).cell_value = 0;
        }
        mCellsMoveOffsetToStart = 0;  // 动画使用的字段，确保回到正常位置
        mCurCellIndex = -1;  // 准备输入第一位密码
        // Clears the bound EditText only when it has text, so resetting an already empty field
        // fires no text change.
        if (null != mEditText) {
            if (0 != mEditText.getText().length()) {
                mEditText.setText("");  // 为了显式出现光标与圆点的动画
            }
        }
        invalidate();
    }

    /**
     * Maps a password onto the cells: earlier positions become dots, the last entered position
     * shows its digit unless isEncryptPassword is true or the visible-password setting is off, and
     * the rest become empty. For length 4 and "73", cell 0 is filled, cell 1 shows '3', cells 2
     * and 3 are empty and mCurCellIndex is 1; an empty password leaves every cell empty and the
     * index at -1.
     */
    private void updateCellsStatsAndValue(String password, boolean isEncryptPassword) {
        // 密码长度超出声明的密码长度，直接退出
        if (password.length() > mPasswordLength) {
            return;
        }

        // 无论从哪里设置密码，都要把length控制在PIN_CELL_COUNT之内
        int len = password.length();
        if (len > PIN_CELL_COUNT) {
            len = PIN_CELL_COUNT;
        }
        // Defaults to showing the digit when no context or resolver is available.
        boolean showCharEnable = true;
        Context context = getContext();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                showCharEnable = FapUtils.isVisiblePasswordEnabled(resolver);
            }
        }

        // Remembered so the input animation's end listener knows which cell to turn into a dot.
        mCurCellIndex = len - 1;
        int i = 0;
        for (; i < len; i++) {
            if (i == mCurCellIndex) {  // 数字输入动画，当前输入的cell会有密码显示与圆点的切换
                mCells.get(i).cell_status = (isEncryptPassword || !showCharEnable) ? STATUS_CELL_FILLED : STATUS_CELL_NUMBER;
                mCells.get(i).cell_value = password.charAt(mCurCellIndex);
            } else {
                mCells.get(i).cell_status = STATUS_CELL_FILLED;
                mCells.get(i).cell_value = 0;
            }
        }
        for (; i < mPasswordLength; i++) {
            mCells.get(i).cell_status = STATUS_CELL_EMPTY;
            mCells.get(i).cell_value = 0;
        }
    }

    /**
     * Call with the full current password after every change. Ending a running input animation
     * first runs its end listener, which turns the previous digit into a dot before the cells are
     * updated for the new text.
     */
    public void startInputAnimation(String password, boolean isEncryptPassword) {
        synchronized (mAnimErrorLock) {
            if (mAnimErrorExecuting) {
                return;
            }
        }
        if (mAnimInputNumber.isStarted()) {
            mAnimInputNumber.end();
        }
        updateCellsStatsAndValue(password, isEncryptPassword);
        // A full-length password plays the digit display, then the 200 ms pause whose end resets
        // the cells and clears the EditText.
        if (password.length() == mPasswordLength) {
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(mAnimFirstPinDone).after(mAnimInputNumber);
            animSet.start();
        } else {
            mAnimInputNumber.start();
        }
    }

    /**
     * Sets the flag first so input updates arriving during the sequence are dropped; the cells
     * show the password with its last digit visible, subject to the visible-password setting, then
     * the shake runs after the digit display, and the end of the shake resets everything and
     * clears the flag.
     */
    public void startPasswordErrorAnimation(String password) {
        synchronized (mAnimErrorLock) {
            mAnimErrorExecuting = true;
        }
        if (mAnimInputNumber.isStarted()) {
            mAnimInputNumber.end();
        }
        updateCellsStatsAndValue(password, false);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(mAnimPasswordError).after(mAnimInputNumber);
        animSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean isRTL = (LAYOUT_DIRECTION_RTL == getLayoutDirection());
        Log.d(TAG, "onDraw, isRTL = " + isRTL);
        // Centers the row: for width 400, cell size 40, padding 20 and length 4, the row spans
        // 40*4 + 20*3 = 220, so it starts at (400-220)/2 = 90, and the shake offset then moves it
        // left.
        float cellsXStart = (mViewWidth - (mCellSize * mPasswordLength + mCellToCellPadding * (mPasswordLength - 1))) / 2.0f - mCellsMoveOffsetToStart;
        float cellsYStart = (mViewHeight - mCellSize) / 2;

        for (int i = 0; i < mPasswordLength; i++) {
            PinCell cell = mCells.get(i);
            switch (cell.cell_status) {
                case STATUS_CELL_EMPTY:
                    // The center of cell i is the row start plus i steps of cell size plus
                    // padding, plus half a cell.
                    canvas.drawCircle(cellsXStart + (mCellSize + mCellToCellPadding) * i + mCellSize / 2, cellsYStart + mCellSize / 2, mEmptySize / 2, mPaintEmpty);
                    break;
                case STATUS_CELL_NUMBER:
                    Paint.FontMetrics textFM = mPaintNumber.getFontMetrics();
                    float textHeight = textFM.descent - textFM.ascent;
                    String num = String.valueOf(cell.cell_value);
                    float numWidth = mPaintNumber.measureText(num);
                    // Centers the digit horizontally by its measured width, and vertically by
                    // placing the baseline so the ascent-to-descent box sits in the middle of the
                    // cell.
                    canvas.drawText(num,
                            cellsXStart + (mCellSize + mCellToCellPadding) * i + ((float) mCellSize - numWidth) / 2,
                            cellsYStart + mCellSize - ((float) mCellSize - textHeight) / 2 - textFM.descent,
                            mPaintNumber);
                    break;
                case STATUS_CELL_FILLED:
                    canvas.drawCircle(cellsXStart + (mCellSize + mCellToCellPadding) * i + mCellSize / 2, cellsYStart + mCellSize / 2, mEmptySize / 2, mPaintEmpty);
                    canvas.drawCircle(cellsXStart + (mCellSize + mCellToCellPadding) * i + mCellSize / 2, cellsYStart + mCellSize / 2, mFilledSize / 2, mPaintFilled);
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initAnimators() {
        // Only its duration matters: its start redraws the new digit, and its end turns the cell
        // at mCurCellIndex into a dot.
        mAnimInputNumber = ValueAnimator.ofInt(mDisplayNumberDuration, 0);
        mAnimInputNumber.setDuration(mDisplayNumberDuration);
        mAnimInputNumber.setInterpolator(new LinearInterpolator());
        mAnimInputNumber.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (-1 != mCurCellIndex) {
                    mCells.get(mCurCellIndex).cell_status = STATUS_CELL_FILLED;
                    mCells.get(mCurCellIndex).cell_value = 0;
                }
                invalidate();
            }
        });

        // Acts as a 200 ms delay after the last digit shows, then clears the row.
        mAnimFirstPinDone = ValueAnimator.ofInt(0, 200);
        mAnimFirstPinDone.setDuration(200);
        mAnimFirstPinDone.setInterpolator(new LinearInterpolator());
        mAnimFirstPinDone.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetCellsStatus();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Shifts the row from 0 to mErrorShakeOffset and back, reversing on each repeat, so the
        // row swings left and returns; with a repeat count of R it runs R + 1 passes.
        mAnimPasswordError = ValueAnimator.ofFloat(0, mErrorShakeOffset);
        mAnimPasswordError.setDuration(mPasswordErrorShakeDuration);
        mAnimPasswordError.setInterpolator(new LinearInterpolator());
        mAnimPasswordError.setRepeatCount(mErrorShakeRepeatCount);
        mAnimPasswordError.setRepeatMode(ValueAnimator.REVERSE);
        mAnimPasswordError.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCellsMoveOffsetToStart = ((Float) animation.getAnimatedValue()).floatValue();
                invalidate();
            }
        });
        mAnimPasswordError.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Ends any input animation still running, which turns the visible digit into a dot
                // before the shake.
                if (mAnimInputNumber.isStarted()) {
                    mAnimInputNumber.end();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting also sets the offset back to 0, so the row ends centered.
                resetCellsStatus();
                synchronized (mAnimErrorLock) {
                    mAnimErrorExecuting = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }
}
