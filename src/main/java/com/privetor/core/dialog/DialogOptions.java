/*
 * Holds the display settings for one dialog and fills them through the nested builder, which
 * writes straight into a single DialogOptions instance and hands that same instance back from
 * build(). Strings start as null, the flags as false, and style as 1 until a setter overrides
 * them.
 */
package com.privetor.core.dialog;

import android.content.Context;

public class DialogOptions {
	private String title;
	private String message;
	private String buttonText;
	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	/**
	 * Only field with a non-default start value; a builder that never calls setStyle yields 1 from
	 * getStyle.
	 */
	private int style = 1;
	private boolean fullscreen;
	private Context context;

	public DialogOptions(Context context) {
		this.context = context;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getStyle() {
		return style;
	}

	public String getButtonText() {
		return buttonText;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public boolean isCanceledOnTouchOutside() {
		return canceledOnTouchOutside;
	}

	public static class DialogOptionsBuilder {
		/**
		 * The one instance every setter mutates; it is created once in the builder constructor,
		 * never replaced.
		 */
		DialogOptions options;

		public DialogOptionsBuilder(Context context) {
			options = new DialogOptions(context);
		}

		public DialogOptionsBuilder setTitle(String title) {
			options.title = title;
			return this;
		}

		public DialogOptionsBuilder setMessage(String message) {
			options.message = message;
			return this;
		}

		public DialogOptionsBuilder setStyle(int style) {
			options.style = style;
			return this;
		}

		public DialogOptionsBuilder setButtonText(String buttonText) {
			options.buttonText = buttonText;
			return this;
		}

		public DialogOptionsBuilder setCancelable(boolean cancelable) {
			options.cancelable = cancelable;
			return this;
		}

		public DialogOptionsBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			options.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public DialogOptionsBuilder setFullscreen(boolean fullscreen) {
			options.fullscreen = fullscreen;
			return this;
		}

		/**
		 * Returns the live instance rather than a copy, so setters called after build still change
		 * the object already handed out, and a second build returns the same object.
		 */
		public DialogOptions build() {
			return options;
		}
	}

}
