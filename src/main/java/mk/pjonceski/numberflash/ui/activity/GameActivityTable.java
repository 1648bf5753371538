/*
 * Runs a memory game on a grid of four-column rows. Each round shows every symbol briefly and then
 * blanks the grid, after which the player must tap cells in the order given by the end of
 * remainingItems. After a chosen number of taps, two random cells trade places with an animated
 * move. allItems holds one Slot per grid index and remainingItems holds the picks still owed;
 * swapNumbers and the counterView peek handlers keep the two lists in step. startRound drives the
 * timed reveal, onCellClick consumes picks and leads to advanceLevel or, through handleWrongPick,
 * to showEndGame, while overlay screens, reward cooldown timers, bonus dialogs and lives stored in
 * prefs surround that loop.
 */
package mk.pjonceski.numberflash.ui.activity;

import android.animation.Animator;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Random;

import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.GameUtils;
import mk.pjonceski.numberflash.core.MyApplication;
import mk.pjonceski.numberflash.core.model.Slot;
import mk.pjonceski.numberflash.ui.dialog.AskMainMenuDialog;
import mk.pjonceski.numberflash.ui.dialog.InfoDialogFragment;
import mk.pjonceski.numberflash.ui.dialog.RewardDialog;
import mk.pjonceski.numberflash.ui.view.CounterView;
import mk.pjonceski.numberflash.ui.view.GridTextView;
import mk.pjonceski.numberflash.ui.view.MyButton;
import mk.pjonceski.numberflash.ui.view.TextViewForCounter;
import mk.pjonceski.numberflash.ui.view.TimeRepresentationView;

/**
 * Activity holding all round state in fields. Delayed steps run on three Handlers; startRound and
 * showEndGame clear all three so that runnables left over from an earlier round do not fire into a
 * new one.
 */
public class GameActivityTable extends MusicFragmentActivity {
    private final static String TAG = GameActivityTable.class.getSimpleName();
    /**
     * NOT_STARTED lasts until the first round and PLAYING while picks are accepted. END_GAME is
     * set when lives run out, and also right after the last correct pick so that no more taps
     * count before advanceLevel switches to NEXT_LEVEL.
     */
    public enum GameStatus {PLAYING, END_GAME, NEXT_LEVEL, NOT_STARTED}

    private RelativeLayout blockLayout, baseLayout, statusLayout;
    private RelativeLayout endGameLayout, startGameLayout, nextLevelRewardLayout, startRewardLayout, iqLayout;
    private LinearLayout nextLevelLayout,hintLayout1,hintLayout2, livesWrap;
    private LinearLayout gridLayout;
    private ImageView infoImage;
    private MyButton startGameButton, endGameMainButton, startGameMainButton;
    private MyButton startRewardClaimButton, nextRewardClaimButton;
    private MyButton nextLevelButton, nextLevelMainButton, restartButton;
    private TextView levelText, livesText, popupText, scoreText, endGameText, topLeftText, livesLabelText, levelLabelText, iqLevelText;
    private TextViewForCounter livesHiddenText, levelHiddenText;
    private TimeRepresentationView startRewardTime, nextRewardTime;
    private TextView animTextA = null, animTextB = null;
    private MediaPlayer soundPlayer, swooshPlayer;

    private RewardedVideoAd rewardedAd;
    private CounterView counterView;
    private InfoDialogFragment infoDialog;
    private AskMainMenuDialog exitDialog;
    private RewardDialog messageDialog;
    private ArrayList<Slot> allItems, remainingItems;

    private Handler handler, soundHandler, swapHandler;
    private Random random;
    private MyApplication app;
    private CountDownTimer countDownTimer;

    private GameUtils.SymbolKind itemType;
    private GameUtils.Difficulty difficulty;
    private GameStatus status;

    /**
     * level starts at 1 and rises by one per cleared round. lives starts at the stored remaining
     * lives plus one. roundProgress counts rounds cleared since the last bonus life or wrong pick.
     */
    private int level, lives, roundProgress;
    /**
     * pairCount is -1 while no swap runs, then counts the finished cell moves of a swap: 0, 1, 2.
     * swapCount is the number of taps before the next swap, or -1 for none; clickCount counts taps
     * since pickRandomSwap last reset it.
     */
    private int swapCount, pairCount = -1, clickCount;
    /**
     * End games since the last end-game ad event; every event in the listener set in onCreate puts
     * it back to 0.
     */
    private int endGameCounter;
    /**
     * Theme colors resolved once in restoreState; accentColor tints the life popup and
     * primaryColor marks a new high score.
     */
    private int accentColor, primaryColor;

    /**
     * Kept in a field so onCellClick can remove a pending copy before posting again, which leaves
     * at most one advanceLevel queued.
     */
    private Runnable levelCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            advanceLevel();
        }
    };

    /**
     * Starts the swap animation for the two picked cells.
     */
    public void applySequence(int[] sequence) {
        // Only text is cleared here, and the loop stops at the first null or disabled cell, so
        // with {3, 7} and cell 3 disabled, cell 7 keeps its text too.
        blankCells(sequence, false);
        // Each move gets a new Slot copied from the grid before either move finishes, so the
        // second move still carries its own cell's old value after the first has written into that
        // cell. Example: cells 3 and 7 hold 5 and 9; A carries 5 from 3 to 7 and B carries 9 from
        // 7 to 3.
        revealAndMove(sequence[0], sequence[1],
                new Slot(getAllItems().get(sequence[0]).value, getAllItems().get(sequence[0]).shown),
                getAnimTextA());
        revealAndMove(sequence[1], sequence[0],
                new Slot(getAllItems().get(sequence[1]).value, getAllItems().get(sequence[1]).shown),
                getAnimTextB());
    }

    /**
     * Clears the visible text for all cells involved in the swap.
     */
    public void blankCells(int[] sequence, boolean blank) {
        for (int i = 0; i < sequence.length; i++) {
            TextView cell = getCellView(sequence[i]);
            if (cell == null || !cell.isEnabled()) {
                break;
            }
            cell.setText("");
        }
    }

    /**
     * Plays the reveal animation and moves the item from the source slot to the target slot.
     */
    public void revealAndMove(final int sourceIndex, final int targetIndex, Slot slot, final TextView cellView) {
        // The overlay copy starts exactly over the source cell, so the source can be hidden
        // without a visible jump.
        positionCell(cellView, slot, getCellView(sourceIndex));
        cellView.setVisibility(View.VISIBLE);
        GameActivityTable.DoneCallback doneCallback = new GameActivityTable.DoneCallback() {
            @Override
            public void onComplete() {
                Runnable refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Runs 1000 ms after the move ends: the target takes the carried value
                        // with shown=false, so refreshCell prints it for a short moment.
                        final Slot slotRef = getAllItems().get(targetIndex);
                        slotRef.value = slot.value;
                        slotRef.shown = false;
                        refreshCell(targetIndex);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 200 ms later this move counts as done; both cells are blanked
                                // again through shown=true and made visible again through
                                // answered=false.
                                pairCount++;
                                cellView.setVisibility(View.GONE);
                                getAllItems().get(sourceIndex).shown = true;
                                getAllItems().get(sourceIndex).answered = false;
                                getAllItems().get(targetIndex).shown = true;
                                getAllItems().get(targetIndex).answered = false;
                                refreshCell(sourceIndex);
                                refreshCell(targetIndex);
                                // A swap starts with pairCount 0 and launches two moves, so this
                                // holds only on the second completion and swapNumbers runs once
                                // per swap. Timing: 200 + 1000 + 1000 + 200, about 2400 ms from
                                // start to swapNumbers.
                                if (pairCount > 1) {
                                    swapNumbers(sourceIndex, targetIndex);
                                }
                            }
                        }, 200);
                    }
                };
                handler.postDelayed(refreshRunnable, 1000);
            }
        };
        // The target's screen location is read inside the 200 ms delayed runnable, after the
        // source cell has been refreshed.
        final View targetView = getCellView(targetIndex);
        // answered=true makes refreshCell set the source INVISIBLE while its overlay copy travels.
        getAllItems().get(sourceIndex).answered = true;
        refreshCell(sourceIndex);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                animateCellMove(cellView, doneCallback, location);
            }
        }, 200);
    }

    /**
     * Updates the positions of the swapped items and picks the click count for the next swap.
     */
    public void swapNumbers(int firstIndex, int secondIndex) {
        // A new tap threshold is picked before anything else; pickRandomSwap also resets
        // clickCount, and pairCount -1 lets beginSwapPhase start the next swap.
        pickRandomSwap(GameUtils.getThresholds(level, difficulty)[0], GameUtils.getThresholds(level, difficulty)[1], 2);
        pairCount = -1;
        // The two grid slots record each other's index in position.
        getAllItems().get(firstIndex).position = secondIndex;
        getAllItems().get(secondIndex).position = firstIndex;
        // Values have already moved, so the remainingItems entry found for the value now in
        // firstIndex gets firstIndex. This keeps item.position pointing at the cell that shows
        // that value, which the peek handlers and pickRandomCells depend on; a null result from
        // findSlot is skipped.
        Slot firstRemaining = GameUtils.findSlot(getAllItems().get(firstIndex).value, getRemainingItems());
        Slot secondRemaining = GameUtils.findSlot(getAllItems().get(secondIndex).value, getRemainingItems());
        if (firstRemaining != null) {
            firstRemaining.position = firstIndex;
        }
        if (secondRemaining != null) {
            secondRemaining.position = secondIndex;
        }
        // Reopens taps and the peek counter, both closed by pickRandomCells when the swap began.
        swapHandler.removeCallbacksAndMessages(null);
        setInputEnabled(true);
        setCounterEnabled(true);
        Log.d(TAG, "Data after swap");
        logGrid();
    }

    /**
     * Starts swapping two random remaining cells unless a swap is already running.
     */
    public void beginSwapPhase() {
        // A swap in progress (pairCount 0 to 2) is never restarted by further taps.
        if (pairCount >= 0) {
            return;
        }
        Log.d(TAG, "swapTwoNumbers");
        // swapCount -1 means pickRandomSwap found too few remaining items for another swap, so
        // nothing happens.
        if (swapCount >= 0) {
            pairCount = 0;
            pickRandomCells(getRemainingItems(), 2);
        }
    }

    /**
     * Mirrors level and lives into the status bar; generateLevel and handleWrongPick call it after
     * changing either value.
     */
    public void updateStatusText() {
        levelText.setText(String.valueOf(level));
        livesText.setText(String.valueOf(lives));
    }

    /**
     * Showing any of the three overlays restarts the reward cooldown timer through startCountdown;
     * hiding one leaves the timer running.
     */
    private void setEndGameVisible(final boolean visible) {
        endGameLayout.setVisibility(visible ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
        if (visible) {
            startCountdown();
        }
    }

    private void setStartGameVisible(final boolean visible) {
        startGameLayout.setVisibility(visible ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
        if (visible) {
            startCountdown();
        }
    }

    private void setNextLevelVisible(final boolean visible) {
        nextLevelLayout.setVisibility(visible ? LinearLayout.VISIBLE : LinearLayout.GONE);
        if (visible) {
            startCountdown();
        }
    }

    /**
     * Both overlays contain views with the same ids, so lookups are scoped to the visible overlay,
     * the start overlay first. true shows the claim button and makes the description INVISIBLE,
     * keeping its space; false does the reverse; with neither overlay visible nothing changes.
     */
    private void setNextRewardVisible(final boolean visible) {
        RelativeLayout startNextRewardLayout = null;
        TextView rewardDescription = null;
        if (startGameLayout.getVisibility() == RelativeLayout.VISIBLE) {
            startNextRewardLayout = (RelativeLayout) startGameLayout
                    .findViewById(R.id.next_rewardClaimRewardBtnWrap);
            rewardDescription = (TextView) startGameLayout.findViewById(R.id.next_reward_Description);
        } else if (nextLevelLayout.getVisibility() == LinearLayout.VISIBLE) {
            startNextRewardLayout = (RelativeLayout) nextLevelLayout
                    .findViewById(R.id.next_rewardClaimRewardBtnWrap);
            rewardDescription = (TextView) nextLevelLayout.findViewById(R.id.next_reward_Description);
        }
        if (startNextRewardLayout != null) {
            if (visible) {
                startNextRewardLayout.setVisibility(RelativeLayout.VISIBLE);
                rewardDescription.setVisibility(RelativeLayout.INVISIBLE);
            } else {
                startNextRewardLayout.setVisibility(RelativeLayout.GONE);
                rewardDescription.setVisibility(RelativeLayout.VISIBLE);
            }
        }
    }

    /**
     * true hides blockLayout so the screen takes input, and false shows it over everything.
     */
    public void setInputEnabled(final boolean enabled) {
        blockLayout.setVisibility(enabled ? RelativeLayout.GONE : RelativeLayout.VISIBLE);
    }

    /**
     * The previous dialog is closed first and input is blocked. With both cancel options off, back
     * presses and outside taps cannot close the dialog. The reward layouts are hidden here, and
     * startCountdown shows them again later.
     */
    private void showMessage(String message, RewardDialog.DismissListener dismissListener) {
        dismissMessage();
        setInputEnabled(false);
        nextLevelRewardLayout.setVisibility(LinearLayout.INVISIBLE);
        startRewardLayout.setVisibility(LinearLayout.INVISIBLE);
        messageDialog = new RewardDialog(context, message, soundOn, dismissListener);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    /**
     * Input is re-enabled only when a dialog was created earlier; the field still refers to the
     * last dialog after it is dismissed.
     */
    private void dismissMessage() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            setInputEnabled(true);
        }
    }

    /**
     * Any running timer is cancelled first, so one cooldown timer is active at a time and repeated
     * overlay changes do not stack ticks.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        startRewardLayout.setVisibility(LinearLayout.VISIBLE);
        nextLevelRewardLayout.setVisibility(LinearLayout.VISIBLE);
        // A remaining time of zero shows the claim button at once; any other value shows the
        // description until onFinish.
        long timeRem = GameUtils.getCooldownRemaining(prefs, difficulty, itemType);
        if (timeRem == 0) {
            setNextRewardVisible(true);
        } else {
            setNextRewardVisible(false);
        }
        countDownTimer = new CountDownTimer(timeRem, 1000L) {
            public void onTick(long millisUntilFinished) {
                // Remaining time is read again from prefs on each one-second tick instead of using
                // millisUntilFinished, split by splitDuration into three parts for setTime. Only
                // the time view of the visible overlay is updated.
                long[] timeSegments = GameUtils.splitDuration(
                        GameUtils.getCooldownRemaining(prefs, difficulty, itemType), 2);

                if (startGameLayout.getVisibility() == RelativeLayout.VISIBLE) {
                    startRewardTime.setTime((int) timeSegments[0], (int) timeSegments[1], (int) timeSegments[2]);
                } else if (nextLevelLayout.getVisibility() == LinearLayout.VISIBLE) {
                    nextRewardTime.setTime((int) timeSegments[0], (int) timeSegments[1], (int) timeSegments[2]);
                }
            }
            public void onFinish() {
                setNextRewardVisible(true);
                Log.d(TAG, "onFinish");
            }
        }.start();
    }

    /**
     * Sounds are posted to soundHandler so showEndGame and startRound can drop pending ones. The
     * previous player is released before a new one is created.
     */
    private void playFeedbackSound(final boolean correct) {
        soundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (soundPlayer != null) {
                    soundPlayer.release();
                    soundPlayer = null;
                }
                soundPlayer = MediaPlayer.create(context, correct ? R.raw.grid_item_open : R.raw.error_sound);
                soundPlayer.start();
            }
        });
    }

    /**
     * The peek counter is disabled during reveals, swaps and bonus countdowns, and enabled again
     * once picks are open.
     */
    private void setCounterEnabled(final boolean enabled) {
        counterView.setEnabled(enabled);
    }

    /**
     * One swoosh player is held at a time. Both moves of a swap start together, so the second call
     * releases the player of the first.
     */
    private void playWooshSound() {
        if (swooshPlayer != null) {
            swooshPlayer.release();
            swooshPlayer = null;
        }
        swooshPlayer = MediaPlayer.create(context, R.raw.woosh);
        swooshPlayer.start();
    }

    /**
     * Overlays the animated text view on top of the old cell before moving.
     */
    public void positionCell(final TextView animator, Slot slot, final View cell) {
        // x is the cell's screen x. y is measured from the top of statusLayout on screen, the same
        // reference animateCellMove uses for the destination, so the start and end points agree.
        int parentCoors[] = new int[2];
        int statusCoors[] = new int[2];

        cell.getLocationOnScreen(parentCoors);
        statusLayout.getLocationOnScreen(statusCoors);

        animator.setX(parentCoors[0]);
        animator.setY(parentCoors[1] - statusCoors[1]);
    }

    /**
     * Checks soundOn itself, while callers of the other sound methods check it. Each player
     * releases itself on completion and is not kept in a field, so overlapping plays are possible.
     */
    private void playExtraLifeSound() {
        if (!soundOn) {
            return;
        }
        MediaPlayer sound = MediaPlayer.create(context, R.raw.extra_lives);
        sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        sound.start();
    }

    /**
     * A chain of animations on the popup text: 500 ms to a point halfway between the lives text
     * and the grid center, 1000 ms growing to 4x, a 500 ms pause, 500 ms back to 1x, then 500 ms
     * back to the lives text. callback.onStart fires at the start of the chain and callback.onEnd
     * at the end, about 3000 ms later.
     */
    private void animateLifeGain(final GameActivityTable.AnimationCallback callback) {
        setInputEnabled(false);
        final int[] livesCoors = new int[2];
        final int[] gridCoors = new int[2];
        livesText.getLocationOnScreen(livesCoors);
        gridLayout.getLocationOnScreen(gridCoors);
        // Start point is half a livesText height above the lives value. The turning point lies
        // right of the grid center by one livesText width and above it by two livesText heights.
        // Example: grid at x 0 with width 800 and livesText width 60 gives x 460.
        livesCoors[1] = livesCoors[1] - (livesText.getHeight() / 2);
        gridCoors[0] = gridCoors[0] + (gridLayout.getWidth() / 2) + livesText.getWidth();
        gridCoors[1] = gridCoors[1] + (gridLayout.getHeight() / 2) - (livesText.getHeight() * 2);

        final Animator.AnimatorListener finishListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        final Animator.AnimatorListener endListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getPopupText().animate()
                        .setListener(finishListener)
                        .x(livesCoors[0])
                        .y(livesCoors[1])
                        .setDuration(500)
                        .start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        final Animator.AnimatorListener stepListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At full size the popup already shows lives + 1, while lives itself changes only
                // in the caller's onEnd.
                getPopupText().setText(String.valueOf(lives + 1));
                playExtraLifeSound();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPopupText().animate()
                                .setListener(endListener)
                                .scaleX(1)
                                .scaleY(1)
                                .setDuration(500).start();
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        final Animator.AnimatorListener startListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getPopupText().animate()
                        .setListener(stepListener)
                        .scaleX(4)
                        .scaleY(4)
                        .setDuration(1000)
                        .start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        // Earlier animations are cleared and the popup is placed over livesText, showing the
        // current lives before it moves.
        getPopupText().clearAnimation();
        getPopupText().setTextColor(accentColor);
        getPopupText().setX(livesCoors[0]);
        getPopupText().setY(livesCoors[1]);
        getPopupText().setText(String.valueOf(lives));
        getPopupText().setVisibility(TextView.VISIBLE);
        // The first target x is halfway between the turning point and livesText. Example: turning
        // x 460 and livesText x 100 give 460 + (100 - 460) / 2 = 280.
        getPopupText().animate()
                .setListener(startListener)
                .x(gridCoors[0] + ((livesCoors[0] - gridCoors[0]) / 2))
                .y(gridCoors[1])
                .setDuration(500).start();

    }

    /**
     * Moves the overlay to destCoords over 1000 ms. The woosh plays on start when soundOn is set,
     * and callback.onComplete runs when the move ends.
     */
    public void animateCellMove(final TextView animator, final GameActivityTable.DoneCallback callback, final int[] destCoords) {
        final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (soundOn) {
                    playWooshSound();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onComplete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        final int[] statusCoors = new int[2];
        statusLayout.getLocationOnScreen(statusCoors);
        // Destination y subtracts statusLayout's screen top, matching positionCell, so the overlay
        // lands on the target cell.
        animator.animate()
                .x(destCoords[0])
                .y(destCoords[1] - statusCoors[1])
                .setDuration(1000)
                .setListener(animatorListener)
                .start();
    }

    /**
     * Taps and the peek counter are closed until swapNumbers opens them again. The list is copied
     * so removals leave remainingItems alone; each pick removes its entry, so the chosen cells are
     * distinct. items must hold at least swaps entries. Example: positions {2, 5, 9} with
     * nextInt(3)=1 then nextInt(2)=0 give {5, 2}.
     */
    public void pickRandomCells(ArrayList<Slot> items, final int swaps) {

        setCounterEnabled(false);
        setInputEnabled(false);
        ArrayList<Slot> remaining = new ArrayList<>();
        remaining.addAll(items);

        final int[] sequence = new int[swaps];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = -1;
        }

        Random r = new Random();
        int randomInt = 0;
        for (int i = 0; i < sequence.length; i++) {
            randomInt = r.nextInt(remaining.size());
            sequence[i] = remaining.get(randomInt).position;
            remaining.remove(randomInt);
        }
        applySequence(sequence);
    }

    /**
     * INSANE shows and enables every row and cell. NORMAL shows both hint layouts, disables and
     * hides every cell of the last row, and removes that row with GONE; no other value changes the
     * layout.
     */
    public void applyDifficulty(GameUtils.Difficulty difficulty) {
        switch (difficulty) {
            case INSANE:
                for (int i = 0; i < gridLayout.getChildCount(); i++) {
                    LinearLayout childs = (LinearLayout) gridLayout.getChildAt(i);
                    childs.setVisibility(View.VISIBLE);
                    childs.setEnabled(true);
                    for (int j = 0; j < childs.getChildCount(); j++) {
                        TextView cell = (TextView) childs.getChildAt(j);
                        cell.setVisibility(View.VISIBLE);
                        cell.setEnabled(true);
                    }
                }
                break;
            case NORMAL:
                hintLayout1.setVisibility(View.VISIBLE);
                hintLayout2.setVisibility(View.VISIBLE);
                // setupGridCells and refreshAllCells skip this GONE row and its disabled cells, so
                // under NORMAL it gets no tag, listener or refresh.
                LinearLayout last = (LinearLayout) gridLayout.getChildAt(gridLayout.getChildCount() - 1);
                for (int j = 0; j < last.getChildCount(); j++) {
                    TextView cell = (TextView) last.getChildAt(j);
                    cell.setEnabled(false);
                    cell.setVisibility(View.INVISIBLE);
                }
                last.setVisibility(View.GONE);
                last.setEnabled(false);
                break;
        }

    }

    /**
     * Must run after applyDifficulty, since hidden rows and disabled cells are skipped here and
     * get no tag or listener.
     */
    private void setupGridCells() {
        int block = 0;
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            LinearLayout childs = (LinearLayout) gridLayout.getChildAt(i);
            if (childs.getChildCount() == 0 || (childs.getVisibility() != View.VISIBLE)) {
                continue;
            }
            for (int j = 0; j < childs.getChildCount(); j++) {
                // Index = cells per row × visible rows before this one + column. With four cells
                // per row, row 2 column 1 gives 4 × 2 + 1 = 9, the same cell getCellView finds
                // through 9 / 4 and 9 % 4.
                final int index = childs.getChildCount() * block + j;
                GridTextView cell = (GridTextView) childs.getChildAt(j);
                if (!cell.isEnabled()) {
                    continue;
                }
                cell.setOnMyClickListener(new GridTextView.OnGridTextClickListener() {
                    @Override
                    public void onClick(GridTextView cell) {
                        // clickCount rises on every tap, including wrong picks and taps that
                        // onCellClick ignores.
                        clickCount++;
                        Log.d(TAG, "onViewClick, index=" + cell.getTag());
                        onCellClick(cell);
                    }
                });
                cell.setTag(index);
            }
            block++;
        }
    }

    /**
     * Uses the same index scheme as setupGridCells. Answered slots become INVISIBLE; other cells
     * show their value only when the slot is neither missing nor shown. Resetting the background
     * also clears the red background from a wrong pick.
     */
    public void refreshAllCells() {
        int block = 0;
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            LinearLayout childs = (LinearLayout) gridLayout.getChildAt(i);
            if (childs.getChildCount() == 0 || (childs.getVisibility() != View.VISIBLE)) {
                continue;
            }
            for (int j = 0; j < childs.getChildCount(); j++) {
                final int index = childs.getChildCount() * block + j;
                TextView cell = (TextView) childs.getChildAt(j);
                if (!cell.isEnabled()) {
                    continue;
                }
                Slot slot = getAllItems().get(index);
                if (slot.answered) {
                    cell.setVisibility(TextView.INVISIBLE);
                } else {
                    cell.setVisibility(TextView.VISIBLE);
                    String v = !slot.missing && !slot.shown ? String.valueOf(slot.value) : "";
                    cell.setText(v);
                }
                cell.setBackgroundResource(R.drawable.tvgrid_enabled_background);
            }
            block++;
        }
    }

    /**
     * Showing the start overlay also starts the reward countdown.
     */
    public void showStartScreen() {
        setInputEnabled(true);
        setStartGameVisible(true);
        setEndGameVisible(false);
        setNextLevelVisible(false);
    }

    /**
     * Passes the current soundOn flag to the six screen buttons; onResume calls it so a change
     * made elsewhere takes effect.
     */
    public void updateButtonSounds() {
        restartButton.setSoundOn(soundOn);
        endGameMainButton.setSoundOn(soundOn);
        startGameMainButton.setSoundOn(soundOn);
        startGameButton.setSoundOn(soundOn);
        nextLevelButton.setSoundOn(soundOn);
        nextLevelMainButton.setSoundOn(soundOn);
    }

    /**
     * A new high score needs a level above 1 and above the saved level: level 5 over saved 3 saves
     * 5, while level 1 is never saved.
     */
    public void showEndGame() {
        setMusicEnabled(false);
        int savedLevel = GameUtils.getSavedValue(prefs, itemType, difficulty);
        StringBuilder score = new StringBuilder();
        if (level > 1 && level > savedLevel) {
            score.append(getString(R.string.STR_NewHighscore))
                    .append(getString(R.string.STR_Level))
                    .append(level);
            GameUtils.saveValue(level, prefs, itemType, difficulty);
            scoreText.setTextColor(primaryColor);
            iqLevelText.setText(Html.fromHtml(GameUtils.buildResultHtml(context, level, true)));
        } else {
            score.append(getString(R.string.STR_Level))
                    .append(" ")
                    .append(level);
            scoreText.setTextColor(ContextCompat.getColor(context,R.color.textColorBlack));
            iqLevelText.setText(Html.fromHtml(GameUtils.buildResultHtml(context, level, false)));
        }
        iqLayout.setVisibility(RelativeLayout.VISIBLE);
        scoreText.setText(score.toString());
        // Status and blocked input are set before the delayed screen, so no tap lands in the 1500
        // ms gap.
        status = GameStatus.END_GAME;
        setInputEnabled(false);
        // Round state is reset for the next game; level and lives get the same values a fresh
        // restoreState gives.
        level = 1;
        lives = GameUtils.getRemLives(prefs, difficulty, itemType) + 1;
        pairCount = -1;
        swapCount = -1;
        roundProgress = 0;
        // Clearing all three handlers drops pending reveal, swap and sound steps, including a swap
        // that is only partly done.
        handler.removeCallbacksAndMessages(null);
        swapHandler.removeCallbacksAndMessages(null);
        soundHandler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setInputEnabled(true);
                setEndGameVisible(true);
                // The counter rises once per end game, and the ad is shown from the third onward
                // once it has loaded; any ad event sets the counter back to 0.
                endGameCounter++;
                if (endGameCounter >= 3) {
                    if (app.getEndGameAd().isLoaded()) {
                        app.getEndGameAd().show();
                    }
                }
            }
        }, 1500);
    }

    /**
     * Wires the grid, overlay buttons, info icon, peek counter and reward claim buttons; called
     * from onCreate after applyDifficulty.
     */
    public void setupListeners() {

        setupGridCells();
        final MyButton.OnMyButtonClickListener mainButtonListener = new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton button) {
                // Leaving between levels goes through the exit dialog, which can save the level as
                // a high score; on other screens the activity closes at once.
                if (status == GameStatus.NEXT_LEVEL) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        };
        restartButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {

            @Override
            public void onClick(MyButton button) {
                restartGame();
            }
        });
        startGameButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {

            @Override
            public void onClick(MyButton button) {
                startRound();
            }
        });
        nextLevelButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton button) {
                startRound();
            }
        });
        endGameMainButton.setOnMyClickListener(mainButtonListener);
        startGameMainButton.setOnMyClickListener(mainButtonListener);
        nextLevelMainButton.setOnMyClickListener(mainButtonListener);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open info dialog is closed first, and the icon stays disabled until the new
                // dialog's dismissListener runs, so dialogs do not stack.
                if (infoDialog != null) {
                    infoDialog.dismiss();
                }
                infoDialog = new InfoDialogFragment();
                infoDialog.dismissListener = new AskMainMenuDialog.ResultListener() {
                    @Override
                    public void onResult(AskMainMenuDialog.Choice choice) {
                        infoImage.setEnabled(true);
                    }

                };
                Bundle args = new Bundle();
                args.putBoolean("SoundOn", soundOn);
                args.putString("TYPE_OF_DATA", itemType.toString());
                infoDialog.setArguments(args);
                infoDialog.show(GameActivityTable.this.getSupportFragmentManager(), "");
                infoImage.setEnabled(false);
            }
        });
        counterView.setOnMyTouchListener(new CounterView.TouchListener() {
            @Override
            public void onTouchDown() {
                Log.d(TAG, "onActionPressed");
                setInputEnabled(false);
                if (status == GameStatus.PLAYING) {
                    Log.d(TAG, "onActionPressed   StatusGame.PLAYING");
                    for (Slot item : getRemainingItems()) {
                        getAllItems().get(item.position).shown = false;
                        item.shown = false;
                        refreshCell(item.position);
                    }
                }
                livesText.setVisibility(TextView.INVISIBLE);
                livesLabelText.setVisibility(TextView.INVISIBLE);
                levelText.setVisibility(TextView.INVISIBLE);
                levelLabelText.setVisibility(TextView.INVISIBLE);

                levelHiddenText.setVisibility(TextView.VISIBLE);
                livesHiddenText.setVisibility(TextView.VISIBLE);
            }

            @Override
            public void onTouchUp() {
                // Release reverses the peek: remaining values are blanked again, input reopens and
                // the level and lives labels return.
                Log.d(TAG, "onActionLeave");
                if (status == GameStatus.PLAYING) {
                    Log.d(TAG, "onActionLeave   StatusGame.PLAYING");
                    for (Slot item : getRemainingItems()) {
                        item.shown = true;
                        getAllItems().get(item.position).shown = true;
                        refreshCell(item.position);
                    }
                }
                setInputEnabled(true);

                livesText.setVisibility(TextView.VISIBLE);
                livesLabelText.setVisibility(TextView.VISIBLE);
                levelText.setVisibility(TextView.VISIBLE);
                levelLabelText.setVisibility(TextView.VISIBLE);
                levelHiddenText.setVisibility(TextView.GONE);
                livesHiddenText.setVisibility(TextView.GONE);
            }
        });
        counterView.setOnMyTimerListener(new CounterView.TimerListener() {
            @Override
            public void onTick(long millis) {
                // Each tick formats the remaining time with counterView's maxValue and decimals
                // and shows it in both hidden labels.
                String text = CounterView.formatTime(millis, counterView.maxValue, counterView.decimals);
                livesHiddenText.setCounterText(text, millis);
                levelHiddenText.setCounterText(text, millis);
            }

            @Override
            public void onFinish() {
            }
        });
        final MyButton.OnMyButtonClickListener handBonusListener = new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton button) {
                handleBonus();
            }
        };
        nextRewardClaimButton.setOnMyClickListener(handBonusListener);
        startRewardClaimButton.setOnMyClickListener(handBonusListener);
        initExtras();
    }

    /**
     * The bonus type comes from prefs and the counter's remaining time; only LIVES and
     * QUICK_PREVIEW lead to any action, and each grants one unit.
     */
    public void handleBonus() {
        final GameUtils.GateType type = GameUtils.getGateType(prefs, counterView.getMilliseconds(), difficulty, itemType);
        final int amount = 1;
        switch (type) {
            case LIVES:
                GameUtils.isGateFree(prefs,type,difficulty,itemType);
                showMessage(getString(R.string.MSG_extraLive) + " \n" + String.valueOf(amount) + " \n" + getString(R.string.MSG_Live),
                        new RewardDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // The gate is recorded only after the popup animation ends. The
                                // extra life is added both to this game and to the stored
                                // remaining lives, and the cooldown is then restarted.
                                GameActivityTable.AnimationCallback animationCallback = new GameActivityTable.AnimationCallback() {
                                    @Override
                                    public void onStart() {
                                    }
                                    @Override
                                    public void onEnd() {
                                        GameUtils.saveLastGate(type, prefs, difficulty, itemType);
                                        getPopupText().setVisibility(TextView.GONE);
                                        lives += amount;
                                        int savedLives = GameUtils.getRemLives(prefs, difficulty, itemType);
                                        GameUtils.saveRemLives(savedLives + 1, prefs, difficulty, itemType);
                                        livesText.setText(String.valueOf(lives));
                                        setInputEnabled(true);
                                        startCountdown();
                                    }
                                };
                                animateLifeGain(animationCallback);
                            }
                        });
                break;
            case QUICK_PREVIEW:
                GameUtils.isGateFree(prefs,type,difficulty,itemType);
                setInputEnabled(false);
                // The preview length is random. When the dialog closes the counter counts it down,
                // input stays blocked until onFinish, and the gate and cooldown are then updated.
                final long myQuickPreviewBonusTimeMillis = GameUtils.randomDelayMillis();
                showMessage(getString(R.string.MSG_extraSecods) + "\n " + String.valueOf(myQuickPreviewBonusTimeMillis) + " \n" + getString(R.string.MSG_ForPreview),
                        new RewardDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                counterView.startCountDown(myQuickPreviewBonusTimeMillis, new CounterView.Callback() {
                                    @Override
                                    public void onStart() {
                                        setInputEnabled(false);
                                    }
                                    @Override
                                    public void onFinish() {
                                        GameUtils.saveLastGate(type, prefs, difficulty, itemType);
                                        setInputEnabled(true);
                                        startCountdown();
                                    }
                                });
                            }
                        });
                break;
        }
    }

    private void initExtras() {
    }

    /**
     * Each cleared round raises roundProgress and level. groupSizeFor gets the level that was just
     * raised. Example: with a group size of 3 the third cleared round in a row without a wrong
     * pick earns a life and resets roundProgress.
     */
    public void advanceLevel() {
        roundProgress++;
        level++;
        swapHandler.removeCallbacksAndMessages(null);
        setInputEnabled(false);
        if (roundProgress >= GameUtils.groupSizeFor(level, difficulty)) {
            roundProgress = 0;
            animateLifeGain(new GameActivityTable.AnimationCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    getPopupText().setVisibility(TextView.GONE);
                    lives++;
                    livesText.setText(String.valueOf(lives));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setInputEnabled(true);
                            setNextLevelVisible(true);
                        }
                    },300);
                }
            });
        }else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInputEnabled(true);
                    setNextLevelVisible(true);
                }
            },300);
        }
        // Status changes at once, before the 300 ms delay or the life animation finishes, so
        // onSaveInstanceState and onResume already treat the game as between levels.
        status = GameStatus.NEXT_LEVEL;
    }

    /**
     * Sequence: blank grid, values shown after 1300 ms, blanked again after
     * totalTimeFor(remainingItems) more ms, then picks open. Example: totalTimeFor 4000 shows
     * values at 1300 ms and hides them at 5300 ms.
     */
    public void startRound() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Music is switched on at the first level, and pairCount -1 marks that no swap is running.
        if (level == 1) {
            setMusicEnabled(true);
            pairCount = -1;
        }
        handler.removeCallbacksAndMessages(null);
        swapHandler.removeCallbacksAndMessages(null);
        soundHandler.removeCallbacksAndMessages(null);
        setEndGameVisible(false);
        setStartGameVisible(false);
        setNextLevelVisible(false);
        generateLevel(level);
        // The grid is blanked before status becomes PLAYING. generateLevel has already blocked
        // input, so taps during the preview hit blockLayout.
        setAllHidden(true);
        refreshAllCells();
        status = GameStatus.PLAYING;
        setCounterEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAllHidden(false);
                refreshAllCells();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAllHidden(true);
                        refreshAllCells();
                        setInputEnabled(true);
                        // The first tap threshold for a swap is picked only once the values are
                        // hidden and picks can start.
                        pickRandomSwap(GameUtils.getThresholds(level, difficulty)[0], GameUtils.getThresholds(level, difficulty)[1], 2);
                        setCounterEnabled(true);
                    }
                }, GameUtils.totalTimeFor(getRemainingItems()));
            }
        }, 1300);
    }

    /**
     * Sets NOT_STARTED, but startRound sets PLAYING again. level and lives were already reset by
     * showEndGame.
     */
    public void restartGame() {
        status = GameStatus.NOT_STARTED;
        startRound();
    }
    /**
     * Numbers run from 1; with a total of 16 the end value is 16. Letters start at 'A', which is
     * 65, with end 65 + total.
     */
    public void generateLevel(int level) {
        int start = 0;
        int end = 0;
        if (itemType == GameUtils.SymbolKind.LETTERS) {
            start = 'A';
            end = start + GameUtils.totalFor(difficulty);
        } else {
            start = 1;
            end = start + GameUtils.totalFor(difficulty) - 1;
        }
        ArrayList<String> items = GameUtils.buildSymbols(start, end, level, itemType, difficulty);
        // allItems gets one Slot per grid index. remainingItems is built from the same symbols and
        // is used as a stack: its last entry is always the next expected pick.
        allItems = GameUtils.createSlots(items, difficulty);
        remainingItems = GameUtils.matchAnswers(items, getAllItems());

        setEndGameVisible(false);
        updateStatusText();
        setInputEnabled(false);
        logGrid();
    }

    /**
     * Needs prefs, difficulty and itemType, so onCreate sets them first. The Handlers are created
     * here on the thread that calls it, the main thread when called from onCreate.
     */
    public void restoreState(Bundle savedInstanceState) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
        TypedValue typedValue2 = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue2, true);
        primaryColor = typedValue2.data;
        handler = new Handler();
        swapHandler = new Handler();
        soundHandler = new Handler();
        if (savedInstanceState == null) {
            level = 1;
            lives = GameUtils.getRemLives(prefs, difficulty, itemType) + 1;
            endGameCounter = 0;
        } else {
            // Level and lives are saved only while status is NEXT_LEVEL, so a state saved at any
            // other time restores both as 1. The default of 4 for endGameCounter applies only when
            // the key is absent.
            level = savedInstanceState.getInt("CurrentLevel", 1);
            lives = savedInstanceState.getInt("CurrentLives", 1);
            endGameCounter = savedInstanceState.getInt("CounterForEndGameAdd", 4);
        }
        roundProgress = 0;
        swapCount = -1;
        random = new Random();
    }

    /**
     * The reward time views and claim buttons are looked up inside their own overlays because both
     * overlays use the same ids. counterView stays disabled until a round enables it.
     */
    public void bindViews(Bundle savedInstanceState) {
        gridLayout = (LinearLayout) findViewById(R.id.activity_game_table_llBase);
        statusLayout = (RelativeLayout) findViewById(R.id.activity_game_table_rlStatus);
        baseLayout = (RelativeLayout) findViewById(R.id.activity_game_table_rlBase);
        endGameLayout = (RelativeLayout) findViewById(R.id.activity_game_table_rlEndGame);
        startGameLayout = (RelativeLayout) findViewById(R.id.activity_game_table_rlStartGame);
        blockLayout = (RelativeLayout) findViewById(R.id.activity_game_table_rlBlockScreen);
        nextLevelLayout = (LinearLayout) findViewById(R.id.activity_game_table_llNextLevel);
        hintLayout1 = (LinearLayout) findViewById(R.id.activity_game_table_llSkrieno1);
        hintLayout2 = (LinearLayout) findViewById(R.id.activity_game_table_llSkrieno2);
        livesWrap = (LinearLayout) findViewById(R.id.activity_game_table_llLivesWrap);

        levelText = (TextView) findViewById(R.id.live_layout_tvLevel);
        scoreText = (TextView) findViewById(R.id.end_game_layout_tvScore);
        endGameText = (TextView) findViewById(R.id.end_game_layout_tvEndGame);
        livesText = (TextView) findViewById(R.id.live_layout_tvLives);
        levelLabelText = (TextView) findViewById(R.id.live_layout_StrLevel);
        livesLabelText = (TextView) findViewById(R.id.live_layout_StrLives);

        topLeftText = (TextView) findViewById(R.id.activity_game_table_tvTopLeft);
        restartButton = (MyButton) findViewById(R.id.end_game_layout_btnRestarGame);
        startGameButton = (MyButton) findViewById(R.id.start_game_layout_btnStartGame);
        endGameMainButton = (MyButton) findViewById(R.id.end_game_layout_btnMain);
        startGameMainButton = (MyButton) findViewById(R.id.start_game_layout_btnMain);
        nextLevelButton = (MyButton) findViewById(R.id.next_level_layout_btnNextLevel);
        nextLevelMainButton = (MyButton) findViewById(R.id.next_level_layout_btnMain);
        infoImage = (ImageView) findViewById(R.id.live_layout_ivInfo);
        infoImage.setSoundEffectsEnabled(false);
        counterView = (CounterView) findViewById(R.id.live_layout_counterView);
        counterView.setEnabled(false);

        startRewardTime = (TimeRepresentationView) startGameLayout.findViewById(R.id.next_reward_timeReprView);
        nextRewardTime = (TimeRepresentationView) nextLevelLayout.findViewById(R.id.next_reward_timeReprView);
        startRewardClaimButton = (MyButton) startGameLayout.findViewById(R.id.next_reward_btnClaimRewardBtn);
        nextRewardClaimButton = (MyButton) nextLevelLayout.findViewById(R.id.next_reward_btnClaimRewardBtn);
        levelHiddenText = (TextViewForCounter) livesWrap.findViewById(R.id.live_layout_levelHiddenTvView);
        livesHiddenText = (TextViewForCounter) livesWrap.findViewById(R.id.live_layout_livesHiddenTvView);
        nextLevelRewardLayout = (RelativeLayout) findViewById(R.id.next_level_nextReward);
        startRewardLayout = (RelativeLayout) findViewById(R.id.start_game_nextReward);
        iqLevelText = (TextView) findViewById(R.id.end_game_layout_tvIQLevel);
        iqLayout = (RelativeLayout) findViewById(R.id.end_game_layout_rlIQWrap);
        applyTypefaces();
    }

    /**
     * Each typeface group is applied only when its font loaded, that is, when it is non-null. The
     * grid loop casts every child of every row to GridTextView, including a row hidden by
     * applyDifficulty.
     */
    public void applyTypefaces() {
        Typeface badabbTypeface = GameUtils.getBadabbTypeface(context);
        Typeface crackedWideTypeface = GameUtils.getCrackedWideTypeface(context);
        Typeface luckiestGuyTypeface = GameUtils.getLuckiestGuyTypeface(context);
        if (badabbTypeface != null) {
            livesText.setTypeface(badabbTypeface);
            livesLabelText.setTypeface(badabbTypeface);
            levelText.setTypeface(badabbTypeface);
            levelLabelText.setTypeface(badabbTypeface);
            livesText.setTypeface(badabbTypeface);
            scoreText.setTypeface(badabbTypeface);
            endGameText.setTypeface(badabbTypeface);
            counterView.setTypeface(badabbTypeface);
            endGameText.setTypeface(badabbTypeface);
            levelHiddenText.setTypeface(badabbTypeface);
            livesHiddenText.setTypeface(badabbTypeface);
            iqLevelText.setTypeface(badabbTypeface);
            final TextView nextLevelNextReward = (TextView) nextLevelLayout.findViewById(R.id.next_reward_Description);
            if (nextLevelNextReward != null) {
                nextLevelNextReward.setTypeface(badabbTypeface);
            }
            final TextView startGameNextReward = (TextView) startGameLayout.findViewById(R.id.next_reward_Description);
            if (startGameNextReward != null) {
                startGameNextReward.setTypeface(badabbTypeface);
            }
        }
        if (crackedWideTypeface != null) {
            endGameMainButton.setTypeface(crackedWideTypeface);
            startGameMainButton.setTypeface(crackedWideTypeface);
            startGameButton.setTypeface(crackedWideTypeface);
            restartButton.setTypeface(crackedWideTypeface);
            nextLevelButton.setTypeface(crackedWideTypeface);
            nextLevelMainButton.setTypeface(crackedWideTypeface);
            startRewardClaimButton.setTypeface(crackedWideTypeface);
            nextRewardClaimButton.setTypeface(crackedWideTypeface);
        }
        if (luckiestGuyTypeface != null) {
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                LinearLayout childs = (LinearLayout) gridLayout.getChildAt(i);
                for (int j = 0; j < childs.getChildCount(); j++) {
                    GridTextView cell = (GridTextView) childs.getChildAt(j);
                    cell.setTypeface(luckiestGuyTypeface);
                }
            }
        }
    }

    /**
     * Any previous exit dialog is closed first and input is blocked until a choice arrives. Only
     * YES closes the activity; NO and CANCEL reopen input.
     */
    public void showExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        AskMainMenuDialog.ResultListener listener = new AskMainMenuDialog.ResultListener() {
            @Override
            public void onResult(AskMainMenuDialog.Choice choice) {
                switch (choice) {
                    case YES:
                        // YES stores the current level as the high score only when it beats the
                        // saved one.
                        if (level > GameUtils.getSavedValue(prefs, itemType, difficulty)) {
                            GameUtils.saveValue(level, prefs, itemType, difficulty);
                        }
                        finish();
                        break;
                    case NO:
                        setInputEnabled(true);
                        break;
                    case CANCEL:
                        setInputEnabled(true);
                        break;
                }
            }
        };
        setInputEnabled(false);
        exitDialog = new AskMainMenuDialog(context, soundOn, listener);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
    }

    /**
     * Back never closes the screen at once; it always goes through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * A saved state takes priority over intent extras. The difficulty default is NORMAL after a
     * restore and INSANE from extras, and valueOf throws on a name that matches no constant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String difficultyName;
        if (savedInstanceState != null) {
            itemType = GameUtils.SymbolKind.valueOf(savedInstanceState.getString("TYPE_OF_DATA",
                    GameUtils.SymbolKind.NUMBERS.toString()));
            difficultyName = savedInstanceState.getString("GameDiff", GameUtils.Difficulty.NORMAL.toString());
        } else {
            Bundle extras = getIntent().getExtras();
            itemType = GameUtils.SymbolKind.valueOf(extras.getString("TYPE_OF_DATA",
                    GameUtils.SymbolKind.NUMBERS.toString()));
            difficultyName = extras.getString("GameDiff", GameUtils.Difficulty.INSANE.toString());
        }
        difficulty = GameUtils.Difficulty.valueOf(difficultyName);
        // Order matters: the layout must exist before bindViews, restoreState must run before
        // anything that uses the Handlers, and applyDifficulty must run before setupListeners.
        setContentView(R.layout.activity_game_table);
        app = (MyApplication) getApplication();
        status = GameStatus.NOT_STARTED;
        changeMusic(MusicActivity.MusicType.GAME, false);
        restoreState(savedInstanceState);
        bindViews(savedInstanceState);
        applyDifficulty(difficulty);
        setupListeners();
        showStartScreen();
        // Every ad event, even a failed load, sets endGameCounter back to 0, so the next ad needs
        // three more end games.
        app.setEndGameAdListener(new MyApplication.EndGameAdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
                endGameCounter = 0;
            }

            @Override
            public void onAdClosed() {
                endGameCounter = 0;
            }

            @Override
            public void onAdFailedToLoad() {
                endGameCounter = 0;
            }

            @Override
            public void onAdLeftApplication() {
                endGameCounter = 0;
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Leaving during play ends the game. Both sound players are released, the counter's remaining
     * peek time is saved so it persists, and the cooldown timer is cancelled until onResume starts
     * it again.
     */
    @Override
    protected void onPause() {
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        super.onPause();
        if (status == GameStatus.PLAYING) {
            showEndGame();
        }
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        if (swooshPlayer != null) {
            swooshPlayer.release();
            swooshPlayer = null;
        }
        GameUtils.saveRemMill(counterView.getMilliseconds(), prefs, difficulty, itemType);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The next-level overlay is shown again when the game was paused between levels, the stored
     * peek time is loaded into the counter, and the cooldown timer restarts.
     */
    @Override
    protected void onResume() {
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
        changeMusic(MusicActivity.MusicType.GAME, false);
        super.onResume();
        updateButtonSounds();
        if (status == GameStatus.NEXT_LEVEL) {
            setNextLevelVisible(true);
        }
        counterView.setMilliseconds(GameUtils.getRemMill(prefs, difficulty, itemType));
        startCountdown();
    }

    /**
     * Type, difficulty and endGameCounter are always saved; level and lives only between levels.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (status == GameStatus.NEXT_LEVEL) {
            outState.putInt("CurrentLevel", level);
            outState.putInt("CurrentLives", lives);
        }
        outState.putInt("CounterForEndGameAdd", endGameCounter);
        outState.putString("TYPE_OF_DATA", itemType.toString());
        outState.putString("GameDiff", difficulty.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Marks a wrong pick: costs a life and ends the game when none are left.
     */
    private void handleWrongPick(final TextView cell, int index) {
        cell.setBackgroundResource(R.drawable.tvgrid_disabled_background);
        // A lost life is written to prefs only when lives drops below the stored count. Example:
        // stored 2 and lives 3; the first miss gives 2 with no write, the second gives 1 and
        // stores 1, the third gives 0 and stores 0, then the game ends.
        lives--;
        int savedLives = GameUtils.getRemLives(prefs, difficulty, itemType);
        if (lives - savedLives < 0) {
            GameUtils.saveRemLives(savedLives - 1, prefs, difficulty, itemType);
        }
        updateStatusText();
        if (lives <= 0) {
            setCounterEnabled(false);
            showEndGame();
        } else {
            // A wrong pick breaks the streak toward a bonus life. The red background returns to
            // normal after 1000 ms unless a refresh resets it first.
            roundProgress = 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cell.setBackgroundResource(R.drawable.tvgrid_enabled_background);
                }
            }, 1000);
        }
    }

    /**
     * Writes the grid four slots per line, with null values shown as a space. Example: six slots 1
     * to 6 give "|1|2|3|4" and then "|5|6".
     */
    public void logGrid() {
        StringBuilder logLine = new StringBuilder();
        for (int i = 0; i < getAllItems().size(); i++) {
            String value = getAllItems().get(i).value == null ? " " : getAllItems().get(i).value;
            if (i % 4 == 0 && i > 0) {
                Log.d(TAG, logLine.toString());
                logLine = new StringBuilder();
            }
            logLine.append("|" + value);
        }
        Log.d(TAG, logLine.toString());
    }

    /**
     * Handles player taps on the grid.
     */
    public void onCellClick(final TextView cell) {
            // The tag is the Integer index set by setupGridCells. Only blank cells are accepted,
            // so already revealed cells and cells during the preview ignore taps.
            final int index = (int) cell.getTag();
            if (!cell.getText().toString().equals("")) {
                return;
            }
            if (status != GameStatus.PLAYING) {
                return;
            }
            // A wrong pick plays the error sound when enabled and costs a life; remainingItems
            // stays unchanged, so the same value is still expected.
            if (!isMatchingTop(index)) {
                if (soundOn) {
                    playFeedbackSound(false);
                }
                handleWrongPick(cell, index);
                return;
            }
            if (soundOn) {
                playFeedbackSound(true);
            }
            // The flip hides the text on start and, at its end, turns the cell back to 0 degrees
            // and shows the value.
            final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    cell.setText("");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    cell.setRotationY(0);
                    cell.setText(String.valueOf(getAllItems().get(index).value));
                    refreshCell(index);
                    // The last pick schedules advanceLevel 1000 ms later. Otherwise a swap begins
                    // once enough taps have been counted. Example: with swapCount 3, the first
                    // correct flip to end after the third tap starts a swap.
                    if (isAllRevealed()) {
                        status = GameStatus.END_GAME;
                        handler.removeCallbacks(levelCompleteRunnable);
                        handler.postDelayed(levelCompleteRunnable, 1000);
                    } else {
                        if (clickCount >= swapCount && swapCount != -1) {
                            beginSwapPhase();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
            // The expected item is popped from the end before the flip runs. When it was the last
            // one, input and counter close at once so nothing can be tapped during the final flip.
            getRemainingItems().remove(getRemainingItems().size() - 1);
            if (isAllRevealed()) {
                setInputEnabled(false);
                setCounterEnabled(false);
            }
            // No start() call is made; the view's property animator starts on its own. shown=false
            // on the next line makes the refreshCell at flip end print the value.
            cell.animate().rotationY(180).setListener(animatorListener);
            getAllItems().get(index).shown = false;
    }

    /**
     * Created once, added to baseLayout and reused for every life animation.
     */
    public TextView getPopupText() {
        if (popupText == null) {
            popupText = createPopupText();
            baseLayout.addView(popupText);
        }
        return popupText;
    }

    /**
     * Two separate overlays, A and B, let both moves of a swap run at the same time.
     */
    public TextView getAnimTextA() {
        if (animTextA == null) {
            animTextA = createAnimText();
            baseLayout.addView(animTextA);
        }
        return animTextA;
    }

    public TextView getAnimTextB() {
        if (animTextB == null) {
            animTextB = createAnimText();
            baseLayout.addView(animTextB);
        }
        return animTextB;
    }

    /**
     * True once remainingItems is empty, that is, after the final correct pick has been popped.
     */
    public boolean isAllRevealed() {
        return getRemainingItems().size() == 0;
    }

    /**
     * The expected pick is the last entry of remainingItems; a missing slot never matches. The
     * list must not be empty when this is called.
     */
    public boolean isMatchingTop(int index) {
        return !getAllItems().get(index).missing && getAllItems().get(index).value.equals(getRemainingItems().get(getRemainingItems().size() - 1).value);
    }

    /**
     * shown=true blanks a cell's text, so true blanks every cell and false lets every non-missing
     * value show on the next refresh.
     */
    public void setAllHidden(boolean hidden) {
        for (Slot item : getAllItems()) {
            item.shown = hidden;
        }
    }

    /**
     * Rows hold four cells. Example: index 9 gives row 9 / 4 = 2 and column 9 % 4 = 1.
     */
    public TextView getCellView(int index) {
        int x = index % 4;
        int y = index / 4;
        LinearLayout blocks = (LinearLayout) gridLayout.getChildAt(y);
        TextView cell = (TextView) blocks.getChildAt(x);
        return cell;
    }

    /**
     * Null or disabled cells are skipped. Answered slots become INVISIBLE; otherwise the value
     * shows only when the slot is neither missing nor shown, and the background is reset.
     */
    public void refreshCell(int index) {
        TextView cell = getCellView(index);
        if (cell == null || !cell.isEnabled()) return;
        Slot slot = getAllItems().get(index);
        if (slot.answered) {
            cell.setVisibility(TextView.INVISIBLE);
        } else {
            cell.setVisibility(TextView.VISIBLE);
            String v = slot.missing || slot.shown ? "" : String.valueOf(slot.value);
            cell.setText(v);
        }
        cell.setBackgroundResource(R.drawable.tvgrid_enabled_background);
    }

    /**
     * max is capped at the remaining count. free is what is left after min taps and the guaranteed
     * swaps; zero or less means no swap. Example: 10 remaining, min 2, max 5 gives free 6, capped
     * to 5 - 2 = 3, so swapCount is 2, 3 or 4.
     */
    private void pickRandomSwap(int min, int max, int swapsGuaranteed) {
        if (max > getRemainingItems().size()) max = getRemainingItems().size();
        int free = getRemainingItems().size() - min - swapsGuaranteed;
        if (free <= 0) {
            swapCount = -1;
            return;
        }
        if (min + free > max) {
            free = max - min;
        }
        swapCount = random.nextInt(free) + min;
        Log.d(TAG, "randomNumberOfClicksSwap=" + swapCount);
        clickCount = 0;

    }

    /**
     * Size is copied from topLeftText, whose width and height are zero before the first layout
     * pass; the overlays are built lazily on the first swap, inside a round.
     */
    public TextView createAnimText() {
        final TextView cellView = topLeftText;
        TextView result = new TextView(this);
        result.setWidth(cellView.getWidth());
        result.setHeight(cellView.getHeight());
        result.setTypeface(result.getTypeface(), Typeface.BOLD);
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.gridTVTextSize));
        result.setBackgroundResource(R.drawable.tvgrid_animator_background);
        result.setGravity(Gravity.CENTER);
        result.setVisibility(View.GONE);
        result.setClickable(false);
        result.setFocusable(false);
        return result;
    }

    /**
     * Fixed 200-pixel square that starts hidden and shows the lives value current at creation;
     * animateLifeGain sets its text and color again on each use.
     */
    public TextView createPopupText() {
        TextView result = new TextView(this);
        result.setWidth(200);
        result.setHeight(200);
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tvStatus_textSize));
        result.setTextColor(ContextCompat.getColor(this,R.color.textColorBlack));
        result.setTypeface(GameUtils.getBadabbTypeface(context));
        result.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        result.setVisibility(View.GONE);
        result.setClickable(false);
        result.setFocusable(false);
        result.setText(String.valueOf(lives));
        return result;
    }

    /**
     * Returns the field itself, so callers change the grid state directly, and it is null until
     * the first generateLevel.
     */
    public ArrayList<Slot> getAllItems() {
        return allItems;
    }

    /**
     * Returns the live stack of expected picks; onCellClick pops from its end and swapNumbers
     * updates positions in it.
     */
    public ArrayList<Slot> getRemainingItems() {
        return remainingItems;
    }

    /**
     * animateLifeGain calls onStart when the first move begins and onEnd when the popup is back
     * over livesText.
     */
    private interface AnimationCallback {

        void onStart();

        void onEnd();
    }

    /**
     * animateCellMove calls onComplete when an overlay finishes moving onto its target cell.
     */
    private interface DoneCallback {

        void onComplete();
    }
}
