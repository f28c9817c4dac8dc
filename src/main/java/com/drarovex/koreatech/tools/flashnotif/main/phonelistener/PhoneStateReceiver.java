/*
 * On every received broadcast, registers a fresh CustomizedPhoneListener for call-state changes.
 * The listener's static fields carry state between these instances, and failures to reach
 * TelephonyManager are ignored.
 */
package com.drarovex.koreatech.tools.flashnotif.main.phonelistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/*
  Registers the phone listener for call state changes
  whenever a broadcast is received.
* */


public class PhoneStateReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            CustomizedPhoneListener customizedPhoneListener = new CustomizedPhoneListener(context);
            telephony.listen(customizedPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {

        }
    }
}
