package com.privetor.fragment;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.activity.SelectResultActivity;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The older new-car select wizard (nothing in the app shows it): the server's filters, the count they leave, and the results they open. */
@RunWith(AppTestRunner.class)
public class RequireSelectFragmentTest {

    @Test
    public void aChosenLevelCountsItsModelsAndOpensTheResults() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RequireSelectFragment fragment = new RequireSelectFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        TextView confirm = root.findViewById(R.id.tv_yes);
        waitFor(() -> confirm.getText().toString().startsWith("查看"), () -> texts(root));

        ArrayList<View> suv = new ArrayList<>();
        root.findViewsWithText(suv, "SUV", View.FIND_VIEWS_WITH_TEXT);
        suv.get(0).performClick();
        waitFor(() -> "查看1条车型".contentEquals(confirm.getText()), () -> texts(root));

        // A displacement range whose max is below its min opens nothing.
        View liter = ((ViewGroup) root.findViewById(R.id.lin_level_model)).getChildAt(2);
        EditText min = liter.findViewById(R.id.et_selector_min);
        EditText max = liter.findViewById(R.id.et_selector_max);
        min.setText("2");
        max.setText("1");
        shadowOf(host).clearNextStartedActivities();
        confirm.performClick();
        assertNull(next(host));

        max.setText("");
        waitFor(() -> confirm.isClickable());
        confirm.performClick();
        Intent next = next(host);
        assertEquals(SelectResultActivity.class.getName(), next.getComponent().getClassName());
        Map<?, ?> filters = (Map<?, ?>) next.getSerializableExtra("map");
        assertEquals("6", filters.get("level"));
        assertEquals("2", filters.get("liter"));
    }
}
