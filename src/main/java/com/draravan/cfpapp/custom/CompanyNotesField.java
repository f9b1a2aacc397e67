/*
 * A clearable text field whose edits are saved straight into the notes column of a company row
 * through the content resolver. initViews inflates the edit text and clear button, wires the clear
 * button to empty the text, and adds a watcher that toggles the button and writes each change. The
 * row is picked from the edit text's ID_TAG tag, and setNotifyListeners(false) stops the writes
 * while the button still updates.
 */
package com.draravan.cfpapp.custom;

import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.provider.Server;

public class CompanyNotesField extends RelativeLayout {

    LayoutInflater inflater = null;
    EditText edit_text;
    ImageButton btn_clear;
    long id;
    private boolean mNotifyListeners = true;

    public CompanyNotesField(Context context) {
        super(context);
        initViews();
    }

    public CompanyNotesField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CompanyNotesField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    void initViews(){
        // clearable_edittext combines the edit text and the clear button
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clearable_edittext, this, true);

        edit_text = (EditText) findViewById(R.id.clearable_edit);
        btn_clear = (ImageButton) findViewById(R.id.clearable_button_clear);
        // Starts hidden because the field starts empty; the watcher shows it once text is entered.
        btn_clear.setVisibility(View.INVISIBLE);

        clearText();
        showHideClearButton();
    }

    void clearText(){
        btn_clear.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Setting empty text goes through the watcher, so clearing also stores NULL for
                // the notes when writes are enabled.
                edit_text.setText("");
            }
        });
    }

    void showHideClearButton(){
        edit_text.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String notesTextField = s.toString();

                if (s.length()>0){
                    btn_clear.setVisibility(View.VISIBLE);
                }else{
                    btn_clear.setVisibility(View.INVISIBLE);
                }

                // Button visibility is updated before this check, so it stays in step with the
                // text even while writes are turned off.
                if (!shouldNotifyListeners()){
                    return;
                }

                // Create the new Values object that is representative of the notesTextField. EG: "notes" : notesTextField
                ContentValues updatedValues = new ContentValues();

                // Whitespace-only text, such as "   ", trims to empty and is stored as NULL; any
                // other text is stored untrimmed.
                if (!notesTextField.trim().equals("")) {
                    updatedValues.put("notes", notesTextField);
                } else {
                    updatedValues.putNull("notes");
                }


                // Without a tag nothing is written; the tag must be a Long row id, so a tag of 42
                // updates rows matching _id = "42".
                if (edit_text.getTag(R.id.ID_TAG)!= null) {
                    id = (Long) edit_text.getTag(R.id.ID_TAG);
                    String selection = "_id = \"" + Long.toString(id) + "\"";
                    edit_text.getContext().getContentResolver().
                            update(Server.Companies.CONTENT_URI, updatedValues, selection, null);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (!shouldNotifyListeners()){

                }
            }

            public void afterTextChanged(Editable s) {
                if (!shouldNotifyListeners()){

                }
            }
        });
    }

    public Editable getText(){
        return edit_text.getText();
    }

    public EditText getEdit_text() {
        return edit_text;
    }

    public void setNotifyListeners(boolean notifyListeners){
        mNotifyListeners = notifyListeners;
    }

    public boolean shouldNotifyListeners(){
        return mNotifyListeners;
    }
}
