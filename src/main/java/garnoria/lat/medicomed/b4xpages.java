/*
 * Creates the single main page lazily and keeps it in a static field, so every module in the
 * process gets the same page. _showpage also brings main forward when main has no process BA yet
 * or is paused.
 */
package garnoria.lat.medicomed;

import anywheresoftware.b4a.BA;

public class b4xpages {
private static b4xpages mostCurrent = new b4xpages();
public static b4xmainpage _mainpageobject = null;
public anywheresoftware.b4a.keywords.Common __c = null;
public main _main = null;
public static Object getObject() {
throw new RuntimeException("Code module does not support this method.");
}
public static b4xmainpage  _mainpage(BA _ba) throws Exception{
// made on first use, also when only a service runs
if (_mainpageobject == null) { 
_mainpageobject = new b4xmainpage();
_mainpageobject._initialize(_ba);
 };
return _mainpageobject;
}
public static String  _process_globals() throws Exception{
// Dropping the page here means a new process builds a fresh one on first use.
_mainpageobject = null;
return "";
}
public static String  _showpage(BA _ba,String _id) throws Exception{
// MainPage is the only page; main is the activity that shows it
if (_id.equalsIgnoreCase("MainPage")) { 
_mainpage(_ba);
// A null processBA means main's onCreate has not run in this process; paused means onPause ran
// after the last onResume.
if (main.processBA == null || main.processBA.isActivityPaused()) { 
anywheresoftware.b4a.keywords.Common.StartActivity(_ba,(Object)(mostCurrent._main.getObject()));
 };
 }else {
anywheresoftware.b4a.keywords.Common.LogImpl("32097158","B4XPages: no hay pagina con id "+_id,anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
return "";
}
}
