/*
 * Stand-in for the notification-compat builder of the Android support library, which the app
 * names under its obfuscated name and no registry serves. It hands every call on to the
 * platform's android.app.Notification.Builder. Only the members that the app calls are here.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class af {

	private final Notification.Builder builder;

	public af(Context context) {
		builder = new Notification.Builder(context);
	}

	/** Content title. */
	public af a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** Content text. */
	public af b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	/** Ticker text. */
	public af c(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	/** Small icon. */
	public af a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	/** Small icon with a level, for a level-list drawable. */
	public af a(int icon, int level) {
		builder.setSmallIcon(icon, level);
		return this;
	}

	/** Large icon. */
	public af a(Bitmap icon) {
		builder.setLargeIcon(icon);
		return this;
	}

	/** Vibration pattern. */
	public af a(long[] pattern) {
		builder.setVibrate(pattern);
		return this;
	}

	/** Intent sent when the notification is tapped. */
	public af a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	/** Ongoing (not dismissable by the user). */
	public af a(boolean ongoing) {
		builder.setOngoing(ongoing);
		return this;
	}

	/** Cancelled when tapped. */
	public af b(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	/** Priority. */
	public af b(int priority) {
		builder.setPriority(priority);
		return this;
	}

	/** Builds the notification. */
	public Notification a() {
		return builder.build();
	}
}
