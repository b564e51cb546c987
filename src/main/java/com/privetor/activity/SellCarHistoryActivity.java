package com.privetor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.privetor.activity.R;
import com.privetor.fragment.HistoryFragment;

public class SellCarHistoryActivity extends BaseActivity2{
	private ImageButton backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess_history);
		
		setTitleText(R.string.sellcar_history_title);

		((ImageButton)findViewById(R.id.icon1)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		backButton = (ImageButton) findViewById(R.id.icon1);

		backButton.setImageResource(R.drawable.left_arrow);


		HistoryFragment historyFragment = new HistoryFragment();
		// The tag is set before the transaction is committed, so the fragment already has it when
		// it is attached.
		historyFragment.setSourceTag("SellCarHistoryFragment");
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		// The history list is placed into the R.id.fl container of activity_assess_history.
		ft.add(R.id.fl,historyFragment);
		ft.commit();
		
	}
}
