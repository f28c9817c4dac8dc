/*
 * Keeps the battery percentage on the charging screen current. onResume registers for
 * battery-changed broadcasts, and because that broadcast is sticky, the registration's return
 * value fills the label at once. Later broadcasts reach batteryReceiver, and onPause unregisters
 * it, so updates arrive only while the screen is resumed. Both paths go through showBatteryLevel.
 */
package com.drarovex.koreatech.tools.flashnotif.main.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovex.koreatech.tools.flashnotif.R;

/**
 * Charging screen that ChargingService opens when power is connected. Shows the battery level and
 * keeps it current while the screen is shown.
 */
public class ChargingActivity extends AppCompatActivity {
    private TextView tvBatteryLevel;

    /**
     * Runs on the main thread, where views may be touched, and is registered only between onResume
     * and onPause.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBatteryLevel(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging);
        tvBatteryLevel = findViewById(R.id.tvBatteryLevel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the current level at once.
        Intent batteryIntent = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            showBatteryLevel(batteryIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay in these matching callbacks.
        unregisterReceiver(batteryReceiver);
    }

    private void showBatteryLevel(Intent batteryIntent) {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        // The level as a share of the scale, times 100 and truncated. Level 42 with scale 100
        // gives 42. Level 3 with scale 4 gives 0.75 * 100 = 75. A missing scale is read as 1.
        tvBatteryLevel.setText(getString(R.string.battery_level, (int) (((float) level / scale) * 100.0f)));
    }
}
