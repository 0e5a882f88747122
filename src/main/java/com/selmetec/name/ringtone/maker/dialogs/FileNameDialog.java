/*
 * Asks the user for a ringtone file name, prefilled with a default, and reports a non-empty choice
 * to a listener. onCreate sets up the layout and routes both buttons to this dialog's own onClick,
 * which tells them apart by comparing the clicked view with each looked-up view.
 */
package com.selmetec.name.ringtone.maker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;

public final class FileNameDialog extends Dialog implements View.OnClickListener {

    private final FileNameListener listener;
    private final String defaultFileName;

    public FileNameDialog(Context context, String defaultFileName, FileNameListener listener) {
        super(context);

        this.defaultFileName = defaultFileName;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        // Cancel falls straight through to dismiss, and any view other than the two buttons
        // returns without dismissing. An empty name shows a toast and keeps the dialog open; any
        // other text, even only spaces, goes to the listener before dismissing.
        if (view != (AppCompatTextView) findViewById(ViewIds.txt_cancel)) {
            if (view != (AppCompatTextView) findViewById(ViewIds.txt_create)) {
                return;
            }
            EditText txt_filename = findViewById(ViewIds.txt_filename);
            if ((txt_filename.getText().toString().length() == 0)) {
                Toast.makeText(getContext(), "Enter ringtone name", Toast.LENGTH_SHORT).show();
                return;
            } else {
                this.listener.onFileNameChosen(((EditText)findViewById(ViewIds.txt_filename)).getText().toString());
            }
        }
        dismiss();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_create_file);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        ((AppCompatTextView) findViewById(ViewIds.txt_cancel)).setOnClickListener(this);
        ((AppCompatTextView) findViewById(ViewIds.txt_create)).setOnClickListener(this);
        ((EditText) findViewById(ViewIds.txt_filename)).setText(defaultFileName);
    }

    public interface FileNameListener {
        void onFileNameChosen(String str);
    }
}
