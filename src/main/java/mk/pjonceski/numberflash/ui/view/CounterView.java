/*
 * A TextView that holds a millisecond budget, shows it as seconds with two decimals, and spends it
 * while held down. A press starts a CountDownTimer from the remaining millis with 100 ms ticks;
 * lifting, cancelling or dragging outside stops it, with short presses still charged about 350 ms.
 * startCountDown runs the other way: it adds 100 ms per tick for a given duration to refill the
 * budget. TouchListener hears press start and end, TimerListener hears the spending timer, and
 * Callback hears the refill. updateText redraws the text and background after each change.
 */
package mk.pjonceski.numberflash.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import mk.pjonceski.numberflash.R;

public class CounterView extends TextView {
    private static final String TAG = CounterView.class.getSimpleName();

    public interface OnCounterClickListener {
        public void onClick(CounterView view);
    }

    public interface TouchListener {
        void onTouchDown();
        void onTouchUp();
    }

    public interface TimerListener {
        void onFinish();
        void onTick(long millisUntilFinished);
    }

    public interface Callback {
        void onStart();
        void onFinish();
    }

    private OnCounterClickListener clickListener;
    private CounterView self;

    private Paint paint;
    private RectF rect;

    private boolean running;
    private int primaryColor;
    private int accentColor;
    private boolean soundOn;
    private boolean pressed;

    /**
     * countDownTimer spends the budget during a press; touchTimer refills it in startCountDown.
     */
    private CountDownTimer countDownTimer, touchTimer;
    private TouchListener touchListener;
    private TimerListener timerListener;
    private Callback callback;
    private boolean blinking, callbackStarted;
    public final int maxValue = 100;
    public final byte decimals = 2;

    private MediaPlayer player = MediaPlayer.create(getContext(), R.raw.switch_sound);
    private CountdownStarter countdownStarter = new CountdownStarter();
    /**
     * millis is the remaining budget, starting at 200. elapsedMillis counts 100 ms ticks spent in
     * the current press.
     */
    private long millis = 200, elapsedMillis;

    public boolean cancelled = false;

    /**
     * Posted by startCounter. It builds a fresh timer from the current millis each time, so a new
     * press resumes from whatever the last one left, for example 1500 ms.
     */
    private class CountdownStarter implements Runnable {

        @Override
        public void run() {
            countDownTimer = new CountDownTimer(millis, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (timerListener != null) {
                        timerListener.onTick(millisUntilFinished);
                    }

                    // millis follows the timer, so stopping keeps the remaining value for the next
                    // press.
                    millis = millisUntilFinished;
                    elapsedMillis += 100;
                    updateText();

                    Log.d(TAG, "millisUntilFinished=" + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    if (timerListener != null) {
                        timerListener.onFinish();
                    }
                    // millis is not changed here and keeps the last tick's value. Touch end is
                    // reported even if the finger is still down.
                    notifyTouchEnd();
                    Log.d(TAG, "onFinish");
                }
            };
            running = true;
            countDownTimer.start();
        }
    }

    /**
     * Whole seconds, a dot, then the first two digits of the leftover milliseconds written with three
     * digits. For example, 1234 gives "1.23", 2600 gives "2.60" and 1050 gives "1.05".
     */
    public static String formatTime(long millis, int maxValue, int decimals) {
        String secs = String.valueOf(
                TimeUnit.MILLISECONDS.toSeconds(millis)
        );
        String msecs = String.valueOf(
                millis - (Long.parseLong(secs) * 1000)
        );

        while (msecs.length() < 3) {
            msecs = "0" + msecs;
        }

        // Trimming to two digits truncates rather than rounds: 1999 gives "1.99", not "2.00".
        if (msecs.length() > 2) {
            msecs = msecs.substring(0, 2);
        }
        return secs + "." + msecs;
    }

    public CounterView(Context context) {
        super(context);
        init(context);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Coordinates are relative to the view, and points on the edge count as inside.
     */
    private boolean isInside(View v, float x, float y) {
        return x >= 0 && x <= v.getWidth() && y >= 0 && y <= v.getHeight();
    }

    /**
     * The previous player is released and a new one created on each call, so rapid clicks restart
     * the sound instead of stacking players.
     */
    private void playSound() {
        if (player != null) {
            player.release();
            player = null;
        }
        player = MediaPlayer.create(getContext(), R.raw.switch_sound);
        player.start();
    }

    /**
     * If 350 ms or less has been counted, the stop waits 350 - elapsedMillis ms while the timer
     * keeps running. For example, elapsedMillis 100 delays the reset by 250 ms, so a short tap
     * still spends about 350 ms.
     */
    private void stopCounter() {
        if (elapsedMillis <= 350) {
            self.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                    notifyTouchEnd();
                    CounterView.this.setBackgroundResource(R.drawable.preview_backround);
                    updateText();
                }
            }, 350 - elapsedMillis);
        } else {
            reset();
            notifyTouchEnd();
            setBackgroundResource(R.drawable.preview_backround);
            updateText();
        }

        Log.d(TAG, "stopCounter fUNCTION");
    }

    private synchronized void notifyTouchStart() {
        if (touchListener != null) {
            touchListener.onTouchDown();
        }
    }

    private synchronized void notifyTouchEnd() {
        if (touchListener != null) {
            touchListener.onTouchUp();
        }
    }

    /**
     * At least 200 ms is needed to start. Below that the leftover is dropped, so 150 becomes 0 and
     * shows "0.00" on the disabled background.
     */
    public void startCounter() {
        running = true;
        if (millis >= 200) {
            elapsedMillis = 0;
            // Posting creates and starts the timer on the view's thread after the current touch
            // event finishes.
            self.post(countdownStarter);
        } else {
            millis = 0;
            updateText();
        }
        Log.d(TAG, "startCounter");
    }

    /**
     * Refills the budget. Non-positive durations return before the Callback hears anything.
     * onStart fires right away, but the timer starts 300 ms later.
     */
    public void startCountDown(final long millisInFuture, final Callback listener) {
        if (millisInFuture <= 0) {
            return;
        }

        // Captured after any cancelled refill has already added its ticks, so a new call adds its
        // full duration on top of that partial amount.
        final long startMillis = self.millis;
        callback = listener;

        // A second call cancels the previous count-up, and its onFinish never fires.
        if (touchTimer != null) {
            touchTimer.cancel();
            callbackStarted = false;
        }

        setTextColor(primaryColor);
        touchTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                self.millis += 100;
                blinking = !blinking;
                CounterView.this.setTextColor(primaryColor);
                updateText();
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
                // The end value is set exactly rather than summed from ticks, so missed or uneven
                // ticks lose nothing. Starting at 500 ms, a 2000 ms refill ends at 2500.
                self.millis = startMillis + millisInFuture;
                blinking = false;
                callbackStarted = false;

                setTextColor(ContextCompat.getColor(getContext(), R.color.textColorBlack));
                updateText();
            }
        };


        postDelayed(new Runnable() {
            @Override
            public void run() {
                // touchTimer is read when this runs, so it starts whichever timer the latest call
                // stored.
                touchTimer.start();
            }
        }, 300);

        if (listener != null) {
            listener.onStart();
            callbackStarted = true;
        }
    }

    /**
     * Resolves the theme's colorPrimary and colorAccent, sets the text size from a dimension
     * resource, and installs the click and touch handlers.
     */
    public void init(Context ctx) {
        this.setSoundEffectsEnabled(false);

        paint = new Paint();
        rect = new RectF();

        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;
        typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;

        setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.btnTextSize)
        );

        // self must be set before updateText, which calls setText through it.
        self = this;

        updateText();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    playSound();
                }
                if (CounterView.this.clickListener != null) {
                    CounterView.this.clickListener.onClick(self);
                }
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ignore a new press right after a counter was started
                        if (elapsedMillis > 0 && elapsedMillis <= 250) {
                            return true;
                        }

                        cancelled = false;
                        pressed = true;

                        // 200 ms or more starts the countdown and reports touch start.
                        if (CounterView.this.millis >= 200) {
                            Log.d(TAG, "stopCounter ACTION_DOWN");
                            startCounter();
                            notifyTouchStart();
                        } else if (CounterView.this.millis <= 250) {
                            self.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyTouchEnd();
                                    updateText();
                                }
                            }, CounterView.this.millis);
                            CounterView.this.millis = 0;
                            return true;
                        } else if (CounterView.this.millis != 0) {
                            CounterView.this.millis = 0;
                        }

                        updateText();

                        return true;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        pressed = false;
                        // stopCounter updates the display itself, possibly after a delay. The
                        // updateText below redraws right away with pressed cleared.
                        if (CounterView.this.millis > 0) {
                            stopCounter();
                        } else if (CounterView.this.millis != 0) {
                            CounterView.this.millis = 0;
                        }
                        updateText();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        boolean inside = isInside(v, event.getX(), event.getY());

                        // Leaving the bounds clears the pressed look even with no time left.
                        if (!inside) {
                            pressed = false;
                        }

                        if (cancelled) {
                            return true;
                        }

                        // With time left, the first move outside stops the counter and sets
                        // cancelled, so later moves are ignored until the next press clears it.
                        if (CounterView.this.millis > 0) {
                            if (!inside) {
                                stopCounter();
                                cancelled = true;
                            }

                        } else if (CounterView.this.millis != 0) {
                            CounterView.this.millis = 0;
                        }

                        updateText();
                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Cancels only the spending timer; a refill from startCountDown keeps running. A leftover
     * under 200 ms is zeroed, since it could not start another press.
     */
    public void reset() {
        running = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        elapsedMillis = 0;

        if (millis < 200) {
            millis = 0;
        }
    }

    public void updateText() {
        self.setText(formatTime(millis, maxValue, decimals));

        // A disabled view or an empty budget shows the disabled background; otherwise the pressed
        // flag picks the pressed or normal background.
        if (!isEnabled() || millis <= 0) {
            setBackgroundResource(R.drawable.preview_disabled_backround);
        } else {
            setBackgroundResource(pressed ? R.drawable.preview_pressed_backround : R.drawable.preview_backround);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A discarded view lets its player go.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public long getMilliseconds() {
        return millis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Redraws so the background follows the new enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateText();
    }

    /**
     * Does not stop a running countdown, so its next tick overwrites this value.
     */
    public void setMilliseconds(long milliseconds) {
        this.millis = milliseconds;
        updateText();
    }

    public void setOnMyClickListener(OnCounterClickListener listener) {
        clickListener = listener;
    }

    public void setOnMyTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public void setOnMyTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }
}
