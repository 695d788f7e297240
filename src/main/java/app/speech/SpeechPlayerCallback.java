/*
 * Engine hook that drives a SpeechManager forward. Mode 0 runs when a step's speech stops: it runs
 * onDoneAction, then plays a pause and the next step, or stops the player after the last step. Any
 * other mode runs when the queue is done: it runs onStopAction and stops the player.
 */
package app.speech;

public final class SpeechPlayerCallback implements Runnable {
    public final int mode;
    public final SpeechManager player;

    public SpeechPlayerCallback(final SpeechManager player, final int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final SpeechManager player = this.player;
                Runnable callback = player.onDoneAction;
                if (callback != null) {
                    callback.run();
                }
                final int index = player.index;
                // This is the same test as hasNext: with 3 steps, index 0 or 1 plays the next step
                // and index 2 stops; after stop, -2 also ends here.
                if (index >= 0 && index < player.steps.length - 1) {
                    SpeechEngine.playSilence(player.pauseMs);
                    player.playStep();
                } else {
                    player.stop();
                }
            }
            break;
            default: {
                final SpeechManager player = this.player;
                final BatteryRefreshTask callback = player.onStopAction;
                if (callback != null) {
                    callback.run();
                }
                player.stop();
            }
            break;
        }
    }
}
