/*
 * Applies to work specs with required network type code 4 and treats a NetworkState as unmet
 * unless it is connected and, from API 24, not roaming.
 */
package constraints;

import work.Logger;

import trackers.ConstraintTracker;

import model.WorkSpec;

import workconstraints.NetworkState;

import android.os.Build;

public final class NetworkNotRoamingController extends ConstraintController {
    public static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(ConstraintTracker constraintTracker) {
        super(constraintTracker);
    }

    @Override
    public final boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == 4;
    }

    @Override
    public final boolean isConstrained(Object obj) {
        NetworkState networkState = (NetworkState) obj;
        // Below API 24 only the connection is checked, so a connected network counts as met even
        // when roaming.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.", new Throwable[0]);
            return !networkState.isConnected;
        }
        // Met only when the network is both connected and not roaming.
        return (networkState.isConnected && networkState.isNotRoaming) ? false : true;
    }
}
