package garnoria.lat.medicomed;

import anywheresoftware.b4a.BA;

public class dbrequestmanager {
public anywheresoftware.b4a.keywords.Common __c = null;
public Object _mtarget = null;
public String _mlink = "";
/** A named command of the remote database connector and its parameters. */
public static class _dbcommand {
public boolean IsInitialized;
public String Name;
public Object[] Parameters;
public void Initialize() {
IsInitialized = true;
Name = "";
Parameters = new Object[0];
}
}
public String  _initialize(BA _ba,Object _target,String _connectorlink) throws Exception{
_mtarget = _target;
_mlink = _connectorlink;
return "";
}
/**
 * Sends the command to the link in the background and logs the outcome with the tag. The body is
 * the name, the parameter count, and each parameter as a null flag and its text (DataOutputStream).
 */
public String  _executecommand(final _dbcommand _command,final Object _tag) throws Exception{
final String _link = _mlink;
new Thread(new Runnable() {
public void run() {
try {
java.net.HttpURLConnection _con = (java.net.HttpURLConnection) new java.net.URL(_link).openConnection();
_con.setDoOutput(true);
_con.setRequestProperty("Content-Type","application/octet-stream");
try (java.io.DataOutputStream _out = new java.io.DataOutputStream(_con.getOutputStream())) {
_out.writeUTF(_command.Name);
_out.writeInt(_command.Parameters.length);
for (Object _p : _command.Parameters) {
_out.writeBoolean(_p != null);
if (_p != null) _out.writeUTF(String.valueOf(_p));
 }
 }
int _code = _con.getResponseCode();
java.io.InputStream _in = _code == 200 ? _con.getInputStream() : _con.getErrorStream();
java.io.ByteArrayOutputStream _answerbytes = new java.io.ByteArrayOutputStream();
for (int _b = _in.read(); _b >= 0; _b = _in.read()) _answerbytes.write(_b);
_in.close();
String _answer = _answerbytes.toString("UTF-8");
if (_code == 200) { 
anywheresoftware.b4a.keywords.Common.LogImpl("36553217",BA.ObjectToString(_tag)+": ok "+_answer,0);
 }else {
anywheresoftware.b4a.keywords.Common.LogImpl("36553219",BA.ObjectToString(_tag)+": error "+_code+" "+_answer,anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
 } 
       catch (Exception e) {
anywheresoftware.b4a.keywords.Common.LogImpl("36553222",BA.ObjectToString(_tag)+": error "+e,anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
}
}).start();
return "";
}
}
