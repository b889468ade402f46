/*
 * Turns a broadcast carrying a string extra named "Extras" into a notification under the app's
 * name that shows that string and opens HomeActivity when tapped. Broadcasts without that extra
 * are ignored.
 */
package com.prirovo.leprogres.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.prirovo.leprogres.HomeActivity;
import com.prirovo.leprogres.R;

public class UrbanAirshipLocalReceiver extends BroadcastReceiver {

	@Override

	public void onReceive(Context context, Intent intent) {

		// here send Push Notification

		System.out.println("push received");

		String extras = intent.getStringExtra("Extras");

		if (extras != null) {
			String message = extras.toString();
			Intent homeIntent = new Intent(context.getApplicationContext(),
					HomeActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TASK with
			// it empties the existing task so HomeActivity is its only activity, and NO_HISTORY
			// removes it once the user leaves.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					context.getApplicationContext(), 0, homeIntent, 0);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getApplicationContext().getSystemService(
							Context.NOTIFICATION_SERVICE);
			Uri alertSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context.getApplicationContext())
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(
							context.getApplicationContext().getResources()
									.getString(R.string.app_name))
					.setAutoCancel(true).setContentText(message)
					.setSound(alertSound);

			mBuilder.setContentIntent(pendingIntent);
			Notification note = mBuilder.build();
			note.flags |= Notification.FLAG_AUTO_CANCEL;

			// The fixed id 0 makes each new push replace the notification still showing instead of
			// adding another.
			mNotificationManager.notify(0, note);

		}

	}
}
