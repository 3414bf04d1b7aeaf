// Stand-in for com.cepheuen.elegantnumberbutton.view.ElegantNumberButton (not served): a "−" button,
// the number and a "+" button; the number stays within a range and each change is reported.
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ElegantNumberButton extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(ElegantNumberButton view, int oldValue, int newValue);
    }

    private final TextView numberView;
    private int number;
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;
    private OnValueChangeListener listener;

    public ElegantNumberButton(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads its own XML attributes such as the starting and final
     * number, this stub hands attrs only to LinearLayout, so the number starts at 0 with an
     * unbounded range.
     */
    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("\u2212");
        numberView = new TextView(context);
        numberView.setGravity(Gravity.CENTER);
        numberView.setMinEms(2);
        Button plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(numberView);
        addView(plus);
        minus.setOnClickListener(v -> changeTo(number - 1));
        plus.setOnClickListener(v -> changeTo(number + 1));
        numberView.setText(String.valueOf(number));
    }

    public void setRange(Integer start, Integer end) {
        min = start;
        max = end;
        number = Math.max(min, Math.min(max, number));
        numberView.setText(String.valueOf(number));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void changeTo(int value) {
        if (value < min || value > max) {
            return;
        }
        int old = number;
        number = value;
        numberView.setText(String.valueOf(number));
        if (listener != null) {
            listener.onValueChange(this, old, number);
        }
    }
}
