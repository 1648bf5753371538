/*
 * Drives the menu screen, FirstScreenActivity, through Robolectric: the intents its buttons start,
 * the one-time what's-new note, the rate dialog on the tenth opening, and the music of the menu
 * and of the game it starts. Each test first calls Host.media so the players made can be counted;
 * launch() then starts the menu through the manifest's launch intent and runs the looper briefly.
 * Launches within one test share one application and its preferences, which is why the what's-new
 * note stays closed on later openings and the rate dialog appears on the tenth.
 */
package mk.pjonceski.numberflash.ui.activity;

import static mk.pjonceski.numberflash.Host.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import mk.pjonceski.numberflash.Host;
import mk.pjonceski.numberflash.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenActivityTest {

    /**
     * Every MediaPlayer created after setUp, added by Host.media's create listener; the music test
     * clears it to count only players made later.
     */
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        // Runs before any activity is built, so no player made by the screens goes unrecorded.
        players = Host.media();
    }

    /** Starts the manifest's launcher activity. */
    private static ActivityController<FirstScreenActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest still names FirstScreenActivity as launcher, since every test here
        // starts the menu through this intent.
        assertEquals(FirstScreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FirstScreenActivity> menu = Robolectric.buildActivity(FirstScreenActivity.class, intent).setup();
        // The short idle lets work posted during setup run before a test looks at dialogs or
        // players.
        idle(10);
        return menu;
    }

    /**
     * Returns the next intent the activity started, or null if none; each call takes one intent
     * off the shadow's queue, so a click that starts nothing must not be followed by a stale read.
     */
    private static Intent clickAndGetStarted(FirstScreenActivity menu, int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Builds a game screen from the intent and counts grid cells that are shown and enabled across
     * all rows, which gives the board size the difficulty selects: 12 for NORMAL, 16 for INSANE.
     */
    private static int cellsShown(Intent game) {
        ViewGroup grid = (ViewGroup) Robolectric.buildActivity(GameActivityTable.class, game).setup().get()
                .findViewById(R.id.activity_game_table_llBase);
        int shown = 0;
        for (int row = 0; row < grid.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) grid.getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                shown += cells.isShown() && cells.getChildAt(i).isShown() && cells.getChildAt(i).isEnabled() ? 1 : 0;
            }
        }
        return shown;
    }

    @Test
    public void menuButtonsOpenTheGameSettingsAndPrivacyLinkAndExitCloses() {
        FirstScreenActivity menu = launch().get();
        Intent normal = clickAndGetStarted(menu, R.id.first_screen_btnNormal);
        assertEquals(GameActivityTable.class.getName(), normal.getComponent().getClassName());
        assertEquals("NUMBERS", normal.getStringExtra("TYPE_OF_DATA"));
        assertEquals("NORMAL", normal.getStringExtra("GameDiff"));
        assertEquals(12, cellsShown(normal));
        Intent insane = clickAndGetStarted(menu, R.id.first_screen_btnInsane);
        assertEquals("NUMBERS", insane.getStringExtra("TYPE_OF_DATA"));
        assertEquals("INSANE", insane.getStringExtra("GameDiff"));
        assertEquals(16, cellsShown(insane));
        Intent settings = clickAndGetStarted(menu, R.id.first_screen_btnSettings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The privacy-policy button, found in the menu by this id, starts an ACTION_VIEW of the
        // policy link string.
        Intent privacy = clickAndGetStarted(menu, R.id.settings_activty_btnPrivacyPolicy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(menu.getString(R.string.privacy_policy_link), privacy.getDataString());
        // Exit starts nothing and finishes the menu itself.
        menu.findViewById(R.id.first_screen_btnExit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void whatsNewShowsOnceForTheVersion() {
        // The first opening shows the note with the InfoVersion_1 text; after OK, a second opening
        // creates no new dialog, so the latest dialog is still the first one.
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView note = (TextView) dialog.findViewById(R.id.reward_dialog_tvTitle);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.InfoVersion_1), note.getText().toString());
        dialog.findViewById(R.id.reward_dialog_btnOk).performClick();
        // The 400 ms idle lets the dismissal run before the next launch.
        idle(400);
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** Opens the menu ten times, closing the what's-new note on the first, and gives the rate dialog. */
    private ActivityController<FirstScreenActivity> openTenTimes() {
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_dialog_btnOk).performClick();
        idle(400);
        // The first opening came before the loop and the loop covers openings two to nine, each of
        // which must show no dialog; the launch after it is the tenth.
        for (int open = 2; open < 10; open++) {
            launch();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        ActivityController<FirstScreenActivity> menu = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return menu;
    }

    private static void rate(int stars) {
        // The rating bar is reached by position, the third child of the dialog's first content
        // child, so reordering that layout breaks this lookup.
        ViewGroup layout = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        RatingBar bar = (RatingBar) ((ViewGroup) layout.getChildAt(0)).getChildAt(2);
        // No submit click follows: the dialog reacts to the rating change itself, and the idle
        // lets that reaction run.
        bar.setRating(stars);
        idle(10);
    }

    @Test
    public void rateDialogAfterTenOpensMailsSupportForALowRatingAndLeavingDismissesIt() {
        ActivityController<FirstScreenActivity> menu = openTenTimes();
        // Pausing the menu dismisses the rate dialog.
        menu.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        menu = launch();
        rate(4);
        // Four stars start an ACTION_SENDTO to the support address, read from the new menu
        // activity, and close the dialog.
        Intent mail = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + menu.get().getString(R.string.supportMail), mail.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateDialogOpensTheStorePageForAHighRating() {
        openTenTimes();
        rate(5);
        // Five stars open the package's store page; that intent is found on the application's
        // queue of started activities, not the activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mk.pjonceski.numberflash", store.getDataString());
    }

    @Test
    public void menuPlaysMenuMusicAndTheGameGameMusicOnlyWhileMusicIsOn() {
        // The menu has exactly one menu_sound player, playing and not released; the game built
        // from its Normal intent plays game_sound.
        FirstScreenActivity menu = launch().get();
        assertEquals(1, Host.playing(players, R.raw.menu_sound));
        assertEquals(1, Host.live(players, R.raw.menu_sound));
        Intent game = clickAndGetStarted(menu, R.id.first_screen_btnNormal);
        Robolectric.buildActivity(GameActivityTable.class, game).setup();
        assertEquals(1, Host.playing(players, R.raw.game_sound));

        // With MusicON false, neither screen plays music; players is cleared first so only players
        // made after the change are counted.
        menu.getSharedPreferences("Numbers", Context.MODE_PRIVATE).edit().putBoolean("MusicON", false).apply();
        players.clear();
        launch();
        Robolectric.buildActivity(GameActivityTable.class, game).setup();
        assertEquals(0, Host.playing(players, R.raw.menu_sound));
        assertEquals(0, Host.playing(players, R.raw.game_sound));

        // Where no player can be made, both screens open silently.
        menu.getSharedPreferences("Numbers", Context.MODE_PRIVATE).edit().putBoolean("MusicON", true).apply();
        // A provider returning null gives the players no media info; the test has no assertion and
        // passes as long as both screens build without throwing.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        launch();
        Robolectric.buildActivity(GameActivityTable.class, game).setup();
    }
}
