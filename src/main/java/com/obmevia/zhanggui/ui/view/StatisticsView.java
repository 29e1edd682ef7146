/*
 * Draws a two-series line chart of float values. A blue series from values and a red one from
 * arrivalValues share one grid, one left axis labelled in steps of perValue, and one row of column
 * labels. onLayout derives four values from the view size: the column width bottomGap, the label
 * band leftGap, the row height perGap and the offset topGap, keeping topGapBlank pixels free above
 * the top label. onDraw reads only those cached values. Scale and data arrive through setMaxValue,
 * setBottomStr and setValues, and nothing is drawn until at least one column label is set.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticsView extends View {
    private Paint mBorderPaint;
    private Paint circlePaint;
    private Paint mPathPaint;
    private Paint circleArrivalPaint;
    private Paint mArrivalPathPaint;
    private Paint circleBigPaint;

    /**
     * Top of the scale and the number of rows between zero and the top; the constructor overwrites
     * both from XML.
     */
    private int maxValue = 100;
    private int dividerCount = 10;
    private String title = "";

    /**
     * Computed from the defaults, 100 / 10 = 10. The XML attributes, setMaxValue and setPerValue
     * update it. It must be nonzero because every point's value is
     * divided by it.
     */
    private int perValue = maxValue / dividerCount;
    private TextPaint textPaint;
    private TextPaint textPaintBottom;

    /**
     * Height of the band under the baseline that holds the column labels: height / (dividerCount +
     * 2), int division, so 600 px with 10 dividers gives 50.
     */
    private float leftGap;
    /**
     * Column width: width / (labels + 1), int division. Point k of either series and label k are
     * centred at (k + 1) * bottomGap.
     */
    private float bottomGap;

    private String[] bottomStr = new String[]{};

    private Path mPath;
    private Path mArrivalPath;

    /**
     * Blue series. Point k is drawn over column label k; it need not have the same length as
     * arrivalValues.
     */
    private List<Float> values = new ArrayList<>();
    private List<Float> arrivalValues = new ArrayList<>();

    /**
     * Set in onLayout to perGap - leftGap. Every y formula subtracts it and leftGap and adds
     * topGapBlank, which together reduce to an offset measured up from the baseline.
     */
    private float topGap = 0;
    /**
     * A fixed 30 px (not dp) kept empty above the top value label; the left axis ends here.
     */
    private float topGapBlank = 30;
    /**
     * Row height: (height - leftGap - topGapBlank) / dividerCount, float division. The default 10
     * lasts only until the first layout.
     */
    private float perGap = 10;

    /**
     * perValue uses integer division, so a max of 95 over 10 rows gives 9; a dividerCount of 0
     * throws ArithmeticException. requestLayout makes onLayout recompute leftGap, perGap and
     * topGap for the new row count.
     */
    public void setMaxValue(int max, int dividerCount) {
        this.dividerCount = dividerCount;
        this.maxValue = max;
        perValue = maxValue / dividerCount;
        requestLayout();
        invalidate();
    }

    /**
     * Keeps both list objects as given and only requests layout. A null for either list makes
     * onDraw throw when it calls size().
     */
    public void setValues(List<Float> values, List<Float> arrivaValues) {
        this.values = values;
        this.arrivalValues = arrivaValues;
        requestLayout();
    }

    public StatisticsView(Context context) {
        this(context, null);
    }


    /**
     * Changes only the row count; perValue and the gaps keep their old values until setMaxValue or
     * the next layout.
     */
    public void setDividerCount(int dividerCount) {
        this.dividerCount = dividerCount;
    }

    /**
     * Replaces the step without changing maxValue and without requesting layout or redraw.
     */
    public void setPerValue(int perValue) {
        this.perValue = perValue;
    }

    /**
     * bottomGap is recomputed from the label count only in onLayout, and this setter requests
     * neither layout nor redraw.
     */
    public void setBottomStr(String[] bottomStr) {
        this.bottomStr = bottomStr;
    }

    public StatisticsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the StatisticsView styleable by index: 0 max value, 1 divider count, 2 title, 3
        // line colour, 4 text colour, each with the default shown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatisticsView);
        maxValue = a.getInt(0, 100);
        dividerCount = a.getInt(1, 10);
        perValue = maxValue / dividerCount;
        title = a.getString(2);
        // getString returns null for a missing attribute; the empty string keeps drawText from
        // receiving null.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        int lineColor = a.getColor(3, ColorUtils.getPopBaGray());
        int valColor = a.getColor(4, ColorUtils.getCommonGray());
        mBorderPaint = new Paint();
        circlePaint = new Paint();
        mPathPaint = new Paint();
        circleArrivalPaint = new Paint();
        mArrivalPathPaint = new Paint();
        circleBigPaint = new Paint();

        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(lineColor);
        mBorderPaint.setStrokeWidth(1f);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mPathPaint.setAntiAlias(true);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setColor(ColorUtils.getBlue());
        mPathPaint.setStrokeWidth(4f);

        mArrivalPathPaint.setAntiAlias(true);
        mArrivalPathPaint.setStyle(Paint.Style.STROKE);
        mArrivalPathPaint.setColor(ColorUtils.getRed());
        mArrivalPathPaint.setStrokeWidth(4f);

        textPaint = new TextPaint();
        textPaint.setColor(valColor);
        textPaint.setTextSize(dip2px(getContext(), 8));
        textPaint.setAntiAlias(true);

        textPaintBottom = new TextPaint();
        textPaintBottom.setColor(valColor);
        textPaintBottom.setTextSize(dip2px(getContext(), 8));
        textPaintBottom.setAntiAlias(true);

        mPath = new Path();
        mArrivalPath = new Path();

        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(ColorUtils.getBlue());
        circlePaint.setAntiAlias(true);
        circleBigPaint.setStyle(Paint.Style.FILL);
        circleBigPaint.setColor(ColorUtils.getWhite());
        circleBigPaint.setAntiAlias(true);
        circleArrivalPaint.setStyle(Paint.Style.FILL);
        circleArrivalPaint.setColor(ColorUtils.getRed());
        circleArrivalPaint.setAntiAlias(true);
        // The TypedArray goes back to the framework here and must not be read afterwards.
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: height 600 with 10 dividers gives leftGap 600 / 12 = 50, perGap (600 - 50 - 30)
        // / 10 = 52 and topGap 2. The baseline then sits at 550 and the top of the scale at 30,
        // ten rows of 52 apart.
        bottomGap = getWidth() / (bottomStr.length + 1);
        leftGap = getHeight() / (dividerCount + 2);
        perGap = (getHeight() - leftGap - topGapBlank) / dividerCount;
        topGap = perGap - leftGap;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure has already set a size. The branches below only override it, so when
        // neither side is EXACTLY that size is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //宽高都是固定值时直接取，否则以固定的一边取正方形
        if (widthModel == MeasureSpec.EXACTLY && heightModel == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, heightSize);
        } else if (widthModel == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, widthSize);
        } else if (heightModel == MeasureSpec.EXACTLY) {
            setMeasuredDimension(heightSize, heightSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without column labels nothing is drawn. Past this check, the left axis runs from the
        // baseline at height - leftGap up to topGapBlank, and the bottom axis from bottomGap to
        // width - bottomGap.
        if (bottomStr == null || bottomStr.length == 0)
            return;
        //画竖线
        canvas.drawLine(bottomGap, getHeight() - leftGap, bottomGap, topGapBlank, mBorderPaint);
        //文字高度
        float baseY = textPaintBottom.getFontMetrics().descent - textPaintBottom.getFontMetrics().ascent;
        //画横线
        canvas.drawLine(bottomGap, getHeight() - leftGap, getWidth() - bottomGap, getHeight() - leftGap
                , mBorderPaint);
        // Label i - 1 is centred on column i, with its baseline half a band plus half the text
        // height below the baseline.
        for (int i = 1; i <= bottomStr.length; i++) {
            // The second-to-last label is shifted 10 px right; with a single label this never
            // matches.
            if (i == bottomStr.length - 1) {
                canvas.drawText(bottomStr[i - 1], i * bottomGap - textPaintBottom.measureText(bottomStr[i - 1]) / 2 + 10, getHeight() - leftGap / 2 + baseY / 2, textPaintBottom);
            } else {
                canvas.drawText(bottomStr[i - 1], i * bottomGap - textPaintBottom.measureText(bottomStr[i - 1]) / 2, getHeight() - leftGap / 2 + baseY / 2, textPaintBottom);
            }
        }
        // The title starts at the left axis with its baseline at perGap / 2, e.g. 26 px for 52 px
        // rows.
        canvas.drawText(title, bottomGap, perGap / 2, textPaint);
        // Label i shows perValue * (i - 1). Because perGap fills the height between leftGap and
        // topGapBlank, its y reduces to height - leftGap - (i - 1) * perGap + baseY / 2. With the
        // numbers above, label 0 is centred on the baseline at 550 and label 100 on 30.
        for (int i = 1; i <= (dividerCount + 1); i++) {
            if (i == (dividerCount + 1)) {
                canvas.drawText((perValue * (i - 1)) + ""
                        , bottomGap / 2 - textPaint.measureText(perValue * (i - 1) + "") / 2
                        , (dividerCount + 2 - i) * perGap + baseY / 2 - leftGap - topGap + topGapBlank
                        , textPaint);
            } else {
                canvas.drawText((perValue * (i - 1)) + ""
                        , bottomGap / 2 - textPaint.measureText(perValue * (i - 1) + "") / 2
                        , (dividerCount + 2 - i) * perGap + baseY / 2 - leftGap - topGap + topGapBlank

                        , textPaint);
            }
            // Line i is drawn at height - leftGap - i * perGap, which is the height of value
            // perValue * i and one row above label i. Value 0 is covered by the bottom axis drawn
            // earlier. With the numbers above, i = 1 gives 498, the level of the value 10.
            if (i == (dividerCount + 1)) {
                canvas.drawLine(bottomGap, getHeight() - i * perGap - leftGap, getWidth() - bottomGap, getHeight() - i * perGap - leftGap
                        , mBorderPaint);
            } else {
                canvas.drawLine(bottomGap, getHeight() - i * perGap - leftGap, getWidth() - bottomGap, getHeight() - i * perGap - leftGap
                        , mBorderPaint);
            }
        }
        // Each y reduces to height - leftGap - v * perGap / perValue, measured up from the
        // baseline. For example, 25.5 with perGap 52 and perValue 10 lies 132.6 px above 550, at
        // 417.4. Resetting each frame drops points from an earlier list.
        mPath.reset();
        for (int i = 0; i < values.size(); i++) {
            if (i == 0) {
                mPath.moveTo(bottomGap, (dividerCount + 1) * perGap - values.get(i) * perGap / perValue - leftGap - topGap + topGapBlank);
            } else {
                mPath.lineTo((i + 1) * bottomGap, (dividerCount + 1) * perGap - values.get(i) * perGap / perValue - leftGap - topGap + topGapBlank);
            }
        }
        canvas.drawPath(mPath, mPathPaint);

        // The red series uses the same mapping; it is drawn after the blue path, so it covers it
        // wherever they overlap.
        mArrivalPath.reset();
        for (int i = 0; i < arrivalValues.size(); i++) {
            if (i == 0) {
                mArrivalPath.moveTo(bottomGap, (dividerCount + 1) * perGap - arrivalValues.get(i) * perGap / perValue - leftGap - topGap + topGapBlank);
            } else {
                mArrivalPath.lineTo((i + 1) * bottomGap, (dividerCount + 1) * perGap - arrivalValues.get(i) * perGap / perValue - leftGap - topGap + topGapBlank);
            }
        }
        canvas.drawPath(mArrivalPath, mArrivalPathPaint);

        // Markers come after both paths, so they sit above both lines, and only interior points
        // get one. Each 12 px white disc is drawn before its 6 px dot so the dot stays visible.
        for (int i = 0; i < values.size(); i++) {
            if (i != 0 && i != values.size() - 1) {
                canvas.drawCircle((i + 1) * bottomGap, (dividerCount + 1) * perGap - values.get(i) * perGap / perValue - leftGap - topGap + topGapBlank, 12, circleBigPaint);
                canvas.drawCircle((i + 1) * bottomGap, (dividerCount + 1) * perGap - values.get(i) * perGap / perValue - leftGap - topGap + topGapBlank, 6, circlePaint);

            }
        }
        // The red markers come last and cover a blue marker at the same spot.
        for (int i = 0; i < arrivalValues.size(); i++) {
            if (i != 0 && i != arrivalValues.size() - 1) {
                canvas.drawCircle((i + 1) * bottomGap, (dividerCount + 1) * perGap - arrivalValues.get(i) * perGap / perValue - leftGap - topGap + topGapBlank, 12, circleBigPaint);
                canvas.drawCircle((i + 1) * bottomGap, (dividerCount + 1) * perGap - arrivalValues.get(i) * perGap / perValue - leftGap - topGap + topGapBlank, 6, circleArrivalPaint);

            }
        }

    }

    /***
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel: 8 dp at
        // density 1.33 is 10.64, plus 0.5 gives 11.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
