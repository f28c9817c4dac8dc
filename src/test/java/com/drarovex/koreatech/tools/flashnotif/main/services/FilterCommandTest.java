/*
 * Checks that FilterCommandFactory and FilterCommandParser agree. A command built for CallService
 * at either end of the valid range reads back as the same number. Outside that range the factory
 * gives null, and the parser gives -1 when there is no intent or no command in it.
 */
package com.drarovex.koreatech.tools.flashnotif.main.services;

import static com.drarovex.koreatech.tools.flashnotif.main.TestDevice.app;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterCommandTest {

    @Test
    public void commandsInsideTheRangeRoundTrip() {
        FilterCommandFactory factory = new FilterCommandFactory(app());
        FilterCommandParser parser = new FilterCommandParser();
        // Both ends are tried because the range includes them; one step beyond each is refused
        // below.
        for (int command : new int[]{CallService.VALID_COMMAND_START, CallService.VALID_COMMAND_END}) {
            Intent intent = factory.createCommand(command);
            assertEquals(CallService.class.getName(), intent.getComponent().getClassName());
            assertEquals(command, parser.parseCommandFlag(intent));
        }
    }

    @Test
    public void commandsOutsideTheRangeAndMissingExtrasAreRefused() {
        FilterCommandFactory factory = new FilterCommandFactory(app());
        assertNull(factory.createCommand(CallService.VALID_COMMAND_START - 1));
        assertNull(factory.createCommand(CallService.VALID_COMMAND_END + 1));
        FilterCommandParser parser = new FilterCommandParser();
        assertEquals(-1, parser.parseCommandFlag(null));
        // An intent for CallService without the command extra reads as -1, the same as a null
        // intent.
        assertEquals(-1, parser.parseCommandFlag(new Intent(app(), CallService.class)));
    }
}
