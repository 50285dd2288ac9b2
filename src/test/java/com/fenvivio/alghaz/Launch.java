/*
 * Starts the app the way the launcher would, without naming the activity class in the test. It
 * asks the package manager which activity answers the MAIN/LAUNCHER intent, loads that class by
 * name and runs it through Robolectric. It prints the texts on the screen and on any dialog still
 * showing, then draws the decor view into a bitmap and writes it out as PNG.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: as the launcher does, resolves the MAIN/LAUNCHER activity from the manifest, starts
 * it, prints the texts on its screen and on the dialog it opens, and saves the screen as
 * target/screen.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Fails with ClassCastException if the manifest's launcher entry is not an Activity
        // subclass.
        Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        main.setClassName(pkg, ri.activityInfo.name);
        Activity a = Robolectric.buildActivity(cls, main).setup().get();

        View screen = a.getWindow().getDecorView();
        System.out.println("== " + ri.activityInfo.name);
        Play.texts(screen).forEach(System.out::println);
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is printed; a dismissed one is skipped.
        if (d != null && d.isShowing()) {
            System.out.println("== dialog");
            Play.texts(d.getWindow().getDecorView()).forEach(System.out::println);
        }

        // Native graphics mode makes this drawing produce real pixels, and the bitmap takes the
        // decor view's laid-out size.
        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/screen.png");
    }
}
