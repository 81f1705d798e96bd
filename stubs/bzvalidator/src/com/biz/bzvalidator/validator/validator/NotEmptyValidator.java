// Stand-in for the bzvalidator form library: the field must not be empty.
package com.biz.bzvalidator.validator.validator;

import android.content.Context;

public class NotEmptyValidator extends AbstractValidator {
    public NotEmptyValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        return value.trim().length() > 0;
    }

    @Override
    public String getMessage() {
        return "This field can't be empty";
    }
}
