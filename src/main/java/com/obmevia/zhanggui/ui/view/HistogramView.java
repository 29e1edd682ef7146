/*
 * Draws a bar chart: a left axis with tick labels from 0 up in perValue steps, grid lines, one
 * bottom label per bottomStr entry with a smaller "日" beneath it, and for each list value a grey
 * full-height track overlaid by a yellow bar scaled to that value. Callers set the scale with
 * setMaxValue, the labels with setBottomStr and the values with setBarLists. onLayout turns the
 * view size, label count and dividerCount into the spacing fields that onDraw reads, so bottomStr
 * must be set before layout.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class HistogramView extends View {

    /**
     * 该类用于描述每个柱的信息，用于数据的传递
     */
    public class Bar {
        public int id;
        public int color;
        public float ratio;
        public String bootomText;
        public String topText;

        public Bar(int id, float ratio, int color, String bottomText, String topText) {
            this.id = id;
            this.ratio = ratio;
            this.color = color;
            this.bootomText = bottomText;
            this.topText = topText;
        }
    }

    private Context mContext;
    private Paint mPaint, mBorderPaint;
    private List<Integer> mBarLists;
    /**
     * In the code, bottomGap is the horizontal column spacing and leftGap the band kept below the
     * bottom axis; onLayout recomputes both.
     */
    private float bottomGap,leftGap;//底部与左侧预留高度
    private String[] bottomStr= new String[0];
    private TextPaint textPaint,textPaintBottom,textPaintBottom1;
    /**
     * perGap is the pixel height of one division, and topGap is perGap minus leftGap.
     */
    private float  topGap = 0,perGap = 10;// 上方预留值，并且尝试底部对齐
    private int dividerCount = 10;//柱状图最大划分个数
    private int maxValue = 100;//柱状图中最大值
    private int perValue = maxValue/dividerCount;//单个划分代表的值



    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 使用方法：
     * 1.setMaxValue()        实现最大梯形的值，以及划分个数
     * 2.setBarLists()        传入List ,实现图像绘制
     */
    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData(attrs);
    }

    /**
     * dividerCount must not be 0, or the division throws ArithmeticException.
     */
    public void setMaxValue(int maxValue1,int dividerCount1) {
        dividerCount = dividerCount1;
        maxValue = maxValue1;
        // Integer division truncates: setMaxValue(95, 10) gives perValue 9, so the top tick reads
        // 90.
        perValue = maxValue/dividerCount;
        requestLayout();
        invalidate();
    }
    private void initData(AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBarLists = new ArrayList<>();

        // Both colours are read from the StatisticsView styleable by index, with ColorUtils
        // defaults when absent.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.StatisticsView);
        int lineColor = ta.getColor(3, ColorUtils.getPopBaGray());
        int textColor = ta.getColor(4, ColorUtils.getCommonGray());
        ta.recycle();


        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(lineColor);
        mBorderPaint.setStrokeWidth(1);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        // 初始化文字绘制
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(dip2px(getContext(),8));
        textPaint.setAntiAlias(true);

        textPaintBottom = new TextPaint();
        textPaintBottom.setColor(textColor);
        textPaintBottom.setTextSize(dip2px(getContext(),8));
        textPaintBottom.setAntiAlias(true);

        textPaintBottom1 = new TextPaint();
        textPaintBottom1.setColor(textColor);
        textPaintBottom1.setTextSize(dip2px(getContext(),6));
        textPaintBottom1.setAntiAlias(true);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //这里进行绘制预备工作
        bottomGap = getWidth()/(bottomStr.length+1);
        leftGap = getHeight()/(dividerCount+2);
        perGap = (getHeight()-leftGap)/dividerCount;
        topGap = perGap-leftGap;
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 设置底部文字，必须在实例化里调用
     */
    public void setBottomStr(String[] bottomStr) {
        this.bottomStr = bottomStr;
    }

    /**
     * 类外传入柱状图列表
     */
    public void setBarLists(List<Integer> barLists) {
        mBarLists = barLists;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // When neither dimension is EXACTLY, no branch runs and the size from super.onMeasure
        // stands; one exact dimension makes the view square.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // 两个都是明确值
            setMeasuredDimension(widthSize, heightSize);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            // 如果宽度是具体长度，则宽高都设置为width
            setMeasuredDimension(widthSize, widthSize);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // 如果高度是具体长度，则宽高都设置为height
            setMeasuredDimension(heightSize, heightSize);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Every x position is shifted right by 30px, leaving room for tick labels centred at
        // (bottomGap+30)/2.
        int pianyiLiang = 30;//偏移量

        //绘制左侧竖线
        canvas.drawLine(bottomGap+pianyiLiang, getHeight()-leftGap, bottomGap+pianyiLiang, 0, mBorderPaint);

        //textPaintBottom 的字体高度
        float fontHeight = textPaintBottom.getFontMetrics().descent - textPaintBottom.getFontMetrics().ascent;

        //绘制底部线
        canvas.drawLine(bottomGap+pianyiLiang, getHeight()-leftGap, getWidth()-bottomGap, getHeight()-leftGap, mBorderPaint);
        //绘制底部日期
        for (int i = 1; i <= bottomStr.length; i++) {
            // Label i is centred on x = i*bottomGap+30, the column where bar i-1 starts; the "日"
            // reuses the label's start x.
            canvas.drawText(bottomStr[i-1], i* bottomGap - textPaintBottom.measureText(bottomStr[i-1])/2+pianyiLiang, getHeight()-leftGap/2+ fontHeight/2-15, textPaintBottom);
            canvas.drawText("日", i* bottomGap - textPaintBottom.measureText(bottomStr[i-1])/2+pianyiLiang, getHeight()-leftGap/2+ fontHeight-5, textPaintBottom1);
        }

        //绘制左侧刻度和横线
        for(int i =1;i<=dividerCount+1;i++){
            if(i==dividerCount+1){
                // For the top label this formula puts the baseline about half a font height below
                // the view top, so it is shifted 10px further down.
                canvas.drawText((perValue*(i-1))+"", (bottomGap+pianyiLiang)/2- textPaint.measureText((perValue*(i-1))+"")/2, (dividerCount+2-i) * perGap + fontHeight/2-leftGap-topGap+10, textPaint);
            }else{
                canvas.drawText((perValue*(i-1))+"", (bottomGap+pianyiLiang)/2- textPaint.measureText((perValue*(i-1))+"")/2, (dividerCount+2-i) * perGap + fontHeight/2-leftGap-topGap, textPaint);
            }
            if(i==dividerCount+1){
                // Grid line i lies i*perGap above the bottom axis; on the last pass its right end
                // is lowered by topGap.
                canvas.drawLine(bottomGap+pianyiLiang, getHeight()-i* perGap  - leftGap , getWidth()-bottomGap+pianyiLiang, getHeight()-i* perGap - leftGap +topGap, mBorderPaint);
                float tmp_Y = getHeight()-i* perGap - leftGap +topGap;
            }else{
                canvas.drawLine(bottomGap+pianyiLiang, getHeight()-i* perGap  - leftGap , getWidth()-bottomGap+pianyiLiang, getHeight()-i* perGap - leftGap, mBorderPaint);
            }


        }



        mPaint.setTextSize(sp2Px(mContext, 11));
        mPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        int textHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);

        int barCounts = mBarLists.size();
        // Bars and tracks are as wide as the digit "1" in the 8dp label paint.
        int perBarLength = (int) textPaintBottom.measureText("1");
        //绘制条灰状
        for (int i = 0; i < barCounts; i++) {
            float x1 = (int) (bottomGap * (i+1)) +pianyiLiang;
            float x2 = x1 + perBarLength;
            // Tracks always span from the view top to the bottom axis; the yellow bars in the next
            // loop overlay them.
            float y1 =  (int) (getHeight()-leftGap);
            float y2 =  0;

            int rx = 10;
            int ry = 10;
            RectF rectf1 = new RectF(x1, y2, x2, y1);
            // 生成该区域
            mPaint.setColor(ColorUtils.getGrey());
            canvas.drawRoundRect(rectf1, rx, ry, mPaint);
        }

        //绘制条状
        for (int i = 0; i < barCounts; i++) {
            int tmp_v = mBarLists.get(i);
            float x1 = (int) (bottomGap * (i+1)) +pianyiLiang;
            float x2 = x1 + perBarLength;
            float y1 = (int) (getHeight()-leftGap);
            // dividerCount*perGap equals the bottom axis y, so the bar rises value/perValue
            // divisions: value 50, perValue 10, perGap 44 gives 440-220 = 220, a 220px bar.
            float y2 = dividerCount*perGap -  (tmp_v*perGap)/perValue;

            int rx = 10;
            int ry = 10;
            RectF rectf = new RectF(x1, y2, x2, y1);
            // 生成该区域
            mPaint.setColor(ColorUtils.getpopYellow());
            canvas.drawRoundRect(rectf, rx, ry, mPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * UNSPECIFIED falls through to default and keeps defaultSize; AT_MOST 300 with default 200
     * gives 200.
     */
    public static int getSizeFromMeasureSpec(int measureSpec, int defaultSize) {
        int size = defaultSize;
        int model = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);
        switch (model) {
            case MeasureSpec.EXACTLY:
                size = value;
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(defaultSize, value);
                break;
            case MeasureSpec.UNSPECIFIED:

            default:
                break;
        }
        return size;
    }
    /**
     * 文字大小转换
     */
    public static float sp2Px(Context context, float sp) {
        // scaledDensity of the default display includes the user's font scale.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        return (sp * metrics.scaledDensity);
    }
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values: 6dp at density 2.75 is 16.5, giving
        // 17.
        return (int) (dipValue * scale + 0.5f);
    }
}
