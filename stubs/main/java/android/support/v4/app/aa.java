/*
 * Stand-in for the support library's obfuscated notification builder (aa and its builder aa.d),
 * which no registry serves. It hands each call on to the platform's Notification.Builder and has
 * only the members that MusicServiceLocal.buildNotification calls.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class aa {

	public static class d {
		private final Notification.Builder builder;

		public d(Context context) {
			builder = new Notification.Builder(context);
		}

		/** Small icon. */
		public d a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** Intent sent when the notification is tapped. */
		public d a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** Title. */
		public d a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** Text. */
		public d b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** Ticker. */
		public d c(CharSequence ticker) {
			builder.setTicker(ticker);
			return this;
		}

		/** Auto cancel. */
		public d a(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/** Ongoing. */
		public d b(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		/** Custom content view; the built notification's contentView is this one. */
		public d a(RemoteViews views) {
			builder.setContent(views);
			return this;
		}

		public Notification a() {
			return builder.build();
		}
	}
}
