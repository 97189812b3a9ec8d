// Plain stand-in for the ihu11 metro FlowView (com.ihu11.metro.flow), the TV focus frame library, written for this project:
// a rounded frame with a shadow line that moves over the focused view.
package com.ihu11.metro.flow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class FlowView extends View {
    private static final long DURATION = 200;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float strokeWidth = 4;
    private float radius;
    private boolean smooth;
    private boolean hasRect;
    private ValueAnimator animator;

    public FlowView(Context context) {
        super(context);
        setFocusable(false);
        setClickable(false);
        rectPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setStrokeWidth(strokeWidth / 2);
    }

    public void setRectColor(int colorRes, int shadowColorRes) {
        rectPaint.setColor(getResources().getColor(colorRes));
        shadowPaint.setColor(getResources().getColor(shadowColorRes));
        invalidate();
    }

    public void setStrokeWidth(int dimenRes) {
        strokeWidth = getResources().getDimension(dimenRes);
        rectPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setStrokeWidth(strokeWidth / 2);
        invalidate();
    }

    public void setDefaultRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    /**
     * Moves the frame over target, scaled by scale about its centre.
     */
    public void moveTo(View target, float scale) {
        int[] t = new int[2];
        int[] o = new int[2];
        target.getLocationInWindow(t);
        View parent = getParent() instanceof View ? (View) getParent() : this;
        parent.getLocationInWindow(o);
        if (parent != this) {
            o[0] += getLeft();
            o[1] += getTop();
        }
        float w = target.getWidth() * scale;
        float h = target.getHeight() * scale;
        float cx = t[0] - o[0] + target.getWidth() / 2f;
        float cy = t[1] - o[1] + target.getHeight() / 2f;
        final RectF to = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        if (animator != null) {
            animator.cancel();
        }
        if (!smooth || !hasRect) {
            rect.set(to);
            hasRect = true;
            invalidate();
            return;
        }
        final RectF from = new RectF(rect);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (float) a.getAnimatedValue();
                rect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasRect) {
            return;
        }
        float s = strokeWidth / 2;
        RectF frame = new RectF(rect.left - s, rect.top - s, rect.right + s, rect.bottom + s);
        canvas.drawRoundRect(frame, radius + s, radius + s, rectPaint);
        float d = strokeWidth * 0.75f + 1;
        frame.inset(-d, -d);
        canvas.drawRoundRect(frame, radius + s + d, radius + s + d, shadowPaint);
    }
}
