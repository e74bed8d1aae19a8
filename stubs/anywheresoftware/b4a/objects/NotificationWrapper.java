/*
 * Stand-in for the B4A Notification object (anywheresoftware.b4a.objects.NotificationWrapper) on
 * NotificationManager; each importance, sound and vibration setting gets its own channel.
 */
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * Holds the importance and the icon, sound, vibration and auto-cancel settings until SetInfoNew
 * builds the channel and the notification from them, so the setters and Initialize2 must come
 * first; Notify then posts the last built notification.
 */
public class NotificationWrapper extends AbsObjectWrapper<Notification> {
	public final int IMPORTANCE_LOW = NotificationManager.IMPORTANCE_LOW;
	public final int IMPORTANCE_HIGH = NotificationManager.IMPORTANCE_HIGH;
	private int importance;
	private String icon;
	private boolean vibrate = true, sound = true, autoCancel;

	public void Initialize2(int importance) {
		this.importance = importance;
	}

	/** A drawable of the app, by name. */
	public void setIcon(String name) {
		icon = name;
	}

	public void setVibrate(boolean value) {
		vibrate = value;
	}

	public void setSound(boolean value) {
		sound = value;
	}

	public void setAutoCancel(boolean value) {
		autoCancel = value;
	}

	/** Tapping the notification opens the given activity. */
	public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
		Context ctx = BA.applicationContext;
		// For example, importance 4 with sound and vibration gives "b4a_4sv", and without either
		// gives "b4a_4".
		String channelId = "b4a_" + importance + (sound ? "s" : "") + (vibrate ? "v" : "");
		NotificationChannel channel = new NotificationChannel(channelId, "Notificaciones", importance);
		if (!sound)
			channel.setSound(null, null);
		channel.enableVibration(vibrate);
		manager().createNotificationChannel(channel);
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(ctx, (Class<?>) activity),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		setObject(new Notification.Builder(ctx, channelId)
				.setSmallIcon(ctx.getResources().getIdentifier(icon, "drawable", ctx.getPackageName()))
				.setContentTitle(title).setContentText(body).setContentIntent(pi).setAutoCancel(autoCancel).build());
	}

	public void Notify(int id) {
		manager().notify(id, getObject());
	}

	private static NotificationManager manager() {
		return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
