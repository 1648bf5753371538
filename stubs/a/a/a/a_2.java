/*
 * Stand-in for an outside rate-this-app dialog library: a working replacement. It counts the
 * calls to a(int) in SharedPreferences and, once there are enough and nothing was rated yet, shows
 * a dialog with a title, a text and five stars. A rating above the negative bound opens the app's
 * store page; one at or under it goes to the negative-review listener. The fourth constructor
 * argument is kept by no behaviour here.
 */
package a.a.a;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class a_2 {

    private final Context context;
    private final String supportMail;
    private final String tellUsWhy;
    private final SharedPreferences prefs;
    private String rateText;
    private String title;
    private boolean cancelable = true;
    private int color;
    private int negativeBound;
    private b negativeListener;
    private d reviewListener;
    private Dialog dialog;

    public a_2(Context context, String supportMail, String tellUsWhy, boolean unused) {
        this.context = context;
        this.supportMail = supportMail;
        this.tellUsWhy = tellUsWhy;
        this.prefs = context.getSharedPreferences("RateDialog", Context.MODE_PRIVATE);
    }

    public a_2 b(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public a_2 a(String title) {
        this.title = title;
        return this;
    }

    /** Whether back or an outside tap may close the dialog. */
    public a_2 a(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** The title's colour. */
    public a_2 b(int color) {
        this.color = color;
        return this;
    }

    /** The highest rating that counts as negative. */
    public a_2 c(int negativeBound) {
        this.negativeBound = negativeBound;
        return this;
    }

    public a_2 a(b listener) {
        this.negativeListener = listener;
        return this;
    }

    public a_2 a(d listener) {
        this.reviewListener = listener;
        return this;
    }

    /** Counts one opening of the app and shows the dialog once there have been opensNeeded. */
    public void a(int opensNeeded) {
        int opens = prefs.getInt("Opens", 0) + 1;
        prefs.edit().putInt("Opens", opens).apply();
        if (opens < opensNeeded || prefs.getBoolean("Rated", false)) {
            return;
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(color);
        titleView.setTextSize(22);
        TextView textView = new TextView(context);
        textView.setText(rateText);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                rate((int) rating);
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(titleView);
        layout.addView(textView);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    private void rate(int stars) {
        prefs.edit().putBoolean("Rated", true).apply();
        b();
        if (reviewListener != null) {
            reviewListener.a(stars);
        }
        if (stars > negativeBound) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } else if (negativeListener != null) {
            negativeListener.a(stars);
        }
    }

    /** Opens a mail to the support address, asking what to make better. */
    public void a() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportMail));
        intent.putExtra(Intent.EXTRA_TEXT, tellUsWhy);
        context.startActivity(intent);
    }

    /** Dismisses the dialog. */
    public void b() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
