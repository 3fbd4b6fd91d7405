/*
 * Runs the app's launcher activity under Robolectric and pumps the main looper until some visible
 * ListView or RecyclerView holds items. It then renders the window to a PNG file named by
 * elmetec.png. The elmetec.server property must be set before anything starts. If no items appear
 * within 20 seconds, it throws and writes no image.
 */
package com.elmetec.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's host harness (not a test of its own): starts the manifest's launcher activity against
 * the backend stand-in named by -Delmetec.server, waits for the library tab's content and writes
 * the screen to the PNG named by -Delmetec.png (default home.png). Run by start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        if (System.getProperty("elmetec.server") == null) {
            throw new IllegalStateException("-Delmetec.server must point at the stand-in");
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup drives the activity through create, start and resume so that its views are laid
        // out.
        Activity activity = Robolectric.buildActivity(home, launcher).setup().get();
        View content = activity.findViewById(android.R.id.content);
        long end = System.currentTimeMillis() + 20000;
        while (!hasItems(content) && System.currentTimeMillis() < end) {
            // Idling the main looper runs work posted by background loads. The short sleep gives
            // those threads time to post.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs any work posted during the last sleep.
        ShadowLooper.idleMainLooper();
        if (!hasItems(content)) {
            throw new IllegalStateException("the library tab showed no content from " + System.getProperty("elmetec.server"));
        }
        View decor = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xhdpi, so the decor bitmap is about 720x1280
        // px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's native graphics mode makes this call draw real pixels into the bitmap.
        decor.draw(new Canvas(bitmap));
        String png = System.getProperty("elmetec.png", "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen written to " + png);
    }

    /** 可见的列表中已有条目 */
    private static boolean hasItems(View view) {
        // Invisible or gone subtrees are skipped, so a list on a hidden tab does not count.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Header and footer rows are subtracted, so a list holding only those counts as empty.
            if (list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0) {
                return true;
            }
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return true;
        }
        // The depth-first search stops at the first match.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasItems(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
