/*
 * Exercises the screens that list a user's inspection reports, book an inspection and delete a
 * report, plus the remote report list and a route-opened list of inspected cars. The open helper
 * writes a phone number to the "username" preference before building DetectionHistoryActivity; row
 * builds one list row through the adapter and reads a TextView from it. Loading is asynchronous,
 * so each test waits with waitFor on adapter counts or view visibility before asserting, then
 * reads the next started activity through the Robolectric shadow. The booking test chains the
 * history screen, the booking screen and the story list, then returns to the history screen and
 * calls loadRecords.
 */
package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.branerio.library.RefreshLayout;

import com.privetor.activity.webview.SimpleWebViewActivity;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.module.Direct.DirectCardActivity;
import com.ralrevel.toc.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The inspection reports of the user, booking an inspection, deleting a report, and the inspected cars for sale. */
@RunWith(AppTestRunner.class)
public class DetectionHistoryActivityTest {

    /**
     * The phone number is written before the activity is built, so it is already in place when
     * setup() runs the activity's lifecycle.
     */
    private DetectionHistoryActivity open(String tel) {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.INSTANCE.putString(app, "username", tel);
        return Robolectric.buildActivity(DetectionHistoryActivity.class, new Intent(app, DetectionHistoryActivity.class))
                .setup().get();
    }

    /**
     * The row is built fresh from the adapter with a null convertView instead of read from
     * laid-out children, so it works even though the ListView is never measured; position is an
     * adapter index and id a TextView inside the row layout.
     */
    private static String row(DetectionHistoryActivity screen, int position, int id) {
        ListView list = screen.findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theReportsTheServerHoldsAreListedAndARowOpensItsReport() {
        DetectionHistoryActivity screen = open("13800000000");
        // The user 13800000000 is expected to hold two reports; the wait ends once the adapter has
        // both.
        waitFor(() -> screen.adapter.getCount() == 2);

        assertEquals("大众朗逸 2019款 1.5L 自动舒适版", row(screen, 0, R.id.tv_model));
        assertEquals("已出报告", row(screen, 0, R.id.tv_status));
        assertEquals("以上是您的2份检测报告", screen.tipText.getText().toString());

        ListView list = screen.findViewById(R.id.listView);
        // Position 1 is the second report; its report URL ends with id 702, the same report the
        // remote list opens in a later test.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/h5pages/inspect/report?id=702"));
    }

    @Test
    public void withNoReportsTheUserBooksAnInspectionWhichIsListedAsPendingAndCanBeDeleted() {
        DataLoader dataLoader = DataLoader.getInstance(RuntimeEnvironment.getApplication());
        // 南京 is saved as the home city, and the booking page's city field is later expected to
        // show it.
        dataLoader.save(dataLoader.getContext(), "HomeLeftTopCityName", "南京");
        DetectionHistoryActivity screen = open("13900000001");
        // A user with no reports gets the apply button instead of rows, so the wait is for that
        // button to become visible.
        waitFor(() -> screen.findViewById(R.id.btn_apply_detection).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btn_apply_detection).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The booking screen is built from the intent the history screen started, so it receives
        // whatever extras that screen passed.
        InspectActivity inspect = Robolectric.buildActivity(InspectActivity.class, next).setup().get();
        ListView fees = inspect.findViewById(R.id.lv_fee);
        ListView stories = inspect.findViewById(R.id.car_test);
        // The page counts as loaded only when both lists have adapters and the city field shows
        // the saved city.
        waitFor(() -> fees.getAdapter() != null && stories.getAdapter() != null
                && "南京".contentEquals(((TextView) inspect.findViewById(R.id.city_list)).getText()));
        assertEquals(3, fees.getAdapter().getCount());
        inspect.findViewById(R.id.story_more).performClick();
        // The story "more" link starts a full list screen, built here from that started intent and
        // expected to hold 3 stories.
        ListActivity allStories = Robolectric.buildActivity(ListActivity.class, shadowOf(inspect).getNextStartedActivity()).setup().get();
        ListView storyList = allStories.findViewById(R.id.list);
        waitFor(() -> storyList.getAdapter() != null && storyList.getAdapter().getCount() == 3);

        ((EditText) inspect.findViewById(R.id.phone_num)).setText("13900000001");
        inspect.findViewById(R.id.submit).performClick();
        // Submitting shows a loading dialog; its being hidden again is the sign the booking call
        // has returned.
        waitFor(() -> !inspect.loadingDialog.isShowing());

        // loadRecords is called directly to fetch the list again after the booking, which then
        // appears as the single row with status 待检测.
        screen.loadRecords();
        waitFor(() -> screen.adapter.getCount() == 1);
        assertEquals("待检测", row(screen, 0, R.id.tv_status));

        ListView list = screen.findViewById(R.id.listView);
        // The long-click listener is called directly with a null view and position 0, because the
        // row is never laid out; yes in the confirmation dialog then deletes that report.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Deletion must both empty the adapter and show the empty view.
        waitFor(() -> screen.adapter.getCount() == 0 && screen.findViewById(R.id.history_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theRemoteReportsAreListedWithTheirValuationAndOpenTheirReport() {
        // Opening and finishing the history screen stores 13800000000 as the username, so the
        // remote list, built without an intent, shows that user's two reports.
        open("13800000000").finish();
        CloudDetectionHistoryActivity screen = Robolectric.buildActivity(CloudDetectionHistoryActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.detection_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View accident = list.getAdapter().getView(1, null, list);
        assertEquals("事故车", ((TextView) accident.findViewById(R.id.tv_status)).getText().toString());
        // The valuation is shown in 万 (units of ten thousand).
        assertTrue(((TextView) accident.findViewById(R.id.tv_price)).getText().toString().endsWith("万"));

        // Position 1 is the accident car, whose report is again id 702.
        list.performItemClick(accident, 1, 1);
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").endsWith("/h5pages/inspect/report?id=702"));
    }

    @Test
    public void aLinksInspectedCarsOfItsSourceAreListedAndARowOpensTheCarsPage() {
        // A server link opens the list through the common route, naming the screen and the source.
        DirectCardActivity screen = ValuationPages.openRoute("common_router?Android=" + DirectCardActivity.class.getName()
                + "&car_source=dealer", DirectCardActivity.class);
        // The refresh layout wraps a RecyclerView, which is reached through getRecyclerView.
        RecyclerView list = ((RefreshLayout) screen.findViewById(R.id.refresh_list)).getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("专场", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // RecyclerView children exist only after layout, so the list is laid out before child 0 is
        // read.
        View first = Screens.laidOut(list).getChildAt(0);
        assertEquals("大众 朗逸 2019款 1.5L 自动舒适版", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

        first.performClick();
        Intent car = ValuationPages.next(SimpleWebViewActivity.class);
        // The first car opens its web page with id 1001 in the URL.
        assertTrue(car.getStringExtra("url").endsWith("/h5pages/inspect/direct_car?id=1001"));
    }
}
