/*
 * Drives the commands whose parameters come from DefineParamActivity. A main-screen button starts
 * that screen for a result, openParam builds it, and press hands the result back through
 * returnFrom; the command then runs on MainActivity's timer. The tests check which views each mode
 * shows, which prompts keep the screen open while a choice is missing, and the order and step gaps
 * of the packets each command sends.
 */
package com.ixronix.robi.rbregister;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 8 to 10 and 12 to 15: the commands that take their parameters from DefineParamActivity. */
public class ParamScreenTest extends RobotTestBase {

    /**
     * The parameter screen opened last; check, select, press and the readers all act on it.
     */
    private DefineParamActivity m_Param;

    /** Follows MainActivity's startActivityForResult: MainActivity stops and the parameter screen opens. */
    private DefineParamActivity openParam() {
        // Takes the next start-for-result that MainActivity recorded and asserts it names
        // DefineParamActivity; MainActivity is then paused and stopped, as when a screen covers
        // it.
        ShadowActivity.IntentForResult started = shadowOf(m_Main).getNextStartedActivityForResult();
        assertEquals(DefineParamActivity.class.getName(), started.intent.getComponent().getClassName());
        m_Controller.pause().stop();
        m_Param = Robolectric.buildActivity(DefineParamActivity.class, started.intent).setup().get();
        return m_Param;
    }

    private DefineParamActivity openParam(int button) {
        click(button);
        return openParam();
    }

    /** Presses a button of the parameter screen; if it closes, hands its result back to MainActivity. */
    private void press(int button) {
        // The looper is drained after the click so a dialog it shows can be read at once. Only a
        // finishing screen hands back a result, so a failed check leaves the screen open and
        // MainActivity stopped.
        m_Param.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (m_Param.isFinishing()) {
            // The request passed is a new intent for the parameter screen; the result code and
            // data are read from m_Param itself.
            returnFrom(m_Param, new Intent(m_Main, DefineParamActivity.class));
        }
    }

    /**
     * Clicks without draining the looper; used for radios and check boxes.
     */
    private void check(int id) {
        m_Param.findViewById(id).performClick();
    }

    private void select(int spinner, int position) {
        ((Spinner) m_Param.findViewById(spinner)).setSelection(position);
    }

    private List<String> items(int spinner) {
        Adapter adapter = ((Spinner) m_Param.findViewById(spinner)).getAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++) items[i] = adapter.getItem(i).toString();
        return Arrays.asList(items);
    }

    /** Picks the kana row, then the name in NameSpinner. */
    private void pickName(int row, String name) {
        // The row radio changes what NameSpinner offers, 17 items for radio19 and 331 for radio11,
        // so the row is checked before the name is looked up; the name's index in the new list
        // becomes the selection.
        check(row);
        select(R.id.NameSpinner, items(R.id.NameSpinner).indexOf(name));
    }

    private boolean shown(int id) {
        return m_Param.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((Button) m_Param.findViewById(id)).getText().toString();
    }

    /** Register user up to the first name packet, which it returns. */
    private String firstNamePacket(int row, String name) {
        // Month and day position 1 only get past the checks. After the dialog is answered, sent()
        // throws away the command's opening packet, so the next 20 s step yields the first name
        // packet. Each call launches the app again, so one test can compare several names.
        launchIdle();
        openParam(R.id.buttonRegUser);
        pickName(row, name);
        select(R.id.MonthSpinner, 1);
        select(R.id.DaySpinner, 1);
        press(R.id.buttonOK);
        answer(BUTTON_POSITIVE);
        sent();
        advance(20);
        return sent().get(0);
    }

    /**
     * Register user opens with radio19 checked and 17 names. OK sends a packet ending in 11 at
     * once and turns the buttons off. After the dialog is answered, four 20 s steps send the name
     * twice and the birthday twice, and a fifth step ends the command.
     */
    @Test
    public void registerUserSendsTheNameAndBirthdayTwice() {
        launchIdle();
        openParam(R.id.buttonRegUser);
        assertEquals(m_Param.getString(R.string.text_reguser), m_Param.getTitle().toString());
        assertTrue(((RadioButton) m_Param.findViewById(R.id.radio19)).isChecked());
        assertEquals(Arrays.asList("", "パパ", "ママ"), items(R.id.NameSpinner).subList(0, 3));
        assertEquals(17, items(R.id.NameSpinner).size());
        assertTrue(shown(R.id.buttonFace) && shown(R.id.checkInit) && shown(R.id.textMessage));

        pickName(R.id.radio11, "あーくん");
        assertFalse(((RadioButton) m_Param.findViewById(R.id.radio19)).isChecked());
        assertEquals(331, items(R.id.NameSpinner).size());
        select(R.id.MonthSpinner, 4);
        select(R.id.DaySpinner, 18);
        press(R.id.buttonOK);
        assertEquals(Activity.RESULT_OK, shadowOf(m_Param).getResultCode());

        assertEquals(Arrays.asList("32: c 0 11"), sent());
        assertEquals("ロビが顔を覚えたよと言ったらOKボタンを押してください。\nOKボタンを押した後は何もしなくても構いません。", dialogText());
        assertFalse(commandsEnabled());
        answer(BUTTON_POSITIVE);
        advance(20);
        advance(20);
        advance(20);
        advance(20);
        // The birthday packet carries the spinner positions after two zero bytes: month 4 and day
        // 18 give 0 0 4 18.
        assertEquals(Arrays.asList("19: c 1 52 48", "19: c 1 52 48", "17: c 0 0 4 18", "17: c 0 0 4 18"), sent());
        advance(20);
        assertEquals("ユーザ登録が終了しました。", dialogText());
        assertEquals(Arrays.asList("initial"), sent());
        answer(BUTTON_POSITIVE);
        assertTrue(commandsEnabled());
    }

    @Test
    public void theNameCodeGoesOutWithAsManyBytesAsItHas() {
        assertEquals("19: c 144", firstNamePacket(R.id.radio19, "パパ"));
        assertEquals("19: c 82 82", firstNamePacket(R.id.radio16, "ぱぱ"));
        assertEquals("19: c 1 2 6 49", firstNamePacket(R.id.radio11, "あいかさん"));
        assertEquals("19: c 2 17 43 52 48", firstNamePacket(R.id.radio11, "いちろーくん"));
    }

    /**
     * With checkInit checked, OK first runs the clock sequence: 1 s after the confirmation comes
     * the packet ending in 22, then one packet every 20 s (two date, two time, then the register
     * packet ending in 11). Only ids are compared where date and time vary. The registration then
     * runs as usual but ends with its own message.
     */
    @Test
    public void registerUserWithInitSetsTheClockFirst() {
        launchIdle();
        openParam(R.id.buttonRegUser);
        pickName(R.id.radio19, "ママ");
        select(R.id.MonthSpinner, 12);
        select(R.id.DaySpinner, 31);
        check(R.id.checkInit);
        press(R.id.buttonOK);

        assertEquals("現在の日時をロビに設定します。\n終了するまでそのままにしておいてください", dialogText());
        answer(BUTTON_POSITIVE);
        advance(1);
        for (int i = 0; i < 5; i++) advance(20);
        List<String> clock = sent();
        assertEquals(Arrays.asList("32: c 0 22", "17", "17", "20", "20", "32: c 0 11"),
                Arrays.asList(clock.get(0), clock.get(1).substring(0, 2), clock.get(2).substring(0, 2),
                        clock.get(3).substring(0, 2), clock.get(4).substring(0, 2), clock.get(5)));
        answer(BUTTON_POSITIVE);
        for (int i = 0; i < 5; i++) advance(20);
        assertEquals(Arrays.asList("19: c 145", "19: c 145", "17: c 0 0 12 31", "17: c 0 0 12 31", "initial"), sent());
        assertEquals("初期設定が終了しました。", dialogText());
    }

    /**
     * Register user checks month, then day, then name. Register event first asks which day, on OK,
     * check and delete alike, then the month and day of that event, or a weekday for weekly ones.
     * Spinner position 0 counts as nothing picked, and no failed check closes the screen or sends
     * anything.
     */
    @Test
    public void parameterChecksKeepTheScreenOpen() {
        launchIdle();
        openParam(R.id.buttonRegUser);
        press(R.id.buttonOK);
        assertEquals("誕生日の月を選択してください。", dialogText());
        select(R.id.MonthSpinner, 1);
        press(R.id.buttonOK);
        assertEquals("誕生日の日を選択してください。", dialogText());
        select(R.id.DaySpinner, 1);
        press(R.id.buttonOK);
        assertEquals("名前を選択してください。", dialogText());
        assertFalse(m_Param.isFinishing());

        press(R.id.buttonCancel);
        openParam(R.id.buttonRegEvent);
        press(R.id.buttonOK);
        assertEquals("何の日か選択してください。", dialogText());
        press(R.id.buttonFace);
        assertEquals("何の日か選択してください。", dialogText());
        press(R.id.buttonDelEvent);
        assertEquals("何の日か選択してください。", dialogText());
        check(R.id.radio12);
        press(R.id.buttonOK);
        assertEquals("記念日２の月を選択してください。", dialogText());
        select(R.id.MonthSpinner, 1);
        press(R.id.buttonOK);
        assertEquals("記念日２の日を選択してください。", dialogText());
        check(R.id.radio18);
        press(R.id.buttonOK);
        assertEquals("毎週の予定１の曜日を選択してください。", dialogText());
        assertFalse(m_Param.isFinishing());
        assertEquals(Collections.emptyList(), sent());
    }

    /**
     * The face button sends a packet ending in 11 at once and asks whether the user was
     * recognised. Yes sends two counter-only packets, 20 s and then 10 s later, and 10 s on the
     * command ends.
     */
    @Test
    public void faceReRegistrationYes() {
        launchIdle();
        openParam(R.id.buttonRegUser);
        press(R.id.buttonFace);
        assertEquals(Arrays.asList("32: c 0 11"), sent());
        assertEquals("すでに登録されているユーザだと認識されましたか？\nはいを答えると顔が再登録されます。", dialogText());
        answer(BUTTON_POSITIVE);
        advance(20);
        advance(10);
        assertEquals(Arrays.asList("16: c", "16: c"), sent());
        advance(10);
        assertEquals("顔再登録が終了しました。", dialogText());
        answer(BUTTON_POSITIVE);
        assertTrue(commandsEnabled());
    }

    /**
     * No sends the packet ending in 14 twice on the same steps and ends with a cancel message.
     */
    @Test
    public void faceReRegistrationNo() {
        launchIdle();
        openParam(R.id.buttonRegUser);
        press(R.id.buttonFace);
        sent();
        answer(BUTTON_NEGATIVE);
        advance(20);
        advance(10);
        assertEquals(Arrays.asList("32: c 0 14", "32: c 0 14"), sent());
        advance(10);
        assertEquals("顔再登録が取り消されました。\nロビの頭のボタンを押して登録処理を中止してください。", dialogText());
    }

    /**
     * Event mode relabels radio11, 12, 18 and 19 as two dates and two weekly slots, hides the
     * other rows and the name list, shows the delete button and turns the face button into a check
     * button. A date event sends its code at once, then the month and day twice, 15 s apart.
     */
    @Test
    public void registerDateEvent() {
        launchIdle();
        openParam(R.id.buttonRegEvent);
        assertEquals(m_Param.getString(R.string.text_event), m_Param.getTitle().toString());
        assertEquals(Arrays.asList("記念日１　　　　", "記念日２　　　　", "毎週の予定１　　", "毎週の予定２　　"),
                Arrays.asList(text(R.id.radio11), text(R.id.radio12), text(R.id.radio18), text(R.id.radio19)));
        assertFalse(shown(R.id.radio13) || shown(R.id.radio17) || shown(R.id.NameSpinner));
        assertEquals(m_Param.getString(R.string.text_check), text(R.id.buttonFace));
        assertTrue(shown(R.id.buttonDelEvent));

        check(R.id.radio12);
        select(R.id.MonthSpinner, 2);
        select(R.id.DaySpinner, 14);
        press(R.id.buttonOK);
        assertEquals(Arrays.asList("32: c 0 18"), sent());
        assertEquals("ロビが名前を呼んでくれたらOKボタンを押してください。\nOKボタンを押した後は何もしなくても構いません。", dialogText());
        answer(BUTTON_POSITIVE);
        advance(15);
        advance(15);
        assertEquals(Arrays.asList("17: c 0 0 2 14", "17: c 0 0 2 14"), sent());
        advance(15);
        assertEquals("記念日２登録が終了しました。", dialogText());
    }

    /**
     * A weekly slot swaps the month and day spinners for seven weekday boxes. The two checked
     * boxes go out as one byte, 33, which is 1 plus 32, followed by 0, twice at 15 s steps.
     */
    @Test
    public void registerWeekdayEventSendsTheWeekdayBits() {
        launchIdle();
        openParam(R.id.buttonRegEvent);
        check(R.id.radio19);
        assertFalse(shown(R.id.MonthSpinner) || shown(R.id.DaySpinner));
        assertTrue(shown(R.id.checkWeek1) && shown(R.id.checkWeek7));
        check(R.id.checkWeek2);
        check(R.id.checkWeek7);
        assertTrue(((CheckBox) m_Param.findViewById(R.id.checkWeek7)).isChecked());
        press(R.id.buttonOK);
        assertEquals(Arrays.asList("32: c 0 20"), sent());
        answer(BUTTON_POSITIVE);
        advance(15);
        advance(15);
        assertEquals(Arrays.asList("18: c 33 0", "18: c 33 0"), sent());
        advance(15);
        assertEquals("毎週の予定２登録が終了しました。", dialogText());
    }

    /**
     * The check button sends its own code at once, and 15 s after the answer it sends the code for
     * that event, 19 for radio18.
     */
    @Test
    public void checkEventSendsTheCheckThenTheEvent() {
        launchIdle();
        openParam(R.id.buttonRegEvent);
        check(R.id.radio18);
        press(R.id.buttonFace);
        assertEquals(Arrays.asList("32: c 0 16"), sent());
        answer(BUTTON_POSITIVE);
        advance(15);
        assertEquals(Arrays.asList("32: c 0 19"), sent());
    }

    /**
     * Delete sends one packet at once and another 10 s later without waiting for the dialog. After
     * the answer, two counter-only packets follow within 25 s, and 10 s later the message names
     * the deleted event.
     */
    @Test
    public void deleteEvent() {
        launchIdle();
        openParam(R.id.buttonRegEvent);
        check(R.id.radio11);
        press(R.id.buttonDelEvent);
        assertEquals(Arrays.asList("32: c 0 15"), sent());
        advance(10);
        assertEquals(Arrays.asList("32: c 0 17"), sent());
        answer(BUTTON_POSITIVE);
        advance(15);
        advance(10);
        assertEquals(Arrays.asList("16: c", "16: c"), sent());
        advance(10);
        assertEquals("記念日１の登録が削除されました。", dialogText());
    }

    /**
     * Message first needs a user radio, as the user query does. After user 3 is confirmed,
     * MainActivity opens the parameter screen 1 s later by itself, so openParam takes it without a
     * click. Only DaySpinner shows, with 11 choices. OK sends a packet ending in 120, then 15 s
     * steps send the user number and the picked message's code.
     */
    @Test
    public void messageGoesToThePickedUser() {
        launchIdle();
        click(R.id.buttonMessage);
        assertEquals("メッセージを伝えたいユーザ登録番号を指定してください", dialogText());
        answer(BUTTON_POSITIVE);

        click(R.id.radio3);
        click(R.id.buttonMessage);
        assertEquals("ユーザ番号[3]に伝言メッセージを伝えます。", dialogText());
        answer(BUTTON_POSITIVE);
        advance(1);
        openParam();
        assertEquals(m_Param.getString(R.string.text_message), m_Param.getTitle().toString());
        assertEquals(11, items(R.id.DaySpinner).size());
        assertFalse(shown(R.id.radioGroup2) || shown(R.id.radioGroup3) || shown(R.id.MonthSpinner) || shown(R.id.NameSpinner));
        press(R.id.buttonOK);
        assertEquals("伝言メッセージを選択してください。", dialogText());

        select(R.id.DaySpinner, 5);
        press(R.id.buttonOK);
        assertEquals(Arrays.asList("32: c 0 120"), sent());
        answer(BUTTON_POSITIVE);
        advance(15);
        advance(15);
        assertEquals(Arrays.asList("32: c 0 3", "32: c 0 40"), sent());
        advance(15);
        assertEquals("メッセージ登録が終了しました。", dialogText());
    }

    /**
     * Cancel hands back RESULT_CANCELED, so no command runs for a minute, and leaving MainActivity
     * afterwards still stops advertising.
     */
    @Test
    public void cancelReturnsCanceledAndSendsNothing() {
        launchIdle();
        openParam(R.id.buttonRegUser);
        press(R.id.buttonCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(m_Param).getResultCode());
        advance(60);
        assertEquals(Collections.emptyList(), sent());
        m_Controller.pause().stop();
        assertNull(BluetoothRequest.m_BluetoothLeAdvertiser);
    }
}
