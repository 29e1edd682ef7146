/*
 * Draws a background ring, an arc clockwise from the top for the progress, and the percent value
 * centred inside.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比（0~100）
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Values outside 0 to 100 are clamped, so 150 shows as 100%.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getWidth() / 12f;
		// Example: a 120 by 120 view gives a stroke of 10 and a radius of 50.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(0x2E, 0x9B, 0x5A));
		// A start angle of -90 is the top, and progress 25 sweeps 90 degrees.
		canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.rgb(0x33, 0x33, 0x33));
		// The baseline sits a sixth of the radius below the centre so that the text looks
		// vertically centred.
		canvas.drawText(progress + "%", cx, cy + radius / 6, paint);
	}
}
