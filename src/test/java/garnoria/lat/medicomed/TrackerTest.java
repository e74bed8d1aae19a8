/*
 * Robolectric tests that drive the tracker service through a shared AppHost and check what it
 * leaves behind. Each test starts from a freshly opened host, in which tracking and the fused
 * provider are already running, as the first test asserts. Fixes come in two ways: through
 * host.fix, or by setting the shadow LocationManager's last known GPS location and then calling a
 * revisa sub directly. Results are read from several places: the GPS requests the shadow holds,
 * row counts through subs._kmt, the foreground notification, the scheduled alarms and the log.
 */
package garnoria.lat.medicomed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import anywheresoftware.b4a.gps.LocationWrapper;
import uk.co.martinpearman.b4a.fusedlocationprovider.FusedLocationProviderWrapper;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
	AppHost host;
	LocationManager lm;

	@Before
	public void start() throws Exception {
		host = new AppHost().open(true);
		lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Lists the GPS requests currently registered with the shadow LocationManager. An empty list
	 * means the tracker has removed its updates.
	 */
	List<LocationRequest> requests() {
		return shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER);
	}

	/**
	 * The try-with-resources block closes the cursor after counting, so repeated counts within one
	 * test do not leak cursors.
	 */
	static int rows(String sql) {
		try (Cursor c = subs._kmt.ExecQuery(sql)) {
			return c.getCount();
		}
	}

	/** Metres north of the reference point. */
	static Location at(double metresNorth, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(19.4326 + metresNorth / 111195.0);
		l.setLongitude(-99.1332);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Sets the reference point directly on the wrapper, without going through any tracker sub, so
	 * the next distance check measures from this location.
	 */
	void reference(Location l) {
		tracker._uugcoords = new LocationWrapper();
		tracker._uugcoords.setObject(l);
	}

	@Test
	public void startRequestsUpdatesShowsNotificationAndSetsAlarm() throws Exception {
		assertTrue(tracker._flpstarted && tracker._tracking);
		LocationRequest r = requests().get(0);
		assertEquals(10000, r.getIntervalMillis());
		assertEquals(5000, r.getMinUpdateIntervalMillis());
		assertEquals(50f, r.getMinUpdateDistanceMeters(), 0);
		assertEquals(LocationRequest.QUALITY_HIGH_ACCURACY, r.getQuality());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		assertEquals(tracker._nid, shadowOf(tracker.mostCurrent).getLastForegroundNotificationId());
		Notification n = shadowOf(tracker.mostCurrent).getLastForegroundNotification();
		assertEquals("...", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(System.currentTimeMillis() + 300000, alarm.getTriggerAtMs(), 60000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(tracker.tracker_BR.class.getName(), fired.getComponent().getClassName());
		new tracker.tracker_BR().onReceive(host.app, fired);
		Intent again = shadowOf(host.app).getNextStartedService();
		assertEquals(tracker.class.getName(), again.getComponent().getClassName());
		assertEquals(fired.getComponent(), ((Intent) again.getParcelableExtra("b4a_internal_intent")).getComponent());
	}

	@Test
	public void eachFixReachesMainPageHistGpsAndRoute() throws Exception {
		// The two fixes are 0.001 degrees apart, about 111 m north. The main page and HIST_GPS
		// must hold only the newer fix. The decompressed route lists the newest line first, and
		// each line starts with a newline.
		host.fix(19.4326, -99.1332, 5);
		host.fix(19.4336, -99.1332, 5);
		b4xmainpage page = b4xpages._mainpage(tracker.processBA);
		assertEquals("19.4336", page._lat_gps);
		assertEquals("-99.1332", page._lon_gps);
		try (Cursor c = page._skmt.ExecQuery("select HGLAT from HIST_GPS")) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("19.4336", c.getString(0));
		}
		String route = subs._decompress(tracker.processBA, subs._dameruta(tracker.processBA, "1", "RUTA_GPS"));
		assertTrue(route, route.startsWith("\n19.4336,-99.1332,") && route.contains("\n19.4326,-99.1332,"));
	}

	@Test
	public void revisaUUGStoresFarPreciseFixesAndAlwaysMovesReference() throws Exception {
		int before = rows("select * from RUTA_GPS");
		reference(at(0, 5));
		Location far = at(45, 10);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, far);
		tracker._revisauug();
		assertEquals(before + 1, rows("select * from RUTA_GPS"));
		assertEquals(far.getLatitude(), tracker._uugcoords.getLatitude(), 0);

		Location imprecise = at(90, 35);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, imprecise);
		tracker._revisauug();
		assertEquals(before + 1, rows("select * from RUTA_GPS"));
		assertEquals(imprecise.getLatitude(), tracker._uugcoords.getLatitude(), 0);

		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(135, 10));
		subs._revisauug(tracker.processBA);
		assertEquals(before + 2, rows("select * from RUTA_GPS"));
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(165, 10));
		subs._revisauug(tracker.processBA);
		assertEquals(before + 2, rows("select * from RUTA_GPS"));
	}

	@Test
	public void revisaUUGStartsTheProviderWhenNotConnected() throws Exception {
		tracker._flp.RemoveLocationUpdates();
		tracker._flp.Initialize(tracker.processBA, "flp");
		tracker._revisauug();
		assertTrue(requests().isEmpty());
		tracker._flp.Connect();
		host.idle(500);
		assertEquals(1, requests().size());
	}

	@Test
	public void revisaFLPReportsNoErrorsOrRestartsOrReinitializes() throws Exception {
		host.fix(19.4326, -99.1332, 5);
		ShadowLog.clear();
		tracker._revisaflp();
		assertTrue(AppHost.logged(" +++ +++ Sin errores en FLP"));
		assertEquals(0, rows("select * from bitacora"));

		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(1000, 5));
		ShadowLog.clear();
		tracker._revisaflp();
		assertFalse(AppHost.logged("Sin errores"));
		assertEquals(1, rows("select * from bitacora where texto like '%No se esta actualizando%'"));
		assertEquals(tracker.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());

		tracker._flp = new FusedLocationProviderWrapper();
		tracker._revisaflp();
		assertTrue(tracker._flp.IsInitialized());
		assertEquals(1, rows("select * from bitacora where texto like '%No esta inicializado%'"));
		assertEquals(1, rows("select * from bitacora where texto like '%No esta conectado%'"));
	}

	@Test
	public void subsRevisaFLPReconnectsThroughTheTracker() throws Exception {
		tracker._flp.RemoveLocationUpdates();
		tracker._flp.Initialize(tracker.processBA, "flp");
		subs._revisaflp(tracker.processBA);
		assertEquals(1, rows("select * from bitacora where texto like '%No esta conectado%'"));
		tracker._flp.Connect();
		host.idle(500);
		assertEquals(1, requests().size());
	}

	@Test
	public void startFLPSmallLogsLastFixAndEndsAfterTwoFixes() throws Exception {
		host.fix(19.4326, -99.1332, 5);
		ShadowLog.clear();
		tracker._startflpsmall();
		assertTrue(AppHost.logged("Mandamos UUC"));
		LocationRequest r = requests().get(0);
		assertEquals(2000, r.getIntervalMillis());
		assertEquals(0f, r.getMinUpdateDistanceMeters(), 0);
		host.fix(19.4326, -99.1332, 5);
		host.fix(19.4326, -99.1332, 5);
		assertTrue(requests().isEmpty());
	}

	@Test
	public void destroyRemovesUpdatesAndReleasesWakeLock() {
		host.destroy(tracker.class);
		assertTrue(requests().isEmpty());
		assertFalse(tracker._flpstarted || tracker._tracking);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
