/*
 * Static shortcuts that build, configure and show a CustomAlertDialog in one call, with the OK and
 * cancel labels taken from string resources. The variants differ in title, which buttons appear,
 * whether a back press or an outside tap cancels, and whether the dialog is returned. Each catches
 * any exception and only prints it, so a failure leaves no dialog and nothing is thrown to the
 * caller. The returning overloads give null in that case.
 */
package com.elvezo.fever.util;

import android.content.Context;
import android.content.DialogInterface;

import com.elvezo.fever.R;

public class SimplePopupUtils {

    /**
     * Dismissable notice: a back press and an outside tap both close it, and OK only dismisses
     * because no listener is passed.
     */
    public static void simpleCustomAlert(Context context, String msg) {
        try {
            CustomAlertDialog alert = new CustomAlertDialog(context, CustomAlertDialog.TYPE_SIMPLE);
            alert.setCancelable(true);
            alert.setCanceledOnTouchOutside(true);
            alert.setMsg(msg);
            alert.setPositiveButton(context.getString(R.string.ok), null);
            alert.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Neither back nor an outside tap closes this notice, so OK is the only button that can. A
     * non-null confirm replaces the dismiss and must call dialog.dismiss() itself to close it.
     */
    public static void simpleCustomAlert(Context context, String msg, CustomAlertDialogInterface.OnClickListener confirm) {
        try {
            CustomAlertDialog alert = new CustomAlertDialog(context, CustomAlertDialog.TYPE_SIMPLE);
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.setMsg(msg);
            alert.setPositiveButton(context.getString(R.string.ok), confirm);
            alert.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Untitled OK/cancel prompt where back cancels but an outside tap does not.
     */
    public static void confirmCustomAlert(Context context, String msg, CustomAlertDialogInterface.OnClickListener confirm, CustomAlertDialogInterface.OnClickListener cancel) {
        try {
            CustomAlertDialog alert = new CustomAlertDialog(context, CustomAlertDialog.TYPE_CONFIRM);
            alert.setCancelable(true);
            alert.setCanceledOnTouchOutside(false);
            alert.setMsg(msg);
            alert.setPositiveButton(context.getString(R.string.ok), confirm);
            // A null cancel reaches setNegativeButton as null, which gives the cancel button the
            // dismiss-only action.
            if (cancel != null) {
                alert.setNegativeButton(context.getString(R.string.cancel), cancel);
            } else {
                alert.setNegativeButton(context.getString(R.string.cancel), null);
            }
            alert.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Titled prompt that neither back nor an outside tap can close. Returns the shown dialog so
     * the caller can dismiss it later, or null if building or showing threw.
     */
    public static CustomAlertDialog confirmCustomAlert(Context context, String title, String msg, CustomAlertDialogInterface.OnClickListener confirm, CustomAlertDialogInterface.OnClickListener cancel) {
        try {
            CustomAlertDialog alert = new CustomAlertDialog(context, CustomAlertDialog.TYPE_CONFIRM);
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.setTitle(title);
            alert.setMsg(msg);
            alert.setPositiveButton(context.getString(R.string.ok), confirm);
            if (cancel != null) {
                alert.setNegativeButton(context.getString(R.string.cancel), cancel);
            } else {
                alert.setNegativeButton(context.getString(R.string.cancel), null);
            }
            alert.show();
            return alert;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * cancelableYN decides whether back cancels, and outside taps never do. cancelCallback runs
     * only on a cancel, through back or a cancel() call; the dismiss-only buttons don't trigger
     * it.
     */
    public static CustomAlertDialog confirmCustomAlert(Context context, String title, String msg, boolean cancelableYN, CustomAlertDialogInterface.OnClickListener confirm, CustomAlertDialogInterface.OnClickListener cancel, DialogInterface.OnCancelListener cancelCallback) {
        try {
            CustomAlertDialog alert = new CustomAlertDialog(context, CustomAlertDialog.TYPE_CONFIRM);
            alert.setCancelable(cancelableYN);
            alert.setCanceledOnTouchOutside(false);
            alert.setTitle(title);
            alert.setMsg(msg);
            alert.setPositiveButton(context.getString(R.string.ok), confirm);
            if (cancel != null) {
                alert.setNegativeButton(context.getString(R.string.cancel), cancel);
            } else {
                alert.setNegativeButton(context.getString(R.string.cancel), null);
            }
            if (cancelCallback != null) {
                alert.setOnCancelListener(cancelCallback);
            }
            alert.show();
            return alert;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

}
