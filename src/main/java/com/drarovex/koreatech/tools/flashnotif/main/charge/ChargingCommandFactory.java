/*
 * Builds intents aimed at ChargingService, each carrying a command number such as START (1) or
 * STOP (0) under CHARGE_SERVICE_COMMAND_EXTRAS.
 */
package com.drarovex.koreatech.tools.flashnotif.main.charge;

import android.content.Context;
import android.content.Intent;

public class ChargingCommandFactory {
    private Context mContext;
    public ChargingCommandFactory(Context context){
        mContext = context;
    }
    public Intent createCommand(int commandFlag){
        Intent commandIntent = new Intent(mContext, ChargingService.class);
        commandIntent.putExtra(ChargingService.CHARGE_SERVICE_COMMAND_EXTRAS, commandFlag);
        return commandIntent;
    }
}
