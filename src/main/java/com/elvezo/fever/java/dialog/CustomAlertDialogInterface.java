/*
 * Groups the three callbacks the custom dialog hands back: a button press, a single-choice row
 * index, and a multi-choice row index with its new checked state.
 */
package com.elvezo.fever.java.dialog;

import android.widget.Button;

public class CustomAlertDialogInterface {

    public interface OnClickListener {
        void onClick(CustomAlertDialog dialog, Button button);
    }

    public interface OnSingleChoiceClickListener {
        void onClick(CustomAlertDialog dialog, int which);
    }

    public interface OnMultiChoiceClickListener {
        void onClick(CustomAlertDialog dialog, int which, boolean isChecked);
    }
}
