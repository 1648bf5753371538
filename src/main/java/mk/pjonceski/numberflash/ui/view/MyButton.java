/*
 * A Button with an optional click sound, an optional periodic text flash and an optional default
 * background. The last two are chosen by the blink and drawBackground XML attributes. init reads
 * those attributes, captures the text color, styles the button and installs the click handler.
 * Attaching to a window starts the flash timer and detaching cancels it. Detach also releases the
 * sound player, waiting for a sound that is still playing to finish first.
 */
package mk.pjonceski.numberflash.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import mk.pjonceski.numberflash.R;

public class MyButton extends Button {
    private OnMyButtonClickListener clickListener;
    private MyButton self;
    private MediaPlayer player = MediaPlayer.create(getContext(), R.raw.switch_sound);
    private boolean soundOn, blinkEnabled, blinkState;
    private int originalTextColor;

    public interface OnMyButtonClickListener {
        public void onClick(MyButton button);
    }

    public MyButton(Context context) {
        super(context);
        init(context, null);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private CountDownTimer blinkTimer;

    private void playSound() {
        if (player != null) {
            player.release();
            player = null;
        }
        player = MediaPlayer.create(getContext(), R.raw.switch_sound);
        player.start();
    }

    /**
     * The old timer is cancelled before the blink check, so a call with blinking off also stops
     * any earlier timer and two timers never run at once. Every 2200 ms the text turns white for
     * 200 ms. When the very long timer finally finishes, it restarts itself.
     */
    public void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }

        if (!blinkEnabled) {
            return;
        }

        blinkTimer = new CountDownTimer(999999999L, 2200) {
            @Override
            public void onTick(long millisUntilFinished) {
                blinkState = !blinkState;
                MyButton.this.setTextColor(Color.WHITE);
                self.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the color captured in init, so text colors set later are
                        // replaced at the next flash.
                        MyButton.this.setTextColor(originalTextColor);
                    }
                }, 200);
            }

            @Override
            public void onFinish() {
                startBlinking();
            }
        };
        blinkTimer.start();
    }

    public void init(Context ctx, AttributeSet attrs) {
        boolean backgroundEnabled = true;
        // Buttons built in code have no attributes, so they get the background and no blinking.
        if (attrs != null) {
            TypedArray styledAttrs = ctx.obtainStyledAttributes(attrs, R.styleable.MyButton, 0, 0);
            backgroundEnabled = styledAttrs.getBoolean(R.styleable.MyButton_drawBackground, true);
            blinkEnabled = styledAttrs.getBoolean(R.styleable.MyButton_blink, false);
            styledAttrs.recycle();
        }

        // Read after the superclass constructor has applied any XML text color; this is the color
        // each flash returns to.
        originalTextColor = getCurrentTextColor();

        setSoundEffectsEnabled(false);

        if (backgroundEnabled) {
            this.setBackgroundResource(R.drawable.button_background);
        }

        setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.btnTextSize)
        );

        // These values are pixels, so the padding does not scale with screen density.
        setPadding(15, 10, 15, 10);

        self = this;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    playSound();
                }
                if (MyButton.this.clickListener != null) {
                    MyButton.this.clickListener.onClick(self);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startBlinking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The next attach starts blinking again.
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        // A click sound still playing, as from a button that closes its dialog, ends first.
        if (player != null && player.isPlaying()) {
            // The player releases itself when the sound ends, after this view has already cleared
            // its field.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer finished) {
                    finished.release();
                }
            });
        } else if (player != null) {
            player.release();
        }
        // Clearing the field means a later click after reattaching makes a fresh player in
        // playSound.
        player = null;
    }

    public void setOnMyClickListener(OnMyButtonClickListener listener) {
        clickListener = listener;
    }

    /**
     * Sound is off until this is called with true.
     */
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }
}
