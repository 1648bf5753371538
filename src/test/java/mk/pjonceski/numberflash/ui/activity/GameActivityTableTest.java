/*
 * Plays the game screen, GameActivityTable, end to end by clicking its views and advancing the
 * main looper by fixed times. start() builds the screen from an intent with the symbol kind and
 * difficulty; startRound, tapNext and playUntilLevel move through rounds, always tapping the last
 * of getRemainingItems, the value due next. Tests read the screen's state through its getters and
 * the "Numbers" preferences, and move wall time with Host.later for the reward cooldown. The idle
 * lengths must cover the screen's delays and animations, so longer delays there need longer waits
 * here.
 */
package mk.pjonceski.numberflash.ui.activity;

import static mk.pjonceski.numberflash.Host.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mk.pjonceski.numberflash.Host;
import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.GameUtils;
import mk.pjonceski.numberflash.core.MyApplication;
import mk.pjonceski.numberflash.core.model.Slot;
import mk.pjonceski.numberflash.ui.dialog.InfoDialogFragment;
import mk.pjonceski.numberflash.ui.view.CounterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTableTest {

    /**
     * Kept so tests can pause, resume, recreate and destroy the screen; game must be read again
     * from it after a recreate.
     */
    private ActivityController<GameActivityTable> controller;
    private GameActivityTable game;
    private SharedPreferences prefs;
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        // Runs before start builds any screen, so every player the screen makes is counted by
        // Host.playing and Host.live.
        players = Host.media();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Numbers", Context.MODE_PRIVATE);
    }

    /**
     * Kind and difficulty go in as enum names under the same extras the menu's buttons send; the
     * 100 ms idle lets startup work posted to the looper run.
     */
    private void start(String kind, String difficulty) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivityTable.class)
                .putExtra("TYPE_OF_DATA", kind).putExtra("GameDiff", difficulty);
        controller = Robolectric.buildActivity(GameActivityTable.class, intent).setup();
        game = controller.get();
        idle(100);
    }

    private View view(int id) {
        return game.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The 10 ms idle lets work posted by the click run before the test looks.
     */
    private void click(int id) {
        view(id).performClick();
        idle(10);
    }

    /**
     * Checks only this view's own visibility, not its parents'.
     */
    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Starts a round from the visible panel and waits until its values have flashed and hidden. */
    private void startRound(int button) {
        click(button);
        // Values appear 1300 ms after the start click and hide after totalTimeFor of the remaining
        // items, as the first round test traces step by step; 50 ms is margin past the hide.
        idle(1300 + GameUtils.totalTimeFor(game.getRemainingItems()) + 50);
    }

    private Slot next() {
        // getRemainingItems holds the answers in reverse, so the value due next is at the end; in
        // the letters test "B" is first and "A" last.
        return game.getRemainingItems().get(game.getRemainingItems().size() - 1);
    }

    /** Taps the next value's cell, lets its flip run, and waits out a swap that it starts. */
    private void tapNext() {
        game.getCellView(next().position).performClick();
        // 400 ms covers the cell's flip.
        idle(400);
        // The block screen up while items remain means the tap started a swap, which the swap test
        // sees end within 3000 ms.
        if (!game.getRemainingItems().isEmpty() && shown(R.id.activity_game_table_rlBlockScreen)) {
            idle(3000);
        }
    }

    /** Plays rounds from the start panel until the next-level panel offers the given level. */
    private void playUntilLevel(int level) {
        // Level 1 starts from the start panel and each later level from the next-level panel, so
        // the loop plays levels 1 to level - 1 and stops on the panel offering the given level.
        startRound(R.id.start_game_layout_btnStartGame);
        for (int played = 1; played < level; played++) {
            if (played > 1) {
                startRound(R.id.next_level_layout_btnNextLevel);
            }
            while (!game.getRemainingItems().isEmpty()) {
                tapNext();
            }
            // 4500 ms also covers a level that wins a life, whose popup is still up 1000 ms after
            // the last tap and gone 3500 ms later.
            idle(4500);
        }
        assertTrue(shown(R.id.activity_game_table_llNextLevel));
    }

    /**
     * A blank cell holds no value, so tapping it is always a wrong tap; a board without one fails
     * the test here.
     */
    private int missingCell() {
        for (Slot slot : game.getAllItems()) {
            if (slot.missing) {
                return slot.position;
            }
        }
        throw new AssertionError("no blank cell");
    }

    /**
     * Gives the resource a view's background was created from, so enabled and disabled cell
     * backgrounds can be told apart.
     */
    private int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void touch(View view, int action) {
        // One touch at (5, 5) inside the view, timed at the current uptime; the idle lets the
        // handlers run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, 5, 0));
        idle(10);
    }

    /**
     * Idles first so a dialog shown by the previous action exists for getLatestDialog, then 400 ms
     * after the click for the dialog to close.
     */
    private static void clickInDialog(int id) {
        idle(10);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(400);
    }

    @Test
    public void roundFlashesValuesThenTappingThemInOrderWinsTheLevel() {
        start("NUMBERS", "NORMAL");
        assertTrue(shown(R.id.activity_game_table_rlStartGame));
        click(R.id.start_game_layout_btnStartGame);
        assertFalse(shown(R.id.activity_game_table_rlStartGame));
        int position = next().position;
        // Right after Start the cell is still blank; it shows "1" only after 1300 ms.
        assertEquals("", game.getCellView(position).getText().toString());
        idle(1300);
        assertEquals("1", game.getCellView(position).getText().toString());
        idle(GameUtils.totalTimeFor(game.getRemainingItems()));
        assertEquals("", game.getCellView(position).getText().toString());
        tapNext();
        assertEquals("1", game.getCellView(position).getText().toString());
        idle(1400);
        assertTrue(shown(R.id.activity_game_table_llNextLevel));
        startRound(R.id.next_level_layout_btnNextLevel);
        assertEquals("2", text(R.id.live_layout_tvLevel));
        assertEquals(2, game.getRemainingItems().size());
    }

    @Test
    public void wrongTapsCostLivesAndTheLastEndsTheGameWithANewHighScore() {
        // One saved life shows as two lives at level 2 here, so the second wrong tap is the last.
        prefs.edit().putInt("NUMBERSNORMALRemLives", 1).apply();
        start("NUMBERS", "NORMAL");
        playUntilLevel(2);
        startRound(R.id.next_level_layout_btnNextLevel);
        assertEquals("2", text(R.id.live_layout_tvLives));
        View wrong = game.getCellView(missingCell());
        wrong.performClick();
        idle(10);
        assertEquals("1", text(R.id.live_layout_tvLives));
        // A wrong tap costs a life and disables the cell's background for less than 1000 ms.
        assertEquals(R.drawable.tvgrid_disabled_background, background(wrong));
        idle(1000);
        assertEquals(R.drawable.tvgrid_enabled_background, background(wrong));

        // With one life left this tap ends the game; level 2 beats the saved best of 0 and is
        // saved, and the saved lives drop to 0.
        wrong.performClick();
        idle(1600);
        assertTrue(shown(R.id.activity_game_table_rlEndGame));
        assertEquals("New high score!\nLevel:2", text(R.id.end_game_layout_tvScore));
        assertTrue(text(R.id.end_game_layout_tvIQLevel).contains("Sleepy Sloth"));
        assertEquals(2, GameUtils.getSavedValue(prefs, GameUtils.SymbolKind.NUMBERS, GameUtils.Difficulty.NORMAL));
        assertEquals(0, GameUtils.getRemLives(prefs, GameUtils.Difficulty.NORMAL, GameUtils.SymbolKind.NUMBERS));
    }

    @Test
    public void swapMovesTwoRemainingItemsWithTheirCellsAndTheLevelCanStillBeWon() {
        start("NUMBERS", "NORMAL");
        playUntilLevel(5);
        startRound(R.id.next_level_layout_btnNextLevel);
        // The first tap only opens its cell; positions are recorded after it so the swap is
        // measured from the second tap.
        game.getCellView(next().position).performClick();
        idle(400);
        Map<String, Integer> before = new HashMap<>();
        for (Slot slot : game.getRemainingItems()) {
            before.put(slot.value, slot.position);
        }
        game.getCellView(next().position).performClick();
        idle(400);
        // The second tap at level 5 starts a swap: the block screen covers the board and both
        // animated texts show until the swap ends.
        assertTrue(shown(R.id.activity_game_table_rlBlockScreen));
        assertEquals(View.VISIBLE, game.getAnimTextA().getVisibility());
        assertEquals(View.VISIBLE, game.getAnimTextB().getVisibility());
        idle(3000);
        assertFalse(shown(R.id.activity_game_table_rlBlockScreen));
        // After the swap each remaining item's position points at a board slot with its value, and
        // exactly two items changed position.
        int moved = 0;
        for (Slot slot : game.getRemainingItems()) {
            assertEquals(slot.value, game.getAllItems().get(slot.position).value);
            if (before.get(slot.value) != slot.position) {
                moved++;
            }
        }
        assertEquals(2, moved);
        while (!game.getRemainingItems().isEmpty()) {
            tapNext();
        }
        idle(1400);
        assertTrue(shown(R.id.activity_game_table_llNextLevel));

        // Closing the screen lets every player go and stops the claim button's blinking.
        TextView claim = (TextView) view(R.id.activity_game_table_rlStartGame).findViewById(R.id.next_reward_btnClaimRewardBtn);
        controller.pause().stop().destroy();
        idle(400);
        // Host.live counts players not yet released, so destroying the screen must release all
        // players of these five sounds.
        for (int sound : new int[] {R.raw.switch_sound, R.raw.grid_item_open, R.raw.woosh, R.raw.extra_lives, R.raw.game_sound}) {
            assertEquals(0, Host.live(players, sound));
        }
        for (int tick = 0; tick < 24; tick++) {
            idle(100);
            assertNotEquals(Color.WHITE, claim.getCurrentTextColor());
        }
    }

    @Test
    public void everyGroupOfLevelsWinsALifeWithThePopup() {
        // Finishing level 3 wins a life: 1000 ms after the last tap the popup shows and lives
        // still read 1; once the popup hides they read 2.
        start("NUMBERS", "NORMAL");
        playUntilLevel(3);
        startRound(R.id.next_level_layout_btnNextLevel);
        while (!game.getRemainingItems().isEmpty()) {
            tapNext();
        }
        idle(1000);
        assertEquals(View.VISIBLE, game.getPopupText().getVisibility());
        assertEquals("1", text(R.id.live_layout_tvLives));
        idle(3500);
        assertEquals(View.GONE, game.getPopupText().getVisibility());
        assertEquals("2", text(R.id.live_layout_tvLives));
        assertTrue(shown(R.id.activity_game_table_llNextLevel));
    }

    @Test
    public void holdingThePreviewCounterShowsTheValuesAndUsesItsSavedTime() {
        // 2000 saved milliseconds show on the counter as "2.00".
        prefs.edit().putLong("NUMBERSNORMALRemMill", 2000).apply();
        start("NUMBERS", "NORMAL");
        CounterView counter = (CounterView) view(R.id.live_layout_counterView);
        assertEquals("2.00", counter.getText().toString());
        startRound(R.id.start_game_layout_btnStartGame);
        TextView cell = game.getCellView(next().position);
        // Holding the counter shows the hidden values again at once; releasing after 500 ms hides
        // them.
        touch(counter, MotionEvent.ACTION_DOWN);
        assertEquals("1", cell.getText().toString());
        idle(500);
        touch(counter, MotionEvent.ACTION_UP);
        assertEquals("", cell.getText().toString());
        // Holding spends the counter's time, so between one and two seconds are left after the 500
        // ms hold.
        long left = counter.getMilliseconds();
        assertTrue(left > 1000 && left < 2000);
        // Under 200 ms is too little to start: the values stay hidden and the time drops to 0.
        counter.setMilliseconds(150);
        touch(counter, MotionEvent.ACTION_DOWN);
        touch(counter, MotionEvent.ACTION_UP);
        idle(200);
        assertEquals("", cell.getText().toString());
        assertEquals(0, counter.getMilliseconds());
        counter.setMilliseconds(left);

        // Pausing saves the counter's time for NORMAL numbers.
        controller.pause();
        assertEquals(left, (long) GameUtils.getRemMill(prefs, GameUtils.Difficulty.NORMAL, GameUtils.SymbolKind.NUMBERS));
        // A value written while paused is read back on resume: 1230 ms shows as "1.23".
        prefs.edit().putLong("NUMBERSNORMALRemMill", 1230).apply();
        controller.resume();
        assertEquals("1.23", counter.getText().toString());
    }

    /**
     * The hours digit is reached by position, the first child of the time view's first child.
     */
    private String rewardHours() {
        ViewGroup time = (ViewGroup) view(R.id.activity_game_table_rlStartGame).findViewById(R.id.next_reward_timeReprView);
        return ((TextView) ((ViewGroup) time.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private boolean claimShown() {
        return view(R.id.activity_game_table_rlStartGame).findViewById(R.id.next_rewardClaimRewardBtnWrap)
                .getVisibility() == View.VISIBLE;
    }

    private void claim() {
        // Eight hours is the full cooldown seen after a claim, so this always makes the reward
        // claimable; the 1100 ms idle gives the screen time to show the claim button.
        Host.later(prefs, Duration.ofHours(8));
        idle(1100);
        assertTrue(claimShown());
        view(R.id.activity_game_table_rlStartGame).findViewById(R.id.next_reward_btnClaimRewardBtn).performClick();
        idle(10);
    }

    @Test
    public void rewardIsFreeFirstThenCountsDownAndGivesPreviewTimeOrALife() {
        prefs.edit().putLong("NUMBERSNORMALRemMill", 2000).apply();
        start("NUMBERS", "NORMAL");
        // With nothing claimed yet the reward is claimable at once.
        assertTrue(claimShown());

        claim();
        String message = rewardMessage();
        assertTrue(message.contains("milliseconds of preview"));
        // The dialog's second line holds the bonus milliseconds, added to the 2000 already saved.
        long bonus = Long.parseLong(message.split("\n")[1].trim());
        clickInDialog(R.id.reward_dialog_btnOk);
        idle(1000);
        assertEquals(2000 + bonus, ((CounterView) view(R.id.live_layout_counterView)).getMilliseconds());
        assertFalse(claimShown());
        // After a claim the hours shown read 7 and more than seven hours of cooldown remain.
        assertEquals("7", rewardHours());
        assertTrue(GameUtils.getCooldownRemaining(prefs, GameUtils.Difficulty.NORMAL, GameUtils.SymbolKind.NUMBERS)
                > Duration.ofHours(7).toMillis());

        // The second claim gives a life instead: two lives shown and one saved.
        claim();
        assertTrue(rewardMessage().contains("life"));
        clickInDialog(R.id.reward_dialog_btnOk);
        idle(3500);
        assertEquals("2", text(R.id.live_layout_tvLives));
        assertEquals(1, GameUtils.getRemLives(prefs, GameUtils.Difficulty.NORMAL, GameUtils.SymbolKind.NUMBERS));
        assertFalse(claimShown());
    }

    private static String rewardMessage() {
        idle(10);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reward_dialog_tvTitle)).getText().toString();
    }

    @Test
    public void infoDialogPagesMoveBySwipeIndicatorAndArrowsAndClosingEnablesTheImage() {
        start("NUMBERS", "NORMAL");
        click(R.id.live_layout_ivInfo);
        assertFalse(view(R.id.live_layout_ivInfo).isEnabled());
        // The info dialog fragment is added under the empty tag; opening it disables the info
        // image until it closes.
        InfoDialogFragment info = (InfoDialogFragment) game.getSupportFragmentManager().findFragmentByTag("");
        View root = info.getView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.info_dialog_vpScene);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.info_dialog_indicator)).getChildAt(0);
        // Six pages with one indicator tab each, the same six scenes SceneLoader loads for letters
        // in GameUtilsTest.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, tabs.getChildCount());

        pager.beginFakeDrag();
        // Dragging left by 70% of the width moves forward one page, and the matching tab becomes
        // selected.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // Searching all page texts rather than one index, because pageTexts reads whatever pages
        // the pager holds as children.
        assertTrue(pageTexts(pager).contains("Tap the hidden numbers in order: 1, 2, 3 …"));

        tabs.getChildAt(4).performClick();
        idle(1000);
        assertEquals(4, pager.getCurrentItem());
        root.findViewById(R.id.info_dialog_ibtRight).performClick();
        idle(1000);
        assertEquals(5, pager.getCurrentItem());
        root.findViewById(R.id.info_dialog_ibtLeft).performClick();
        idle(1000);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(4).isSelected());

        // Dismissing the fragment enables the info image again.
        info.dismiss();
        idle(400);
        assertTrue(view(R.id.live_layout_ivInfo).isEnabled());
    }

    /**
     * Only pages the ViewPager has created as children are read, which need not be all six nor in
     * page order.
     */
    private static ArrayList<String> pageTexts(ViewPager pager) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            texts.add(((TextView) pager.getChildAt(i).findViewById(R.id.scene_image_fragment_tvSceneDescription))
                    .getText().toString());
        }
        return texts;
    }

    @Test
    public void leavingAsksAndYesSavesTheLevelOnlyAboveTheBest() {
        start("NUMBERS", "NORMAL");
        playUntilLevel(2);
        // Back asks before leaving; No keeps the game open.
        game.onBackPressed();
        clickInDialog(R.id.ask_main_menu_btnNo);
        assertFalse(game.isFinishing());
        game.onBackPressed();
        idle(10);
        // Back on the question dialog closes it without leaving and without leaving the block
        // screen up.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(400);
        assertFalse(game.isFinishing());
        assertFalse(shown(R.id.activity_game_table_rlBlockScreen));
        // Main on the next-level panel asks the same question; Yes finishes the screen and saves
        // level 2 as the best.
        click(R.id.next_level_layout_btnMain);
        clickInDialog(R.id.ask_main_menu_btnYes);
        assertTrue(game.isFinishing());
        assertEquals(2, GameUtils.getSavedValue(prefs, GameUtils.SymbolKind.NUMBERS, GameUtils.Difficulty.NORMAL));

        // A new game left from level 1 keeps the saved best of 2, since a level only replaces a
        // higher best.
        start("NUMBERS", "NORMAL");
        game.onBackPressed();
        clickInDialog(R.id.ask_main_menu_btnYes);
        assertTrue(game.isFinishing());
        assertEquals(2, GameUtils.getSavedValue(prefs, GameUtils.SymbolKind.NUMBERS, GameUtils.Difficulty.NORMAL));
    }

    @Test
    public void mainOnStartAndEndPanelsClosesRestartBeginsAtLevelOneAndPausingEndsARound() {
        // Main on the start panel finishes the screen at once, with no question.
        start("NUMBERS", "NORMAL");
        click(R.id.start_game_layout_btnMain);
        assertTrue(game.isFinishing());

        start("NUMBERS", "NORMAL");
        playUntilLevel(2);
        startRound(R.id.next_level_layout_btnNextLevel);
        // Pausing during a round ends it: 1600 ms later the end panel is shown.
        controller.pause();
        idle(1600);
        assertTrue(shown(R.id.activity_game_table_rlEndGame));
        controller.resume();
        // Restart begins again at level 1, whose round has one item; a wrong tap there reaches the
        // end panel, whose Main finishes the screen.
        startRound(R.id.end_game_layout_btnRestarGame);
        assertEquals("1", text(R.id.live_layout_tvLevel));
        assertEquals(1, game.getRemainingItems().size());
        game.getCellView(missingCell()).performClick();
        idle(1600);
        click(R.id.end_game_layout_btnMain);
        assertTrue(game.isFinishing());
    }

    @Test
    public void lettersModePlaysLettersInOrder() {
        // Letters mode on an INSANE board has 16 cells.
        start("LETTERS", "INSANE");
        playUntilLevel(2);
        startRound(R.id.next_level_layout_btnNextLevel);
        // At level 2 the letters come in order like numbers: "A" is due first and two taps finish
        // the level.
        assertEquals("B", game.getRemainingItems().get(0).value);
        assertEquals("A", next().value);
        assertEquals(16, game.getAllItems().size());
        tapNext();
        tapNext();
        idle(1400);
        assertTrue(shown(R.id.activity_game_table_llNextLevel));
    }

    @Test
    public void levelAndLivesBetweenLevelsSurviveRecreation() {
        // Two saved lives survive one wrong tap at level 1 and still show as two after it.
        prefs.edit().putInt("NUMBERSNORMALRemLives", 2).apply();
        start("NUMBERS", "NORMAL");
        startRound(R.id.start_game_layout_btnStartGame);
        game.getCellView(missingCell()).performClick();
        idle(10);
        tapNext();
        idle(1400);
        assertEquals("2", text(R.id.live_layout_tvLives));
        // Recreating builds a new activity instance, so game is read again; the new screen keeps
        // level 2 and the two lives.
        controller.recreate();
        game = controller.get();
        idle(100);
        startRound(R.id.start_game_layout_btnStartGame);
        assertEquals("2", text(R.id.live_layout_tvLevel));
        assertEquals("2", text(R.id.live_layout_tvLives));
    }

    @Test
    public void fromTheThirdGameEndALoadedEndGameAdIsShownAndResetsTheCount() {
        // The menu is built first; the test then requires the application's end-game ad to be
        // loaded before any game ends.
        Robolectric.buildActivity(FirstScreenActivity.class).setup();
        start("NUMBERS", "NORMAL");
        MyApplication app = (MyApplication) game.getApplication();
        // Each pass ends a game with one wrong tap, starting the first from the start panel and
        // the rest with Restart.
        assertTrue(app.getEndGameAd().isLoaded());
        for (int end = 1; end <= 3; end++) {
            startRound(end == 1 ? R.id.start_game_layout_btnStartGame : R.id.end_game_layout_btnRestarGame);
            game.getCellView(missingCell()).performClick();
            idle(1600);
            // The private endGameCounter field is read by name through reflection, so renaming it
            // breaks this test; it reads 1, then 2, and goes back to 0 at the third end.
            assertEquals(end == 3 ? 0 : end, (int) ReflectionHelpers.getField(game, "endGameCounter"));
        }
    }
}
