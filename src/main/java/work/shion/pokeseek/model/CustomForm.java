/*
 * A full-screen dialog fragment in which the user types a message that is stored in the Firebase
 * Realtime Database under the "improvement" node. onCreateDialog builds the dialog from a layout,
 * sets the title and wires two buttons. Okay writes the message text as a child keyed by the
 * current time in milliseconds and then dismisses. Cancel only dismisses.
 */
package work.shion.pokeseek.model;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import work.shion.pokeseek.R;

public class CustomForm extends DialogFragment {
    private TextView title;
    private EditText message;
    /**
     * Static field, set by newInstance and again in onCreateDialog, so a form that the system
     * restores in a new process has it too.
     */
    private static DatabaseReference mDatabase;

    public static CustomForm newInstance() {
        CustomForm customDialog = new CustomForm();
        mDatabase = FirebaseDatabase.getInstance().getReference("improvement");
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDatabase = FirebaseDatabase.getInstance().getReference("improvement");
        final Dialog dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, because the Android window rejects
        // feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The second argument is a mask, so FLAG_FULLSCREEN goes in both.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_form);
        title = (TextView)dialog.findViewById(R.id.dialog_form_title);
        title.setText(getString(R.string.form_title));
        message = (EditText)dialog.findViewById(R.id.dialog_form_message);

        dialog.findViewById(R.id.dialog_form_okay).setOnClickListener(okayBtnClickListener);
        dialog.findViewById(R.id.dialog_form_cancell).setOnClickListener(cancellBtnClickListener);
        return dialog;
    }
    private View.OnClickListener okayBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The key is the current millisecond count as a decimal string, so two submissions in
            // the same millisecond share a key and the later one replaces the earlier. An empty
            // message is still written.
            mDatabase.child(String.valueOf(System.currentTimeMillis())).setValue(message.getText().toString());
            dismiss();
        }
    };
    private View.OnClickListener cancellBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
