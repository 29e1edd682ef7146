/*
 * Draws a line chart of integer values on a grid. It has a left axis with dividerCount + 1 value
 * labels stepping by perValue, a row of column labels along the bottom, a title, and a blue
 * polyline through the values with ring markers on the interior points. Callers set the scale with
 * setMaxValue, the column labels with setBottomStr and the data with setValues. onLayout turns the
 * view size into the column width bottomGap and the row height leftGap, and onDraw reads only
 * those cached gaps, so a label or divider change shows only after the next layout pass.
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

public class StatisticsTiaoView extends View {
    private Paint mBorderPaint;
    private Paint circlePaint;
    private Paint mPathPaint;
    private Paint circleArrivalPaint;
    private Paint mArrivalPathPaint;
    private Paint circleBigPaint;

    /**
     * Top of the scale and the number of rows from zero to the top; the constructor overwrites
     * both from XML.
     */
    private int maxValue = 100;
    private int dividerCount = 10;
    private String title = "";

    /**
     * Starts from the defaults, 100 / 10 = 10, and is recomputed from the XML attributes in the
     * constructor; after that only setMaxValue or setPerValue change it. It divides every point's value,
     * so it must be nonzero.
     */
    private int perValue = maxValue / dividerCount;
    private TextPaint textPaint;
    private TextPaint textPaintBottom;

    /**
     * Row height: height / (dividerCount + 2). This leaves one row under the baseline for the
     * column labels and one above the top line for the title. The division is int / int, so 605 /
     * 12 stores 50.
     */
    private float leftGap;
    /**
     * Column width: width / (labels + 1), also int division, e.g. 1000 with 7 labels gives 125.
     * Label k and point k are centred at (k + 1) * bottomGap, so the grid spans bottomGap to width
     * - bottomGap.
     */
    private float bottomGap;

    private String[] bottomStr = new String[]{};

    private Path mPath;
    private Path mArrivalPath;

    /**
     * One value per column. Points beyond the number of labels fall to the right of the last
     * column.
     */
    private List<Integer> values = new ArrayList<>();

    /**
     * perValue uses integer division, so a max of 95 over 10 rows gives 9 and a top label of 90. A
     * dividerCount of 0 throws ArithmeticException. requestLayout makes onLayout recompute leftGap
     * for the new row count.
     */
    public void setMaxValue(int max, int dividerCount) {
        this.dividerCount = dividerCount;
        this.maxValue = max;
        perValue = maxValue / dividerCount;
        requestLayout();
        invalidate();
    }

    /**
     * Keeps the caller's list object and only requests layout; it makes no invalidate call.
     */
    public void setValues(List<Integer> values) {
        this.values = values;
        requestLayout();
    }

    public StatisticsTiaoView(Context context) {
        this(context, null);
    }


    /**
     * Changes only the row count; perValue and leftGap keep their old values until setMaxValue or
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
     * bottomGap depends on the label count but is recomputed only in onLayout, and this setter
     * requests neither layout nor redraw.
     */
    public void setBottomStr(String[] bottomStr) {
        this.bottomStr = bottomStr;
    }

    public StatisticsTiaoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsTiaoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the StatisticsView styleable by index: 0 max value, 1 divider count, 2 title, 3
        // line colour, 4 text colour. A missing attribute falls back to the default given here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatisticsView);
        maxValue = a.getInt(0, 100);
        dividerCount = a.getInt(1, 10);
        // Same integer division as setMaxValue; a divider-count attribute of 0 makes construction
        // throw.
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
        // Example: height 600 with 10 dividers gives leftGap 50, so the zero baseline sits at 600
        // - 50 = 550.
        bottomGap = getWidth() / (bottomStr.length + 1);
        leftGap = getHeight() / (dividerCount + 2);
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
        // With no column labels nothing at all is drawn, not even the title or the axes.
        if (bottomStr == null || bottomStr.length == 0)
            return;
        //画竖线
        canvas.drawLine(bottomGap, getHeight() - leftGap, bottomGap, leftGap, mBorderPaint);
        //文字高度
        float baseY = textPaintBottom.getFontMetrics().descent - textPaintBottom.getFontMetrics().ascent;
        //画横线
        canvas.drawLine(bottomGap, getHeight() - leftGap, getWidth() - bottomGap, getHeight() - leftGap
                , mBorderPaint);
        // Label i - 1 is centred on column i. Its baseline is height - leftGap / 2 plus half the
        // text height, which centres it in the band under the baseline.
        for (int i = 1; i <= bottomStr.length; i++) {
            // The second-to-last label is shifted 10 px right; with a single label this never
            // matches.
            if (i == bottomStr.length - 1) {
                canvas.drawText(bottomStr[i - 1], i * bottomGap - textPaintBottom.measureText(bottomStr[i - 1]) / 2 + 10, getHeight() - leftGap / 2 + baseY / 2, textPaintBottom);
            } else {
                canvas.drawText(bottomStr[i - 1], i * bottomGap - textPaintBottom.measureText(bottomStr[i - 1]) / 2, getHeight() - leftGap / 2 + baseY / 2, textPaintBottom);
            }
        }
        // The title starts at the left axis, with its baseline halfway up the top row.
        canvas.drawText(title, bottomGap, leftGap / 2, textPaint);
        // Row i gets the label perValue * (i - 1), centred in the left margin at bottomGap / 2,
        // and a grid line at height - i * leftGap. The label's y, (dividerCount + 2 - i) *
        // leftGap, meets that line when the height is a multiple of dividerCount + 2. With
        // perValue 10 and 10 dividers the labels run from 0 at the baseline to 100 at the top.
        for (int i = 1; i <= (dividerCount + 1); i++) {
            canvas.drawText((perValue * (i - 1)) + ""
                    , bottomGap / 2 - textPaint.measureText(perValue * (i - 1) + "") / 2
                    , (dividerCount + 2 - i) * leftGap + baseY / 2
                    , textPaint);
            canvas.drawLine(bottomGap, getHeight() - i * leftGap, getWidth() - bottomGap, getHeight() - i * leftGap
                    , mBorderPaint);
        }
        // Value v maps to y = (dividerCount + 1) * leftGap - v * leftGap / perValue. With leftGap
        // 50, perValue 10 and 10 dividers, 30 lands at 550 - 150 = 400, on the row labelled 30.
        // Resetting each frame drops points from an earlier list.
        mPath.reset();
        for (int i = 0; i < values.size(); i++) {
            if (i == 0) {
                mPath.moveTo(bottomGap, (dividerCount + 1) * leftGap - values.get(i) * leftGap / perValue);
            } else {
                mPath.lineTo((i + 1) * bottomGap, (dividerCount + 1) * leftGap - values.get(i) * leftGap / perValue);
            }
        }
        canvas.drawPath(mPath, mPathPaint);

        // Only interior points get markers. The 12 px white disc is drawn first so that the 6 px
        // blue dot on top stays visible, and the disc covers the line around each point. Both
        // radii are raw pixels, not dp.
        for (int i = 0; i < values.size(); i++) {
            if (i != 0 && i != values.size() - 1) {
                canvas.drawCircle((i + 1) * bottomGap, (dividerCount + 1) * leftGap - values.get(i) * leftGap / perValue, 12, circleBigPaint);
                canvas.drawCircle((i + 1) * bottomGap, (dividerCount + 1) * leftGap - values.get(i) * leftGap / perValue, 6, circlePaint);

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
