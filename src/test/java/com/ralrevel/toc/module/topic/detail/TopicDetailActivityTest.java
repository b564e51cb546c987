package com.ralrevel.toc.module.topic.detail;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.listed;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import com.privetor.component.refresh.RefreshLayout;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.R;
import com.privetor.activity.Routes;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J45: a post opened by its link: its text and comments; a logged-in user praises it. */
@RunWith(AppTestRunner.class)
public class TopicDetailActivityTest {

    @Test
    public void userReadsAPostWithItsCommentsAndPraisesIt() {
        LoginActivityTest.login("13800011111");
        TopicDetailActivity page = Routes.open("topic_detail?topic_uuid=t9001", TopicDetailActivity.class);
        ListView list = ((RefreshLayout) page.findViewById(R.id.topic_list)).getListView();
        await(() -> listed(list, "朗逸开了三年的感受") && listed(list, "同款，确实省油"));
        TextView praises = page.findViewById(R.id.tv_top_count);
        assertEquals("0", praises.getText().toString());

        page.findViewById(R.id.iv_top).performClick();
        // The count comes back from the server, which keeps the praise.
        await(() -> "1".contentEquals(praises.getText()));
    }
}
