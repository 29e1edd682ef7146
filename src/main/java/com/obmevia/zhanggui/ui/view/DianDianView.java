/*
 * Draws a row of translucent dots with a white dot marking progress, a float that may fall between
 * positions. When progress passes the last dot, a second white dot wraps in at the start. Size is
 * taken in onMeasure. Both setters call postInvalidate, so they can be called off the UI thread.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DianDianView extends View {

	private int bgColor;

	private int width;
	private int height;
	private int count = 3;
	private float space = 10;
	private Paint paint ;
	private float progress=0;
	private Paint paint2;
	public DianDianView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgColor = Color.parseColor("#00000000");
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#55000000"));
		paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(Color.parseColor("#ffffffff"));
	}

	public void setCount(int count){
		// Zero becomes 1 so onDraw never divides by zero.
		this.count = count == 0 ? 1 : count;
		postInvalidate();
	}
	
	public void setProgress(float progress){
		this.progress = progress;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(bgColor);
		// The dot diameter is the per-dot width capped by the height, and the radius subtracts
		// half the gap. For width 300, height 40 and count 3: s is 100, capped to 40; r is 15; wz
		// is about 96.7; the first centre is at about 48.3.
		float s = width * 1f / count;
		s = s < height ? s : height;
		
		float r = s/2 - space/2;
		float wz = 1f * (width - space) / count;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle( i*wz+ wz/2, height*1f / 2, r, paint);
		}
		
		canvas.drawCircle( progress*wz+ wz/2, height*1f / 2, r, paint2);
		
		// With count 3 and progress 2.5, the main dot sits past the last slot and the wrap dot
		// sits at -0.5 slots. The marker seems to slide off the right edge and back in from the
		// left.
		if(progress > count-1){
			canvas.drawCircle( (progress-count)*wz+ wz/2, height*1f / 2, r, paint2);
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = getMeasuredHeight();
		width = getMeasuredWidth();

	}

}
