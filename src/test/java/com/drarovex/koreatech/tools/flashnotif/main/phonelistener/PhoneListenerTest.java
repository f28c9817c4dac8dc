/*
 * Drives call states through the shadowed TelephonyManager and a PHONE_STATE broadcast, then
 * checks what follows. The call flash service should start on ringing and stop when the call is
 * answered or ends. The call assistant screen should open only after a call that rang has ended,
 * whether it was missed or answered. Each test feeds states in order through phone() and reads the
 * service and activity intents that Robolectric records; the assistant is then built from its
 * intent to check what it shows.
 */
package com.drarovex.koreatech.tools.flashnotif.main.phonelistener;

import static com.drarovex.koreatech.tools.flashnotif.main.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.drarovex.koreatech.tools.flashnotif.R;
import com.drarovex.koreatech.tools.flashnotif.main.MainActivity;
import com.drarovex.koreatech.tools.flashnotif.main.callassist.CallAsisstantActivity;
import com.drarovex.koreatech.tools.flashnotif.main.services.CallService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Calls as the system reports them: each state change is a PHONE_STATE broadcast, which reaches
 * PhoneStateReceiver, which registers a CustomizedPhoneListener.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneListenerTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // The listener keeps the call's history in static fields.
        Field lastState = CustomizedPhoneListener.class.getDeclaredField("lastState");
        // Resetting to IDLE makes each test begin with no call in progress, instead of with the
        // state the previous test ended in.
        lastState.setAccessible(true);
        lastState.setInt(null, TelephonyManager.CALL_STATE_IDLE);
    }

    private static void phone(int state) {
        // The state and number are set on the shadow before the broadcast, which carries no
        // extras, so they are already in place when the receiver runs.
        shadowOf(app().getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        settle();
    }

    private static void assertStopsCallService() {
        // getNextStoppedService takes the intent off Robolectric's list, so each call checks one
        // more stop; with no stop recorded it returns null and the test fails there.
        assertEquals(CallService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Checks the extras on the assistant intent: the event type, the number given to the shadow in
     * phone(), and a start time that was set. The screen is then built from that same intent.
     */
    private static CallAsisstantActivity assistant(int eventType) {
        Intent intent = nextActivity();
        assertEquals(CallAsisstantActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(eventType, intent.getIntExtra("eventType", 0));
        assertEquals("5550100", intent.getStringExtra("savedNumber"));
        assertTrue(intent.getLongExtra("startTime", 0) > 0);
        return Robolectric.buildActivity(CallAsisstantActivity.class, intent).setup().get();
    }

    private static String text(CallAsisstantActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingStartsCallFlashAndAMissedCallOpensTheAssistant() {
        phone(TelephonyManager.CALL_STATE_RINGING);
        Intent flash = nextService();
        assertEquals(CallService.class.getName(), flash.getComponent().getClassName());
        assertEquals("5550100", flash.getStringExtra("incomingNumber"));
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertStopsCallService();
        // 69 is the event type this test expects for a call that rang and ended unanswered.
        CallAsisstantActivity activity = assistant(69);
        assertEquals("5550100", text(activity, R.id.tvNumber));
        assertEquals("Missed call", text(activity, R.id.tvCallType));
        assertEquals(View.GONE, activity.findViewById(R.id.tvCallDuration).getVisibility());
    }

    @Test
    public void answeredCallOpensTheAssistantWithItsEnd() {
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        assertStopsCallService();
        // Answering stops the flash but opens nothing yet; the assistant only follows the end of
        // the call.
        assertNull(nextActivity());
        phone(TelephonyManager.CALL_STATE_IDLE);
        // peekNextStartedActivity leaves the intent in place, so assistant() can still take it
        // next.
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        assertTrue(intent.getLongExtra("endTime", 0) >= intent.getLongExtra("startTime", 0));
        CallAsisstantActivity activity = assistant(96);
        assertEquals("Call ended", text(activity, R.id.tvCallType));
        // The call here lasts far less than a second, so the duration shows as 0:00.
        assertEquals("Lasted 0:00", text(activity, R.id.tvCallDuration));
    }

    @Test
    public void outgoingCallsAndAssistantOffOpenNothing() {
        // OFFHOOK straight from IDLE, with no ringing before it, is an outgoing call, so its end
        // opens no assistant.
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertNull(nextActivity());

        // With the assistant switched off, a missed call opens no screen but still stops the flash
        // service.
        prefs().edit().putBoolean(MainActivity.IS_ASSISTANT_ON, false).commit();
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertNull(nextActivity());
        assertStopsCallService();
    }
}
