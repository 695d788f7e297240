package app.speech;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

import app.emoji.FontRequestHelper;
import app.loader.EmojiInitCallback;
import app.startup.EmojiHost;
import vellavio.battery.BatteryActivity;

/**
 * Runs one of three tasks chosen by kind; the meaning of target, first and second depends on kind.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public TaskRunnable(Object target, Object callback, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = callback;
        this.second = data;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                BatteryState d = (BatteryState)first;
                TaskCallback setTaskPost = (TaskCallback) second;
                ((BatteryActivity)target).animateLevel(40L, 100, 20, d, setTaskPost);
                break;
            }
            case 1: {
                BatteryState d = (BatteryState)first;
                TaskCallback setTaskPost = (TaskCallback) second;
                BatteryActivity activity = (BatteryActivity)target;
                // Kind 1 animates from 20 up to 100, then posts the full-battery demo view.
                activity.animateLevel(60L, 20, 100, d, setTaskPost);
                activity.handler.post(new ChargeViewUpdater(activity, d, 3));
                break;
            }
            default:
                EmojiHost host = (EmojiHost) target;
                EmojiInitCallback initCallback = (EmojiInitCallback) first;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) second;
                try {
                    androidx.emoji2.text.g emojiCompat = FontRequestHelper.createConfig((Context) host.context);
                    if (emojiCompat == null) {
                        // A missing font provider is reported through the same failure path as any
                        // other error.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.i_2 loadStrategy = (androidx.emoji2.text.i_2) emojiCompat.b;

                    androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2) loadStrategy;
                    // The executor is set under the loader's lock so loading threads see it.
                    synchronized (loader.q) {
                        loader.s = threadPoolExecutor;
                    }

                    loadStrategy.v(new androidx.emoji2.text.k_2(initCallback, threadPoolExecutor));
                } catch (Throwable t) {
                    // On any failure the callback is told and the executor is shut down, so its
                    // threads do not linger.
                    initCallback.onFailed(t);
                    threadPoolExecutor.shutdown();
                }
                break;
        }
    }

} // END of TaskRunnable
