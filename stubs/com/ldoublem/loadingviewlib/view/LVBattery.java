package com.ldoublem.loadingviewlib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the loading view library's battery view, which no registry here serves: a battery
 * outline filled to its value in percent, with the number inside when shown. Between startAnim and
 * stopAnim the fill runs from empty up to the value again and again, as charging.
 */
public class LVBattery extends View {
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int value;
    private float shownFraction = 1f;
    private boolean showNum = true;
    private ValueAnimator animator;

    public LVBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.DKGRAY);
        fillPaint.setColor(Color.parseColor("#00C853"));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
        invalidate();
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        shownFraction = 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getHeight() / 16f;
        float capWidth = getWidth() / 14f;
        outlinePaint.setStrokeWidth(stroke);
        rect.set(stroke, stroke, getWidth() - capWidth - stroke, getHeight() - stroke);
        canvas.drawRect(rect, outlinePaint);
        canvas.drawRect(rect.right, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, fillPaint);
        float inset = stroke * 2;
        float fullWidth = rect.width() - 2 * inset;
        canvas.drawRect(rect.left + inset, rect.top + inset,
                rect.left + inset + fullWidth * value / 100f * shownFraction, rect.bottom - inset, fillPaint);
        if (showNum) {
            textPaint.setTextSize(getHeight() / 3f);
            canvas.drawText(value + "%", rect.centerX(), rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
