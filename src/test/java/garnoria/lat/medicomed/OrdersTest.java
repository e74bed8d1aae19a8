/*
 * Tests order handling in subs against the main page's kmt.db, seeded with client C1 on route R7
 * and three products with 20 in stock each. They cover adding order lines with and without
 * gestion, changing quantities, deleting the whole order, recording time in store, and checking
 * promotions against stock.
 */
package garnoria.lat.medicomed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.sql.SQL;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	BA ba;
	SQL db;

	@Before
	public void start() throws Exception {
		// Granting location lets the app reach its normal state; kmt.db is created on open, so the
		// seeding below can run.
		new AppHost().open(true);
		ba = main.processBA;
		b4xmainpage page = b4xpages._mainpage(ba);
		// The order header copies these as its coordinates, as the 19.4 and -99.1 in the header
		// check show.
		page._lat_gps = "19.4";
		page._lon_gps = "-99.1";
		db = page._skmt;
		db.ExecNonQuery("insert into CUENTAA values ('C1')");
		// The last column is GESTION; it starts at 0, and borraPedido is expected to leave it at
		// 0.
		db.ExecNonQuery("insert into KMT_INFO values ('C1', 'Farmacia Uno', 'R7', 0)");
		db.ExecNonQuery("insert into CAT_ALMACEN values ('A1')");
		db.ExecNonQuery("insert into CAT_GUNAPROD(CAT_GP_ID, CAT_GP_NOMBRE, CAT_GP_ALMACEN) values ('P1', 'Aspirina', 20), ('P2', 'Gasas', 20), ('P3', 'Jarabe', 20)");
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no rows.
	 */
	String one(String sql) {
		try (Cursor c = db.ExecQuery(sql)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * gestion picks _guardaproducto over _guardaproductosingestion; the other arguments are the
	 * same fixed warehouse, client, date, user, route and invoice.
	 */
	void order(String product, String quantity, String price, boolean gestion) throws Exception {
		if (gestion)
			subs._guardaproducto(ba, "A1", price, quantity, "n", product, "C1", "251216", "U1", "R7", price, "F1");
		else
			subs._guardaproductosingestion(ba, "A1", price, quantity, "n", product, "C1", "251216", "U1", "R7", price, "F1");
	}

	@Test
	public void orderLinesTakeStockAndRebuildTheHeader() throws Exception {
		// No order lines exist yet, so there is no order.
		assertFalse(subs._haypedido(ba));
		order("P2", "2", "5", false);
		assertTrue(subs._haypedido(ba));
		// A line saved without gestion counts as an order but not as a saved one.
		assertFalse(subs._pedidoguardado(ba));
		order("P1", "3", "10", true);
		assertTrue(subs._pedidoguardado(ba));
		// Stock falls by the quantity ordered: 20 - 3 = 17.
		assertEquals("17", one("select CAT_GP_ALMACEN from CAT_GUNAPROD where CAT_GP_ID = 'P1'"));
		assertEquals("1", one("select count(*) from PEDIDO_CLIENTE"));
		// The header is rebuilt from both lines: 2 + 3 = 5 items and 2 x 5 + 3 x 10 = 40 in total.
		assertEquals("5|40.0|19.4|-99.1", one("select PC_NOART || '|' || PC_MONTO || '|' || PC_LAT || '|' || PC_LON from PEDIDO_CLIENTE"));
		Map totals = subs._traetotalesclienteactual(ba);
		assertEquals("5", totals.Get("productos"));
		assertEquals(40, Double.parseDouble((String) totals.Get("monto")), 0);
	}

	@Test
	public void actualizaProductoMovesStockByTheDifferenceAndDeletesAtZero() throws Exception {
		order("P1", "3", "10", true);
		subs._actualizaproducto(ba, "A1", "10", "5", "n", "P1", "C1", "251216", "U1", "R7", "10", "F1");
		assertEquals("5|50.0", one("select PE_CANT || '|' || PE_COSTO_TOT from PEDIDO where PE_PROID = 'P1'"));
		// Only the difference of 2 is taken from stock: 17 - 2 = 15.
		assertEquals("15", one("select CAT_GP_ALMACEN from CAT_GUNAPROD where CAT_GP_ID = 'P1'"));
		// An update for a product without a line adds one, so there are now two lines.
		subs._actualizaproducto(ba, "A1", "4", "1", "n", "P3", "C1", "251216", "U1", "R7", "4", "F1");
		assertEquals("2", one("select count(*) from PEDIDO"));
		// Quantity 0 removes the line and returns all 5 pieces: 15 + 5 = 20.
		subs._actualizaproducto(ba, "A1", "10", "0", "n", "P1", "C1", "251216", "U1", "R7", "10", "F1");
		assertEquals("20", one("select CAT_GP_ALMACEN from CAT_GUNAPROD where CAT_GP_ID = 'P1'"));
		// The header stays while another line remains.
		assertEquals("1", one("select count(*) from PEDIDO_CLIENTE"));
		// Removing the last line also removes the header.
		subs._actualizaproducto(ba, "A1", "4", "0", "n", "P3", "C1", "251216", "U1", "R7", "4", "F1");
		assertEquals("0", one("select count(*) from PEDIDO"));
		assertEquals("0", one("select count(*) from PEDIDO_CLIENTE"));
	}

	@Test
	public void borraPedidoReturnsStockAndQueuesTheInverseMovement() throws Exception {
		order("P1", "3", "10", true);
		order("P2", "2", "5", true);
		// The call returns 1 after removing the order.
		assertEquals("1", subs._borrapedidoclienteactual(ba));
		assertEquals("20|20", one("select group_concat(CAT_GP_ALMACEN, '|') from CAT_GUNAPROD where CAT_GP_ID in ('P1', 'P2')"));
		// Each line returned to stock is queued to be sent as a negative movement of its quantity.
		assertEquals("A1 P1 -3.0,A1 P2 -2.0", one("select group_concat(ALMACEN || ' ' || PROID || ' ' || CANTIDAD) from INVENT_X_ENVIAR"));
		// Lines, header and the client's GESTION flag all end at zero.
		assertEquals("0|0|0", one("select (select count(*) from PEDIDO) || '|' || (select count(*) from PEDIDO_CLIENTE) || '|' || GESTION from KMT_INFO"));
	}

	@Test
	public void timeInStoreIsWrittenInMinutes() throws Exception {
		order("P1", "1", "10", true);
		subs._guardaclientehorainicio(ba, "C1");
		// the visit ends half an hour later (another screen writes the end time)
		db.ExecNonQuery("update PEDIDO_INICIO_FINAL set PIF_HORA_FINAL = PIF_HORA_INICIO + 1800000");
		// Recomputes the header's time in store from the visit's start and end times.
		subs._actualizatet(ba, "C1");
		// 1800000 ms / 60000 = 30 minutes.
		assertEquals(30, Double.parseDouble(one("select PC_TIEMPO_TIENDA from PEDIDO_CLIENTE")), 0);
	}

	/** Promotion PK: fixed F1 (2 pieces) and F2 (3 pieces); variables F2 and V1, 3 of them needed. */
	void promotion(int stockF1) {
		// PROMOS_COMP's limits are all 10 here; CAT_PA_MAXPROM is one of them.
		db.ExecNonQuery("insert into PROMOS_COMP values ('PK', 10, 10, 10)");
		// stockF1 sets F1's stock; F2 has 12 and V1 has 0, so F2 is the only variable product with
		// stock.
		db.ExecNonQuery("insert into CAT_GUNAPROD(CAT_GP_ID, CAT_GP_NOMBRE, CAT_GP_ALMACEN, CAT_GP_STS) values ('PK', 'Paquete', 0, 3), ('F1', 'f1', " + stockF1 + ", 0), ('F2', 'f2', 12, 0), ('V1', 'v1', 0, 0)");
		db.ExecNonQuery("insert into CAT_DETALLES_PAQ(CAT_DP_ID, CAT_DP_IDPROD, CAT_DP_TIPO, CAT_DP_PZAS) values ('PK', 'F1', '0', 2), ('PK', 'F2', '0', 3), ('PK', 'F2', '1', 0), ('PK', 'V1', '1', 0)");
	}

	@Test
	public void procesaPromocionAcceptsRefusesOrHasNoData() throws Exception {
		// With no promotion rows, the call returns null.
		assertNull(subs._procesapromocion(ba, "PK", "C1"));
		promotion(10);
		// F1 with 10 pieces and F2 with 12 cover the fixed pieces, and the client has no history
		// row, so the answer is ok.
		Map answer = subs._procesapromocion(ba, "PK", "C1");
		assertEquals("ok", answer.Get("status"));
		java.util.Map<?, ?> mp = (java.util.Map<?, ?>) answer.Get("mp");
		assertEquals(Arrays.asList("F1", "F2"), mp.get("prodsFijos"));
		assertEquals(Arrays.asList("F2", "V1"), mp.get("prodsVariables"));
		assertEquals("3", mp.get("prodsVariablesRequeridos"));
		assertEquals("0", mp.get("historico"));
		db.ExecNonQuery("insert into HIST_PROMOS values ('C1', 'PK')");
		// With a history row for C1 and F1 below its 2 pieces, the answer turns ko and historico
		// reads 1.
		db.ExecNonQuery("update CAT_GUNAPROD set CAT_GP_ALMACEN = 1 where CAT_GP_ID = 'F1'");
		answer = subs._procesapromocion(ba, "PK", "C1");
		assertEquals("ko", answer.Get("status"));
		assertEquals("1", ((java.util.Map<?, ?>) answer.Get("mp")).get("historico"));
	}

	@Test
	public void wholePromotionsTheStockAllows() throws Exception {
		promotion(10);
		Map promo = subs._traepromo(ba, "PK", "C1");
		// Fixed products limit the count: F1 allows 10 / 2 = 5 and F2 allows 12 / 3 = 4, so 4.
		assertEquals(4, subs._revisamaxpromosprodsfijosporinventario(ba, promo));
		assertEquals(4, subs._revisamaxpromosprodsfijosporinventario2(ba, promo));
		// F2 is fixed and variable: each promotion takes its 3 pieces once, leaving 9, then 6 (>= 2 x 3)
		assertEquals(2, subs._revisamaxpromosprodsvariablesporinventario(ba, promo));
		// the limits read as text compare by value: 3 is below 10
		db.ExecNonQuery("update PROMOS_COMP set CAT_PA_MAXPROM = 3");
		assertEquals(3, subs._revisamaxpromosprodsfijosporinventario2(ba, subs._traepromo(ba, "PK", "C1")));
		db.ExecNonQuery("update CAT_GUNAPROD set CAT_GP_ALMACEN = 1 where CAT_GP_ID = 'F1'");
		// One piece of F1 cannot fill a single promotion, so every count is 0.
		assertEquals(0, subs._revisamaxpromosprodsfijosporinventario(ba, promo));
		assertEquals(0, subs._revisamaxpromosprodsfijosporinventario2(ba, promo));
		// The variable count is 0 too, even though F2 still has stock.
		assertEquals(0, subs._revisamaxpromosprodsvariablesporinventario(ba, promo));
	}
}
