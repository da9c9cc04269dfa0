/*
 * Broadcasts non-connectable legacy Bluetooth LE advertisements carrying manufacturer data.
 * startBluetooth must run first: it stores the advertiser, builds a fixed initial payload and
 * starts an advertising set whose callback saves the live set in static state. sendBluetooth then
 * swaps in a command packet, and sendKeepAlive restores the initial payload; both do nothing until
 * that set has started.
 */
package com.ixronix.robi.rbregister;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;

import java.nio.ByteBuffer;

public class BluetoothRequest
{
    public static BluetoothLeAdvertiser m_BluetoothLeAdvertiser;
    public static AdvertiseData.Builder m_dataBuilder1;
    /**
     * Incremented before every command packet and sent as its first byte, so each update differs
     * from the previous one; only the low 8 bits are sent, so the value wraps after 255.
     */
    private static int scan_count;

    private static AdvertisingSet m_currentAdvertisingSet;                  // アドバタイズ設定
    public static AdvertisingSetCallback m_AdvertingSetCallback;            // アドバタイズ開始・停止イベント

    // Bluetooth Advertising Servicesイベント処理
    public static boolean startBluetooth(BluetoothManager bluetoothManager)
    {
        BluetoothAdapter        bluetoothAdapter;                           // ブルートゥースアダプタ
        byte[]                  advertiseByte;                              // アドバタイズデータ
        ByteBuffer              byteBuffer;                                 // バイトバッファ
        AdvertiseData.Builder   dataBuilder;                                // アドバタイズデータ構築
        AdvertisingSetParameters advertiseParameter;

        bluetoothAdapter = bluetoothManager.getAdapter();
        // Returns false without starting anything when there is no adapter or Bluetooth is off.
        if (bluetoothAdapter == null) return false;
        if ( ! bluetoothAdapter.isEnabled() ) return false;
        m_BluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (m_BluetoothLeAdvertiser == null) return false;

        // All sixteen bytes are filled: a zero control byte followed by fifteen ASCII characters,
        // registered below under manufacturer id 0.
        advertiseByte = new byte[16];
        byteBuffer = ByteBuffer.wrap(advertiseByte);
        byteBuffer.put((byte) 0);                                      // 制御コード
        byteBuffer.put((byte) 'D');
        byteBuffer.put((byte) 'e');
        byteBuffer.put((byte) 'A');
        byteBuffer.put((byte) 'G');
        byteBuffer.put((byte) 'O');
        byteBuffer.put((byte) 'S');
        byteBuffer.put((byte) 'T');
        byteBuffer.put((byte) 'I');
        byteBuffer.put((byte) 'N');
        byteBuffer.put((byte) 'I');
        byteBuffer.put((byte) ' ');
        byteBuffer.put((byte) 'Q');                                    // メッセージ
        byteBuffer.put((byte) '-');
        byteBuffer.put((byte) 'b');
        byteBuffer.put((byte) 'o');

        dataBuilder = new AdvertiseData.Builder();
        dataBuilder.addManufacturerData(0, advertiseByte);
        // Kept so sendKeepAlive can rebuild this same initial payload later.
        m_dataBuilder1 = dataBuilder;

        // The interval is in units of 0.625 ms, so 160 means one advertisement every 100 ms.
        advertiseParameter = new AdvertisingSetParameters.Builder()
                .setLegacyMode(true)
                .setConnectable(false)
                .setInterval(160)
                .setTxPowerLevel(1)
                .build();

        m_AdvertingSetCallback = new AdvertisingSetCallback()
        {
            // アドバタイズ開始
            @Override
            public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status)
            {
                // Runs asynchronously after startAdvertisingSet; until it does,
                // m_currentAdvertisingSet stays null and sendBluetooth and sendKeepAlive drop
                // their data.
                m_currentAdvertisingSet = advertisingSet;
            }

            // 停止
            @Override
            public void onAdvertisingSetStopped(AdvertisingSet advertisingSet)
            {
            }

            // アドバタイズデータ
            @Override
            public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status)
            {
            }

            // スキャンレスポンスデータ
            @Override
            public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status)
            {
            }
        };

        // Only exceptions thrown by the call itself give false; true means the request was made,
        // not that advertising has begun.
        try {
            m_BluetoothLeAdvertiser.startAdvertisingSet(
                    advertiseParameter,
                    m_dataBuilder1.build(),
                    null,
                    null,
                    null,
                    m_AdvertingSetCallback);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static void stopBluetooth()
    {
        // Once the advertiser is cleared, startBluetooth must run again; a second stop call does
        // nothing.
        if (m_BluetoothLeAdvertiser != null) {
            m_BluetoothLeAdvertiser.stopAdvertisingSet(m_AdvertingSetCallback);
            m_BluetoothLeAdvertiser = null;
        }
    }

    // アドバタイズデータ送信
    public static void sendBluetooth(int num, int manufacurerId, int ch1, int ch2, int ch3, int ch4)
    {
        byte[]                  setData;
        ByteBuffer              byteBuffer;
        AdvertiseData.Builder   dataBuilder;

        // num must be at least 1 because the counter byte is always written; unwritten bytes stay
        // zero. Example: id 0x12 with num 5 gives counter, ch1, ch2, 0, 0.
        setData = new byte[num];
        byteBuffer = ByteBuffer.wrap(setData);
        byteBuffer.put((byte) ++scan_count);
        if (num > 1) {
            byteBuffer.put((byte) ch1);
            if (num > 2)
            {
                byteBuffer.put((byte) ch2);
                // For id 0x11, ch3 and ch4 are written whenever num exceeds 2, so callers must
                // pass num of at least 5.
                if (manufacurerId == 0x11)
                {        // 直接指定
                    byteBuffer.put((byte) ch3);
                    byteBuffer.put((byte) ch4);
                }
                else if (manufacurerId == 0x13 && num >= 4)
                {                     // パラメータ
                    // For id 0x13 the packet grows with num: num 6 gives counter, ch1, ch2, ch3,
                    // ch4 and the low byte of MainActivity.m_ParameterName.
                    byteBuffer.put((byte) ch3);
                    if (num >= 5)
                    {
                        byteBuffer.put((byte) ch4);
                        if (num >= 6) {
                            byteBuffer.put((byte) (MainActivity.m_ParameterName & 0xFF));
                        }
                    }
                }
            }
        }
        dataBuilder = new AdvertiseData.Builder();
        dataBuilder.addManufacturerData( manufacurerId, setData );
        // Replaces the data of the running set in place, keeping the parameters chosen in
        // startBluetooth.
        if (m_currentAdvertisingSet != null) m_currentAdvertisingSet.setAdvertisingData( dataBuilder.build());
    }

    public static void sendKeepAlive()
    {
        if (m_currentAdvertisingSet != null) m_currentAdvertisingSet.setAdvertisingData( m_dataBuilder1.build());
    }
}
