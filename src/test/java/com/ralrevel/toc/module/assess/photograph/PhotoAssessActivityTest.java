/*
 * Drives the photo valuation flow screen by screen under Robolectric. The photo screen's camera
 * tap leads to the identify screen. Its album tap is answered with a generated PNG whose path is
 * added to AlbumLoader's path list. The identify screen's OK result is handed back to the photo
 * screen, which then starts the result screen. Each later screen is built from the intent the step
 * before it started, so the steps only work in this order. The second test builds the result
 * screen directly and checks what its sell-car button passes on after a city pick.
 */
package com.ralrevel.toc.module.assess.photograph;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.SellCarActivity;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.comstoncamera.AlbumLoader;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.Data;
import com.privetor.data.SellCarInfo;
import com.ralrevel.toc.module.search.CarIdentifyActivity;
import com.ralrevel.toc.util.PrefsUtil;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A car photo from the album is identified, its series' models are valued (in the city picked), one opens its report. */
@RunWith(AppTestRunner.class)
public class PhotoAssessActivityTest {

    @Test
    public void aPhotoFromTheAlbumIsIdentifiedAndItsModelsValued() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted before any screen opens, since the camera and
        // album steps both come later in the same run.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opening by route name goes through the app's route table; the class argument is the
        // screen type the route is expected to open.
        PhotoAssessActivity photo = ValuationPages.openRoute("identify_car_by_photo", PhotoAssessActivity.class);

        photo.findViewById(R.id.iv_camera).performClick();
        // The intent the camera tap started is kept because it does two jobs: it builds the
        // identify screen here, and it is the request that its result is delivered against further
        // down.
        Intent identify = ValuationPages.next(CarIdentifyActivity.class);
        CarIdentifyActivity camera = Robolectric.buildActivity(CarIdentifyActivity.class, identify).setup().get();

        // The user picks a picture in the album page.
        camera.findViewById(R.id.album).performClick();
        // The album screen is never built; its intent only serves as the request key for
        // receiveResult, and the pick is simulated by the file and path-list steps that follow.
        Intent album = ValuationPages.next(com.privetor.activity.comstoncamera.AlbumDetailActivity.class);
        // A 64x48 red bitmap is written as a full-quality PNG into the cache dir, so a real image
        // file exists at the path handed to the loader.
        File picture = new File(app.getCacheDir(), "car.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent sent below carries no extras, so the only place the picked picture is
        // known is this path added to the loader's shared list.
        AlbumLoader.getInstance(app).getAllPaths().add(picture.getPath());
        shadowOf(camera).receiveResult(album, Activity.RESULT_OK, new Intent());
        // The identify screen finishes some time after receiving the album result, so its result
        // code is read only once isFinishing turns true.
        ValuationPages.await(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // The identify screen's own result intent is passed on unchanged, so the photo screen
        // receives exactly what the identify screen returned.
        shadowOf(photo).receiveResult(identify, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent next = ValuationPages.next(PhotoAssessResultActivity.class);
        PhotoAssessResultActivity result = Robolectric.buildActivity(PhotoAssessResultActivity.class, next).setup().get();
        RecyclerView models = result.findViewById(R.id.recycler_view);
        // Both conditions are needed: an item count above zero does not mean rows are laid out,
        // and getChildAt(0) is used on this list at the end.
        waitFor(() -> models.getAdapter().getItemCount() > 0 && models.getChildCount() > 0);
        assertTrue(((TextView) result.findViewById(R.id.tv_price)).getText().toString().endsWith("万"));

        // In another city the price is the one the page shows when opened there.
        result.findViewById(R.id.tv_city).performClick();
        // Idling the main looper runs whatever the city tap queued, so that the city-list intent
        // is there for next to fetch.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(result).receiveResult(ValuationPages.next(GetAllCityActivity.class), Activity.RESULT_OK, new Intent().putExtra("cityName", "长春"));
        // The same city is written to the home-city preference, so the screen built next opens in
        // it. That screen is the price the comparison is made against.
        PrefsUtil.put(app, "HomeLeftTopCityName", "长春");
        // Reusing the intent next means both result screens value the same identified series, and
        // only the city differs between them.
        PhotoAssessResultActivity there = Robolectric.buildActivity(PhotoAssessResultActivity.class, next).setup().get();
        TextView price = there.findViewById(R.id.tv_price);
        // The wait ends only once the fresh screen has a price and it equals the one the first
        // screen now shows. Both prices therefore have to have loaded.
        waitFor(() -> price.length() > 0 && price.getText().toString().equals(((TextView) result.findViewById(R.id.tv_price)).getText().toString()));

        models.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent report = ValuationPages.next(NewAssessResultActivity.class);
        assertEquals("photoAssess", report.getStringExtra("from"));
        BaseAssessInfo info = (BaseAssessInfo) report.getSerializableExtra("assessInfo");
        assertEquals(((TextView) models.getChildAt(0).findViewById(R.id.tv_model_name)).getText().toString(), info.getModelName());
    }

    /** After another city is picked, the sell-car button hands on that city's id and province with its name. */
    @Test
    public void theSellCarButtonCarriesThePickedCity() {
        Application app = RuntimeEnvironment.getApplication();
        // The home city starts as 北京, so that picking 长春 is a real change of city.
        PrefsUtil.put(app, "HomeLeftTopCityName", "北京");
        PhotoAssessResultActivity result = Robolectric.buildActivity(PhotoAssessResultActivity.class,
                new Intent(app, PhotoAssessResultActivity.class)).setup().get();
        result.findViewById(R.id.tv_city).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(result).receiveResult(ValuationPages.next(GetAllCityActivity.class), Activity.RESULT_OK, new Intent().putExtra("cityName", "长春"));

        result.findViewById(R.id.tv_sell_car).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SellCarInfo info = (SellCarInfo) ValuationPages.next(SellCarActivity.class).getSerializableExtra("sellCarInfo");
        assertEquals("长春", info.getCityName());
        // The expected id and province are looked up from the name through Data itself, so the
        // check holds whatever ids that data carries.
        assertEquals(Data.getCityID("长春"), info.getCityId());
        assertEquals(Data.getCityProvinceID(Data.getCityID("长春")), info.getProvId());
    }
}
