/*
 * Home-screen widget showing whether auto-lock is on. onUpdate reads the "autolock" preference,
 * default true, and passes it to updateWidgets. updateWidgets can also be called directly with a
 * new state to redraw every placed instance.
 */
package com.cc.applock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.torlerix.applocksafe2423466.safe.DisableLockForward;

public class Widget extends AppWidgetProvider{

	public Widget(){
		
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		boolean status = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("autolock", true);
		updateWidgets(context, status);

	}

	/**
	 * Does nothing when no widget is placed. Otherwise it builds one RemoteViews and applies it to
	 * all ids. The icon, text colour and "Enabled"/"Disabled" label all follow status, and a tap
	 * on the icon acts in the opposite direction.
	 */
	public static void updateWidgets(Context context, boolean status) {

		final AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(context);
		final int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context,
				Widget.class));
		if (widgetIds != null && widgetIds.length > 0) {
			RemoteViews rv = new RemoteViews(context.getPackageName(),
							R.layout.widget);

			rv.setImageViewResource(R.id.icon, (status) ? R.drawable.ic_protected
					: R.drawable.ic_unprotected);
			rv.setTextColor(R.id.status, (status) ? context
					.getResources().getColor(R.color.on) : context
					.getResources().getColor(R.color.off));
			rv.setTextViewText(R.id.status, (status) ? "Enabled" : "Disabled");

			// When enabled, a tap opens DisableLockForward as a new task; when disabled, a tap
			// sends the "com.cc.applock.EnableLock" broadcast. FLAG_CANCEL_CURRENT makes each
			// redraw replace the earlier pending intent.
			if (status) {
				final Intent intent = new Intent(
						context, DisableLockForward.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				final PendingIntent pendingIntent = PendingIntent
						.getActivity(
								context,
								0,
								intent,
								PendingIntent.FLAG_CANCEL_CURRENT);

				rv.setOnClickPendingIntent(R.id.icon, pendingIntent);

			} else {
				final Intent intent = new Intent("com.cc.applock.EnableLock");
				final PendingIntent pendingIntent = PendingIntent
						.getBroadcast(
								context,
								0,
								intent,
								PendingIntent.FLAG_CANCEL_CURRENT);

				rv.setOnClickPendingIntent(R.id.icon, pendingIntent);
			}

			widgetManager.updateAppWidget(widgetIds, rv);

		}

	}
}
