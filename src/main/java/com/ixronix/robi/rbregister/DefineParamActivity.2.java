package com.ixronix.robi.rbregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class DefineParamActivity extends Activity
{
    private static final int[] radio11_id={R.id.radio11, R.id.radio12, R.id.radio13, R.id.radio14, R.id.radio15, R.id.radio16, R.id.radio17};
    private static final int[] radio18_id={R.id.radio18, R.id.radio19};
    /**
     * Start offsets into name_data for each date button. The names for button i run from
     * name_index[i] up to name_index[i+1], e.g. button 0 covers entries 0..329. It needs one more
     * entry than there are buttons, and it must stay sorted.
     */
    private static final int[] name_index={0, 330, 661, 964, 1311, 1438, 1683, 2005, 2324, 2340};
    private int m_RadioButton=-1; // 選択中の日付ボタン (-1:未選択, 0～6:ラジオボタン１, 7～8:ラジオボタン２)

    private boolean m_EnableChange=true;
    private Dialog m_Dialog=null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);		// ｸﾞﾙｸﾞﾙを表示
		setContentView(R.layout.activity_param);
		// The result stays CANCELED unless OK or one of the command buttons finishes with
		// RESULT_OK. Back and Cancel both return canceled.
		setResult(RESULT_CANCELED);

		// 省電力関連の機能を無効にする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// ここから画面の初期化
		if(MainActivity.m_Command==3){
			setTitle(getText(R.string.text_reguser));
			findViewById(R.id.buttonFace).setVisibility(View.VISIBLE);			// 「顔のお手入れ」ボタン
			findViewById(R.id.textMessage).setVisibility(View.VISIBLE);			// メッセージ表示

			((RadioButton)findViewById(R.id.radio19)).setChecked(true);			// 最後のボタンを選択
			findViewById(R.id.checkInit).setVisibility(View.VISIBLE);			// 「初期化」チェック表示
		}else if(MainActivity.m_Command==5){
			setTitle(getText(R.string.text_event));
			findViewById(R.id.textUser2).setVisibility(View.INVISIBLE);			// ユーザーID名表示を非表示
			
			String[] array=getResources().getStringArray(R.array.special_array);
			for(int i=2; i<7; i++){
				findViewById(radio11_id[i]).setVisibility(View.INVISIBLE);
			}
			for(int i=0; i<2; i++)
				((RadioButton)findViewById(radio11_id[i])).setText(array[i]+"　　　　");
			for(int i=0; i<2; i++)
				((RadioButton)findViewById(radio18_id[i])).setText(array[i+2]+"　　");
			((Button)findViewById(R.id.buttonFace)).setText(getText(R.string.text_check));	// 「入力チェック」ボタン
			findViewById(R.id.NameSpinner).setVisibility(View.INVISIBLE);		// 名前表示を非表示
			findViewById(R.id.buttonFace).setVisibility(View.VISIBLE);			// 「入力チェック」ボタン表示
			findViewById(R.id.buttonDelEvent).setVisibility(View.VISIBLE);		// 「イベントの削除」ボタン表示
			((TextView)findViewById(R.id.textBirthDay)).setText("");			// テキスト消去
		}else if(MainActivity.m_Command==6){
			setTitle(getText(R.string.text_message));
			findViewById(R.id.NameSpinner).setVisibility(View.INVISIBLE);		// 名前表示を非表示
			findViewById(R.id.MonthSpinner).setVisibility(View.INVISIBLE);		// 月表示を非表示
			findViewById(R.id.textUser2).setVisibility(View.INVISIBLE);			// ユーザーID名表示を非表示
			findViewById(R.id.textMonth).setVisibility(View.INVISIBLE);			// 「月」表示を非表示
			findViewById(R.id.textDay).setVisibility(View.INVISIBLE);			// 「日」表示を非表示
			
			((RadioGroup)findViewById(R.id.radioGroup2)).setVisibility(View.INVISIBLE);		// ラジオボタン１を非表示
			((RadioGroup)findViewById(R.id.radioGroup3)).setVisibility(View.INVISIBLE);		// ラジオボタン２を非表示
			((TextView)findViewById(R.id.textBirthDay)).setText(getText(R.string.text_content));
		}
		
		// 日付選択の初期化
		((RadioGroup)findViewById(R.id.radioGroup2)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId){
				if(m_EnableChange){
					if(m_RadioButton>6){
						// ラジオボタン２を無選択にする
						m_EnableChange=false;
						((RadioGroup)findViewById(R.id.radioGroup3)).clearCheck();
	                    m_EnableChange=true;
					}
					// 先頭ボタンのIDからの位置を番号にする
					m_RadioButton=checkedId-2131296587;
					UpdateList(m_RadioButton);
				}
			}
		});

		// 日付選択の初期化
		((RadioGroup)findViewById(R.id.radioGroup3)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId){
				if(m_EnableChange){
					if(m_RadioButton<7){
						// ラジオボタン１を無選択にする
						m_EnableChange=false;
						((RadioGroup)findViewById(R.id.radioGroup2)).clearCheck();
	                    m_EnableChange=true;
					}
					// 先頭ボタンのIDからの位置に７を足して番号にする
					m_RadioButton=checkedId-2131296594+7;
	        		UpdateList(m_RadioButton);
				}
			}
		});

		// 月の選択用のスピナーを作成する
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.month_array, android.R.layout.simple_spinner_item);
        ((Spinner)findViewById(R.id.MonthSpinner)).setAdapter(adapter);

        // 日の選択用のスピナーを作成する
        adapter = ArrayAdapter.createFromResource(this, (MainActivity.m_Command==6 ? R.array.message_array : R.array.day_array), android.R.layout.simple_spinner_item);
        ((Spinner)findViewById(R.id.DaySpinner)).setAdapter(adapter);
        
        if(MainActivity.m_Command==3){
        	// 最後のボタンを選択させる
        	m_RadioButton=8;
	        UpdateList(m_RadioButton);
        }

// ダイヤログボックスの作成
        m_Dialog=new Dialog(this);

//「ＯＫボタン」押下時
		((Button)findViewById(R.id.buttonOK)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(CheckParameter()){
					// ＯＫを返して終了
					Intent intent = new Intent();
	                setResult(RESULT_OK, intent);
			        finish();									// 画面を閉じる
				}
			}
		});

// 「キャンセルボタン」押下時
		((Button)findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();							// 画面を閉じる
			}
		});
		
// イベント設定時の「入力チェックボタン」
		((Button)findViewById(R.id.buttonFace)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(MainActivity.m_Command==5){
					if(m_RadioButton==-1){
						// イベントの日が選択されていないときはエラー
						m_Dialog.show(0, "何の日か選択してください。");
						return;
					}
					// Commands 8 and 9 (below) replace the incoming command so the caller can tell
					// these exits apart from a normal OK. Command 7 is used for the face button in
					// the birthday mode.
					MainActivity.m_Command=8;
					// The weekday buttons 7 and 8 become parameters 2 and 3, following the first
					// two date buttons. In this mode only date buttons 0 and 1 are visible, so the
					// parameter range is 0..3. This matches the special_array indexes used for
					// their labels.
					MainActivity.m_Parameter=m_RadioButton>6 ? m_RadioButton-5 : m_RadioButton;
				}else{
					MainActivity.m_Command=7;
				}
		        // ＯＫを返して終了
				Intent intent = new Intent();
		        setResult(RESULT_OK, intent);
		        finish();									// 画面を閉じる
			}
		});

// イベント設定時の「登録削除ボタン」
		((Button)findViewById(R.id.buttonDelEvent)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(m_RadioButton==-1){
					// イベントの日が選択されていないときはエラー
					m_Dialog.show(0, "何の日か選択してください。");
					return;
				}
				MainActivity.m_Command=9;
				// Same 0..3 mapping as the check button. Indexes 7 and 8 become 2 and 3.
				MainActivity.m_Parameter=m_RadioButton>6 ? m_RadioButton-5 : m_RadioButton;
		        // ＯＫを返して終了
				Intent intent = new Intent();
		        setResult(RESULT_OK, intent);
		        finish();									// 画面を閉じる
			}
		});
	}
	
	// 名前スピナーまたはイベント表示の更新
	private void UpdateList(int index){
		if(MainActivity.m_Command==3){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			Spinner spinner=(Spinner)findViewById(R.id.NameSpinner);
			// The leading empty item takes position 0, so position 0 means no name chosen and
			// position n maps to name_data[name_index[button]+n-1].
			adapter.add("");
			// 選択されたボタンの名前一覧を作る
			for(int i=name_index[index]; i<name_index[index+1]; i++){
				String str=name_data[i];
				adapter.add(str.substring(0, str.indexOf(',')));
			}
			spinner.setAdapter(adapter);
		}else if(MainActivity.m_Command==5){
			// 対象日を表示
			String[] array=getResources().getStringArray(R.array.special_array);
			// Indexes 7 and 8 are the weekday choices. They swap the month and day pickers for the
			// seven weekday check boxes, and the label comes from special_array at index-5.
			if(index>6){
				// 曜日を選んだとき
				((TextView)findViewById(R.id.textBirthDay)).setText(array[index-5]);
				findViewById(R.id.MonthSpinner).setVisibility(View.INVISIBLE);
				findViewById(R.id.textMonth).setVisibility(View.INVISIBLE);
				findViewById(R.id.DaySpinner).setVisibility(View.INVISIBLE);
				findViewById(R.id.textDay).setVisibility(View.INVISIBLE);
				findViewById(R.id.checkWeek1).setVisibility(View.VISIBLE);
				findViewById(R.id.checkWeek2).setVisibility(View.VISIBLE);
				findViewById(R.id.checkWeek3).setVisibility(View.VISIBLE);
				findViewById(R.id.checkWeek4).setVisibility(View.VISIBLE);
				findViewById(R.id.checkWeek5).setVisibility(View.VISIBLE);
				findViewById(R.id.checkWeek6).setVisibility(View.VISIBLE);
				findViewById(R.id.checkWeek7).setVisibility(View.VISIBLE);
			}else{
				//　イベント日を選んだとき
				((TextView)findViewById(R.id.textBirthDay)).setText(array[index]);
				findViewById(R.id.MonthSpinner).setVisibility(View.VISIBLE);
				findViewById(R.id.textMonth).setVisibility(View.VISIBLE);
				findViewById(R.id.DaySpinner).setVisibility(View.VISIBLE);
				findViewById(R.id.textDay).setVisibility(View.VISIBLE);
				findViewById(R.id.checkWeek1).setVisibility(View.INVISIBLE);
				findViewById(R.id.checkWeek2).setVisibility(View.INVISIBLE);
				findViewById(R.id.checkWeek3).setVisibility(View.INVISIBLE);
				findViewById(R.id.checkWeek4).setVisibility(View.INVISIBLE);
				findViewById(R.id.checkWeek5).setVisibility(View.INVISIBLE);
				findViewById(R.id.checkWeek6).setVisibility(View.INVISIBLE);
				findViewById(R.id.checkWeek7).setVisibility(View.INVISIBLE);
			}
		}
	}

	// パラメーターをチェックする
	private boolean CheckParameter(){
		if(MainActivity.m_Command==3){
			// 誕生日を登録するとき
			MainActivity.m_ParameterMonth=(int)((Spinner)findViewById(R.id.MonthSpinner)).getSelectedItemId();
			if(MainActivity.m_ParameterMonth<1){
				m_Dialog.show(0, "誕生日の月を選択してください。");
				return false;
			}
			MainActivity.m_ParameterDay=(int)((Spinner)findViewById(R.id.DaySpinner)).getSelectedItemId();
			if(MainActivity.m_ParameterDay<1){
				m_Dialog.show(0, "誕生日の日を選択してください。");
				return false;
			}
			// 名前が選択されていないときはエラー
			int id=(int)((Spinner)findViewById(R.id.NameSpinner)).getSelectedItemId();
			if(id<1){
				m_Dialog.show(0, "名前を選択してください。");
				return false;
			}
			// 選択された名前の情報を得る
			String str=name_data[name_index[m_RadioButton]+id-1];
			// The text after the comma is parsed as base-16. A malformed entry throws
			// NumberFormatException.
			MainActivity.m_ParameterName=Long.parseLong(str.substring(str.indexOf(',')+1), 16);
			// 初期化をするかを取得する
			MainActivity.m_ParameterInit=((CheckBox)findViewById(R.id.checkInit)).isChecked();
		}else if(MainActivity.m_Command==5){
			// イベントを登録するとき
			String[] array=getResources().getStringArray(R.array.special_array);
			if(m_RadioButton==-1){
				// 日付が選択されていない場合
				m_Dialog.show(0, "何の日か選択してください。");
				return false;
			}else if(m_RadioButton>6){
				// 曜日を選んだとき
				MainActivity.m_ParameterDay=(((CheckBox)findViewById(R.id.checkWeek1)).isChecked() ? 0x40 : 0)
						| (((CheckBox)findViewById(R.id.checkWeek2)).isChecked() ? 0x20 : 0)
						| (((CheckBox)findViewById(R.id.checkWeek3)).isChecked() ? 0x10 : 0)
						| (((CheckBox)findViewById(R.id.checkWeek4)).isChecked() ? 0x08 : 0)
						| (((CheckBox)findViewById(R.id.checkWeek5)).isChecked() ? 0x04 : 0)
						| (((CheckBox)findViewById(R.id.checkWeek6)).isChecked() ? 0x02 : 0)
						| (((CheckBox)findViewById(R.id.checkWeek7)).isChecked() ? 0x01 : 0);
				if(MainActivity.m_ParameterDay==0){
					m_Dialog.show(0, array[m_RadioButton-5]+"の曜日を選択してください。");
					return false;
				}
				MainActivity.m_Parameter=m_RadioButton-5;
			}else{
				// 日付を選んだとき
				// 月と日を取得する
				MainActivity.m_ParameterMonth=(int)((Spinner)findViewById(R.id.MonthSpinner)).getSelectedItemId();
				if(MainActivity.m_ParameterMonth<1){
					m_Dialog.show(0, array[m_RadioButton]+"の月を選択してください。");
					return false;
				}
				MainActivity.m_ParameterDay=(int)((Spinner)findViewById(R.id.DaySpinner)).getSelectedItemId();
				if(MainActivity.m_ParameterDay<1){
					m_Dialog.show(0, array[m_RadioButton]+"の日を選択してください。");
					return false;
				}
				MainActivity.m_Parameter=m_RadioButton;
			}
		}else if(MainActivity.m_Command==6){
			// メッセージを登録するとき
			MainActivity.m_Parameter=(int)((Spinner)findViewById(R.id.DaySpinner)).getSelectedItemId();
			if(MainActivity.m_Parameter<1){
				m_Dialog.show(0, "伝言メッセージを選択してください。");
				return false;
			}
		}
		return true;
	}
}
