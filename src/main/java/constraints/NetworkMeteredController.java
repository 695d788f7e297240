/*
 * Applies to work specs with required network type code 5 and treats a NetworkState as unmet
 * unless it is connected and, from API 26, metered.
 */
package constraints;

import work.Logger;

import trackers.ConstraintTracker;

import model.WorkSpec;

import workconstraints.NetworkState;

import android.os.Build;

public final class NetworkMeteredController extends ConstraintController {
    public static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(ConstraintTracker constraintTracker) {
        super(constraintTracker);
    }

    @Override
    public final boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == 5;
    }

    @Override
    public final boolean isConstrained(Object obj) {
        NetworkState networkState = (NetworkState) obj;
        // Below API 26 only the connection is checked, so any connected network counts as met.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.", new Throwable[0]);
            return !networkState.isConnected;
        }
        // Met only when the network is both connected and metered.
        return (networkState.isConnected && networkState.isMetered) ? false : true;
    }
}
