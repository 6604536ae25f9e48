package cn.garrora.zq;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import cn.garrora.zq.ui.WelcomeActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app under Robolectric as a launcher would (the manifest's MAIN/LAUNCHER
 * activity), follows the splash to the first screen after it (on a first launch the welcome pages, then
 * MainActivity) and writes a screenshot of that screen to target/launch.png. Surefire's default includes skip it;
 * run it with: mvn -q test -Dtest=LaunchApp
 * The backend's replacement (ZQServer) runs in-process on a free port meanwhile; zq.server points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Rule
    public final Screens.Backend backend = new Screens.Backend();

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertNotNull("no MAIN/LAUNCHER activity for " + pkg, launch);
        Activity activity = Screens.open(launch);
        // The splash hands on after its delay: WelcomeActivity on a first launch, whose last
        // page's button opens MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity = Screens.next(activity);
        if (activity instanceof WelcomeActivity) {
            ((ViewPager) activity.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(2);
            ArrayList<View> start = new ArrayList<View>();
            activity.getWindow().getDecorView().findViewsWithText(start, activity.getString(R.string.lay_start_now),
                    View.FIND_VIEWS_WITH_TEXT);
            start.get(0).performClick();
            activity = Screens.next(activity);
        }
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Class<?> cls = activity.getClass();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + cls.getName() + " in " + RuntimeEnvironment.getApplication().getClass().getName()
                + "; screenshot: " + png.getAbsolutePath());
    }
}
