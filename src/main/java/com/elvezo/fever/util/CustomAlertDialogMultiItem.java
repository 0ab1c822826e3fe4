/*
 * Builds one multi-choice row by inflating a toggle-button layout into itself, with the same label
 * whether on or off. Every change of the toggle's state, whether from a tap or from setChecked, is
 * passed to the listener with the index fixed at construction.
 */
package com.elvezo.fever.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.elvezo.fever.R;

public class CustomAlertDialogMultiItem extends RelativeLayout {

    private ToggleButton btn_multi;

    public interface EventListener {

        void onOnCheckedChange(int index, boolean isChecked);
    }

    public CustomAlertDialogMultiItem(Context context, int index, String sel, EventListener listener) {
        super(context);

        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);

        li.inflate(R.layout.view_multi_item, this, true);

        btn_multi = (ToggleButton) findViewById(R.id.btn_multi);
        btn_multi.setTextOn(sel);
        btn_multi.setTextOff(sel);
        btn_multi.setOnCheckedChangeListener((arg0, isChecked) -> listener.onOnCheckedChange(index, isChecked));
    }

    public void setChecked(boolean isChecked) {
        btn_multi.setChecked(isChecked);
    }
}
