// Stand-in for the bzvalidator form library: the checks of one EditText.
package com.biz.bzvalidator.validator;

import android.widget.EditText;

import com.biz.bzvalidator.validator.validator.AbstractValidator;

import java.util.ArrayList;
import java.util.List;

public class Validate {
    private final EditText field;
    private final List<AbstractValidator> validators = new ArrayList<>();

    public Validate(EditText field) {
        this.field = field;
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    /** The first failing check puts its message on the field as its error. */
    public boolean isValid() {
        String value = field.getText().toString();
        for (AbstractValidator validator : validators) {
            if (!validator.isValid(value)) {
                field.setError(validator.getMessage());
                return false;
            }
        }
        field.setError(null);
        return true;
    }
}
