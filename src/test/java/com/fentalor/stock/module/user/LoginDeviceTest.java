/*
 * Drives the login-device screens under Robolectric against the stub server held by the rule: the
 * device list, a device's detail, the rename screen and the login history. Each test signs in an
 * account, builds its first screen directly, then follows each started activity through its
 * recorded intent. Robolectric does not carry a result from one built activity to another, so
 * results are fed back by hand with receiveResult. openDevices is the shared way in; it waits
 * until the list has rows, since they load asynchronously.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.views.TitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fentalor.stock.testing.SignedIn.again;
import static com.fentalor.stock.testing.Screens.next;
import static com.fentalor.stock.testing.SignedIn.user;
import static com.fentalor.stock.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logged-in devices: this device, its model named, is renamed and listed under its new name; another device's rename returns its new name; the login history holds every session. */
@RunWith(RobolectricTestRunner.class)
public class LoginDeviceTest {
    /**
     * JUnit builds a new instance for every test method, so each test runs inside its own rule
     * instance.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void thisDeviceIsRenamedAndListed() throws Throwable {
        user("13800000160", "135790");
        LoginDeviceManagementActivity devices = openDevices();
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        // Taps the first row; the checks below expect it to be the current device, whose model
        // under Robolectric is Build.MODEL.
        list.getChildAt(0).performClick();
        LoginDeviceDetailActivity detail = next(devices, LoginDeviceDetailActivity.class);
        assertTrue(detail.findViewById(R.id.arrow_iv).isShown());
        assertEquals(Build.MODEL, ((TextView) detail.findViewById(R.id.model)).getText().toString());
        detail.findViewById(R.id.name).performClick();
        // Under Robolectric the click only records the rename intent; the same intent builds the
        // rename screen and later routes its result back to detail.
        Intent renaming = shadowOf(detail).getNextStartedActivity();
        DeviceNameModificationActivity rename = Robolectric.buildActivity(DeviceNameModificationActivity.class, renaming).setup().get();
        ((EditText) rename.findViewById(R.id.device_name_input)).setText("Desk phone");
        ((TitleBar) rename.findViewById(R.id.title_bar)).getRightView().performClick();
        // Saving is asynchronous, and finishing is the sign that the reply came and the result was
        // set, so the result checks must come after this wait.
        waitFor("the rename saved", rename::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // Hands the rename's result intent to detail as if the screen had returned; without it
        // detail would still show the old name.
        shadowOf(detail).receiveResult(renaming, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("Desk phone", ((TextView) detail.findViewById(R.id.name)).getText().toString());

        // A new list screen loads its rows again, so the new name here shows it was stored and not
        // only displayed.
        RecyclerView relisted = openDevices().findViewById(R.id.recycler_view);
        assertEquals("Desk phone", ((TextView) relisted.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void anotherDevicesRenameReturnsItsNewName() throws Throwable {
        user("13800000162", "135790");
        // Opens the rename screen for a device other than this one by passing its id and old name
        // as extras, with no list or detail screen involved.
        Intent renaming = new Intent(RuntimeEnvironment.getApplication(), DeviceNameModificationActivity.class)
                .putExtra("device_id", "another-device").putExtra("device_name", "Old tablet");
        DeviceNameModificationActivity rename = Robolectric.buildActivity(DeviceNameModificationActivity.class, renaming).setup().get();
        ((EditText) rename.findViewById(R.id.device_name_input)).setText("Office tablet");
        ((TitleBar) rename.findViewById(R.id.title_bar)).getRightView().performClick();
        waitFor("the rename saved", rename::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // For another device the new name comes back in the result intent's device_name extra.
        assertEquals("Office tablet", shadowOf(rename).getResultIntent().getStringExtra("device_name"));
    }

    @Test
    public void historyListsBothSessions() throws Throwable {
        user("13800000161", "135790");
        // The second sign-in for the same number gives the history its second session, which the
        // wait below counts.
        again("13800000161");
        LoginDeviceManagementActivity devices = openDevices();
        devices.findViewById(R.id.login_history).performClick();
        LoginDeviceHistoryActivity history = next(devices, LoginDeviceHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.recycler_view);
        // Counts the adapter's items rather than child views, because the rows arrive
        // asynchronously and the count reflects the loaded data.
        waitFor("two sessions", () -> rows.getAdapter().getItemCount() == 2);
        // The second row's place is expected to hold the loopback address that the local stub
        // server sees.
        assertEquals("127.0.0.1", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_place)).getText().toString());
    }

    /** The device list as the account security screen opens it, once its rows have loaded. */
    private static LoginDeviceManagementActivity openDevices() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginDeviceManagementActivity.class);
        LoginDeviceManagementActivity devices = Robolectric.buildActivity(LoginDeviceManagementActivity.class, intent).setup().get();
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        // Returns only once at least one row is laid out, since callers read child 0 straight
        // away.
        waitFor("a device listed", () -> list.getChildCount() > 0);
        return devices;
    }
}
