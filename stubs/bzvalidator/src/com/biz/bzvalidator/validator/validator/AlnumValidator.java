// Stand-in for the bzvalidator form library: letters and digits only.
package com.biz.bzvalidator.validator.validator;

import android.content.Context;

public class AlnumValidator extends AbstractValidator {
    public AlnumValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(String value) {
        return value.matches("[A-Za-z0-9]*");
    }

    @Override
    public String getMessage() {
        return "Only letters and digits are allowed";
    }
}
