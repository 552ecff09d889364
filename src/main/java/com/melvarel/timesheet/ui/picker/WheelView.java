/*
 * Draws a vertical wheel of text labels and turns touch drags into a float position counted in
 * label steps. While the finger drags, the position follows it. On release, ScrollTask runs on the
 * Handler every 15 ms: it first coasts with a slowing fling, then settles on a whole position and
 * calls the OnPositionChangedListener there. Subclasses supply the labels and the range; a null
 * label leaves its slot blank.
 */
package com.melvarel.timesheet.ui.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvarel.timesheet.R;

// TODO tworzyc widoki wynajdowane tez przy onMeasure i onLayout
public abstract class WheelView extends View {

    private int spacing = 50;
    private int textSize = 40;
    /**
     * Scroll offset in label steps; label i is drawn spacing dp from the center for each step it
     * is away from this value, so 12.5 sits halfway between labels 12 and 13.
     */
    private float position;
    private Handler handler;
    private ScrollTask scrollTask;
    private float touchY;
    private float lastDelta;
    private long dragInterval;
    private long lastEventTime;
    private float velocity;
    private float density;
    /**
     * Whether the release happened strictly inside the range; only in that case does applyVelocity
     * stop a fling at the bounds.
     */
    private boolean inRange;
    private Paint textPaint;
    private Paint shadowPaint;
    private Drawable backgroundDrawable;
    private boolean settling;
    private int target;
    private Drawable foregroundDrawable;
    private boolean alignRight;
    private OnPositionChangedListener positionListener;

    public WheelView(Context context, boolean alignRight, int textSize, int spacing) {
        super(context);

        handler = new Handler();
        scrollTask = new ScrollTask();

        this.spacing = spacing;
        this.textSize = textSize;

        density = getResources().getDisplayMetrics().density;

        textPaint = new Paint();
        textPaint.setTextSize(textSize * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);

        shadowPaint = new Paint();
        shadowPaint.setTextSize(textSize * density);
        shadowPaint.setColor(Color.argb(0x4f, 0x00, 0x00, 0x00));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setTypeface(Typeface.DEFAULT);

        backgroundDrawable = getResources().getDrawable(R.drawable.slider_background);
        foregroundDrawable = getResources().getDrawable(R.drawable.slider_foreground);

        this.alignRight = alignRight;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        positionListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundDrawable.draw(canvas);

        // Only labels within four steps of the current position are drawn; at position 10.3 these
        // are labels 6 to 14.
        for (int i = (int) position - 4; i <= position + 4; i++) {
            String label = getLabel(i);
            if (label == null) {
                continue;
            }

            // With density 1, spacing 35, textSize 25 and position 10, label 11 is drawn 35 px
            // above the middle, and the last term, about 8.7 px, lowers the baseline so the glyphs
            // look centered.
            float textY = (float) (getHeight() / 2 + ((spacing * density) * (position - i)) +
                    (textSize * density / 2 - ((textSize * density) / 6.5)));
            float textWidth = textPaint.measureText(label);
            float textX;
            if (alignRight) {
                textX = getWidth() - textWidth - 8 * density;
            } else {
                textX = (getWidth() - textWidth) / 2;
            }
            canvas.drawText(label, textX, textY, shadowPaint);
            canvas.drawText(label, textX, textY, textPaint);
        }

        foregroundDrawable.draw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getSize(widthMeasureSpec) == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The height always comes from the background drawable; the width comes from it only
            // when the spec's size equals the WRAP_CONTENT constant, and otherwise from the spec.
            setMeasuredDimension(backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), backgroundDrawable.getIntrinsicHeight());
        }

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        backgroundDrawable.setBounds(-5, -5, width + 5, height);
        foregroundDrawable.setBounds(-5, -5, width + 5, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling or settle so that the finger takes over.
            cancelScroll();
            settling = false;

            touchY = event.getY();
            lastEventTime = event.getEventTime();
            dragInterval = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaY = event.getY() - touchY;
            // Movement is converted to dp; past either bound, movement further outward counts only
            // half, which makes the pull feel damped.
            deltaY /= density;
            if (position < getMin() && deltaY < 0) {
                deltaY /= 2;
            }
            if (position > getMax() && deltaY > 0) {
                deltaY /= 2;
            }

            // Moving the finger spacing dp shifts the wheel by one label; with spacing 35, a 70 dp
            // downward drag raises the position by 2.
            position += deltaY / spacing;
            lastDelta = deltaY;

            dragInterval = event.getEventTime() - lastEventTime;
            touchY = event.getY();
            lastEventTime = event.getEventTime();

            this.invalidate();
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (dragInterval != 0) {
                    // Velocity in dp per second is taken from the last move only: 7 dp over 14 ms
                    // gives 500 dp/s.
                    velocity = lastDelta / (dragInterval / 1000f);
                    inRange = (position > getMin() && position < getMax());
                    if (!inRange) {
                        settling = true;
                        target = (position <= getMin() ? getMin() : getMax());
                    }
                } else {
                    // There was no move since the press, as in a tap, so the wheel settles
                    // straight to the nearest whole position.
                    velocity = 0;
                    settling = true;
                    target = roundedPosition();
                }

                scheduleScroll();
            }
            // Other actions schedule no scroll.
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    private void applyVelocity(long millis) {
        // Velocity times elapsed seconds, divided by spacing, gives the change in label steps: 500
        // dp/s over 15 ms with spacing 35 moves about 0.21 steps.
        position += velocity * (millis / 1000f) / spacing;
        if (position <= getMin() && inRange) {
            position = getMin();
            velocity = 0;
        }
        if (position >= getMax() && inRange) {
            position = getMax();
            velocity = 0;
        }
        this.invalidate();
    }

    private void scheduleScroll() {
        handler.postDelayed(scrollTask, ScrollTask.INTERVAL);
    }

    private void cancelScroll() {
        handler.removeCallbacks(scrollTask);
    }

    /**
     * Rounds to the nearest label, then clamps to the range: 4.6 gives 5, and 121.3 with a max of
     * 119 gives 119.
     */
    private int roundedPosition() {
        int rounded = Math.round(position);
        if (rounded > getMax()){
            rounded = getMax();
        }else {
            if (rounded < getMin()){
                rounded = getMin();
            }
        }
        return rounded;
    }

    public int getPosition() {
        return roundedPosition();
    }

    /**
     * Jumps with no animation and no listener call; any pending ScrollTask is dropped.
     */
    public void setPosition(int position) {
        this.position = position;
        cancelScroll();
    }

    public interface OnPositionChangedListener {
        void onPositionChanged();
    }

    protected abstract String getLabel(int i);

    protected abstract int getMin();

    protected abstract int getMax();

    private class ScrollTask implements Runnable {

        private static final long INTERVAL = 15;

        @Override
        public void run() {
            applyVelocity(INTERVAL);

            if (settling) {
                float distance = target - position;
                if (Math.abs(distance) > 0.01) {
                    // The speed grows with the remaining distance, plus 25 dp/s toward the target
                    // so that small gaps still close: 0.5 steps left with spacing 35 gives 375
                    // dp/s, about 0.16 steps per frame.
                    velocity = distance * 20 * spacing;
                    if(velocity>0){
                        velocity+=25f;
                    }else{
                        velocity-=25f;
                    }
                    handler.postDelayed(scrollTask, INTERVAL);
                } else {
                    // This branch runs once the position is within 0.01 steps of the target. The
                    // position is not snapped, but getPosition rounds the leftover away.
                    if(positionListener != null){
                        positionListener.onPositionChanged();
                    }
                    velocity = 0;
                    settling = false;
                }

            } else {
                // A fling loses 13 dp/s each frame, and below 200 dp/s it turns into a settle;
                // starting from 1000 dp/s this takes about 62 frames.
                if (velocity > 0) {
                    velocity -= 13f;
                    if (velocity < 200) {
                        settling = true;
                        target = roundedPosition();
                        handler.postDelayed(scrollTask, INTERVAL);
                    }else {
                        if (velocity > 0) {
                            handler.postDelayed(scrollTask, INTERVAL);
                        }
                    }
                } else {
                        // Zero velocity also lands here, for example after a clamp at a bound, and
                        // turns into a settle at once because 13 is above -200.
                        velocity += 13f;
                        if (velocity > -200) {
                            settling = true;
                            target = roundedPosition();
                            handler.postDelayed(scrollTask, INTERVAL);
                        } else {
                            if (velocity < 0) {
                                handler.postDelayed(scrollTask, INTERVAL);
                            }
                        }
                   }
              }
          }
      }
  }
