/*
 * Shows an alert dialog asking for a lock code and hands the typed code to a Listener when OK is
 * pressed. The factory methods put the message, a first-try flag and optionally the previous code
 * into the arguments bundle. onCreateDialog reads that bundle to hide the incorrect-code text or
 * to prefill the field. The OK handler stores the field's text in mLockcode, and sendResult passes
 * it to the target fragment, or else the host activity, if it implements Listener.
 */
package com.draravan.cfpapp.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draravan.cfpapp.R;

public class EmployerLockedDialogFragment extends DialogFragment {

    private static final String ARG_LOCK_CODE = "ARG_LOCK_CODE";
    private static final String ARG_MESSAGE = "ARG_DIALOG_MESSAGE";
    private static final String ARG_FIRST_TRY = "ARG_FIRST_TRY";

    private EditText mEditText;
    private String mLockcode;
    private String mDialogMessage;

    /**
     * Stores no lock code; onCreateDialog reads ARG_LOCK_CODE only when firstTry is false.
     */
    public static EmployerLockedDialogFragment newInstance(String mDialogMessage, boolean firstTry) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, mDialogMessage);
        args.putBoolean(ARG_FIRST_TRY, firstTry);

        EmployerLockedDialogFragment editNameDialogFragment = new EmployerLockedDialogFragment();
        editNameDialogFragment.setArguments(args);
        return editNameDialogFragment;
    }

    /**
     * Carries the previously entered code so a retry dialog shows it in the field.
     */
    public static EmployerLockedDialogFragment newInstance(String mLockCode, String mDialogMessage, boolean firstTry) {
        Bundle args = new Bundle();
        args.putString(ARG_LOCK_CODE, mLockCode);
        args.putString(ARG_MESSAGE, mDialogMessage);
        args.putBoolean(ARG_FIRST_TRY, firstTry);

        EmployerLockedDialogFragment editNameDialogFragment = new EmployerLockedDialogFragment();
        editNameDialogFragment.setArguments(args);
        return editNameDialogFragment;
    }

    private void sendResult() {
        Listener listener = getListener();
        // With no listener found, the code is dropped without notice.
        if (listener != null) {
            listener.onCodeSubmit(mLockcode);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, firstTry stays false and mDialogMessage keeps its prior value.
        boolean firstTry = false;
        if (getArguments() != null) {
            firstTry = getArguments().getBoolean(ARG_FIRST_TRY);
            mDialogMessage = getArguments().getString(ARG_MESSAGE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_employer_locked, null);

        mEditText = v.findViewById(R.id.dialogEmplockedLockcode);
        if (firstTry) {
            TextView textView = v.findViewById(R.id.dialogEmplockedIncorrectCode);
            textView.setVisibility(View.GONE);
        } else {
            mLockcode = getArguments().getString(ARG_LOCK_CODE);
            // append adds the code after any text the field already holds.
            mEditText.append(mLockcode);
        }
        builder.setView(v)
            .setMessage(mDialogMessage)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    // Read at click time, so the user's edits replace the prefilled code.
                    mLockcode = mEditText.getText().toString();
                    sendResult();
                }

            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                }

            });

        return builder.create();
    }

    /**
     * Returns null when neither the target fragment nor the activity implements Listener.
     */
    private Listener getListener() {
        Fragment targetFragment = getTargetFragment();
        FragmentActivity activity = getActivity();

        Listener listener = null;

        // Target fragment has higher priority over host activity
        if (targetFragment != null && targetFragment instanceof Listener) {
            listener = (Listener) targetFragment;
        } else if (activity != null && activity instanceof Listener) {
            listener = (Listener) activity;
        }

        return listener;
    }

    /**
     * Receives the field's text as typed, which may be empty.
     */
    public interface Listener {
        public void onCodeSubmit(String lockcode);
    }
}
