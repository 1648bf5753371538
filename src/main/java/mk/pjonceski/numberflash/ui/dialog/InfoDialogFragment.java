/*
 * A DialogFragment that pages through NumberPagerAdapter content for one SymbolKind in a
 * ViewPager. It pairs the pager with a SlidingTabLayout indicator and left/right arrow buttons.
 * onCreateView reads the "SoundOn" and "TYPE_OF_DATA" arguments, builds the adapter for that kind,
 * finds the views, and then wires sound and paging in that order. When the view is destroyed,
 * dismissListener receives CANCEL after 300 ms, reusing AskMainMenuDialog's listener type.
 */
package mk.pjonceski.numberflash.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import mk.pjonceski.numberflash.R;
import mk.pjonceski.numberflash.core.GameUtils.SymbolKind;
import mk.pjonceski.numberflash.core.SlidingTabLayout;
import mk.pjonceski.numberflash.ui.adapter.NumberPagerAdapter;
import mk.pjonceski.numberflash.ui.view.MyButton;

public class InfoDialogFragment extends DialogFragment {

    private static final String TAG = InfoDialogFragment.class.getSimpleName();

    private View rootView;
    private MyButton leftButton, rightButton;
    private ViewPager viewPager;
    private SlidingTabLayout indicator;

    private SymbolKind dataType = SymbolKind.NUMBERS;
    private NumberPagerAdapter adapter;

    /**
     * A public field that callers set directly. It receives CANCEL on every view destruction,
     * whatever closed the dialog.
     */
    public AskMainMenuDialog.ResultListener dismissListener;

    private boolean soundOn;

    /**
     * Arguments are applied in onCreateView, so until then the kind stays NUMBERS and sound stays
     * off.
     */
    public InfoDialogFragment() {
        getArguments();
        dataType = SymbolKind.NUMBERS;
    }

    /**
     * Runs only after onCreateView has looked up both arrow buttons; called earlier it would
     * dereference null fields.
     */
    private void updateSound() {
        leftButton.setSoundOn(soundOn);
        rightButton.setSoundOn(soundOn);
    }

    private void setupPager() {
        // The indicator is bound to a pager that already has its adapter. The page-change listener
        // below only logs.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged");
            }
        });
        // The arrows move the pager one page back or forward; ViewPager keeps the page in range.
        leftButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton button) {
                // For example, on page 0 the left arrow asks for -1 and ViewPager keeps page 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        rightButton.setOnMyClickListener(new MyButton.OnMyButtonClickListener() {
            @Override
            public void onClick(MyButton button) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing bundle leaves sound off and the kind NUMBERS. A missing "TYPE_OF_DATA" also
        // falls back to NUMBERS. A string that names no SymbolKind constant makes valueOf throw
        // IllegalArgumentException.
        Bundle b = getArguments();
        if (b != null) {
            soundOn = b.getBoolean("SoundOn", false);
            dataType = SymbolKind.valueOf(
                    b.getString(
                            "TYPE_OF_DATA",
                            SymbolKind.NUMBERS.toString()
                    ));
        }

        rootView = inflater.inflate(R.layout.info_dialog_layout, container);
        // The title bar is removed before the dialog shows its content.
        if (this.getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // The pager's page fragments are managed by this fragment's child FragmentManager, so they
        // belong to the dialog rather than to the hosting activity.
        adapter = new NumberPagerAdapter(getChildFragmentManager(), getContext(), dataType);

        leftButton = (MyButton) rootView.findViewById(R.id.info_dialog_ibtLeft);
        rightButton = (MyButton) rootView.findViewById(R.id.info_dialog_ibtRight);
        leftButton.setBackgroundResource(R.drawable.btn_arrow_left_background);
        rightButton.setBackgroundResource(R.drawable.btn_arrow_right_background);
        indicator = (SlidingTabLayout) rootView.findViewById(R.id.info_dialog_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.info_dialog_vpScene);
        viewPager.setAdapter(adapter);

        updateSound();
        setupPager();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same 300 ms delay as the other dialogs before telling the listener, here always
        // with CANCEL.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dismissListener != null) {
                    dismissListener.onResult(AskMainMenuDialog.Choice.CANCEL);
                }
            }
        }, 300);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }
}
