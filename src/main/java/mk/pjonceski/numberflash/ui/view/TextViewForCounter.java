/*
 * A counter label centred inside a RelativeLayout that shows text in the theme's primary colour.
 * Construction resolves the colour and builds the label, so setCounterText and setTypeface work
 * from then on.
 */
package mk.pjonceski.numberflash.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mk.pjonceski.numberflash.R;

public class TextViewForCounter extends RelativeLayout {


    private TextView label;
    private int textColor;

    public TextViewForCounter(Context context) {
        super(context);
        init(context);
    }

    public TextViewForCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextViewForCounter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void createLabel() {
        label = new TextView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The dimension is read in pixels, hence COMPLEX_UNIT_PX, which stops the size being
        // scaled a second time as sp.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tvStatus_textSize));
        label.setLayoutParams(layoutParams);
        addView(label);
    }

    private void init(Context context) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed, so typedValue.data ends up holding the
        // final colour int applied in setCounterText.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        textColor = typedValue.data;

        createLabel();
    }

    public void setCounterText(String text, long timePast) {
        // For a null text, String.valueOf shows the four letters "null" instead of throwing.
        label.setText(String.valueOf(text));
        label.setTextColor(textColor);
    }

    public void setTypeface(Typeface tf) {
        // The style is fixed to bold whatever typeface is passed.
        label.setTypeface(tf, Typeface.BOLD);
    }

}
