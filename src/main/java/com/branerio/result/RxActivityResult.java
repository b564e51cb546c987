package com.branerio.result;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import rx.Observable;
import rx.Subscriber;

/**
 * Starts an activity for its result and emits the returned data as an Observable.
 * The request goes through a headless fragment added to the caller's activity, so the result
 * comes back to the fragment and not to the activity's own onActivityResult.
 * RESULT_OK emits the data (an empty Intent when the screen returned none) and completes;
 * any other result completes without a value.
 */
public class RxActivityResult {
    private static final String TAG = "com.branerio.result.RxActivityResult";
    private static final int REQUEST_CODE = 0x52;

    private final Context context;

    private RxActivityResult(Context context) {
        this.context = context;
    }

    public static RxActivityResult with(Context context) {
        return new RxActivityResult(context);
    }

    public Observable<Intent> start(final Intent intent) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Intent>() {
            @Override
            public void call(Subscriber<? super Intent> subscriber) {
                Activity activity = findActivity(context);
                if (activity == null) {
                    subscriber.onError(new IllegalStateException("RxActivityResult needs an Activity context"));
                    return;
                }
                ResultFragment fragment = new ResultFragment();
                fragment.intent = intent;
                fragment.subscriber = subscriber;
                activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
            }
        });
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class ResultFragment extends Fragment {
        Intent intent;
        Subscriber<? super Intent> subscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment recreated by the system has lost its request, so it only removes itself.
            if (intent == null) {
                remove();
                return;
            }
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                if (resultCode == Activity.RESULT_OK) {
                    subscriber.onNext(data != null ? data : new Intent());
                }
                subscriber.onCompleted();
            }
            remove();
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
