/*
 * Runs a control panel that sends short numeric packets over Bluetooth LE through BluetoothRequest
 * to set the clock, register or delete users, events and messages, and query state on a connected
 * device. Button handlers fill the shared static state (m_Command, m_CommandStep, m_Parameter
 * fields) and call a per-command step method. Each step sends at most one packet, then either
 * starts the one-shot LoopEngine timer or shows a Dialog, and increments m_CommandStep. When the
 * timer fires, PlayTimer dispatches on m_Command back to the same step method, so a command
 * advances one step per call until it sets m_Command to 0. Parameters come back from
 * DefineParamActivity through onActivityResult, and m_StopTimer makes every step method return
 * early after a stop.
 */
package com.ixronix.robi.rbregister;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import java.util.Calendar;

public class MainActivity extends Activity {

    public static final String EXTRA_REQUEST_URL = "request_url";
    public static final String EXTRA_REQUEST_TITLE = "request_title";

    private static final String HELP_URL = "https://docs.example/android/rbregister/index.html";
    private static final String HELP_TITLE = "ロビレジ操作ドキュメント";

    public static BluetoothAdapter bluetoothAdapter; // BLEアダプタ

    /**
     * Set in onCreate so that static code can reach the running activity; it keeps pointing at the
     * most recently created instance.
     */
    public static MainActivity m_MainActivity = null;
    /**
     * First user number shown on the first three radio buttons, either 1 or 8, toggled by tapping
     * textUser; GetUserNo adds it to the radio index so the number sent matches the label.
     */
    private int m_StartUserNo = 1;
    private static final int RADIO_COUNT = 7;
    /**
     * The array index is the radio position that GetUserNo turns into a user number, so the order
     * must match the on-screen order of the buttons.
     */
    private static final int[] radio1_id = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7};

    /**
     * Command in progress, one of the *_COMMAND values or 0 when idle; onStart, onStop,
     * onActivityResult and PlayTimer all branch on it.
     */
    public static int m_Command = 0;
    /**
     * Selected item index. Event commands use it directly into event_data and special_array, so it
     * must be 0 to 3 there; MessageCommand uses it 1-based into message_data.
     */
    public static int m_Parameter = 0;
    public static long m_ParameterName = 0;
    public static int m_ParameterMonth= 0;
    public static int m_ParameterDay= 0;
    public static int m_ParameterHour= 0;
    public static int m_ParameterMinutes= 0;
    /**
     * When true, a REGUSER request runs the clock setup first and then chains into user
     * registration from SetRTCCommand step 6.
     */
    public static boolean m_ParameterInit = false;
    /**
     * Index of the next step in the current command; each step method advances it by one per
     * handled call and feeds it to the progress bar.
     */
    public static int m_CommandStep = 0;

    //Keepaliveのコマンド
    public static final int START_COMMAND = 1;
    public static final int SETRTC_COMMAND = 2;
    public static final int REGUSER_COMMAND = 3;
    public static final int DELUSER_COMMAND = 4;
    public static final int REGEVENT_COMMAND = 5;
    public static final int MESSAGE_COMMAND = 6;
    public static final int REGFACE_COMMAND = 7;
    public static final int CHECKEVENT_COMMAND = 8;
    public static final int DELEVENT_COMMAND = 9;
    public static final int HELP_COMMAND = 10;
    /**
     * Set true in onCreate; onStart and onStop touch Bluetooth only while it is true.
     */
    public static boolean m_EnableBluetooth;
    /**
     * While true, every step method returns at once without sending or advancing. StopCommand sets
     * it, and every button press clears it.
     */
    public static boolean m_StopTimer = false;

    /**
     * Selector values for the event commands, indexed by m_Parameter.
     */
    private final static byte[] event_data = {17, 18, 19, 20};
    /**
     * Selector values for MessageCommand, indexed by m_Parameter - 1, so that command needs
     * m_Parameter from 1 to 10.
     */
    private final static byte[] message_data = {35, 36, 37, 38, 40, 41, 42, 43, 39, 44};

    /**
     * In seconds; StopCommand waits twice this, 20 seconds, before the next timer tick.
     */
    private static final int KEEPALIVE_INTERVAL = 10;
    private final static int REQUEST_DEFINE_PARAM = 1;
    protected static final int REQUEST_HELP_INFO = 2;
    private final static int REQUEST_BLUETOOTH_PARMISSION = 3;

    private Dialog m_Dialog = null;

    //Keepalive処理のカウンター用変数
    private static int loop_count = 0;
    /**
     * Delay in milliseconds that LoopEngine waits before its single PlayTimer call; StartTimer
     * sets it.
     */
    private int m_DelayTime = 0;

    public static ProgressBar m_ProgressBar = null;
    /**
     * Created on first use and then reused, so restarting the timer replaces a pending tick
     * instead of adding a second handler.
     */
    private LoopEngine loopEngine = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        m_MainActivity = this;

        m_Dialog = new Dialog(this);
        m_EnableBluetooth = true;
        // アプリケーションの実行中にスリープ状態にしない（ディスプレイは消えない）
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        findViewById(R.id.textUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the labels of the first three radios between 1-3 and 8-10; the other four
                // keep their labels, and GetUserNo reads m_StartUserNo so the returned number
                // follows the label.
                if(m_StartUserNo == 1) {
                    ((RadioButton)MainActivity.this.findViewById(R.id.radio1)).setText("8");
                    ((RadioButton)MainActivity.this.findViewById(R.id.radio2)).setText("9");
                    ((RadioButton)MainActivity.this.findViewById(R.id.radio3)).setText("10");
                    m_StartUserNo = 8;
                } else {
                    ((RadioButton)MainActivity.this.findViewById(R.id.radio1)).setText("1");
                    ((RadioButton)MainActivity.this.findViewById(R.id.radio2)).setText("2");
                    ((RadioButton)MainActivity.this.findViewById(R.id.radio3)).setText("3");
                    m_StartUserNo = 1;
                }
            }
        });

        //「日時確認」ボタンがクリックされたときのイベント処理
        findViewById(R.id.buttonDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_StopTimer = false;
                CheckDate();
            }
        });

        //「時間確認」ボタンがクリックされたときのイベント処理
        findViewById(R.id.buttonTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_StopTimer = false;
                CheckTime();
            }
        });

        findViewById(R.id.buttonUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_StopTimer = false;
                CheckUser();
            }
        });

        //「時間設定」ボタンがクリックされたときのイベント処理
        findViewById(R.id.buttonSetRTC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_StopTimer = false;
                // Clock setup starts here directly, not through the timer; its step 0 only shows a
                // confirmation dialog.
                m_Command = SETRTC_COMMAND;
                m_CommandStep = 0;
                m_ParameterInit = false;
                SetRTCCommand();
            }
        });

        findViewById(R.id.buttonRegUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_StopTimer = false;
                // The step is reset before the parameter screen opens because onActivityResult
                // continues from the current step, whether it runs clock setup first or user
                // registration.
                m_CommandStep = 0;
                DefineParam(REGUSER_COMMAND);
            }
        });

        findViewById(R.id.buttonDelUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_StopTimer = false;
                int user_no = GetUserNo();
                // 0 means no radio button is checked.
                if(user_no == 0) {
                    m_Dialog.show(0, "登録を削除したいユーザ登録番号を指定してください");
                } else {
                    m_Command = DELUSER_COMMAND;
                    m_CommandStep = 0;
                    // Only the command and step are prepared here; this handler neither starts the
                    // timer nor calls DelUserCommand.
                    m_Dialog.show(2, "ユーザ番号[" + String.valueOf(user_no) + "]の登録を削除します。");
                }
            }
        });

        findViewById(R.id.buttonRegEvent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_StopTimer = false;
                m_CommandStep = 0;
                DefineParam(REGEVENT_COMMAND);
            }
        });

        findViewById(R.id.buttonMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_StopTimer = false;
                int user_no = GetUserNo();
                if(user_no == 0) {
                    m_Dialog.show(0, "メッセージを伝えたいユーザ登録番号を指定してください");
                } else {
                    m_Command = MESSAGE_COMMAND;
                    m_CommandStep = 0;
                    MessageCommand();
                }
            }
        });

        findViewById(R.id.buttonStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_StopTimer = false;
                m_Dialog.show(3, "登録処理を中止しますか？");
            }
        });
        // Kept in a static field so static code can reach it; SetProgress and StopCommand write to
        // it.
        m_ProgressBar = findViewById(R.id.ProgressBar);

        // The advertise permission is requested at runtime only on versions after R (API 31 and
        // up); on older versions no request is made and onStart alone starts Bluetooth.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if ((checkSelfPermission("android.permission.BLUETOOTH_ADVERTISE") != PackageManager.PERMISSION_GRANTED)) {
                this.requestPermissions(new String[]{"android.permission.BLUETOOTH_ADVERTISE"}, REQUEST_BLUETOOTH_PARMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_BLUETOOTH_PARMISSION) {
            // An empty result array counts as not granted, so Bluetooth is not restarted in that
            // case.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BluetoothRequest.m_BluetoothLeAdvertiser = null;
                BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothRequest.startBluetooth(manager);

                // START_COMMAND with a 2 second delay makes PlayTimer send the time query and
                // re-enable the command buttons.
                m_Command = START_COMMAND;
                m_MainActivity.StartTimer(true, 2);
            }
        }
    }

    //	Activityが開始された時
    @Override
    protected void onStart() {
        super.onStart();
        // Bluetoothの有効化
        if(MainActivity.m_Command == 0 && m_EnableBluetooth) {
            BluetoothRequest.startBluetooth((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE));
            // A null advertiser after the start is the only failure checked; the timer is still
            // started after the dialog.
            if(BluetoothRequest.m_BluetoothLeAdvertiser == null) {
                m_Dialog.show(0, "Bluetoothが開始できません。\nBluetoothの設定がONになっている事を確認してください。");
            }

            m_Command = START_COMMAND;
            m_MainActivity.StartTimer(true, 2);
        }
    }

    // Activityが停止する時
    @Override
    protected void onStop() {
        //コマンド実行中でなければBluetoothを止める
        if(MainActivity.m_Command == 0 && m_EnableBluetooth) {
            // DefineParam and the help menu set m_Command before opening another activity, so
            // Bluetooth keeps running while those screens are in front.
            BluetoothRequest.stopBluetooth();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        //アプリ終了時はBluetoothを停止する
        BluetoothRequest.stopBluetooth();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help) {
            // Setting a nonzero command here keeps onStop from stopping Bluetooth while the help
            // page is shown.
            m_Command = HELP_COMMAND;
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra(EXTRA_REQUEST_TITLE, HELP_TITLE);
            intent.putExtra(EXTRA_REQUEST_URL, HELP_URL);
            startActivityForResult(intent, REQUEST_HELP_INFO);
            return true;
        }
        return false;
    }

    private void DefineParam(int command) {
        // m_Command is set before the launch so that onStop keeps Bluetooth on and
        // onActivityResult knows which command to continue.
        m_Command = command;
        Intent intent = new Intent(this, DefineParamActivity.class);
        startActivityForResult(intent, REQUEST_DEFINE_PARAM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_DEFINE_PARAM) {
            // Only an OK result continues a command. Any other result ends it, so that onStop
            // stops Bluetooth again; m_CommandStep stays as it was.
            if (resultCode == RESULT_OK) {
                if(m_Command == REGUSER_COMMAND) {
                    // Initial-setup path: the clock is set first and SetRTCCommand step 6 switches
                    // to user registration. The step is not reset here, so this relies on the 0
                    // set by the button handler.
                    if(m_ParameterInit) {
                        m_Command = SETRTC_COMMAND;
                        SetRTCCommand();
                    } else {
                        RegUserCommand();
                    }
                } else if(m_Command == REGEVENT_COMMAND) {
                    RegEventCommand();
                } else if(m_Command == MESSAGE_COMMAND) {
                    // MessageCommand arrives here at step 2, after its own step 1 opened the
                    // parameter screen.
                    MessageCommand();
                } else if(m_Command == REGFACE_COMMAND) {
                    // These commands restart from step 0, whatever step an earlier command left
                    // behind.
                    m_CommandStep = 0;
                    RegFaceCommand();
                } else if(m_Command == CHECKEVENT_COMMAND) {
                    m_CommandStep = 0;
                    CheckEventCommand();
                } else if(m_Command == DELEVENT_COMMAND) {
                    m_CommandStep = 0;
                    DelEventCommand();
                }
            } else {
                m_Command = 0;
            }
        } else if (requestCode == REQUEST_HELP_INFO) {
            // ヘルプから戻ったらアイドルに戻す
            m_Command = 0;
        }
    }

    /**
     * Each start arms exactly one delayed PlayTimer call after the given number of seconds, for
     * example 20 gives 20000 ms; a step that needs another tick must call StartTimer again.
     * Stopping only clears isUpdate, so a pending tick does nothing when it arrives.
     */
    public void StartTimer(boolean start, int seconds){
        if(start) {
            m_DelayTime = seconds * 1000;
            if (loopEngine == null) {
                loopEngine = new LoopEngine();
            }
            loopEngine.start();
        } else {
            if(loopEngine != null) {
                loopEngine.stop();
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor from StartTimer, which runs on the UI
     * thread, so PlayTimer and every view update it causes run on that thread.
     */
    class LoopEngine extends Handler {
        public boolean isUpdate;

        public void start(){
            // Resetting the shared counter makes the direct call below take the waiting branch.
            MainActivity.loop_count = 0;
            isUpdate = true;
            // This is a direct call, not a posted message, so this first pass only schedules the
            // delayed tick.
            handleMessage(new Message());
        }
        public void stop(){
            isUpdate = false;
        }
        @Override
        public void handleMessage(Message msg){
            // Drops any tick still pending from an earlier start, so only the most recent delay
            // counts.
            removeMessages(0);
            if(isUpdate){
                // 初回は待機し、遅延後の呼び出しでコマンドを進める
                if(MainActivity.loop_count++ > 0) {
                    PlayTimer();
                } else {
                    sendMessageDelayed(obtainMessage(0),m_DelayTime);
                }
            }
        }
    }

    /**
     * Runs one step of the current command. When m_Command is 0 or HELP_COMMAND, no case matches
     * and a single keepalive is sent.
     */
    private void PlayTimer() {
        if(m_Command == START_COMMAND) {
            CheckTime();
            // START_COMMAND runs only once: after the time query the activity becomes idle and the
            // command buttons are enabled.
            m_Command = 0;
            UpdateControl(true);
        } else if(m_Command == SETRTC_COMMAND) {
            SetRTCCommand();
        } else if(m_Command == REGUSER_COMMAND) {
            RegUserCommand();
        } else if(m_Command == DELUSER_COMMAND) {
            DelUserCommand();
        } else if(m_Command == REGEVENT_COMMAND) {
            RegEventCommand();
        } else if(m_Command == MESSAGE_COMMAND) {
            MessageCommand();
        } else if(m_Command == REGFACE_COMMAND) {
            RegFaceCommand();
        } else if(m_Command == CHECKEVENT_COMMAND) {
            CheckEventCommand();
        } else if(m_Command == DELEVENT_COMMAND) {
            DelEventCommand();
        } else {
            SendKeepAlive();
        }
    }

    /**
     * Only the five command buttons change; the query buttons and the stop button stay usable
     * while a command runs.
     */
    public void UpdateControl(boolean enable){
        findViewById(R.id.buttonSetRTC).setEnabled(enable);
        findViewById(R.id.buttonRegUser).setEnabled(enable);
        findViewById(R.id.buttonDelUser).setEnabled(enable);
        findViewById(R.id.buttonRegEvent).setEnabled(enable);
        findViewById(R.id.buttonMessage).setEnabled(enable);
    }

    private void SetProgress(int step, int total) {
        // Step 3 of 4 gives 300 / 4 = 75. The result is clamped to 0..100.
        int progress = step * 100 / total;
        if(progress < 0) {
            progress = 0;
        } else if(progress > 100){
            progress = 100;
        }
        m_ProgressBar.setProgress(progress);
    }

    private void WaitTime(int time) {
        m_StopTimer = false;
        for(int timer_count = 0; timer_count < time; timer_count++){
            try {
                Thread.sleep(1000);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called when a command finishes and by PlayTimer when idle; it does not arm the timer itself.
     */
    public void SendKeepAlive(){
        BluetoothRequest.sendKeepAlive();
    }

    public void StopCommand() {
        // m_StopTimer is set before sending, so a step method run by a tick still pending returns
        // without sending anything.
        m_Command = 0;
        m_StopTimer = true;

        BluetoothRequest.sendBluetooth(3, 32, 4, 0xb1, 0, 0);
        UpdateControl(true);
        m_Dialog.show(0, "登録処理を中止しました。\nロビの頭のスイッチを押してロビの登録処理を中止してください。");
        // With m_Command at 0, the tick 20 seconds later makes PlayTimer send a keepalive.
        StartTimer(true, KEEPALIVE_INTERVAL * 2);
        m_ProgressBar.setProgress(0);
        m_Command = 0;
    }

    /**
     * A one-shot query that touches no command state or timer, so it can run whether or not a
     * command is in progress.
     */
    private void CheckDate() {
        BluetoothRequest.sendBluetooth(3, 32, 0, 123, 0, 0);
    }

    private void CheckTime() {
        BluetoothRequest.sendBluetooth(3, 32, 0, 125, 0, 0);
    }

    /**
     * Returns the user number of the checked radio, or 0 if none is checked. Indices below
     * RADIO_COUNT/2 = 3 are offset by m_StartUserNo when it is 8: index 0 gives 8 and index 2
     * gives 10. Every other case gives i + 1, so index 3 gives 4.
     */
    private int GetUserNo() {
        for (int i = 0; i < radio1_id.length; i++) {
            if(((RadioButton)findViewById(radio1_id[i])).isChecked()) {
                if(i < RADIO_COUNT/2 && m_StartUserNo > 1) {
                    return i + m_StartUserNo;
                }
                return i+1;
            }
        }
        return 0;
    }

    /**
     * Clock setup over seven calls. Step 0 confirms, 1 sends the opening packet, 2 and 3 send the
     * date twice, 4 and 5 send the time twice, and 6 finishes or chains into user registration.
     * Steps 1 to 5 each arm a 20 second timer for the next step.
     */
    private void SetRTCCommand() {
        if(m_StopTimer){
            return;
        }
        switch(m_CommandStep) {
            case 0 :
                m_Dialog.show(2, "現在の日時をロビに設定します。\n終了するまでそのままにしておいてください");
                break;
            case 1 :
                BluetoothRequest.sendBluetooth(3, 32, 0, 0x16, 0, 0);
                StartTimer(true, 20);
                break;
            case 2 :
            case 3 :
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR) ;
                int month = cal.get(Calendar.MONTH) ;
                int day = cal.get(Calendar.DAY_OF_MONTH) ;
                // The year is split into high and low bytes: 2000 gives 7 and 208, since 7*256 +
                // 208 = 2000. Calendar.MONTH counts from zero, hence the + 1.
                BluetoothRequest.sendBluetooth(5, 17, year / 256, year % 256, month + 1, day);
                StartTimer(true, 20);
                break;
            case 4 :
                Calendar calendar = Calendar.getInstance();
                // Hour and minute are stored in fields because step 5 resends the same values
                // instead of reading the clock again.
                m_ParameterHour = calendar.get(Calendar.HOUR_OF_DAY) ;
                m_ParameterMinutes = calendar.get(Calendar.MINUTE);

                // 時刻セットが分単位になってるので、30秒以上の場合は1分プラスする。59分の時は時刻を+1するように判定する。23時59分は日付が変わるので繰り上げない。
                if(calendar.get(Calendar.SECOND) > 30 && (m_ParameterHour < 23 || m_ParameterMinutes < 59)) {
                    m_ParameterMinutes++;
                    // Trace: at 10:59:45 the minute becomes 60, which wraps to 11:00.
                    if(m_ParameterMinutes > 59) {
                        m_ParameterMinutes = 0;
                        m_ParameterHour++;
                    }
                }

                // 時刻の書き込み
                BluetoothRequest.sendBluetooth(4, 20, m_ParameterHour, m_ParameterMinutes, 0, 0);
                StartTimer(true, 20);
                break;
            case 5 :
                BluetoothRequest.sendBluetooth(4, 20, m_ParameterHour, m_ParameterMinutes, 0, 0);
                StartTimer(true, 20);
                break;
            case 6 :
                if(m_ParameterInit) {
                    m_Command = REGUSER_COMMAND;
                    m_CommandStep = 0;
                    // RegUserCommand runs its step 0 now and leaves the step at 1. The decrement
                    // below and the ++ at the end of this method bring it back to 1, so the next
                    // call continues user registration from step 1.
                    RegUserCommand();
                    m_CommandStep--; // 後での++を回避する
                } else {
                    m_Command = 0;
                    m_Dialog.show(9, "ＲＴＣの設定が終了しました。");
                    SendKeepAlive();
                }
                break;
        }
        // Runs after every handled step, so each call covers exactly one step; progress is counted
        // out of 7.
        SetProgress(++m_CommandStep, 7);
    }

    private void CheckUser() {
        int user_no = GetUserNo();
        if(user_no == 0) {
            m_Dialog.show(0, "ユーザ登録番号を指定してください");
        } else {
            // The user number itself is the value sent.
            BluetoothRequest.sendBluetooth(3, 32, 0, user_no, 0, 0);
        }
    }

    /**
     * User registration over six calls. Step 0 disables the buttons and waits on a dialog, 1 and 2
     * send the name twice, 3 and 4 send month and day twice, each on a 20 second timer, and 5
     * finishes. SetRTCCommand step 6 also enters it during initial setup.
     */
    private void RegUserCommand(){
        if(m_StopTimer){
            return;
        }
        switch(m_CommandStep) {
            case 0 :
                UpdateControl(false);
                BluetoothRequest.sendBluetooth(3, 32, 0, 11, 0, 0);
                m_Dialog.show(1, "ロビが顔を覚えたよと言ったらOKボタンを押してください。\nOKボタンを押した後は何もしなくても構いません。");
                break;
            case 1 :
            case 2 :
                SendName(m_ParameterName);
                StartTimer(true, 20);
                break;
            case 3 :
            case 4 :
                // The two year bytes go out as 0 here, unlike the date packet in SetRTCCommand.
                BluetoothRequest.sendBluetooth(5, 17, 0, 0, m_ParameterMonth, m_ParameterDay);
                StartTimer(true, 20);
                break;
            case 5 :
                m_Command = 0;
                // The closing message depends on whether this run was part of initial setup.
                m_Dialog.show(9, m_ParameterInit?"初期設定が終了しました。":"ユーザ登録が終了しました。");
                SendKeepAlive();
                break;
        }
        SetProgress(++m_CommandStep, 6);
    }

    // 名前の値を上位バイトから順に送る。データ長は値の大きさで決まる
    private void SendName(long name){
        byte hh = 0;
        byte hl = 0;
        byte lh = 0;
        byte ll = 0;
        int length = 0;
        // The bounds are strict, so 0xFF itself takes the length-3 branch. Trace: 300 (0x12C) is
        // below 0xFFFF, giving length 3 with hh = 0x01 and hl = 0x2C; bytes that are not set stay
        // 0.
        if(name < 0x000000FF) {
            length = 2;
            hh = (byte)(name);
        } else if(name < 0x0000FFFF) {
            length = 3;
            hh = (byte)(name >> 8);
            hl = (byte)(name);
        } else if(name < 0x00FFFFFF) {
            length = 4;
            hh = (byte)(name >> 16);
            hl = (byte)(name >> 8);
            lh = (byte)(name);
        } else {
            // When any bit above 31 is set, bits 32-39 go first, followed by bytes 24, 16 and 8.
            // For example 0x0123456789 gives 01 23 45 67 with length 6, and the lowest byte is not
            // sent. Without high bits, 0x12345678 gives 12 34 56 78 with length 5.
            long data = name >> 32;
            if(data != 0){
                length = 6;
                hh = (byte)(data);
                hl = (byte)(name >> 24);
                lh = (byte)(name >> 16);
                ll = (byte)(name >> 8);
            } else {
                length = 5;
                hh = (byte)(name >> 24);
                hl = (byte)(name >> 16);
                lh = (byte)(name >> 8);
                ll = (byte)(name);
            }
        }
        BluetoothRequest.sendBluetooth(length, 19, hh, hl, lh, ll);
    }

    /**
     * User deletion over four timer-driven calls. Steps 0 and 2 send the same packet, step 1 sends
     * the selected user number between them, and step 3 finishes. GetUserNo is read again at step
     * 1, so the radio selection at that moment decides which user is sent.
     */
    private void DelUserCommand(){
        if(m_StopTimer){
            return;
        }
        switch(m_CommandStep) {
            case 0 :
                BluetoothRequest.sendBluetooth(3, 32, 0, 12, 0, 0);
                StartTimer(true, 10);
                break;
            case 1 :
                BluetoothRequest.sendBluetooth(3, 32, 0, GetUserNo(), 0, 0);
                StartTimer(true, 15);
                break;
            case 2 :
                BluetoothRequest.sendBluetooth(3, 32, 0, 12, 0, 0);
                StartTimer(true, 10);
                break;
            case 3 :
                m_Command = 0;
                m_Dialog.show(9, "ユーザ登録削除が終了しました。");
                SendKeepAlive();
                break;
        }
        SetProgress(++m_CommandStep, 4);
    }

    /**
     * Event registration. Step 0 sends the event selector and waits on a dialog, steps 1 and 2
     * send the date twice on 15 second timers, and step 3 finishes with the event's name taken
     * from special_array.
     */
    private void RegEventCommand(){
        if(m_StopTimer){
            return;
        }
        switch(m_CommandStep) {
            case 0 :
                UpdateControl(false);
                BluetoothRequest.sendBluetooth(3, 32, 0, event_data[m_Parameter], 0, 0);
                m_Dialog.show(1, "ロビが名前を呼んでくれたらOKボタンを押してください。\nOKボタンを押した後は何もしなくても構いません。");
                break;
            case 1 :
            case 2 :
                // Indices 2 and 3 send only the day in a shorter packet; indices 0 and 1 send
                // month and day.
                if(m_Parameter > 1) {
                    BluetoothRequest.sendBluetooth(3, 18, m_ParameterDay, 0, 0, 0);
                } else {
                    BluetoothRequest.sendBluetooth(5, 17, 0, 0, m_ParameterMonth, m_ParameterDay);
                }
                StartTimer(true, 15);
                break;
            case 3 :
                m_Command = 0;
                String sparam[] = getResources().getStringArray(R.array.special_array);
                m_Dialog.show(9, sparam[m_Parameter] + "登録が終了しました。");
                SendKeepAlive();
                break;
        }
        SetProgress(++m_CommandStep, 4);
    }

    /**
     * Message delivery over six calls. Step 0 confirms the user, step 1 opens the parameter screen
     * whose OK result comes back here at step 2, step 2 waits on a dialog, steps 3 and 4 send the
     * user number and then the message selector on 15 second timers, and step 5 finishes.
     */
    private void MessageCommand(){
        if(m_StopTimer){
            return;
        }
        switch(m_CommandStep) {
            case 0 :
                m_Dialog.show(2, "ユーザ番号[" + String.valueOf(GetUserNo()) + "]に伝言メッセージを伝えます。");
                break;
            case 1 :
                DefineParam(MESSAGE_COMMAND);
                break;
            case 2 :
                UpdateControl(false);
                BluetoothRequest.sendBluetooth(3, 32, 0, 120, 0, 0);
                m_Dialog.show(1, "ロビが名前を呼んでくれたらOKボタンを押してください。\nOKボタンを押した後は何もしなくても構いません。");
                break;
            case 3 :
                BluetoothRequest.sendBluetooth(3, 32, 0, GetUserNo(), 0, 0);  //対象のユーザ
                StartTimer(true, 15);
                break;
            case 4 :
                // m_Parameter is 1-based here, so 1 selects message_data[0].
                BluetoothRequest.sendBluetooth(3, 32, 0, message_data[m_Parameter - 1], 0, 0);
                StartTimer(true, 15);
                break;
            case 5 :
                m_Command = 0;
                m_Dialog.show(9, "メッセージ登録が終了しました。");
                SendKeepAlive();
                break;
        }
        SetProgress(++m_CommandStep, 6);
    }

    /**
     * Face re-registration with two paths. Steps 0 to 3 send the same packet twice and finish.
     * Steps 5 to 7 send a different packet twice and end with the cancellation message. Step 4
     * matches no case and only advances to 5. Progress reads 0 unless the step after increment
     * exceeds 4, which happens only on the 5 to 7 path, where it shows 100.
     */
    private void RegFaceCommand(){
        if(m_StopTimer){
            return;
        }
        switch(m_CommandStep) {
            case 0 :
                UpdateControl(false);
                //まずは登録確認
                BluetoothRequest.sendBluetooth(3, 32, 0, 11, 0, 0);
                m_Dialog.show(4, "すでに登録されているユーザだと認識されましたか？\nはいを答えると顔が再登録されます。");
                break;
            case 1 :
            case 2 :
                BluetoothRequest.sendBluetooth(1, 16, 0, 0, 0, 0);
                StartTimer(true, 10);
                break;
            case 3 :
                m_Command = 0;
                m_Dialog.show(9, "顔再登録が終了しました。");
                break;
            case 5 :
            case 6 :
                BluetoothRequest.sendBluetooth(3, 32, 0, 14, 0, 0);
                StartTimer(true, 10);
                break;
            case 7 :
                m_Command = 0;
                m_Dialog.show(9, "顔再登録が取り消されました。\nロビの頭のボタンを押して登録処理を中止してください。");
                break;
        }
        m_CommandStep++;
        SetProgress(m_CommandStep > 4?4:0, 4);
    }

    /**
     * Two calls. Step 0 sends the opening packet and waits on a dialog. Step 1 sends the event
     * selector and ends the command with no closing dialog or keepalive. Progress goes 50 then
     * 100.
     */
    private void CheckEventCommand(){
        if(m_StopTimer){
            return;
        }
        switch(m_CommandStep) {
            case 0 :
                BluetoothRequest.sendBluetooth(3, 32, 0, 16, 0, 0);
                m_Dialog.show(1, "ロビが名前を呼んでくれたらOKボタンを押してください。\nOKボタンを押した後は何もしなくても構いません。");
                break;
            case 1 :
                BluetoothRequest.sendBluetooth(3, 32, 0, event_data[m_Parameter], 0, 0);
                m_Command = 0;
                break;
        }
        SetProgress(++m_CommandStep, 2);
    }

    /**
     * Event deletion over five calls. Step 0 disables the buttons and arms a 10 second timer, step
     * 1 sends the event selector and waits on a dialog, steps 2 and 3 send the same packet twice
     * on 10 second timers, and step 4 finishes.
     */
    private void DelEventCommand(){
        if(m_StopTimer){
            return;
        }
        switch(m_CommandStep) {
            case 0 :
                UpdateControl(false);
                BluetoothRequest.sendBluetooth(3, 32, 0, 15, 0, 0);
                StartTimer(true, 10);
                break;
            case 1 :
                BluetoothRequest.sendBluetooth(3, 32, 0, event_data[m_Parameter], 0, 0);
                m_Dialog.show(1, "ロビが名前を呼んでくれたらOKボタンを押してください。\nOKボタンを押した後は何もしなくても構いません。");
                break;
            case 2 :
            case 3 :
                BluetoothRequest.sendBluetooth(1, 16, 0, 0, 0, 0);
                StartTimer(true, 10);
                break;
            case 4 :
                m_Command = 0;
                String sparam[] = getResources().getStringArray(R.array.special_array);
                m_Dialog.show(9, sparam[m_Parameter] + "の登録が削除されました。");
                break;
        }
        SetProgress(++m_CommandStep, 5);
    }
}
