/*
 * A yes/no confirmation dialog that records which way it was closed and passes that choice to a
 * ResultListener 300 ms after its window detaches. The constructor sets the layout and a
 * transparent window background. It then runs setup steps that fill the view fields and apply
 * sound, fonts and click handling. The Yes and No buttons and the back key each store a Choice and
 * dismiss the dialog; only the detach callback reads that choice.
 */
package mk.pjonceski.numberflash.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.GameUtils;
import mk.pjonceski.numberflash.ui.view.MyButton;

public class AskMainMenuDialog extends Dialog {

    /**
     * NONE stays in place when the dialog closes without a button press or back press, so the
     * listener still gets a defined value.
     */
    public enum Choice {
        YES, NO, CANCEL, NONE
    }

    private TextView titleView;
    private MyButton yesButton;
    private MyButton noButton;

    private boolean soundOn;
    private Context context;

    private Choice result;

    private ResultListener listener;

    public interface ResultListener {
        public void onResult(Choice result);
    }

    public AskMainMenuDialog(Context context, boolean soundOn, ResultListener listener) {
        super(context);
        this.context = context;
        result = Choice.NONE;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ask_main_menu_d_layout);
        if (this.getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        this.soundOn = soundOn;
        this.listener = listener;

        // findViews must run before the steps after it, because applySound, applyFonts and
        // setClickListeners all dereference the view fields it fills.
        init();
        findViews();
        applySound();
        applyFonts();
        setClickListeners();
    }

    private void init() {
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.ask_main_menu_tvTitle);
        yesButton = (MyButton) findViewById(R.id.ask_main_menu_btnYes);
        noButton = (MyButton) findViewById(R.id.ask_main_menu_btnNo);
    }

    private void applySound() {
        yesButton.setSoundOn(soundOn);
        noButton.setSoundOn(soundOn);
    }

    private void applyFonts() {
        Typeface tfButtons = GameUtils.getCrackedWideTypeface(context);
        Typeface tfTitle = GameUtils.getBadabbTypeface(context);
        titleView.setTypeface(tfTitle);
        yesButton.setTypeface(tfButtons);
        noButton.setTypeface(tfButtons);
    }

    private void setClickListeners() {
        yesButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton myButton) {
                result = Choice.YES;
                // Disabling the pressed button keeps a second tap from running this handler again
                // while the dismissal is still under way.
                yesButton.setEnabled(false);
                AskMainMenuDialog.this.dismiss();
            }
        });
        noButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton myButton) {
                result = Choice.NO;
                noButton.setEnabled(false);
                AskMainMenuDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back counts as CANCEL, which the listener can tell apart from an explicit No.
        result = Choice.CANCEL;
        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The Handler is bound to the current thread's looper. The listener runs 300 ms after
        // detach and reads whatever result the click or back handler stored before the dismissal.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }, 300);
    }
}
