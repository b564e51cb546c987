/*
 * Hosts the sell-car history screen: it inflates the history layout, sets the title, turns the
 * icon1 button into a back arrow that finishes the activity, and places a SellCarHistoryFragment
 * in the fl container on first creation only.
 */
package com.privetor.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.privetor.activity.R;
import com.privetor.fragment.SellCarHistoryFragment;

public class SellCarHistoryActivity extends BaseActivity{
	private ImageButton backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess_history);
		
		setTitleRes(R.string.sellcar_history_title);

		((ImageButton)findViewById(R.id.icon1)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// This is the same icon1 view that already has the finish listener; here it gets the
		// left-arrow image.
		backButton = (ImageButton) findViewById(R.id.icon1);

		backButton.setImageResource(R.drawable.left_arrow);


		SellCarHistoryFragment historyFragment = new SellCarHistoryFragment();
		historyFragment.setPageName("SellCarHistoryFragment");
		// On recreation the fragment manager restores the earlier fragment, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			FragmentManager fm=getSupportFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			ft.add(R.id.fl,historyFragment);
			ft.commit();
		}
		
	}
}
