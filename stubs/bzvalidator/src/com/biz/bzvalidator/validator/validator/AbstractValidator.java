// Stand-in for the bzvalidator form library: one check on a field's text.
package com.biz.bzvalidator.validator.validator;

import android.content.Context;

public abstract class AbstractValidator {
    protected final Context context;

    protected AbstractValidator(Context context) {
        this.context = context;
    }

    public abstract boolean isValid(String value);

    public abstract String getMessage();
}
