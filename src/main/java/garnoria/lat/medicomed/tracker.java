/*
 * Runs an Android service that keeps fused location updates going, holding a partial wake lock and
 * a foreground notification while it lives. On create it connects the provider and starts
 * StartFLP, which polls every 500 ms until the provider connects and then requests updates; on
 * each start it goes foreground, calls _track and schedules itself again. Each fix reaches
 * _flp_locationchanged, which keeps it as the only row of HIST_GPS and passes it on to the starter
 * module. _revisauug and _revisaflp store route points in RUTA_GPS and restart the provider or the
 * service; all these routines share the static _flp, _uugcoords, _tracking and _flpstarted fields.
 */
package garnoria.lat.medicomed;

import android.app.Notification;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

import b4a.example.dateutils;

import uk.co.martinpearman.b4a.fusedlocationprovider.LocationRequest;

public class tracker extends  android.app.Service{
	/**
	 * Forwards any broadcast to the tracker service, packing the received intent as the
	 * "b4a_internal_intent" extra so the service start can still reach it.
	 */
	public static class tracker_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (tracker) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, tracker.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}


	}
    /**
     * Set in onCreate and cleared in onDestroy; the static routines reach the other modules
     * through it, so they assume the service is alive when they run.
     */
    static tracker mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return tracker.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // The process-wide setup runs only for the first service instance in the process; later
        // instances reuse processBA and only get a new ServiceHelper below.
        if (processBA == null) {
			processBA = new BA(this, null, null, "garnoria.lat.medicomed", "garnoria.lat.medicomed.tracker");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
			try {
                // Process globals of the main module are initialized by reflection; any failure is
                // rethrown unchecked, so creation stops rather than running with half-set globals.
                Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
				c.getMethod("initializeProcessGlobals").invoke(null, null);
                
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
			processBA.loadHtSubs(this.getClass());
			ServiceHelper.init();
        }
		_service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "garnoria.lat.medicomed.tracker", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When the starter helper reports the create may not run yet, service_create is raised
        // later by the Runnable queued in onStartCommand instead of here.
        if (!false && ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false) == false) {
				
		}
		else {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (tracker) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy start callback delegates to onStartCommand with zero flags and start id, so
		// both paths share one start sequence.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If the helper does not take the start at once, the start is queued until layout is
    	// ready; the queued Runnable raises service_create before handleStart, keeping create
    	// before start.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
					processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (tracker) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means Android does not recreate the service by itself after killing its
		// process, so any later run needs a new start request.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (tracker) Start **");
    	// service_start is looked up among the loaded handlers; the intent is wrapped only when
    	// the handler takes a parameter, and nothing runs when no handler exists.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
		BA.LogInfo("** Service (tracker) Destroy **");
		// service_destroy runs before the service reference and mostCurrent are cleared, so it can
		// still reach mostCurrent.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}
	@Override
	public IBinder onBind(android.content.Intent intent) {
		return null;
	}
	public anywheresoftware.b4a.keywords.Common __c = null;
	public dateutils _dateutils = null;
	public garnoria.lat.medicomed.main _main = null;
	public garnoria.lat.medicomed.starter _starter = null;
	public garnoria.lat.medicomed.subs _subs = null;
	public garnoria.lat.medicomed.appupdater _appupdater = null;
	public garnoria.lat.medicomed.mapa_rutas _mapa_rutas = null;
	public garnoria.lat.medicomed.newinst2 _newinst2 = null;
	public garnoria.lat.medicomed.b4xpages _b4xpages = null;
	public garnoria.lat.medicomed.b4xcollections _b4xcollections = null;
	public garnoria.lat.medicomed.httputils2service _httputils2service = null;
	public garnoria.lat.medicomed.xuiviewsutils _xuiviewsutils = null;
	/**
	 * Notification id passed to StartForeground in _service_start.
	 */
	public static int _nid = 0;
	public static boolean _tracking = false;
	/**
	 * Partial wake lock taken in _service_create and released in _service_destroy.
	 */
	public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _lock = null;
	public static uk.co.martinpearman.b4a.fusedlocationprovider.FusedLocationProviderWrapper _flp = null;
	/**
	 * Holds the last LocationRequest built by either factory method; _track uses it with _tracking
	 * to decide that updates are already set up.
	 */
	public static uk.co.martinpearman.b4a.fusedlocationprovider.LocationRequest _actuallr = null;
	/**
	 * True only after StartFLP has requested updates, so _stopflp removes updates only in that
	 * case.
	 */
	public static boolean _flpstarted = false;
	/**
	 * Reference point for the distance checks: replaced by every fix in _flp_locationchanged and
	 * by the provider's last location in _revisauug.
	 */
	public static anywheresoftware.b4a.gps.LocationWrapper _uugcoords = null;
	/**
	 * Reads the provider's last location and, with the logger on, logs its time, accuracy,
	 * position and speed; it always returns an empty string.
	 */
	public static String  _dameultimaubicacionconocida() throws Exception{
String _lat = "";
String _lon = "";
String _fecha = "";
// Nothing is read when the provider has no initialized last location.
if (_flp.GetLastKnownLocation().IsInitialized()) { 
if (mostCurrent._starter._logger) { 
anywheresoftware.b4a.keywords.Common.LogImpl("365994755","Mandamos UUC \""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(mostCurrent._subs._fechakmt(processBA,BA.NumberToString(_flp.GetLastKnownLocation().getTime()))))+"|Acc:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("0.2",(Object)(_flp.GetLastKnownLocation().getAccuracy()))+"|"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("0.8",(Object)(_flp.GetLastKnownLocation().getLatitude()))+"|"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("0.8",(Object)(_flp.GetLastKnownLocation().getLongitude()))+"|Spd:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("0.2",(Object)(_flp.GetLastKnownLocation().getSpeed()))+"|",anywheresoftware.b4a.keywords.Common.Colors.RGB(255,112,35));};
_lat = BA.NumberToString(_flp.GetLastKnownLocation().getLatitude());
_lon = BA.NumberToString(_flp.GetLastKnownLocation().getLongitude());
_fecha = BA.NumberToString(_flp.GetLastKnownLocation().getTime());
_fecha = _formatofecha(_fecha);
 };
return "";
}
/**
 * A failed connection is only logged; StartFLP keeps waiting for IsConnected to turn true.
 */
public static String  _flp_connectionfailed(int _errorcode) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("365536001","Failed to connect to location provider",0);
return "";
}
public static String  _flp_connectionsuccess() throws Exception{
return "";
}
/**
 * Handles each location the provider delivers.
 */
public static String  _flp_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _location1) throws Exception{
String _fecha = "";
String _tiempo = "";
String _lat = "";
String _lon = "";
float _precision = 0f;
// Coordinates reach the main page as number strings, and the fix becomes the new _uugcoords
// reference.
mostCurrent._b4xpages._mainpage(processBA)._lat_gps /*String*/ = BA.NumberToString(_location1.getLatitude());
mostCurrent._b4xpages._mainpage(processBA)._lon_gps /*String*/ = BA.NumberToString(_location1.getLongitude());
_uugcoords = _location1;
// The global date format is set here and not restored, so later Date calls that do not set their
// own format use month/day/year.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM/dd/yyyy");
// HGDATE gets the date text followed directly by the time text with no separator, both taken from
// the current clock and not from the fix time.
_fecha = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_tiempo = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
// The main page database is opened (kmt.db under the starter's path) if needed, so a fix arriving
// first still has a database to write to.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._b4xpages._mainpage(processBA)._skmt /*anywheresoftware.b4a.sql.SQL*/ .IsInitialized())) { 
mostCurrent._b4xpages._mainpage(processBA)._skmt /*anywheresoftware.b4a.sql.SQL*/ .Initialize(mostCurrent._starter._ruta /*String*/ ,"kmt.db",anywheresoftware.b4a.keywords.Common.True);
 };
try { 
// HIST_GPS is cleared before each insert, so it holds at most the newest fix; if the insert fails
// after the delete the table is left empty, and the error is only logged.
mostCurrent._b4xpages._mainpage(processBA)._skmt /*anywheresoftware.b4a.sql.SQL*/ .ExecNonQuery("DELETE FROM HIST_GPS");
mostCurrent._b4xpages._mainpage(processBA)._skmt /*anywheresoftware.b4a.sql.SQL*/ .ExecNonQuery2("INSERT INTO  HIST_GPS (HGDATE, HGLAT, HGLON) VALUES(?,?,?) ",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_fecha+_tiempo),mostCurrent._b4xpages._mainpage(processBA)._lat_gps /*String*/ ,mostCurrent._b4xpages._mainpage(processBA)._lon_gps /*String*/ }));
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("366125846",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
_lat = BA.NumberToString(_location1.getLatitude());
_lon = BA.NumberToString(_location1.getLongitude());
_fecha = _formatofecha(BA.NumberToString(_location1.getTime()));
_precision = _location1.getAccuracy();
// The fix is passed on to the starter's GPS_LocationChanged handler.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._starter.getObject()),"GPS_LocationChanged",(Object)(_location1));
return "";
}
/**
 * Turns a millisecond time given as a number string into 12 digits: two each for year, month, day,
 * hour, minute and second.
 */
public static String  _formatofecha(String _porformatear) throws Exception{
String _formato = "";
String _fechanueva = "";
// keep the current format so it can be restored afterwards
_formato = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyMMddHHmmss");
// The string is parsed as a double and cast to long, so both plain digits and exponent forms from
// NumberToString are accepted; text that is not a number throws NumberFormatException before the
// old format is restored.
_fechanueva = anywheresoftware.b4a.keywords.Common.DateTime.Date((long)(Double.parseDouble(_porformatear)));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_formato);
return _fechanueva;
}
public static String  _process_globals() throws Exception{
// Fixed notification id used for the foreground notification.
_nid = 51042;
_tracking = false;
_lock = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_flp = new uk.co.martinpearman.b4a.fusedlocationprovider.FusedLocationProviderWrapper();
_actuallr = new uk.co.martinpearman.b4a.fusedlocationprovider.LocationRequest();
_flpstarted = false;
_uugcoords = new anywheresoftware.b4a.gps.LocationWrapper();
return "";
}
/**
 * Checks the provider in three steps and repairs it, each step with its own try so a failure in
 * one still lets the next run.
 */
public static String  _revisaflp() throws Exception{
boolean _allok = false;
anywheresoftware.b4a.keywords.Common.LogImpl("366387969","**** **** Revisamos FLP **** ****",anywheresoftware.b4a.keywords.Common.Colors.RGB(78,0,227));
// stays true while no problem had to be handled
_allok = true;
try { 
// An uninitialized provider is initialized again with the "flp" event prefix so its events reach
// the flp_ handlers here.
if (anywheresoftware.b4a.keywords.Common.Not(_flp.IsInitialized())) { 
mostCurrent._subs._log2db(processBA,"revisaFLP: No esta inicializado ... 'Reinicializando FLP'");
_flp.Initialize(processBA,"flp");
// Any repair clears _allok, but an exception caught in a step leaves it unchanged, so the green
// all-clear can still be logged after a logged error.
_allok = anywheresoftware.b4a.keywords.Common.False;
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("366387978","If Not(Tracker.FLP.IsInitialized) --> "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
try { 
if (_flp.IsInitialized()) { 
try { 
// A disconnected provider is handed to StartFLP, which waits for the connection before requesting
// updates.
if (anywheresoftware.b4a.keywords.Common.Not(_flp.IsConnected())) { 
mostCurrent._subs._log2db(processBA,"revisaFLP: No esta conectado ... 'Reconectando FLP'");
_startflp();
_allok = anywheresoftware.b4a.keywords.Common.False;
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("366387990","If Not(Tracker.FLP.IsConnected) --> "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
try { 
if (_flp.IsConnected() && _flp.GetLastKnownLocation().IsInitialized()) { 
// A last location more than 500 m from _uugcoords means fixes are not reaching
// _flp_locationchanged, so the service is started again, which runs _service_start and _track.
if (_flp.GetLastKnownLocation().DistanceTo(_uugcoords.getObject())>500) { 
mostCurrent._subs._log2db(processBA,"revisaFLP: 'No se esta actualizando, lo reiniciamos ...'");
anywheresoftware.b4a.keywords.Common.StartService(processBA,getObject());
_allok = anywheresoftware.b4a.keywords.Common.False;
 };
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("366388001","If FLP.IsConnectctd and FLP.getLKL.IsInitialized --> "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
 };
if (_allok) { 
anywheresoftware.b4a.keywords.Common.LogImpl("366388004"," +++ +++ Sin errores en FLP",anywheresoftware.b4a.keywords.Common.Colors.Green);};
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("366388006","If Tracker.FLP.IsInitialized --> "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
return "";
}
/**
 * Checks the provider's last location against _uugcoords and adds a route point to RUTA_GPS when
 * it qualifies.
 */
public static String  _revisauug() throws Exception{
int _distanciaaultimo = 0;
try { 
if (_flp.IsInitialized() && _flp.IsConnected()) { 
try { 
if (_flp.GetLastKnownLocation().IsInitialized()) { 
// The distance in meters is cast to int, so 40.9 m becomes 40 and fails the greater-than-40 test
// below.
_distanciaaultimo = (int) (_uugcoords.DistanceTo(_flp.GetLastKnownLocation().getObject()));
if (mostCurrent._starter._logger) { 
anywheresoftware.b4a.keywords.Common.LogImpl("366453512","**** UUC \""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(mostCurrent._subs._fechakmt(processBA,BA.NumberToString(_flp.GetLastKnownLocation().getTime()))))+"|"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("0.2",(Object)(_flp.GetLastKnownLocation().getAccuracy()))+"|"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("0.8",(Object)(_flp.GetLastKnownLocation().getLatitude()))+"|"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("0.8",(Object)(_flp.GetLastKnownLocation().getLongitude()))+"|"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("0.2",(Object)(_flp.GetLastKnownLocation().getSpeed()))+"|",anywheresoftware.b4a.keywords.Common.Colors.RGB(255,112,35));};
// only store points that moved far enough and are precise enough
if (_distanciaaultimo>40 && _flp.GetLastKnownLocation().getAccuracy()<35) { 
// The stored time is the fix time formatted by the subs module, not the current clock.
mostCurrent._b4xpages._mainpage(processBA)._skmt /*anywheresoftware.b4a.sql.SQL*/ .ExecNonQuery2("INSERT INTO RUTA_GPS(fecha, lat, lon) VALUES (?,?,?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(mostCurrent._subs._fechakmt(processBA,BA.NumberToString(_flp.GetLastKnownLocation().getTime()))),(Object)(_flp.GetLastKnownLocation().getLatitude()),(Object)(_flp.GetLastKnownLocation().getLongitude())}));
if (mostCurrent._starter._logger) { 
anywheresoftware.b4a.keywords.Common.LogImpl("366453515","++++ Distancia a anterior="+BA.NumberToString(_distanciaaultimo)+"|Precision="+BA.NumberToString(_flp.GetLastKnownLocation().getAccuracy()),0);};
 };
// The reference moves to the last location even when no row was stored, so steps of 30 m each
// never add up to a stored point.
_uugcoords = _flp.GetLastKnownLocation();
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("366453520","FLP.GetLastKnownLocation.IsInitialized --> "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
 }else {
// A provider that is uninitialized or disconnected is handed to StartFLP instead of being checked.
anywheresoftware.b4a.keywords.Common.LogImpl("366453523","StartFLP",0);
_startflp();
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("366453527","If FLP.IsInitialized --> "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
return "";
}
public static String  _service_create() throws Exception{
// Automatic foreground mode is set before the provider connects; _service_start stops it and
// starts its own notification.
mostCurrent._service.AutomaticForegroundMode = 1;
// The provider is created and connected here, and StartFLP waits for that connection before
// requesting updates.
_flp.Initialize(processBA,"flp");
_flp.Connect();
_lock.PartialLock(processBA);
_startflp();
return "";
}
public static String  _service_destroy() throws Exception{
// Updates are removed only while tracking; the flag is cleared and the wake lock released either
// way.
if (_tracking) { 
_stopflp();
 };
_tracking = anywheresoftware.b4a.keywords.Common.False;
_lock.ReleasePartialLock();
return "";
}
/**
 * Runs on each start: the service goes foreground with the fixed id, _track runs, and the service
 * schedules its next start.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
mostCurrent._service.StopAutomaticForeground();
mostCurrent._service.StartForeground(_nid,(Notification)(_createnotification("...").getObject()));
_track();
// schedule this service again in five minutes
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,(Object)(getObject()),anywheresoftware.b4a.keywords.Common.DateTime.getNow()+300000L,anywheresoftware.b4a.keywords.Common.True);
_flp.GetLastKnownLocation().Initialize();
return "";
}
/**
 * Starts the StartFLP routine; the call returns when the routine first sleeps waiting for the
 * connection, not when updates are requested.
 */
public static void  _startflp() throws Exception{
ResumableSub_StartFLP rsub = new ResumableSub_StartFLP(null);
rsub.resume(processBA, null);
}
/**
 * Resumes through states: 1 checks the connection, 3 sleeps 500 ms and returns, 5 comes back to 1
 * after the sleep, and 4 requests updates once and ends.
 */
public static class ResumableSub_StartFLP extends BA.ResumableSub {
public ResumableSub_StartFLP(garnoria.lat.medicomed.tracker parent) {
this.parent = parent;
}
garnoria.lat.medicomed.tracker parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
break;

case 5:
this.state = 1;
break;

case 1:
// wait until the provider is connected
this.state = 4;
if (parent._flp.IsConnected()==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 3;
}
break;

case 3:
this.state = 1;
anywheresoftware.b4a.keywords.Common.Sleep(processBA,this,500);
this.state = 5;
return;
case 4:
this.state = -1;
// Requests the 10 s updates and marks them started so _stopflp can remove them later.
parent._flp.RequestLocationUpdates(_createlocationrequest().getObject());
parent._flpstarted = anywheresoftware.b4a.keywords.Common.True;
break;

            }
        }
    }
}
/**
 * Same wait as StartFLP, but it then logs the last location and asks for a short burst of fixes;
 * it does not set _flpstarted.
 */
public static void  _startflpsmall() throws Exception{
ResumableSub_StartFLPSmall rsub = new ResumableSub_StartFLPSmall(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_StartFLPSmall extends BA.ResumableSub {
public ResumableSub_StartFLPSmall(garnoria.lat.medicomed.tracker parent) {
this.parent = parent;
}
garnoria.lat.medicomed.tracker parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
break;

case 5:
this.state = 1;
// Logged each time the routine wakes from its 500 ms sleep.
anywheresoftware.b4a.keywords.Common.LogImpl("365798148","sleeping",0);
break;

case 1:
// wait until the provider is connected
this.state = 4;
if (parent._flp.IsConnected()==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 3;
}
break;

case 3:
this.state = 1;
anywheresoftware.b4a.keywords.Common.Sleep(processBA,this,500);
this.state = 5;
return;
case 4:
this.state = -1;
_dameultimaubicacionconocida();
parent._flp.RequestLocationUpdates(_createlocationrequestsmalld().getObject());
break;

            }
        }
    }
}
/**
 * Removes updates only after StartFLP has started them; calling it twice in a row does nothing the
 * second time.
 */
public static String  _stopflp() throws Exception{
if (_flpstarted) { 
_flp.RemoveLocationUpdates();
_flpstarted = anywheresoftware.b4a.keywords.Common.False;
 };
return "";
}
/**
 * Connects the provider if needed and starts tracking once; later calls return early while
 * tracking is on and a request exists.
 */
public static String  _track() throws Exception{
if (anywheresoftware.b4a.keywords.Common.Not(_flp.IsInitialized())) { 
_flp.Initialize(processBA,"flp");};
if (anywheresoftware.b4a.keywords.Common.Not(_flp.IsConnected())) { 
_flp.Connect();};
if (_tracking && _actuallr.IsInitialized()) { 
return "";};
// Without fine location permission it returns before starting, leaving _tracking false so a later
// start tries again.
if (mostCurrent._starter._rp /*anywheresoftware.b4a.objects.RuntimePermissions*/ .Check(mostCurrent._starter._rp /*anywheresoftware.b4a.objects.RuntimePermissions*/ .PERMISSION_ACCESS_FINE_LOCATION)==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.LogImpl("365667081","No permission",0);
return "";
 };
_startflp();
// _tracking turns true as soon as StartFLP is launched, which can be before updates are requested
// if the provider is still connecting.
_tracking = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * Builds the low-importance notification used for the foreground service, with the given message
 * as its text and the main module as its target.
 */
public static NotificationWrapper  _createnotification(String _message) throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _notification = null;
_notification = new anywheresoftware.b4a.objects.NotificationWrapper();
_notification.Initialize2(_notification.IMPORTANCE_LOW);
_notification.setIcon("icon");
_notification.SetInfoNew(processBA,BA.ObjectToCharSequence("Sanitrack"),BA.ObjectToCharSequence(_message),(Object)(mostCurrent._main.getObject()));
return _notification;
}
public static LocationRequest  _createlocationrequest() throws Exception{
LocationRequest _request = null;
_request = new LocationRequest();
_request.Initialize();
// The 10000 ms interval gives a fastest interval of 5000 ms, and fixes closer than 50 m to the
// last one are not delivered.
_request.SetInterval(1000*10);
_request.SetFastestInterval((long) (_request.GetInterval()/(double)2));
_request.SetSmallestDisplacement(50);
// high accuracy
_request.SetPriority(100);
_actuallr = _request;
return _request;
}
/**
 * Builds a request for exactly two fixes, 2000 ms apart with a 1000 ms fastest interval and no
 * minimum movement.
 */
public static LocationRequest  _createlocationrequestsmalld() throws Exception{
LocationRequest _request = null;
_request = new LocationRequest();
_request.Initialize();
_request.SetInterval(1000*2);
_request.SetFastestInterval((long) (_request.GetInterval()/(double)2));
_request.SetNumUpdates(2);
_request.SetSmallestDisplacement(0);
// high accuracy
_request.SetPriority(100);
// It replaces the 10 s request in _actuallr, so _track still sees a request and returns early if
// tracking is on.
_actuallr = _request;
return _request;
}
}
