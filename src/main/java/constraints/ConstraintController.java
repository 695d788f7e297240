/*
 * Base for a constraint check that shares a ConstraintTracker: a subclass decides which work specs
 * carry its constraint and which tracker states leave it unmet. replace gathers the matching work
 * spec ids, then unregisters from the tracker or registers with it. The first listener on a
 * tracker reads the initial state and starts tracking. notifyListener reports the current state to
 * the callback, either as unmet for all matched ids or by passing on the ids whose constraints are
 * all met.
 */
package constraints;

import work.Logger;

import trackers.ConstraintTracker;

import model.WorkSpec;

import workconstraints.ConstraintsCallback;

import workconstraints.ConstraintsListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class ConstraintController {

    public final ConstraintTracker tracker;
    public Object currentState;
    public ConstraintsCallback listener;

    /**
     * Holds the ids of work specs that carry this constraint; replace rebuilds it on each call.
     */
    public final ArrayList matchingWorkIds = new ArrayList();

    public ConstraintController(ConstraintTracker tracker) {
        this.tracker = tracker;
    }

    public abstract boolean hasConstraint(WorkSpec workSpec);

    public abstract boolean isConstrained(Object obj);

    public final void replace(Collection workSpecs) {
        // Clearing first drops ids of work specs that are no longer present.
        matchingWorkIds.clear();
        Iterator it = workSpecs.iterator();
        while (it.hasNext()) {
            WorkSpec workSpec = (WorkSpec) it.next();
            if (hasConstraint(workSpec)) {
                matchingWorkIds.add(workSpec.id);
            }
        }
        if (matchingWorkIds.isEmpty()) {
            // With nothing to watch, the controller stops listening to the tracker.
            tracker.removeListener(this);
        } else {
            ConstraintTracker constraintTracker = this.tracker;
            // The tracker lock keeps the listener set and its current state consistent across
            // registrations.
            synchronized (constraintTracker.lock) {
                // add returns false when this controller is already registered; that path skips
                // the inner notification and only reports the cached state below.
                if (constraintTracker.listeners.add(this)) {
                    // The first listener reads the initial state and starts tracking
                    if (constraintTracker.listeners.size() == 1) {
                        constraintTracker.currentState = constraintTracker.getInitialState();
                        Logger.get().debug(ConstraintTracker.TAG, String.format("%s: initial state = %s", constraintTracker.getClass().getSimpleName(), constraintTracker.currentState));
                        constraintTracker.startTracking();
                    }
                    Object obj = constraintTracker.currentState;
                    this.currentState = obj;
                    notifyListener(this.listener, obj);
                }
            }
        }
        notifyListener(this.listener, this.currentState);
    }

    public final void notifyListener(ConstraintsCallback constraintsCallback, Object obj) {
        // No matched ids or no callback means nothing is reported.
        if (matchingWorkIds.isEmpty() || constraintsCallback == null) {
            return;
        }
        // A missing or constrained state reports the constraint as not met
        if (obj == null || isConstrained(obj)) {
            constraintsCallback.onConstraintNotMet(matchingWorkIds);
            return;
        }
        ArrayList constrainedWorkSpecIds = matchingWorkIds;
        // Under the callback's lock, only ids whose constraints are all met are passed on, and an
        // empty list is still delivered to the listener.
        synchronized (constraintsCallback.lock) {
            ArrayList arrayList = new ArrayList();
            Iterator it = constrainedWorkSpecIds.iterator();
            while (it.hasNext()) {
                String workSpecId = (String) it.next();
                if (constraintsCallback.areAllConstraintsMet(workSpecId)) {
                    Logger.get().debug(ConstraintsCallback.TAG, "Constraints met for " + workSpecId);
                    arrayList.add(workSpecId);
                }
            }
            ConstraintsListener constraintsListener = constraintsCallback.listener;
            if (constraintsListener != null) {
                constraintsListener.onAllConstraintsMet(arrayList);
            }
        }
    }
}
