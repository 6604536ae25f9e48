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
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.WelcomeActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    private static ZQServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ZQServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        System.out.println("Opening " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertNotNull("no MAIN/LAUNCHER activity for " + pkg, launch);
        Activity activity = open(launch);
        // The splash hands on after its delay: WelcomeActivity on a first launch, whose last
        // page's button opens MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity = open(shadowOf(activity).getNextStartedActivity());
        if (activity instanceof WelcomeActivity) {
            ((ViewPager) activity.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(2);
            ArrayList<View> start = new ArrayList<View>();
            activity.getWindow().getDecorView().findViewsWithText(start, activity.getString(R.string.lay_start_now),
                    View.FIND_VIEWS_WITH_TEXT);
            start.get(0).performClick();
            activity = open(shadowOf(activity).getNextStartedActivity());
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
