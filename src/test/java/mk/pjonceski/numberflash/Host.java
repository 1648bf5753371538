package mk.pjonceski.numberflash;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the tests and the start: the media a device would play, and the clock. */
public final class Host {

    /** Lets every sound play, as a device would, and lists the players made from now on. */
    public static List<MediaPlayer> media() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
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

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
