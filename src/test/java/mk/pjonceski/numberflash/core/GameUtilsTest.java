/*
 * Checks the pure helpers of GameUtils, CounterView.formatTime and SceneLoader, and the per-mode
 * values GameUtils keeps in the "Numbers" preferences. The level-band test pins exact thresholds,
 * group sizes and board sizes for each difficulty. The slot test builds a board with buildSymbols
 * and createSlots, then checks matchAnswers and findSlot against that same board. The gate test
 * moves Robolectric's clock and, through Host.later, the stored gate times, so cooldowns can be
 * checked across a simulated reboot and after whole hours pass.
 */
package mk.pjonceski.numberflash.core;

import static mk.pjonceski.numberflash.core.GameUtils.Difficulty.INSANE;
import static mk.pjonceski.numberflash.core.GameUtils.Difficulty.NORMAL;
import static mk.pjonceski.numberflash.core.GameUtils.SymbolKind.LETTERS;
import static mk.pjonceski.numberflash.core.GameUtils.SymbolKind.NUMBERS;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import mk.pjonceski.numberflash.Host;
import mk.pjonceski.numberflash.core.GameUtils.GateType;
import mk.pjonceski.numberflash.core.model.Slot;
import mk.pjonceski.numberflash.ui.view.CounterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {

    /**
     * Application context from Robolectric; prefs is the one preferences object handed to every
     * GameUtils call below and the one Host.later rewrites.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Numbers", Context.MODE_PRIVATE);

    @Test
    public void thresholdsGroupSizesAndBoardSizesFollowTheLevelBands() {
        // The same pair comes back at a later level (levels 4 and 8 in NORMAL, 4 and 12 in
        // INSANE), so these assertions pin where each band starts and where it repeats.
        assertArrayEquals(new int[] {3, 5}, GameUtils.getThresholds(4, NORMAL));
        assertArrayEquals(new int[] {2, 5}, GameUtils.getThresholds(5, NORMAL));
        assertArrayEquals(new int[] {2, 5}, GameUtils.getThresholds(7, NORMAL));
        assertArrayEquals(new int[] {3, 5}, GameUtils.getThresholds(8, NORMAL));
        assertArrayEquals(new int[] {6, 8}, GameUtils.getThresholds(4, INSANE));
        assertArrayEquals(new int[] {2, 5}, GameUtils.getThresholds(5, INSANE));
        assertArrayEquals(new int[] {3, 5}, GameUtils.getThresholds(7, INSANE));
        assertArrayEquals(new int[] {4, 6}, GameUtils.getThresholds(11, INSANE));
        assertArrayEquals(new int[] {6, 8}, GameUtils.getThresholds(12, INSANE));

        // NORMAL gives group size 3 at level 13 and 2 at level 14; totalFor gives the board sizes
        // 12 and 16 that the screen tests later count as cells.
        assertEquals(3, GameUtils.groupSizeFor(13, NORMAL));
        assertEquals(2, GameUtils.groupSizeFor(14, NORMAL));
        assertEquals(4, GameUtils.groupSizeFor(4, INSANE));
        assertEquals(2, GameUtils.groupSizeFor(5, INSANE));
        assertEquals(12, GameUtils.totalFor(NORMAL));
        assertEquals(16, GameUtils.totalFor(INSANE));
    }

    @Test
    public void symbolsAreCappedByPickAndBoardAndLettersFollowCharCodes() {
        // Asking for 15 numbers on a NORMAL board gives only 12, the board size, so the list ends
        // at "12". For letters the bounds are char codes: 'A' to 'A' + 16 with a pick of 3 gives
        // A, B, C. A start above the end gives an empty list.
        ArrayList<String> numbers = GameUtils.buildSymbols(1, 20, 15, NUMBERS, NORMAL);
        assertEquals(12, numbers.size());
        assertEquals("12", numbers.get(11));
        assertEquals(Arrays.asList("A", "B", "C"), GameUtils.buildSymbols('A', 'A' + 16, 3, LETTERS, INSANE));
        assertTrue(GameUtils.buildSymbols(5, 4, 3, NUMBERS, NORMAL).isEmpty());
    }

    @Test
    public void slotsPlaceEverySymbolOnceAndAnswersComeInReverseWithTheirPositions() {
        // Five symbols on an INSANE board still give 16 slots; each slot's position equals its
        // index, a slot is missing exactly when its value is null, and the placed values are all
        // distinct and together equal the symbols.
        ArrayList<String> symbols = GameUtils.buildSymbols(1, 16, 5, NUMBERS, INSANE);
        ArrayList<Slot> slots = GameUtils.createSlots(symbols, INSANE);
        assertEquals(16, slots.size());
        HashSet<String> placed = new HashSet<>();
        for (int i = 0; i < slots.size(); i++) {
            assertEquals(i, slots.get(i).position);
            assertEquals(slots.get(i).value == null, slots.get(i).missing);
            if (!slots.get(i).missing) {
                assertTrue(placed.add(slots.get(i).value));
            }
        }
        assertEquals(new HashSet<>(symbols), placed);

        // "9" is on no slot, so matchAnswers drops it and returns the matched slots in reverse
        // order, "2" then "1". Each answer keeps its board position but is a different object from
        // the slot findSlot returns; findSlot gives null for a value not on the board.
        ArrayList<Slot> answers = GameUtils.matchAnswers(new ArrayList<>(Arrays.asList("1", "2", "9")), slots);
        assertEquals(2, answers.size());
        assertEquals("2", answers.get(0).value);
        assertEquals("1", answers.get(1).value);
        assertEquals("1", slots.get(answers.get(1).position).value);
        assertNotSame(GameUtils.findSlot("1", slots), answers.get(1));
        assertNull(GameUtils.findSlot("9", slots));
    }

    @Test
    public void timingsAndDurations() {
        // totalTimeFor gives 3000 ms for the twelve-slot board and 1000 ms for its first three
        // slots. 3723500 ms is 1 h 2 min 3.5 s, and splitDuration returns {1, 2, 3}, dropping the
        // half second.
        ArrayList<Slot> board = GameUtils.createSlots(GameUtils.buildSymbols(1, 12, 3, NUMBERS, NORMAL), NORMAL);
        assertEquals(3000, GameUtils.totalTimeFor(board));
        assertEquals(1000, GameUtils.totalTimeFor(new ArrayList<>(board.subList(0, 3))));
        long delay = GameUtils.randomDelayMillis();
        assertTrue(delay >= 400 && delay <= 499);
        assertArrayEquals(new long[] {1, 2, 3}, GameUtils.splitDuration(3723500, 2));
        // formatTime shows milliseconds as seconds with two decimals: 1234 gives "1.23", 2600
        // keeps the trailing zero as "2.60", 1050 keeps the zero in "1.05", and 5 gives "0.00".
        assertEquals("1.23", CounterView.formatTime(1234, 100, 2));
        assertEquals("2.60", CounterView.formatTime(2600, 100, 2));
        assertEquals("1.05", CounterView.formatTime(1050, 100, 2));
        assertEquals("0.00", CounterView.formatTime(5, 100, 2));
    }

    /** Checks the cooldown left, allowing for the real milliseconds that the test itself takes. */
    private void assertCooldown(Duration expected) {
        long left = GameUtils.getCooldownRemaining(prefs, NORMAL, NUMBERS);
        // The window is from just above expected minus one second up to expected, because real
        // time spent running the test can only lower what is left.
        assertTrue(left + " ms left", left <= expected.toMillis() && left > expected.toMillis() - 1000);
    }

    @Test
    public void gateTypeAndCooldownFollowTheLastGateAcrossAReboot() {
        // With no gate saved yet, a second argument of 0 gives QUICK_PREVIEW.
        assertEquals(GateType.QUICK_PREVIEW, GameUtils.getGateType(prefs, 0, NORMAL, NUMBERS));
        // A gate recorded two hours after boot, then the device reboots: its clock since boot
        // starts again.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        // The gate is saved at two hours of uptime; reset then puts the uptime clock back to its
        // start, as after a reboot. Eight hours are still left, so the cooldown does not depend on
        // the uptime clock.
        GameUtils.saveLastGate(GateType.QUICK_PREVIEW, prefs, NORMAL, NUMBERS);
        ShadowPausedSystemClock.reset();
        assertCooldown(Duration.ofHours(8));
        // Only the gate type that was saved is blocked; LIVES is still free.
        assertFalse(GameUtils.isGateFree(prefs, GateType.QUICK_PREVIEW, NORMAL, NUMBERS));
        assertTrue(GameUtils.isGateFree(prefs, GateType.LIVES, NORMAL, NUMBERS));
        // Host.later moves the stored gate times back two hours, so six of the eight hours remain.
        Host.later(prefs, Duration.ofHours(2));
        assertCooldown(Duration.ofHours(6));
        // While the cooldown runs, NORMAL numbers get NONE, but INSANE keeps its own stored gate
        // and still gets QUICK_PREVIEW.
        assertEquals(GateType.NONE, GameUtils.getGateType(prefs, 5000, NORMAL, NUMBERS));
        assertEquals(GateType.QUICK_PREVIEW, GameUtils.getGateType(prefs, 0, INSANE, NUMBERS));

        // Seven more hours make nine in all, past the eight-hour cooldown, so nothing is left; a
        // second argument of 1001 then gives LIVES.
        Host.later(prefs, Duration.ofHours(7));
        assertEquals(0L, GameUtils.getCooldownRemaining(prefs, NORMAL, NUMBERS).longValue());
        assertEquals(GateType.LIVES, GameUtils.getGateType(prefs, 1001, NORMAL, NUMBERS));
        // Gate times are stored under kind + difficulty + "LastTGR" and, per gate type, with the
        // type name appended; setting them directly to 1000 and 5000 makes a call with 1000 give
        // QUICK_PREVIEW again.
        prefs.edit().putLong("NUMBERSNORMALLastTGR", 1000).putLong("NUMBERSNORMALLastTGRQUICK_PREVIEW", 5000).apply();
        assertEquals(GateType.QUICK_PREVIEW, GameUtils.getGateType(prefs, 1000, NORMAL, NUMBERS));
    }

    @Test
    public void perModeValuesAreKeptApartAndLivesNeverNegative() {
        // A value saved for NUMBERS NORMAL is not seen under LETTERS NORMAL, which reads 0.
        // saveValue takes kind before difficulty, while the lives and milliseconds helpers take
        // difficulty before kind.
        GameUtils.saveValue(7, prefs, NUMBERS, NORMAL);
        assertEquals(7, GameUtils.getSavedValue(prefs, NUMBERS, NORMAL));
        assertEquals(0, GameUtils.getSavedValue(prefs, LETTERS, NORMAL));
        // Lives saved as -1 read back as 0, and preview milliseconds read 0 for a mode where none
        // were saved.
        GameUtils.saveRemLives(-1, prefs, INSANE, NUMBERS);
        assertEquals(0, GameUtils.getRemLives(prefs, INSANE, NUMBERS));
        GameUtils.saveRemMill(1500, prefs, INSANE, LETTERS);
        assertEquals(1500L, GameUtils.getRemMill(prefs, INSANE, LETTERS).longValue());
        assertEquals(0L, GameUtils.getRemMill(prefs, NORMAL, LETTERS).longValue());
    }

    @Test
    public void roundInfoGivesTheRankAndAChanceInTheRoundsWindow() {
        // getRoundInfo gives the rank name first and a chance with exactly two decimals second;
        // round 3 gives a chance from 6.25 to 12.5, round 30 at least 93.75 with the R14 rank. The
        // bonus text only has to be non-empty.
        String[] third = SceneLoader.getRoundInfo(context, 3);
        assertEquals("Curious Cat", third[0]);
        float chance = Float.parseFloat(third[1]);
        assertTrue(chance >= 6.25f && chance <= 12.5f);
        assertTrue(third[1].matches("\\d+\\.\\d\\d"));
        String[] late = SceneLoader.getRoundInfo(context, 30);
        assertEquals(context.getString(mk.pjonceski.numberflash.R.string.R14), late[0]);
        assertTrue(Float.parseFloat(late[1]) >= 93.75f);
        assertTrue(SceneLoader.getBonusInfo(context, 3)[1].length() > 0);
    }

    @Test
    public void scenesFollowTheSymbolKind() {
        // The scene images follow the symbol kind by prefix; letters have six scenes, the same
        // count the game screen's info dialog shows as pages.
        assertEquals("n_scene_image_1", SceneLoader.loadScenes(context, NUMBERS).get(1).imageName);
        assertEquals("l_scene_image_1", SceneLoader.loadScenes(context, LETTERS).get(1).imageName);
        assertEquals(6, SceneLoader.loadScenes(context, LETTERS).size());
    }
}
