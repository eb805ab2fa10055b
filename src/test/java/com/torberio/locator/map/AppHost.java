package com.torberio.locator.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServices;

/**
 * Plays the host's part for tests and the start: the service stand-ins on 127.0.0.1, the device's
 * location, the launch of the launcher activity, the geofence service that the app binds and
 * starts, and the main looper running while real background work goes on.
 */
class AppHost extends ExternalResource {
	private static StandInServices services;
	ActivityController<ViewPagerActivity> controller;
	ServiceController<GeofenceService> geofence;
	private int startId;
	/** Exceptions that leave the main looper go to the default handler, as on a device. */
	boolean asAndroid;

	@Override
	protected void before() throws IOException {
		String log = System.getProperty("app.log", "target/app.log");
		new File(log).getParentFile().mkdirs();
		// the log of this run alone
		ShadowLog.stream = new PrintStream(new FileOutputStream(log, services != null), true);
		if (services == null) {
			services = StandInServices.start(Paths.get(System.getProperty("stubs.data", "stubs/data/stations.json")));
			services.pointAppAt();
		}
		resetAppSingletons();
		// the device's clock shows the time of day
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// frames come as the clock advances, so that a spinner that turns until its load ends
		// does not hold the looper
		ShadowChoreographer.setPaused(true);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Puts the device at the given position, as its GPS reports it. */
	void locate(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	/** Starts the app as the launcher does, with the geofence service ready to bind. */
	ViewPagerActivity launch() {
		geofence = Robolectric.buildService(GeofenceService.class).create();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), GeofenceService.class), geofence.get().onBind(null));
		controller = Robolectric.buildActivity(ViewPagerActivity.class).setup();
		run(500);
		return controller.get();
	}

	/** Runs the main looper, with started services delivered, for about the given time. */
	void run(long millis) {
		waitUntil(() -> false, millis);
	}

	/** Runs as run does until the condition holds; returns whether it did. */
	boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
		// the clock in here is the looper's, so time is counted in steps of 25 ms real sleep
		for (long step = 0; step * 25 < timeoutMillis; step++) {
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			} catch (RuntimeException uncaught) {
				if (!asAndroid || Thread.getDefaultUncaughtExceptionHandler() == null) {
					throw uncaught;
				}
				// what Android's runtime does with an exception that leaves the main thread
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), uncaught);
			}
			Intent started;
			while ((started = shadowOf(app()).getNextStartedService()) != null) {
				// bindService is recorded among the started services too; a bind carries no extras
				if (geofence != null && started.getExtras() != null
						&& GeofenceService.class.getName().equals(started.getComponent().getClassName())) {
					geofence.withIntent(started).startCommand(0, ++startId);
				}
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	@Override
	protected void after() {
		stop();
	}

	/**
	 * Lets the test's background tasks end and hands their results on here, so that none reaches
	 * the next test; then ends the geofence service's waiting thread, so that it outlives no test.
	 */
	void stop() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle(), 20000);
		if (geofence != null) {
			// the service's queue ends, then the task that waits
			geofence.destroy();
			geofence.get().stopGeofenceTask();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().startsWith("IntentService[")) {
					t.interrupt();
				}
			}
		}
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	static GoogleMap mapOf(BaseMapFragment fragment) {
		return fragment.map;
	}

	/** Draws what the window shows into a PNG. */
	static File screenshot(ViewPagerActivity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/**
	 * The app keeps singletons in static fields, which outlive a Robolectric test: every
	 * non-final static field of the app's classes but strings goes back to its empty value.
	 */
	static void resetAppSingletons() throws IOException {
		Path classes = Paths.get("target/classes");
		List<String> names = new ArrayList<String>();
		try (Stream<Path> files = Files.walk(classes.resolve("com/torberio/locator"))) {
			files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
				String name = classes.relativize(p).toString();
				names.add(name.substring(0, name.length() - 6).replace('/', '.'));
			});
		}
		for (String name : names) {
			try {
				Class<?> type = Class.forName(name, false, AppHost.class.getClassLoader());
				if (type == App.class || type.getName().endsWith(".R") || type.getName().contains(".R$")) {
					continue;
				}
				for (Field field : type.getDeclaredFields()) {
					int mod = field.getModifiers();
					Class<?> t = field.getType();
					if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || t == String.class || field.isSynthetic()) {
						continue;
					}
					field.setAccessible(true);
					if (t == int.class) field.setInt(null, 0);
					else if (t == double.class) field.setDouble(null, 0);
					else if (t == boolean.class) field.setBoolean(null, false);
					else if (t == List.class) field.set(null, new ArrayList<Object>());
					else if (!t.isPrimitive()) field.set(null, null);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(name, e);
			}
		}
	}
}
