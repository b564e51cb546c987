/*
 * Builds the preview screen from ImgInfo entries backed by small PNGs. Its mosaic button opens the
 * mosaic screen, and that screen's result is delivered back by hand through receiveResult. The
 * first test then deletes the second page and reads the list the preview returns after finish. The
 * second test puts a plain file where the mosaic's output folder should be before saving, then
 * checks that the original path survives. The picture helper writes into the cache dir, so a
 * repeated name overwrites the same file.
 */
package com.ralrevel.toc.module.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.data.ImgInfo;
import com.privetor.util.ImageUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The previewed photos; a mosaic saved over one replaces it (one that can't be written leaves it), a deleted one leaves the list. */
@RunWith(AppTestRunner.class)
public class PreviewActivityTest {

    /**
     * Writes a 40x30 blue bitmap as a full-quality PNG under the given name and returns its path,
     * ready for ImgInfo.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void aSavedMosaicReplacesThePhotoAndTheEditedListComesBack() throws Exception {
        ArrayList<ImgInfo> list = new ArrayList<>();
        list.add(new ImgInfo(picture("front.png")));
        list.add(new ImgInfo(picture("licence.png")));
        // The list goes in under the "list" extra, and the preview hands its edited list back
        // under that same key.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("list", list);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();

        preview.findViewById(R.id.tv_mosaic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult keeps the request intent, so the mosaic result can later
        // be delivered against the very request the preview made.
        ShadowActivity.IntentForResult mosaicOpen = shadowOf(preview).getNextStartedActivityForResult();
        // After setup the preview is on its first page, so the mosaic screen is opened for the
        // first photo's path.
        assertEquals(list.get(0).getPath(), mosaicOpen.intent.getStringExtra("path"));
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, mosaicOpen.intent).setup().get();
        mosaic.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent saved = shadowOf(mosaic).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(mosaic).getResultCode());
        String mosaicPath = saved.getStringExtra("path");
        // A path different from the original shows that save writes a new file instead of
        // overwriting the photo.
        assertNotEquals(list.get(0).getPath(), mosaicPath);
        assertTrue(new File(mosaicPath).length() > 0);
        shadowOf(preview).receiveResult(mosaicOpen.intent, Activity.RESULT_OK, saved);

        // Delete the second photo, then leave: the caller gets the mosaic in place of the first.
        preview.<androidx.viewpager.widget.ViewPager>findViewById(R.id.view_pager).setCurrentItem(1);
        // Delete acts on the page the pager was just moved to, index 1, which is the second photo.
        preview.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        preview.finish();
        // The result is read after finish, and it must hold only the first entry, now pointing at
        // the mosaic file.
        ArrayList<ImgInfo> back = shadowOf(preview).getResultIntent().getParcelableArrayListExtra("list");
        assertEquals(1, back.size());
        assertEquals(mosaicPath, back.get(0).getPath());
    }

    @Test
    public void aMosaicThatCannotBeWrittenLeavesThePhotoInTheList() throws Exception {
        String front = picture("front.png");
        ArrayList<ImgInfo> list = new ArrayList<>();
        list.add(new ImgInfo(front));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("list", list);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        preview.findViewById(R.id.tv_mosaic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult mosaicOpen = shadowOf(preview).getNextStartedActivityForResult();
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, mosaicOpen.intent).setup().get();

        // The folder the mosaic is written to can't take files (a plain file stands in its place).
        File photos = new File(ImageUtils.createPhotoPath(mosaic)).getParentFile();
        // Both calls have to succeed, so the folder must be empty when deleted. A plain file with
        // the same name then takes its place.
        assertTrue(photos.delete() && photos.createNewFile());
        mosaic.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mosaic's result code and intent are forwarded as they are, so what is tested is the
        // preview's handling of whatever a failed save returns.
        shadowOf(preview).receiveResult(mosaicOpen.intent, shadowOf(mosaic).getResultCode(), shadowOf(mosaic).getResultIntent());
        preview.finish();

        ArrayList<ImgInfo> back = shadowOf(preview).getResultIntent().getParcelableArrayListExtra("list");
        assertEquals(front, back.get(0).getPath());
    }
}
