/*
 * Checks that the launcher intent resolves to MainActivity, then starts it through the full
 * lifecycle and checks the pager's four tab titles against both the string resources and the
 * adapter. It then prints every visible text on the first screen and renders the decor view into a
 * PNG under target. Native graphics mode is what lets the draw call produce real pixels rather
 * than a blank bitmap.
 */
package com.valnebex.anpan.longtalkstoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** The README's start command: the launcher entry starts MainActivity; its first screen is printed and saved. */
    @Test
    public void startShowsFourTabs() throws Exception {
        // setPackage limits the query to this app, so found.get(0) is this app's launcher
        // activity; an empty result would throw IndexOutOfBoundsException here.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs work posted during startup so the pager's first page has its views before they are
        // looked up.
        ShadowLooper.idleMainLooper();
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Each title is compared with the string resource and with the adapter, so reordering
        // either one breaks the test.
        String[] titles = {"General", "More", "Log", "Send"};
        int[] ids = {R.string.fragment0_General, R.string.fragment1_More, R.string.fragment2_Log, R.string.fragment3_SendConfirm};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], a.getString(ids[i]));
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        }
        assertTrue(a.findViewById(R.id.Fragment0_button_vibe).isShown());

        View root = a.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        System.out.println("MainActivity first screen:" + shown);
        // The size comes from the decor view measured by setup(); a zero width or height would
        // make createBitmap throw.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk that stops at any view that is not shown, so hidden subtrees add nothing.
     * Each non-empty TextView, buttons included, adds one indented line.
     */
    private static void collectTexts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
