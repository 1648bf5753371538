/*
 * Fragment-based twin of MusicActivity that uses the same MusicType, preference file and keys, so
 * the music and sound settings saved elsewhere apply here too. The lifecycle is the same:
 * changeMusic picks the track, onResume starts it when music is on, onPause saves the position and
 * releases the player, and the saved state carries the position and track across recreation. It
 * differs from MusicActivity in that changeMusic releases the previous player, and setMusicEnabled
 * acts only while musicOn is true and never changes musicOn.
 */
package mk.pjonceski.numberflash.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import mk.pjonceski.numberflash.R;

public class MusicFragmentActivity extends FragmentActivity {

    public SharedPreferences prefs;

    public boolean musicOn;
    public boolean soundOn;
    public Context context;
    private MediaPlayer player;
    private MusicActivity.MusicType musicType;

    private int musicPosition = 0;

    private void createPlayer() {
        if (musicType == null) {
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
        if (musicType == null) {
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
        // MediaPlayer.create returns null when it fails.
        if (player != null) {
            player.seekTo(musicPosition);
            player.setLooping(true);
            player.start();
        }
    }

    public void changeMusic(MusicActivity.MusicType musicType, boolean override) {

        // With music off and no override, musicType keeps its old value, which may be null or a
        // restored type.
        if (!musicOn && !override) {
            return;
        }

        this.musicType = musicType;

        // A player made by an earlier call and not started yet is released before it is replaced.
        if (player != null) {
            player.release();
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

    /**
     * Leaves musicOn unchanged and does nothing while it is false. While it is true, false stops
     * playback and keeps the position, and true restarts from the saved position.
     */
    public void setMusicEnabled(boolean musicEnabled) {

        if (musicOn) {
            if (!musicEnabled) {
                if (player != null) {
                    musicPosition = player.getCurrentPosition();
                    player.stop();
                }
            } else {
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
        if (savedInstanceState != null) {
            musicPosition = savedInstanceState.getInt("MusicPosition", 0);
            String type = savedInstanceState.getString("MUSIC_TYPE", MusicActivity.MusicType.GAME.toString());
            musicType = MusicActivity.MusicType.valueOf(type);
        }
        musicOn = prefs.getBoolean("MusicON", true);
        soundOn = prefs.getBoolean("SoundON", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.player != null) {
            // The position is saved only while playing, so a stopped track keeps its earlier
            // position.
            if (player.isPlaying()) {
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
        // startMusic returns at once when no track has been chosen.
        if (musicOn) {
            startMusic();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("MusicPaused", true);
        outState.putInt("MusicPosition", musicPosition);
        if (musicType != null) {
            outState.putString("MUSIC_TYPE", musicType.toString());
        }
    }
}
