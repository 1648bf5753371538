package mk.pjonceski.numberflash.ui.activity;

import static mk.pjonceski.numberflash.Host.idle;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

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

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        players = Host.media();
    }

    @Test
    public void togglesOpenSavedApplyAfterTheDelayAndAreSavedAndBackReturns() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Numbers", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("MusicON", false).apply();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        OnOfImageView music = (OnOfImageView) settings.findViewById(R.id.settings_activty_ivMusic);
        OnOfImageView sounds = (OnOfImageView) settings.findViewById(R.id.settings_activty_ivSounds);
        assertFalse(music.getStatus());
        assertTrue(sounds.getStatus());
        assertEquals(0, Host.playing(players, R.raw.menu_sound));

        music.performClick();
        assertEquals(1, Host.playing(players, R.raw.grid_item_open));
        assertEquals(0, Host.playing(players, R.raw.menu_sound));
        idle(500);
        assertEquals(1, Host.playing(players, R.raw.menu_sound));

        sounds.performClick();
        idle(500);
        int created = players.size();
        music.performClick();
        idle(500);
        assertEquals(0, Host.playing(players, R.raw.menu_sound));
        assertEquals(created, players.size());
        settings.findViewById(R.id.settings_activty_btnBack).performClick();
        assertEquals(0, Host.playing(players, R.raw.switch_sound));
        assertTrue(settings.isFinishing());

        controller.pause();
        assertFalse(prefs.getBoolean("MusicON", true));
        assertFalse(prefs.getBoolean("SoundON", true));
    }

    @Test
    public void settingsAdIsShownOnResumeOnceLoaded() {
        Robolectric.buildActivity(FirstScreenActivity.class).setup();
        idle(10);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getSettingsAd().a());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertFalse(app.getSettingsAd().a());

        controller.pause().resume();
        app.loadSettingsAd();
        idle(10);
        assertFalse(app.getSettingsAd().a());
    }
}
