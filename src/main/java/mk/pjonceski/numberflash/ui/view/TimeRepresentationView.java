/*
 * Shows a time as hours, minutes and seconds in two stacked rows: large bold digits separated by
 * delimiter strings, above smaller labels. Sizes and colours come from XML attributes when given.
 * init reads them first, then builds both rows and fills the digits, so the row builders see the
 * final values. setTime stores the three numbers and rewrites the digit texts, padding minutes and
 * seconds to two characters. A switch sound player is created with the view and released when the
 * view is detached, and setSoundOn stores a flag.
 */
package mk.pjonceski.numberflash.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import mk.pjonceski.numberflash.R;

public class TimeRepresentationView extends LinearLayout {


    private TextView hoursView, minutesView, secondsView;
    /**
     * These pixel sizes and colours are also the fallbacks passed to getDimensionPixelSize and
     * getColor when an attribute is missing.
     */
    private int digitColor = Color.BLACK, labelColor = Color.BLACK, digitSize = 40, labelSize = 18;
    private int hours, minutes, seconds;
    private String hoursText, minutesText, secondsText;
    private MediaPlayer soundPlayer = MediaPlayer.create(getContext(), R.raw.switch_sound);
    private boolean soundOn;


    public TimeRepresentationView(Context context) {
        super(context);
        init(context, null);
    }

    public TimeRepresentationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimeRepresentationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Sizes are raw pixels, matching getDimensionPixelSize in init, and isHeader only adds bold.
     */
    private TextView createTextView(int textSize, boolean isHeader, int textColor) {
        TextView tvTV = new TextView(getContext());
        tvTV.setTextColor(textColor);
        tvTV.setGravity(Gravity.CENTER);
        tvTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (isHeader) {
            tvTV.setTypeface(null, Typeface.BOLD);
        }
        return tvTV;
    }

    private void setupLayout() {
        // top level layout
        this.setOrientation(LinearLayout.VERTICAL);

        // The digit row is added first so it sits on top. Both rows have zero height, so weights
        // split the height: 6 against the label row's 3 gives digits two thirds.
        LinearLayout digitLayout = createDigitRow(), labelLayout = createLabelRow();
        this.addView(digitLayout);
        this.addView(labelLayout);
    }

    private LinearLayout createLabelRow() {
        // rows for labels
        LinearLayout labelLayout = new LinearLayout(getContext());

        LayoutParams layoutParamsForLabel = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParamsForLabel.weight = 3;
        labelLayout.setLayoutParams(layoutParamsForLabel);

        labelLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Label cells take weight 4 and gaps weight 1, the same as in the digit row, so across a
        // width of 14 parts (4+1+4+1+4) each label sits under its digits.
        LayoutParams labelTVLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        labelTVLayoutParams.weight = 4;

        LayoutParams labelSpaceTVLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        labelSpaceTVLayoutParams.weight = 1;

        // add hour column
        TextView hourLabelTV = createTextView(labelSize, false, labelColor);
        hourLabelTV.setText(getContext().getString(R.string.STR_Hour));
        hourLabelTV.setLayoutParams(labelTVLayoutParams);
        labelLayout.addView(hourLabelTV);

        // This blank cell reserves the gap under the delimiter above it.
        TextView hoursSpaceTV = createTextView(labelSize, false, labelColor);
        hoursSpaceTV.setLayoutParams(labelSpaceTVLayoutParams);
        labelLayout.addView(hoursSpaceTV);


        // add minute column
        TextView minuteLabelTV = createTextView(labelSize, false, labelColor);
        minuteLabelTV.setText(getContext().getString(R.string.STR_Minute));
        minuteLabelTV.setLayoutParams(labelTVLayoutParams);
        labelLayout.addView(minuteLabelTV);

        TextView minutesSpaceTV = createTextView(labelSize, false, labelColor);
        minutesSpaceTV.setLayoutParams(labelSpaceTVLayoutParams);
        labelLayout.addView(minutesSpaceTV);


        // add second column
        TextView secondLabelTV = createTextView(labelSize, false, labelColor);
        secondLabelTV.setText(getContext().getString(R.string.STR_Second));
        secondLabelTV.setLayoutParams(labelTVLayoutParams);
        labelLayout.addView(secondLabelTV);

        return labelLayout;
    }

    private LinearLayout createDigitRow() {
        // row for input and delimiters
        LinearLayout digitInputLayout = new LinearLayout(getContext());

        LayoutParams layoutParamsForInput = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParamsForInput.weight = 6;
        digitInputLayout.setLayoutParams(layoutParamsForInput);

        digitInputLayout.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams digitTVLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        digitTVLayoutParams.weight = 4;

        LayoutParams digitSpaceTVLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        digitSpaceTVLayoutParams.weight = 1;

        // add hour column
        hoursView = createTextView(digitSize, true, digitColor);
        hoursView.setLayoutParams(digitTVLayoutParams);
        digitInputLayout.addView(hoursView);

        TextView hoursDelimiterTV = createTextView(digitSize, false, digitColor);
        hoursDelimiterTV.setText(getContext().getString(R.string.STR_HoursMinDelimiter));
        hoursDelimiterTV.setLayoutParams(digitSpaceTVLayoutParams);
        digitInputLayout.addView(hoursDelimiterTV);


        // add minute column
        minutesView = createTextView(digitSize, true, digitColor);
        minutesView.setLayoutParams(digitTVLayoutParams);
        digitInputLayout.addView(minutesView);

        TextView minutesDelimiterTV = createTextView(digitSize, false, digitColor);
        minutesDelimiterTV.setText(getContext().getString(R.string.STR_SecondsDelimiter));
        minutesDelimiterTV.setLayoutParams(digitSpaceTVLayoutParams);
        digitInputLayout.addView(minutesDelimiterTV);


        // add second column
        secondsView = createTextView(digitSize, true, digitColor);
        secondsView.setLayoutParams(digitTVLayoutParams);
        digitInputLayout.addView(secondsView);

        return digitInputLayout;
    }

    /**
     * Hours are shown unpadded. Minutes and seconds get a leading zero only when they are one
     * character long, so setTime(1, 5, 30) shows 1, 05, 30, while -5 or 100 pass unchanged.
     */
    private void updateTexts() {
        hoursText = String.valueOf(hours);
        minutesText = String.valueOf(minutes);
        secondsText = String.valueOf(seconds);

        if (minutesText.length() == 1) minutesText = "0" + minutesText;
        if (secondsText.length() == 1) secondsText = "0" + secondsText;

        hoursView.setText(hoursText);
        minutesView.setText(minutesText);
        secondsView.setText(secondsText);
    }

    /**
     * Values are shown as given, with no carrying between units, so 90 seconds displays as 90.
     */
    public void setTime(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;

        updateTexts();
    }

    public void init(Context context, AttributeSet attrs) {
        setSoundEffectsEnabled(false);

        // Without attrs, sizes keep the 40 and 18 pixel defaults and both colours stay black.
        if (attrs != null) {
            // Passing 0 for both default style arguments means values come only from the XML tag
            // and the theme.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.TimeRepresentationView, 0, 0);

            digitSize = typedArray.getDimensionPixelSize(R.styleable.TimeRepresentationView_digitSize, 40);
            labelSize = typedArray.getDimensionPixelSize(R.styleable.TimeRepresentationView_labelSize, 18);

            digitColor = typedArray.getColor(R.styleable.TimeRepresentationView_digitColor, Color.BLACK);
            labelColor = typedArray.getColor(R.styleable.TimeRepresentationView_labelColor, Color.BLACK);

            // recycle must come after the last read from the array.
            typedArray.recycle();
        }

        // The rows read the sizes and colours when they are built, so they must be built after the
        // attributes are parsed. updateTexts needs the digit views to exist, so it runs last.
        setupLayout();
        // Before any setTime call, this fills the digits with 0, 00 and 00.
        updateTexts();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A discarded view lets its player go.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }
}
