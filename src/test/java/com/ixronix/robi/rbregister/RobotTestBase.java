/*
 * Test helper: launches MainActivity as the launcher does, with Bluetooth on in the shadow adapter,
 * and reads what the app advertises (through ShadowAdvertisingSet), the dialogs it shows and the
 * screens it opens. The LoopEngine timer runs on the main looper, whose clock the tests advance.
 */
package com.ixronix.robi.rbregister;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Button;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingSet.class)
public abstract class RobotTestBase {
    static final String ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE";
    static final byte[] INITIAL = "\0DeAGOSTINI Q-bo".getBytes();

    protected ActivityController<MainActivity> m_Controller;
    protected MainActivity m_Main;

    @Before
    public void resetRobot() {
        // The app keeps its command state in statics, which live on from one test to the next.
        MainActivity.m_Command = 0;
        MainActivity.m_CommandStep = 0;
        MainActivity.m_StopTimer = false;
        MainActivity.m_ParameterInit = false;
        ShadowAdvertisingSet.m_Sent.clear();
    }

    /** Opens the app from its launcher intent with Bluetooth on and the permission granted. */
    protected MainActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ADVERTISE);
        return launch(true);
    }

    protected MainActivity launch(boolean bluetoothOn) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixronix.robi.rbregister");
        m_Controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        m_Main = m_Controller.get();
        return m_Main;
    }

    /** Launches and lets the 2 s start pass, then forgets what was sent so far. */
    protected MainActivity launchIdle() {
        launch();
        advance(2);
        ShadowAdvertisingSet.m_Sent.clear();
        return m_Main;
    }

    /** Hands a closed screen's result back to MainActivity as the platform does: restart, result, resume. */
    protected void returnFrom(Activity screen, Intent request) {
        m_Controller.restart();
        shadowOf(m_Main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        m_Controller.resume();
    }

    protected void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected void click(int id) {
        m_Main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each packet as "id: c b1 b2 ...", c standing for the counter byte; the initial one as "initial". */
    protected static String packet(AdvertiseData data) {
        SparseArray<byte[]> manufacturer = data.getManufacturerSpecificData();
        assertEquals(1, manufacturer.size());
        byte[] bytes = manufacturer.valueAt(0);
        if (manufacturer.keyAt(0) == 0 && Arrays.equals(INITIAL, bytes)) return "initial";
        StringBuilder text = new StringBuilder(manufacturer.keyAt(0) + ": c");
        for (int i = 1; i < bytes.length; i++) text.append(' ').append(bytes[i] & 0xFF);
        return text.toString();
    }

    /** What was sent since the last call, in order, and forgets it. */
    protected List<String> sent() {
        List<String> packets = new ArrayList<>();
        for (AdvertiseData data : ShadowAdvertisingSet.m_Sent) packets.add(packet(data));
        ShadowAdvertisingSet.m_Sent.clear();
        return packets;
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static String dialogText() {
        AlertDialog dialog = dialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Presses a button of the dialog on show: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    protected static void answer(int which) {
        Button button = dialog().getButton(which);
        assertEquals(true, button.isShown());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean commandsEnabled() {
        int[] ids = {R.id.buttonSetRTC, R.id.buttonRegUser, R.id.buttonDelUser, R.id.buttonRegEvent, R.id.buttonMessage};
        boolean all = true, none = true;
        for (int id : ids) {
            boolean enabled = m_Main.findViewById(id).isEnabled();
            all &= enabled;
            none &= !enabled;
        }
        assertEquals("the five command buttons change together", true, all || none);
        return all;
    }
}
