/*
 * Exercises the Mine tab and the profile editor for a logged-in user. Each test logs in, opens the
 * navigation activity on the Mine fragment, and follows the profile click to the edit screen
 * through Screens.next. The head-picture path runs through the album's result, the crop screen's
 * result and a temp.jpg in external storage, and only then is the nickname committed. The stub
 * server's user fields are then read to see what was sent. A second test plants an old temp.jpg to
 * check that it is not sent, and a third reads the labels of the sex picker pop-up.
 */
package com.ralrevel.toc.module.mine;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.Screens;
import com.dranotia.photoalbum.PhotoAlbumActivity;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.component.mine.ZoomImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The Mine tab of a logged-in user, and editing the profile (nickname, head picture, the sex picker) from it. */
@RunWith(AppTestRunner.class)
public class MineFragmentTest {

    /** A picture in the phone's storage, as the album hands it over. */
    private static String picture() throws Exception {
        // The cache dir is app-private and needs no storage permission; each call rewrites the
        // same head.png.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real encoded 400 by 300 PNG, so the crop screen has a decodable bitmap to show.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The next screen of this class started for a result (start-up opens others meanwhile). */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> screen) {
        // A one-element array lets the lambda hand the match out, because locals captured by a
        // lambda must be effectively final.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // Each poll pops the next started-for-result intent. Intents for other screens are
        // dropped, and polling goes on until one names the wanted class.
        Screens.await(() -> (found[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && screen.getName().equals(found[0].intent.getComponent().getClassName()));
        return found[0];
    }

    @Test
    public void userSeesPointsAndChangesTheNicknameAndHeadPictureShownOnTheMineTab() throws Exception {
        LoginActivityTest.login("13800003333");
        // A 20-point entry is added after login, and the Mine tab is expected to show it as its
        // points text.
        StubServer.userByTel("13800003333", false).list("points").add(StubServer.obj("score", 20, "title", "签到"));
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "MineFragment")).setup().get();
        // waitFor polls until the tab's data arrives. Until a nickname is set, the login view
        // shows the phone number, and the last check sees that same view change.
        waitFor(() -> "20积分".contentEquals(((TextView) navi.findViewById(R.id.tv_jifen_desc)).getText()));
        assertEquals("13800003333", ((TextView) navi.findViewById(R.id.tv_login)).getText().toString());

        navi.findViewById(R.id.ll_login).performClick();
        Intent next = Screens.next(EditUserInfoActivity.class);
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, next).setup().get();
        // A new head picture: picked in the album, cropped, then sent with the nickname.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The permissions are granted before this click, so any permission check in the picker
        // passes and the album is started for a result.
        edit.findViewById(R.id.fl_select_image).performClick();
        ShadowActivity.IntentForResult album = startedForResult(edit, PhotoAlbumActivity.class);
        // Feeds back a one-path list under the album's result key, as the album would return it.
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photo_album_paths",
                new ArrayList<>(List.of(picture()))));
        ShadowActivity.IntentForResult crop = startedForResult(edit, EditHeadActivity.class);
        // visible() attaches the window so the zoom view gets laid out and can build its shade
        // bitmap.
        EditHeadActivity head = Robolectric.buildActivity(EditHeadActivity.class, crop.intent).setup().visible().get();
        Screens.await(() -> ((ZoomImageView) head.findViewById(R.id.zoom_image)).getShadeBitmap() != null);
        head.findViewById(R.id.tv_commit).performClick();
        // The crop screen sets its result on commit, and that intent is then handed to the edit
        // screen as the crop's answer.
        Screens.await(() -> shadowOf(head).getResultIntent() != null);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(head).getResultIntent());
        // A non-empty temp.jpg shows that the crop result was handled before the nickname is sent.
        Screens.await(() -> new File(Environment.getExternalStorageDirectory(), "temp.jpg").length() > 0);

        ((EditText) edit.findViewById(R.id.et_user_nickname)).setText("老王");
        edit.findViewById(R.id.tv_commit).performClick();
        // nick_name appears in the server fields only after the commit request, so waiting on it
        // orders the checks that follow.
        waitFor(() -> StubServer.userByTel("13800003333", false).fields.has("nick_name"));
        assertEquals("老王", StubServer.userByTel("13800003333", false).fields.get("nick_name").getAsString());
        // Only the upload/ prefix is checked, leaving the rest of the stored path open.
        assertTrue(StubServer.userByTel("13800003333", false).fields.get("head_img").getAsString().startsWith("upload/"));
        // The Mine tab in the first activity picks up the new nickname without being rebuilt.
        Screens.await(() -> "老王".contentEquals(((TextView) navi.findViewById(R.id.tv_login)).getText()));
    }

    @Test
    public void aHeadPictureLeftFromAnEarlierVisitIsNotSentWithANewNickname() throws Exception {
        LoginActivityTest.login("13800003335");
        // The cropped head picture that an earlier visit left behind, never sent.
        Files.copy(new File(picture()).toPath(), new File(Environment.getExternalStorageDirectory(), "temp.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "MineFragment")).setup().get();
        navi.findViewById(R.id.ll_login).performClick();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, Screens.next(EditUserInfoActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.et_user_nickname)).setText("小李");
        edit.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> StubServer.userByTel("13800003335", false).fields.has("nick_name"));
        // head_img is absent even though temp.jpg exists, so the edit screen sent only the
        // nickname.
        assertFalse(StubServer.userByTel("13800003335", false).fields.has("head_img"));
    }

    @Test
    public void theSexPickerOfTheProfileReadsManWomanCancel() {
        LoginActivityTest.login("13800003334");
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "MineFragment")).setup().get();
        navi.findViewById(R.id.ll_login).performClick();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, Screens.next(EditUserInfoActivity.class)).setup().get();
        edit.findViewById(R.id.ll_sex).performClick();
        // The picker is a pop-up window, reached through the application shadow's latest pop-up
        // rather than through the activity's views.
        android.view.View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("男", ((TextView) picker.findViewById(R.id.tv_man)).getText().toString());
        assertEquals("女", ((TextView) picker.findViewById(R.id.tv_woman)).getText().toString());
        assertEquals("取消", ((TextView) picker.findViewById(R.id.tv_cancel)).getText().toString());
    }
}
