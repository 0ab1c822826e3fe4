/*
 * Builds one single-choice row by inflating a radio-button layout into itself and setting its
 * label. Only a click calls the listener, with the index fixed at construction; setChecked changes
 * the mark without calling it.
 */
package com.elvezo.fever.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.elvezo.fever.R;

public class CustomAlertDialogSingleItem extends RelativeLayout {

    private RadioButton radio_single;

    public interface EventListener {

        void onSelected(int index);
    }

    public CustomAlertDialogSingleItem(Context context, int index, String sel, EventListener listener) {
        super(context);

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);

        li.inflate(R.layout.view_single_item, this, true);

        radio_single = (RadioButton) findViewById(R.id.radio_single);
        radio_single.setText(sel);
        radio_single.setOnClickListener((v -> listener.onSelected(index)));
    }

    public void setChecked(boolean isChecked) {
        radio_single.setChecked(isChecked);
    }
}
