/*
 * Exercises the subs helpers in a freshly opened app with location granted: database upkeep and
 * trimming, route storage, the GPS file, error export, JSON and compression, date stamps, look-ups
 * with fallbacks, notifications, view placement, database copy, APK install and page recording.
 * Results are read back through the main page's kmt.db handle, subs' _kmt and _errorlog handles,
 * toasts, the B4A log and the shadow application.
 */
package garnoria.lat.medicomed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ProgressBarWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

@RunWith(RobolectricTestRunner.class)
public class SubsTest {
	AppHost host;
	BA ba;
	SQL page;

	@Before
	public void start() throws Exception {
		// A new AppHost per test resets the process statics, so each test starts from an empty
		// database and new globals.
		host = new AppHost().open(true);
		ba = main.processBA;
		page = b4xpages._mainpage(ba)._skmt;
	}

	/**
	 * First column of the first row, or null when the query finds no rows.
	 */
	static String one(SQL db, String sql) {
		try (Cursor c = db.ExecQuery(sql)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Built in local time, as _fechakmt formats; 10:30:15 appears as the trailing 103015 of the
	 * stamp.
	 */
	static final long TICKS = new GregorianCalendar(2025, Calendar.DECEMBER, 16, 10, 30, 15).getTimeInMillis();

	@Test
	public void upkeepAddsMissingColumnsOnce() throws Exception {
		subs._revisabd(ba);
		subs._agregacolumna(ba, "NOVENTA", "NV_EXTRA", "TEXT");
		// The second call finds the column and adds nothing.
		subs._agregacolumna(ba, "NOVENTA", "NV_EXTRA", "TEXT");
		// The count of 4 takes in NV_EXTRA just once.
		assertEquals("4", one(page, "select count(*) from pragma_table_info('NOVENTA') where name like 'NV_%' and name <> 'NV_CLIENTE'"));
		assertEquals("3", one(page, "select count(*) from pragma_table_info('PEDIDO_CLIENTE') where name in ('PC_ENVIO_OK', 'PC_TIEMPO_TIENDA', 'PC_FACTURA')"));
		assertEquals("1", one(page, "select count(*) from pragma_table_info('CLIENTES_NUEVOS') where name = 'CN_BANDERA'"));
	}

	@Test
	public void logAndErrorTablesAreWrittenTrimmedAndCleared() throws Exception {
		subs._log2db(ba, "hola");
		assertEquals("hola", one(subs._kmt, "select texto from bitacora where fecha >= " + subs._fechainiciohoy(ba)));
		subs._borralogdb(ba);
		assertEquals("0", one(subs._kmt, "select count(*) from bitacora"));
		// Inserts 650 rows with fecha 1 to 650.
		subs._kmt.ExecNonQuery("with recursive n(i) as (select 1 union all select i + 1 from n where i < 650) insert into bitacora select i, 'x' from n");
		subs._borraarribade600renglonesbitacora(ba);
		// 650 - 599 = 51 of the oldest rows are removed, so the lowest fecha left is 52.
		assertEquals("599|52", one(subs._kmt, "select count(*) || '|' || min(fecha) from bitacora"));
		subs._errorlog.ExecNonQuery("with recursive n(i) as (select 1 union all select i + 1 from n where i < 120) insert into errores select i, 'x' from n");
		subs._borraarribade100errores(ba);
		// Of 120 rows, the oldest 21 are removed, leaving 99 from fecha 22.
		assertEquals("99|22", one(subs._errorlog, "select count(*) || '|' || min(fecha) from errores"));
		subs._deleteerrorlog_db(ba);
		assertEquals("BD Errores Borrada", ShadowToast.getTextOfLatestToast());
		subs._insertarenglonespruebaenerrorlog(ba);
		// After the error database is deleted, the helper writes 50 test rows.
		assertEquals("50", one(subs._errorlog, "select count(*) from errores"));
		subs._guardainfoenbd(ba, "19.1|-99.2|251216103015");
		subs._deletegps_db(ba);
		assertEquals("0", one(subs._kmt, "select count(*) from RUTA_GPS"));
		assertEquals("Borramos BD Coords GPS", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeIsStoredAndReturnedNewestFirst() throws Exception {
		String today = subs._fechakmt(ba, BA.NumberToString(DateTime.getNow()));
		// 30 hours ago always falls before the start of today yet within 48 hours.
		String yesterday = subs._fechakmt(ba, BA.NumberToString(DateTime.getNow() - 30 * 3600000L));
		subs._guardainfoenbd(ba, "19.1|-99.2|" + yesterday);
		subs._guardainfoenbd(ba, "19.3,-99.4," + today);
		// A text with no separators fails while being split; the error is logged and no row is
		// stored.
		subs._guardainfoenbd(ba, "19.5");
		assertTrue(AppHost.logged("ArrayIndexOutOfBoundsException"));
		// Points are returned newest first, each on its own line and with commas in place of the |
		// separators, so both stored forms read the same.
		assertEquals("\n19.3,-99.4," + today + "\n19.1,-99.2," + yesterday, subs._decompress(ba, subs._dameruta(ba, "48", "RUTA_GPS")));
		// _fecharuta gets the date of the oldest point in the route.
		assertEquals(yesterday, b4xpages._mainpage(ba)._fecharuta);
		// hoy keeps only the points stamped today.
		assertEquals("\n19.3,-99.4," + today, subs._decompress(ba, subs._dameruta(ba, "hoy", "RUTA_GPS")));
	}

	@Test
	public void gpsFileIsAppendedAndEmptied() throws Exception {
		subs._guardainfoenarchivo(ba, "19.1,-99.2");
		subs._guardainfoenarchivo(ba, "19.3,-99.4");
		String[] lines = File.ReadString(File.getDirRootExternal(), "gps.txt").split("\n");
		assertEquals(2, lines.length);
		// Each line gets a stamp appended after the coordinates.
		assertTrue(lines[1].startsWith("19.3,-99.4,"));
		subs._borramosarchivogps(ba);
		// Emptying leaves the file in place with no content.
		assertEquals("", File.ReadString(File.getDirRootExternal(), "gps.txt"));
	}

	@Test
	public void errorLogIsExportedAsJsonNewestFirst() throws Exception {
		subs._errorlog.ExecNonQuery("insert into errores values (1, 'a'), (2, 'b'), (3, 'c')");
		// Limit 2 takes the two newest rows, keyed 0 and 1 by position.
		String two = subs._dameerroresjson(ba, subs._errorlog, 2, false);
		assertEquals("{\"0\":{\"fecha\":\"3\",\"error\":\"c\"},\"1\":{\"fecha\":\"2\",\"error\":\"b\"}}", two);
		// Limit 0 means every row.
		assertEquals(3, new JSONObject(subs._dameerroresjson(ba, subs._errorlog, 0, false)).length());
		// true returns the same JSON compressed.
		assertEquals(two, subs._decompress(ba, subs._dameerroresjson(ba, subs._errorlog, 2, true)));
	}

	@Test
	public void compressionAndJsonRoundTrip() throws Exception {
		// Accents and ñ check that compression keeps UTF-8 intact.
		String text = "Fin Día, niño: 19.4326|-99.1332";
		assertEquals(text, subs._decompress(ba, subs._compress(ba, text)));
		Map map = subs._json2map(ba, "{\"a\":1,\"b\":{\"c\":[1,2]}}");
		assertEquals(1, map.Get("a"));
		assertEquals("{\"a\":1,\"b\":{\"c\":[1,2]}}", subs._map2json(ba, map));
		// Bad JSON does not throw; the map holds an error title, and the failure is written to
		// bitacora.
		Map bad = subs._json2map(ba, "{no es json");
		assertEquals("Error generating JSON", bad.Get("title"));
		assertEquals("1", one(subs._kmt, "select count(*) from bitacora where texto like 'JSON2Map: %'"));
	}

	@Test
	public void datesAreFormattedAndParsed() throws Exception {
		String ticks = BA.NumberToString(TICKS);
		assertEquals("251216103015", subs._fechakmt(ba, ticks));
		assertEquals(TICKS, subs._fechakmt2ticks(ba, "251216103015"));
		// A stamp shorter than twelve digits gives 0 and logs the format error.
		assertEquals(0, subs._fechakmt2ticks(ba, "2512161030"));
		assertTrue(AppHost.logged("Formato de fecha incorrecto"));
		assertEquals("2025/12/16 10:30:15", subs._fechanormal(ba, ticks));
		DateTime.setDateFormat("yyMMdd");
		// Start of today: today's date in the yyMMdd format just set plus 000000.
		assertEquals(DateTime.Date(DateTime.getNow()) + "000000", subs._fechainiciohoy(ba));
		// Tick 0 is far in the past, so more than 5 minutes have passed.
		assertTrue(subs._masdexxmins(ba, 0, 5));
		String tenMinutesAgo = subs._fechakmt(ba, BA.NumberToString(DateTime.getNow() - 600000));
		// Ten minutes is more than 5 minutes but not more than 30.
		assertTrue(subs._masdexxminskmt(ba, tenMinutesAgo, 5));
		assertTrue(Common.Not(subs._masdexxminskmt(ba, tenMinutesAgo, 30)));
		assertTrue(subs._traefecha(ba).startsWith(DateTime.Date(DateTime.getNow())));
		// By this point the date format is back to MM/dd/yyyy.
		assertEquals("MM/dd/yyyy", DateTime.getDateFormat());
		assertEquals("251216103015", tracker._formatofecha(ticks));
		// _formatofecha produces the stamp and still leaves the format at MM/dd/yyyy.
		assertEquals("MM/dd/yyyy", DateTime.getDateFormat());
	}

	@Test
	public void lookUpsAnswerOrFallBack() throws Exception {
		// Every look-up on empty tables falls back: 0 for the route, SinUsuario for the user, N/A
		// for the product.
		assertEquals("0", subs._traeruta(ba));
		assertEquals("SinUsuario", subs._buscadbusuario(ba));
		assertEquals("N/A", subs._traeprodiddebd(ba).Get("id"));
		page.ExecNonQuery("insert into CAT_ALMACEN values ('A1')");
		page.ExecNonQuery("insert into CUENTAA values ('C1')");
		page.ExecNonQuery("insert into KMT_INFO values ('C1', 'Farmacia Uno', 'R7', 0)");
		page.ExecNonQuery("insert into CAT_GUNAPROD(CAT_GP_ID, CAT_GP_NOMBRE, CAT_GP_TIPO, CAT_GP_SUBTIPO) values ('P1', 'Aspirina', 'T', 'S')");
		page.ExecNonQuery("insert into PROID values ('Aspirina')");
		page.ExecNonQuery("insert into USUARIOA values ('U1')");
		assertEquals("A1|C1|R7", subs._traealmacen(ba) + "|" + subs._traecliente(ba) + "|" + subs._traeruta(ba));
		assertEquals("Farmacia Uno|N/A", subs._traenombrecliente(ba, "C1") + "|" + subs._traenombreclientev(ba, "C9"));
		// The id is trimmed before the look-up; an unknown id gives N/A.
		assertEquals("Aspirina|N/A", subs._traeprodnombre(ba, " P1 ") + "|" + subs._traeprodnombre(ba, "P9"));
		assertEquals("{id=P1, nombre=Aspirina, tipo=T, subtipo=S}", subs._traeprodiddebd(ba).getObject().toString());
		assertEquals("U1|U1|U1", subs._traeusuariodebd(ba) + "|" + subs._dameusuariodedb(ba) + "|" + subs._buscadbusuario(ba));
	}

	@Test
	public void notificationsAreShownOnTheirChannels() throws Exception {
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		subs._notihigh(ba, "Aviso", "Texto", main.getObject());
		// _notihigh always posts under id 777, on a high-importance channel, and cancels on tap.
		Notification high = shadowOf(nm).getNotification(777);
		assertEquals("Aviso", high.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(high.getChannelId()).getImportance());
		assertTrue((high.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping opens the class passed in, main here.
		assertEquals(main.class.getName(), shadowOf(high.contentIntent).getSavedIntent().getComponent().getClassName());
		// _notilowreturn posts under the id given, 5, on a low-importance channel, and returns the
		// notification.
		NotificationWrapper low = subs._notilowreturn(ba, "Ruta", "Texto", 5);
		assertEquals(low.getObject(), shadowOf(nm).getNotification(5));
		assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(low.getObject().getChannelId()).getImportance());
	}

	@Test
	public void layoutHelpersPlaceViews() throws Exception {
		FrameLayout root = new FrameLayout(host.app);
		TextView label = new TextView(host.app);
		FrameLayout panel = new FrameLayout(host.app);
		ProgressBar bar = new ProgressBar(host.app);
		root.addView(panel, new FrameLayout.LayoutParams(300, 200));
		root.addView(label, new FrameLayout.LayoutParams(200, 50));
		root.addView(bar, new FrameLayout.LayoutParams(100, 20));
		PanelWrapper pw = (PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), panel);
		subs._centraetiqueta(ba, (LabelWrapper) AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(), label), 1000);
		subs._centraprogressbar(ba, (ProgressBarWrapper) AbsObjectWrapper.ConvertToWrapper(new ProgressBarWrapper(), bar), 1000);
		subs._centrapanel(ba, pw, 1000);
		subs._centrapanelv(ba, pw, 800);
		// Centering sets the left margin to half the free width: (1000 - 200) / 2 = 400, (1000 -
		// 100) / 2 = 450, (1000 - 300) / 2 = 350.
		assertEquals(400, ((FrameLayout.LayoutParams) label.getLayoutParams()).leftMargin);
		assertEquals(450, ((FrameLayout.LayoutParams) bar.getLayoutParams()).leftMargin);
		assertEquals(350, ((FrameLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
		// Vertical centering uses the panel's height: (800 - 200) / 2 = 300.
		assertEquals(300, ((FrameLayout.LayoutParams) panel.getLayoutParams()).topMargin);
		panel.setVisibility(View.GONE);
		// The arguments are top 10 and left 20; the panel is shown and brought to the front, so it
		// becomes the last child.
		subs._panelvisible(ba, pw, 10, 20);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(panel, root.getChildAt(2));
		assertEquals(20, ((FrameLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
		assertEquals(10, ((FrameLayout.LayoutParams) panel.getLayoutParams()).topMargin);
	}

	@Test
	public void copiaDBCopiesBothDatabasesOrRefuses() throws Exception {
		// false stands for no storage permission: only a toast, nothing is copied.
		subs._copiadb(ba, false);
		assertEquals("Sin permisos", ShadowToast.getTextOfLatestToast());
		subs._copiadb(ba, true);
		assertEquals("BD copiada!", ShadowToast.getTextOfLatestToast());
		java.io.File kmts = new java.io.File(Environment.getExternalStorageDirectory(), "kmts");
		// Both databases are copied with a cedex_ prefix into the kmts folder on external storage.
		assertTrue(new java.io.File(kmts, "cedex_kmt.db").length() > 0 && new java.io.File(kmts, "cedex_errorLog.db").length() > 0);
	}

	@Test
	public void installApkStartsTheInstallerForAnExistingFileOnly() throws Exception {
		File.WriteString(File.getDirInternal(), "nueva.apk", "apk");
		// A missing file starts no activity.
		subs._installapk(ba, File.getDirInternal(), "falta.apk");
		assertNull(shadowOf(host.app).getNextStartedActivity());
		subs._installapk(ba, File.getDirInternal(), "nueva.apk");
		Intent install = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + File.Combine(File.getDirInternal(), "nueva.apk"), install.getDataString());
	}

	@Test
	public void phoneIdIsTheModelAndIsCached() throws Exception {
		// Under Robolectric the device model reads robolectric; it is also saved to phnId.txt.
		assertEquals("robolectric", subs._getphnid(ba));
		assertEquals("robolectric", File.ReadString(File.getDirInternal(), "phnId.txt"));
	}

	@Test
	public void iniciaActividadRecordsThePageAndShowsIt() throws Exception {
		// An empty id records nothing in CAT_VARIABLES.
		subs._iniciaactividad(ba, "");
		assertNull(one(page, "select CAT_VA_VALOR from CAT_VARIABLES"));
		// Pausing main makes _showpage start the activity again, which is checked below.
		host.mainController.pause();
		subs._iniciaactividad(ba, "MainPage");
		assertEquals("MainPage", one(page, "select CAT_VA_VALOR from CAT_VARIABLES where CAT_VA_DESCRIPCION = 'ULTIMOMODULO'"));
		assertEquals(main.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		// An unknown id still replaces ULTIMOMODULO, keeping one row, and b4xpages logs that there
		// is no such page.
		subs._iniciaactividad(ba, "Otra");
		assertEquals("Otra|1", one(page, "select CAT_VA_VALOR || '|' || count(*) from CAT_VARIABLES"));
		assertTrue(AppHost.logged("no hay pagina con id Otra"));
	}
}
