/*
 * Dispatches long clicks by mode. Mode 0 passes the about screen to AppMain.handleAboutLongClick,
 * and mode 1 hands a string resource to ViewUtils.jump2play. Any other mode posts a test
 * notification from the battery screen. Every handler returns true, so each long click is
 * consumed. The notification path checks permission first and creates the channel only once,
 * caching its builder in BatteryService.channelBuilder. It then posts notification id 2 and
 * reports the result through ViewUtils.showInfo.
 */
package app.speech;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.remote.ViewUtils;
import vellavio.battery.AboutActivity;
import vellavio.battery.AppMain;
import vellavio.battery.BatteryActivity;
import vellavio.battery.BatteryService;

public final class LongClickHandler implements View.OnLongClickListener
{

	public final int mode;
	public final Activity target;


	public LongClickHandler(AboutActivity target, int mode)
	{
		this.mode = mode;
		this.target = target;
	}

	/**
	 * Stores only the second activity and fixes mode 2, the test notification path.
	 */
	public LongClickHandler(BatteryActivity target, BatteryActivity activity)
	{
		this.mode = 2;
		this.target = activity;
	}


	@Override public boolean onLongClick(final View view)
	{
		switch(mode)
		{
		// These casts require that modes 0 and 1 come from the AboutActivity constructor; mode 2
		// needs a BatteryActivity.
		case 0: return about_onLongClick((AboutActivity) target);
		case 1: return openLink_onLongClick((AboutActivity) target);

		default: return startTestNotification((BatteryActivity) target);
		}
	}


	private static boolean about_onLongClick(final AboutActivity target)
	{
		AppMain.handleAboutLongClick(target);

		return true;
	}

	private static boolean openLink_onLongClick(final AboutActivity target)
	{
		final AboutActivity activity = target;

		CharSequence text = activity.getResources().getString(2131755052);
		ViewUtils.jump2play(0, activity, (String) text);

		return true;
	}

	private static boolean startTestNotification(final BatteryActivity activity)
	{
		Log.d("BatteryService___", "startTestNotification");

		String msg;
		if(!BatteryService.areNotificationsAllowed(activity))
		{
			// Without permission it only asks for it and posts nothing, so the user must long
			// click again after granting.
			BatteryService.requestPermissionWithTry(activity);
			msg = "notify not send";
		}
		else
		{
			int color = activity.getResources().getColor(2131099788);
			boolean active = SpeechEngine.isSoundOn();
			NotificationManagerCompat manager = NotificationManagerCompat.from(activity);

			// the notification channel is created once and cached in the service
			if(BatteryService.channelBuilder == null)
			{
				NotificationChannelCompat.Builder channel = BatteryService.createNotificationChannelBuilder(BatteryService.channelId, BatteryService.channelName, BatteryService.channelDescription);
				manager.createNotificationChannel(channel.build());
				BatteryService.channelBuilder = channel;
			}

			NotificationCompat.Builder builder = BatteryService.createNotificationBuilder(activity, BatteryService.channelId);
			// The flag passed is the inverse of SpeechEngine.isSoundOn(), so it is true when sound
			// is off.
			BatteryService.updateNotificationBuilder(builder, !active, 2131231275, color, 80, "notify title", "notify text");
			// A fixed id means a repeated test replaces the earlier test notification instead of
			// adding another one.
			manager.notify(2, builder.build());
			msg = "notify send";
		}

		ViewUtils.showInfo(activity, msg);

		return true;
	}


}
