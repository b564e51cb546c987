/*
 * Grants only the camera permission and opens the permission list, waiting until the adapter holds
 * the three entries from the server. The RecyclerView is then measured and laid out by hand at
 * 1080 by 4000. Without that pass it creates no row views, and getChildAt would return null. The
 * first two rows are then read.
 */
package com.ralrevel.toc.module.permission;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The system-permission settings list, from the server, with each grant's state. */
@RunWith(AppTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void listsTheServersPermissionsWithTheirGrantState() {
        // Location is not granted, so its row offers 设置. The camera grant is the only one made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_permission);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals("位置信息", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("设置", ((TextView) list.getChildAt(0).findViewById(R.id.dt_jump)).getText().toString());
        assertEquals("已允许", ((TextView) list.getChildAt(1).findViewById(R.id.dt_jump)).getText().toString());
    }
}
