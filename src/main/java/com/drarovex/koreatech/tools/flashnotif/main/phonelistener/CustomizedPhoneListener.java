/*
 * Follows the phone's call state through ringing, off-hook and idle, and reacts to each change.
 * Ringing starts CallService with the caller's number, as a foreground service on API 26 and
 * later. Off-hook or idle stops CallService, and idle after an incoming call may open
 * CallAsisstantActivity with the saved number and times. The call history sits in static fields,
 * so a listener created by a later PhoneStateReceiver broadcast continues where an earlier one
 * left off. A listener removes itself from TelephonyManager on a repeat of the last state or on
 * any change other than ringing.
 */
package com.drarovex.koreatech.tools.flashnotif.main.phonelistener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.safedk.android.utils.Logger;
import com.drarovex.koreatech.tools.flashnotif.main.callassist.CallAsisstantActivity;
import com.drarovex.koreatech.tools.flashnotif.main.services.CallService;

import java.util.Date;

public class CustomizedPhoneListener extends PhoneStateListener {

    /**
     * Last state handled by any instance; it starts idle so that the first ring counts as a
     * change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;  //because the passed incoming is only valid in Ringing


    Context mContext;
    public CustomizedPhoneListener(Context context) {
        mContext = context;
    }

    /**
     * Stops call-state callbacks to this instance; any failure, such as a null TelephonyManager,
     * is swallowed so the callback carries on.
     */
    private void unRegisterPhoneListener() {
        try {
            TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            telephony.listen(this, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            ;
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        if (lastState == state) {
            //No change, debounce extras. The listener that recorded the state still handles it.
            unRegisterPhoneListener();
            return;
        }

        SharedPreferences defaultValues = mContext.getSharedPreferences("com.drarovex.koreatech.tools.flashnotif.defaultvalues", Context.MODE_PRIVATE);
        // Gates only the CallAsisstantActivity launches on idle; the CallService start on ringing
        // runs whatever its value, and an unset key counts as on.
        boolean isFlashCallOn = defaultValues.getBoolean("com.drarovex.koreatech.tools.flashnotif.assistant.turn.on", true);

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                //dealing with incoming call it is a special case
                Intent serviceIntent = new Intent(mContext, CallService.class);
                serviceIntent.putExtra("incomingNumber", incomingNumber);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    mContext.startForegroundService(serviceIntent);
                else
                    mContext.startService(serviceIntent);
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = incomingNumber;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Intent stopService = new Intent(mContext, CallService.class);
                mContext.stopService(stopService);
                unRegisterPhoneListener();

                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    // An off-hook not preceded by ringing is an outgoing call: clearing isIncoming
                    // keeps the later idle from being reported as an answered incoming call.
                    isIncoming = false;
                    callStartTime = new Date();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                Intent stopService2 = new Intent(mContext, CallService.class);
                mContext.stopService(stopService2);
                unRegisterPhoneListener();
                // Trace: ringing→idle takes this branch, with eventType 69 and no end time.
                // Ringing→off-hook→idle reaches idle with lastState off-hook and isIncoming still
                // true, so it takes the next branch, with eventType 96 and an end time.
                // Idle→off-hook→idle takes neither branch.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    if (isFlashCallOn) {
                        Intent shortIntent = new Intent(mContext, CallAsisstantActivity.class);
                        shortIntent.putExtra("savedNumber", savedNumber);
                        shortIntent.putExtra("startTime", callStartTime.getTime());
                        shortIntent.putExtra("eventType", 69);
                        // Needed because the activity is started from a non-activity context.
                        shortIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        safedk_Context_startActivity(mContext, shortIntent);
                    }
                } else if (isIncoming) {
                    if (isFlashCallOn) {
                        Intent longIntent = new Intent(mContext, CallAsisstantActivity.class);
                        longIntent.putExtra("savedNumber", savedNumber);
                        longIntent.putExtra("startTime", callStartTime.getTime());
                        longIntent.putExtra("endTime", (new Date()).getTime());
                        longIntent.putExtra("eventType",
                                96);
                        longIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        safedk_Context_startActivity(mContext, longIntent);
                    }
                }
                break;
            default:
                Intent stopService3 = new Intent(mContext, CallService.class);
                mContext.stopService(stopService3);
                unRegisterPhoneListener();
                break;
        }
        // Recorded only after a real change; the repeat path returns early without touching it.
        lastState = state;
    }

    /**
     * Logs the call, then starts the activity unless the intent is null.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
