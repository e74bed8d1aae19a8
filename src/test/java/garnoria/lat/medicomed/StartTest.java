/*
 * Checks what opening the app with location granted leaves behind: kmt.db and errorLog.db in
 * starter's _ruta folder with their tables, and the tracker running in the foreground with a
 * notification titled Sanitrack.
 */
package garnoria.lat.medicomed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static Set<String> tables(String file) {
		Set<String> names = new HashSet<>();
		// Opened read-only, so listing the tables cannot change the app's files.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new java.io.File(starter._ruta, file).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
			while (c.moveToNext())
				names.add(c.getString(0));
		}
		db.close();
		return names;
	}

	@Test
	public void mainThenStarterThenTrackerLeaveDatabasesAndForegroundNotification() throws Exception {
		new AppHost().open(true);
		// containsAll lets the database hold more tables than the ones listed.
		assertTrue(tables("kmt.db").containsAll(Set.of("RUTA_GPS", "bitacora", "PEDIDO_INICIO_FINAL", "PEDIDO", "CUENTAA")));
		assertTrue(tables("errorLog.db").contains("errores"));
		// tracker.mostCurrent is the running tracker instance; its foreground notification proves
		// it was started in the foreground.
		Notification n = shadowOf(tracker.mostCurrent).getLastForegroundNotification();
		assertEquals("Sanitrack", n.extras.getString(Notification.EXTRA_TITLE));
	}
}
