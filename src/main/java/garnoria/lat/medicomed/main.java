/*
 * Activity that shows MainPage and asks for fine location. Its first creation in a process builds
 * the process-wide BA and runs every module's Process_Globals. Activity_Create is raised at once
 * if the starter service already exists, otherwise from a runnable the starter runs once it is
 * created. The permission answer is passed on as Activity_PermissionResult, which starts the
 * tracker service only when granted. processBA's paused flag follows onResume and onPause so that
 * b4xpages knows whether it has to start the activity again.
 */
package garnoria.lat.medicomed;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class main extends android.app.Activity {
	public static main mostCurrent;
	public static BA processBA;
	BA activityBA;
	public static boolean isFirst = true;
	private static boolean processGlobalsRun = false;
	public static Class<?> getObject() {
		return main.class;
	}
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		// A later instance in the same process reuses processBA and skips the globals.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "garnoria.lat.medicomed", "garnoria.lat.medicomed.main");
			processBA.loadHtSubs(this.getClass());
			initializeProcessGlobals();
		}
		// activityBA is tied to this activity instance and has processBA as its parent; it is
		// rebuilt on each onCreate.
		activityBA = new BA(this, null, processBA, "garnoria.lat.medicomed", "garnoria.lat.medicomed.main");
		// Activity_Create waits until the starter service has been created, as services do.
		if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false))
			afterStarter();
		else {
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				public void run() {
					afterStarter();
					ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
	}
	private void afterStarter() {
		// Set here as well, because this may run from the starter's queue after onResume has
		// already set the flag.
		processBA.setActivityPaused(false);
		BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
		processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// isFirst is true only for the first Activity_Create of a process; AppHost sets it back to
		// true for each new simulated process.
		isFirst = false;
	}
	@Override
	public void onResume() {
		super.onResume();
		processBA.setActivityPaused(false);
	}
	@Override
	public void onPause() {
		super.onPause();
		// b4xpages brings the activity back when a page is shown while it is paused.
		processBA.setActivityPaused(true);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first permission and its first result are passed on; an empty result array
		// counts as denied.
		processBA.raiseEvent(null, "activity_permissionresult", permissions[0], grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED);
	}
	/** Runs every module's Process_Globals, once per process, before any event. */
	public static void initializeProcessGlobals() {
		// Both main's and starter's onCreate call this; whichever comes first runs the globals,
		// and the other call returns here.
		if (processGlobalsRun)
			return;
		processGlobalsRun = true;
		try {
			starter._process_globals();
			subs._process_globals();
			tracker._process_globals();
			b4xpages._process_globals();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public anywheresoftware.b4a.keywords.Common __c = null;
	public garnoria.lat.medicomed.starter _starter = null;
	public garnoria.lat.medicomed.tracker _tracker = null;
	public garnoria.lat.medicomed.b4xpages _b4xpages = null;
public static String  _activity_create(boolean _firsttime) throws Exception{
// Showing MainPage creates the page on first use, which opens kmt.db.
mostCurrent._b4xpages._showpage(mostCurrent.activityBA,"MainPage");
// Tracking needs fine location; the answer arrives in Activity_PermissionResult.
mostCurrent._starter._rp /*anywheresoftware.b4a.objects.RuntimePermissions*/ .CheckAndRequest(mostCurrent.activityBA,mostCurrent._starter._rp /*anywheresoftware.b4a.objects.RuntimePermissions*/ .PERMISSION_ACCESS_FINE_LOCATION);
return "";
}
public static String  _activity_permissionresult(String _permission,boolean _result) throws Exception{
// A denial is only logged, so no tracker service is started from here.
if (_result) { 
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._tracker.getObject()));
 }else {
anywheresoftware.b4a.keywords.Common.LogImpl("31245187","Sin permiso de ubicacion: no se inicia el rastreo",0);
 };
return "";
}
}
