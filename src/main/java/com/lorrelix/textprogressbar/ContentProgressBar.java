/*
 * Draws a progress bar whose label, either text or a drawable, is centred in the primary color,
 * with the part left of the progress fraction painted in the accent color. In busy mode it instead
 * shows a rotating ring of gray bars. The label is rendered into an offscreen mask bitmap the size
 * of the padded content area, and that mask is only re-rendered when mLastProgress differs from
 * the current progress, so each setter sets mLastProgress to -1 to force a redraw. Busy mode runs
 * on a shared static Handler that reposts a StepRunnable every mUpdateGap milliseconds, and each
 * run advances mStep until busy mode ends. The mask is created lazily in onDraw, dropped on size
 * change and recycled on detach.
 */
package com.lorrelix.textprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class ContentProgressBar extends ProgressBar {

    /**
     * Gray channel values (0–255) for the brightest and darkest indicator bars; updateLog spreads
     * the range 170 - 51 = 119 over the bars.
     */
    private static final int DEFAULT_INDICATOR_LIGHT_COLOR = 170;
    private static final int DEFAULT_INDICATOR_COUNT = 10;
    private static final int DEFAULT_UPDATE_GAP = 200;
    private static final float DEFAULT_INDICATOR_HEIGHT_PROP = 0.6f;
    private static final float DEFAULT_INDICATOR_WIDTH_PROP = 0.7f;
    private static final int DEFAULT_INDICATOR_PADDING = 12;
    private static final int DEFAULT_INDICATOR_DARK_COLOR = 51;
    /**
     * Shared by every instance, and created by the first enableBusyMode(true) call; new Handler()
     * binds to the Looper of the calling thread.
     */
    private static Handler sHandler;
    private int mUpdateGap = DEFAULT_UPDATE_GAP;
    private int mIndicatorLightColor = DEFAULT_INDICATOR_LIGHT_COLOR;
    private int mIndicatorDarkColor = DEFAULT_INDICATOR_DARK_COLOR;
    private int mIndicatorCount = DEFAULT_INDICATOR_COUNT;
    private float mIndicatorHeightProp = DEFAULT_INDICATOR_HEIGHT_PROP;
    private float mIndicatorWidthProp = DEFAULT_INDICATOR_WIDTH_PROP;
    private int mIndicatorPadding = DEFAULT_INDICATOR_PADDING;
    private int mAccentColor;
    private int mPrimaryColor;
    private Paint mContentPaint;
    private PorterDuffXfermode mXferMode;
    private PorterDuffXfermode mClearMode;
    /**
     * Progress value the mask was last rendered for; -1 forces the next drawContent to re-render.
     */
    private int mLastProgress;
    private int mSavedProgress;
    private String mContentText;
    private Rect mContentBound;
    private Bitmap mMaskBitmap;
    private Canvas mMaskCanvas;
    /**
     * Exponent chosen so that mIndicatorCount raised to it equals light minus dark; with the
     * defaults it is ln 119 / ln 10 ≈ 2.0755.
     */
    private double mLog;
    private int mStep;
    private boolean mBusyMode;
    private boolean mProgressive;
    private boolean mPrimaryColorMutable;
    private Drawable mContentDrawable;

    /**
     * Holds the bar only weakly, so a callback queued on the static handler does not by itself
     * keep the view reachable; if the bar has been collected, the loop stops.
     */
    private static class StepRunnable implements Runnable {
        private WeakReference<ContentProgressBar> mReference;

        StepRunnable(ContentProgressBar progressBar) {
            mReference = new WeakReference<>(progressBar);
        }

        @Override
        public void run() {
            ContentProgressBar barBar = mReference.get();
            if (barBar != null) {
                // Reposts itself for as long as the bar's run() reports that busy mode is still
                // on.
                if (barBar.run()) {
                    sHandler.postDelayed(this, barBar.mUpdateGap);
                } else {
                    sHandler.removeCallbacks(this);
                }
            } else {
                sHandler.removeCallbacks(this);
            }
        }
    }

    private StepRunnable mStepRunnable;
    /**
     * Static, so a typeface set here is applied by the constructor to bars created afterwards;
     * existing bars keep their typeface.
     */
    private static Typeface mTypeFace;

    public static void setTypeFace(Typeface typeFace) {
        mTypeFace = typeFace;
    }

    public ContentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContentProgressBar);
        mContentText = a.getString(R.styleable.ContentProgressBar_text);
        mAccentColor = a.getColor(R.styleable.ContentProgressBar_accentColor, Color.MAGENTA);
        mPrimaryColor = a.getColor(R.styleable.ContentProgressBar_primaryColor, Color.BLACK);
        mProgressive = a.getBoolean(R.styleable.ContentProgressBar_progressive, false);
        mPrimaryColorMutable = a.getBoolean(R.styleable.ContentProgressBar_primaryColorMutable, true);
        // The default of 12 is a raw pixel value, because getDimension returns pixels.
        float textSize = a.getDimension(R.styleable.ContentProgressBar_textSize, 12);
        a.recycle();

        // getString returns null when the attribute is absent.
        if (TextUtils.isEmpty(mContentText)) {
            mContentText = "";
        }

        mContentPaint = new Paint();
        mContentPaint.setDither(true);
        mContentPaint.setAntiAlias(true);
        mContentPaint.setTextSize(textSize);
        mContentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Must come after setTextSize, because the bounds are measured with the paint's current
        // size.
        updateBound();

        mXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mClearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        setIndeterminate(false);
        if (mTypeFace != null) {
            setTypeface(mTypeFace);
        }
        // The only place mLog is computed; the indicator colors and count are fixed at their
        // defaults in this class.
        updateLog();
    }

    private void updateLog() {
        mLog = Math.log(mIndicatorLightColor - mIndicatorDarkColor) / Math.log(mIndicatorCount);
    }

    public void enableBusyMode(boolean enable) {
        // Saves the current progress and zeroes it, then starts the step loop at rotation 0;
        // enabling again while already busy only invalidates.
        if (enable && !mBusyMode) {
            mStep = 0;
            mBusyMode = true;
            mSavedProgress = getProgress();
            setProgress(0);
            if (sHandler == null) {
                sHandler = new Handler();
            }
            if (mStepRunnable == null) {
                mStepRunnable = new StepRunnable(this);
            }
            sHandler.post(mStepRunnable);
        } else if (!enable && mBusyMode) {
            // Restores the saved progress, and sets -1 so the mask is re-rendered, since it was
            // not maintained while busy.
            mBusyMode = false;
            // Removes only this bar's runnable; other bars sharing sHandler keep running.
            sHandler.removeCallbacks(mStepRunnable);
            setProgress(mSavedProgress);
            mLastProgress = -1;
        }
        invalidate();
    }

    public boolean isBusyModel() {
        return mBusyMode;
    }

    public void setTypeface(Typeface typeface) {
        mContentPaint.setTypeface(typeface);
        updateBound();
    }

    public void setText(String text) {
        mContentText = text;
        // Non-empty text replaces any drawable, while null or empty text keeps it; with neither,
        // updateBound keeps the previous bounds.
        if (!TextUtils.isEmpty(mContentText)) {
            mContentDrawable = null;
        }
        updateBound();
    }

    public void setDrawable(Drawable resDrawable) {
        mContentDrawable = resDrawable;
        // Clearing the text makes updateBound and drawContent take the drawable branch.
        mContentText = "";
        updateBound();
    }

    public void setText(int res) {
        setText(getContext().getString(res));
    }

    public void setAccentColor(int res) {
        // Takes a color resource id, not a color value.
        mAccentColor = getResources().getColor(res);
        mLastProgress = -1;
        invalidate();
    }

    public void setPrimaryColor(int res) {
        // When the primaryColorMutable attribute is false, calls are ignored.
        if (mPrimaryColorMutable) {
            mPrimaryColor = getResources().getColor(res);
            mLastProgress = -1;
            invalidate();
        }
    }

    private void updateBound() {
        if (mContentBound == null) {
            mContentBound = new Rect();
        }
        if (!TextUtils.isEmpty(mContentText)) {
            mContentPaint.getTextBounds(mContentText, 0, mContentText.length(), mContentBound);
        } else if (mContentDrawable != null) {
            // The drawable branch measures a fixed two-character string and keeps a square of its
            // smaller side.
            mContentPaint.getTextBounds("暂停", 0, 2, mContentBound);
            int size = Math.min(mContentBound.width(), mContentBound.height());
            mContentBound.set(0, 0, size, size);
        }
        mLastProgress = -1;
        invalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Progress only changes on progressive bars; otherwise calls are ignored, including the
        // ones enableBusyMode makes.
        if (mProgressive) {
            super.setProgress(progress);
            invalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mBusyMode) {
            drawContent(canvas);
        }

        if (mBusyMode && mMaskBitmap != null) {
            int left = mIndicatorPadding;
            int top = mIndicatorPadding;
            // Indicator area is the mask minus the padding on each side, so a 200x100 mask gives a
            // 176x76 box, which drawIndicators then squares to 76x76.
            int width = mMaskBitmap.getWidth() - mIndicatorPadding * 2;
            int height = mMaskBitmap.getHeight() - mIndicatorPadding * 2;
            drawIndicators(canvas, mContentPaint, left, top, width, height);
        }

        // The first draw has no mask, so nothing appears until this creates one and invalidates,
        // which schedules a second draw that renders into it.
        if (mMaskBitmap == null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            if (width > 0 && height > 0) {
                if (mMaskBitmap == null || mMaskBitmap.isRecycled()) {
                    mMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    mMaskCanvas = new Canvas(mMaskBitmap);
                    mLastProgress = -1;
                    invalidate();
                }
            }
        }
    }

    private void drawContent(Canvas canvas) {
        if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
            // An unchanged progress reuses the cached mask.
            if (mLastProgress != getProgress()) {
                // 首先清空缓存位图
                mContentPaint.setXfermode(mClearMode);
                // CLEAR empties the mask, the content is drawn, and the SRC_IN rectangle recolors
                // only existing content pixels, so label pixels left of toX turn accent and the
                // rest stay primary.
                mMaskCanvas.drawPaint(mContentPaint);
                mContentPaint.setXfermode(null);

                //绘制文案
                mContentPaint.setColor(mPrimaryColor);

                // Places the text baseline so the centre of its bounds lands on the mask centre;
                // for a 200x100 mask and bounds (0,-20,80,4), centerX 40 and centerY -8 give left
                // 60 and top 58.
                float left = mMaskBitmap.getWidth() / 2f - mContentBound.centerX();
                float top = mMaskBitmap.getHeight() / 2f - mContentBound.centerY();

                if (!TextUtils.isEmpty(mContentText)) {
                    mMaskCanvas.drawText(mContentText, left, top, mContentPaint);
                } else if (mContentDrawable != null) {
                    int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                    int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
                    // Square side is the content height minus the padding on both sides, centred
                    // horizontally.
                    int size = height - mIndicatorPadding * 2;
                    Rect bounds = new Rect();
                    bounds.set((width - size) / 2,
                            mIndicatorPadding,
                            (width - size) / 2 + size,
                            mIndicatorPadding + size);
                    mContentDrawable.setBounds(bounds);
                    mContentDrawable.draw(mMaskCanvas);
                }

                //绘制进度
                mContentPaint.setXfermode(mXferMode);
                mContentPaint.setColor(mAccentColor);
                // For example, a 200-pixel mask at progress 30 of 100 gives toX = 60.
                float toX = mMaskBitmap.getWidth() * getProgress() * 1f / getMax();
                mMaskCanvas.drawRect(0, 0, toX, mMaskBitmap.getHeight(), mContentPaint);
            }

            //绘制到view
            mLastProgress = getProgress();
            canvas.drawBitmap(mMaskBitmap, 0, 0, null);
            // Reset because the same paint is also used by drawIndicators.
            mContentPaint.setXfermode(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The next onDraw creates a mask matching the new size.
        mMaskBitmap = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After reattachment, the null mask makes the next onDraw create a fresh one.
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
    }

    private void drawIndicators(Canvas canvas, Paint paint, int tx, int ty, int width, int height) {
        // Shrinks the longer side to the shorter one and centres the resulting square inside the
        // box.
        if (width > height) {
            tx += (int)((width - height) / 2f);
            width = height;
        } else if (height > width) {
            ty += (int)((height - width) / 2f);
            height = width;
        }
        // or is the outer radius, ir the bar length, ro the radius where bars end, and iw a share
        // of the circumference at ro; a 76 box gives 38, 22.8, 15.2, about 6.69, with trans 36
        // degrees.
        float or = width / 2f;
        float ir = or * mIndicatorHeightProp;
        float ro = or - ir;
        float iw = (float)(Math.PI * 2 * ro * mIndicatorWidthProp / mIndicatorCount);
        float trans = 360f / mIndicatorCount;

        int saveCount = canvas.save();
        canvas.translate(tx + width / 2f, ty + height / 2f);
        // Rotating the whole ring by mStep slots moves the brightest bar one position per step.
        canvas.rotate(mStep * trans, 0f, 0f);
        for (int i = 0; i < mIndicatorCount; i++) {
            // Brightness falls with i: 170 at i = 0 and 170 - 95.6, about 74, at i = 9 with the
            // defaults.
            int value = (int)(mIndicatorLightColor - Math.pow(i, mLog));
            paint.setColor(Color.argb(255, value, value, value));
            int count = canvas.save();
            // Puts the bar's top at the outer edge, so it extends ir inward to radius ro; a corner
            // radius of iw/2 gives it capsule ends.
            canvas.translate(0f, -or);
            canvas.drawRoundRect(new RectF(-iw / 2f, 0f, iw / 2f, ir), iw / 2f, iw / 2f, paint);
            canvas.restoreToCount(count);
            // Applied after the restore so each bar sits trans degrees past the previous one.
            canvas.rotate(trans, 0f, 0f);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * In milliseconds, because it is passed to postDelayed, and it takes effect at the next
     * repost.
     */
    public void setUpdateGap(int updateGap) {
        mUpdateGap = updateGap;
    }

    /**
     * @return 是否继续执行
     */
    private boolean run() {
        // Wraps at the bar count, so with 10 bars the step goes 9, then 10, which is reset to 0;
        // the return value tells StepRunnable whether to repost.
        mStep++;
        if (mStep == mIndicatorCount) {
            mStep = 0;
        }
        invalidate();
        return mBusyMode;
    }
}
