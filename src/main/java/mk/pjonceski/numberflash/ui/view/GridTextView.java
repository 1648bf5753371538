/*
 * A TextView that, when clicked, plays a sound if sound is on and then passes itself to an
 * OnGridTextClickListener. Each click makes a new MediaPlayer after releasing the old one, and
 * detach releases the current player.
 */
package mk.pjonceski.numberflash.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import mk.pjonceski.numberflash.R;

public class GridTextView extends TextView {

    private OnGridTextClickListener clickListener;
    private GridTextView self;
    private MediaPlayer player = MediaPlayer.create(getContext(), R.raw.grid_item_open);
    private boolean soundOn;

    public interface OnGridTextClickListener {
        public void onClick(GridTextView gridText);
    }

    public GridTextView(Context context) {
        super(context);
        init(context);
    }

    public GridTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The previous player is released before a new one is created, so quick clicks restart the
     * sound rather than layering players.
     */
    private void playSound() {
        if (player != null) {
            player.release();
            player = null;
        }
        player = MediaPlayer.create(getContext(), R.raw.grid_item_open);
        player.start();
    }

    private void init(Context ctx) {
        self = this;

        // Turns off the platform click sound so only this view's own sound plays.
        setSoundEffectsEnabled(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn) {
                    playSound();
                }
                if (GridTextView.this.clickListener != null) {
                    GridTextView.this.clickListener.onClick(self);
                }
            }
        });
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

    public void setOnMyClickListener(OnGridTextClickListener listener) {
        clickListener = listener;
    }

    /**
     * Sound is off until this is called with true.
     */
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }
}
