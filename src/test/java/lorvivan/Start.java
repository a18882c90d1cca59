/*
 * Launches the first screen, then in each round idles 1.5 s of real time and draws the current
 * activity's window into a PNG named by step and class. It then moves on to the activity that
 * screen started. The loop ends after five screens or as soon as no activity was started.
 */
package lorvivan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import lorvivan.activity.LaunchActivity;

/**
 * The start command (README): `mvn test -Dtest=Start [-Dflavor=ostad]`. Starts the server stand-in,
 * launches LaunchActivity as the phone would, follows each screen it opens and writes a PNG of
 * each under the build folder's screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in at " + TestSupport.base());
        // The screens system property overrides the folder; otherwise each flavor writes into its
        // own folder.
        File dir = new File(System.getProperty("screens", "target/" + BuildConfig.FLAVOR + "/screens"));
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        for (int n = 1; activity != null && n <= 5; n++) {
            // 1500 ms gives answers and images time to arrive and be shown before drawing.
            TestSupport.idle(1500);
            shoot(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            activity = TestSupport.next();
        }
    }

    static void shoot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view, which the 360x640 dp xhdpi config makes
        // 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
