/*
 * Robolectric tests of the settings screen, run on the main looper, which `idle` advances by a set
 * number of milliseconds. The first two tests start from a saved preference with music off. They
 * toggle the music and sound views, then check which raw sounds are playing, through the player
 * list from `setUp`, and what is saved when the activity pauses. The third test checks the
 * application's shared interstitial ads. With the ad stubs, a load posts to the main looper and
 * fails whenever there is no active network.
 */
package mk.pjonceski.numberflash.ui.activity;

import static mk.pjonceski.numberflash.Host.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.List;

import mk.pjonceski.numberflash.Host;
import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.MyApplication;
import mk.pjonceski.numberflash.ui.view.OnOfImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Players tracked by `Host` for the whole test; filled in again before each test.
     */
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        players = Host.media();
    }

    @Test
    public void togglesOpenSavedApplyAfterTheDelayAndAreSavedAndBackReturns() {
        // Only MusicON is saved, so the sounds view falling back to on shows the default when no
        // key is stored.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Numbers", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("MusicON", false).apply();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        OnOfImageView music = (OnOfImageView) settings.findViewById(R.id.settings_activty_ivMusic);
        OnOfImageView sounds = (OnOfImageView) settings.findViewById(R.id.settings_activty_ivSounds);
        assertFalse(music.getStatus());
        assertTrue(sounds.getStatus());
        assertEquals(0, Host.playing(players, R.raw.menu_sound));

        // The click sound plays at once, but menu music waits until 500 ms of looper time have
        // passed.
        music.performClick();
        assertEquals(1, Host.playing(players, R.raw.grid_item_open));
        assertEquals(0, Host.playing(players, R.raw.menu_sound));
        idle(500);
        assertEquals(1, Host.playing(players, R.raw.menu_sound));

        sounds.performClick();
        idle(500);
        // After sounds are off, a later toggle must create no player, which proves the click sound
        // was skipped.
        int created = players.size();
        music.performClick();
        idle(500);
        assertEquals(0, Host.playing(players, R.raw.menu_sound));
        assertEquals(created, players.size());
        settings.findViewById(R.id.settings_activty_btnBack).performClick();
        // Sounds are off here, so going back plays no switch sound.
        assertEquals(0, Host.playing(players, R.raw.switch_sound));
        assertTrue(settings.isFinishing());

        // Both flags are expected in preferences only after pause, so saving happens on pause, not
        // on each click.
        controller.pause();
        assertFalse(prefs.getBoolean("MusicON", true));
        assertFalse(prefs.getBoolean("SoundON", true));
        controller.stop().destroy();
        idle(400);
        assertEquals(0, Host.live(players, R.raw.grid_item_open));
        assertEquals(0, Host.live(players, R.raw.menu_sound));
    }

    @Test
    public void musicTurnedOnJustBeforeLeavingStartsOnlyOnReturn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Numbers", Context.MODE_PRIVATE)
                .edit().putBoolean("MusicON", false).apply();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.settings_activty_ivMusic).performClick();
        controller.pause();
        // Waiting past the 500 ms delay while paused must still not start the music; only resuming
        // does.
        idle(600);
        assertEquals(0, Host.playing(players, R.raw.menu_sound));
        controller.resume();
        assertEquals(1, Host.playing(players, R.raw.menu_sound));
    }

    @Test
    public void settingsAdIsShownOnResumeOnceLoadedAndFailedLoadsAreTriedAgainLater() {
        // Setting up the first screen starts the settings ad load, and 10 ms of idling runs the
        // posted load.
        Robolectric.buildActivity(FirstScreenActivity.class).setup();
        idle(10);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getSettingsAd().isLoaded());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Opening settings uses up the loaded ad, because the stub's `show` clears its loaded
        // flag.
        assertFalse(app.getSettingsAd().isLoaded());

        controller.pause().resume();
        app.loadSettingsAd();
        idle(10);
        assertFalse(app.getSettingsAd().isLoaded());

        // Offline, both loads fail and are tried again a minute later, not at once.
        controller.pause();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Kept so the network can be put back after the offline loads.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // Showing clears the end-game ad's loaded flag, so its load below starts from unloaded.
        app.getEndGameAd().show();
        app.loadSettingsAd();
        app.loadEndGameAd();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs only tasks that are due now, with at most 10, so retries scheduled a minute ahead
        // stay queued.
        for (int task = 0; task < 10 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertFalse(app.getSettingsAd().isLoaded());
        assertFalse(app.getEndGameAd().isLoaded());
        network.setActiveNetworkInfo(online);
        // With the network restored, one minute of looper time runs both retries, and each then
        // loads.
        idle(60000);
        assertTrue(app.getSettingsAd().isLoaded());
        assertTrue(app.getEndGameAd().isLoaded());
    }
}
