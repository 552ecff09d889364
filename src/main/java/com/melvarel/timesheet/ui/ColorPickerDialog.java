/*
 * A dialog that lets the user pick a color from a hue wheel and hands the result to a listener.
 * onCreate builds a ColorWheelView with the initial color and a wrapper listener. The wrapper
 * forwards the chosen color to the caller's listener and then dismisses the dialog. Dragging on or
 * around the ring repaints the center disc in the hue under the finger. A press that both starts
 * and ends inside the disc confirms that color.
 */
package com.melvarel.timesheet.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.melvarel.timesheet.R;

public class ColorPickerDialog extends Dialog {

    /**
     * The caller's listener. It is reached only through the wrapper built in onCreate.
     */
    private OnColorChangedListener listener;
    private int initialColor;

    private static class ColorWheelView extends View {
        /**
         * density converts the dp sizes below to pixels. At density 2 the view is 400 px square,
         * centerX is 200 and centerRadius is 64.
         */
        final float density = getResources().getDisplayMetrics().density;
        private final int centerX = (int) (100 * density);
        private final int centerY = (int) (100 * density);
        private final int centerRadius = (int) (32 * density);

        private Paint wheelPaint;
        private Paint centerPaint;

        /**
         * Seven stops, with red at both ends. This lets the sweep close without a seam at angle 0,
         * and lets colorAt give the same red for unit 0 and unit 1.
         */
        private final int colors[];
        private OnColorChangedListener listener;

        private boolean trackingCenter;
        private boolean highlight;

        ColorWheelView(Context context, OnColorChangedListener listener, int color) {
            super(context);
            this.listener = listener;

            colors = new int[] {
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
                    0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
            };

            // The gradient is centered at the origin, which matches the canvas translation in
            // onDraw. Passing null positions spaces the stops evenly around the circle.
            Shader s = new SweepGradient(0, 0, colors, null);
            wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            wheelPaint.setShader(s);
            wheelPaint.setStyle(Paint.Style.STROKE);
            wheelPaint.setStrokeWidth(32 * density);

            centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(color);
            // centerPaint carries the current pick. Its default FILL style paints the center disc.
            centerPaint.setStrokeWidth(5);
        }

        @Override 
        protected void onDraw(Canvas canvas) {
            // r is the radius of the stroke's midline, so the ring's outer edge touches the view
            // bounds. With centerX 200 and a 64 px stroke, r is 168 and the outer edge sits at
            // 200.
            float r = centerX - wheelPaint.getStrokeWidth() * 0.5f;

            canvas.translate(centerX, centerX);

            canvas.drawOval(new RectF(-r, -r, r, r), wheelPaint);
            canvas.drawCircle(0, 0, centerRadius, centerPaint);

            // While a press that began on the disc is held, a ring is drawn around the disc. The
            // ring is opaque while the finger is still inside and half transparent once it has
            // left.
            if (trackingCenter) {
                // The color is saved because setAlpha alters the paint's color. Restoring it and
                // the FILL style keeps the next disc draw and the reported color unchanged.
                int color = centerPaint.getColor();
                centerPaint.setStyle(Paint.Style.STROKE);

                if (highlight) {
                    centerPaint.setAlpha(0xFF);
                } else {
                    centerPaint.setAlpha(0x80);
                }
                canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(), centerPaint);

                centerPaint.setStyle(Paint.Style.FILL);
                centerPaint.setColor(color);
            }
        }

        @Override 
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Twice the radius each way. onDraw translates by centerX on both axes, so
            // centerX and centerY must stay equal.
            setMeasuredDimension(centerX * 2, centerY * 2);
        }

        /**
         * Linear step between two channel values, rounded. For example, start 255, end 0 and unit
         * 0.25 give 255 + round(-63.75) = 191.
         */
        private int interpolate(int start, int end, float unit) {
            int diff = end - start;
            return start + Math.round(diff * unit);
        }

        /**
         * Maps unit onto the stop array, clamping values outside 0 to 1 to the end stops. Inside
         * that range i is at most length - 2, so i + 1 stays in bounds. For example, unit 0.25
         * gives p = 1.5, which lies halfway between 0xFFFF00FF and 0xFF0000FF and yields
         * 0xFF8000FF.
         */
        private int colorAt(int[] colors, float unit) {
            if (unit <= 0) {
                return colors[0];
            }

            if (unit >= 1) {
                return colors[colors.length - 1];
            }

            float p = unit * (colors.length - 1);
            int i = (int) p;
            p -= i;

            int c0 = colors[i];
            int c1 = colors[i + 1];

            return Color.argb(
                    interpolate(Color.alpha(c0), Color.alpha(c1), p),
                    interpolate(Color.red(c0), Color.red(c1), p),
                    interpolate(Color.green(c0), Color.green(c1), p),
                    interpolate(Color.blue(c0), Color.blue(c1), p));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean inCenter;
            float x = event.getX() - centerX;
            float y = event.getY() - centerY;

            // Touch coordinates are made relative to the wheel center. The touch counts as in the
            // center when it lies within centerRadius of it.
            inCenter = Math.sqrt(x * x + y * y) <= centerRadius;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Whether the press began on the disc decides how the later moves and the
                    // release are handled.
                    trackingCenter = inCenter;
                    if (inCenter) {
                        highlight = true;
                        invalidate();
                        break;
                    }
                    // a touch outside the center picks a color, like a move
                case MotionEvent.ACTION_MOVE:
                    if (trackingCenter) {
                        if (highlight != inCenter) {
                            highlight = inCenter;
                            invalidate();
                        }
                    }
                    else {
                        // atan2 gives an angle in (-π, π], and dividing by 2π maps it to (-0.5,
                        // 0.5]. Negatives then get 1 added, so a touch straight above the center
                        // (y negative) gives -0.25, which becomes 0.75. The angle uses the same
                        // downward y axis as the gradient, so the hue matches the spot touched.
                        float unit = (float) Math.atan2(y, x) / (2 * (float) Math.PI);

                        if (unit < 0) {
                            unit += 1;
                        }
                        centerPaint.setColor(colorAt(colors, unit));
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (trackingCenter) {
                        if (inCenter) {
                            // Only a release inside the disc, after a press inside it, confirms
                            // the color. A release elsewhere just removes the tracking ring.
                            listener.onColorChanged(centerPaint.getColor());
                        }
                        trackingCenter = false;
                        invalidate();
                    }
                    break;
            }
            // Returning true for every event keeps the moves and the release of the gesture coming
            // to this view.
            return true;
        }
    }

    public interface OnColorChangedListener {
        public void onColorChanged(int color);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // The wrapper forwards the color and then dismisses, so the picker closes after one
        // confirmed choice.
        OnColorChangedListener changedListener = new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                listener.onColorChanged(color);
                ColorPickerDialog.this.dismiss();
            }
        };
        // The wheel is created here, so the initialColor given to the constructor is the disc's
        // starting color.
        setContentView(new ColorWheelView(getContext(), changedListener, initialColor));
        setTitle(R.string.color);
    }

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }
}
