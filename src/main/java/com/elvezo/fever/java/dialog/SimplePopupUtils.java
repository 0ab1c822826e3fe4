/*
 * Static helpers that build, configure and show a CustomAlertDialog in one call for the
 * plain-message and confirmation modes. Each helper picks the dialog type, the cancel behavior and
 * button labels from string resources, hands the caller's listeners to the button setters, and
 * shows the dialog. Each body is wrapped in a try/catch that prints the stack trace and swallows
 * the exception, so a failure to build or show leaves no dialog; the overloads that return the
 * dialog return null in that case.
 */
package com.elvezo.fever.java.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.elvezo.fever.R;

public class SimplePopupUtils {

    /**
     * Closes on back or an outside touch, and the null listener makes OK simply dismiss.
     */
    public static void simpleCustomAlert(Context context, String message) {
        try {
            CustomAlertDialog alertDialog = new CustomAlertDialog(context, CustomAlertDialog.TYPE_SIMPLE);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setMsg(message);
            alertDialog.setPositiveButton(context.getString(R.string.ok), null);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only OK can close this one; a non-null positiveListener keeps the dialog up until that
     * listener dismisses it, while null falls back to plain dismissal.
     */
    public static void simpleCustomAlert(Context context, String message, CustomAlertDialogInterface.OnClickListener positiveListener) {
        try {
            CustomAlertDialog alertDialog = new CustomAlertDialog(context, CustomAlertDialog.TYPE_SIMPLE);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setMsg(message);
            alertDialog.setPositiveButton(context.getString(R.string.ok), positiveListener);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back cancels but an outside touch does not; a null listener for either button makes that
     * button simply dismiss.
     */
    public static void confirmCustomAlert(Context context, String message, CustomAlertDialogInterface.OnClickListener positiveListener, CustomAlertDialogInterface.OnClickListener negativeListener) {
        try {
            CustomAlertDialog alertDialog = new CustomAlertDialog(context, CustomAlertDialog.TYPE_CONFIRM);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setMsg(message);
            alertDialog.setPositiveButton(context.getString(R.string.ok), positiveListener);
            if(negativeListener != null) {
                alertDialog.setNegativeButton(context.getString(R.string.cancel), negativeListener);
            } else {
                alertDialog.setNegativeButton(context.getString(R.string.cancel), null);
            }
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a title and blocks both back and outside-touch cancel, so only a button closes the
     * dialog; returns the shown dialog so the caller can dismiss it later.
     */
    public static CustomAlertDialog confirmCustomAlert(Context context, String title, String message, CustomAlertDialogInterface.OnClickListener positiveListener, CustomAlertDialogInterface.OnClickListener negativeListener) {
        try {
            CustomAlertDialog alertDialog = new CustomAlertDialog(context, CustomAlertDialog.TYPE_CONFIRM);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(title);
            alertDialog.setMsg(message);
            alertDialog.setPositiveButton(context.getString(R.string.ok), positiveListener);
            if(negativeListener != null) {
                alertDialog.setNegativeButton(context.getString(R.string.cancel), negativeListener);
            } else {
                alertDialog.setNegativeButton(context.getString(R.string.cancel), null);
            }
            alertDialog.show();
            return alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lets the caller decide whether back cancels, and labels the buttons open_app and close. The
     * transparent window background leaves only the layout's own background visible.
     * onCancelListener runs only on a cancel, such as back when isCancelable is true; the default
     * button action calls dismiss(), which does not trigger it.
     */
    public static CustomAlertDialog confirmCustomAlert(Context context, String title, String message, boolean isCancelable, CustomAlertDialogInterface.OnClickListener positiveListener, CustomAlertDialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener onCancelListener) {
        try {
            CustomAlertDialog alertDialog = new CustomAlertDialog(context, CustomAlertDialog.TYPE_CONFIRM);
            alertDialog.setCancelable(isCancelable);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(title);
            alertDialog.setMsg(message);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setPositiveButton(context.getString(R.string.open_app), positiveListener);
            if(negativeListener != null) {
                alertDialog.setNegativeButton(context.getString(R.string.close), negativeListener);
            } else {
                alertDialog.setNegativeButton(context.getString(R.string.close), null);
            }
            if(onCancelListener != null) {
                alertDialog.setOnCancelListener(onCancelListener);
            }
            alertDialog.show();

            return alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
