package com.ralrevel.toc.module.video;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.text;

import android.view.View;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.Routes;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J46: the short-video feed opened by its link shows the community's items page by page. */
@RunWith(AppTestRunner.class)
public class VideoActivityTest {

    @Test
    public void feedShowsTheFirstItemWithItsCommentCount() {
        VideoActivity page = Routes.open("car_video_play", VideoActivity.class);
        View screen = page.getWindow().getDecorView();
        await(screen, () -> text(screen, "朗逸开了三年的感受") != null);
        await(screen, () -> text(screen, "评论 1") != null);
    }
}
