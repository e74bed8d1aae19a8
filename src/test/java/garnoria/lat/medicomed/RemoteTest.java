/*
 * Tests how the app sends the bitácora and venta/no-venta rows to a remote connector. Each test
 * opens the app, starts a ConnectorServer at the link the main page's request manager uses, backed
 * by its own in-memory H2 database, and then checks both the local kmt.db and the remote tables.
 * Sending runs on a background thread, so checks poll with await.
 */
package garnoria.lat.medicomed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.sql.SQL;
import connector.ConnectorServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
	BA ba;
	SQL db;
	HttpServer server;
	Connection remote;

	@Before
	public void start() throws Exception {
		new AppHost().open(true);
		ba = main.processBA;
		db = b4xpages._mainpage(ba)._skmt;
		// nanoTime makes the name unique, so each test gets an empty database; DB_CLOSE_DELAY=-1
		// keeps it alive between connections.
		String url = "jdbc:h2:mem:remote" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
		// The server listens on the same URI the app reads from servidor.txt, so the app's
		// requests reach it without changes.
		server = ConnectorServer.start(URI.create(b4xpages._mainpage(ba)._reqmanager._mlink), url);
		remote = DriverManager.getConnection(url);
	}

	@After
	public void stop() throws Exception {
		server.stop(0);
		remote.close();
	}

	String remote(String sql) throws Exception {
		try (ResultSet rs = remote.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The app sends in the background: wait for what it sent. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 seconds, then asserts once more so that a
		// timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	boolean remoteIs(String sql, String expected) {
		try {
			return expected.equals(remote(sql));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void bitacora(String fecha, String evento, String cliente, String inicio, String fin, String motivo) throws Exception {
		subs._bitacora(ba, fecha, "U1", "A1", "R7", evento, cliente, inicio, fin, "19.4", "-99.1", "5", motivo, motivo);
	}

	@Test
	public void bitacoraWritesItsRowAndSendsTheClientsLatest() throws Exception {
		bitacora("251216100000", "Inicia Venta", "C1", "100000", "", "");
		bitacora("251216100100", "Inicia Venta", "C2", "100100", "", "");
		// Waits for any background send to finish before checking that nothing was sent.
		Thread.sleep(300);
		assertEquals("0", remote("select count(*) from BITACORAGPS"));
		// Opening a sale alone neither sends anything nor logs a send.
		assertFalse(AppHost.logged("mandaBitacora"));

		bitacora("251216090000", "Llega a almacen", "C1", "090000", "999999", "");
		// The warehouse arrival is sent at once as a BOLETA event with a blank client and the
		// start time 090000 as its end, not the 999999 passed in.
		await(() -> remoteIs("select evento2 || '|' || clienteb || '|' || finb from BITACORAGPS where eventob = 'Llega a almacen'", "BOLETA||090000"));

		bitacora("251216101500", "Termina Venta", "C1", "", "101500", "");
		// Closing a sale fills the end time of the client's open Inicia Venta row, found by its
		// date, and sends that row.
		await(() -> remoteIs("select finb from BITACORAGPS where clienteb = 'C1' and fechab = '251216100000'", "101500"));
		bitacora("251216101600", "No Venta", "C2", "", "101600", "Cerrado");
		// No Venta closes C2's row the same way and carries the reason.
		await(() -> remoteIs("select finb || '|' || motivonoventa from BITACORAGPS where clienteb = 'C2'", "101600|Cerrado"));
		try (android.database.Cursor c = db.ExecQuery("select finb from BITACORAGPS where clienteb = 'C1' and eventob = 'Inicia Venta'")) {
			c.moveToFirst();
			assertEquals("101500", c.getString(0));
		}
		// Three rows reach the server: the warehouse arrival and the closed sale rows of C1 and
		// C2.
		assertEquals("3", remote("select count(*) from BITACORAGPS"));
	}

	@Test
	public void ventaNoVentaInsertsThenUpdatesAndSends() throws Exception {
		// The first call for C1 inserts its row; the second updates it, so the remote table keeps
		// one row with the newer event and amount.
		subs._ventanoventa(ba, "U1", "A1", "R7", "SinVenta", "C1", "100000", "19.4", "-99.1", "0");
		await(() -> remoteIs("select eventov || '|' || montoventav from VENTA_NO_VENTA where clientev = 'C1'", "SinVenta|0"));
		subs._ventanoventa(ba, "U1", "A1", "R7", "ConVenta", "C1", "100000", "19.4", "-99.1", "250");
		await(() -> remoteIs("select eventov || '|' || montoventav from VENTA_NO_VENTA where clientev = 'C1'", "ConVenta|250"));
		assertEquals("1", remote("select count(*) from VENTA_NO_VENTA"));
		try (android.database.Cursor c = db.ExecQuery("select eventov || '|' || montoVentav from VENTA_No_VENTA")) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("ConVenta|250", c.getString(0));
		}
	}

	@Test
	public void unknownCommandOrNoServerIsLoggedWithTheTag() throws Exception {
		dbrequestmanager._dbcommand cmd = new dbrequestmanager._dbcommand();
		cmd.Initialize();
		cmd.Name = "no_existe";
		b4xpages._mainpage(ba)._reqmanager._executecommand(cmd, "prueba");
		// The connector answers an unknown command with status 500 and a message, which is logged
		// after the tag.
		await(() -> AppHost.logged("prueba: error 500 Unknown command: no_existe"));

		// With the server gone, the connection fails and the exception is logged under the
		// command's tag.
		server.stop(0);
		subs._ventanoventa(ba, "U1", "A1", "R7", "SinVenta", "C1", "100000", "19.4", "-99.1", "0");
		await(() -> AppHost.logged("ventaNoVenta: error java.net.ConnectException"));
		// The send is logged before the attempt, so this line is present even when the connection
		// fails.
		assertTrue(AppHost.logged("Mandamos Venta_No_Venta"));
	}
}
