/*
 * Tests the short-video column route end to end. The shadow media player gives every source a
 * fixed duration and records each player created, so the test can check that the video page
 * started a player on the video's link. The flow taps the first video in the column, builds the
 * page from the intent that tap started, and waits for the player. It then opens the comment box
 * fragment tagged "video_comment" and submits a comment, until the page's comment counter moves
 * from 0 to 1.
 */
package com.ralrevel.toc.module.video;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.laidOut;
import static com.privetor.activity.Screens.next;
import static com.privetor.activity.Screens.text;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.branerio.library.RefreshLayout;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.R;
import com.privetor.activity.Routes;
import com.ralrevel.toc.module.topic.TopicListActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The short-video column opened by its link: a video tapped plays its link in the feed, and takes a comment. */
@RunWith(AppTestRunner.class)
public class VideoActivityTest {

    @Test
    public void userOpensAVideoOfTheColumnAndCommentsOnIt() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports 15000 ms of media and a preparation delay of 0, so players can
        // prepare and start without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15_000, 0));
        // Collects every player created, since the video page makes its own player and keeps no
        // handle the test can reach.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        LoginActivityTest.login("13800011113");
        TopicListActivity column = Routes.open("video_list?topic_column_id=4", TopicListActivity.class);
        RecyclerView grid = ((RefreshLayout) column.findViewById(R.id.rl_video_list)).getRecyclerView();
        await(column.getWindow().getDecorView(), () -> text(laidOut(grid), "雅阁230TURBO二手车体验") != null);
        // Child 0 is expected to be the listed video whose title was just awaited.
        grid.getChildAt(0).performClick();

        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, next(VideoActivity.class)).setup().get();
        View screen = page.getWindow().getDecorView();
        await(screen, () -> text(screen, "雅阁230TURBO二手车体验") != null && text(screen, "评论 0") != null);
        // Its page plays the video's link.
        DataSource link = DataSource.toDataSource(page, Uri.parse(System.getProperty("privetor.server") + "/media/v3002.mp4"));
        // A match needs both the same source and the STARTED state; a player that was only
        // prepared does not count.
        await(() -> players.stream().anyMatch(p -> link.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED));
        text(screen, "评论 0").performClick();
        DialogFragment[] box = new DialogFragment[1];
        // The dialog is added through a fragment transaction, so both the fragment and its view
        // are awaited before the field is filled.
        await(() -> (box[0] = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("video_comment")) != null
                && box[0].getView() != null);
        ((EditText) box[0].getView().findViewById(R.id.et_comment)).setText("这个价格还能谈吗");
        box[0].getView().findViewById(R.id.tv_submit).performClick();
        // The counter reads "评论 1" only after the server has accepted the comment.
        await(screen, () -> text(screen, "评论 1") != null);
    }
}
