package cn.garrora.zq;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import cn.garrora.util.Md5Utils;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.server.ZQServer;
import cn.garrora.zq.ui.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.dalvitec.support.util.YiPrefsKeeper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: opens screens as the app hands them on and waits for the replies of the in-process
 * ZQServer, which FinalHttp delivers through the main looper.
 */
public final class Screens {

	private Screens() {
	}

	/** Starts the in-process ZQServer before each test and stops it after. */
	public static class Backend extends ExternalResource {
		public ZQServer server;

		@Override
		protected void before() throws IOException {
			server = ZQServer.start();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds or thirty seconds pass (a loaded CI machine is slow); returns the condition. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Creates the service that the app's start asked for first (Robolectric only records startService). */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T startedService() throws ClassNotFoundException {
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Class<T> cls = (Class<T>) Class.forName(start.getComponent().getClassName());
		return Robolectric.buildService(cls, start).create().get();
	}

	/** Opens the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Registers the phone with the password over the server's HTTP API, as the register screen does, and
	 * sets the given fields of the new user's record; returns the uid.
	 */
	public static String signUp(ZQServer server, String phone, String password, Object... fields) throws Exception {
		read(server.base() + "/server/sendmsg.jsp?mtype=0&phone=" + phone);
		read(server.base() + "/server/user/userregister.jsp?uname=" + phone + "&pwd=" + Md5Utils.md5Hex(password)
				+ "&smscode=" + server.smsCode(phone, 0));
		for (ZQServer.Rec user : server.users.values()) {
			if (user.s("uname").equals(phone)) {
				user.set(fields);
				return user.s("uid");
			}
		}
		throw new AssertionError("registering " + phone + " failed");
	}

	/**
	 * Signs the phone up, then logs in through LoginActivity as a user would; returns the uid. The
	 * MainActivity that the login opens is taken off the started list.
	 */
	public static String logIn(ZQServer server, String phone, String password) throws Exception {
		signUp(server, phone, password);
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = open(new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.userNameEdit)).setText(phone);
		((EditText) login.findViewById(R.id.pwdEdit)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
		if (!idleUntil(() -> UserAccount.isLoggedIn(app))) {
			throw new AssertionError("login of " + phone + " failed");
		}
		shadowOf(login).getNextStartedActivity(); // MainActivity, which the login opens
		return UserAccount.getCurrent(app).getUid();
	}

	/**
	 * Starts the service that the app's start asked for, logs in through LoginActivity (logIn) and waits
	 * for the SDK's login with the same account, as the X screens need; returns the uid.
	 */
	public static String logInWithSdk(ZQServer server, String phone, String password) throws Exception {
		startedService();
		String uid = logIn(server, phone, password);
		if (!idleUntil(ZQXmppSDK.getInstance()::isAuthed)) {
			throw new AssertionError("the SDK's login of " + phone + " failed");
		}
		return uid;
	}

	/** Stores the picture store's settings that the splash fetches from the server (alconfig). */
	public static void useOss(ZQServer server) {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig config = AppConfig.getInstance(app);
		config.setBucket("zq");
		config.setAccessKey("zq-access");
		config.setSecretKey("zq-secret");
		config.setDataCenter(server.base() + "/oss/");
		config.setThumbnailCenter(server.base() + "/oss/");
		YiPrefsKeeper.write(app, config);
	}

	/**
	 * Puts the phone at the place, with the location permission granted. The location client stops
	 * 200 ms after a report (a login asks for one), so the clock runs on a second first.
	 */
	public static void locateAt(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Reads the URL to the end, as a GET call of the app would. */
	public static void read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
	}
}
