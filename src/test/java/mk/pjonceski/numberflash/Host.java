package mk.pjonceski.numberflash;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/** The host's part for the tests and the start: the media a device would play, and the clock. */
public final class Host {

    /**
     * Lets every sound play, as a device would: the looping music for a day, each other sound for
     * 300 ms. Lists the players made from now on.
     */
    public static List<MediaPlayer> media() {
        List<MediaPlayer> players = new ArrayList<>();
        List<DataSource> music = List.of(
                DataSource.toDataSource("android.resource://mk.pjonceski.numberflash/" + R.raw.menu_sound),
                DataSource.toDataSource("android.resource://mk.pjonceski.numberflash/" + R.raw.game_sound));
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(music.contains(dataSource) ? 86_400_000 : 300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** How many of the players are playing the given sound. */
    public static int playing(List<MediaPlayer> players, int sound) {
        int count = 0;
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == sound && player.isPlaying()) {
                count++;
            }
        }
        return count;
    }

    /** How many of the players of the given sound are not released. */
    public static int live(List<MediaPlayer> players, int sound) {
        int count = 0;
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == sound && shadowOf(player).getState() != ShadowMediaPlayer.State.END) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the given time pass: Robolectric's clock moves on, and the gate times that the app took
     * from the wall clock, which Robolectric leaves at the real time, move back by as much.
     */
    public static void later(SharedPreferences prefs, Duration time) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().contains("LastTGR")) {
                editor.putLong(entry.getKey(), (Long) entry.getValue() - time.toMillis());
            }
        }
        editor.apply();
        ShadowSystemClock.advanceBy(time);
    }
}
