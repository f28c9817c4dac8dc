/*
 * Checks that choosing an app on the notification app list saves the choice in shared preferences
 * and that a new list screen shows it as chosen again. Before each test, a mail package with a
 * launcher activity is installed through Robolectric's package manager shadow. The test finds that
 * package's row and toggles it, once by clicking the card and twice by the switch. After each
 * toggle it reads back the stored JSON array, then opens a second screen and checks that the
 * choice is restored.
 */
package com.drarovex.koreatech.tools.flashnotif.main.notif;

import static com.drarovex.koreatech.tools.flashnotif.main.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovex.koreatech.tools.flashnotif.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifChoosenActivityTest {
    private static final String MAIL = "com.example.mail";

    @Before
    public void installMail() {
        // The label "Mail" is what the row's name is compared with. The activity with a
        // MAIN/LAUNCHER filter makes the package launchable, like an installed app.
        PackageInfo mail = new PackageInfo();
        mail.packageName = MAIL;
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = MAIL;
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app().getPackageManager()).installPackage(mail);
        ComponentName inbox = new ComponentName(MAIL, MAIL + ".Inbox");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(inbox);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(inbox, launcher);
    }

    private static AppListAdapter.ViewHolder mailRow(NotifChoosenActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The row is found by the package's index in the list ApkInfoExtractor builds, which
        // assumes the adapter shows packages in that same order.
        int position = new ApkInfoExtractor(app()).GetAllInstalledApkInfo().indexOf(MAIL);
        return (AppListAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static String saved() {
        // Null means nothing has been saved yet; otherwise the value is the chosen packages as a
        // JSON array of strings.
        return app().getSharedPreferences(NotifChoosenActivity.APP_LIST_PREF, Context.MODE_PRIVATE)
                .getString(NotifChoosenActivity.APP_LIST_DB, null);
    }

    @Test
    public void chosenAppsAreSavedAndShownAgain() {
        NotifChoosenActivity screen = Robolectric.buildActivity(NotifChoosenActivity.class).setup().get();
        AppListAdapter.ViewHolder row = mailRow(screen);
        assertEquals("Mail", row.tvAppName.getText().toString());
        assertFalse(row.swApp.isChecked());
        row.cardView.performClick();
        settle();
        assertEquals("[\"" + MAIL + "\"]", saved());
        // Each touch of the switch flips the choice and the whole array is stored again, so
        // removing the only package leaves "[]" rather than no value.
        touch(row.swApp);
        assertEquals("[]", saved());
        touch(row.swApp);
        assertEquals("[\"" + MAIL + "\"]", saved());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // A fresh activity is built, so the checked switch can only come from the saved
        // preference.
        NotifChoosenActivity again = Robolectric.buildActivity(NotifChoosenActivity.class).setup().get();
        assertTrue(mailRow(again).swApp.isChecked());
    }
}
