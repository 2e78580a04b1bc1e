/*
 * Draws a color field and turns touches into colors: hue runs left to right across the width, and
 * the vertical position blends from white at the top, through the full hue at the middle, to black
 * at the bottom. A touch updates the hue and level, redraws the ring marker and reports the color
 * to the listener. setColor maps a color back onto the same two values and can report it too.
 */
package com.welravio.note.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选取：横向为色相，纵向从白经纯色到黑。触摸选取颜色。
 */
public class ColorPickerView extends View {
	/**
	 * Seven gradient stops whose first and last are the same, so the horizontal gradient closes
	 * the hue circle at both edges.
	 */
	private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF,
			0xFFFF0000 };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 色相 0-360 */
	private float hue;
	/** 纵向位置 0-1，0.5为纯色 */
	private float level = 0.5f;
	private OnColorChangedListener onColorChangedListener;

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public ColorPickerView(Context context) {
		super(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
		this.onColorChangedListener = onColorChangedListener;
	}

	public void setColor(int color, boolean callListener) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Hue is used as is. For the level computed next, saturation 0.5 gives 0.25 whatever the
		// value is, and full saturation with value 0.5 gives 0.75.
		hue = hsv[0];
		// 饱和度不足时在上半部分（偏白），否则在下半部分（偏黑）
		level = hsv[1] < 1f ? hsv[1] / 2f : 1f - hsv[2] / 2f;
		invalidate();
		// The listener gets the color exactly as it was passed, not one rebuilt from the marker
		// position.
		if (callListener && onColorChangedListener != null) {
			onColorChangedListener.onColorChanged(color);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width is taken as offered. Height is the exact size when one is given, otherwise 120 dp,
		// which is 240 px at density 2.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(heightMeasureSpec) : (int) (120 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		// Two overlays go on the hue bar: white fading out over the top half and black fading in
		// over the bottom half, so the middle row shows the pure hue.
		paint.setShader(new LinearGradient(0, 0, 0, h / 2f, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h / 2f, paint);
		paint.setShader(new LinearGradient(0, h / 2f, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(0, h / 2f, w, h, paint);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(3);
		// The ring is dark over the light upper half and light over the dark lower half. Hue 180
		// on a 400 px wide view puts it at x 200.
		markPaint.setColor(level < 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(hue / 360f * w, level * h, 10, markPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Clamping keeps a drag outside the view at the nearest edge. The zero-size checks
			// avoid dividing by zero before layout.
			float x = Math.max(0, Math.min(event.getX(), getWidth()));
			float y = Math.max(0, Math.min(event.getY(), getHeight()));
			hue = getWidth() == 0 ? 0 : x / getWidth() * 360f;
			level = getHeight() == 0 ? 0.5f : y / getHeight();
			// This is the inverse of setColor: level 0.25 gives saturation 0.5 and value 1, and
			// level 0.75 gives saturation 1 and value 0.5.
			float saturation = level < 0.5f ? level * 2 : 1f;
			float value = level < 0.5f ? 1f : (1f - level) * 2;
			invalidate();
			if (onColorChangedListener != null) {
				// A touch at the right edge gives hue 360, which is held just under 360 here.
				onColorChangedListener.onColorChanged(Color.HSVToColor(new float[] { Math.min(hue, 359.9f),
						saturation, value }));
			}
			// Consuming the down event is what makes the view receive the move and up events that
			// follow.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
