/*
 * Collects an email address in a text field with a red status line below it. The register button
 * trims the input. An empty value only shows the empty-field message. Otherwise it calls
 * App.registerUser, whose callback closes the dialog on success or shows the failure message.
 */
package com.caltavex.android.apps.view.dialog;

import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.R;

/** Email registration; problems are shown inside the dialog, success closes it. */
public class RegisterUserDialog extends BaseDialog
{
    public RegisterUserDialog()
    {
        super(str(R.string.dialog_register_title), str(R.string.dialog_register_text));
        final EditText emailField = new EditText(activity);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setHint(R.string.dialog_register_hint);
        addContent(emailField);
        // The status line starts empty, so nothing shows until a check fails; each later message
        // replaces the previous one.
        final TextView status = addText("");
        status.setTextColor(Color.RED);
        button(R.string.dialog_register_button, () -> {
            // Trimming makes input of only spaces count as empty, so such input never reaches
            // registration.
            String email = emailField.getText().toString().trim();
            if (email.length() == 0)
                status.setText(R.string.dialog_register_empty);
            else
                App.registerUser(email, ok -> {
                    // Closing happens inside the result callback, so the dialog stays open, with
                    // its field intact, while registration runs and after a failure.
                    if (ok)
                        close();
                    else
                        status.setText(R.string.dialog_register_failed);
                });
        });
        addButton(R.string.dialog_cancel, null);
    }
}
