/*
 * Shows a full-screen dialog with a field for a voucher code that puts in hyphens as the user
 * types. The validate button passes the field's text to App.RedeemVoucher, and the cancel button
 * cancels the dialog. Both buttons play the app's own sound instead of the system click sound. The
 * window has a transparent background and dims the screen behind it by half.
 */
package com.caltavex.android.sudokumobile.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.caltavex.android.apps.App;
import com.caltavex.android.sudokumobile.R;

public class VoucherDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View fragmentView = inflater.inflate(R.layout.dialog_voucher, null);
        final EditText editText = ((EditText) fragmentView.findViewById((R.id.vouchercode)));
        editText.addTextChangedListener(new TextWatcher() {

            // Text before the current edit. It is captured in beforeTextChanged, which the
            // platform calls before each onTextChanged.
            String original;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String newText = s.toString().trim();

                // Does nothing when the field becomes empty or when the text was empty before this
                // edit, such as the first character typed.
                if (newText.length() == 0 || original.length() == 0) {
                    return;
                }

                // Als we met backspace een streepje weghalen, moet er niet automatisch
                // opnieuw een streepje geplaatst worden.
                if (original.endsWith("-") && newText.endsWith("-") == false) {
                    // If the old text ended in a hyphen and the new text doesn't, the hyphen was
                    // just deleted, so it is not put back.
                    return;
                }

                // Voeg zelf streepjes toe na 4 en 9 tekens
                if ((newText.length() == 4 || newText.length() == 9) && newText.endsWith("-") == false) {
                    newText += "-";
                    editText.setText(newText);
                    // Moves the cursor to the end, after the added hyphen.
                    editText.setSelection(newText.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                original = editText.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        builder.setView(fragmentView)
                .setPositiveButton(R.string.validate_code, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        playButtonSound();

                        // Sends the text as shown, hyphens included and not trimmed.
                        App.RedeemVoucher(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.Cancel, new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        playButtonSound();
                        getDialog().cancel();
                    }
                });

        final AlertDialog dialog = builder.create();
        // Creates the buttons now; before it, getButton returns null.
        dialog.create();

        Button negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        if (negative != null) {
            // Turns off the system click sound so only playButtonSound plays.
            negative.setSoundEffectsEnabled(false);
        }
        Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setSoundEffectsEnabled(false);
        }

        Window window = dialog.getWindow();
        // A transparent window background leaves only the inflated layout to draw the dialog.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the screen behind the dialog by half; the flag below is what turns dimming on.
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        return dialog;
    }

    private void playButtonSound() {
        App.playSound(R.raw.button);
    }
}
