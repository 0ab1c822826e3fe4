/*
 * Provides one toggle row for the multi-choice dialog. It inflates its layout into itself, labels
 * the toggle with the given text, and reports each checked-state change, with the row's fixed
 * index, to the listener it was built with.
 */
package com.elvezo.fever.java.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.elvezo.fever.R;

public class CustomAlertDialogMultiItem extends RelativeLayout {

    public interface EventListener {
        void onOnCheckedChange(int index, boolean isChecked);
    }

    private ToggleButton btn_multi;
    public CustomAlertDialogMultiItem(Context context, int index, String contents, EventListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attach the root set
        inflater.inflate(R.layout.view_multi_item, this, true);

        // UI initializing
        btn_multi = (ToggleButton) findViewById(R.id.btn_multi);
        // Using the same text for on and off keeps the label fixed while the toggle state changes.
        btn_multi.setTextOn(contents);
        btn_multi.setTextOff(contents);
        // Fires for programmatic setChecked changes as well as taps.
        btn_multi.setOnCheckedChangeListener((buttonView, isChecked) -> {
            listener.onOnCheckedChange(index, isChecked);
        });
    }

    public void setChecked(boolean isChecked) {
        btn_multi.setChecked(isChecked);
    }
}
