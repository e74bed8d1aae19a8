/*
 * Static helpers shared by the app's pages and services for a route-sales workflow. Order lines
 * and headers live in the main page's `_skmt` database and are kept in step with product stock.
 * Visit and sale events are written locally and then queued to the server through the main page's
 * request manager. Several methods work out how many bundled promotions a client can still take,
 * given stock and limits. GPS points and logs go into kmt.db and errorLog.db, held in the static
 * `_kmt` and `_errorlog` handles. `_process_globals` must run before anything touches `_gzip`,
 * `_su`, `_kmt` or `_errorlog`, and `_revisabd` must have opened the databases before methods that
 * query `_kmt` or `_errorlog` without calling it themselves.
 */
package garnoria.lat.medicomed;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ProgressBarWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.sql.SQL;

import b4a.example.dateutils;

import de.donmanfred.GZipStringswrapper;

/**
 * Static-only code module. Its static methods reach the other modules (pages, starter, tracker,
 * main) through the fields of the single `mostCurrent` instance.
 */
public class subs {
private static subs mostCurrent = new subs();
public static GZipStringswrapper _gzip = null;
public static StringUtils _su = null;
public static Phone _phn = null;
/**
 * Device identifier cached by `_getphnid`.
 */
public static String _devmodel = "";
/**
 * Handle on kmt.db in the starter's `_ruta` folder, opened by `_revisabd` or lazily by
 * `_dameruta`. It holds RUTA_GPS points, the bitacora log table and the usuarioa lookup.
 */
public static SQL _kmt = null;
/**
 * Handle on errorLog.db in the same folder, opened by `_revisabd`. Its errores(fecha, error) table
 * is trimmed by `_borraarribade100errores` and read by `_dameerroresjson`.
 */
public static SQL _errorlog = null;
public static String _ssid = "";
/**
 * Row cap for the route query in `_dameruta`; `_process_globals` sets it to 3000.
 */
public static int _rutamaxpoints = 0;
/**
 * Set to 48 by `_process_globals`. In the shown methods it appears only in `_dameruta`'s log line;
 * the time window there comes from that method's `_h` argument.
 */
public static int _rutahrsatras = 0;
/**
 * When true, `_dameruta` and `_guardainfoenbd` also log their query text and parsed values. It is
 * false by default.
 */
public static boolean _subslogs = false;
public anywheresoftware.b4a.keywords.Common __c = null;
public dateutils _dateutils = null;
public main _main = null;
public starter _starter = null;
public appupdater _appupdater = null;
public mapa_rutas _mapa_rutas = null;
public tracker _tracker = null;
public newinst2 _newinst2 = null;
public b4xpages _b4xpages = null;
public b4xcollections _b4xcollections = null;
public httputils2service _httputils2service = null;
public xuiviewsutils _xuiviewsutils = null;
/**
 * Code modules have no instance object, so asking for one always throws.
 */
public static Object getObject() {
throw new RuntimeException("Code module does not support this method.");
}
/**
 * Sets the ordered quantity of one product for a client. If pedido already has a line for this
 * cedis, product and client, it rewrites the quantity and line total and moves stock by the
 * difference. A quantity of "0" deletes the line, and when no lines are then left for the cuentaa
 * accounts their pedido_cliente header is removed too. With no existing line, control passes to
 * `_guardaproductosingestion`, which inserts the line and rebuilds the header.
 */
public static String  _actualizaproducto(BA _ba,String _cedis,String _costounitario,String _cantidad,String _nombre,String _productoid,String _cliente,String _fecha,String _usuario,String _ruta,String _costosin,String _folio) throws Exception{
SQL.CursorWrapper _ruts = null;
int _cantp = 0;
double _diferencia = 0;
SQL.CursorWrapper _ruta00 = null;
_ruts = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select * from pedido where pe_cedis = ? and pe_proid = ? and pe_cliente = ?",new String[]{_cedis,_productoid,_cliente}));
if (_ruts.getRowCount()>0) { 
_ruts.setPosition(0);
_cantp = Common.IsNumber(BA.NumberToString(_ruts.GetInt("PE_CANT")))?_ruts.GetInt("PE_CANT"):0;
// Worked example: 5 already ordered and `_cantidad` "8" give a difference of 3, so stock drops by
// 3. `_cantidad` "2" gives -3, and subtracting -3 returns 3 units to stock.
_diferencia = Double.parseDouble(_cantidad)-_cantp;
// The new line total uses the stored PE_COSTOU, not `_costounitario`, so an existing line keeps
// the unit price it was first saved with. Example: quantity "4" at a stored cost of 2.5 gives
// 10.0.
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("update pedido set pe_cant = ?, pe_costo_tot = ? where pe_cedis = ? and pe_proid = ? and pe_cliente = ? ",Common.ArrayToList(new Object[]{_cantidad,Double.parseDouble(_cantidad)*Double.parseDouble(_ruts.GetString("PE_COSTOU")),_cedis,_productoid,_cliente}));
// stock is adjusted only by the difference against the quantity already ordered
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("update cat_gunaprod set cat_gp_almacen = cat_gp_almacen - (?) where cat_gp_id = ? ",Common.ArrayToList(new Object[]{(int) (_diferencia),_productoid}));
// The comparison is on text, so only the exact string "0" deletes the line. A value such as "0.0"
// leaves a zero-quantity row in place.
if ((_cantidad).equals(BA.NumberToString(0))) { 
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("delete from pedido where pe_cedis = ? and pe_proid = ? and pe_cliente = ? ",Common.ArrayToList(new Object[]{_cedis,_productoid,_cliente}));
// Counts the remaining lines of every account in cuentaa, not only `_cliente`, before deciding to
// drop the header.
_ruta00 = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("select count(pe_cliente) as cuantosPedidos from pedido where pe_cliente In (select cuenta from cuentaa)"));
_ruta00.setPosition(0);
if ((_ruta00.GetString("cuantosPedidos")).equals(BA.NumberToString(0))) { 
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery("delete from pedido_cliente where PC_CLIENTE In (select cuenta from cuentaa)");
 };
_ruta00.Close();
 };
 }else {
// No existing line: it is inserted as new. This path does not touch kmt_info.gestion, whereas
// `_guardaproducto` sets it to 2.
_guardaproductosingestion(_ba,_cedis,_costounitario,_cantidad,_nombre,_productoid,_cliente,_fecha,_usuario,_ruta,_costosin,_folio);
 };
_ruts.Close();
return "";
}
/**
 * Adds up the time spent at client `_cuenta` over all its PEDIDO_INICIO_FINAL rows (end minus
 * start, in milliseconds) and stores it in minutes on the PEDIDO_CLIENTE header. When no row
 * exists, nothing is written.
 */
public static String  _actualizatet(BA _ba,String _cuenta) throws Exception{
SQL.CursorWrapper _pedido_inicio_final = null;
long _total_pedido_inicio_final = 0;
int _cont_pedido_inicio_final = 0;
_pedido_inicio_final = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select * from PEDIDO_INICIO_FINAL where PIF_CLIENTE = ?",new String[]{_cuenta}));
if (_pedido_inicio_final.getRowCount()>0) { 
_pedido_inicio_final.setPosition(0);
// Worked example: visits lasting 300000 ms and 600000 ms sum to 900000, stored as 900000 / 1000 /
// 60 = 15 minutes.
_total_pedido_inicio_final = 0L;
for (_cont_pedido_inicio_final = 0;_cont_pedido_inicio_final <= _pedido_inicio_final.getRowCount()-1;_cont_pedido_inicio_final++) {
_pedido_inicio_final.setPosition(_cont_pedido_inicio_final);
// Each difference is cut to whole milliseconds. `_guardaclientehorainicio` inserts PIF_HORA_FINAL
// as 0, so a row adds its real duration only once its end time has been written.
_total_pedido_inicio_final += (long) (Double.parseDouble(_pedido_inicio_final.GetString("PIF_HORA_FINAL"))-Double.parseDouble(_pedido_inicio_final.GetString("PIF_HORA_INICIO")));
 }
// time in store, in minutes
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("update PEDIDO_CLIENTE set PC_TIEMPO_TIENDA = ? where PC_CLIENTE = ?",Common.ArrayToList(new String[]{BA.NumberToString((_total_pedido_inicio_final/(double)1000)/(double)60),_cuenta}));
 };
return "";
}
public static String  _agregacolumna(BA _ba,String _tbl,String _col,String _typ) throws Exception{
SQL.CursorWrapper _fcol = null;
try {
_fcol = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("SELECT COUNT(*) AS fCol FROM pragma_table_info(?) WHERE name=?",new String[]{_tbl,_col}));
_fcol.setPosition(0);
if ((_fcol.GetString("fCol")).equals(BA.NumberToString(0))) { 
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery("ALTER TABLE "+Common.SmartStringFormatter("",(Object)(_tbl))+" ADD COLUMN "+Common.SmartStringFormatter("",(Object)(_col))+" "+Common.SmartStringFormatter("",(Object)(_typ)));
Common.LogImpl("351576838","Columna \""+Common.SmartStringFormatter("",(Object)(_col))+" "+Common.SmartStringFormatter("",(Object)(_typ))+"\", agregada a \""+Common.SmartStringFormatter("",(Object)(_tbl))+"\".",0);
 };
Common.LogImpl("351576840",BA.NumberToString(1),0);
 } 
       catch (Exception e11) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e11);
try {
// Fallback path: ALTER without checking first. An existing column makes it fail, and the catch
// below only logs that.
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery("ALTER TABLE "+Common.SmartStringFormatter("",(Object)(_tbl))+" ADD COLUMN "+Common.SmartStringFormatter("",(Object)(_col))+" "+Common.SmartStringFormatter("",(Object)(_typ)));
Common.LogImpl("351576844","Columna \""+Common.SmartStringFormatter("",(Object)(_col))+" "+Common.SmartStringFormatter("",(Object)(_typ))+"\", agregada a \""+Common.SmartStringFormatter("",(Object)(_tbl))+"\"..",0);
 } 
       catch (Exception e19) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e19);
Common.LogImpl("351576846",BA.ObjectToString(Common.LastException(_ba)),0);
 };
Common.LogImpl("351576848",BA.NumberToString(2),0);
 };
return "";
}
/**
 * Returns true when the stock left in `_mapadisponible` for the promo's variable products adds up
 * to at least prodsVariablesRequeridos. Products missing from the map count as zero. Example:
 * variables A and B with 3 and 4 available and 6 required give 7 >= 6, so the result is true.
 */
public static boolean  _alcanzanlosvariablesparapromo(BA _ba,Map _mapaactual,Map _mapadisponible) throws Exception{
List _prodsv = null;
int _totalmientras = 0;
int _cont = 0;
String _ek = "";
_prodsv = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _mapaactual.Get((Object)("prodsVariables")));
_totalmientras = 0;
for (_cont = 0;_cont <= _prodsv.getSize()-1;_cont++) {
_ek = BA.ObjectToString(_prodsv.Get(_cont));
if (_mapadisponible.ContainsKey((Object)(_ek))) { 
// The running sum is cut to int after each addition. Amounts 2.5 and 2.5 give int(2.5) = 2, then
// int(4.5) = 4, not 5.
_totalmientras = (int) (_totalmientras+Double.parseDouble(BA.ObjectToString(_mapadisponible.Get((Object)(_ek)))));
 };
 }
// With an empty prodsVariables list the total is 0, so the result is true only when zero variable
// pieces are required.
return _totalmientras>=BA.ObjectToNumber(_mapaactual.Get((Object)("prodsVariablesRequeridos")));
}
/**
 * Records a route event in BITACORAGPS and sends the newest matching row to the server through the
 * main page's request manager. Ordinary events are inserted as new rows. "Termina Venta" and "No
 * Venta" instead close the newest "Inicia Venta" row of the same user, warehouse, route and client
 * by writing its end time, plus the reasons for "No Venta". After that, every event except "Inicia
 * Venta" sends the newest row for that user, warehouse, route and client, labelled with
 * `_evento2`.
 */
public static String  _bitacora(BA _ba,String _fecha2,String _usuario,String _almacen,String _ruta,String _evento,String _cliente,String _inicio,String _final,String _latitud,String _longitud,String _precision,String _motivonoventa,String _motivonovisita) throws Exception{
dbrequestmanager._dbcommand _mandabitacora = null;
SQL.CursorWrapper _entabla = null;
String _clie = "";
String _evento2 = "";
String _fin = "";
// `_fin` starts equal to `_inicio` and takes `_final` only for events other than "Llega a
// almacen".
_fin = _inicio;
Common.LogImpl("351183617",_motivonovisita,0);
Common.LogImpl("351183618","bitacora",0);
Common.LogImpl("351183619",_evento,0);
_mandabitacora = new dbrequestmanager._dbcommand();
_mandabitacora.Initialize();
_mandabitacora.Name = "mandaBitacora_MEDICOMED";
Common.LogImpl("351183623","BITACORA3",0);
_clie = _cliente;
// `_evento2` defaults to the client's name, or "N/A" when not found. It is overridden below with a
// fixed label for the warehouse and day events, and it is only sent, never stored locally.
_evento2 = _traenombrecliente(_ba,_cliente);
// arriving at the warehouse has no client and keeps the start time as end time
if ((_evento).equals("Llega a almacen")) { 
_evento2 = "BOLETA";
// With the client cleared, the later lookups match rows stored with an empty clienteb.
_clie = "";
}else {
_fin = _final;
}
;
if ((_evento).equals("Salida almacen")) { 
_evento2 = "CHECKLIST";};
if ((_evento).equals("Fin D\u00eda")) { 
_evento2 = "FIN DIA";};
if ((_evento).equals("Carga d\u00eda")) { 
_evento2 = "CARGA DIA";};
// Insert path for every event other than the two closing events.
if ((_evento).equals("Termina Venta") == false && (_evento).equals("No Venta") == false) { 
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("INSERT INTO BITACORAGPS (fechab, usuariob , almacenb , rutab , eventob , clienteb , iniciob , finb , latitudb, longitudb , precision , motivonoventa , motivonovisita) VALUES (? ,? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)",Common.ArrayToList(new Object[]{_fecha2,_usuario,_almacen,_ruta,_evento,_clie,_inicio,_fin,_latitud,_longitud,_precision,_motivonoventa,_motivonovisita}));
Common.LogImpl("351183635","'"+Common.SmartStringFormatter("",(Object)(_almacen))+"', '"+Common.SmartStringFormatter("",(Object)(_usuario))+"', '"+Common.SmartStringFormatter("",(Object)(_ruta))+"', '"+Common.SmartStringFormatter("",(Object)(_evento))+"', '"+Common.SmartStringFormatter("",(Object)(_clie))+"', '"+Common.SmartStringFormatter("",(Object)(_evento2))+"','"+Common.SmartStringFormatter("",(Object)(_inicio))+"', '"+Common.SmartStringFormatter("",(Object)(_fin))+"','"+Common.SmartStringFormatter("",(Object)(_latitud))+"','"+Common.SmartStringFormatter("",(Object)(_longitud))+"', '"+Common.SmartStringFormatter("",(Object)(_precision))+"', '"+Common.SmartStringFormatter("",(Object)(_motivonoventa))+"', '"+Common.SmartStringFormatter("",(Object)(_motivonovisita))+"', '"+Common.SmartStringFormatter("",(Object)(_fecha2))+"'",0);
 }else {
// Closing path. Rows are ordered by fechab descending, so the first row is taken as the visit
// being closed.
_entabla = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select fechab from BITACORAGPS where usuariob = ? and almacenb = ? and rutab = ? and clienteb = ? and eventob = 'Inicia Venta' order by fechab desc",new String[]{_usuario,_almacen,_ruta,_clie}));
if (_entabla.getRowCount()>0) { 
_entabla.setPosition(0);
Common.LogImpl("351183644","ACTUALIZA BITACORA",0);
// `switchObjectToInt` maps "Termina Venta" to case 0 and "No Venta" to case 1.
switch (BA.switchObjectToInt(_evento,"Termina Venta","No Venta")) {
case 0: {
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("update BITACORAGPS set finb = ? where rutab = ? and almacenb = ? and usuariob = ? and clienteb = ? and fechab = ? ",Common.ArrayToList(new Object[]{_fin,_ruta,_almacen,_usuario,_clie,_entabla.GetString("fechab")}));
_mandabitacora.Parameters = new Object[]{(Object)(_fin),(Object)(_ruta),(Object)(_almacen),(Object)(_usuario),(Object)(_clie),(Object)("Inicia Venta"),(Object)(_entabla.GetString("fechab"))};
 break; }
case 1: {
// "No Venta" also stores the no-sale and no-visit reasons on the row being closed.
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("update BITACORAGPS set finb = ?, motivonoventa = ?, motivonovisita = ? where rutab = ? and almacenb = ? and usuariob = ? and clienteb = ? and fechab = ? ",Common.ArrayToList(new Object[]{_fin,_motivonoventa,_motivonovisita,_ruta,_almacen,_usuario,_clie,_entabla.GetString("fechab")}));
_mandabitacora.Parameters = new Object[]{(Object)(_fin),(Object)(_motivonoventa),(Object)(_motivonovisita),(Object)(_ruta),(Object)(_almacen),(Object)(_usuario),(Object)(_clie),(Object)("Inicia Venta"),(Object)(_entabla.GetString("fechab"))};
 break; }
}
;
 };
_entabla.Close();
 };
// The start of a sale is not sent on its own. It reaches the server when its closing event updates
// the row and that row is the newest for the client.
if ((_evento).equals("Inicia Venta") == false) { 
_entabla = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select * from BITACORAGPS where usuariob = ? and almacenb = ? and rutab = ? and clienteb = ? order by fechab desc",new String[]{_usuario,_almacen,_ruta,_clie}));
if (_entabla.getRowCount()>0) { 
Common.LogImpl("351183665",BA.NumberToString(_entabla.getRowCount()),0);
_entabla.setPosition(0);
// The order here (almacen, usuario, ruta, evento, cliente, label, inicio, fin, lat, lon,
// precision, both reasons, fecha) differs from the local INSERT column order. The named command
// receives these values by position.
_mandabitacora.Parameters = new Object[]{(Object)(_entabla.GetString("almacenb")),(Object)(_entabla.GetString("usuariob")),(Object)(_entabla.GetString("rutab")),(Object)(_entabla.GetString("eventob")),(Object)(_entabla.GetString("clienteb")),(Object)(_evento2),(Object)(_entabla.GetString("iniciob")),(Object)(_entabla.GetString("finb")),(Object)(_entabla.GetString("latitudb")),(Object)(_entabla.GetString("longitudb")),(Object)(_entabla.GetString("precision")),(Object)(_entabla.GetString("motivonoventa")),(Object)(_entabla.GetString("motivonovisita")),(Object)(_entabla.GetString("fechab"))};
// Queued under the tag "mandaBitacora".
mostCurrent._b4xpages._mainpage(_ba)._reqmanager._executecommand(_mandabitacora,"mandaBitacora");
 };
_entabla.Close();
 };
Common.LogImpl("351183671","Mandamos bitacora",0);
return "";
}
/**
 * Keeps only the errores rows whose fecha is among the 99 newest, then vacuums to shrink the file.
 * Rows that share a fecha with a kept row survive too, so slightly more than 99 rows can remain.
 */
public static String  _borraarribade100errores(BA _ba) throws Exception{
_revisabd(_ba);
Common.LogImpl("348496642","Borramos BD de log",Colors.Magenta);
_errorlog.ExecNonQuery("DELETE FROM errores WHERE fecha NOT in (SELECT fecha FROM errores ORDER BY fecha desc LIMIT 99 )");
_errorlog.ExecNonQuery("vacuum;");
Common.LogImpl("348496645","Borramos mas de 100 de errorLog",0);
return "";
}
/**
 * Same trimming for the bitacora table in kmt.db: keeps rows whose fecha is among the 599 newest,
 * then vacuums.
 */
public static String  _borraarribade600renglonesbitacora(BA _ba) throws Exception{
_revisabd(_ba);
Common.LogImpl("348562178","Borramos BD de log",Colors.Magenta);
_kmt.ExecNonQuery("DELETE FROM bitacora WHERE fecha NOT in (SELECT fecha FROM bitacora ORDER BY fecha desc LIMIT 599 )");
_kmt.ExecNonQuery("vacuum;");
Common.LogImpl("348562181","Borramos mas de 600 de bitacora",0);
return "";
}
/**
 * Empties bitacora and vacuums. It does not call `_revisabd`, so `_kmt` must already be open.
 */
public static String  _borralogdb(BA _ba) throws Exception{
Common.LogImpl("348300033","Borramos BD de log",Colors.Magenta);
_kmt.ExecNonQuery("delete from bitacora");
_kmt.ExecNonQuery("vacuum;");
return "";
}
/**
 * Truncates gps.txt in the external root by opening it with append set to false.
 * `_guardainfoenarchivo` appends to the same file.
 */
public static String  _borramosarchivogps(BA _ba) throws Exception{
File.OutputStreamWrapper _s = null;
byte[] _buf = null;
_s = File.OpenOutput(File.getDirRootExternal(),"gps.txt",false);
_buf = "".getBytes("UTF-8");
_s.WriteBytes(_buf,0,_buf.length);
_s.Close();
return "";
}
/**
 * Cancels the current client's order. Each line's quantity goes back into cat_gunaprod stock, and
 * a negative movement for the warehouse from `_traealmacen` is queued in INVENT_X_ENVIAR. Then the
 * header and lines are deleted and kmt_info.gestion is reset to 0. It always returns "1".
 */
public static String  _borrapedidoclienteactual(BA _ba) throws Exception{
SQL.CursorWrapper _prodcliente = null;
int _contprodcliente = 0;
_prodcliente = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("select PE_PROID,PE_CANT FROM PEDIDO where pe_cliente in (Select CUENTA from cuentaa) "));
if (_prodcliente.getRowCount()>0) { 
for (_contprodcliente = 0;_contprodcliente <= _prodcliente.getRowCount()-1;_contprodcliente++) {
_prodcliente.setPosition(_contprodcliente);
// return the ordered quantity to stock and queue the inverse movement
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("update cat_gunaprod set cat_gp_almacen = cat_gp_almacen + ? where cat_gp_id = ?",Common.ArrayToList(new String[]{_prodcliente.GetString("PE_CANT"),_prodcliente.GetString("PE_PROID")}));
// Worked example: a line with PE_CANT "4" adds 4 to stock and queues CANTIDAD -4.0.
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("INSERT INTO INVENT_X_ENVIAR (ALMACEN , PROID , CANTIDAD ) VALUES(?,?,?) ",Common.ArrayToList(new Object[]{(Object)(_traealmacen(_ba)),(Object)(_prodcliente.GetString("PE_PROID")),(Object)(Double.parseDouble(_prodcliente.GetString("PE_CANT"))*-1.0)}));
 }
 };
// The deletes run only after the loop, because the loop reads the very lines they remove.
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery("delete from pedido_cliente where pc_cliente in (Select CUENTA from cuentaa)");
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery("delete from pedido where pe_cliente in (Select CUENTA from cuentaa)");
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery("UPDATE kmt_info set gestion = 0  where CAT_CL_CODIGO In (select cuenta from cuentaa)");
return BA.NumberToString(1);
}
/**
 * Returns the first USUARIO in usuarioa, or "SinUsuario" when the table is empty. Unlike
 * `_dameusuariodedb`, it relies on `_kmt` already being open.
 */
public static String  _buscadbusuario(BA _ba) throws Exception{
SQL.CursorWrapper _buscausuario = null;
_buscausuario = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), _kmt.ExecQuery("select USUARIO from usuarioa"));
_buscausuario.setPosition(0);
return (_buscausuario.getRowCount()>0?_buscausuario.GetString("USUARIO"):"SinUsuario");
}
/**
 * Centres a label horizontally in a parent of width `_anchof`: left = round(_anchof / 2) − width /
 * 2, cut to int. Example: `_anchof` 301 and label width 100 give round(150.5) = 151 and a left of
 * 101.
 */
public static String  _centraetiqueta(BA _ba,LabelWrapper _objeto,int _anchof) throws Exception{
double _med = 0;
_med = Common.Round(_anchof/(double)2);
_objeto.setLeft((int) (_med-(_objeto.getWidth()/(double)2)));
return "";
}
/**
 * Same horizontal centring as `_centraetiqueta`, applied to a panel.
 */
public static String  _centrapanel(BA _ba,PanelWrapper _objeto,int _anchof) throws Exception{
double _med = 0;
_med = Common.Round(_anchof/(double)2);
_objeto.setLeft((int) (_med-(_objeto.getWidth()/(double)2)));
return "";
}
/**
 * Vertical version: top = round(_altof / 2) − height / 2. Example: `_altof` 800 and height 200
 * give a top of 300.
 */
public static String  _centrapanelv(BA _ba,PanelWrapper _objeto,int _altof) throws Exception{
double _med = 0;
_med = Common.Round(_altof/(double)2);
_objeto.setTop((int) (_med-(_objeto.getHeight()/(double)2)));
return "";
}
/**
 * Same horizontal centring, applied to a progress bar.
 */
public static String  _centraprogressbar(BA _ba,ProgressBarWrapper _objeto,int _anchof) throws Exception{
double _med = 0;
_med = Common.Round(_anchof/(double)2);
_objeto.setLeft((int) (_med-(_objeto.getWidth()/(double)2)));
return "";
}
/**
 * GZip-compresses the text and Base64-encodes the bytes so the result can travel as a plain
 * string; `_decompress` reverses it. `_process_globals` must have created `_gzip` and `_su` first.
 */
public static String  _compress(BA _ba,String _t) throws Exception{
byte[] _b = null;
String _s = "";
_b = _gzip.compress(_t);
_s = _su.EncodeBase64(_b);
Common.LogImpl("347054854","Comprimido: "+Common.SmartStringFormatter("",(Object)(_s.length())),0);
return _s;
}
/**
 * When `_post` is true, copies kmt.db and errorLog.db from internal storage to the external root,
 * inside a kmts subfolder when that can be made, under prefixed names. Otherwise it only shows a
 * no-permission toast. `_root` is computed only for the log lines at the end.
 */
public static String  _copiadb(BA _ba,boolean _post) throws Exception{
String _root = "";
String _sep = "";
Common.ToastMessageShow(BA.ObjectToCharSequence("copiaDB"),false);
if (_post) { 
if (File.getExternalWritable()) { 
_root = File.getDirRootExternal();
 }else {
_root = File.getDirInternal();
 };
// the subfolder is used only when it can be created
try {
// If the folder cannot be made, `_sep` stays empty and the copies land directly in the external
// root.
File.MakeDir(File.getDirRootExternal(),"kmts");
_sep = "/kmts";
 } 
       catch (Exception e11) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e11);
_sep = "";
 };
try {
// A failed copy is reported in a long toast rather than thrown.
File.Copy(File.getDirInternal(),"kmt.db",File.getDirRootExternal()+_sep,"cedex_kmt.db");
File.Copy(File.getDirInternal(),"errorLog.db",File.getDirRootExternal()+_sep,"cedex_errorLog.db");
Common.ToastMessageShow(BA.ObjectToCharSequence("BD copiada!"),false);
 } 
       catch (Exception e20) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e20);
Common.ToastMessageShow(BA.ObjectToCharSequence("No se pudo hacer la copia: "+BA.ObjectToString(Common.LastException(_ba))),true);
 };
Common.LogImpl("348889881","rootExternal="+_root,0);
Common.LogImpl("348889882","File.DirInternal="+File.getDirInternal(),0);
Common.LogImpl("348889883","File.DirRootExternal="+File.getDirRootExternal(),0);
 }else {
Common.ToastMessageShow(BA.ObjectToCharSequence("Sin permisos"),false);
 };
return "";
}
/**
 * Builds a JSON object from the errores table of the given database, newest first, keyed 0, 1, 2…
 * with {fecha, error} values. A `_limerr` of 0 means no limit. When `_z` is true the JSON goes
 * through `_compress` before returning.
 */
public static String  _dameerroresjson(BA _ba,SQL _baseerrores,int _limerr,boolean _z) throws Exception{
JSONParser.JSONGenerator _json = null;
SQL.ResultSetWrapper _allerrores = null;
List _errlist = null;
Map _errmap = null;
Map _jsonallerrors = null;
int _cont = 0;
String _limerrstr = "";
Common.LogImpl("348693249","dameErroresJSON",0);
_json = new JSONParser.JSONGenerator();
_errlist = new List();
_errlist.Initialize();
_errmap = new Map();
_jsonallerrors = new Map();
_jsonallerrors.Initialize();
_cont = 0;
if (_limerr==0) { 
_limerrstr = "";}
else {
// Example: `_limerr` 20 appends "limit 20" to the query.
_limerrstr = "limit "+BA.NumberToString(_limerr);
};
_allerrores = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), _baseerrores.ExecQuery("select * from errores order by fecha desc "+_limerrstr));
while (_allerrores.NextRow()) {
_errmap.Initialize();
_errmap.Put((Object)("fecha"),(Object)(_allerrores.GetString("fecha")));
_errmap.Put((Object)("error"),(Object)(_allerrores.GetString("error")));
// Keys are integers, so the JSON has object keys "0", "1"… rather than an array.
_jsonallerrors.Put((Object)(_cont),(Object)(_errmap.getObject()));
_cont = _cont+1;
 }
;
_allerrores.Close();
_json.Initialize(_jsonallerrors);
Common.LogImpl("348693269",_json.ToString(),0);
if (_z) { 
return _compress(_ba,_json.ToString());
 }
return _json.ToString();
}
/**
 * Returns the compressed route: points from table `_tbl` newer than `_h` hours ago, newest first
 * and capped at `_rutamaxpoints`, as lines of "lat,lon,fecha". If `_h` does not parse, the window
 * starts at today's midnight. It also leaves the main page's `_fecharuta` set to the FECHA of the
 * last row read, which is the oldest point returned.
 */
public static String  _dameruta(BA _ba,String _h,String _tbl) throws Exception{
SQL.CursorWrapper _diaruta = null;
int _cont = 0;
String _fechainicio = "";
String _resultado = "";
try {
// Parse check: a non-numeric `_h` throws here and sends control to the catch branch.
_h = BA.NumberToString(Double.parseDouble(_h)*1.0);
// start of the route: h hours before now
_fechainicio = _fechakmt(_ba,BA.NumberToString(DateTime.getNow()-Double.parseDouble(_h)*3600000));
 } 
       catch (Exception e4) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e4);
_fechainicio = _fechainiciohoy(_ba);
 };
if (_subslogs) { 
Common.LogImpl("347513611","fechaInicio: "+_fechainicio+" | rutaHrsAtras="+BA.NumberToString(_rutahrsatras),0);
 };
if (!_kmt.IsInitialized()) { 
_kmt.Initialize(mostCurrent._starter._ruta,"kmt.db",true);
 };
if (_subslogs) { 
Common.LogImpl("347513614","select FECHA, LAT, LON from "+_tbl+" where FECHA > "+_fechainicio+" order by FECHA desc limit "+BA.NumberToString(_rutamaxpoints),0);
 };
// `_tbl` and the start value are concatenated into the SQL, so `_tbl` must be a table name. FECHA
// is compared as a number against the 12-digit value.
_diaruta = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), _kmt.ExecQuery("select FECHA, LAT, LON from "+_tbl+" where FECHA > "+_fechainicio+" order by FECHA desc limit "+BA.NumberToString(_rutamaxpoints)));
_diaruta.setPosition(0);
_resultado = "";
if (_diaruta.getRowCount()>0) { 
for (_cont = 0;_cont <= _diaruta.getRowCount()-1;_cont++) {
_diaruta.setPosition(_cont);
// Each point is prefixed with a newline, so a non-empty result starts with a newline character.
_resultado = _resultado+"\n"+_diaruta.GetString("LAT")+","+_diaruta.GetString("LON")+","+_diaruta.GetString("FECHA");
mostCurrent._b4xpages._mainpage(_ba)._fecharuta = _diaruta.GetString("FECHA");
 }
 };
_diaruta.Close();
return _compress(_ba,_resultado);
}
/**
 * Opens kmt.db through `_revisabd` when needed, then returns the first USUARIO or "SinUsuario". It
 * gives the same result as `_traeusuariodebd`.
 */
public static String  _dameusuariodedb(BA _ba) throws Exception{
SQL.CursorWrapper _usuario = null;
String _dusuario = "";
if (Common.Not(_kmt.IsInitialized())) { 
_revisabd(_ba);};
_usuario = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), _kmt.ExecQuery("select USUARIO from usuarioa"));
_usuario.setPosition(0);
_dusuario = (_usuario.getRowCount()>0?_usuario.GetString("USUARIO"):"SinUsuario");
_usuario.Close();
return _dusuario;
}
/**
 * Inverse of `_compress`: Base64-decode, gunzip, then read the bytes as UTF-8 text.
 */
public static String  _decompress(BA _ba,String _t) throws Exception{
byte[] _b = null;
String _s = "";
_b = _su.DecodeBase64(_t);
_b = _gzip.decompress(_b);
_s = new ByteConverter().StringFromBytes(_b,"UTF8");
Common.LogImpl("347120389","Descomprimido: "+Common.SmartStringFormatter("",(Object)(_s.length())),0);
return _s;
}
/**
 * Empties errores in errorLog.db, vacuums and shows a toast. `_errorlog` must already be open.
 */
public static String  _deleteerrorlog_db(BA _ba) throws Exception{
_errorlog.ExecNonQuery("delete from errores");
_errorlog.ExecNonQuery("vacuum;");
Common.ToastMessageShow(BA.ObjectToCharSequence("BD Errores Borrada"),false);
return "";
}
/**
 * Removes every stored GPS point; `_dameruta` returns no points until new ones are saved.
 */
public static String  _deletegps_db(BA _ba) throws Exception{
_kmt.ExecNonQuery("delete from RUTA_GPS");
_kmt.ExecNonQuery("vacuum;");
Common.ToastMessageShow(BA.ObjectToCharSequence("Borramos BD Coords GPS"),false);
return "";
}
/**
 * Returns today's midnight as the yyMMdd date followed by "000000", the same 12-digit form
 * `_fechakmt` produces. The global date format is saved and restored, so other formatting is left
 * unchanged.
 */
public static String  _fechainiciohoy(BA _ba) throws Exception{
String _f = "";
String _formato = "";
_formato = DateTime.getDateFormat();
DateTime.setDateFormat("yyMMdd");
_f = DateTime.Date(DateTime.getNow())+"000000";
DateTime.setDateFormat(_formato);
Common.LogImpl("348037893","Hoy="+_f,0);
return _f;
}
/**
 * Formats a tick value, given as text, as yyMMddHHmmss, the 12-character timestamp used across the
 * kmt tables. The text is parsed as a double and cast to long, and the global date format is
 * swapped and then restored.
 */
public static String  _fechakmt(BA _ba,String _fecha) throws Exception{
String _ff = "";
String _f = "";
_ff = DateTime.getDateFormat();
DateTime.setDateFormat("yyMMddHHmmss");
_f = DateTime.Date((long) (Double.parseDouble(_fecha)));
DateTime.setDateFormat(_ff);
return _f;
}
/**
 * Inverse of `_fechakmt`: parses a 12-character yyMMddHHmmss string into ticks. Any other length,
 * or a parse failure, is logged and returns 0.
 */
public static long  _fechakmt2ticks(BA _ba,String _fechaenviada) throws Exception{
String _fecha2 = "";
String _hora2 = "";
String _formato = "";
String _formatoh = "";
long _t = 0L;
String _error = "";
try {
if (_fechaenviada.length()!=12) { 
Common.LogImpl("348758796","Formato de fecha incorrecto, debe de ser 'YYMMDDHHMMSS', no '"+_fechaenviada+"' largo="+BA.NumberToString(_fechaenviada.length()),0);
return 0L;
 };
// The first six characters are the yyMMdd date and the last six the HHmmss time, matching the two
// formats set just below.
_fecha2 = _fechaenviada.substring(0,6);
_hora2 = _fechaenviada.substring(6);
_formato = DateTime.getDateFormat();
_formatoh = DateTime.getTimeFormat();
DateTime.setDateFormat("yyMMdd");
DateTime.setTimeFormat("HHmmss");
_t = DateTime.DateTimeParse(_fecha2,_hora2);
DateTime.setDateFormat(_formato);
DateTime.setTimeFormat(_formatoh);
return _t;
 } 
       catch (Exception e17) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e17);
Common.LogImpl("348758800",BA.ObjectToString(Common.LastException(_ba)),0);
_error = "Fecha dada: "+Common.SmartStringFormatter("",(Object)(_fechaenviada))+", Parte Fecha: "+Common.SmartStringFormatter("",(Object)(_fecha2))+", Parte Hora: "+Common.SmartStringFormatter("",(Object)(_hora2));
Common.LogImpl("348758801",_error,Colors.Red);
 };
return 0L;
}
/**
 * Formats a tick value, given as text, as yyyy/MM/dd HH:mm:ss, restoring the global date format
 * afterwards.
 */
public static String  _fechanormal(BA _ba,String _valor) throws Exception{
String _ff = "";
String _f = "";
_ff = DateTime.getDateFormat();
DateTime.setDateFormat("yyyy/MM/dd HH:mm:ss");
_f = DateTime.Date((long) (Double.parseDouble(_valor)));
DateTime.setDateFormat(_ff);
return _f;
}
/**
 * Returns a device identifier: the model name, or the android_id setting when the model has 3
 * characters or fewer. A result of at least 3 characters is saved to phnId.txt. A shorter one is
 * replaced by what that file holds from an earlier call.
 */
public static String  _getphnid(BA _ba) throws Exception{
_devmodel = Phone.getModel();
if (_devmodel.length()<=3) { 
_devmodel = Phone.GetSettings("android_id");}
;
// the id is cached in a file for when neither source gives a usable value
if (_devmodel.length()>=3) { 
File.WriteString(File.getDirInternal(),"phnId.txt",_devmodel);
 }else if(_devmodel.length()<3) { 
_devmodel = File.ReadString(File.getDirInternal(),"phnId.txt");
 };
return _devmodel;
}
/**
 * Opens a visit for `_cuenta` in PEDIDO_INICIO_FINAL with the current ticks as start and 0 as end;
 * `_actualizatet` later sums these rows.
 */
public static String  _guardaclientehorainicio(BA _ba,String _cuenta) throws Exception{
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("insert into PEDIDO_INICIO_FINAL(PIF_CLIENTE, PIF_HORA_INICIO, PIF_HORA_FINAL) VALUES(?,?,?) ",Common.ArrayToList(new Object[]{(Object)(_cuenta),(Object)(DateTime.getNow()),(Object)(0)}));
return "";
}
/**
 * Appends the text, plus a comma and a MMM-dd HH:mm:ss stamp, as one line to gps.txt in the
 * external root. `_borramosarchivogps` empties that file.
 */
public static String  _guardainfoenarchivo(BA _ba,String _datostring) throws Exception{
String _f = "";
String _formato = "";
File.OutputStreamWrapper _s = null;
byte[] _b = null;
_formato = DateTime.getDateFormat();
DateTime.setDateFormat("MMM-dd HH:mm:ss");
_f = DateTime.Date(DateTime.getNow());
DateTime.setDateFormat(_formato);
_datostring = _datostring+","+_f;
_s = File.OpenOutput(File.getDirRootExternal(),"gps.txt",true);
_b = (_datostring+"\n").getBytes("UTF-8");
_s.WriteBytes(_b,0,_b.length);
_s.Close();
return "";
}
/**
 * Parses one location line and inserts it into RUTA_GPS with the third field as FECHA, the first
 * as LAT and the second as LON. Example: "a|b|c" stores FECHA c, LAT a, LON b.
 */
public static String  _guardainfoenbd(BA _ba,String _datostring) throws Exception{
String[] _latlon = null;
Common.LogImpl("347448065","Guardamos ubicacion en BD - "+_datostring,0);
try {
// expected format: lat|lon|fecha (or comma separated)
_latlon = Regex.Split("\\|",_datostring);
// Commas are tried only when splitting on pipes yields fewer than 2 fields, which means the text
// contains no pipe.
if (_latlon.length<2) { 
_latlon = Regex.Split(",",_datostring);};
if (_subslogs) { 
Common.LogImpl("347448069","LatLon="+BA.ObjectToString(_latlon),0);};
// A line with fewer than three fields throws here. The catch only logs it, so that point is
// skipped.
_kmt.ExecNonQuery2("INSERT INTO RUTA_GPS(FECHA, LAT, LON) VALUES (?,?,?)",Common.ArrayToList(new String[]{_latlon[2],_latlon[0],_latlon[1]}));
 } 
       catch (Exception e11) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e11);
Common.LogImpl("347448072",BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
return "";
}
/**
 * Inserts a new order line, takes its quantity out of cat_gunaprod stock and rebuilds the current
 * client's pedido_cliente header from the summed lines and the main page's GPS position. It then
 * marks the client with gestion = 2, the value `_pedidoguardado` tests for.
 */
public static String  _guardaproducto(BA _ba,String _cedis,String _costounitario,String _cantidad,String _nombre,String _productoid,String _cliente,String _fecha,String _usuario,String _ruta,String _costosin,String _folio) throws Exception{
SQL.CursorWrapper _resmk = null;
Common.LogImpl("349807361","guardaProducto: "+_productoid+", cant="+_cantidad,Colors.Magenta);
// The line total is quantity × unit cost. Example: `_cantidad` "3" and `_costounitario` "12.5"
// store PE_COSTO_TOT 37.5.
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("INSERT INTO  PEDIDO (PE_CEDIS,PE_COSTO_TOT,PE_COSTOU,PE_CANT,PE_PRONOMBRE,PE_PROID,PE_CLIENTE,PE_FECHA,PE_USUARIO,PE_RUTA,PE_COSTO_SIN,PE_FOLIO) VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ",Common.ArrayToList(new Object[]{_cedis,Double.parseDouble(_cantidad)*Double.parseDouble(_costounitario),_costounitario,_cantidad,_nombre,_productoid,_cliente,_fecha,_usuario,_ruta,_costosin,_folio}));
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("update cat_gunaprod set cat_gp_almacen = cat_gp_almacen - ? where cat_gp_id = ? ",Common.ArrayToList(new String[]{_cantidad,_productoid}));
// The sums cover every account in cuentaa, not only `_cliente`.
_resmk = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("select sum(pe_costo_tot) as TOTAL_CLIE, SUM(PE_CANT) AS CANT_CLIE, SUM(PE_COSTO_SIN) AS TOTAL_CLIE_SIN FROM PEDIDO WHERE PE_CLIENTE IN (Select CUENTA from cuentaa)"));
_resmk.setPosition(0);
// the client's order header is rebuilt with the new totals
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery("delete from pedido_cliente where PC_CLIENTE In (select cuenta from cuentaa)");
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("insert into pedido_cliente(PC_CLIENTE, PC_FECHA, PC_USER, PC_NOART, PC_MONTO,PC_LON, PC_LAT,PC_ALMACEN,PC_RUTA,PC_COSTO_SIN) VALUES (?,?,?,?,?,?,?,?,?,?)",Common.ArrayToList(new Object[]{(Object)(_cliente),(Object)(_fecha),(Object)(_usuario),(Object)(_resmk.GetString("CANT_CLIE")),(Object)(_resmk.GetString("TOTAL_CLIE")),(Object)(mostCurrent._b4xpages._mainpage(_ba)._lon_gps),(Object)(mostCurrent._b4xpages._mainpage(_ba)._lat_gps),(Object)(_cedis),(Object)(_ruta),(Object)(_resmk.GetString("TOTAL_CLIE_SIN"))}));
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery("UPDATE kmt_info set gestion = 2  where CAT_CL_CODIGO In (select cuenta from cuentaa)");
return "";
}
/**
 * Same insert, stock change and header rebuild as `_guardaproducto`, but kmt_info.gestion is left
 * unchanged. `_actualizaproducto` calls it for a product that is not yet in the order.
 */
public static String  _guardaproductosingestion(BA _ba,String _cedis,String _costounitario,String _cantidad,String _nombre,String _productoid,String _cliente,String _fecha,String _usuario,String _ruta,String _costosin,String _folio) throws Exception{
SQL.CursorWrapper _resmk = null;
Common.LogImpl("349872897","guardaProductoSinGestion: "+_productoid+", cant="+_cantidad,Colors.Magenta);
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("INSERT INTO PEDIDO (PE_CEDIS,PE_COSTO_TOT,PE_COSTOU,PE_CANT,PE_PRONOMBRE,PE_PROID,PE_CLIENTE,PE_FECHA,PE_USUARIO,PE_RUTA,PE_COSTO_SIN,PE_FOLIO) VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ",Common.ArrayToList(new Object[]{_cedis,Double.parseDouble(_cantidad)*Double.parseDouble(_costounitario),_costounitario,_cantidad,_nombre,_productoid,_cliente,_fecha,_usuario,_ruta,_costosin,_folio}));
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("update cat_gunaprod set cat_gp_almacen = cat_gp_almacen - ? where cat_gp_id = ? ",Common.ArrayToList(new String[]{_cantidad,_productoid}));
_resmk = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("select sum(pe_costo_tot) as TOTAL_CLIE, SUM(PE_CANT) AS CANT_CLIE, SUM(PE_COSTO_SIN) AS TOTAL_CLIE_SIN FROM PEDIDO WHERE PE_CLIENTE IN (Select CUENTA from cuentaa)"));
_resmk.setPosition(0);
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery("delete from pedido_cliente where PC_CLIENTE In (select cuenta from cuentaa)");
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("insert into pedido_cliente(PC_CLIENTE, PC_FECHA, PC_USER, PC_NOART, PC_MONTO,PC_LON, PC_LAT,PC_ALMACEN,PC_RUTA,PC_COSTO_SIN) VALUES (?,?,?,?,?,?,?,?,?,?)",Common.ArrayToList(new Object[]{(Object)(_cliente),(Object)(_fecha),(Object)(_usuario),(Object)(_resmk.GetString("CANT_CLIE")),(Object)(_resmk.GetString("TOTAL_CLIE")),(Object)(mostCurrent._b4xpages._mainpage(_ba)._lon_gps),(Object)(mostCurrent._b4xpages._mainpage(_ba)._lat_gps),(Object)(_cedis),(Object)(_ruta),(Object)(_resmk.GetString("TOTAL_CLIE_SIN"))}));
return "";
}
/**
 * True when PEDIDO has at least one line for the first account returned by `_traecliente`.
 */
public static boolean  _haypedido(BA _ba) throws Exception{
SQL.CursorWrapper _pedidos = null;
_pedidos = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select count(PE_CLIENTE) as hayPedido from PEDIDO where PE_CLIENTE = ?",new String[]{_traecliente(_ba)}));
_pedidos.setPosition(0);
return _pedidos.GetInt("hayPedido")>0;
}
/**
 * Does nothing for a null or empty name. Otherwise the delete-then-insert keeps exactly one
 * ULTIMOMODULO row before the page is shown.
 */
public static String  _iniciaactividad(BA _ba,String _landpage) throws Exception{
if (_landpage!= null && (_landpage).equals("") == false) { 
// remember the last opened page
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("delete from CAT_VARIABLES where CAT_VA_DESCRIPCION = ?",Common.ArrayToList(new String[]{"ULTIMOMODULO"}));
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("INSERT INTO CAT_VARIABLES(CAT_VA_DESCRIPCION, CAT_VA_VALOR) VALUES (?,?)",Common.ArrayToList(new String[]{"ULTIMOMODULO",_landpage}));
mostCurrent._b4xpages._showpage(_ba,_landpage);
 };
return "";
}
/**
 * Inserts 50 errores rows with the current yyMMddHHmmss stamp and sample text. Rows written within
 * the same second share a fecha, which matters to the NOT IN trimming in
 * `_borraarribade100errores`.
 */
public static String  _insertarenglonespruebaenerrorlog(BA _ba) throws Exception{
int _cont = 0;
_revisabd(_ba);
Common.LogImpl("348627714","insertamos 50 renglones a errorLog",0);
for (_cont = 1;_cont <= 50;_cont++) {
_errorlog.ExecNonQuery2("INSERT INTO errores(fecha, error) VALUES (?,?)",Common.ArrayToList(new Object[]{(Object)(_fechakmt(_ba,BA.NumberToString(DateTime.getNow()))),(Object)("abc")}));
Common.LogImpl("348627717",BA.NumberToString(_cont),0);
 }
return "";
}
public static String  _installapk(BA _ba,String _direc,String _filepath) throws Exception{
IntentWrapper _installintent = null;
if (File.Exists(_direc,_filepath)) { 
_installintent = new IntentWrapper();
_installintent.Initialize("android.intent.action.VIEW","file://"+File.Combine(_direc,_filepath));
_installintent.SetType("application/vnd.android.package-archive");
Common.StartActivity(_ba.processBA != null ? _ba.processBA : _ba,(Object)(_installintent.getObject()));
 };
return "";
}
/**
 * Parses a JSON object text into a Map. On failure it logs the exception and stores it in bitacora
 * through `_log2db`. It then returns a map with title, t = "Error", Message and text describing
 * the problem instead of throwing, so callers can tell the two outcomes apart by those keys.
 */
public static Map  _json2map(BA _ba,String _json) throws Exception{
JSONParser _parser = null;
try {
_parser = new JSONParser();
_parser.Initialize(_json);
return _parser.NextObject();
 } 
       catch (Exception e5) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e5);
Common.LogImpl("347906823",BA.ObjectToString(Common.LastException(_ba)),0);
_log2db(_ba,"JSON2Map: "+BA.ObjectToString(Common.LastException(_ba)));
return Common.createMap(new Object[] {(Object)("title"),(Object)("Error generating JSON"),(Object)("t"),(Object)("Error"),(Object)("Message"),Common.LastException(_ba).getObject(),(Object)("text"),(Object)(Common.LastException(_ba).getObject())});
 }
}
/**
 * Logs the text and inserts a bitacora row stamped yyMMddHHmmss. `_kmt` must already be open,
 * because `_revisabd` is not called here.
 */
public static String  _log2db(BA _ba,String _dato) throws Exception{
Common.LogImpl("348103425",_fechakmt(_ba,BA.NumberToString(DateTime.getNow()))+" - log2BD: '"+_dato+"'",Colors.LightGray);
_kmt.ExecNonQuery2("INSERT INTO bitacora(fecha, texto) VALUES (?,?)",Common.ArrayToList(new Object[]{(Object)(_fechakmt(_ba,BA.NumberToString(DateTime.getNow()))),(Object)(_dato)}));
return "";
}
public static String  _map2json(BA _ba,Map _map) throws Exception{
JSONParser.JSONGenerator _gen = null;
_gen = new JSONParser.JSONGenerator();
_gen.Initialize(_map);
return _gen.ToString();
}
/**
 * True when more than `_masxmins` minutes have passed since tick value `_lmillis`. The minutes are
 * converted with a long multiplier: 5 minutes add 300000 ms.
 */
public static boolean  _masdexxmins(BA _ba,int _lmillis,int _masxmins) throws Exception{
return _lmillis+_masxmins*60000L<DateTime.getNow();
}
/**
 * Same test for a yyMMddHHmmss string. A malformed string yields 0 ticks from `_fechakmt2ticks`,
 * so the result is then true for any non-negative minute count.
 */
public static boolean  _masdexxminskmt(BA _ba,String _fechakmt,int _masxmins) throws Exception{
long _millisaseg = 0L;
boolean _masdexx = false;
try {
_millisaseg = _fechakmt2ticks(_ba,_fechakmt);
_masdexx = _millisaseg+_masxmins*60000L<DateTime.getNow();
 } 
       catch (Exception e5) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e5);
Common.LogImpl("348234507",BA.ObjectToString(Common.LastException(_ba)),0);
_masdexx = false;
 };
return _masdexx;
}
/**
 * Posts a high-importance notification, without sound or vibration, that cancels itself when
 * tapped and targets `_objeto`. The fixed id 777 means each call replaces the previous
 * notification.
 */
public static String  _notihigh(BA _ba,String _titulo,String _texto,Object _objeto) throws Exception{
NotificationWrapper _highnoti = null;
_highnoti = new NotificationWrapper();
_highnoti.Initialize2(_highnoti.IMPORTANCE_HIGH);
_highnoti.setIcon("icon");
_highnoti.setVibrate(false);
_highnoti.setSound(false);
_highnoti.setAutoCancel(true);
Common.LogImpl("347251463","notiHigh: "+_titulo,0);
_highnoti.SetInfoNew(_ba.processBA != null ? _ba.processBA : _ba,BA.ObjectToCharSequence(_titulo),BA.ObjectToCharSequence(_texto),_objeto);
_highnoti.Notify(777);
return "";
}
/**
 * Builds a low-importance, silent notification that targets main, shows it under `_id` and returns
 * it so the caller keeps a reference.
 */
public static NotificationWrapper  _notilowreturn(BA _ba,String _titulo,String _texto,int _id) throws Exception{
NotificationWrapper _lownoti = null;
_lownoti = new NotificationWrapper();
_lownoti.Initialize2(_lownoti.IMPORTANCE_LOW);
Common.LogImpl("347316995","notiLowReturn: "+_titulo,0);
_lownoti.setIcon("icon");
_lownoti.setSound(false);
_lownoti.setVibrate(false);
_lownoti.SetInfoNew(_ba.processBA != null ? _ba.processBA : _ba,BA.ObjectToCharSequence(_titulo),BA.ObjectToCharSequence(_texto),(Object)(mostCurrent._main.getObject()));
_lownoti.Notify(_id);
return _lownoti;
}
/**
 * Makes a panel visible at the given top and left, above its siblings.
 */
public static String  _panelvisible(BA _ba,PanelWrapper _objeto,int _top,int _left) throws Exception{
_objeto.BringToFront();
_objeto.setVisible(true);
_objeto.setTop(_top);
_objeto.setLeft(_left);
return "";
}
/**
 * True only when the current client's kmt_info.gestion is "2", which `_guardaproducto` sets. The
 * value "0" written by `_borrapedidoclienteactual`, or no row at all, gives false.
 */
public static boolean  _pedidoguardado(BA _ba) throws Exception{
SQL.CursorWrapper _guard = null;
boolean _gdo = false;
_guard = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("select gestion from kmt_info where CAT_CL_CODIGO in (Select CUENTA from cuentaa)"));
if (_guard.getRowCount()>0) { 
_guard.setPosition(0);
if ((_guard.GetString("gestion")).equals("2")) { 
_gdo = true;
 };
 };
Common.LogImpl("351052551","Guardado="+Common.SmartStringFormatter("",(Object)(_gdo)),0);
return _gdo;
}
/**
 * Decides whether promotion `_idmp` can be offered to `_clie`. It returns null when `_traepromo`
 * does not report "ok". Otherwise it returns a map with status "ok" or "ko" and mp, the promo
 * data. "ok" requires the ordered count to be under the allowance, every fixed product to be
 * covered by stock, and enough variable stock left for the required pieces.
 */
public static Map  _procesapromocion(BA _ba,String _idmp,String _clie) throws Exception{
Map _mapa = null;
String _inicio = "";
Map _mapadisponible = null;
_inicio = BA.NumberToString(DateTime.getNow());
_mapa = _traepromo(_ba,_idmp,_clie);
if ((_mapa.Get((Object)("resultado"))).equals((Object)("ok")) == false) { 
Common.LogImpl("350397216","TIEMPO DE PROCESO ESTA PROMO: "+BA.NumberToString((DateTime.getNow()-Double.parseDouble(_inicio))/(double)1000),Colors.Red);
return null;
 };
// Both sides depend on the ordered quantity, because `_traemaxpromos` already subtracts what was
// ordered. Example: smallest limit 5 and 2 ordered gives 2 < 3, which passes; 3 ordered gives 3 <
// 2, which fails.
if (_traepromosvendidas(_ba,_idmp,_clie)<_traemaxpromos(_ba,_mapa)) { 
// Stock of the fixed products is reduced once by their piece counts, and the variable check then
// runs on what is left in that same map.
_mapadisponible = _restafijospromo(_ba,_mapa);
if ((_mapadisponible.Get((Object)("resultado"))).equals((Object)("ok")) == false) { 
return Common.createMap(new Object[] {(Object)("status"),(Object)("ko"),(Object)("mp"),(Object)(_mapa.getObject())});
 }else {
if (_alcanzanlosvariablesparapromo(_ba,_mapa,_mapadisponible)) { 
return Common.createMap(new Object[] {(Object)("status"),(Object)("ok"),(Object)("mp"),(Object)(_mapa.getObject())});
 }else {
return Common.createMap(new Object[] {(Object)("status"),(Object)("ko"),(Object)("mp"),(Object)(_mapa.getObject())});
 }
 }
 }else {
return Common.createMap(new Object[] {(Object)("status"),(Object)("ko"),(Object)("mp"),(Object)(_mapa.getObject())});
 }
}
/**
 * Creates the shared compressor, string utilities, phone and unopened SQL handles, and sets the
 * defaults. The databases are opened later by `_revisabd`.
 */
public static String  _process_globals() throws Exception{
_gzip = new GZipStringswrapper();
_su = new StringUtils();
_phn = new Phone();
_devmodel = "";
_kmt = new SQL();
_errorlog = new SQL();
_ssid = "";
_rutamaxpoints = 3000;
_rutahrsatras = 48;
_subslogs = false;
return "";
}
/**
 * Returns the promo's stock map (product id to available units, from
 * `_traemosinventariodisponibleparapromo`) after taking one promotion's pieces of each fixed
 * product. The map also gets a resultado key: "ok", or a message when a fixed product has no stock
 * row or too little stock. The loop stops at the first failure, leaving later products unreduced.
 */
public static Map  _restafijospromo(BA _ba,Map _mapa_promo) throws Exception{
Map _inventario = null;
Map _productos = null;
List _prodsfijos = null;
int _cont = 0;
String _ef = "";
Map _ai = null;
double _aprodcant = 0;
double _piezas = 0;
_inventario = _traemosinventariodisponibleparapromo(_ba,BA.ObjectToString(_mapa_promo.Get((Object)("id"))));
_productos = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), _mapa_promo.Get((Object)("productos")));
_prodsfijos = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _mapa_promo.Get((Object)("prodsFijos")));
for (_cont = 0;_cont <= _prodsfijos.getSize()-1;_cont++) {
_ef = BA.ObjectToString(_prodsfijos.Get(_cont));
_ai = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), _productos.Get((Object)(_ef)));
if (!_inventario.ContainsKey((Object)(_ef))) { 
_inventario.Put((Object)("resultado"),(Object)("No hay suficiente producto para la promocion."));
Common.LogImpl("350135060","Sin suficiente inventario fijo: "+_ef,Colors.Blue);
break;
 };
// Stock is cut to int before use, and the difference is stored back as text. Example: 10 in stock
// and 3 pieces store "7".
_aprodcant = (int) BA.ObjectToNumber(_inventario.Get((Object)(_ef)));
_piezas = BA.ObjectToNumber(((List) AbsObjectWrapper.ConvertToWrapper(new List(), _mapa_promo.Get((Object)("prodsFijosPiezas")))).Get(_cont));
_inventario.Put((Object)(_ef),(Object)(""+Common.SmartStringFormatter("",(Object)(_aprodcant-_piezas))));
_inventario.Put((Object)("resultado"),(Object)("ok"));
// the check uses the stock read before the subtraction
if (_aprodcant-BA.ObjectToNumber(_ai.Get((Object)("piezas")))<0) { 
_inventario.Put((Object)("resultado"),(Object)("No hay suficiente producto para la promocion."));
break;
 };
 }
// With no fixed products the loop never runs, so resultado is set here to give callers "ok".
if (_prodsfijos.getSize()==0) { 
_inventario.Put((Object)("resultado"),(Object)("ok"));
 };
return _inventario;
}
/**
 * Prepares the local databases. It copies kmt.db from the app assets into the starter's `_ruta`
 * folder when missing, opens `_kmt` and `_errorlog`, creates missing tables and adds columns an
 * existing copy may lack. Existing tables and columns are left alone, so repeated calls are
 * harmless.
 */
public static String  _revisabd(BA _ba) throws Exception{
if (Common.Not(File.Exists(mostCurrent._starter._ruta,"kmt.db"))) { 
File.Copy(File.getDirAssets(),"kmt.db",mostCurrent._starter._ruta,"kmt.db");
Common.LogImpl("347775750","copiamos kmt.db de "+File.getDirAssets()+" a "+mostCurrent._starter._ruta,Colors.Green);
 };
if (Common.Not(_kmt.IsInitialized())) { 
_kmt.Initialize(mostCurrent._starter._ruta,"kmt.db",true);
 };
_kmt.ExecNonQuery("CREATE TABLE IF NOT EXISTS RUTA_GPS(FECHA INTEGER, LAT TEXT, LON TEXT)");
_kmt.ExecNonQuery("CREATE TABLE IF NOT EXISTS bitacora(fecha INTEGER, texto TEXT)");
_kmt.ExecNonQuery("CREATE TABLE IF NOT EXISTS HIST_AVANCE(HA_MARCA TEXT, HA_AVANCE TEXT, HA_OBJETIVO TEXT, HA_PORCENTAJE TEXT)");
_kmt.ExecNonQuery("CREATE TABLE IF NOT EXISTS HIST_FOTO_CLIENTE(CODIGO TEXT, ALMACEN TEXT, RUTA TEXT, NOM_FOTO TEXT)");
_kmt.ExecNonQuery("CREATE TABLE IF NOT EXISTS CLIENTES_NUEVOS(CN_ID TEXT, CN_FECHA TEXT, CN_USER TEXT, CN_LAT TEXT, CN_LON TEXT, CN_NOMBRE TEXT, CN_DIRECCION TEXT, COLONIA TEXT, CP TEXT, CN_ALMACEN TEXT, CN_RUTA TEXT, CN_ENVIO TEXT)");
// each column is added only when selecting it fails
try {
// Selecting a missing column throws, and that exception is the signal to add it. `close()`
// releases the probe cursor.
_kmt.ExecQuery("select count(CN_BANDERA) from CLIENTES_NUEVOS").close();
 } 
       catch (Exception e6) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e6);
try {
// A failed ALTER is only logged, and the remaining column checks still run.
_kmt.ExecNonQuery("ALTER TABLE CLIENTES_NUEVOS ADD COLUMN CN_BANDERA INTEGER");
 } 
       catch (Exception e9) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e9);
Common.LogImpl("347775767","No pudimos agregar la columna CN_BANDERA.",Colors.Red);
Common.LogImpl("347775768",BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
 };
try {
_kmt.ExecQuery("select count(PC_ENVIO_OK) from PEDIDO_CLIENTE").close();
 } 
       catch (Exception e12) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e12);
try {
_kmt.ExecNonQuery("ALTER TABLE PEDIDO_CLIENTE ADD COLUMN PC_ENVIO_OK INTEGER");
 } 
       catch (Exception e15) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e15);
Common.LogImpl("347775778","No pudimos agregar la columna PC_ENVIO_OK.",Colors.Red);
Common.LogImpl("347775779",BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
 };
try {
_kmt.ExecQuery("select count(PC_TIEMPO_TIENDA) from PEDIDO_CLIENTE").close();
 } 
       catch (Exception e21) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e21);
try {
_kmt.ExecNonQuery("ALTER TABLE PEDIDO_CLIENTE ADD COLUMN PC_TIEMPO_TIENDA FLOAT");
 } 
       catch (Exception e24) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e24);
Common.LogImpl("347775788","No pudimos agregar la columna PC_TIEMPO_TIENDA.",Colors.Red);
Common.LogImpl("347775789",BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
 };
try {
_kmt.ExecQuery("select count(PC_FACTURA) from PEDIDO_CLIENTE").close();
 } 
       catch (Exception e30) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e30);
try {
_kmt.ExecNonQuery("ALTER TABLE PEDIDO_CLIENTE ADD COLUMN PC_FACTURA INTEGER");
 } 
       catch (Exception e33) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e33);
Common.LogImpl("347775798","No pudimos agregar la columna PC_FACTURA.",Colors.Red);
Common.LogImpl("347775799",BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
 };
try {
_kmt.ExecQuery("select count(NV_NOMBRE) from NOVENTA").close();
 } 
       catch (Exception e39) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e39);
try {
_kmt.ExecNonQuery("ALTER TABLE NOVENTA ADD COLUMN NV_NOMBRE TEXT");
 } 
       catch (Exception e42) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e42);
Common.LogImpl("347775809","No pudimos agregar la columna NV_NOMBRE.",Colors.Red);
Common.LogImpl("347775810",BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
 };
try {
_kmt.ExecQuery("select count(NV_DIRECCION) from NOVENTA").close();
 } 
       catch (Exception e48) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e48);
try {
_kmt.ExecNonQuery("ALTER TABLE NOVENTA ADD COLUMN NV_DIRECCION TEXT");
 } 
       catch (Exception e51) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e51);
Common.LogImpl("347775820","No pudimos agregar la columna NV_DIRECCION.",Colors.Red);
Common.LogImpl("347775821",BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
 };
try {
_kmt.ExecQuery("select count(NV_ENVIO) from NOVENTA").close();
 } 
       catch (Exception e57) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e57);
try {
_kmt.ExecNonQuery("ALTER TABLE NOVENTA ADD COLUMN NV_ENVIO TEXT");
 } 
       catch (Exception e60) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e60);
Common.LogImpl("347775831","No pudimos agregar la columna NV_ENVIO.",Colors.Red);
Common.LogImpl("347775832",BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
 };
_kmt.ExecNonQuery("CREATE TABLE IF NOT EXISTS bitacora(fecha INTEGER, texto TEXT)");
// PEDIDO_INICIO_FINAL backs the visit timing in `_guardaclientehorainicio` and `_actualizatet`.
_kmt.ExecNonQuery("CREATE TABLE IF NOT EXISTS PEDIDO_INICIO_FINAL(PIF_CLIENTE TEXT, PIF_HORA_INICIO LONG, PIF_HORA_FINAL LONG)");
if (Common.Not(_errorlog.IsInitialized())) { 
// errorLog.db is opened in the same folder as kmt.db.
_errorlog.Initialize(mostCurrent._starter._ruta,"errorLog.db",true);
 };
_errorlog.ExecNonQuery("CREATE TABLE IF NOT EXISTS errores(fecha INTEGER, error TEXT)");
return "";
}
/**
 * Health check of the tracker's location object. It reinitializes the object when not initialized,
 * and asks the tracker to run StartFLP when it is not connected. It restarts the tracker service
 * when the last known location is more than 500 m from the tracker's `_uugcoords`. Each step has
 * its own try so one failure does not skip the others, and the success line is logged only when no
 * repair was needed.
 */
public static String  _revisaflp(BA _ba) throws Exception{
boolean _allok = false;
Common.LogImpl("348431105","**** **** Revisamos FLP **** ****",Colors.RGB(78,0,227));
_allok = true;
try {
if (Common.Not(mostCurrent._tracker._flp.IsInitialized())) { 
_log2db(_ba,"revisaFLP: No esta inicializado ... 'Reinicializando FLP'");
// After reinitializing, the connection check below still runs in the same call.
mostCurrent._tracker._flp.Initialize(_ba.processBA == null ? _ba : _ba.processBA,"flp");
_allok = false;
 };
 } 
       catch (Exception e9) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e9);
Common.LogImpl("348431114","If Not(Tracker.FLP.IsInitialized) --- "+BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
try {
if (mostCurrent._tracker._flp.IsInitialized()) { 
try {
if (Common.Not(mostCurrent._tracker._flp.IsConnected())) { 
_log2db(_ba,"revisaFLP: No esta conectado ... 'Reconectando FLP'");
// `CallSubDelayed` queues StartFLP on the tracker instead of running it immediately.
Common.CallSubDelayed(_ba.processBA == null ? _ba : _ba.processBA,(Object)(mostCurrent._tracker.getObject()),"StartFLP");
_allok = false;
 };
 } 
       catch (Exception e15) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e15);
Common.LogImpl("348431126","If Not(Tracker.FLP.IsConnected) --> "+BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
try {
if (mostCurrent._tracker._flp.IsConnected() && mostCurrent._tracker._flp.GetLastKnownLocation().IsInitialized()) { 
// a last location far from the last saved one means updates have stalled
if (mostCurrent._tracker._flp.GetLastKnownLocation().DistanceTo(mostCurrent._tracker._uugcoords.getObject())>500.0F) { 
_log2db(_ba,"revisaFLP: 'No se esta actualizando, lo reiniciamos ...'");
Common.StartService(_ba.processBA == null ? _ba : _ba.processBA,(Object)(mostCurrent._tracker.getObject()));
_allok = false;
 };
 };
 } 
       catch (Exception e25) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e25);
Common.LogImpl("348431137","If FLP.IsConnectctd and FLP.getLKL.IsInitialized --> "+BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
 };
if (_allok) { 
Common.LogImpl("348431140"," +++ +++ Sin errores en FLP",Colors.Green);};
 } 
       catch (Exception e29) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e29);
Common.LogImpl("348431142","If Tracker.FLP.IsInitialized --> "+BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
return "";
}
/**
 * Returns the smallest of the `_traemaxpromos` allowance and, for each fixed product, how many
 * whole promos its stock covers. Example: allowance 5, product A with 7 units at 2 pieces (3) and
 * B with 20 at 4 pieces (5) give 3.
 */
public static int  _revisamaxpromosprodsfijosporinventario(BA _ba,Map _promo) throws Exception{
Map _procesaprods = null;
List _procsmax = null;
List _procesaprodsfijos = null;
List _procesaprodsfijospiezas = null;
Map _procesadisponible = null;
int _cont = 0;
_procesaprods = new Map();
_procsmax = new List();
_procsmax.Initialize();
_procsmax.Add((Object)(_traemaxpromos(_ba,_promo)));
_procesaprods.Initialize();
_procesadisponible = _traemosinventariodisponibleparapromo(_ba,BA.ObjectToString(_promo.Get((Object)("id"))));
_procesaprodsfijospiezas = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _promo.Get((Object)("prodsFijosPiezas")));
_procesaprodsfijos = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _promo.Get((Object)("prodsFijos")));
for (_cont = 0;_cont <= _procesaprodsfijos.getSize()-1;_cont++) {
// whole promos that the stock of this fixed product allows
_procsmax.Add((Object)((int) Double.parseDouble(Regex.Split("\\.",""+Common.SmartStringFormatter("",(Object)(BA.ObjectToNumber(_procesadisponible.Get(_procesaprodsfijos.Get(_cont)))/BA.ObjectToNumber(_procesaprodsfijospiezas.Get(_cont)))))[0])));
 }
// An ascending sort puts the minimum at index 0.
_procsmax.Sort(true);
Common.LogImpl("350528279","Max promos de prodsFijos POR inventario = "+BA.ObjectToString(_procsmax.Get(0)),Colors.Red);
return (int) BA.ObjectToNumber(_procsmax.Get(0));
}
/**
 * Alternative count that tries 1, 2… up to the `_traemaxpromos` allowance. It stops at the first
 * count whose pieces exceed some fixed product's stock and returns the last count that fit.
 * Example: A has 7 and needs 2 per promo, so counts 1–3 fit, 4 needs 8, and the result is 3.
 */
public static int  _revisamaxpromosprodsfijosporinventario2(BA _ba,Map _promo) throws Exception{
Map _procesadisponible = null;
String _maxpromostxt = "";
List _procesaprodsfijos = null;
List _procesaprodsfijospiezas = null;
Map _tabasignados = null;
int _maxpromosimpl = 0;
boolean _flr = false;
int _cont = 0;
int _cont2 = 0;
int _t = 0;
int _limite = 0;
_procesadisponible = _traemosinventariodisponibleparapromo(_ba,BA.ObjectToString(_promo.Get((Object)("id"))));
_maxpromostxt = BA.NumberToString(_traemaxpromos(_ba,_promo));
_procesaprodsfijos = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _promo.Get((Object)("prodsFijos")));
_procesaprodsfijospiezas = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _promo.Get((Object)("prodsFijosPiezas")));
_tabasignados = new Map();
_tabasignados.Initialize();
for (_cont2 = 0;_cont2 <= _procesaprodsfijos.getSize()-1;_cont2++) {
_tabasignados.Put(_procesaprodsfijos.Get(_cont2),_procesaprodsfijospiezas.Get(_cont2));
 }
_limite = (int) Double.parseDouble(_maxpromostxt);
_maxpromosimpl = 0;
_flr = false;
for (_cont = 1;_cont <= _limite;_cont++) {
for (_cont2 = 0;_cont2 <= _procesaprodsfijos.getSize()-1;_cont2++) {
// Stock minus pieces × count, both cut to int. A negative value means this count of promos needs
// more than is available.
_t = (int) BA.ObjectToNumber(_procesadisponible.Get((Object)(BA.ObjectToString(_procesaprodsfijos.Get(_cont2)))))-(int) (BA.ObjectToNumber(_procesaprodsfijospiezas.Get(_cont2))*_cont);
if (_t<0) { 
_flr = true;
break;
 };
 }
if (_flr) { 
break;};
_maxpromosimpl = _cont;
 }
Common.LogImpl("350462758","Maximo de promociones de prodsFijos POR inventario = "+BA.NumberToString(_maxpromosimpl),Colors.Red);
return _maxpromosimpl;
}
/**
 * Counts how many promos fit when both fixed and variable products are considered. Passes run up
 * to the maximum from `_revisamaxpromosprodsfijosporinventario`. Each pass takes one more promo's
 * fixed pieces out of the stock map, then checks that the variable products' stock covers
 * prodsVariablesRequeridos times the pass number. It stops at the first shortfall.
 */
public static int  _revisamaxpromosprodsvariablesporinventario(BA _ba,Map _promo) throws Exception{
Map _tabasignados = null;
Map _procesadisponible = null;
int _maxpromosprodfijo = 0;
List _procesaprodsvariables = null;
int _maxpromosvariables = 0;
List _procesaprodsfijospiezas = null;
List _procesaprodsfijos = null;
int _cont2 = 0;
int _maxpromosimpl = 0;
int _cont = 0;
int _cont3 = 0;
int _suma = 0;
Object _llave = null;
int _disponible = 0;
int _piezas = 0;
_tabasignados = new Map();
_tabasignados.Initialize();
_procesadisponible = _traemosinventariodisponibleparapromo(_ba,BA.ObjectToString(_promo.Get((Object)("id"))));
BA.NumberToString(_traemaxpromos(_ba,_promo));
_maxpromosprodfijo = _revisamaxpromosprodsfijosporinventario(_ba,_promo);
_procesaprodsvariables = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _promo.Get((Object)("prodsVariables")));
_maxpromosvariables = (int) (BA.ObjectToNumber(_promo.Get((Object)("prodsVariablesRequeridos"))));
_procesaprodsfijospiezas = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _promo.Get((Object)("prodsFijosPiezas")));
_procesaprodsfijos = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _promo.Get((Object)("prodsFijos")));
for (_cont2 = 0;_cont2 <= _procesaprodsfijos.getSize()-1;_cont2++) {
_tabasignados.Put(_procesaprodsfijos.Get(_cont2),_procesaprodsfijospiezas.Get(_cont2));
BA.ObjectToNumber(_procesadisponible.Get((Object)(BA.ObjectToString(_procesaprodsfijos.Get(_cont2)))));
BA.ObjectToNumber(_procesaprodsfijospiezas.Get(_cont2));
 }
_maxpromosimpl = 0;
for (_cont = 1;_cont <= _maxpromosprodfijo;_cont++) {
// each pass is one more promotion: take each fixed product's pieces once more from the stock
_cont2 = 0;
while (_cont2 <= _procesaprodsfijos.getSize()-1) {
_llave = _procesaprodsfijos.Get(_cont2);
_disponible = (int) BA.ObjectToNumber(_procesadisponible.Get(_procesaprodsfijos.Get(_cont2)));
_piezas = (int) BA.ObjectToNumber(_procesaprodsfijospiezas.Get(_cont2));
_cont2++;
// The map is changed in place, so after pass n each fixed product has lost n × its pieces.
_procesadisponible.Put(_llave,(Object)(_disponible-_piezas));
 }
_suma = 0;
for (_cont3 = 0;_cont3 <= _procesaprodsvariables.getSize()-1;_cont3++) {
if (_procesadisponible.ContainsKey(_procesaprodsvariables.Get(_cont3))) { 
// Variable products missing from the stock map add nothing to the sum.
_suma = (int) (_suma+BA.ObjectToNumber(_procesadisponible.Get(_procesaprodsvariables.Get(_cont3))));
 };
 }
// Worked example: variables totalling 10 with 3 required per promo. Pass 3 needs 9 and passes,
// pass 4 needs 12 and stops, so the result is 3 unless the fixed maximum was lower.
if (_suma-_maxpromosvariables*_cont<0) { 
break;};
_maxpromosimpl = _cont;
 }
return _maxpromosimpl;
}
/**
 * Samples the tracker's last known location and stores it in RUTA_GPS when the conditions below
 * hold. `_uugcoords` is then set to this location whether or not it was stored, so the 40 m
 * distance is measured from the previous sample, not from the last saved point. `_revisaflp`
 * compares against the same `_uugcoords`.
 */
public static String  _revisauug(BA _ba) throws Exception{
int _lanterior = 0;
try {
if (mostCurrent._tracker._flp.GetLastKnownLocation().IsInitialized()) { 
// Distance in metres, cut to int.
_lanterior = (int) (mostCurrent._tracker._uugcoords.DistanceTo(mostCurrent._tracker._flp.GetLastKnownLocation().getObject()));
if (mostCurrent._starter._logger) { 
Common.LogImpl("348365573","**** UUC \""+Common.SmartStringFormatter("",(Object)(_fechakmt(_ba,BA.NumberToString(mostCurrent._tracker._flp.GetLastKnownLocation().getTime()))))+"|"+Common.SmartStringFormatter("0.2",(Object)(mostCurrent._tracker._flp.GetLastKnownLocation().getAccuracy()))+"|"+Common.SmartStringFormatter("0.8",(Object)(mostCurrent._tracker._flp.GetLastKnownLocation().getLatitude()))+"|"+Common.SmartStringFormatter("0.8",(Object)(mostCurrent._tracker._flp.GetLastKnownLocation().getLongitude()))+"|"+Common.SmartStringFormatter("0.2",(Object)(mostCurrent._tracker._flp.GetLastKnownLocation().getSpeed()))+"|",Colors.RGB(255,112,35));};
// only precise points more than 40 m from the previous one are stored
if (_lanterior>40 && mostCurrent._tracker._flp.GetLastKnownLocation().getAccuracy()<35.0F) { 
_kmt.ExecNonQuery2("INSERT INTO RUTA_GPS(fecha, lat, lon) VALUES (?,?,?)",Common.ArrayToList(new Object[]{(Object)(_fechakmt(_ba,BA.NumberToString(mostCurrent._tracker._flp.GetLastKnownLocation().getTime()))),(Object)(mostCurrent._tracker._flp.GetLastKnownLocation().getLatitude()),(Object)(mostCurrent._tracker._flp.GetLastKnownLocation().getLongitude())}));
if (mostCurrent._starter._logger) { 
Common.LogImpl("348365576","++++ Distancia a anterior="+BA.NumberToString(_lanterior)+"|Precision="+BA.NumberToString(mostCurrent._tracker._flp.GetLastKnownLocation().getAccuracy()),0);};
 };
mostCurrent._tracker._uugcoords = mostCurrent._tracker._flp.GetLastKnownLocation();
 };
 } 
       catch (Exception e13) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e13);
Common.LogImpl("348365581","If Tracker.FLP.GetLastKnownLocation.IsInitialized --> "+BA.ObjectToString(Common.LastException(_ba)),Colors.Red);
 };
return "";
}
/**
 * Returns ID_ALMACEN from the first CAT_ALMACEN row; `_borrapedidoclienteactual` uses it to tag
 * stock movements.
 */
public static String  _traealmacen(BA _ba) throws Exception{
String _id = "";
SQL.CursorWrapper _c = null;
_c = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("select  ID_ALMACEN from CAT_ALMACEN"));
_c.setPosition(0);
_id = _c.GetString("ID_ALMACEN");
_c.Close();
return _id;
}
/**
 * Returns the first CUENTA in cuentaa, the current client that other methods select with "in
 * (select cuenta from cuentaa)".
 */
public static String  _traecliente(BA _ba) throws Exception{
String _cliente = "";
SQL.CursorWrapper _cuenta = null;
_cuenta = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("Select CUENTA from cuentaa"));
_cuenta.setPosition(0);
_cliente = _cuenta.GetString("CUENTA");
_cuenta.Close();
return _cliente;
}
/**
 * Returns the MM/dd/yyyy date followed directly by the time, with no separator. The global date
 * format stays set to MM/dd/yyyy afterwards.
 */
public static String  _traefecha(BA _ba) throws Exception{
DateTime.setDateFormat("MM/dd/yyyy");
return DateTime.Date(DateTime.getNow())+DateTime.Time(DateTime.getNow());
}
/**
 * Remaining promo allowance: the smallest of maxPromos, maxXcliente and, when historico is "1",
 * maxRecurrente, minus the units of the promo id already ordered for the current client. Example:
 * limits 10 and 4, recurrent 2, with 1 ordered, give 2 − 1 = 1.
 */
public static int  _traemaxpromos(BA _ba,Map _promo) throws Exception{
List _procesamaxpromos = null;
SQL.CursorWrapper _maxdiario = null;
int _vendidas = 0;
_procesamaxpromos = new List();
_procesamaxpromos.Initialize();
// historico is the string "1" from `_traepromo` when HIST_PROMOS shows an earlier purchase by the
// client.
if ((_promo.Get((Object)("historico"))).equals((Object)("1"))) { 
_procesamaxpromos.Add((Object)(BA.ObjectToNumber(_promo.Get((Object)("maxRecurrente")))));};
_procesamaxpromos.Add((Object)(BA.ObjectToNumber(_promo.Get((Object)("maxPromos")))));
_procesamaxpromos.Add((Object)(BA.ObjectToNumber(_promo.Get((Object)("maxXcliente")))));
_procesamaxpromos.Sort(true);
_maxdiario = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select sum(PE_CANT) as vendidas from PEDIDO where PE_PROID = ? and PE_CLIENTE = ? ",new String[]{BA.ObjectToString(_promo.Get((Object)("id"))).trim(),_traecliente(_ba).trim()}));
_vendidas = 0;
if (_maxdiario.getRowCount()>0) { 
_maxdiario.setPosition(0);
_vendidas = _maxdiario.GetInt("vendidas");
 };
_maxdiario.Close();
return (int) (BA.ObjectToNumber(_procesamaxpromos.Get(0))-_vendidas);
}
/**
 * Maps each product id of promo `_idpromo`, taken from CAT_DETALLES_PAQ, to its CAT_GP_ALMACEN
 * stock, both as strings. Products without a CAT_GUNAPROD row are absent from the map.
 */
public static Map  _traemosinventariodisponibleparapromo(BA _ba,String _idpromo) throws Exception{
SQL.CursorWrapper _inventario = null;
Map _resultado = null;
int _cont = 0;
_inventario = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("SELECT CAT_GP_ID, CAT_GP_ALMACEN FROM CAT_GUNAPROD WHERE CAT_GP_ID IN (select CAT_DP_IDPROD FROM CAT_DETALLES_PAQ WHERE CAT_DP_ID = ?)",new String[]{_idpromo}));
_resultado = new Map();
_resultado.Initialize();
if (_inventario.getRowCount()>0) { 
for (_cont = 0;_cont <= _inventario.getRowCount()-1;_cont++) {
_inventario.setPosition(_cont);
_resultado.Put((Object)(_inventario.GetString("CAT_GP_ID")),(Object)(_inventario.GetString("CAT_GP_ALMACEN")));
 }
 };
_inventario.Close();
return _resultado;
}
/**
 * Client name from kmt_info, or "N/A" when not found. If several rows match, the last one read
 * wins.
 */
public static String  _traenombrecliente(BA _ba,String _cliente) throws Exception{
SQL.ResultSetWrapper _nombre = null;
String _r = "";
_nombre = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select CAT_CL_NOMBRE from kmt_info where CAT_CL_CODIGO = ?",new String[]{_cliente}));
_r = "N/A";
while (_nombre.NextRow()) {
_r = _nombre.GetString("CAT_CL_NOMBRE");
 }
;
return _r;
}
/**
 * Same lookup and fallback as `_traenombrecliente`.
 */
public static String  _traenombreclientev(BA _ba,String _cliente) throws Exception{
SQL.ResultSetWrapper _nombre = null;
String _r = "";
_nombre = (SQL.ResultSetWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.ResultSetWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select CAT_CL_NOMBRE from kmt_info where CAT_CL_CODIGO = ?",new String[]{_cliente}));
_r = "N/A";
while (_nombre.NextRow()) {
_r = _nombre.GetString("CAT_CL_NOMBRE");
 }
;
return _r;
}
/**
 * Finds the CAT_GUNAPROD product whose name appears in PROID.PDESC. It returns id, nombre, tipo
 * and subtipo of the first match, or "N/A" for each of them when there is none.
 */
public static Map  _traeprodiddebd(BA _ba) throws Exception{
SQL.CursorWrapper _prodid = null;
Map _resultado = null;
_prodid = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("select CAT_GP_ID,CAT_GP_NOMBRE,CAT_GP_TIPO,CAT_GP_SUBTIPO  from CAT_GUNAPROD where CAT_GP_NOMBRE In (Select PDESC from PROID)"));
if (_prodid.getRowCount()>0) { 
_prodid.setPosition(0);
_resultado = Common.createMap(new Object[] {(Object)("id"),(Object)(_prodid.GetString("CAT_GP_ID")),(Object)("nombre"),(Object)(_prodid.GetString("CAT_GP_NOMBRE")),(Object)("tipo"),(Object)(_prodid.GetString("CAT_GP_TIPO")),(Object)("subtipo"),(Object)(_prodid.GetString("CAT_GP_SUBTIPO"))});
 }else {
_resultado = Common.createMap(new Object[] {(Object)("id"),(Object)("N/A"),(Object)("nombre"),(Object)("N/A"),(Object)("tipo"),(Object)("N/A"),(Object)("subtipo"),(Object)("N/A")});
 };
_prodid.Close();
return _resultado;
}
/**
 * Product name for a trimmed id, or "N/A" when the product is not found or its name is empty.
 */
public static String  _traeprodnombre(BA _ba,String _id) throws Exception{
SQL.CursorWrapper _result = null;
String _r = "";
_result = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select CAT_GP_NOMBRE from CAT_GUNAPROD where CAT_GP_ID = ? ",new String[]{_id.trim()}));
if (_result.getRowCount()>0) { 
_result.setPosition(0);
_r = _result.GetString("CAT_GP_NOMBRE");
 };
_result.Close();
if (_r== null || (_r).equals("")) { 
return "N/A";}
return _r;
}
/**
 * Builds the promotion map used by the promo methods. Limits come from promos_comp (maxXcliente,
 * maxRecurrente, maxPromos) and historico from HIST_PROMOS. Each product's details come from
 * CAT_DETALLES_PAQ, split into fixed and variable lists. prodsVariablesRequeridos and descripcion
 * come from the CAT_GUNAPROD row whose id is the promo id. resultado is "ok" only when the promo
 * has detail rows.
 */
public static Map  _traepromo(BA _ba,String _idmp,String _clie) throws Exception{
double _timestart = 0;
SQL.CursorWrapper _traemp = null;
String _maxdiarioid = "";
Map _maindata = null;
List _prodsfijos = null;
List _prodsfijosprecios = null;
List _prodsfijospiezas = null;
List _prodsvariables = null;
SQL.CursorWrapper _hist = null;
SQL.CursorWrapper _traept = null;
Map _productos = null;
Map _tipos = null;
int _contpt = 0;
SQL.CursorWrapper _maxassign = null;
_timestart = DateTime.getNow();
_traemp = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("Select * from promos_comp where cat_pa_id = ?",new String[]{_idmp}));
_maxdiarioid = BA.NumberToString(0);
_maindata = new Map();
_prodsfijos = new List();
_prodsfijosprecios = new List();
_prodsfijospiezas = new List();
_prodsvariables = new List();
_maindata.Initialize();
_prodsfijos.Initialize();
_prodsfijosprecios.Initialize();
_prodsfijospiezas.Initialize();
_prodsvariables.Initialize();
_traemp.setPosition(0);
if (_traemp.getRowCount()>0) { 
// Without a promos_comp row, `_maindata` stays the empty map created above and the limit keys are
// absent.
_maindata = Common.createMap(new Object[] {(Object)("id"),(Object)(_idmp),(Object)("maxXcliente"),(Object)(_traemp.GetString("CAT_PA_MAXPROMCLIE")),(Object)("maxRecurrente"),(Object)(_traemp.GetString("CAT_PA_MAXPROMREC")),(Object)("maxPromos"),(Object)(_traemp.GetString("CAT_PA_MAXPROM"))});
 };
_traemp.Close();
_hist = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("Select count(*) as hist from HIST_PROMOS where HP_CLIENTE = ? and HP_CODIGO_PROMOCION = ?",new String[]{_clie,_idmp}));
_hist.setPosition(0);
// "1" when the client already bought this promo before
_maindata.Put((Object)("historico"),(Object)(Double.parseDouble(_hist.GetString("hist"))>0.0?BA.NumberToString(1):_maxdiarioid));
_hist.Close();
_traept = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("Select * from CAT_DETALLES_PAQ where CAT_DP_ID = ?",new String[]{_idmp}));
_traept.setPosition(0);
if (_traept.getRowCount()>0) { 
_productos = new Map();
_tipos = new Map();
_productos.Initialize();
_tipos.Initialize();
for (_contpt = 0;_contpt <= _traept.getRowCount()-1;_contpt++) {
_traept.setPosition(_contpt);
_productos.Put((Object)(_traept.GetString("CAT_DP_IDPROD")),(Object)(Common.createMap(new Object[] {(Object)("idProducto"),(Object)(_traept.GetString("CAT_DP_IDPROD")),(Object)("precioSimptos"),(Object)(_traept.GetString("CAT_DP_PRECIO_SIMPTOS")),(Object)("precio"),(Object)(_traept.GetString("CAT_DP_PRECIO")),(Object)("almacen"),(Object)(_traept.GetString("CAT_DP_ALMACEN")),(Object)("tipo"),(Object)(_traept.GetString("CAT_DP_TIPO")),(Object)("piezas"),(Object)(_traept.GetString("CAT_DP_PZAS")),(Object)("usuario"),(Object)(_traept.GetString("CAT_DP_USUARIO")),(Object)("regalo"),(Object)(_traept.GetString("CAT_DP_REGALO")),(Object)("clasif"),(Object)(_traept.GetString("CAT_DP_CLASIF"))}).getObject()));
_tipos.Put((Object)(_traept.GetString("CAT_DP_IDPROD")),(Object)(_traept.GetString("CAT_DP_TIPO")));
// type 0: fixed products, type 1: variable products
if ((_traept.GetString("CAT_DP_TIPO")).equals("0")) { 
_prodsfijos.Add((Object)(_traept.GetString("CAT_DP_IDPROD")));
_prodsfijosprecios.Add((Object)(_traept.GetString("CAT_DP_PRECIO")));
// Index i of prodsFijos, prodsFijosPrecios and prodsFijosPiezas refers to the same product; the
// promo methods rely on this pairing.
_prodsfijospiezas.Add((Object)(_traept.GetString("CAT_DP_PZAS")));
 };
if ((_traept.GetString("CAT_DP_TIPO")).equals("1")) { 
_prodsvariables.Add((Object)(_traept.GetString("CAT_DP_IDPROD")));
 };
 }
_maindata.Put((Object)("productos"),(Object)(_productos.getObject()));
_maindata.Put((Object)("tipos"),(Object)(_tipos.getObject()));
_maindata.Put((Object)("prodsFijos"),(Object)(_prodsfijos.getObject()));
_maindata.Put((Object)("prodsVariables"),(Object)(_prodsvariables.getObject()));
_maindata.Put((Object)("prodsFijosCant"),(Object)(_prodsfijos.getSize()));
_maindata.Put((Object)("prodsFijosPrecios"),(Object)(_prodsfijosprecios.getObject()));
_maindata.Put((Object)("prodsFijosPiezas"),(Object)(_prodsfijospiezas.getObject()));
_maindata.Put((Object)("prodsVariablesCant"),(Object)(_prodsvariables.getSize()));
_maindata.Put((Object)("resultado"),(Object)("ok"));
 }else {
_maindata.Put((Object)("resultado"),(Object)("No hay datos de la promoci\u00f3n."));
 };
_traept.Close();
_maxassign = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("Select CAT_GP_STS, CAT_GP_NOMBRE from CAT_GUNAPROD where CAT_GP_ID = ?",new String[]{_idmp}));
_maxassign.setPosition(0);
_maxdiarioid = BA.NumberToString(0);
if (_maxassign.getRowCount()>0) { 
_maxassign.setPosition(0);
// CAT_GP_STS of the promo's own product row is used as the number of variable pieces required per
// promo.
_maindata.Put((Object)("prodsVariablesRequeridos"),(Object)(_maxassign.GetString("CAT_GP_STS")));
_maindata.Put((Object)("descripcion"),(Object)(_maxassign.GetString("CAT_GP_NOMBRE")));
 };
_maxassign.Close();
return _maindata;
}
/**
 * PE_CANT of the first PEDIDO line for product `_id` and the client, or 0 when there is none.
 * Unlike `_traemaxpromos`, it does not sum several lines.
 */
public static int  _traepromosvendidas(BA _ba,String _id,String _idcliente) throws Exception{
SQL.CursorWrapper _dp = null;
int _r = 0;
_dp = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("select PE_CANT from PEDIDO where PE_PROID = ? and PE_CLIENTE = ?",new String[]{_id,_idcliente}));
_r = 0;
if (_dp.getRowCount()>0) { 
_dp.setPosition(0);
_r = _dp.GetInt("PE_CANT");
 };
_dp.Close();
return _r;
}
/**
 * Route code of the current client from kmt_info, or "0" when not found.
 */
public static String  _traeruta(BA _ba) throws Exception{
SQL.CursorWrapper _resmk = null;
String _res = "";
_resmk = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("select CAT_CL_RUTA from kmt_info where CAT_CL_CODIGO In (Select cuenta from cuentaa)"));
if (_resmk.getRowCount()>0) { 
_resmk.setPosition(0);
_res = _resmk.GetString("CAT_CL_RUTA");
 }else {
_res = "0";
 };
_resmk.Close();
return _res;
}
/**
 * Totals of the current client's order as text: productos is the sum of quantities and monto the
 * sum of line totals. ifnull makes both "0" when there are no lines.
 */
public static Map  _traetotalesclienteactual(BA _ba) throws Exception{
Map _res = null;
SQL.CursorWrapper _totales = null;
_res = new Map();
_res.Initialize();
_totales = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery("select ifnull(sum(PE_CANT), 0) as cantProds, ifnull(sum(PE_COSTO_TOT), 0) as costoTotal FROM PEDIDO WHERE PE_CLIENTE IN (Select CUENTA from cuentaa) order by PE_PRONOMBRE asc"));
_totales.setPosition(0);
_res = Common.createMap(new Object[] {(Object)("productos"),(Object)(_totales.GetString("cantProds")),(Object)("monto"),(Object)(_totales.GetString("costoTotal"))});
return _res;
}
/**
 * Opens kmt.db through `_revisabd` when needed and returns the first USUARIO, or "SinUsuario" when
 * the table is empty.
 */
public static String  _traeusuariodebd(BA _ba) throws Exception{
SQL.CursorWrapper _userfromdb = null;
String _usuario = "";
if (Common.Not(_kmt.IsInitialized())) { 
_revisabd(_ba);};
_userfromdb = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), _kmt.ExecQuery("select USUARIO from usuarioa"));
_userfromdb.setPosition(0);
_usuario = (_userfromdb.getRowCount()>0?_userfromdb.GetString("USUARIO"):"SinUsuario");
_userfromdb.Close();
return _usuario;
}
/**
 * Records the sale or no-sale outcome of a visit in VENTA_No_VENTA, keeping one row per user,
 * warehouse, route and client. The same nine values are then sent with the named command under the
 * tag "ventaNoVenta".
 */
public static String  _ventanoventa(BA _ba,String _usuario,String _almacen,String _ruta,String _evento,String _cliente,String _inicio,String _latitud,String _longitud,String _monto) throws Exception{
dbrequestmanager._dbcommand _mandaventanoventa = null;
SQL.CursorWrapper _entabla = null;
String _clie = "";
Common.LogImpl("351445761","ventaNoVenta",0);
Common.LogImpl("351445762",_evento,0);
_mandaventanoventa = new dbrequestmanager._dbcommand();
_mandaventanoventa.Initialize();
_mandaventanoventa.Name = "insert_venta_no_venta_MEDICOMED";
_clie = _cliente;
_traenombreclientev(_ba,_cliente);
// "Llega a almacen" is stored without a client code; "ConVenta" and "SinVenta" keep the client.
if ((_evento).equals("Llega a almacen")) { 
_clie = "";
 }else if((_evento).equals("ConVenta")) { 
 }else if((_evento).equals("SinVenta")) { 
 };
_entabla = (SQL.CursorWrapper) AbsObjectWrapper.ConvertToWrapper(new SQL.CursorWrapper(), mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecQuery2("SELECT * FROM VENTA_No_VENTA WHERE usuariov = ? AND almacenv = ? AND rutav = ? AND clientev = ? ORDER BY iniciov DESC",new String[]{_usuario,_almacen,_ruta,_clie}));
// update the existing record or insert a new one
if (_entabla.getRowCount()>0) { 
Common.LogImpl("351445786","Actualizando registro existente",0);
// The update changes only the event and amount, so the first iniciov, latitude and longitude stay
// on the row.
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("UPDATE VENTA_No_VENTA SET eventov = ?, montoVentav = ? WHERE usuariov = ? AND almacenv = ? AND rutav = ? AND clientev = ?",Common.ArrayToList(new Object[]{_evento,_monto,_usuario,_almacen,_ruta,_clie}));
 }else {
Common.LogImpl("351445790","Insertando nuevo registro",0);
mostCurrent._b4xpages._mainpage(_ba)._skmt.ExecNonQuery2("INSERT INTO VENTA_No_VENTA (usuariov, almacenv, rutav, eventov, clientev, iniciov, latitudv, longitudv, montoVentav) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",Common.ArrayToList(new Object[]{_usuario,_almacen,_ruta,_evento,_clie,_inicio,_latitud,_longitud,_monto}));
 };
_mandaventanoventa.Parameters = new Object[]{(Object)(_usuario),(Object)(_almacen),(Object)(_ruta),(Object)(_evento),(Object)(_clie),(Object)(_inicio),(Object)(_latitud),(Object)(_longitud),(Object)(_monto)};
mostCurrent._b4xpages._mainpage(_ba)._reqmanager._executecommand(_mandaventanoventa,"ventaNoVenta");
Common.LogImpl("351445798","Datos procesados: '"+Common.SmartStringFormatter("",(Object)(_usuario))+"', '"+Common.SmartStringFormatter("",(Object)(_almacen))+"', '"+Common.SmartStringFormatter("",(Object)(_ruta))+"', '"+Common.SmartStringFormatter("",(Object)(_evento))+"', '"+Common.SmartStringFormatter("",(Object)(_clie))+"', '"+Common.SmartStringFormatter("",(Object)(_inicio))+"', '"+Common.SmartStringFormatter("",(Object)(_latitud))+"', '"+Common.SmartStringFormatter("",(Object)(_longitud))+"', '"+Common.SmartStringFormatter("",(Object)(_monto))+"'",0);
Common.LogImpl("351445799","Mandamos Venta_No_Venta",0);
return "";
}
public static String  _cuantosvariablestengobd(BA _ba,String _iv) throws Exception{
return "";
}
public static String  _getssid(BA _ba) throws Exception{
return "";
}
}
