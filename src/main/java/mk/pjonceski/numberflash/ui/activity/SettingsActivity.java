/*
 * Settings screen with music and sound toggles and a back button, playing lobby music underneath.
 * Toggle taps are debounced through two handlers and applied 500 ms after the last tap. The toggle
 * states are written to the "Numbers" preferences in onPause, and MusicActivity's onResume reads
 * them back on whichever screen shows next. The settings ad is shown on resume, either at once or
 * when it finishes loading.
 */
package mk.pjonceski.numberflash.ui.activity;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.GameUtils;
import mk.pjonceski.numberflash.core.MyApplication;
import mk.pjonceski.numberflash.ui.view.MyButton;
import mk.pjonceski.numberflash.ui.view.OnOfImageView;

public class SettingsActivity extends MusicActivity {

    /**
     * Separate handlers let a music change and a sound change wait at the same time, and clearing
     * one leaves the other pending.
     */
    private Handler musicHandler;
    private Handler soundHandler;

    private OnOfImageView musicToggle;
    private OnOfImageView soundToggle;

    private MyButton backButton;

    private TextView musicLabel;
    private TextView soundLabel;
    private TextView titleLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);

        // Passing true sets the lobby track even when music is off, so turning music on from this
        // screen has a track to start.
        changeMusic(MusicType.LOBBY, true);
        musicHandler = new Handler();
        soundHandler = new Handler();
        restoreState(savedInstanceState);
        initViews(savedInstanceState);
        updateButtonSounds();
        applyTypefaces();
        setupListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A music change still pending would start playback behind the next screen. The toggle's
        // status is saved below and applied by the next onResume.
        musicHandler.removeCallbacksAndMessages(null);

        MyApplication application = (MyApplication) getApplication();
        application.setSettingsAdListener(null);

        // save the states of the buttons
        SharedPreferences.Editor edit = prefs.edit();
        // apply updates the in-memory preferences at once, so the next onResume's getBoolean
        // already sees these values.
        edit.putBoolean("MusicON", musicToggle.getStatus());
        edit.putBoolean("SoundON", soundToggle.getStatus());
        edit.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // show the settings ad now if it is loaded, otherwise as soon as it loads
        final MyApplication application = (MyApplication) getApplication();

        // The listener set in the else branch is cleared in onPause, so an ad that loads after the
        // user leaves is not shown over another screen.
        if (application.getSettingsAd().isLoaded()) {
            application.getSettingsAd().show();
        } else {
            application.setSettingsAdListener(new MyApplication.SettingsAdLoadedListener() {
                @Override
                public void onSettingsAdLoaded() {
                    // Checks again because the callback alone does not prove that the ad is ready.
                    if (application.getSettingsAd().isLoaded()) {
                        application.getSettingsAd().show();
                    }
                }
            });
        }
    }

    public void updateButtonSounds() {
        backButton.setSoundOn(soundOn);
        soundToggle.setSoundOn(soundOn);
        musicToggle.setSoundOn(soundOn);
    }

    public void restoreState(Bundle savedInstanceState) {

    }

    public void applyTypefaces() {

        Typeface typeface = GameUtils.getCrackedWideTypeface(context);
        Typeface normalTypeface = GameUtils.loadTypeface(context, "LuckiestGuy.ttf");

        if (typeface != null) {
            musicLabel.setTypeface(typeface);
            soundLabel.setTypeface(typeface);
            backButton.setTypeface(typeface);
        }

        if (normalTypeface != null) {
            titleLabel.setTypeface(normalTypeface);
        }
    }

    public void initViews(Bundle savedInstanceState) {
        musicToggle = (OnOfImageView) findViewById(R.id.settings_activty_ivMusic);
        soundToggle = (OnOfImageView) findViewById(R.id.settings_activty_ivSounds);
        musicLabel = (TextView) findViewById(R.id.settings_activty_tvStrMusic);
        soundLabel = (TextView) findViewById(R.id.settings_activty_tvStrSounds);
        titleLabel = (TextView) findViewById(R.id.settings_activty_tvTitle);
        backButton = (MyButton) findViewById(R.id.settings_activty_btnBack);

        // The toggles start from the flags that super.onCreate read from preferences.
        soundToggle.setStatus(soundOn);
        musicToggle.setStatus(musicOn);
    }

    public void setupListeners() {

        musicToggle.setOnClickListener(new OnOfImageView.StatusListener() {
            @Override
            public void onStatusChanged(final OnOfImageView toggle) {
                // Each tap cancels the pending change and posts a new one, so three quick taps
                // apply only the last status, 500 ms after the final tap.
                musicHandler.removeCallbacksAndMessages(null);
                musicHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // forceUpdate true makes turning music on start playback at once instead
                        // of waiting for the next onResume.
                        setMusicEnabled(toggle.getStatus(), true);
                    }
                }, 500L);
            }
        });
        soundToggle.setOnClickListener(new OnOfImageView.StatusListener() {
            @Override
            public void onStatusChanged(final OnOfImageView toggle) {
                soundHandler.removeCallbacksAndMessages(null);
                soundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSoundEnabled(toggle.getStatus());
                        // The buttons keep their own sound flag, so they must be updated after
                        // soundOn changes.
                        updateButtonSounds();
                    }
                }, 500L);
            }
        });
        backButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton sender) {
                onBackPressed();
            }
        });
    }
}
