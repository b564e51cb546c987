package com.ralrevel.toc.module.find.video;

import static com.privetor.activity.Screens.await;

import android.content.Intent;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J47: a dealer's home page, opened from the video sell-car list: who sells, and how many videos. */
@RunWith(AppTestRunner.class)
public class DealerHomeActivityTest {

    @Test
    public void dealerHomeShowsTheDealerAndItsVideos() {
        DealerHomeActivity page = Robolectric.buildActivity(DealerHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DealerHomeActivity.class).putExtra("dealer_id", "1")).setup().get();
        await(page.getWindow().getDecorView(), () -> "京诚二手车".contentEquals(((TextView) page.findViewById(R.id.tv_name)).getText()));
        await(() -> "视频卖车 1".contentEquals(((TextView) page.findViewById(R.id.tv_sell_car)).getText()));
        await(() -> ((TextView) page.findViewById(R.id.dt_location)).getText().toString().equals("北京 北京市朝阳区汽车城8号"));
    }
}
