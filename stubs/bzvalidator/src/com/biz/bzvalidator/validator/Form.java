// Stand-in for the bzvalidator form library (not served by any registry): checks every field.
package com.biz.bzvalidator.validator;

import java.util.ArrayList;
import java.util.List;

public class Form {
    private final List<Validate> validates = new ArrayList<>();

    public void addValidates(Validate validate) {
        validates.add(validate);
    }

    /** Every field is checked, so each failing one shows its error; true when all pass. */
    public boolean validate() {
        boolean valid = true;
        for (Validate validate : validates) {
            valid &= validate.isValid();
        }
        return valid;
    }
}
