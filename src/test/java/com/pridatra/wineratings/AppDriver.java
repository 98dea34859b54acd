package com.pridatra.wineratings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and lets the stub servers' answers arrive.
 */
public class AppDriver {

    public static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    }

    /**
     * Shows a tab as a tap on it would and returns its screen.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ContentFragment> T showTab(MainActivity activity, int index) {
        activity.getViewPager().setCurrentItem(index);
        settle();
        return (T) activity.getCurrentScreen();
    }

    public static Fragment overlay(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.overlay);
    }

    /**
     * Buys the subscription as a user does: a purchase placed in the billing stand-in (test code
     * only), then Purchase on the paywall that the Profile tab shows.
     */
    public static void subscribe(MainActivity activity) {
        BillingClient.testPurchases.add(new Purchase("com.pridatra.wineratings.monthly",
                "token-" + System.nanoTime(), System.currentTimeMillis(), true));
        int tab = activity.getViewPager().getCurrentItem();
        showTab(activity, MainActivity.PROFILE_TAB);
        overlay(activity).getView().findViewById(R.id.purchase).performClick();
        settle();
        showTab(activity, tab);
    }

    /**
     * Runs the main looper until background calls to the stubs have answered (or 10 s pass).
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 700) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static File screenshot(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
