/*
 * Main menu screen that plays lobby music, opens the game screen in normal or insane mode, opens
 * settings, exits, opens the privacy policy link, and shows the rate dialog and a message dialog
 * on creation. It relies on MusicActivity for the context, prefs and soundOn state, which are
 * ready because super.onCreate runs before anything else here. onCreate must find the views before
 * it sets button sounds, typefaces and listeners, since those steps use the view fields. onResume
 * re-applies the sound setting each time the screen returns.
 */
package mk.pjonceski.numberflash.ui.activity;

import a.a.a.d;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.GameUtils;
import mk.pjonceski.numberflash.core.MyApplication;
import mk.pjonceski.numberflash.ui.dialog.RewardDialog;
import mk.pjonceski.numberflash.ui.view.MyButton;

public class FirstScreenActivity extends MusicActivity {

    private MyButton normalButton;
    private MyButton insaneButton;
    private MyButton settingsButton;
    private MyButton exitButton;

    private int themeColor;
    private a.a.a.a_2 rateDialog;
    /**
     * Stays null when there is no message to show; once set, it is dismissed again before a new
     * one is shown and in onDestroy.
     */
    private RewardDialog messageDialog;
    private TextView privacyLink;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frist_screen_activity);

        // With override false and music turned off, musicType is left unset, so onResume starts no
        // playback.
        changeMusic(MusicType.LOBBY, false);
        // themeColor must be resolved before showRateDialog reads it at the end of onCreate.
        loadThemeColor(savedInstanceState);
        // Must run before the next three calls, which use the view fields it fills.
        initViews(savedInstanceState);
        updateButtonSounds();
        applyTypefaces();
        setupListeners();

        showRateDialog();
        showMessageDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rateDialog != null) {
            rateDialog.b();
        }
    }

    @Override
    protected void onDestroy() {
        dismissMessageDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks the application to load both ads each time the menu comes back, so they can be
        // ready for the settings screen and the end of a game.
        MyApplication application = (MyApplication) getApplication();
        application.loadSettingsAd();
        application.loadEndGameAd();

        // super.onResume has just re-read soundOn from prefs, so a sound change made on the
        // settings screen reaches these buttons here.
        updateButtonSounds();
    }

    public void updateButtonSounds() {
        exitButton.setSoundOn(soundOn);
        normalButton.setSoundOn(soundOn);
        insaneButton.setSoundOn(soundOn);
        settingsButton.setSoundOn(soundOn);
    }

    public void loadThemeColor(Bundle savedInstanceState) {

        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so data holds the final color value and not a resource
        // id.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        themeColor = typedValue.data;
    }

    public void applyTypefaces() {

        Typeface typeface = GameUtils.getCrackedWideTypeface(context);

        // Without the typeface the buttons keep their default font.
        if (typeface == null) {
            return;
        }

        normalButton.setTypeface(typeface);
        insaneButton.setTypeface(typeface);
        settingsButton.setTypeface(typeface);
        exitButton.setTypeface(typeface);
    }

    public void initViews(Bundle savedInstanceState) {
        normalButton = (MyButton) findViewById(R.id.first_screen_btnNormal);
        insaneButton = (MyButton) findViewById(R.id.first_screen_btnInsane);
        settingsButton = (MyButton) findViewById(R.id.first_screen_btnSettings);
        exitButton = (MyButton) findViewById(R.id.first_screen_btnExit);
        privacyLink = (TextView) findViewById(R.id.settings_activty_btnPrivacyPolicy);

        // add underline
        privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setupListeners() {

        normalButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton sender) {
                // The game screen reads both values as enum names stored in strings, and the two
                // game buttons differ only in the difficulty they pass.
                Intent intent = new Intent(context, GameActivityTable.class);
                intent.putExtra("TYPE_OF_DATA", GameUtils.SymbolKind.NUMBERS.toString());
                intent.putExtra("GameDiff", GameUtils.Difficulty.NORMAL.toString());
                startActivity(intent);
            }
        });
        insaneButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton sender) {
                Intent intent = new Intent(context, GameActivityTable.class);
                intent.putExtra("TYPE_OF_DATA", GameUtils.SymbolKind.NUMBERS.toString());
                intent.putExtra("GameDiff", GameUtils.Difficulty.INSANE.toString());
                startActivity(intent);
            }
        });
        settingsButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton sender) {
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
            }
        });
        exitButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton sender) {
                // The exit button acts the same as the back key.
                onBackPressed();
            }
        });

        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy link comes from a string resource and opens in whichever app handles
                // ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
                startActivity(browserIntent);
            }
        });
    }

    protected void showRateDialog() {

        // rate dialog details
        rateDialog = new a.a.a.a_2(this, getString(R.string.supportMail), getString(R.string.tellUsWhyRateSmall), false);
        // Uses themeColor, so loadThemeColor must have run before this method.
        rateDialog.b(getString(R.string.rateDialogRateText)).a(getString(R.string.rateDialogTitle)).a(false).b(themeColor).c(4).a(
                new a.a.a.b() {
                    @Override
                    public void a(int i) {
                        rateDialog.a();
                    }
                }).a(new d() {
            @Override
            public void a(int i) {

            }
        }).a(10);
    }

    protected void showMessageDialog() {

        // Closes any dialog left open by an earlier call before a new one can replace it.
        dismissMessageDialog();

        String message = GameUtils.getVersionInfo(context, prefs);

        // check is empty
        if (message.equals("")) {
            return;
        }

        messageDialog = new RewardDialog(context, message, soundOn, new RewardDialog.DismissListener() {
            @Override
            public void onDismiss() {
                // The message is marked as shown only when the dialog reports that it was
                // dismissed.
                GameUtils.markVersionInfoShown(context, prefs);
            }
        });
        messageDialog.setFontName("LuckiestGuy.ttf");
        messageDialog.setCanceledOnTouchOutside(false);
        // The back key and taps outside the dialog cannot close it.
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    private void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }
}
