/*
 * Holds the album screen's three colours in an immutable object built by the nested builder. One
 * static slot keeps the current config; setConfig replaces it and getConfig reads it.
 */
package com.dranotia.photoalbum.data;

/**
 * Colours of the album screen, set once by the app.
 */
public class PhotoAlbumConfig {
    /**
     * Starts from the builder's defaults, so getConfig gives usable colours before any setConfig.
     */
    private static PhotoAlbumConfig config = new PhotoAlbumConfigBuilder().build();

    public final int statusBarColor;
    public final int toolbarColor;
    public final int textColor;

    private PhotoAlbumConfig(PhotoAlbumConfigBuilder builder) {
        statusBarColor = builder.statusBarColor;
        toolbarColor = builder.toolbarColor;
        textColor = builder.textColor;
    }

    /**
     * No check is made, so a null stored here is what getConfig returns afterwards.
     */
    public static void setConfig(PhotoAlbumConfig config) {
        PhotoAlbumConfig.config = config;
    }

    public static PhotoAlbumConfig getConfig() {
        return config;
    }

    public static class PhotoAlbumConfigBuilder {
        /**
         * Defaults are a black status bar, a white toolbar and black text, all fully opaque ARGB.
         */
        private int statusBarColor = 0xFF000000;
        private int toolbarColor = 0xFFFFFFFF;
        private int textColor = 0xFF000000;

        public PhotoAlbumConfigBuilder setStatusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public PhotoAlbumConfigBuilder setToolbarColor(int color) {
            toolbarColor = color;
            return this;
        }

        public PhotoAlbumConfigBuilder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public PhotoAlbumConfig build() {
            return new PhotoAlbumConfig(this);
        }
    }
}
