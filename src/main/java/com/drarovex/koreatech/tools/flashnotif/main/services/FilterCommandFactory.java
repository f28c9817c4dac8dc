/*
 * Builds CallService intents carrying a command value. Values outside VALID_COMMAND_START to
 * VALID_COMMAND_END (0 to 2, inclusive), such as 3 or -1, return null instead.
 */
package com.drarovex.koreatech.tools.flashnotif.main.services;

import android.content.Context;
import android.content.Intent;

public class FilterCommandFactory {

    private Context mContext;

    public FilterCommandFactory(Context context) {
        mContext = context;
    }

    public Intent createCommand(int command) {
        if (command > CallService.VALID_COMMAND_END || command < CallService.VALID_COMMAND_START) {
            return null;
        }
        Intent filterCommand = new Intent(mContext, CallService.class);
        filterCommand.putExtra(CallService.BUNDLE_KEY_COMMAND, command);
        return filterCommand;
    }
}
