/*
 * Lets the user request a car inspection by choosing a city and entering a phone number, and shows
 * the fee rules and up to two articles. onCreate starts three background loads: test cities,
 * articles and fees. Each worker posts its result to the single handler, which updates views on
 * the main thread and then dismisses the shared loading dialog. Message 0 carries error text for a
 * toast, and the other codes carry loaded data or only recolor the submit button. Tapping the city
 * field fetches the cities again and opens LimitedCityActivity, whose choice returns through
 * onActivityResult, while submit validates the input and sends the request off the main thread.
 */
package com.privetor.activity;

import com.privetor.util.UiHelper;

import com.privetor.util.CommonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.activity.webview.SimpleWebViewActivity;
import com.privetor.adapter.ArticleAdapter;
import com.privetor.adapter.InspectFeeAdapter;
import com.ralrevel.toc.application.Car300App;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.HandlerTextWatcher;
import com.privetor.data.Article;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.InspectFeeInfo;
import com.privetor.data.RestResult;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.ThreadPoolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectActivity extends BaseActivity {

    /**
     * Codes 1 to 3 share the handler's switch with the literal codes 0, 28, 30 and 40, so any new
     * code must avoid all of them.
     */
    private static final int MSG_SUBMIT_OK = 1;
    private static final int MSG_ARTICLES_LOADED = 2;
    private static final int MSG_FEES_LOADED = 3;
    private TextView submitButton;


    private List<CityInfo> cityList;
    private EditText phoneInput;
    private TextView cityView;
    private ListView articleList;
    private ArrayList<Article> articles;
    private String cityName;
    private String carId;
    /**
     * Because the field is static, a fee list fetched once is reused by every later instance of
     * this screen for the life of the process. loadInspectFee fetches only while the field is
     * null.
     */
    private static List<InspectFeeInfo> inspectFeeList;

    /**
     * Messages arriving once the activity is finishing are dropped completely, and that includes
     * the dialog dismiss at the end.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    // This is the reply to loadTestCities. The stored city is kept only if it
                    // matches a name in the returned list exactly; otherwise the field is cleared,
                    // so a city missing from the list never reaches submit. Example: a stored
                    // Shanghai with the list [Beijing, Hangzhou] leaves an empty field and a grey
                    // button.
                    case 28:
                        cityList = (List<CityInfo>) msg.obj;
                        boolean isExists = false;
                        if (cityList != null && CommonUtils.isNotEmpty(cityName)) {
                            for (CityInfo cityInfo : cityList) {
                                if (cityInfo.getCityName().equals(cityName)) {
                                    isExists = true;
                                    break;
                                }
                            }
                        }
                        if (isExists) {
                            cityView.setText(cityName);
                        } else {
                            cityView.setText("");
                        }

                        updateSubmitButton();
                        break;
                    case 30:
                        // This is the reply to LimitedCityTask. The cast to Serializable requires
                        // the list returned by getTestCity to be a Serializable implementation at
                        // runtime.
                        cityList = (List<CityInfo>) msg.obj;
                        Intent intent = new Intent();
                        intent.setClass(InspectActivity.this, LimitedCityActivity.class);
                        intent.putExtra("limitedCities", (Serializable) cityList);
                        // REQUEST_CITY is matched in onActivityResult to read the chosen
                        // city.
                        startActivityForResult(intent, Constant.REQUEST_CITY);
                        break;
                    // Carries no data and only recolors the submit button.
                    case 40:
                        updateSubmitButton();
                        break;
                    case MSG_SUBMIT_OK:
                        // The stored flag defaults to "true", so the notice dialog appears only on
                        // the first successful submit. Saving "false" turns every later success
                        // into a short toast.
                        if (Boolean.parseBoolean(dataLoader.load(InspectActivity.this,
                                "show_inspect_notice", "true"))) {
                            new BaseDialogBuilder(InspectActivity.this).setMessage("您已成功提交检测申请，" +
                                    "请等待客服致电。检测完毕后，在“我的-检测报告”中查看检测报告。").setTitle("申请成功").hideButtons()
                                    .setPositiveText("我知道了").create().show();
                            dataLoader.save(InspectActivity.this, "show_inspect_notice", "false");
                        } else {
                            showToast("检车申请已提交");
                        }

                        break;
                    // Error path shared by every loader, where msg.obj is the text to show.
                    case 0:
                        showToast((String) msg.obj);
                        break;

                    case MSG_ARTICLES_LOADED:
                        articles = (ArrayList<Article>) msg.obj;
                        if (articles != null && articles.size() > 0) {
                            // keep at most two articles
                            if (articles.size() > 2) {
                                // Removes items from the end backwards so earlier indices do not
                                // shift. With five articles it removes indices 4, 3 and 2, leaving
                                // 0 and 1.
                                for (int i = articles.size() - 1; i >= 2; i--) {
                                    articles.remove(i);
                                }
                            }
                            showArticles();
                        }
                        break;

                    case MSG_FEES_LOADED:
                        // Binds whatever list is cached in the static field, which loadInspectFee
                        // filled before posting this code.
                        ListView listView = (ListView) findViewById(R.id.lv_fee);
                        listView.setAdapter(new InspectFeeAdapter(InspectActivity.this, inspectFeeList));
                        break;
                }

                // Runs after every handled message whatever the case, so any one reply closes a
                // dialog shown by an earlier step.
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * A click reads the articles field at the moment of the click, and an article without a URL
     * opens nothing.
     */
    private void showArticles() {
        ArticleAdapter articlesAdapter = new ArticleAdapter(this, articles);
        articleList.setAdapter(articlesAdapter);
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = articles.get(position).getUrl();
                if (CommonUtils.isNotEmpty(url)) {
                    Intent intent = new Intent(InspectActivity.this, SimpleWebViewActivity.class);
                    intent.putExtra("title", articles.get(position).getTitle());
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspect_car);

        setupTitleBar("车辆检测", R.drawable.left_arrow, R.drawable.question);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        findViewById(R.id.story_more).setOnClickListener(this);
        findViewById(R.id.city_list).setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);

        articleList = (ListView) findViewById(R.id.car_test);

        phoneInput = (EditText) findViewById(R.id.phone_num);
        phoneInput.addTextChangedListener(new HandlerTextWatcher(handler));
        phoneInput.setOnFocusChangeListener(new HintFocusListener());

        cityView = (TextView) findViewById(R.id.city_list);

        Intent intent = getIntent();
        // The stored city for the calling screen, chosen by the last_class_name extra. It is
        // displayed only after case 28 confirms it is in the test city list.
        cityName = dataLoader.getInspectCarCity(getIntent().getStringExtra("last_class_name"));
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // In submit, a car_id that is present marks the request as coming from a car detail page.
        carId = intent.getStringExtra("car_id");

        DisplayMetrics displayMetrics = UiHelper.getDisplayMetrics(this);
        // The width left over after 304 dp of fixed content is split evenly as side padding for
        // the four step rows. Example: a screen 1080 px wide at density 3 leaves 1080 - 912 = 168,
        // so value is (int)(84 + 0.5) = 84 px per side. If nothing is left over, the default
        // padding stays.
        float gap = displayMetrics.widthPixels - (displayMetrics.density) *  (38 + 54 + 78 + 134);
        if (gap > 0) {
            int value = (int) ((gap / 2) + 0.5);
            findViewById(R.id.rl_step1).setPadding(value, 0, value, 0);
            findViewById(R.id.rl_step2).setPadding(value, 0, value, 0);
            findViewById(R.id.rl_step3).setPadding(value, 0, value, 0);
            findViewById(R.id.rl_step4).setPadding(value, 0, value, 0);
        }

        Car300App carApplication = (Car300App) getApplication();
        if (carApplication.hasDeviceId()) {
            phoneInput.setText(carApplication.getDeviceId());
        }

        // Only the city load shows the loading dialog, but whichever of the three replies arrives
        // first dismisses it through the handler.
        loadTestCities();
        loadArticles();
        loadInspectFee();
    }

    private void loadInspectFee() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the network when an earlier instance has already cached the fees, but
                // still posts MSG_FEES_LOADED so the list gets bound.
                if (inspectFeeList == null) {
                    RestResult result = dataLoader.getInspectFee();
                    // On failure nothing is cached and MSG_FEES_LOADED is not sent, so the next
                    // time this screen opens it fetches again.
                    if (!result.isSuccess()) {
                        handler.obtainMessage(0, "获取收费标准失败").sendToTarget();
                        return;
                    } else {
                        inspectFeeList = (List<InspectFeeInfo>) result.getData();
                    }
                }
                handler.sendEmptyMessage(MSG_FEES_LOADED);
            }
        }).start();
    }

    private void loadArticles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On success the raw data goes to MSG_ARTICLES_LOADED, which casts it to
                // ArrayList<Article> and trims it. On failure the server message is posted as a
                // toast.
                RestResult result = dataLoader.getArticle(1, 2);
                if (result.isSuccess()) {
                    handler.obtainMessage(MSG_ARTICLES_LOADED, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(0, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    private void loadTestCities() {
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Makes the same request as LimitedCityTask, but its code 28 reply only checks the
                // stored city instead of opening the picker.
                RestResult result = dataLoader.getTestCity();
                if (result.isSuccess()) {
                    handler.obtainMessage(28, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(0, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Only a visual cue: orange once a city is shown and the phone text has at least 11
     * characters, grey (text4) otherwise. The button stays clickable either way, and submit runs
     * its own checks.
     */
    public void updateSubmitButton() {
        if (CommonUtils.isNotEmpty(cityView.getText().toString()) &&
                phoneInput.getText().toString().length() >= 11) {
            submitButton.setBackgroundColor(getResources().getColor(R.color.orange));
        } else {
            submitButton.setBackgroundColor(getResources().getColor(R.color.text4));
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.help:
                intent.setClass(this, SimpleWebViewActivity.class);
                intent.putExtra("url", "detect_introduce.html");
                startActivity(intent);
                break;
            case R.id.submit:
                // getCurrentFocus returns null when no view holds focus, so the keyboard is hidden
                // only when some view has it.
                View v = getCurrentFocus();
                if (v != null) {
                    UiHelper.hideKeyboard(v);
                }
                submit();
                break;
            case R.id.story_more:
                intent.setClass(this, ListActivity.class);
                intent.putExtra("type", "inspect");
                startActivity(intent);
                break;
            case R.id.city_list:
                // The dialog stays up until the code 30 or error reply comes back from the pool
                // thread.
                loadingDialog.setMessage("加载城市中");
                loadingDialog.show();
                ThreadPoolUtils.execute(new LimitedCityTask());
                break;
        }
    }

    /**
     * Runs on ThreadPoolUtils rather than on a new Thread. Its code 30 reply opens
     * LimitedCityActivity with the fetched list.
     */
    class LimitedCityTask implements Runnable {
        @Override
        public void run() {
            RestResult result = dataLoader.getTestCity();
            if (result.isSuccess()) {
                handler.obtainMessage(30, result.getData()).sendToTarget();
            } else {
                handler.obtainMessage(0, result.getMessage()).sendToTarget();
            }
        }
    }

    private void submit() {

        // The city is checked first, so when both fields are empty only the city field shakes.
        if (cityView.getText() == null || cityView.getText().length() == 0) {
            showToast("请选择城市");
            UiHelper.shakeView(cityView);
            return;
        }

        // Length alone decides, and any text of 11 or more characters passes.
        if (phoneInput.getText() == null || phoneInput.getText().length() < 11) {
            showToast("请输入11位手机号");
            UiHelper.shakeView(phoneInput);
            return;
        }

        loadingDialog.setMessage("提交中");
        loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read inside the worker thread after validation, so the values sent are the ones
                // present when the thread runs.
                String cityName = cityView.getText().toString();
                HashMap<String, String> params = new HashMap<>();
                // The displayed name is mapped to a city id by Data.getCityID, and the id is sent
                // as text.
                params.put("city", Data.getCityID(cityName) + "");
                params.put("contact_tel", phoneInput.getText().toString());

                // source separates the two ways in: with a car id the request is tagged as coming
                // from the car detail page, and without one it is a plain inspection request.
                if (carId != null) {
                    params.put("car_id", carId);
                    params.put("source", "android_car_detail");
                } else {
                    params.put("source", "android_inspect");
                }

                RestResult result = dataLoader.addInspectCarInfo(params);

                if (result.isSuccess()) {
                    handler.obtainMessage(MSG_SUBMIT_OK).sendToTarget();
                } else {
                    handler.obtainMessage(0, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current city unchanged, and a null cityName extra is ignored
        // too.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CITY:
                    String cityName = data.getStringExtra("cityName");
                    if (cityName != null) {
                        cityView.setText(cityName);
                        updateSubmitButton();
                    }
                    break;
            }
        }
    }
}
