/*
 * Covers the app's start: the first packet and the 2 s time query, the Bluetooth-off dialog, the
 * permission request and its answers, and advertising stopping and starting again as MainActivity
 * is left and reopened.
 */
package com.ixronix.robi.rbregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 1, 2 and 18: the start, Bluetooth off, and leaving the app. */
public class StartTest extends RobotTestBase {

    /**
     * launch() sets the initial packet on the advertiser directly; the buttons stay off until the
     * time query goes out 2 s later, and no command is left running.
     */
    @Test
    public void startAdvertisesTheInitialPacketThenQueriesTheTimeAndEnablesTheCommands() {
        launch();
        assertEquals("initial", packet(shadowOf(BluetoothRequest.m_BluetoothLeAdvertiser).getLastAdvertisingData()));
        assertEquals(m_Main.getString(R.string.app_name), m_Main.getTitle().toString());
        assertFalse(commandsEnabled());
        assertNull(dialogText());

        advance(1);
        assertEquals(Collections.emptyList(), sent());
        advance(1);
        assertEquals(Arrays.asList("32: c 0 125"), sent());
        assertTrue(commandsEnabled());
        assertEquals(0, MainActivity.m_Command);
    }

    /**
     * With the adapter off no advertiser is created and a dialog asks for Bluetooth to be turned
     * on.
     */
    @Test
    public void bluetoothOffShowsTheDialog() {
        launch(false);
        assertNull(BluetoothRequest.m_BluetoothLeAdvertiser);
        assertEquals("Bluetoothが開始できません。\nBluetoothの設定がONになっている事を確認してください。", dialogText());
    }

    /**
     * This launch skips the grant, so MainActivity requests the advertise permission. A granted
     * answer with request code 3 starts a new advertising set with the initial packet, then the
     * time query 2 s later; a denied answer sends nothing.
     */
    @Test
    public void grantingTheAdvertisePermissionRestartsAdvertising() {
        launch(true);
        assertEquals(Arrays.asList(RobotTestBase.ADVERTISE),
                Arrays.asList(shadowOf(m_Main).getLastRequestedPermission().requestedPermissions));
        Object callback = BluetoothRequest.m_AdvertingSetCallback;
        advance(2);
        sent();

        m_Main.onRequestPermissionsResult(3, new String[]{RobotTestBase.ADVERTISE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A new advertising set is started, with the initial packet.
        assertTrue(callback != BluetoothRequest.m_AdvertingSetCallback);
        assertEquals("initial", packet(shadowOf(BluetoothRequest.m_BluetoothLeAdvertiser).getLastAdvertisingData()));
        advance(2);
        assertEquals(Arrays.asList("32: c 0 125"), sent());

        m_Main.onRequestPermissionsResult(3, new String[]{RobotTestBase.ADVERTISE}, new int[]{PackageManager.PERMISSION_DENIED});
        advance(2);
        assertEquals(Collections.emptyList(), sent());
    }

    /**
     * Stopping clears the advertiser, resuming brings it back, and destroying clears it again.
     */
    @Test
    public void leavingTheIdleAppStopsAdvertising() {
        launchIdle();
        m_Controller.pause().stop();
        assertNull(BluetoothRequest.m_BluetoothLeAdvertiser);

        m_Controller.restart().resume();
        assertTrue(BluetoothRequest.m_BluetoothLeAdvertiser != null);
        m_Controller.pause().stop().destroy();
        assertNull(BluetoothRequest.m_BluetoothLeAdvertiser);
    }
}
