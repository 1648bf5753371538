/*
 * A dialog that shows a caller-supplied message with one OK button. It calls
 * DismissListener.onDismiss 300 ms after its window detaches, whether OK or back closed it. The
 * constructor stores the message before findViews, which copies it into the title, then applies
 * sound, the font named by fontName, and the OK handler. setFontName can swap the font on the live
 * views afterwards.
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

public class RewardDialog extends Dialog {

    private TextView titleView;
    private MyButton okButton;

    /**
     * A font file name handed to GameUtils.loadTypeface; both the title and the OK button use it.
     */
    private String fontName = "CrackedWide.ttf";

    private boolean soundOn;
    private Context context;
    private String message;

    private DismissListener listener;

    public interface DismissListener {
        public void onDismiss();
    }

    public RewardDialog(Context context, String message, boolean soundOn, DismissListener listener) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must be set before findViews runs, because findViews writes it into the title view.
        this.message = message;
        setContentView(R.layout.reward_dialog_layout);
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.soundOn = soundOn;
        this.listener = listener;

        init();
        findViews();
        applySound();
        applyFont();
        setClickListeners();
    }

    private void init() {
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.reward_dialog_tvTitle);
        titleView.setText(message);
        okButton = (MyButton) findViewById(R.id.reward_dialog_btnOk);
    }

    private void applySound() {
        okButton.setSoundOn(soundOn);
    }

    private void applyFont() {
        Typeface tf = GameUtils.loadTypeface(context, fontName);
        titleView.setTypeface(tf);
        okButton.setTypeface(tf);
    }

    private void setClickListeners() {
        okButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton v) {
                RewardDialog.this.dismiss();
            }
        });
    }

    /**
     * Safe to call any time after construction, because the constructor has already found both
     * views; the new font replaces the old one on the title and button at once.
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
        applyFont();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener fires 300 ms after detach, on the Handler of the thread that ran this
        // callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }, 300);
    }
}
