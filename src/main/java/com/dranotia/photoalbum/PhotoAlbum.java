package com.dranotia.photoalbum;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Builds the intent that opens the album screen, and reads the picked paths from its result.
 */
public class PhotoAlbum {
    static final String EXTRA_LIMIT_COUNT = "limit_count";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SINGLE_CHOICE_SHOW_BOX = "single_choice_show_box";
    static final String EXTRA_PATHS = "photo_album_paths";

    private final Context context;
    private int limitCount = 1;
    private boolean showCamera = true;
    private boolean singleChoiceShowBox = true;

    public PhotoAlbum(Context context) {
        this.context = context;
    }

    public PhotoAlbum setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        return this;
    }

    public PhotoAlbum setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /** With one photo to pick and no box, a tap on a photo picks it at once. */
    public PhotoAlbum setSingleChoiceShowBox(boolean singleChoiceShowBox) {
        this.singleChoiceShowBox = singleChoiceShowBox;
        return this;
    }

    public Intent getStartIntent() {
        return new Intent(context, PhotoAlbumActivity.class)
                .putExtra(EXTRA_LIMIT_COUNT, limitCount)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(EXTRA_SINGLE_CHOICE_SHOW_BOX, singleChoiceShowBox);
    }

    /** The picked file paths, in the order picked; empty when there is no result. */
    public static ArrayList<String> parseResult(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_PATHS);
        return paths == null ? new ArrayList<>() : paths;
    }
}
