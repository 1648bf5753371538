/*
 * A two-state image toggle that flips a boolean status on each tap, shows one of two background
 * drawables for it, can play a short sound, and reports the change to an optional StatusListener.
 * Every constructor runs init, which paints the background for the starting false status and
 * installs the click handler. setStatus changes the state without sound or a listener call.
 */
package mk.pjonceski.numberflash.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import mk.pjonceski.numberflash.R;

public class OnOfImageView extends ImageView {
    private boolean status;
    /**
     * playSound releases and recreates this player on each tap, and onDetachedFromWindow releases
     * it.
     */
    private MediaPlayer soundPlayer = MediaPlayer.create(getContext(), R.raw.grid_item_open);
    private StatusListener listener;
    private OnOfImageView selfView;
    private boolean soundOn;

    public OnOfImageView(Context context) {
        super(context);
        init(context);
    }

    public OnOfImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnOfImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void updateBackground() {
        setBackgroundResource(status ? R.drawable.sound_on : R.drawable.sound_off);
    }

    private void playSound() {
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        soundPlayer = MediaPlayer.create(getContext(), R.raw.grid_item_open);
        soundPlayer.start();
    }

    public void setupClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status flips before the background, sound and listener run, so a listener
                // that calls getStatus sees the new value.
                status = !status;
                updateBackground();
                if (soundOn) {
                    playSound();
                }
                if (listener != null) {
                    listener.onStatusChanged(selfView);
                }
            }
        });
    }

    public void init(Context context) {
        selfView = this;
        // Turns off the system click sound, so a tap is heard only through playSound, and only
        // when soundOn is set.
        setSoundEffectsEnabled(false);

        updateBackground();
        setupClickListener();
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Overloads the View method by parameter type: it stores the listener that the click handler
     * notifies, and leaves the click handler in place.
     */
    public void setOnClickListener(StatusListener listener) {
        this.listener = listener;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    /**
     * Unlike a tap, this sets the state quietly, with no sound and no listener call.
     */
    public void setStatus(boolean status) {
        this.status = status;
        updateBackground();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A discarded view lets its player go.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    public interface StatusListener {
        void onStatusChanged(OnOfImageView view);
    }
}
