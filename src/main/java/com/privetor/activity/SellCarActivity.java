/*
 * Hosts SellCarFragment in the R.id.fl container, passing it all of the intent's extras plus a
 * "fromSellCarActivity" flag. The activity registers with the default EventBus in onCreate and
 * unregisters in onDestroy, and between the two a FINISH_SELL_CAR event closes it.
 */
package com.privetor.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privetor.event.EventHolder;
import com.privetor.fragment.BaseFragment;
import com.ralrevel.toc.module.sellcar.SellCarFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SellCarActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellcar);
        BaseFragment sellCarFragment = new SellCarFragment();
        Bundle bundle = new Bundle();
        // The fragment gets the same keys as this activity's intent, with the flag added after
        // them.
        if (getIntent().getExtras() != null)
            bundle.putAll(getIntent().getExtras());
        bundle.putBoolean("fromSellCarActivity", true);
        sellCarFragment.setArguments(bundle);
        sellCarFragment.setTag("SellCarFragmentA");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy. commit runs either
        // way, with an empty transaction on recreation.
        if (savedInstanceState == null)
            transaction.add(R.id.fl, sellCarFragment);
        transaction.commit();
        // EventBus throws if the same subscriber registers twice, hence the isRegistered check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventHolder.EventType event) {
        if (event == EventHolder.EventType.FINISH_SELL_CAR)
            finish();
    }

}
