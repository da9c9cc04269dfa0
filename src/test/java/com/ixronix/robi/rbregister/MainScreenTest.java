/*
 * Drives the main screen's own buttons. Each test launches and idles the app, clicks, answers
 * dialogs and advances the looper clock. It then compares the drained packets with what each
 * command must send and when. Multi-step commands turn the five command buttons off, send one
 * packet per timer step, and end with the initial packet and a closing dialog.
 */
package com.ixronix.robi.rbregister;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** Jobs 3 to 7, 11, 16 and 17: the commands of the main screen. */
public class MainScreenTest extends RobotTestBase {

    /**
     * Read from the main screen's bar, which the clock test expects to be full at the closing
     * dialog and 0 after it.
     */
    private int progress() {
        return ((ProgressBar) m_Main.findViewById(R.id.ProgressBar)).getProgress();
    }

    /**
     * Both queries go out on the click itself, with no timer step: the date packet ends in 123 and
     * the time packet in 125.
     */
    @Test
    public void dateAndTimeQueries() {
        launchIdle();
        click(R.id.buttonDate);
        click(R.id.buttonTime);
        assertEquals(Arrays.asList("32: c 0 123", "32: c 0 125"), sent());
    }

    /**
     * Reads the raw counter byte that packet() shows only as "c"; the byte cast lets the expected
     * value wrap, so 127 would be followed by -128.
     */
    @Test
    public void theCounterByteGrowsWithEachPacket() {
        launchIdle();
        click(R.id.buttonDate);
        click(R.id.buttonDate);
        byte first = ShadowAdvertisingSet.m_Sent.get(0).getManufacturerSpecificData().get(32)[0];
        byte second = ShadowAdvertisingSet.m_Sent.get(1).getManufacturerSpecificData().get(32)[0];
        assertEquals((byte) (first + 1), second);
    }

    /**
     * With no user radio checked the command only prompts and sends nothing; once radio5 is picked
     * the packet ends in 5.
     */
    @Test
    public void userQuerySendsThePickedNumberOrAsksForOne() {
        launchIdle();
        click(R.id.buttonUser);
        assertEquals("ユーザ登録番号を指定してください", dialogText());
        assertEquals(Collections.emptyList(), sent());
        answer(BUTTON_POSITIVE);

        click(R.id.radio5);
        click(R.id.buttonUser);
        assertEquals(Arrays.asList("32: c 0 5"), sent());
    }

    /**
     * A tap on the label relabels radio1 to radio3 as 8, 9 and 10 while radio4 keeps 4, and the
     * number sent follows the label; a second tap puts 1 to 3 back.
     */
    @Test
    public void tappingTheUserLabelSwitchesTheFirstThreeRadiosToEightToTen() {
        launchIdle();
        click(R.id.textUser);
        assertEquals(Arrays.asList("8", "9", "10", "4"), Arrays.asList(
                ((RadioButton) m_Main.findViewById(R.id.radio1)).getText().toString(),
                ((RadioButton) m_Main.findViewById(R.id.radio2)).getText().toString(),
                ((RadioButton) m_Main.findViewById(R.id.radio3)).getText().toString(),
                ((RadioButton) m_Main.findViewById(R.id.radio4)).getText().toString()));
        click(R.id.radio1);
        click(R.id.buttonUser);
        click(R.id.radio4);
        click(R.id.buttonUser);
        assertEquals(Arrays.asList("32: c 0 8", "32: c 0 4"), sent());

        click(R.id.textUser);
        assertEquals("1", ((RadioButton) m_Main.findViewById(R.id.radio1)).getText().toString());
        click(R.id.radio3);
        click(R.id.buttonUser);
        assertEquals(Arrays.asList("32: c 0 3"), sent());
    }

    /**
     * After the confirmation the first packet comes 1 s later and each later step 20 s apart: two
     * date packets, two time packets, then the initial one.
     */
    @Test
    public void setClockSendsTheDateAndTimeTwiceThenRestoresTheControls() {
        launchIdle();
        click(R.id.buttonSetRTC);
        assertEquals("現在の日時をロビに設定します。\n終了するまでそのままにしておいてください", dialogText());
        answer(BUTTON_POSITIVE);
        assertFalse(commandsEnabled());

        advance(1);
        assertEquals(Arrays.asList("32: c 0 22"), sent());
        Calendar now = Calendar.getInstance();
        // The year goes out high byte first, so a year value of 2000 gives 7 and 208; the month is
        // moved off Calendar's 0-based count.
        String date = "17: c " + now.get(Calendar.YEAR) / 256 + " " + now.get(Calendar.YEAR) % 256 + " "
                + (now.get(Calendar.MONTH) + 1) + " " + now.get(Calendar.DAY_OF_MONTH);
        advance(19);
        assertEquals(Collections.emptyList(), sent());
        advance(1);
        assertEquals(Arrays.asList(date), sent());
        advance(20);
        assertEquals(Arrays.asList(date), sent());
        // The time goes in whole minutes, rounded up past 30 seconds, but not past 23:59.
        now = Calendar.getInstance();
        boolean lastMinute = now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59;
        // Taken before the two time steps run: 10:15:45 gives "20: c 10 16 0", while 23:59:45
        // keeps 23 59 instead of rolling over.
        if (now.get(Calendar.SECOND) > 30 && !lastMinute) now.add(Calendar.MINUTE, 1);
        advance(20);
        advance(20);
        String time = "20: c " + now.get(Calendar.HOUR_OF_DAY) + " " + now.get(Calendar.MINUTE) + " 0";
        assertEquals(Arrays.asList(time, time), sent());
        assertFalse(commandsEnabled());

        // The last step brings the initial packet, a full bar and the closing dialog; only
        // answering it turns the buttons back on.
        advance(20);
        assertEquals(Arrays.asList("initial"), sent());
        assertEquals("ＲＴＣの設定が終了しました。", dialogText());
        assertEquals(100, progress());
        answer(BUTTON_POSITIVE);
        assertTrue(commandsEnabled());
        assertEquals(0, progress());
    }

    /**
     * A negative answer starts no steps: a whole minute passes with nothing sent and the buttons
     * left on.
     */
    @Test
    public void setClockCancelSendsNothing() {
        launchIdle();
        click(R.id.buttonSetRTC);
        answer(BUTTON_NEGATIVE);
        advance(60);
        assertEquals(Collections.emptyList(), sent());
        assertTrue(commandsEnabled());
    }

    /**
     * Deleting with no radio picked only prompts. With radio2 picked, within 26 s of the answer
     * the app sends 12, the user number 2 and 12 again; 10 s later come the initial packet and the
     * closing dialog.
     */
    @Test
    public void deleteUserAsksForAUserThenSendsItBetweenTwoDeletePackets() {
        launchIdle();
        click(R.id.buttonDelUser);
        assertEquals("登録を削除したいユーザ登録番号を指定してください", dialogText());
        answer(BUTTON_POSITIVE);
        assertEquals(Collections.emptyList(), sent());

        click(R.id.radio2);
        click(R.id.buttonDelUser);
        assertEquals("ユーザ番号[2]の登録を削除します。", dialogText());
        answer(BUTTON_POSITIVE);
        assertFalse(commandsEnabled());
        advance(1);
        advance(10);
        advance(15);
        assertEquals(Arrays.asList("32: c 0 12", "32: c 0 2", "32: c 0 12"), sent());
        advance(10);
        assertEquals("ユーザ登録削除が終了しました。", dialogText());
        assertEquals(Arrays.asList("initial"), sent());
        answer(BUTTON_POSITIVE);
        assertTrue(commandsEnabled());
    }

    /**
     * Stops the clock command after its first packet: the stop packet goes out at once, the
     * buttons return, the bar resets and m_Command is 0. When the date step would have been due,
     * only the initial packet is sent, and nothing follows for a minute.
     */
    @Test
    public void stopSendsTheStopPacketDropsThePendingStepAndKeepsAliveLater() {
        launchIdle();
        click(R.id.buttonSetRTC);
        answer(BUTTON_POSITIVE);
        advance(1);
        assertEquals(Arrays.asList("32: c 0 22"), sent());

        click(R.id.buttonStop);
        assertEquals("登録処理を中止しますか？", dialogText());
        answer(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("32: c 4 177"), sent());
        assertTrue(commandsEnabled());
        assertEquals(0, progress());
        assertEquals("登録処理を中止しました。\nロビの頭のスイッチを押してロビの登録処理を中止してください。", dialogText());
        assertEquals(0, MainActivity.m_Command);

        advance(19);
        assertEquals(Collections.emptyList(), sent());
        advance(1);
        assertEquals(Arrays.asList("initial"), sent());
        advance(60);
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void stopAnsweredNoDoesNothing() {
        launchIdle();
        click(R.id.buttonStop);
        answer(BUTTON_NEGATIVE);
        advance(30);
        assertEquals(Collections.emptyList(), sent());
        assertNull(dialogText());
    }

    /**
     * The help menu item starts WebViewActivity for a result; the test builds that screen from the
     * same intent and checks its title, the page it loads and that JavaScript is on.
     */
    @Test
    public void helpOpensTheDocumentPage() {
        launchIdle();
        assertTrue(shadowOf(m_Main).clickMenuItem(R.id.help));
        Intent intent = shadowOf(m_Main).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("ロビレジ操作ドキュメント", help.getTitle().toString());
        WebView page = help.findViewById(R.id.webview_id);
        assertEquals("https://docs.example/android/rbregister/index.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // Advertising goes on while the help page is in front, and stops when the app is left after it.
        m_Controller.pause().stop();
        assertTrue(BluetoothRequest.m_BluetoothLeAdvertiser != null);
        help.finish();
        // Hands the help screen's result back so MainActivity is resumed before it is left again.
        returnFrom(help, intent);
        m_Controller.pause().stop();
        assertNull(BluetoothRequest.m_BluetoothLeAdvertiser);
    }
}
