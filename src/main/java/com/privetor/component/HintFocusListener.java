package com.privetor.component;

import android.view.View;
import android.widget.EditText;

/**
 * Focus listener that swaps the hint text on focus change.
 * When the field gains focus, the hint is saved to the tag and cleared.
 * When the field loses focus, the original hint is restored from the tag.
 */
public class HintFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The tag holds the hint while the field is focused, which replaces any other tag on the
        // view.
        EditText editText = (EditText) v;
        if (!hasFocus) {
            // This relies on an earlier focus gain having stored the hint in the tag.
            editText.setHint(editText.getTag().toString());
        } else {
            editText.setTag(editText.getHint().toString());
            editText.setHint("");
        }
    }
}
