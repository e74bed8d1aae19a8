/*
 * Starter service: on its first creation in the process it builds its own processBA, runs the
 * process globals and raises Service_Create, which sets the database folder and checks the
 * databases, then runs the activities and services queued to wait for it. It also writes each GPS
 * fix to RUTA_GPS through subs. Its statics _ruta, _rp and _logger are read by other modules.
 */
package garnoria.lat.medicomed;

import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class starter extends  android.app.Service{
    static starter mostCurrent;
	public static BA processBA;
    public static Class<?> getObject() {
		return starter.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
			processBA = new BA(this, null, null, "garnoria.lat.medicomed", "garnoria.lat.medicomed.starter");
			// Globals run before Service_Create so that _ruta and _rp exist when it uses them; if
			// main came first, the guard makes this call return at once.
			main.initializeProcessGlobals();
			processBA.loadHtSubs(this.getClass());
        }
        // Set on every create and cleared in onDestroy, so processBA always points at the live
        // service instance.
        processBA.service = this;
        BA.LogInfo("*** Service (starter) Create ***");
        processBA.raiseEvent(null, "service_create");
        // Activities and services that waited for the starter run now.
        ServiceHelper.StarterHelper.runWaitForLayouts();
	}
    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
    	BA.LogInfo("** Service (starter) Start **");
		// START_NOT_STICKY: Android does not recreate the service after killing it; a start
		// command only logs.
		return android.app.Service.START_NOT_STICKY;
    }
	@Override
	public void onDestroy() {
        super.onDestroy();
		BA.LogInfo("** Service (starter) Destroy **");
        processBA.service = null;
		mostCurrent = null;
	}
	@Override
	public IBinder onBind(android.content.Intent intent) {
		return null;
	}
	public anywheresoftware.b4a.keywords.Common __c = null;
	public garnoria.lat.medicomed.subs _subs = null;
	public static String _ruta = "";
	public static anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
	public static boolean _logger = false;
/**
 * A fix at 19.4326, -99.1332 is stored as 19.4326|-99.1332 followed by the twelve-digit
 * yyMMddHHmmss stamp that _fechakmt makes from the fix's time in milliseconds.
 */
public static String  _gps_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _location1) throws Exception{
// each fix goes into RUTA_GPS as lat|lon|fechaKMT
mostCurrent._subs._guardainfoenbd(processBA,BA.NumberToString(_location1.getLatitude())+"|"+BA.NumberToString(_location1.getLongitude())+"|"+mostCurrent._subs._fechakmt(processBA,BA.NumberToString(_location1.getTime())));
return "";
}
public static String  _process_globals() throws Exception{
_ruta = "";
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
_logger = true;
return "";
}
public static String  _service_create() throws Exception{
// kmt.db and errorLog.db live in the internal files folder
_ruta = anywheresoftware.b4a.objects.streams.File.getDirInternal();
mostCurrent._subs._revisabd(processBA);
return "";
}
}
