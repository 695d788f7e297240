/*
 * Shows one type of battery event in a RecyclerView, chosen by the eventTypeId and eventId intent
 * extras. onCreate builds a BatteryEventAdapter over the chosen array with an optional preselected
 * event. onResume reloads the last battery state, the edited item and each item's stored
 * preferences, then registers a ResultConsumer as BatteryMonitor.callback, which onPause clears
 * again. refreshBatteryState keeps preset items' percent in step with the battery level and moves
 * the selection to the event that matches the current status, health or plug state.
 */
package vellavio.battery;

import app.speech.UserActionTracker;
import app.speech.BatteryEvent;
import app.speech.BatteryEventAdapter;
import app.speech.BatteryMonitor;
import app.speech.AlertProfile;
import app.speech.BatteryState;
import app.speech.ResultConsumer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.remote.ViewUtils;

import java.util.Map;

public class BatteryEventsListActivity extends AppCompatActivity {
	private static final String LOG_TAG = "BatteryEventsListAct___";
	public BatteryEventAdapter adapter;
	/**
	 * Applied to the list view only in onCreate, so a later change takes effect the next time the
	 * activity is created.
	 */
	public static boolean keepScreenOn;

	@Override
	public final void onBackPressed() {
		Log.d(LOG_TAG, "onBackPressed");
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "activity onCreate: " + savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_list);

		UserActionTracker.onActivityCreate(this);

		ViewUtils.applyWindowSettings(this);

		RecyclerView listView = findViewById(R.id.event_list_view);
		listView.setKeepScreenOn(keepScreenOn);

		View toolbar = findViewById(R.id.event_list_toolbar);
		AppMain.setupWindowInsets(toolbar);

		Intent intent = getIntent();
		// -2 marks a missing extra. A missing eventId skips the search below and leaves no
		// preselected event.
		int typeId = intent.getIntExtra("eventTypeId", -2);
		int eventId = intent.getIntExtra("eventId", -2);
		// Type 4 gets the recharge title and type 3 the charge title; every other type, including
		// a missing one, gets the alert title.
		String directionText = typeId == 4 ? BatteryEvent.textRecharge
				: (typeId == 3 ? BatteryEvent.textCharge : BatteryEvent.textAlert);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(directionText);
		}

		// Types 1 to 4 pick their own event arrays; any other value, including -2, lists all
		// events.
		BatteryEvent[] allEvents = typeId == 1 ? BatteryEvent.presetList
				: (typeId == 2 ? BatteryEvent.standardEvents
				: (typeId == 3 ? BatteryEvent.typeThreeEvents
				: typeId == 4 ? BatteryEvent.typeFourEvents : BatteryEvent.allEvents));
		BatteryEvent event = null;
		if (allEvents != null && eventId != -2) {
			for (BatteryEvent item : allEvents) {
				// The first non-null item with a matching eventId becomes the preselected event;
				// with no match it stays null.
				if (item != null && item.eventId == eventId) {
					event = item;
					break;
				}
			}
		}
		Log.d(LOG_TAG, "onCreate: " + event);
		this.adapter = new BatteryEventAdapter(this, allEvents, event, savedInstanceState);
		listView.setLayoutManager(new LinearLayoutManager(this));
		listView.setAdapter(adapter);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Log.d(LOG_TAG, "onOptionsItemSelected");
		// Every menu item, including the up button, navigates back.
		super.onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		Log.d(LOG_TAG, "onPause");
		UserActionTracker.onActivityPause(this);
		// The callback is cleared so battery updates are not delivered to a paused screen.
		BatteryMonitor.callback = null;
		super.onPause();
	}

	@Override
	public final void onResume() {
		Log.d(LOG_TAG, "onResume");
		UserActionTracker.onActivityResume(this);

		Context context = getApplicationContext();
		BatteryState batteryState = BatteryMonitor.getLastSavedState(context);
		if (batteryState != null) {
			refreshBatteryState(batteryState);
		}
		BatteryEventAdapter eventAdapter = this.adapter;
		Log.d("BatteryEventVAdapter___", "refreshEditedItem: " + eventAdapter.editedItem);
		BatteryEvent editedItem = eventAdapter.editedItem;
		if (editedItem != null) {
			eventAdapter.refreshItem(editedItem);
		}
		BatteryEvent[] items = this.adapter.items;
		Log.d("BatteryEventVAdapter___", "refreshAll: " + (items == null ? -1 : items.length));
		// Each item reloads its settings from one snapshot of the event preferences, picking up
		// edits made on other screens.
		Map<String, ?> prefs = context.getSharedPreferences("prefBatteryEvent", Context.MODE_PRIVATE).getAll();
		for (BatteryEvent item : items) {
			item.loadPrefs(prefs);
		}

		// The callback is registered only after the refresh above, so the list is already current
		// when updates start arriving.
		BatteryMonitor.callback = new ResultConsumer(this, 0);
		super.onResume();
	}

	public final void refreshBatteryState(BatteryState batteryState) {
		Log.d(LOG_TAG, "refreshBatteryState: " + batteryState);
		BatteryEventAdapter eventAdapter = this.adapter;
		int level = batteryState.getCapacityPercent();
		BatteryEvent[] items = eventAdapter.items;

		// Preset items show the current level; update the ones that differ
		boolean hasPresets = false;
		for (BatteryEvent item : items) {
			if (item instanceof AlertProfile) {
				hasPresets = true;
				break;
			}
		}
		if (hasPresets) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof AlertProfile) {
					AlertProfile preset = (AlertProfile) items[i];
					// Only presets whose percent differs are updated and redrawn. For example, at
					// level 57 a preset showing 57 is left alone, while one showing 56 is set to
					// 57 and redrawn.
					if (preset.percent != level) {
						preset.percent = level;
						eventAdapter.notifyItemChanged(i);
					}
				}
			}
		}

		BatteryEvent currentItem = this.adapter.selectedItem;
		if (currentItem != null) {
			// Types 2, 3 and 4 are matched against battery status, health and plug state
			// respectively; any other type keeps the current selection.
			int typeId = currentItem.typeId;
			BatteryEvent matched = null;
			if (typeId == 2) {
				matched = BatteryEvent.getTypeTwoEvent(batteryState.status);
			} else if (typeId == 3) {
				matched = BatteryEvent.getTypeThreeEvent(batteryState.health);
			} else if (typeId == 4) {
				matched = BatteryEvent.getTypeFourEvent(batteryState.plugged);
			}
			if (matched != null && currentItem != matched && (typeId != matched.typeId || currentItem.eventId != matched.eventId)) {
				BatteryEventAdapter changedAdapter = this.adapter;
				Log.d("BatteryEventVAdapter___", "changeCurrentItem: " + matched);
				if (changedAdapter.selectedItem == matched) {
					changedAdapter.refreshItem(matched);
				} else {
					changedAdapter.selectedItem = matched;
					changedAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
