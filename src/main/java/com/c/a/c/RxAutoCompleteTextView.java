package com.c.a.c;

import android.widget.AutoCompleteTextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import rx.Observable;

/**
 * Static factory methods for creating observables and actions for {@link
 * AutoCompleteTextView} instances.
 */
public final class RxAutoCompleteTextView {
    /** An observable of {@link com.jakewharton.rxbinding.widget.AdapterViewItemClickEvent} events on {@code view}. */
    @CheckResult @NonNull public static Observable<com.jakewharton.rxbinding.widget.AdapterViewItemClickEvent> itemClickEvents(
            @NonNull AutoCompleteTextView view) {
        // The returned observable is the library's item click events of this view.
        com.jakewharton.rxbinding.internal.Preconditions.checkNotNull(view, "view == null");
        return com.jakewharton.rxbinding.widget.RxAutoCompleteTextView.itemClickEvents(view);
    }

    /** An action which sets the completion hint of {@code view}. */
    @CheckResult @NonNull public static rx.functions.Action1<? super CharSequence> completionHint(
            @NonNull final AutoCompleteTextView view) {
        com.jakewharton.rxbinding.internal.Preconditions.checkNotNull(view, "view == null");
        return new rx.functions.Action1<CharSequence>() {
            @Override public void call(CharSequence text) {
                view.setCompletionHint(text);
            }
        };
    }

    /** An action which sets the threshold of {@code view}. */
    @CheckResult @NonNull public static rx.functions.Action1<? super Integer> threshold(
            @NonNull final AutoCompleteTextView view) {
        com.jakewharton.rxbinding.internal.Preconditions.checkNotNull(view, "view == null");
        return new rx.functions.Action1<Integer>() {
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
    private RxAutoCompleteTextView() {
        throw new AssertionError("No instances.");
    }
}
