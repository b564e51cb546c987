/*
 * End-to-end tests under AppTestRunner that drive screens through their routes as a logged-in user
 * and wait on text that the server's answers put into lists. The first opens a post by its
 * topic_uuid, waits for the post's text and one comment, and praises the post. It then opens that
 * comment's detail screen from the intent the list row started and praises the comment there. The
 * second writes a post from the circle tab and then looks for its title in column 1. Every check
 * after a click waits with await, because results arrive asynchronously from the server.
 */
package com.ralrevel.toc.module.topic.detail;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.laidOut;
import static com.privetor.activity.Screens.listed;
import static com.privetor.activity.QueryJobs.waitForStart;
import static com.privetor.activity.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.component.refresh.RefreshLayout;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.Routes;
import com.ralrevel.toc.helper2.AppCheckHelper;
import com.ralrevel.toc.module.post.PostActivity;
import com.ralrevel.toc.module.topic.TopicListActivity;
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A post opened by its link: its text and comments; a logged-in user praises it and a comment in its detail; writing a post. */
@RunWith(AppTestRunner.class)
public class TopicDetailActivityTest {

    @Test
    public void userReadsAPostWithItsCommentsAndPraisesIt() {
        // Each test uses its own phone number, so praise counts and posts from one test do not
        // show up in the other.
        LoginActivityTest.login("13800011111");
        TopicDetailActivity page = Routes.open("topic_detail?topic_uuid=t9001", TopicDetailActivity.class);
        ListView list = ((RefreshLayout) page.findViewById(R.id.topic_list)).getListView();
        // Both the post body and the comment must be listed before the praise count is read, so
        // the count is read only once the page has loaded.
        await(() -> listed(list, "朗逸开了三年的感受") && listed(list, "同款，确实省油"));
        TextView praises = page.findViewById(R.id.tv_top_count);
        // The count starts at "0", so the "1" awaited below can come only from the click.
        assertEquals("0", praises.getText().toString());

        // The server answers the praise and sends back the new count; the label changes from "0"
        // to "1" only after that reply.
        page.findViewById(R.id.iv_top).performClick();
        // The count comes back from the server, which keeps the praise.
        await(() -> "1".contentEquals(praises.getText()));

        // The comment's replies open its detail, where the comment is praised.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter inflate a fresh row, so rows that are not on
            // screen can be checked and clicked too.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, "同款，确实省油") != null) {
                row.findViewById(R.id.ll_follow).performClick();
            }
        }
        // waitForStart yields the intent the row's click started, and the detail screen is built
        // from it as the system would build it.
        TopicCommentDetailActivity detail = Robolectric.buildActivity(TopicCommentDetailActivity.class,
                waitForStart(page, TopicCommentDetailActivity.class)).setup().get();
        ListView replies = ((RefreshLayout) detail.findViewById(R.id.follow_comment_list)).getListView();
        await(() -> listed(replies, "同款，确实省油") && listed(replies, "冬天会高一点"));
        detail.findViewById(R.id.iv_top).performClick();
        // Row 0 of the replies is expected to be the comment itself, since its praise count is the
        // one read after the detail's iv_top click.
        TextView commentPraises = replies.getAdapter().getView(0, null, replies).findViewById(R.id.tv_top_count);
        await(() -> "1".contentEquals(commentPraises.getText()));
    }

    @Test
    public void userPostsInTheCircleAndFindsThePostInItsColumn() {
        LoginActivityTest.login("13800011112");
        // Waits until AppCheckHelper reports the check as not passed before the tabs are built.
        await(() -> !AppCheckHelper.INSTANCE.isAppCheckPassed());
        // The "fragment" extra makes the tab screen open on FindFragment, the circle feed.
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "FindFragment")).setup().get();
        RecyclerView circle = ((com.branerio.library.RefreshLayout) navi.findViewById(R.id.refresh_list)).getRecyclerView();
        // Passing the decor view lets await lay out the screen while it polls, so the recycler has
        // rows to search.
        await(navi.getWindow().getDecorView(), () -> text(laidOut(circle), "朗逸开了三年的感受") != null);
        navi.findViewById(R.id.iv_send).performClick();

        // The editor opens on the circle's column (用车心得).
        PostActivity post = Robolectric.buildActivity(PostActivity.class, waitForStart(navi, PostActivity.class)).setup().get();
        ((EditText) post.findViewById(R.id.et_title)).setText("冬天开朗逸");
        // The body field sits inside the rv_input recycler and exists only after that list has
        // been laid out.
        EditText body = laidOut(post.findViewById(R.id.rv_input)).findViewById(R.id.et_input);
        body.requestFocus();
        body.setText("暖风来得快，油耗七个");
        post.findViewById(R.id.tv_right).performClick();
        // The editor finishing is the sign that the post was accepted; if it were refused, this
        // wait would not end.
        await(post::isFinishing);

        // Column 1 is the column the editor opened on, so the new post is expected in its list.
        TopicListActivity column = Routes.open("guess_car?topic_column_id=1", TopicListActivity.class);
        View screen = column.getWindow().getDecorView();
        RecyclerView rows = ((com.branerio.library.RefreshLayout) column.findViewById(R.id.refresh_list)).getRecyclerView();
        await(screen, () -> text(laidOut(rows), "冬天开朗逸") != null);
    }
}
