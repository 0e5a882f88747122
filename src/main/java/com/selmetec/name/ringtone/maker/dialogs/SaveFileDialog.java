/*
 * Asks for a file name and an audio type for a saved snippet, and returns both through an Android
 * Message. The constructor builds the layout, fills the type spinner with four labels and proposes
 * a name made of the default name, a space and the type label. Changing the type rewrites the name
 * only while it still matches the proposal for the previous type, so a name the user typed is
 * kept. Save fills the message and sends it to its target handler; cancel only dismisses.
 */
package com.selmetec.name.ringtone.maker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.selmetec.name.ringtone.maker.R;

import java.util.ArrayList;

/**
 * This is a dialog that prompts the user for the name of a file to save
 * an audio snippet to.
 */
public class SaveFileDialog extends Dialog {
    /**
     * Order matters: the spinner position sent back in arg1 indexes this list, 0 music, 1 alarm, 2
     * notification, 3 ringtone.
     */
    private ArrayList<String> fileTypes;
    private EditText filenameEdit;
    private String defaultName;
    private Message replyMessage;
    private Spinner typeSpinner;
    private int selectedTypeIndex;

    public SaveFileDialog(Context context,
                          Resources resources,
                          String defaultName,
                          Message replyMessage) {
        super(context);


        setContentView(R.layout.dialog_save_file);
        setTitle(resources.getString(R.string.file_save_title));

        fileTypes = new ArrayList<>();
        fileTypes.add(resources.getString(R.string.type_music));
        fileTypes.add(resources.getString(R.string.type_alarm));
        fileTypes.add(resources.getString(R.string.type_notification));
        fileTypes.add(resources.getString(R.string.type_ringtone));

        filenameEdit = findViewById(R.id.filename);
        this.defaultName = defaultName;

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                        fileTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(adapter);
        // Index 3 starts on the ringtone type, and selectedTypeIndex matches it so the first
        // edited check compares against the ringtone proposal.
        typeSpinner.setSelection(3);
        selectedTypeIndex = 3;
        // false skips the edited check, because the field holds no proposal yet.
        updateFileName(false);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id) {
                updateFileName(true);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        Button saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);
        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        this.replyMessage = replyMessage;
    }

    /**
     * selectedTypeIndex records which type the current proposal was built for. With default "Song"
     * and labels Ringtone and Alarm, switching to alarm while the field reads "Song Ringtone"
     * rewrites it to "Song Alarm"; if the user typed "Mine", both the field and the index stay
     * unchanged.
     */
    private void updateFileName(boolean checkEdited) {
        if (checkEdited) {
            Editable editable = filenameEdit.getText();
            if (!(defaultName + " " + fileTypes.get(selectedTypeIndex)).
                    contentEquals(editable)) {
                // The user edited the name, don't overwrite it
                return;
            }
        }
        int type = typeSpinner.getSelectedItemPosition();
        String filename = fileTypes.get(type);
        filenameEdit.setText(defaultName + " " + filename);
        selectedTypeIndex = typeSpinner.getSelectedItemPosition();
    }

    private View.OnClickListener saveClickListener =
            new View.OnClickListener() {
                public void onClick(View view) {
                    // obj carries the Editable itself rather than a String, so the receiving
                    // handler reads it as text; arg1 is the type index.
                    replyMessage.obj = filenameEdit.getText();
                    replyMessage.arg1 = typeSpinner.getSelectedItemPosition();
                    replyMessage.sendToTarget();
                    dismiss();
                }
            };

    private View.OnClickListener cancelClickListener =
            new View.OnClickListener() {
                public void onClick(View view) {
                    dismiss();
                }
            };
}
