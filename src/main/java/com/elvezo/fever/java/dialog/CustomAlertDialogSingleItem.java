/*
 * Provides one radio row for the single-choice dialog: it inflates its layout into itself, shows
 * the given text, and reports taps with the row's fixed index to its listener.
 */
package com.elvezo.fever.java.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.elvezo.fever.R;

public class CustomAlertDialogSingleItem extends RelativeLayout {

    public interface EventListener {
        void onSelected(int index);
    }

    private RadioButton radio_single;
    public CustomAlertDialogSingleItem(Context context, int index, String contents, EventListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attach the root set
        inflater.inflate(R.layout.view_single_item, this, true);

        // UI initializing
        radio_single = (RadioButton) findViewById(R.id.radio_single);
        radio_single.setText(contents);
        // A click listener rather than a checked-change one, so setChecked from code reports
        // nothing and only taps reach the listener.
        radio_single.setOnClickListener(view -> {
            listener.onSelected(index);
        });
    }

    public void setChecked(boolean isChecked) {
        radio_single.setChecked(isChecked);
    }
}
