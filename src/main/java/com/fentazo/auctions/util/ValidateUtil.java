/*
 * Checks registration form input and reports the result. Text fields pass when their trimmed text
 * is non-empty. Checkbox checks return a string resource id for the message to show, or 0 when
 * there is nothing to report. The setError overloads show a message either inline on the field or
 * as an alert, then move focus to the offending view.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;

public class ValidateUtil {

    /**
     * Validate the status of a {@link TextView} control
     *
     * @param view the text field to check; its error is reset
     * @return true if the trimmed text is not empty
     */
    public static boolean validateTextFieldNonEmpty(TextView view) {

        // Trimming makes whitespace-only text count as empty. The error is cleared before the
        // check, so a failing field shows nothing until setError is called.
        final String text = view.getText().toString().trim();

        //reset error
        view.setError(null);

        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return true;
    }

    public static void setError(TextView view, String errorMessage) {
        view.setError(errorMessage);
        view.requestFocus();
    }

    /**
     * Shows the message through CroutonWrapper.showAlert instead of on the field, then focuses the
     * view.
     */
    public static void setError(Activity activity, View view, String errorMessage) {
        CroutonWrapper.showAlert(activity, errorMessage);
        view.requestFocus();
    }

    /**
     * The terms error takes precedence. The age box is checked only when terms are ticked and the
     * build rule requires age confirmation. For example, with terms ticked, the rule on and age
     * unticked, the result is registration_confirm_age.
     */
    public static int validateCheckboxes(final CheckBox checkBoxAgeConfirmation,
                                          final CheckBox checkBoxTermsAndConditions) {

        final boolean hasUserRegistrationAgeConfirmation = DefaultBuildRules.getInstance().hasUserRegistrationAgeConfirmation();

        if (checkBoxAgeConfirmation == null && checkBoxTermsAndConditions == null) {
            return 0;
        }
        if (checkBoxTermsAndConditions.isChecked()) {
            if (hasUserRegistrationAgeConfirmation) {
                if (!checkBoxAgeConfirmation.isChecked()) {
                    return R.string.registration_confirm_age;
                } else {
                    // don't show error
                    return 0;
                }
            }
        } else {
            return R.string.registration_confirm_terms_and_services;
        }

        return 0;
    }

    public static int validateTermsCheckbox(final CheckBox checkBoxTermsAndConditions) {
        if (checkBoxTermsAndConditions.isChecked()) {
            return 0;
        } else {
            return R.string.registration_confirm_terms_and_services;
        }
    }

}
