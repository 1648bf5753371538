/*
 * Base activity that plays looping background music and holds the shared preferences, context and
 * the music and sound flags that subclasses read. changeMusic records which track to use, and
 * onResume starts it when music is on. onPause saves the playback position and releases the
 * player. onSaveInstanceState and onCreate carry the position and track across recreation. Both
 * flags are re-read from the "Numbers" preferences in onCreate and in each onResume.
 */
package mk.pjonceski.numberflash.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;

import mk.pjonceski.numberflash.R;

public class MusicActivity extends Activity {

    public enum MusicType {
        LOBBY,
        GAME
    }

    public SharedPreferences prefs;

    public boolean musicOn;
    public boolean soundOn;
    public Context context;
    private MediaPlayer player;
    /**
     * Playback position in milliseconds. It is updated in onPause and when music is disabled, and
     * startMusic seeks to it.
     */
    private int musicPosition = 0;
    private MusicType musicType;

    /**
     * Leaves player unchanged when musicType is null.
     */
    private void createPlayer() {
        if(musicType == null) {
            return;
        }
        switch (musicType) {
            case LOBBY:
                player = MediaPlayer.create(context, R.raw.menu_sound);
                break;
            case GAME:
                player = MediaPlayer.create(context, R.raw.game_sound);
                break;
        }
    }

    private void startMusic() {
        if(musicType == null) {
            return;
        }
        // try to kill it. just in case
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }

        createPlayer();
        if (player != null) {
            // Resumes where playback stopped. For example, a pause at 12000 ms restarts the track
            // at 12000 ms instead of at 0.
            player.seekTo(musicPosition);
            player.setLooping(true);
            player.start();
        }
    }

    /**
     * The player made here is not started. onResume's startMusic releases it and builds a new one
     * from musicType, so this call mainly decides the track.
     */
    public void changeMusic(MusicType musicType, boolean override) {

        if(!musicOn && !override)
        {
            return;
        }

        this.musicType = musicType;

        switch (musicType) {
            case LOBBY:
                player = MediaPlayer.create(context, R.raw.menu_sound);
                break;
            case GAME:
                player = MediaPlayer.create(context, R.raw.game_sound);
                break;
        }
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundOn = soundEnabled;
    }

    public void setMusicEnabled(boolean musicEnabled, boolean forceUpdate) {
        this.musicOn = musicEnabled;
        // Disabling keeps the position for a later restart, while enabling starts playback only
        // when forceUpdate is true.
        if (!musicEnabled) {
            if (player != null) {
                musicPosition = player.getCurrentPosition();
                player.stop();
            }
        } else {
            if (forceUpdate) {
                startMusic();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        prefs = getSharedPreferences("Numbers", MODE_PRIVATE);
        // A bundle without a saved type falls back to GAME.
        if(savedInstanceState != null) {
            musicPosition = savedInstanceState.getInt("MusicPosition", 0);
            String type = savedInstanceState.getString("MUSIC_TYPE", MusicType.GAME.toString());
            musicType = MusicType.valueOf(type);
        }
        musicOn = prefs.getBoolean("MusicON", true);
        soundOn = prefs.getBoolean("SoundON", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.player != null) {
            // The position is saved only while the track is playing, so a track already stopped
            // keeps the position recorded when it stopped.
            if(player.isPlaying()) {
                musicPosition = player.getCurrentPosition();
            }
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        musicOn = prefs.getBoolean("MusicON", true);
        soundOn = prefs.getBoolean("SoundON", true);
        // musicType must already be set, either by changeMusic or by the restored bundle, for
        // anything to play.
        if (musicOn) {
            startMusic();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("MusicPaused", true);
        outState.putInt("MusicPosition", musicPosition);
        if(musicType!= null) {
            outState.putString("MUSIC_TYPE", musicType.toString());
        }
    }
}
