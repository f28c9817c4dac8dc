/*
 * Reads the command value back from an intent built by FilterCommandFactory, giving -1 for a null
 * intent or a missing extra.
 */
package com.drarovex.koreatech.tools.flashnotif.main.services;

import android.content.Intent;

public class FilterCommandParser {

    public FilterCommandParser() {
        //NOOP
    }

    public int parseCommandFlag(Intent command) {
        if (command == null) {
            return -1;
        }
        return command.getIntExtra(CallService.BUNDLE_KEY_COMMAND, -1);
    }
}
