/*
 * Stand-in for the B4A runtime core (anywheresoftware.b4a.BA), written from this project's callers:
 * one BA per module, its subs looked up by name and raised as events.
 */
package anywheresoftware.b4a;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;

import anywheresoftware.b4a.keywords.Common;

public class BA {
	public static Context applicationContext;
	public final Context context;
	/** The module's process BA; null when this BA is the process BA itself. */
	public final BA processBA;
	public android.app.Service service;
	public HashMap<String, Method> htSubs = new HashMap<String, Method>();
	private Exception lastException;
	private boolean activityPaused = true;

	public BA(Context context, Object eventsTarget, BA processBA, String packageName, String className) {
		this.context = context;
		this.processBA = processBA;
		applicationContext = context.getApplicationContext();
		Common.Density = context.getResources().getDisplayMetrics().density;
	}

	/** Subs are the methods named _sub; the key is the name without '_', in lower case. */
	public void loadHtSubs(Class<?> cls) {
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1).toLowerCase(), m);
		}
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		BA owner = processBA == null ? this : processBA;
		Method m = owner.htSubs.get(event.toLowerCase());
		if (m == null) {
			if (throwErrorIfMissingSub)
				throw new RuntimeException("Sub " + event + " was not found.");
			return null;
		}
		try {
			return m.invoke(null, params);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean runHook(String hookName, Object target, Object[] args) {
		return false;
	}

	public void setActivityPaused(boolean value) {
		activityPaused = value;
	}

	public boolean isActivityPaused() {
		return activityPaused;
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public Exception getLastException() {
		return (processBA == null ? this : processBA).lastException;
	}

	/** Shell mode is the IDE's debugger link; it never runs here. */
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void LogInfo(String message) {
		Log.i("B4A", message);
	}

	public static String NumberToString(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15)
			return Long.toString((long) value);
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	public static String NumberToString(float value) {
		return NumberToString(Double.parseDouble(Float.toString(value)));
	}

	public static String NumberToString(long value) {
		return Long.toString(value);
	}

	public static String ObjectToString(Object o) {
		if (o instanceof Double || o instanceof Float)
			return NumberToString(((Number) o).doubleValue());
		return String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		return Double.parseDouble(String.valueOf(o).trim());
	}

	public static CharSequence ObjectToCharSequence(Object o) {
		return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
	}

	/** Index of the first value equal to test, or -1. */
	public static int switchObjectToInt(Object test, Object... values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(test))
				return i;
		}
		return -1;
	}

	/** A sub that can wait (Sleep): each resume runs the state machine on from state. */
	public abstract static class ResumableSub {
		public int state;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}
}
