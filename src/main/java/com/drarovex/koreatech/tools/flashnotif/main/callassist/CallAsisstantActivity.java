/*
 * Shows a summary of one finished call from the intent extras: the caller's number, the start time
 * as hours and minutes, and then either an ended label with the call's length or a missed label
 * with the length row hidden. The extras decide everything, and no other state is kept.
 */
package com.drarovex.koreatech.tools.flashnotif.main.callassist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovex.koreatech.tools.flashnotif.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Opened by CustomizedPhoneListener after a call: eventType 69 is a call that rang but was not
 * picked up, 96 an answered incoming call that has ended and also carries endTime.
 */
public class CallAsisstantActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_assistant);

        // Missing extras fall back to null for the number and 0 for startTime and eventType. An
        // eventType of 0 matches neither known value, so it takes the missed branch below.
        String savedNumber = getIntent().getStringExtra("savedNumber");
        long startTime = getIntent().getLongExtra("startTime", 0);
        int eventType = getIntent().getIntExtra("eventType", 0);

        ((TextView) findViewById(R.id.tvNumber)).setText(savedNumber);
        ((TextView) findViewById(R.id.tvCallTime)).setText(getString(R.string.call_time,
                new SimpleDateFormat("HH:mm").format(new Date(startTime))));

        TextView tvCallType = findViewById(R.id.tvCallType);
        TextView tvCallDuration = findViewById(R.id.tvCallDuration);
        if (eventType == 96) {
            tvCallType.setText(R.string.call_ended);
            // Whole seconds from start to end. For example, startTime 10 000 and endTime 135 000
            // give 125 s, shown as 2 minutes and 5 seconds. A missing endTime falls back to
            // startTime and gives 0:00.
            long seconds = (getIntent().getLongExtra("endTime", startTime) - startTime) / 1000;
            tvCallDuration.setText(getString(R.string.call_duration, (int) (seconds / 60), (int) (seconds % 60)));
        } else {
            tvCallType.setText(R.string.call_missed);
            tvCallDuration.setVisibility(View.GONE);
        }
    }
}
