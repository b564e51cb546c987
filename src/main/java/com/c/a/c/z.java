package com.c.a.c;

import android.widget.AutoCompleteTextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import c.g_2;

/**
 * Static factory methods for creating observables and actions for {@link
 * AutoCompleteTextView} instances.
 */
public final class z {
    /** An observable of {@link d} events on {@code view}. */
    @CheckResult @NonNull public static g_2<d> a(
            @NonNull AutoCompleteTextView view) {
        // The returned observable is built from an o wrapping this view.
        com.c.a.a.c_2.a(view, "view == null");
        return g_2.a(new o(view));
    }

    /** An action which sets the completion hint of {@code view}. */
    @CheckResult @NonNull public static c.d.c_2<? super CharSequence> b(
            @NonNull final AutoCompleteTextView view) {
        com.c.a.a.c_2.a(view, "view == null");
        return new c.d.c_2<CharSequence>() {
            @Override public void call(CharSequence text) {
                view.setCompletionHint(text);
            }
        };
    }

    /** An action which sets the threshold of {@code view}. */
    @CheckResult @NonNull public static c.d.c_2<? super Integer> c(
            @NonNull final AutoCompleteTextView view) {
        com.c.a.a.c_2.a(view, "view == null");
        return new c.d.c_2<Integer>() {
            @Override public void call(Integer threshold) {
                // The Integer is unboxed for setThreshold, so a null value throws
                // NullPointerException.
                view.setThreshold(threshold);
            }
        };
    }

    /**
     * Throwing here makes even reflective instantiation fail, so the class stays a holder of
     * static factories.
     */
    private z() {
        throw new AssertionError("No instances.");
    }
}
