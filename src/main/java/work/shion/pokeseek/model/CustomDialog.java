/*
 * Keeps the title and message in the fragment's argument bundle and builds the alert from them in
 * onCreateDialog, so the texts are still there when the system recreates the fragment.
 */
package work.shion.pokeseek.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import work.shion.pokeseek.R;

/**
 * Dialog that shows a title and a message, with an OK button that closes it.
 */
public class CustomDialog extends DialogFragment {

    /**
     * Use this factory rather than the constructor: onCreateDialog reads "title" and "message"
     * from getArguments(), which is null unless setArguments ran.
     */
    public static CustomDialog newInstance(String title, String message) {
        CustomDialog customDialog = new CustomDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        customDialog.setArguments(args);
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.okay, null)
                .create();
    }
}
