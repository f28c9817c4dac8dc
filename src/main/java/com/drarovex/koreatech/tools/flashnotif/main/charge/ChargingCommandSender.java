package com.drarovex.koreatech.tools.flashnotif.main.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Delivers ChargingCommandFactory's intents to ChargingService. From API 26 the service must be
 * started as a foreground service.
 */
public class ChargingCommandSender {
    private Context mContext;
    public ChargingCommandSender(Context context){
        mContext = context;
    }

    public void send(Intent command){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mContext.startForegroundService(command);
        else
            mContext.startService(command);
    }
}
