/*
 * Stand-in for the B4A Intent object (anywheresoftware.b4a.objects.IntentWrapper).
 */
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;

import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
	public void Initialize(String action, String uri) {
		setObject(new Intent(action, uri.length() == 0 ? null : Uri.parse(uri)));
	}

	/** Keeps the data URI (Intent.setType alone would clear it). */
	public void SetType(String type) {
		getObject().setDataAndType(getObject().getData(), type);
	}
}
