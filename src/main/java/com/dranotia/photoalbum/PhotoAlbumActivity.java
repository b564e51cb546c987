/*
 * The screen reads its options from the launch intent, loads every image path once, and builds the
 * title bar and a three-column grid in code. The picked list is the selection state, shared by the
 * adapter's darkening, the click toggle and the title count. Grid positions map to photos after an
 * offset of one when the camera tile is shown. Every exit with a result goes through finishWith,
 * whether it comes from the done button, an instant single pick or a camera shot.
 */
package com.dranotia.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dranotia.photoalbum.data.PhotoAlbumConfig;
import com.dranotia.photoalbum.widget.CustomTitlebar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The album screen: the phone's photos, newest first, in a grid, with a camera tile in front when
 * asked for. Picked paths return in the result (see PhotoAlbum.parseResult); the data Uri is the
 * first of them as a file Uri.
 */
public class PhotoAlbumActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private static final int COLUMNS = 3;

    private final List<String> photos = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private int limitCount;
    private boolean showCamera;
    private boolean pickAtOnce;
    private File cameraFile;
    private CustomTitlebar titlebar;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Values below 1 are raised to 1, so 0 or -3 both allow a single pick.
        limitCount = Math.max(1, intent.getIntExtra(PhotoAlbum.EXTRA_LIMIT_COUNT, 1));
        showCamera = intent.getBooleanExtra(PhotoAlbum.EXTRA_SHOW_CAMERA, true);
        // Instant pick needs both a limit of exactly 1 and the box turned off; with a limit of 3
        // the box flag has no effect.
        pickAtOnce = limitCount == 1 && !intent.getBooleanExtra(PhotoAlbum.EXTRA_SINGLE_CHOICE_SHOW_BOX, true);
        PhotoAlbumConfig config = PhotoAlbumConfig.getConfig();
        getWindow().setStatusBarColor(config.statusBarColor);

        titlebar = new CustomTitlebar(this).setTitle("相册").setLeftText("返回")
                .setTitleTextColor(config.textColor).setLeftTextColor(config.textColor).setRightTextColor(config.textColor)
                .setLeftClickListener(v -> finish())
                .setRightClickListener(v -> finishWith(picked));
        titlebar.setBackgroundColor(config.toolbarColor);
        // Needs titlebar already set, because updateTitle writes its right text; it starts at 0
        // over the limit.
        updateTitle();

        // The query runs synchronously in onCreate before the adapter exists, so getCount sees the
        // full list from the first layout.
        loadPhotos();
        // Each cell is a square a third of the screen wide: a 1080 px screen gives 360 px cells.
        final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra slot for the camera tile at position 0.
                return photos.size() + (showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = new ImageView(PhotoAlbumActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                if (showCamera && position == 0) {
                    view.setScaleType(ImageView.ScaleType.CENTER);
                    view.setImageResource(android.R.drawable.ic_menu_camera);
                    return view;
                }
                // With the camera tile shown, grid position 5 is photo index 4.
                String path = photos.get(position - (showCamera ? 1 : 0));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decoded at about the cell's size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Sample size is the shorter side over the cell size: a 3000x4000 photo in 360 px
                // cells gives 3000/360 = 8, decoding at 375x500; images smaller than a cell get 1.
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
                options.inJustDecodeBounds = false;
                view.setImageBitmap(BitmapFactory.decodeFile(path, options));
                // Picked photos are shown darkened.
                if (picked.contains(path)) {
                    // Half-transparent black over the photo; unpicked cells are new views each
                    // time, so they need no clearing.
                    view.setColorFilter(0x88000000);
                }
                return view;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titlebar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titlebar.dp2px(this, 48)));
        // The grid's zero height with weight 1 gives it all height left below the 48 dp title bar.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void loadPhotos() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid holding only the camera tile, if shown.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            photos.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void onItemClick(int position) {
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        String path = photos.get(position - (showCamera ? 1 : 0));
        // An instant pick returns the tapped photo without touching the picked list.
        if (pickAtOnce) {
            finishWith(Collections.singletonList(path));
            return;
        }
        // A tap toggles: remove succeeds for a picked path, otherwise the path is added if room
        // remains; with a limit of 3 and 3 picked, a fourth tap only shows the toast.
        if (!picked.remove(path)) {
            if (picked.size() >= limitCount) {
                Toast.makeText(this, "最多选择" + limitCount + "张", Toast.LENGTH_SHORT).show();
                return;
            }
            picked.add(path);
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        titlebar.setRightText("完成(" + picked.size() + "/" + limitCount + ")");
    }

    private void openCamera() {
        // The file is named by the current millis in the public DCIM folder and kept in a field so
        // the camera result can find it.
        cameraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), System.currentTimeMillis() + ".jpg");
        // getUriForFile needs a provider whose authority is the package name plus .fileprovider
        // and which covers this path, or it throws.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes into cameraFile, so data is not read; a cancelled shot leaves the
        // album open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null) {
            finishWith(Collections.singletonList(cameraFile.getAbsolutePath()));
        }
    }

    private void finishWith(List<String> paths) {
        // Empty input returns without a result, so the done button does nothing until something is
        // picked.
        if (paths.isEmpty()) {
            return;
        }
        Intent data = new Intent().putStringArrayListExtra(PhotoAlbum.EXTRA_PATHS, new ArrayList<>(paths));
        data.setData(Uri.fromFile(new File(paths.get(0))));
        setResult(RESULT_OK, data);
        finish();
    }
}
