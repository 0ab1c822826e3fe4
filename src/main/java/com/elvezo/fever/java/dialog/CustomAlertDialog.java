/*
 * Builds one dialog window from a single layout whose four modes (plain message, OK/Cancel
 * confirmation, single-choice list and multi-choice list) differ only in which buttons and list
 * area the constructor shows. Views are looked up once in the constructor, so every setter can be
 * called before show(). setTitle and setMsg reveal their sections, which start hidden. The button
 * setters store the caller's listener and route clicks to it, falling back to plain dismissal when
 * none is given. The choice setters add one row view per string to a shared container, and each
 * row reports clicks back through this dialog to the caller's listener with the row index.
 */
package com.elvezo.fever.java.dialog;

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

    // UI initializing
    private RelativeLayout lay_custom_popup;
    private TextView txt_title_popup;
    private ScrollView lay_msg;
    private TextView txt_msg_popup;
    private EditText edit_text_popup;
    private ScrollView scroll_view;
    private LinearLayout lay_multi_sel;
    private Button btn_cancel_popup;
    private Button btn_ok_popup;

    // Type definition
    public static final int TYPE_SIMPLE = 1;
    public static final int TYPE_CONFIRM = 2;
    public static final int TYPE_SINGLE_CHOICE = 3;
    public static final int TYPE_MULTI_CHOICE = 4;

    // Listeners
    Context m_context;
    public CustomAlertDialogInterface.OnClickListener positiveButtonClickListener = null;
    public CustomAlertDialogInterface.OnClickListener negativeButtonClickListener = null;
    public CustomAlertDialogInterface.OnSingleChoiceClickListener onSingleChoiceClickListener = null;
    public CustomAlertDialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener = null;
    /**
     * Used for both buttons when no listener is supplied; a supplied listener replaces it
     * entirely, so the dialog then stays open unless that listener calls dismiss().
     */
    public View.OnClickListener clickListener = v -> dismiss();

    /**
     * type is expected to be one of the TYPE_ constants; any other value takes the default branch
     * and leaves each view's visibility as the layout declares it. Setting the content view here
     * means all the find calls return real views right after construction.
     */
    public CustomAlertDialog(Context context, int type) {
        super(context);
        m_context = context;

        setContentView(R.layout.view_custom_popup);

        lay_custom_popup = (RelativeLayout) findViewById(R.id.lay_custom_popup);
        txt_title_popup = (TextView) findViewById(R.id.txt_title_popup);
        lay_msg = (ScrollView) findViewById(R.id.lay_msg);
        txt_msg_popup  = (TextView) findViewById(R.id.txt_msg_popup);
        edit_text_popup = (EditText) findViewById(R.id.edit_text_popup);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        lay_multi_sel = (LinearLayout) findViewById(R.id.lay_multi_sel);
        btn_cancel_popup = (Button) findViewById(R.id.btn_cancel_popup);
        btn_ok_popup = (Button) findViewById(R.id.btn_ok_popup);

        switch (type) {
            case TYPE_SIMPLE:   // Simple Type
                btn_ok_popup.setVisibility(View.VISIBLE);
                btn_cancel_popup.setVisibility(View.GONE);
                scroll_view.setVisibility(View.GONE);
                lay_multi_sel.setVisibility(View.GONE);
                break;

            case TYPE_CONFIRM:  // Confirm Type
                btn_ok_popup.setVisibility(View.VISIBLE);
                btn_cancel_popup.setVisibility(View.VISIBLE);
                scroll_view.setVisibility(View.GONE);
                lay_multi_sel.setVisibility(View.GONE);
                break;

            // In single-choice mode only Cancel shows, so a choice is reported solely through row
            // clicks; multi-choice keeps both buttons.
            case TYPE_SINGLE_CHOICE:    // Single Choice Type
                btn_ok_popup.setVisibility(View.GONE);
                btn_cancel_popup.setVisibility(View.VISIBLE);
                scroll_view.setVisibility(View.VISIBLE);
                lay_multi_sel.setVisibility(View.VISIBLE);
                break;

            case TYPE_MULTI_CHOICE: // Multi Choice Type
                btn_ok_popup.setVisibility(View.VISIBLE);
                btn_cancel_popup.setVisibility(View.VISIBLE);
                scroll_view.setVisibility(View.VISIBLE);
                lay_multi_sel.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        // The container starts empty, so rows come only from setSingleChoiceItems or
        // setMultiChoiceItems; both append, so calling one twice stacks both sets of rows.
        lay_multi_sel.removeAllViews();
        // Title and message stay hidden unless setTitle or setMsg is called.
        txt_title_popup.setVisibility(View.GONE);
        lay_msg.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        // Assigning flags overwrites all existing window flags with this single value instead of
        // OR-ing it in.
        lpWindow.flags = 2;
        lpWindow.dimAmount = 0.5f; // 0 ~ 1.0
        getWindow().setAttributes(lpWindow);
    }

    @Override
    public void setTitle(CharSequence title) {
        if(txt_title_popup != null) {
            txt_title_popup.setVisibility(View.VISIBLE);
            txt_title_popup.setText(title);
        }
    }

    public void setMsg(CharSequence msg) {
        if(txt_msg_popup != null) {
            lay_msg.setVisibility(View.VISIBLE);
            txt_msg_popup.setText(msg);
        }
    }

    /**
     * With a non-null listener, an OK click calls it with this dialog and the pressed button and
     * nothing else happens, so the listener must dismiss the dialog itself; with null, OK just
     * dismisses.
     */
    public void setPositiveButton(CharSequence text, CustomAlertDialogInterface.OnClickListener listener) {
        this.positiveButtonClickListener = listener;
        btn_ok_popup.setText(text);
        if(btn_ok_popup != null && positiveButtonClickListener != null) {
            btn_ok_popup.setOnClickListener(view -> {
                positiveButtonClickListener.onClick(CustomAlertDialog.this, (Button)view);
            });
        } else {
            btn_ok_popup.setOnClickListener(clickListener);
        }
    }

    /**
     * Wires Cancel the same way setPositiveButton wires OK, including the dismiss fallback for a
     * null listener.
     */
    public void setNegativeButton(String text, CustomAlertDialogInterface.OnClickListener listener) {
        this.negativeButtonClickListener = listener;
        btn_cancel_popup.setText(text);
        if(btn_cancel_popup != null  && negativeButtonClickListener != null) {
            btn_cancel_popup.setOnClickListener(view -> {
                negativeButtonClickListener.onClick(CustomAlertDialog.this, (Button)view);
            });
        } else {
            btn_cancel_popup.setOnClickListener(clickListener);
        }
    }

    /**
     * Adds one radio row per string, indexed from 0 to contents.length - 1; only the row whose
     * index equals selectedIndex starts checked, so for example -1 leaves every row unchecked. A
     * row click passes this dialog and that row's index to listener.
     */
    public void setSingleChoiceItems(String[] contents, int selectedIndex, CustomAlertDialogInterface.OnSingleChoiceClickListener listener) {
        for(int i=0; i<contents.length; i++) {
            CustomAlertDialogSingleItem item = new CustomAlertDialogSingleItem(m_context, i, contents[i], selectedIndex1 -> {
                listener.onClick(CustomAlertDialog.this, selectedIndex1);
            });
            if(i == selectedIndex) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
            lay_multi_sel.addView(item);
        }
    }
    
    /**
     * checkedItems must hold at least contents.length entries, read by the same index. Each row's
     * change listener is wired before setChecked runs, so a row set to true here already calls
     * listener with (i, true) during setup, while rows set to false fire nothing because their
     * state does not change.
     */
    public void setMultiChoiceItems(String[] contents, boolean[] checkedItems, CustomAlertDialogInterface.OnMultiChoiceClickListener listener) {
        for(int i=0; i<contents.length; i++) {
            CustomAlertDialogMultiItem item = new CustomAlertDialogMultiItem(m_context, i, contents[i], (which, isChecked) -> {
                listener.onClick(CustomAlertDialog.this, which, isChecked);
            });
            if(checkedItems[i] == true) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
            lay_multi_sel.addView(item);
        }
    }

    /**
     * Shows the text box with initial text and hint, limited to text input with the person-name
     * variation.
     */
    public void setEditBoxItem(String text, String hint) {
        edit_text_popup.setVisibility(View.VISIBLE);
        edit_text_popup.setText(text);
        edit_text_popup.setHint(hint);
        edit_text_popup.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    }

    /**
     * Numeric variant that allows a decimal point and puts a Done action on the keyboard; unlike
     * setEditBoxItem it sets no text.
     */
    public void setEditBoxItemForPowder(String hint){
        edit_text_popup.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit_text_popup.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit_text_popup.setVisibility(View.VISIBLE);
        edit_text_popup.setHint(hint);
    }

    /**
     * Returns the box's current contents whether or not the box was ever shown.
     */
    public String getEditText() {
        return edit_text_popup.getText().toString();
    }
}
