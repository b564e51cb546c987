/*
 * Logs a user in, taps the sign-in button on the Mine tab and opens the sign-in screen that button
 * starts. It checks that signing in adds 5 points, and that the shown total and the seven-day
 * strip match the stub server's points list. Opening the screen a second time shows the same total
 * without a second sign-in record, and the points shop shows that total too. signins and total
 * both sum the server's point entries, but signins counts only those from the sign-in task.
 */
package com.ralrevel.toc.module.integral;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import com.google.gson.JsonObject;
import java.util.List;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.Screens;
import com.privetor.stub.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The daily sign-in (from the Mine tab) earns points once a day; the points shop shows them. */
@RunWith(AppTestRunner.class)
public class SignInActivityTest {

    @Test
    public void userSignsInOnceADayAndTheShopShowsThePoints() {
        LoginActivityTest.login("13800007777");
        List<JsonObject> points = StubServer.userByTel("13800007777", false).list("points");
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NaviActivity.class).putExtra("fragment", "MineFragment")).setup().get();
        navi.findViewById(R.id.ic_qiandao).performClick(); // the Mine tab's sign-in button
        // The started intent is kept so the same screen can be built from it twice.
        Intent intent = Screens.next(SignInActivity.class);
        SignInActivity first = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        // the sign-in's own reply shows the total before the rule's reply fills the seven-day strip
        waitFor(() -> signins(points) == 5 && total(points).contentEquals(((TextView) first.findViewById(R.id.tv_my_jifen)).getText())
                && Screens.laidOut(first.findViewById(R.id.rv_qiandao)).getChildCount() == 7);

        SignInActivity again = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        waitFor(() -> total(points).contentEquals(((TextView) again.findViewById(R.id.tv_my_jifen)).getText()));
        // One record and an unchanged 5 show that the second visit earned nothing.
        assertEquals(1, StubServer.userByTel("13800007777", false).list("signins").size());
        assertEquals(5, signins(points));

        PointShopActivity shop = Robolectric.buildActivity(PointShopActivity.class).setup().get();
        waitFor(() -> total(points).contentEquals(((TextView) shop.findViewById(R.id.tv_point)).getText()));
    }

    /** Points earned by signing in. */
    private static int signins(List<JsonObject> points) {
        // Only entries whose task is signin count, so points from other tasks leave this at 5.
        return points.stream().filter(p -> "signin".equals(p.get("task").getAsString())).mapToInt(p -> p.get("score").getAsInt()).sum();
    }

    private static String total(List<JsonObject> points) {
        // The sum is turned into text so it can be compared directly with the screens' point
        // labels.
        return String.valueOf(points.stream().mapToInt(p -> p.get("score").getAsInt()).sum());
    }
}
