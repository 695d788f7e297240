/*
 * A Runnable with two jobs, picked by the argument order of the constructor used.
 * Context-then-activity selects shutdown: it stops the service flag, receivers and speech,
 * finishes the task, then kills its own process. Activity-then-context asks the activity to update
 * its service. The shutdown path blocks on several sleeps, so it is run on a separate thread.
 */
package app.speech;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.Locale;

import app.remote.ViewUtils;
import vellavio.battery.AppMain;
import vellavio.battery.BatteryActivity;
import vellavio.battery.BatteryService;

public final class AppTerminator implements Runnable
{
    public final Context context;
    public final BatteryActivity activity;
    /**
     * 0 means shutdown and 1 means service update; only which constructor was called sets it.
     */
    public final int mode;

    public AppTerminator(final Context context, final BatteryActivity activity)
    {
        mode = 0;
        this.context = context;
        this.activity = activity;
    }

    public AppTerminator(final BatteryActivity activity, final Context context)
    {
        mode = 1;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void run()
    {
        final Context context = this.context;
        final BatteryActivity activity = this.activity;
        switch (mode)
        {
            case 0:
            {
                final Locale locale = AppMain.usLocale;
                // The pauses give each teardown step time to settle before the next, harsher step
                // starts.
                ViewUtils.sleep(200L);
                Log.d("AppMain___", "destroyComponents terminate");
                // The service flag is cleared before receivers and speech are torn down.
                BatteryService.useService = false;
                BatteryMonitor.unregisterReceivers(context);
                SpeechEngine.destroy();
                ViewUtils.sleep(1000L);
                Log.d("AppMain___", "activityFinish");

                activity.finishAndRemoveTask();
                ViewUtils.sleep(1000L);

                int currentPID = Process.myPid();
                Log.d("AppMain___", "sendSignalProcessKill1: " + currentPID);
                // The process is signalled, then killed, then System.exit is called, each after a
                // pause; a later step only runs if the earlier one did not end the process.
                Process.sendSignal(currentPID, Process.SIGNAL_KILL);

                ViewUtils.sleep(1000L);

                currentPID = Process.myPid();
                Log.d("AppMain___", "sendSignalProcessKill2: " + currentPID);
                Process.killProcess(currentPID);
                System.exit(0);

                break;
            }

            default:
            {
                final int updateCount = BatteryActivity.updateCount;
                // In the service-update mode the activity's updateService is called with false.
                activity.updateService(context, false);
                break;
            }
        }
    }
}
