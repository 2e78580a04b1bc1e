/*
 * Draws a toggle switch from three bitmaps taken from styled attributes: an on background, an off
 * background and a sliding thumb. Touches move the thumb through NowX while OnSlip is set. onDraw
 * places the thumb and picks a background from that position. Releasing the finger sets NowChoose
 * from which half it was released over. When any bitmap is missing, no touch listener is installed
 * and only the TextView content is drawn.
 */
package com.ixlanix.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welravio.note.R;
import com.ixlanix.core.utils.ImageUtils;

public class SlipButton extends TextView implements View.OnTouchListener {

  private boolean enabled = true;// 是否激活状态

  private boolean isChgLsnOn = false;
  private OnChangedListener onChangedListener;
  private Bitmap bg_on, bg_off, slip_btn;
  /**
   * These hold the thumb rectangles at the left (unchecked) and right (checked) edges; drawing
   * reads only their left values.
   */
  private Rect Btn_On, Btn_Off;

  public boolean NowChoose = false;
  private boolean OnSlip = false;
  public float NowX = 0;

  public SlipButton(Context context) {
    super(context);
    init(context, null);
  }

  public SlipButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public SlipButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * This changes the state without calling the listener, and clears OnSlip so onDraw places the
   * thumb from NowChoose. The bitmaps must already be loaded.
   */
  public void setChecked(boolean check) {
    OnSlip = false;
    if (check) {
      NowChoose = true;
      NowX = bg_on.getWidth();
    } else {
      NowChoose = false;
      NowX = 0;
    }

    invalidate();
  }

  public boolean isChecked() {
    return NowChoose;
  }

  /**
   * Only the local flag changes and the superclass method is not called, so onTouch stops handling
   * events while the view's own enabled state stays as it was.
   */
  @Override
  public void setEnabled(boolean enabled) {
    if (enabled) {
      this.enabled = true;
    } else {
      this.enabled = false;
    }
  }

  private void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, SlipButton);
      bg_on = ImageUtils.drawableToBitmap(a.getDrawable(SlipButton_bgOn));
      bg_off = ImageUtils.drawableToBitmap(a.getDrawable(SlipButton_bgOff));
      slip_btn = ImageUtils.drawableToBitmap(a.getDrawable(SlipButton_slipBtn));
      setBackgroundDrawable(a.getDrawable(SlipButton_bgOn));
      a.recycle();
    }
    if (bg_on != null && bg_off != null && slip_btn != null) {
      // For example, a 100 pixel off background and a 40 pixel thumb give Btn_Off from 60 to 100
      // and Btn_On from 0 to 40.
      Btn_On = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
      Btn_Off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0,
              bg_off.getWidth(), slip_btn.getHeight());
      // 设置监听
      setOnTouchListener(this);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bg_on != null && bg_off != null && slip_btn != null) {
      Matrix matrix = new Matrix();
      Paint paint = new Paint();
      float x = 0;
      // While sliding, the thumb is centred under the finger using integer halving: with a 40
      // pixel thumb and the finger at 30, x is 10. Past the right edge of the background, x is
      // held at the background width minus half the thumb.
      if (OnSlip) {
        if (NowX >= bg_on.getWidth())
          x = bg_on.getWidth() - slip_btn.getWidth() / 2;// 减去小团一半
        else
          x = NowX - slip_btn.getWidth() / 2;
      } else {
        if (NowChoose)
          x = Btn_Off.left;
        else
          x = Btn_On.left;
      }
      // 画背景
      if (x < (bg_on.getWidth() / 2)) {
        canvas.drawBitmap(bg_off, matrix, paint);// 画关闭时的背景
      } else {
        canvas.drawBitmap(bg_on, matrix, paint);// 画打开时的背景
      }
      // 超出边界处理
      if (x < 0) {
        // Clamping keeps x between 0 and the background width minus the thumb width, and redraws
        // the background that matches that edge.
        x = 0;
        canvas.drawBitmap(bg_off, matrix, paint);// 画关闭时的背景
      } else if (x > bg_on.getWidth() - slip_btn.getWidth()) {
        x = bg_on.getWidth() - slip_btn.getWidth();
        canvas.drawBitmap(bg_on, matrix, paint);// 画打开时的背景
      }
      // 画滑块
      canvas.drawBitmap(slip_btn, x, 0, paint);
    }

  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean isChgValue = false;
    if (enabled) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // A press beyond the width or height of the background is not handled, and OnSlip stays
          // false.
          if (event.getX() > bg_on.getWidth()
                  || event.getY() > bg_on.getHeight())
            return false;
          OnSlip = true;
          NowX = event.getX();
          break;
        case MotionEvent.ACTION_MOVE:
          NowX = event.getX();
          break;
        case MotionEvent.ACTION_UP:
          up(event);
          break;
      }
      // While enabled, each handled event is consumed and redrawn; when disabled, the method
      // returns false.
      isChgValue = true;
      invalidate();
    }
    return isChgValue;
  }

  private void up(MotionEvent event) {
    OnSlip = false;
    boolean LastChoose = NowChoose;
    // The raw release x decides the state, not the clamped thumb: with a 100 pixel background, 50
    // and above means checked.
    if (event.getX() >= (bg_on.getWidth() / 2))// 根据滑块位置设置样式和参数
      NowChoose = true;
    else
      NowChoose = false;
    // The listener is called only after setOnChangedListener, and only when the state actually
    // flipped.
    if (isChgLsnOn && LastChoose != NowChoose)
      onChangedListener.OnChanged(SlipButton.this, NowChoose);
  }

  public void setOnChangedListener(OnChangedListener l) {
    isChgLsnOn = true;
    onChangedListener = l;
  }

  public interface OnChangedListener {
    void OnChanged(View view, boolean checkState);
  }

  /**
   * The index constants below are positions in this array and must follow its order.
   */
  public static final int[] SlipButton = {R.attr.bgOn, R.attr.bgOff,
          R.attr.slipBtn};
  public static final int SlipButton_bgOn = 0;
  public static final int SlipButton_bgOff = 1;
  public static final int SlipButton_slipBtn = 2;
}
