/*
 * Drives app start-up under Robolectric until it launches the role-selection screen, then taps a
 * role in its list. It checks the choice is stored in the preferences flag and on a stub server
 * device record. It then reruns the role fetch and checks that no further screen is started.
 */
package com.ralrevel.toc.module.identity_selection;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.application.startup.IdentityRoleHelper;
import com.ralrevel.toc.util.PrefsUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A new user is asked for a role, picks one, and is not asked again. */
@RunWith(AppTestRunner.class)
public class IdentitySelectionActivityTest {

    @Test
    public void newUserPicksARoleThatTheServerKeeps() {
        Application app = RuntimeEnvironment.getApplication();
        // Start-up asks a new user for a role.
        Intent[] next = new Intent[1];
        // Polls the started-activity queue, which each call drains, until the role-selection
        // intent appears. Other start-up intents popped along the way are dropped. next is a
        // one-slot array so the lambda can write to it.
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && IdentitySelectionActivity.class.getName().equals(i.getComponent().getClassName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        IdentitySelectionActivity page = Robolectric.buildActivity(IdentitySelectionActivity.class, next[0]).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_list);
        // The explicit exact measure and layout give the RecyclerView child rows, so getChildAt(1)
        // below has a row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // The second row is tapped, and the server check below expects that pick to be stored as
        // role type 2.
        list.getChildAt(1).performClick();
        waitFor(page::isFinishing);
        assertTrue(PrefsUtil.getBoolean(app, "hasIdentity", false));
        boolean kept = false;
        // The OR accumulates over every device record the stub server keeps, so any one holding a
        // role of type 2 passes.
        for (com.google.gson.JsonObject d : StubServer.DEVICES.values()) {
            kept |= d.has("role") && d.getAsJsonObject("role").get("type").getAsInt() == 2;
        }
        assertTrue(kept);

        IdentityRoleHelper.instance.fetchRoles(app);
        // Running the main looper lets the fetch's posted callbacks finish before the queue is
        // read. A null next activity means start-up no longer routes to the selection page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
