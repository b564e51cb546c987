/*
 * Shows a titled screen with a back arrow that finishes the activity and puts a browse-history
 * fragment into the container fl.
 */
package com.privetor.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import com.privetor.activity.R;
import com.privetor.fragment.BrowseHistoryFragment;

public class BrowseHistoryActivity extends BaseActivity {

    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_history);
        setTitleRes(R.string.browse_history_title);
        ((ImageButton) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowseHistoryActivity.this.finish();
            }
        });
        // Same button the click listener was attached to, now kept in a field so its image can be
        // set.
        backButton=(ImageButton) findViewById(R.id.back_button);

        backButton.setImageResource(R.drawable.left_arrow);
        BrowseHistoryFragment fragment=new BrowseHistoryFragment();
        fragment.setPageName("BrowseHistoryFragment");
        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // again would stack a duplicate; the fragment built above then goes unused.
        if (savedInstanceState == null) {
            FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl,fragment);
            ft.commit();
        }
    }
}
