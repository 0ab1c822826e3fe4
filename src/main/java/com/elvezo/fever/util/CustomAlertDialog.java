/*
 * Builds a dialog from one layout and turns parts of it on or off so it can act as a plain notice,
 * an OK/cancel prompt, a single-choice list or a multi-choice list. The constructor picks the
 * buttons and list area by type and hides the title and message. The setters then fill in text,
 * buttons, choice rows or an edit box before the caller shows the dialog. A button tap goes to the
 * caller's listener, or to clickListener, which only dismisses, when none was given.
 */
package com.elvezo.fever.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvezo.fever.R;

public class CustomAlertDialog extends Dialog {

    private static final String TAG = "CustomAlertDialog";

    /**
     * Kept so the choice setters can build their row views with the dialog's own context.
     */
    Context m_context;

    /**
     * Values for the constructor's type argument; any other value leaves the buttons and list area
     * as the layout defines them.
     */
    public static final int TYPE_SIMPLE          = 1;
    public static final int TYPE_CONFIRM         = 2;
    public static final int TYPE_SINGLE_CHOICE   = 3;
    public static final int TYPE_MULTI_CHOICE    = 4;

    private RelativeLayout lay_custom_popup;

    private TextView txt_title_popup;

    private ScrollView lay_msg;
    private TextView txt_msg_popup;

    private ScrollView scroll_view;
    private LinearLayout lay_multi_sel;
    private Button btn_cancel_popup;
    private Button btn_ok_popup;
    private EditText edit_text_popup;

    /**
     * The button click lambdas read these fields at tap time, so reassigning a field later changes
     * what a tap calls.
     */
    public CustomAlertDialogInterface.OnClickListener positiveButtonClickListener       = null;
    public CustomAlertDialogInterface.OnClickListener negativeButtonClickListener       = null;
    public CustomAlertDialogInterface.OnSingleChoiceClickListener onSingleChoiceClickListener = null;
    public CustomAlertDialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener   = null;

    /**
     * Fallback for a button with no listener: a tap only closes the dialog.
     */
    public View.OnClickListener clickListener = v -> dismiss();

    /**
     * Inflates the layout and caches its views, so every setter can run before show(). SIMPLE
     * shows OK only and CONFIRM shows OK and cancel. SINGLE_CHOICE shows cancel and the list with
     * no OK, so only row taps report a choice. MULTI_CHOICE shows both buttons and the list.
     */
    public CustomAlertDialog(Context context, int type) {
        super(context);
        m_context = context;

        setContentView(R.layout.view_custom_popup);
        lay_custom_popup = (RelativeLayout) findViewById(R.id.lay_custom_popup);
        txt_title_popup = (TextView) findViewById(R.id.txt_title_popup);
        lay_msg = (ScrollView) findViewById(R.id.lay_msg);
        txt_msg_popup = (TextView) findViewById(R.id.txt_msg_popup);
        edit_text_popup = (EditText) findViewById(R.id.edit_text_popup);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        lay_multi_sel = (LinearLayout) findViewById(R.id.lay_multi_sel);
        btn_cancel_popup = (Button) findViewById(R.id.btn_cancel_popup);
        btn_ok_popup = (Button) findViewById(R.id.btn_ok_popup);

        switch(type){
            case TYPE_SIMPLE:
                btn_ok_popup.setVisibility(View.VISIBLE);
                btn_cancel_popup.setVisibility(View.GONE);
                scroll_view.setVisibility(View.GONE);
                lay_multi_sel.setVisibility(View.GONE);
                break;
            case TYPE_CONFIRM:
                btn_ok_popup.setVisibility(View.VISIBLE);
                btn_cancel_popup.setVisibility(View.VISIBLE);
                scroll_view.setVisibility(View.GONE);
                lay_multi_sel.setVisibility(View.GONE);
                break;
            case TYPE_SINGLE_CHOICE:
                btn_ok_popup.setVisibility(View.GONE);
                btn_cancel_popup.setVisibility(View.VISIBLE);
                scroll_view.setVisibility(View.VISIBLE);
                lay_multi_sel.setVisibility(View.VISIBLE);

                break;
            case TYPE_MULTI_CHOICE:
                btn_ok_popup.setVisibility(View.VISIBLE);
                btn_cancel_popup.setVisibility(View.VISIBLE);
                scroll_view.setVisibility(View.VISIBLE);
                lay_multi_sel.setVisibility(View.VISIBLE);
                break;
        }
        // Hides the title and message until setTitle or setMsg is called, so an unused one takes
        // no space (GONE).
        lay_multi_sel.removeAllViews();
        txt_title_popup.setVisibility(View.GONE);
        lay_msg.setVisibility(View.GONE);
    }

    /**
     * Runs when the dialog is first created. It overwrites the window flags with FLAG_DIM_BEHIND
     * alone and dims the screen behind to half.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        layout.dimAmount = 0.5f;

        getWindow().setAttributes(layout);
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's own title view and make it visible,
     * instead of using the window title.
     */
    @Override
    public void setTitle(CharSequence title){
        if(txt_title_popup != null) {
            txt_title_popup.setVisibility(View.VISIBLE);
            txt_title_popup.setText(title);
        }
    }

    public void setMsg(CharSequence msg){
        if(txt_msg_popup != null) {
            lay_msg.setVisibility(View.VISIBLE);
            txt_msg_popup.setText(msg);
        }
    }

    /**
     * With a listener, a tap passes this dialog and the button to it and does not dismiss, so the
     * listener must call dismiss() itself to close the dialog. With null, a tap only dismisses.
     */
    public void setPositiveButton(CharSequence text, CustomAlertDialogInterface.OnClickListener listener){
        positiveButtonClickListener = listener;
        btn_ok_popup.setText(text);
        if(btn_ok_popup != null && positiveButtonClickListener != null) {
            btn_ok_popup.setOnClickListener((v -> positiveButtonClickListener.onClick(this, (Button)v)));
        } else {
            btn_ok_popup.setOnClickListener(clickListener);
        }
    }

    /**
     * Same as setPositiveButton, for the cancel button.
     */
    public void setNegativeButton(String text, CustomAlertDialogInterface.OnClickListener listener){
        negativeButtonClickListener = listener;
        btn_cancel_popup.setText(text);
        if(btn_cancel_popup != null && negativeButtonClickListener != null) {
            btn_cancel_popup.setOnClickListener((v -> negativeButtonClickListener.onClick(this, (Button)v)));
        } else {
            btn_cancel_popup.setOnClickListener(clickListener);
        }
    }

    /**
     * Appends one radio row per item and checks only the row at selIndex; a selIndex outside
     * 0..length-1, such as -1, leaves all rows unchecked. Example: items A, B, C with selIndex 1
     * start with only B checked. Rows are appended, so calling this twice stacks both sets.
     */
    public void setSingleChoiceItems(String[] items, int selIndex, CustomAlertDialogInterface.OnSingleChoiceClickListener listener){
        for (int i = 0; i < items.length; i++) {
            CustomAlertDialogSingleItem singleItem = new CustomAlertDialogSingleItem(m_context, i, items[i], (index) -> {
                listener.onClick(this, index);
            });
            if (i == selIndex) {
                singleItem.setChecked(true);
            } else {
                singleItem.setChecked(false);
            }
            lay_multi_sel.addView(singleItem);
        }
    }

    /**
     * Appends one toggle row per item, starting at isCheckeds[i], so isCheckeds needs at least
     * items.length entries. Each row attaches its change listener in its constructor, so
     * setChecked(true) here already calls listener once for every preset row.
     */
    public void setMultiChoiceItems(String[] items, boolean[] isCheckeds, CustomAlertDialogInterface.OnMultiChoiceClickListener listener){
        for (int i = 0 ; i < items.length ; i ++) {
            CustomAlertDialogMultiItem multiItem = new CustomAlertDialogMultiItem(m_context, i, items[i], (index, isChecked) -> {
                listener.onClick(this, index, isChecked);
            });
            if(isCheckeds[i]) {
                multiItem.setChecked(true);
            } else {
                multiItem.setChecked(false);
            }
            lay_multi_sel.addView(multiItem);
        }
    }

    // Shows the edit box in the dialog with the given value and hint
    public void setEditBoxItem(String prevValue, String hint) {
        edit_text_popup.setVisibility(View.VISIBLE);
        edit_text_popup.setText(prevValue);
        edit_text_popup.setHint(hint);
        // Each edit-box setter sets the input type, so whichever one runs last decides the
        // keyboard.
        edit_text_popup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    }
    /**
     * Decimal-number variant. Unlike setEditBoxItem, it keeps whatever text the box already holds.
     */
    public void setEditBoxItemForPowder(String hint) {
        edit_text_popup.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit_text_popup.setImeOptions(EditorInfo.IME_ACTION_DONE); // enter 입력시 done 처리
        edit_text_popup.setVisibility(View.VISIBLE);
        edit_text_popup.setHint(hint);
    }
    /**
     * Reads the box's current text whether or not the box was made visible.
     */
    public String getEditText()
    {
        return edit_text_popup.getText().toString();
    }
}
