package com.draravan.cfpapp.views.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.draravan.cfpapp.DraraVan;
import com.draravan.cfpapp.R;
import com.draravan.cfpapp.SampleData;
import com.draravan.cfpapp.StartApp;
import com.draravan.cfpapp.custom.CFPBottomSheetBehavior;
import com.draravan.cfpapp.custom.CFPTabLayout;
import com.draravan.cfpapp.custom.PanZoomImageView;
import com.draravan.cfpapp.provider.ActiveFairAccessor;
import com.draravan.cfpapp.provider.SpDataStore;
import com.draravan.cfpapp.views.MainNavigationActivity;
import com.draravan.cfpapp.views.roleSelection.Role;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the app started on the sample fair, its screens drawn frame by frame as a device
 * would (the map's animations advance only while it is drawn, in real time).
 */
public final class MapScreen {

    public final MainNavigationActivity activity;

    private MapScreen(MainNavigationActivity activity) {
        this.activity = activity;
    }

    /** The student's sample fair synced; with firstZoomDone the map opens without its first zoom. */
    public static void sampleFair(boolean firstZoomDone) throws Exception {
        SampleData.holdTasks();
        SampleData.selectFair(Role.STUDENT, SampleData.CURRENT_FAIR);
        SpDataStore.getInstance(DraraVan.getAppContext()).setFirstZoomDone(firstZoomDone, ActiveFairAccessor.getInstance().getAppId());
    }

    /** Starts the app from the launcher. */
    public static MapScreen start() throws Exception {
        return new MapScreen((MainNavigationActivity) StartApp.launch());
    }

    /** Starts the app from the launcher and opens its map tab. */
    public static MapScreen openMap() throws Exception {
        MapScreen screen = start();
        screen.selectTab(R.string.dashboard_floor_plan_button_text);
        return screen;
    }

    public void selectTab(int titleId) {
        CFPTabLayout tabs = activity.findViewById(R.id.navigationBarLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(titleId).contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        frames(5);
    }

    /** Runs the app's work and draws the window, n times 100 ms. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            SampleData.drain();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            draw();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Draws frames until the condition holds (at most about 6 s of animation). */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        return condition.getAsBoolean();
    }

    public Bitmap draw() {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The map on screen. */
    public PanZoomImageView map() {
        return onScreen(PanZoomImageView.class, View.NO_ID);
    }

    /** The first view of that type (and id, unless NO_ID) that can be seen on screen. */
    public <T extends View> T onScreen(Class<T> type, int id) {
        return find(activity.getWindow().getDecorView(), type, id);
    }

    private static <T extends View> T find(View view, Class<T> type, int id) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (type.isInstance(view) && (id == View.NO_ID || view.getId() == id)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Where an image pixel of the map on screen lies in the window. */
    public PointF onScreen(float sourceX, float sourceY) {
        PointF point = map().sourceToViewCoord(sourceX, sourceY);
        int[] location = new int[2];
        map().getLocationInWindow(location);
        return new PointF(point.x + location[0], point.y + location[1]);
    }

    /** The colour drawn at an image pixel of the map on screen. */
    public int colourAt(float sourceX, float sourceY) {
        PointF point = onScreen(sourceX, sourceY);
        return draw().getPixel((int) point.x, (int) point.y);
    }

    /** A finger's tap on the map at an image pixel, then time for the tap to be told from a double tap. */
    public void tap(float sourceX, float sourceY) {
        PointF point = map().sourceToViewCoord(sourceX, sourceY);
        touch(point.x, point.y);
        frames(5);
    }

    public void touch(float x, float y) {
        long time = SystemClock.uptimeMillis();
        map().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        map().dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    public View sheet() {
        return activity.findViewById(R.id.companyDetailsBottomSheet);
    }

    public int sheetState() {
        return CFPBottomSheetBehavior.from(sheet()).getState();
    }

    /** The company name in the sheet's collapsed header. */
    public String sheetCompany() {
        return ((TextView) sheet().findViewById(R.id.bottomSheetCollapsedCompanyView)
                .findViewById(R.id.companyDetailsCompanyNameData)).getText().toString();
    }

    /** Leaves the app as Android does, so nothing of it answers the next test's events. */
    public void close() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }
}
