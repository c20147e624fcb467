/*
 * Builds three kinds of AlertDialog: a one-line text input with OK and Cancel, an OK and Cancel
 * confirmation, and a single-choice list of sort orders. Each method only creates the dialog, and
 * the caller must show it. OK presses and list taps go to the listener the caller passes in.
 * Cancel calls cancel() on the dialog.
 */
package com.ss9205.barcodechecker.Lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.ss9205.barcodechecker.R;

public class DialogCreator {
    /**
     * Returns a dialog whose content view holds the text field. The OK listener gets only the
     * DialogInterface, so it has to find the field by its id in the dialog to read the text.
     */
    static public Dialog createEditTextDialog(final Context context, int titleId, int msgId,
                                       DialogInterface.OnClickListener listener){
        // Inflated with a null root because the dialog builder hosts the view through setView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null, false);

        final TextInputEditText editText = dialogView.findViewById(R.id.edit_text_file);
        // Keeps the input on a single line by reverting any change that wraps it
        editText.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was just before the latest edit, so an edit that wraps the text
            // can be undone.
            String lastStr = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastStr = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // At two or more lines the edit is rolled back to the saved text. The caret is
                // then put at the end, because setText would otherwise leave it at the start.
                if(editText.getLineCount() >= 2){
                    editText.setText(lastStr);
                    editText.setSelection(editText.length());
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgId)
                .setTitle(titleId)
                .setPositiveButton(R.string.btn_ok,listener)
                .setView(dialogView)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // cancel() also runs any OnCancelListener that was set on the dialog,
                        // which dismiss() would not.
                        dialogInterface.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Same buttons as the text dialog, but the message is a ready string rather than a resource
     * id, so the caller can build it at runtime.
     */
    static public Dialog createConfirmDialog(final Context context, int titleId, String msg,
                                              DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setTitle(titleId)
                .setPositiveButton(R.string.btn_ok,listener)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Shows the entries of R.array.sortorder with the entry at checkedItem already selected. The
     * dialog has no buttons. The listener gets the tapped entry's index in that array as its which
     * argument.
     */
    static public Dialog createSortDialog(Context context, int titleId, int checkedItem, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(titleId)
                .setSingleChoiceItems(R.array.sortorder,checkedItem,listener);
        return builder.create();
    }
}
