/*
 * Holds the main page's state: the local kmt.db handle, the last GPS coordinates, the route date
 * and the remote request manager. _initialize resets these through _class_globals, opens kmt.db in
 * starter's _ruta folder, then points the manager at the link read from the servidor.txt asset.
 */
package garnoria.lat.medicomed;

import anywheresoftware.b4a.BA;

public class b4xmainpage {
public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.sql.SQL _skmt = null;
public String _lat_gps = "";
public String _lon_gps = "";
public String _fecharuta = "";
public garnoria.lat.medicomed.dbrequestmanager _reqmanager = null;
public garnoria.lat.medicomed.starter _starter = null;
public String  _class_globals() throws Exception{
_skmt = new anywheresoftware.b4a.sql.SQL();
_lat_gps = "";
_lon_gps = "";
_fecharuta = "";
_reqmanager = new garnoria.lat.medicomed.dbrequestmanager();
return "";
}
public String  _initialize(BA _ba) throws Exception{
_class_globals();
// _starter is never assigned here, but _ruta is static, so reading it through the null field still
// works; it must already hold the folder set in starter's Service_Create.
_skmt.Initialize(_starter._ruta /*String*/ ,"kmt.db",anywheresoftware.b4a.keywords.Common.True);
// the remote database link is a setting that ships with the app
_reqmanager._initialize(_ba,this,anywheresoftware.b4a.objects.streams.File.ReadString(anywheresoftware.b4a.objects.streams.File.getDirAssets(),"servidor.txt").trim());
return "";
}
}
