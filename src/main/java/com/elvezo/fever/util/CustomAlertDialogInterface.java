/*
 * Groups the three callback types the dialog uses: a button tap, a single-choice pick by index,
 * and a multi-choice toggle with its new state.
 */
package com.elvezo.fever.util;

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
