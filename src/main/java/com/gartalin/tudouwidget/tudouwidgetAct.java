/*
 * Activity that shows an expandable channel menu and a paged video list for one of four source
 * types (TUDOUWIRELESS, TUDOU, HEIDOU, YOUTUBE), plays a picked video through an ACTION_VIEW
 * intent, and keeps a play history in a local SQLite table. A channel click or a search posts a
 * message to mHandler whose what is the list type. The handler builds a URL from string-array
 * templates (ChannelGo, SearchGo) and starts a PicThread that loads into the current VideoList. It
 * also handles result codes such as list updated, finished, no content and timeout. Shared state
 * sits in the static WebState GetWebStu: two list slots (PART and SEARCH) each with its loader
 * thread, the current channel and label, the keyword and a watchdog timer. CurList is the list on
 * screen, either a slot's list or a list rebuilt from history.
 */
package com.gartalin.tudouwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gartalin.libs.Protect;
import com.gartalin.libs.UbootEnv;
import com.gartalin.tudouwidget.parser.tudouNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class tudouwidgetAct extends Activity {
	private static final String TAG = "tudouwidgetAct";
	private static final String EMPTY = " ";
	private static final int GROUP_COLLAPSE = 102;
	private static final int VIEWHISTORY = 101;
	/**
	 * Passed to DeleteOneData, this means trim one row only if the table already holds MAX_HISTORY
	 * rows, so each save keeps the history at no more than 100 entries.
	 */
	private static final int WHETHER_DELETE_MAX_HISTORY = -1;
	private static final int START = 100;
	public static final int ERR_TIMEOUT = 103;
	/**
	 * PART (0), SEARCH (1) and TUDOU (2) double as list types and as mHandler message codes; PART
	 * and SEARCH also index GetWebStu.pNet. OTHER has the same value as TUDOU.
	 */
	public static final int SEARCH = 1;
	public static final int TUDOU = 2;
	public static final int HEIDOU = 3;
	public static final int OTHER = 2;
	public static final int TUDOUWIRELESS = 1;
	public static final int YOUTUBE = 4;
	public static final int DIALOG_SELECT = 1;
	public static final int DIALOG_DELETE_HISTORY = 2;
	public static final int DIALOG_DELETE_HISTORY_ALL = 3;
	public static final int TIMEOUT = (1000 * 60 * 10);
	private static final int MAX_HISTORY = 100;
	private static final int PART = 0;
	public static final String MARK = "_";
	
	public static final int VERSION = 1;
	private static final String DB_NAME = "save_id.db";
	private static final String Heidou_Visible = "heidou_visible";
	/**
	 * TudouTogArr is rebuilt by every initialData call. The two part-channel arrays are caches
	 * filled on first use and cleared in onDestroy.
	 */
	public static String[] TudouTogArr = null;
	private static String[] TudouPartChannlarr = null;
	public static String[] HeidouPartChannlarr = null;
	private int Heidou_AlbumId = -1;
	
	/**
	 * Static so other classes can read it through getType(). onCreate sets it from the launch
	 * intent and the HD toggle flips it.
	 */
	private static int whichType;

	/**
	 * Static, so it outlives one activity instance; onCreate therefore resets bHeidou_Visible,
	 * KeyWord and the slot lists before the first load.
	 */
	static WebState GetWebStu = new WebState();

	private ExpandableListView expandList;
	private List<String> group;
	private List<List<String>> child;
	/**
	 * Points at the list being shown: GetWebStu.pNet[PART].vlist, GetWebStu.pNet[SEARCH].vlist, or
	 * the list built by ViewHistory.
	 */
	private VideoList CurList = null;

	private EditText EditTextKey;
	private Button SearchBT,GoBtn;
	private Button upBtn,DownBtn,historyBtn;
	private TextView TextViewPage;
	private ToggleButton Tudou_Hd;
	private ProgressBar ProgressGet;
	
	private ExListViewBaseAdapter mAdapter;

	private Toast mToast;
	private Dialog dlg;
	private ListViewBaseAdapter adapter;
	PicThread getflvThread;
	/***************DB***************/  
	private SQLiteDatabase m_db;
	private Cursor historyCursor;
	private DBHelper  helper;

	private Resources res;
	
	private View.OnFocusChangeListener efocus = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			Log.v(TAG, "OnFocusChangeListener:" + hasFocus);
		}
	};	
	
	private AdapterView.OnItemSelectedListener eItemSel =	new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position is a flat row index that includes group header rows. With group 0 open, row
			// 3 is child 2 (3 - 1); with another group focused, two header rows are subtracted
			// instead.
			int _position = mAdapter.GetFocusParent() == 0 ? position - 1 : position - 2;
			Log.v(TAG, "OnItemSelectedListener onItemSelected:" + _position + ":" + id);
			mAdapter.SetSelectedIndex(_position);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.v(TAG, "OnItemSelectedListener onNothingSelected..................");
		}

	};

	private ExpandableListView.OnGroupClickListener ExGClick = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView v, View view,
				int groupPosition, long id) {
			// The collapse of the other groups is posted rather than run here, so it runs after
			// this method returns false and the list has done its default expand or collapse.
			tudouwidgetAct.this.mHandler.sendMessage(tudouwidgetAct.this.mHandler.obtainMessage(GROUP_COLLAPSE,groupPosition,groupPosition));
			Log.v(TAG, "ExGClick: = " + groupPosition + ":" + id);
			return false;
		}
	};
	private ExpandableListView.OnChildClickListener Exclick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView Ev, View v,
				int groupPosition, int childPosition, long id) {
			// The flat index counts one header row for each group up to and including this one. It
			// matches the clicked child only while the earlier groups are collapsed, which
			// CollapseGroup keeps true.
			String itemText = Ev.getAdapter().getItem(groupPosition + 1 + childPosition).toString();
			// Entries are expected as "label_number". Texts of two characters or fewer are ignored
			// and leave the list unchanged.
			if(itemText.length() > 2){
				mAdapter.SetFocusIndex(childPosition);
				mAdapter.SetFocusParent(groupPosition);
				mAdapter.SetSelectedIndex(childPosition);
				Log.v(TAG, "OnChildClickListener onItemSelected:" + groupPosition + ":"  + childPosition);
				SetSearchBt(false);
				// Example: "News_7" gives _index 4, Chanstr "News" and channel 7.
				int _index = GetMarkIndex(itemText);
				GetWebStu.Chanstr = itemText.substring(0, _index);
				
				Log.v(TAG, itemText);
				itemText = itemText.substring(_index + 1);
				int channel = Integer.parseInt(itemText);
				Log.v(TAG, itemText);
				// For TUDOU, channels from any group after the hot group are shifted by 32 so
				// ChannelGo can tell them apart. Child "X_7" in group 1 becomes 39, and ChannelGo
				// later subtracts 32 again.
				if(getType() == TUDOU && groupPosition > 0)
					channel += 32;
				// Through BeforeSendWebMessage, picking the channel already shown with a filled
				// PART list only redraws that list and sends no request.
				SetCurList(PART);
				BeforeSendWebMessage(0, channel);
			}
			return false;
		}
	};
	
	private View.OnClickListener Tudou_Hd_Click = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Any type other than HEIDOU switches to HEIDOU, so from TUDOUWIRELESS the first press
			// goes to HEIDOU and later presses alternate HEIDOU and TUDOU.
			if(whichType == HEIDOU){
				whichType = TUDOU;
			}else{
				whichType = HEIDOU;
			}
			
			group.clear();
			child.clear();
			// The part-channel cache belongs to the type that filled it.
			TudouPartChannlarr = null;
			initialData();
			GetWebStu.KeyWord = null;
			SetSearchBt(false);
			Log.v(TAG, "123456");
			// Reopen the hot group, put focus on its first row and close the rest, so the menu and
			// the reloaded list start in the same place.
			expandList.expandGroup(0);
			mAdapter.SetFocusIndex(0);
			mAdapter.SetFocusParent(0);
			CollapseGroup(0);
			FirstReLoad();
		}
		
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ButtonGo:
				OnButtonGo();
				break;
			case R.id.searcButton:
				SetCurList(SEARCH);
				BeforeSendWebMessage(0,0);
				break;
			case R.id.ButtonUP:
				// Up and Down resend the current channel with direction -1 or 1, which
				// SendWebMessage turns into next_page false or true.
				SendWebMessage(CurList, -1, GetWebStu.CurChannel);
				break;
			case R.id.ButtonDOWN:
				SendWebMessage(CurList, 1, GetWebStu.CurChannel);
				break;
			case R.id.historyutton:
				// Loading the history is deferred by 200 ms behind a visible progress bar.
				// Pressing the button while history is already shown does nothing.
				if(!isViewHistory()){
					tudouwidgetAct.this.ProgressGet.setVisibility(View.VISIBLE);
					tudouwidgetAct.this.mHandler.sendMessageDelayed
					(tudouwidgetAct.this.mHandler.obtainMessage(VIEWHISTORY), 200);
				}
				break;
			default:
				break;  
			}
		}
	};
	/**
	 * All members are static-shared through GetWebStu. Chanstr is the label shown with the page
	 * number, and KeyWord is the active search text (null when there is none).
	 */
	public static class WebState{
		private boolean bHeidou_Visible = false;
		private String Chanstr,KeyWord;
		/**
		 * One loader slot: the PicThread fetching into vlist and that thread's message handler.
		 */
		private class ListSlot{
			private PicThread Thread = null;
			private PicThread.AlbumArtHandler Handle = null;
			private VideoList vlist = null;
		}
		String[]  TudouWirelessUrlArr,TudouWirelessUrlArrTrans,
		TudouUrlArr,YoutubeUrlArr,HDUrlArr;
		/**
		 * Index 0 is the PART slot and index 1 the SEARCH slot, matching the PART and SEARCH
		 * constants. Only these two slots exist, so list type TUDOU is a tag on the SEARCH list
		 * and never an index.
		 */
		ListSlot[] pNet = { new ListSlot(),new ListSlot()};
		private Timer TimerTestWeb = null;
		/**
		 * The channel number last sent to ChannelGo, in the encoding ChannelGo reads (0 to 5, 33
		 * to 999 for shifted parts, 1000 and up for HEIDOU).
		 */
		int CurChannel = 0;
	}
	
	/**
	 * Row id of the last long-pressed item. The dialogs use it both as a CurList index and as a
	 * history cursor position, which match because ViewHistory builds the list in cursor order.
	 */
	private int Selected_id = -1;
	
	private AdapterView.OnItemClickListener OnAdapterClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Outside the history, a tapped item is first saved to the history table and then
			// played. In the history, a YOUTUBE item's stored URL is checked and may be replaced
			// before playing.
			tudouNode item = CurList.getItem(position);
			if(item != null){
				String StrURL = item.GetUrl();
				Log.v(TAG, " StrURL=" + position);
				if(StrURL != null){
					try{
						Log.v(TAG, " StrURL=" + StrURL);
						if(!isViewHistory()){
							saveTodatabase(item);
						}else if(item.Gettype() == YOUTUBE){
							if(getflvThread == null)
								getflvThread = new PicThread(res, mHandler);
							// When the stored page no longer opens, a fresh URL is asked for from
							// the item id. A null result aborts playback silently.
							if(getflvThread != null && !getflvThread.isOpenHttpConnectionPageOk(StrURL)){
								StrURL = getflvThread.IsFlv(item.getitemId());
								Log.v(TAG, "this url is unavailabe,we got new url is:" + StrURL);
							}
							
							if(StrURL == null)
								return;
						}
						
						Uri videoUri = Uri.parse(StrURL);
						Intent intent=new Intent();

						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(videoUri,"video/*");
						startActivity(intent);
					}catch (Exception e){
						Log.v(getString(R.string.app_name), e.getMessage());
					}
				}
			}
			
		}
	};
	private  AdapterView.OnItemLongClickListener OnItemLongClick =new AdapterView.OnItemLongClickListener(){
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Long press is handled only in the history or in HEIDOU mode; otherwise returning
			// false lets the normal click path run.
			if(isViewHistory() || getType() == HEIDOU){
				Selected_id = (int)id;
				Log.v(TAG, "" + Selected_id);
				if(dlg != null){
					dlg.cancel();
					dlg = null;
				}
				
				if(tudouwidgetAct.this.isViewHistory()){
					// The dialog is built directly and kept in dlg, which is cancelled first so at
					// most one of these dialogs is open at a time.
					dlg = tudouwidgetAct.this.onCreateDialog(DIALOG_DELETE_HISTORY);
				}else{
					dlg = tudouwidgetAct.this.onCreateDialog(DIALOG_SELECT);
				}
				dlg.show();
				return true;
			}
			return false;
		}
	};

	/**
	 * Static accessor for the current channel label, readable without an activity reference.
	 */
	public static String getChanstr() {
		return GetWebStu.Chanstr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, so it is the first call here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		GetWebStu.bHeidou_Visible = false;

		// If Protect.verify() returns false the activity finishes at once and nothing below runs.
		if (!Protect.verify()) {
			finish();
			return;
		}

		// The HEIDOU toggle is offered only when the environment value for heidou_visible is
		// exactly "yes".
		if("yes".equals(UbootEnv.getEnv(Heidou_Visible)))
			GetWebStu.bHeidou_Visible = true;

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int Width = display.getWidth();
		// On wide screens the item text width grows with the display: a 1280-pixel-wide display
		// gives 780.
		if(Width > 800)
			tudouNode.TEXTVIEW_WIDTH = Width - 500;

		setContentView(R.layout.main);

		SearchBT = (Button) findViewById(R.id.searcButton);
		SearchBT.setOnClickListener(listener);

		upBtn = (Button) findViewById(R.id.ButtonUP);
		upBtn.setOnClickListener(listener);

		Intent intent = getIntent();
		if (intent != null){
			// A true or missing "YOUTUBE" extra selects TUDOUWIRELESS; only an explicit false
			// selects YOUTUBE.
			whichType = intent.getBooleanExtra("YOUTUBE", true) ? TUDOUWIRELESS : YOUTUBE;
		}

		Log.v(TAG, "whichType :" + whichType + "Heidou_Visible: " + GetWebStu.bHeidou_Visible);
		Tudou_Hd = (ToggleButton) findViewById(R.id.Tudou_HD);
		// The toggle stays hidden and unwired for YOUTUBE or when HEIDOU is not enabled, so
		// whichType can change only in the other cases.
		if(getType() == YOUTUBE || !isHeidou_Visible()){
			Tudou_Hd.setVisibility(View.INVISIBLE);
		}else{
			Tudou_Hd.setOnClickListener(Tudou_Hd_Click);
		}
		DownBtn = (Button) findViewById(R.id.ButtonDOWN);
		DownBtn.setOnClickListener(listener);

		GoBtn = (Button) findViewById(R.id.ButtonGo);
		GoBtn.setOnClickListener(listener);

		historyBtn = (Button) findViewById(R.id.historyutton);
		historyBtn.setOnClickListener(listener);

		EditTextKey  =(EditText) findViewById(R.id.EditTextKey);
		// The edit box stays hidden until the START poll sees GoBtn laid out; the poll then shows
		// it and gives GoBtn the focus.
		EditTextKey.setVisibility(View.INVISIBLE);
		GoBtn.requestFocus();

		TextViewPage = (TextView) findViewById(R.id.TextView_Page);
		ProgressGet = (ProgressBar) findViewById(R.id.ProgressGet);

		EditTextKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is sent for the Enter key, so pressing Enter runs the search.
				if (EditorInfo.IME_NULL == actionId)
					OnButtonGo();
				return false;
			}
		});

		res = getResources();

		listView = (ListView) findViewById(R.id.ListContext);  
		listView.setOnItemClickListener(OnAdapterClick);
		listView.setOnItemLongClickListener(OnItemLongClick );  
		// The adapter starts with no list; FillList hands it one later.
		adapter = new ListViewBaseAdapter(this,null);        //新建ListViewBaseAdapter  
		listView.setAdapter(adapter);  // bindView

		// The button background's height is passed to the menu adapter for its row layout.
		Bitmap bmbtbk = BitmapFactory.decodeResource(res, R.drawable.btbk);
		int height = bmbtbk.getHeight();

		expandList = (ExpandableListView) findViewById(R.id.expandList);
		
		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();
		// initialData needs res, group and child to exist and fills the menu lists that the
		// adapter below wraps.
		initialData();

		mAdapter = new ExListViewBaseAdapter(this, group, child, height);
		expandList.setAdapter(mAdapter);
		expandList.setOnChildClickListener(Exclick);
		expandList.setOnGroupClickListener(ExGClick);
		expandList.setOnItemSelectedListener(eItemSel);
		expandList.setOnFocusChangeListener(efocus); 

		// The URL templates must be loaded before FirstReLoad, because ChannelGo and SearchGo
		// index into them.
		GetWebStu.TudouWirelessUrlArr = res.getStringArray(R.array.tudouWirelessUrl);
		GetWebStu.TudouWirelessUrlArrTrans = res.getStringArray(R.array.TudouWirelessUrlArrTrans);
		GetWebStu.TudouUrlArr = res.getStringArray(R.array.tudouUrl);
		GetWebStu.HDUrlArr = res.getStringArray(R.array.HDUrl);
		
		GetWebStu.YoutubeUrlArr = res.getStringArray(R.array.youtubeUrl);

		expandList.expandGroup(0);
		GetWebStu.KeyWord = null;

		// Slot lists are created once and then reused across activity instances, since pNet is
		// static. Each is emptied so no list from an earlier instance is shown.
		for(int i=0; GetWebStu.pNet != null && i < GetWebStu.pNet.length; i++){
			GetWebStu.pNet[i].vlist =
				(GetWebStu.pNet[i].vlist == null) ? new  VideoList(i) : GetWebStu.pNet[i].vlist;
			GetWebStu.pNet[i].vlist.Release();
		}

		FirstReLoad();

		// Starts the 100 ms polling loop that waits for GoBtn to get a width.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(START), 100);
	}

	/**
	 * Stops both loaders and empties both lists, then loads the default channel: 1000 for HEIDOU,
	 * 0 for the other types.
	 */
	private void FirstReLoad(){
		ReleaseAllThread();
		SetCurList(PART);
		GetWebStu.CurChannel = (getType() == HEIDOU) ? 1000 : 0;
		BeforeSendWebMessage(0, GetWebStu.CurChannel);
	}
	
	/**
	 * Threads stop before the activity is torn down and the database closes after it. The cleared
	 * caches make the next onCreate reload the part channels from resources.
	 */
	public void onDestroy() {
		ReleaseAllThread();
		super.onDestroy();
		DbClose();
		HeidouPartChannlarr = null;
		TudouPartChannlarr = null;
		Log.v(TAG, "onDestroy");
	}

	public static boolean isHeidou_Visible(){
		return GetWebStu.bHeidou_Visible;
	}

	private void ReleaseAllThread(){
		try{
			// This leaves CurList pointing at the last slot (SEARCH). Callers such as FirstReLoad
			// must call SetCurList afterwards.
			for(int i = 0; i < GetWebStu.pNet.length; i++){
				Thread_Exit(i);
				SetCurList(i);
				CurList.Release();
			}
			TimerStop();
		}catch(Exception e){}
	}

	/**
	 * Type is a slot index (PART or SEARCH), not a source type. The loader is told to exit and is
	 * destroyed, and its reference is dropped so GetVideoList_Thread can start a new one.
	 */
	private void Thread_Exit(int Type){
		ToastCancel();
		if(GetWebStu.pNet[Type].Thread != null){
			GetWebStu.pNet[Type].Thread.SetExit();
			GetWebStu.pNet[Type].Thread.onDestroy();
			GetWebStu.pNet[Type].Thread = null;
		}
	}
	
	/**
	 * Returns the position of the first "_" or 0 when there is none or it starts the text. "Hot_3"
	 * gives 3; "Hot" and "_3" give 0.
	 */
	public static int GetMarkIndex(String str){
		int _index = 0;
		if(str != null){
			_index = str.indexOf(MARK);
			if(_index <= 0)_index = 0;
		}
		return _index;
	}

	private ListView listView;  
	/**
	 * Builds group 0 from the type's hot channels and then adds the type's part groups: one for
	 * TUDOUWIRELESS and TUDOU, three for HEIDOU, none for YOUTUBE. It appends to group and child,
	 * so callers clear them first when rebuilding.
	 */
	private void initialData(){
		String title =  res.getString(R.string.hot);
		
		if(ImageView_logo == null)
			ImageView_logo = findViewById(R.id.ImageView_logo);
		
			String[] arr;
			if(getType() == TUDOUWIRELESS){
				arr = res.getStringArray(R.array.wirelessHotChannl);
				ImageView_logo.setBackgroundResource(R.drawable.tudoulogo);
			}else if(getType() == TUDOU){
				ImageView_logo.setBackgroundResource(R.drawable.tudoulogo);
				arr = res.getStringArray(R.array.HotChannl);
			}else if(getType() == HEIDOU){
				arr = res.getStringArray(R.array.heidouHotChannl);
				ImageView_logo.setBackgroundResource(R.drawable.heidoulogo);
			}else{
				arr = res.getStringArray(R.array.YoutubeHotChannl);
				ImageView_logo.setBackgroundResource(R.drawable.youtobelogo);
			}
			
			addInfo(title, arr);
			
			// The first hot entry names the default channel label, taking the text before its "_".
			title = arr[0];
			int _index = GetMarkIndex(title);
			GetWebStu.Chanstr = title.substring(0, _index);
			
			if (getType() == TUDOUWIRELESS){
				title = res.getString(R.string.part);
				if(TudouPartChannlarr == null)
					TudouPartChannlarr = res.getStringArray(R.array.tudouWirelessPartChannl);
				
				// Hot and part entries are concatenated: 5 hot and 10 part channels give 15
				// entries, with the part channels at indexes 5 to 14.
				TudouTogArr = new String[arr.length + TudouPartChannlarr.length];
				for(int i = 0; i < arr.length; i++){
					TudouTogArr[i] = arr[i];
				}
				
				for(int i = arr.length; i < (TudouPartChannlarr.length + arr.length); i++){
					TudouTogArr[i] = TudouPartChannlarr[i - arr.length];
				}
				
				addInfo(title, TudouPartChannlarr);
			}else if(getType() == TUDOU){
				title = res.getString(R.string.part);
				if(TudouPartChannlarr == null)
					TudouPartChannlarr = res.getStringArray(R.array.tudouPartChannl);
				
				// For TUDOU the combined array is the cached part array itself, with no hot
				// entries.
				TudouTogArr = TudouPartChannlarr;
				
				addInfo(title, TudouPartChannlarr);
			}else if(getType() == HEIDOU){
				title = res.getString(R.string.heidoupart_1);
				String[] PartChannlarr_1 = res.getStringArray(R.array.heidouPartChannl_1);
				addInfo(title, PartChannlarr_1);
				title = res.getString(R.string.heidoupart_2);
				String[] PartChannlarr_2 = res.getStringArray(R.array.heidouPartChannl_2);
				addInfo(title,PartChannlarr_2);
				title = res.getString(R.string.heidoupart_3);
				String[] PartChannlarr_3 = res.getStringArray(R.array.heidouPartChannl_3);
				addInfo(title,PartChannlarr_3);
				
				// Built only once: the three HEIDOU part lists are joined in group order, so the
				// second list starts right after the first one ends.
				if(HeidouPartChannlarr == null){
					int len  = PartChannlarr_1.length + PartChannlarr_2.length + PartChannlarr_3.length;
					HeidouPartChannlarr = new String[len];
					for(int i = 0; i < len; i ++){
						if(i < PartChannlarr_1.length)
							HeidouPartChannlarr[i] = PartChannlarr_1[i];
						else if(i < PartChannlarr_1.length + PartChannlarr_2.length)
							HeidouPartChannlarr[i] = PartChannlarr_2[i - PartChannlarr_1.length];
						else
							HeidouPartChannlarr[i] = PartChannlarr_3[i - PartChannlarr_1.length - PartChannlarr_2.length];
					}
				}
			}
	}
	
	/**
	 * Adds one header and its children at the same index in group and child, keeping the two lists
	 * parallel for the adapter.
	 */
	private void addInfo(String title, String[] channels){
		group.add(title); 
		List<String> item = new ArrayList<String>();
		for (int i = 0; i < channels.length; i++) {
			item.add(channels[i]);
		}
		child.add(item); 
	}
	
	/**
	 * In the history the adapter is always in search mode, whatever focus asks for.
	 */
	private void SetSearchBt(boolean focus){
		if(isViewHistory())
			mAdapter.SetIsSearch(true);
		else
			mAdapter.SetIsSearch(focus);
		
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Keywords under 2 characters only show a hint; longer ones are cut to 30 characters, written
	 * back to the edit box and searched.
	 */
	private void OnButtonGo() {
		String keyword = EditTextKey.getText().toString();
		if(keyword.length() < 2){
			showToast(R.string.MsgSearchWord);
		} else{
			if(keyword.length() > 30)
				keyword = keyword.substring(0,30);
			InputMethodManager im  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View fView = getCurrentFocus();
			if (im != null && fView != null)
				im.hideSoftInputFromWindow(fView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			GetWebStu.KeyWord = keyword;
			EditTextKey.setText(GetWebStu.KeyWord);
			SetCurList(SEARCH);
			// Direct is 1 here, so BeforeSendWebMessage skips both cached branches and always
			// releases the SEARCH list and requests again.
			BeforeSendWebMessage(SEARCH,0);
			SetSearchBt(true);
		}
	}
	
	/**
	 * Also resets the list's Type tag, so a SEARCH list that SearchGo retagged TUDOU becomes
	 * SEARCH again when selected.
	 */
	private void SetCurList(int Type){
		CurList = GetWebStu.pNet[Type].vlist;
		CurList.Type = Type;
	}
	/**
	 * Collapses every group but the given one; it does nothing until the adapter and list view
	 * exist.
	 */
	private void CollapseGroup(final int but_this){
		if(mAdapter != null && expandList != null){
			int gCount = mAdapter.getGroupCount();
			for(int i=0;i<gCount;i++){
				if(i != but_this)
					expandList.collapseGroup(i);
			}
		}
	}
	
	/**
	 * Maps a channel number to a URL template and starts the PART loader. TUDOUWIRELESS uses its
	 * own table. Then come channels 0 to 5 (or any channel for YOUTUBE), shifted TUDOU parts 33 to
	 * 999, and HEIDOU channels from 1000.
	 */
	private void ChannelGo(final int channel) {
		String URL = null;
		if(getType() == TUDOUWIRELESS){
			Log.v(TAG, "channel=" + channel);
			String trans = null;
			switch(channel){
			case 0:
				URL = GetWebStu.TudouWirelessUrlArr[0];
				break;
			case 1:
				trans = GetWebStu.TudouWirelessUrlArrTrans[3];
				break;
			case 3:
				trans = GetWebStu.TudouWirelessUrlArrTrans[8];
				break;
			case 5:
				trans = GetWebStu.TudouWirelessUrlArrTrans[4];
				break;
			case 10:
				trans = GetWebStu.TudouWirelessUrlArrTrans[7];
				break;
			case 14:
				trans = GetWebStu.TudouWirelessUrlArrTrans[5];
				break;
			case 15:
				trans = GetWebStu.TudouWirelessUrlArrTrans[6];
				break;
			case 21:
				trans = GetWebStu.TudouWirelessUrlArrTrans[9];
				break;
			case 24:
				trans = GetWebStu.TudouWirelessUrlArrTrans[11];
				break;
			case 25:
				trans = GetWebStu.TudouWirelessUrlArrTrans[13];
				break;
			case 26:
				trans = GetWebStu.TudouWirelessUrlArrTrans[10];
				break;
			case 27:
				trans = GetWebStu.TudouWirelessUrlArrTrans[12];
				break;
			case 29:
				trans = GetWebStu.TudouWirelessUrlArrTrans[0];
				break;
			case 31:
				trans = GetWebStu.TudouWirelessUrlArrTrans[2];
				break;
			case 99:
				trans = GetWebStu.TudouWirelessUrlArrTrans[1];
				break;
			}
			// The literal "%d" is passed as a format argument, so a %d placeholder can carry over
			// into the URL handed to the loader.
			if(trans != null && channel != 0)
				URL = String.format(GetWebStu.TudouWirelessUrlArr[1],"%d",trans);
		}else if((channel <= 5 && channel >= 0) || getType() == YOUTUBE){
			if(getType() == TUDOU){
				switch(channel){
				case 0:
					URL = String.format(GetWebStu.TudouUrlArr[0],0,3,'t',"%d");
					break;
				case 1:
					URL = String.format(GetWebStu.TudouUrlArr[0],0,3,'v',"%d");
					break;
				case 2:
					URL = String.format(GetWebStu.TudouUrlArr[0],0,3,'f',"%d");
					break;
				case 3:
					URL = String.format(GetWebStu.TudouUrlArr[0],0,3,'c',"%d");
					break;
				case 4:
					URL = String.format(GetWebStu.TudouUrlArr[0],0,3,'r',"%d");
					break;
				case 5:
					URL = String.format(GetWebStu.TudouUrlArr[0],0,3,'m',"%d");
					break;
				}
			}else
					URL = GetWebStu.YoutubeUrlArr[channel];
		}else if(channel > 32 && channel < 1000){
			URL = String.format(GetWebStu.TudouUrlArr[0],channel - 32,3,'t',"%d");
		}else if(getType() == HEIDOU && channel >= 1000){
			switch(channel){
			case 1000:
				URL = String.format(GetWebStu.HDUrlArr[0],"rec");
				break;
			case 1001:
				URL = String.format(GetWebStu.HDUrlArr[0],"hot");
				break;
			case 1002:
				URL = String.format(GetWebStu.HDUrlArr[0],"watching");
				break;
			default:
				URL = String.format(GetWebStu.HDUrlArr[1],channel,"%d");
				break;
			}
		}else{
			// Unknown channels return before CurChannel is updated, so the previous channel stays
			// current and no thread starts.
			return;
		}
	
		GetWebStu.CurChannel = channel;
		GetVideoList_Thread(URL,0);
	}
	
	/**
	 * Chooses among three cases. A filled list is redrawn from cache (SEARCH or TUDOU with Direct
	 * 0, or PART with the same channel). An empty SEARCH list that is not loading sends the user
	 * back to PART with a hint. Otherwise the list is emptied and requested again.
	 */
	private void BeforeSendWebMessage(int Direct,int channel){
		ToastCancel();
		
		if (CurList.size() > 0 && 
				(((CurList.Type == SEARCH || CurList.Type == TUDOU) && Direct == 0)
			|| (CurList.Type == PART && channel == GetWebStu.CurChannel)))
		{
			FillList(CurList);
			changeButtonState(CurList);
			Log.v(TAG, "return " + channel + ":"  + GetWebStu.CurChannel);
		} else if(SEARCH == CurList.Type && Direct == 0 && !CurList.Loading){
			SetCurList(PART);
			showToast(R.string.MsgMustSearch);
		} else{
			// The adapter is refreshed right after Release so the old rows disappear before the
			// new request goes out.
			CurList.Release();
			if(adapter != null)
				adapter.notifyDataSetChanged();
			if(SEARCH == CurList.Type)
				SendWebMessage(CurList, 0, 0);
			else{
				SendWebMessage(CurList, Direct, channel);
			}
		}
	}
	/**
	 * Builds "<label> <page> <Page word>", plus the loading word while loading. Search lists use
	 * the keyword as label and channel lists use Chanstr.
	 */
	private void SetTextpage(VideoList flist){
		StringBuffer sb = new StringBuffer();
		if(flist.Type == SEARCH || flist.Type == TUDOU)
			sb.append(GetWebStu.KeyWord);
		else
			sb.append(GetWebStu.Chanstr);
		
		sb.append(EMPTY);
		sb.append(flist.getCurPage());
		sb.append(EMPTY);
		sb.append(res.getString(R.string.Page));
		if(flist.Loading){
			sb.append(EMPTY);
			sb.append(res.getString(R.string.loading));
		}
		TextViewPage.setText(sb.toString());
	}

	/**
	 * Direct 1 sets next_page true, any other non-zero value sets it false, and 0 leaves it as it
	 * was.
	 */
	private void SendWebMessage(VideoList flist, int Direct, int channel) {
		if(flist != null){
			if (0 != Direct)
				if (1 == Direct)
					flist.next_page = true;
				else
					flist.next_page = false;
			FillList(flist);
			// Pending messages of the same type are dropped so only the latest request runs. It is
			// delayed 1 s while CurList is still loading, otherwise sent at once.
			mHandler.removeMessages(flist.Type);
			mHandler.sendMessageDelayed(mHandler
					.obtainMessage(flist.Type, 0, channel), CurList.Loading?1000:0);
			TimerStart();
		}
	}
	
	/**
	 * Any earlier timer is cancelled first, so only one watchdog is active at a time.
	 */
	private void TimerStart(){
		TimerStop();
		GetWebStu.TimerTestWeb = new Timer(); 
		// A watchdog fires ERR_TIMEOUT if no finish or empty reply stops it within 10 minutes.
		GetWebStu.TimerTestWeb.schedule(new TimeoutTask(), TIMEOUT); 
	}
	
	/**
	 * Hiding the progress bar here means every path that stops the watchdog also ends the busy
	 * indicator.
	 */
	private void TimerStop(){
		if (GetWebStu.TimerTestWeb != null){
			GetWebStu.TimerTestWeb.cancel();
			GetWebStu.TimerTestWeb = null;
		}
		
		ProgressGet.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the search URL for the current type and starts the SEARCH-slot loader. For HEIDOU and
	 * YOUTUBE the template is found by counting from the end of the array.
	 */
	private void SearchGo(final String keyword) {
		String URL;
		if(getType() == TUDOUWIRELESS){
			URL = String.format(GetWebStu.TudouWirelessUrlArr[2],"%d",keyword);
		}else if(getType() == TUDOU){
			URL = String.format(GetWebStu.TudouUrlArr[1],keyword,"%d");
		}else if(getType() == HEIDOU){
			// Heidou_AlbumId is set only by the "search this album" choice of a HEIDOU long click.
			// In that case the album id is searched instead of the keyword. The list is retagged
			// TUDOU so it is labelled and cached like a search, and the album choice is consumed.
			if(Heidou_AlbumId == -1)
				URL = String.format(GetWebStu.HDUrlArr[GetWebStu.HDUrlArr.length - 1],keyword,"%d");
			else{
				URL = String.format(GetWebStu.HDUrlArr[GetWebStu.HDUrlArr.length - 2],Heidou_AlbumId,"%d");
				CurList.Type = TUDOU;
				Heidou_AlbumId = -1;
			}
		}else{
			URL = String.format(GetWebStu.YoutubeUrlArr[GetWebStu.YoutubeUrlArr.length - 3],keyword,"%d");
		}
		
		GetVideoList_Thread(URL,1);
	}

	/**
	 * Type is the slot index (0 PART, 1 SEARCH). The slot's old loader is stopped, and the new
	 * PicThread is given the current CurList to fill.
	 */
	private void GetVideoList_Thread(String URL, int Type) {
		ProgressGet.setVisibility(View.VISIBLE);
		Thread_Exit(Type);
		GetWebStu.pNet[Type].Thread = new PicThread(res, URL, mHandler,CurList);
		
		if(GetWebStu.pNet[Type].Thread != null){
			GetWebStu.pNet[Type].Handle = GetWebStu.pNet[Type].Thread.GetThreadHandle();
			// start loading the list
			GetWebStu.pNet[Type].Handle.obtainMessage(PicThread.LOAD)
			.sendToTarget();
			try { 
				// This sleep blocks the UI thread for 100 ms after LOAD is queued, before the
				// buttons are disabled.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			DisableButtonState();
		}
	}

	/**
	 * Binds the list to the adapter and sets search mode from the list type. It shows the progress
	 * bar while loading but never hides it; TimerStop does that.
	 */
	private void FillList(VideoList flist){
		if(flist != null && adapter != null){
			adapter.SetList(flist);
			adapter.notifyDataSetChanged();
			
			if(flist.Type  == SEARCH || flist.Type  == TUDOU)
				SetSearchBt(true);
			else
				SetSearchBt(false);
			
			if(flist.Loading)
				ProgressGet.setVisibility(View.VISIBLE);
			
		}else{
			Log.e(TAG, "Get Video List Failed!");
		}
	}
	
	/**
	 * Up is disabled on page 1 or below. Down is disabled only when the actual page is past the
	 * total and every entry of moList has been used.
	 */
	private void changeButtonState(VideoList flist) {
		if(flist != null) {
			if (flist.Loading) {
				DisableButtonState();
			} else {
				int ActPage = flist.getActPage();
				int Curpage = flist.getCurPage();
				upBtn.setEnabled(true);
				DownBtn.setEnabled(true);
				if (Curpage <= 1)
					upBtn.setEnabled(false);

				if (ActPage > flist.gettotalPage()
						&& PicThread.GetCur_moList(flist) >= flist.moList.size())
					DownBtn.setEnabled(false);

				SetTextpage(flist);
				Log.v(TAG, "Curpage = " + Curpage + 
						"totalPage = " + flist.gettotalPage() +
						" moList index = "  + PicThread.GetCur_moList(flist)
						+ "moList.size() = " + flist.moList.size());
			}
		}
	}

	/**
	 * Locks paging during a load while the page label still shows the current list's state.
	 */
	private void DisableButtonState() {
		upBtn.setEnabled(false);
		DownBtn.setEnabled(false);
		SetTextpage(CurList);
	}
	
	/**
	 * Builds the dialogs by id: DIALOG_SELECT offers play or album search for HEIDOU,
	 * DIALOG_DELETE_HISTORY offers delete one or all, and DIALOG_DELETE_HISTORY_ALL confirms
	 * clearing everything. Unknown ids and a missing history item give null.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SELECT:
			String[] items = res.getStringArray(R.array.dialog_select);
			// The last menu entry is prefixed with the quoted album title of the pressed item.
			if (items != null  && items.length > 0)
				items[items.length - 1] = "\"" +
						CurList.getItem(Selected_id).GetAlbumTitle() + "\" " + items[items.length - 1];
			dialog = new  AlertDialog.Builder(this).setItems(items, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.v(TAG, "" + which);
						// Choice 0 reuses the tap handler to play the item. Choice 1 sets the
						// keyword and the pending album id, so the search that OnButtonGo starts
						// uses the album id instead.
						switch (which) {
						case 0:
							OnAdapterClick.onItemClick(listView, listView,
							        Selected_id, Selected_id);
							break;
						case 1:
							EditTextKey.setText(CurList.getItem(Selected_id).GetAlbumTitle());
							Heidou_AlbumId = CurList.getItem(Selected_id).GetAlbumId();
							OnButtonGo();
							break;
						}
					}
				}
			).create();
			break;
		case DIALOG_DELETE_HISTORY:
			// Selected_id is used as the index of the row in the history list.
			tudouNode item = CurList.getItem(Selected_id);
			if(item == null) dialog = null;
			else{
				String[] items1 = res.getStringArray(R.array.dialog_select_history);
				items1[0] = 
					items1[0] + ": [ " + item.getTitle() + " ] ?";
				dialog = new  AlertDialog.Builder(this)
				.setTitle( res.getString(R.string.delete) + " "
						+ res.getString(R.string.history))
				.setItems(items1, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Deletes the cursor row at that position, which DeleteOneData
								// then removes by its _id.
								if(Selected_id >=0)
								  DeleteOneData(Selected_id);
								break;
							case 1:
								if(dlg != null){
									dlg.cancel();
									dlg = null;
								}
								dlg = onCreateDialog(DIALOG_DELETE_HISTORY_ALL);
								if(dlg != null)
									dlg.show();
								break;
							}
						}
					}
				).create();
				}
			break;
		case DIALOG_DELETE_HISTORY_ALL:
			dialog = new AlertDialog.Builder(this)
            .setTitle(res.getString(R.string.delete_all) + " ?")
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    DeleteAllData();
                }
            })
            .setNegativeButton(android.R.string.no, null)
            .create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	

	/**
	 * Reuses one Toast and cancels it before showing, so a new message replaces the old one at
	 * once.
	 */
	private void showToast(CharSequence text) {
		if (null == mToast) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mToast.cancel();
		mToast.setText(text);
		mToast.show();
	}

	/**
	 * Skipped while finishing so no toast appears from a closing activity.
	 */
	private void showToast(final int resid) {
		if(!isFinishing()){
			if (null == mToast) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(resid);
			mToast.show();
		}
	}

	private void ToastCancel() {
		if (mToast != null)
			mToast.cancel();
	}
	
	/**********************************/
	
	private boolean getDataBase(Context context) {
		// Opens the database lazily and caches it in m_db. The return value tells callers whether
		// it is open.
		if(m_db == null){
		    helper = new DBHelper(context, DB_NAME, null, VERSION);
			if(helper != null)
			  m_db= helper.getWritableDatabase();
		}
		return m_db != null;
	}
	
	/**
	 * The cursor is closed before the database and the database before its helper.
	 */
	private void DbClose(){
		if(historyCursor != null){
			historyCursor.close();
			historyCursor = null;
		}
		if(m_db != null){
			m_db.close();
			m_db = null;
		}
		
		if(helper != null){
			helper.close();
			helper = null;
		}
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts ERR_TIMEOUT; the handler then updates the
	 * views on the UI thread.
	 */
	private class TimeoutTask extends TimerTask { 
		@Override
		public void run() {
			tudouwidgetAct.this.mHandler.obtainMessage(ERR_TIMEOUT).sendToTarget();
		}
			
		}
	public static int getType(){
		return whichType;
	}
	
	public static int getCurChannel(){
		return GetWebStu.CurChannel;
	}
	
	/**
	 * Deletes every row of flv_info and empties the list on screen.
	 */
	private void DeleteAllData(){
		if(getDataBase(this)){
			m_db.delete("flv_info",  null, null);
			CurList.Clear();
			FillList(CurList);
			showToast(res.getString(R.string.delete_all));
		}
	}
	
	/**
	 * Index is a position in an unordered query of flv_info. Index -1 is turned into position 0,
	 * the first row returned, only when the table holds exactly MAX_HISTORY rows; any other
	 * out-of-range index deletes nothing.
	 */
	private void DeleteOneData(int index){
		if(getDataBase(this)){
			if(historyCursor != null){
				historyCursor.close();
				historyCursor = null;
			}
			int count = 0;
			historyCursor= m_db.query("flv_info",
					null, null, null, null, null, null);
			
			if(historyCursor != null){
				count = historyCursor.getCount();
				if(index == WHETHER_DELETE_MAX_HISTORY &&
				historyCursor.getCount() == MAX_HISTORY){
					index = 0;
					Log.v(TAG, "The max we will delete the oldest on recorde");
				}
				
				if(index >= 0 && index < count){
				  historyCursor.moveToPosition(index);
				  Log.v(TAG, historyCursor.getString(DBHelper.id_index) + ":" + historyCursor.getString(DBHelper.title_index));
				  String where =historyCursor.getString(DBHelper.id_index);
				  if(where != null){
				    // The row is removed by its _id column read from the cursor.
				    m_db.delete("flv_info",
					        "_id = " +
							where,null);
				    showToast(res.getString(R.string.delete) + " [" + historyCursor.getString(DBHelper.title_index) + "]");
				  }
				}
				historyCursor.close();
			}
			
			// In the history the list is reloaded. If the table had one row or none before,
			// ViewHistory finds no rows and keeps the old list, so the list is cleared here
			// instead.
			if(isViewHistory()){
			  ViewHistory();
			  if(count <= 1){
				CurList.Clear();
				FillList(CurList);
				Log.v(TAG, count + "CurList.getItemCount():" + CurList.getItemCount());
			  }
			}
		}
	}
	
	/**
	 * Before each insert the oldest row is trimmed when the table is full, so the table stays at
	 * 100 rows at most. Null fields are stored as given.
	 */
	private void saveTodatabase(tudouNode item) {
		DeleteOneData(WHETHER_DELETE_MAX_HISTORY);
		if(getDataBase(this)) {
			ContentValues values = new ContentValues();
			values.put("type",  tudouwidgetAct.getType());
			values.put("item",  item.getitemId());
			values.put("title",     item.getTitle());
			values.put("summary",   item.getsummary());
			values.put("channel",   item.getchannel());
			values.put("author",   item.getAuthor());
			values.put("url",       item.GetUrl());
			values.put("albumID",  item.GetAlbumId());
			values.put("albumtitle",  item.GetAlbumTitle());
			values.put("totalTime",  item.gettotalTime());
			
			Bitmap bmap = item.getbitmap();
			try{
			 if(bmap != null){
			  ByteArrayOutputStream os  =  new  ByteArrayOutputStream();
			  // The thumbnail is stored as JPEG at quality 50 to keep the blobs small.
			  bmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
		      values.put("bitmap",  os.toByteArray());
			 }
			 m_db.insert("flv_info",  
					 "_id",values);  
			}catch(Exception e){
				// Any failure while writing deletes the whole database file; the next getDataBase
				// call creates a new one.
				RemoveDatabase();
				e.printStackTrace();
			} 
		}
	}

	/**
	 * True only while CurList is the very list that ViewHistory built last.
	 */
	private boolean isViewHistory(){
		return CurList.equals(historyCurList);
	}
	
	/**
	 * Everything must be closed before the file is deleted; the file name matches DB_NAME.
	 */
	private void RemoveDatabase(){
		DbClose();
		File f = getDatabasePath("save_id.db");
		if(f != null)
		  f.delete();
	}
	
	/**
	 * Reads every history row into a new single-page VideoList and makes it both CurList and
	 * historyCurList. Returns false when the table is empty or a read fails, in which case CurList
	 * stays unchanged.
	 */
	private boolean ViewHistory() {
		if(getDataBase(this)) {
			if(historyCursor != null){
				historyCursor.close();
				historyCursor = null;
			}
			//取出查詢到的所有記錄的所有集合
			historyCursor= m_db.query("flv_info",
					null, null, null, null, null, null);
			if(historyCursor != null){
			  final int count = historyCursor.getCount();
			  if(count > 0){
				// A new list, not a slot list, so loaders never write into the history view.
				VideoList vlist = new VideoList();
				historyCursor.moveToFirst();
				try{
				  do{
					final String NOP = "";
					tudouNode node = new tudouNode();
					node.settype(historyCursor.getInt(DBHelper.type_index));
					String tmpStr;
					tmpStr = historyCursor.getString(DBHelper.item_index);
					node.setItemId(tmpStr);
					tmpStr = historyCursor.getString(DBHelper.title_index);
					// Null text columns become empty strings.
					node.setTitle(tmpStr == null ? NOP : tmpStr);
					tmpStr = historyCursor.getString(DBHelper.summary_index);
					node.setSummary(tmpStr == null ? NOP : tmpStr);
					tmpStr = historyCursor.getString(DBHelper.channel_index);
					node.setchannel(tmpStr == null ? NOP : tmpStr);
					tmpStr = historyCursor.getString(DBHelper.author_index);
					node.setAuthor(tmpStr == null ? NOP : tmpStr);
					tmpStr = historyCursor.getString(DBHelper.url_index);
					node.setUrl(tmpStr == null ? NOP : tmpStr);
					node.settotalTime(historyCursor.getInt(DBHelper.totaltime_index));
					
					byte [] bmapdata = historyCursor.getBlob(DBHelper.bitmap_index); 
					if(bmapdata != null && bmapdata.length > 0){
					 Bitmap bmap = BitmapFactory.decodeByteArray(bmapdata , 0, bmapdata.length); 
					 node.setBitmap(bmap);
					}
					
					vlist.addItem(node);
				  }while(historyCursor.moveToNext());
				  // The history always counts as page 1 of 1.
				  if(vlist.size() > 0){
					vlist.settotalPage(1);
					vlist.setCurPage(1);
					vlist.setActPage(1);
					CurList = vlist;
					historyCurList = vlist;
					FillList(CurList);
					mHandler.sendMessage(mHandler
					.obtainMessage(11));
					return true;
				  }
				}catch(Exception e){
					RemoveDatabase();
					e.printStackTrace();
				}
				
			  }
			}
		}
		return false;
	}
	
	/**
	 * Runs on the UI thread. Requests (PART, SEARCH, TUDOU) start loaders; result codes update the
	 * views only when they still concern CurList.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg2 carries the channel that SendWebMessage put into the message.
			case PART:
				ChannelGo(msg.arg2);
				break;
			// Runs only while a keyword is set; the no-content case clears it.
			case SEARCH:
			case TUDOU:
				if(GetWebStu.KeyWord != null)
					SearchGo(GetWebStu.KeyWord);
				break;
			// list content updated
			case 11:
			case 17:
				// Updates for a list that is no longer shown are ignored.
				if (CurList != null && CurList.equals(msg.obj)
						&& adapter != null)
					adapter.notifyDataSetChanged();
				break;
			// close request
			case 15:
				tudouwidgetAct.this.finish();
				break;
			// number of valid videos
			case 19:
				showToast(String.format(
					res.getString(R.string.ValidVideo), msg.arg1));
				break;
			// no web content
			case 16:
				TimerStop();
				// For a failed search the keyword becomes the shown label and is then cleared, so
				// the SEARCH list falls back to the "must search" hint.
				if(CurList != null &&  CurList.Type == SEARCH){		
					GetWebStu.Chanstr = GetWebStu.KeyWord;
					GetWebStu.KeyWord = null;
				}
				TextViewPage.setText(
						GetWebStu.Chanstr + ":" +
						tudouwidgetAct.this.res.getString(R.string.WebNoContext));
				break;
			// web loading finished
			case 18:
			{	
				TimerStop();
				// Buttons are set only when the finished list is the one shown.
				if (CurList != null && CurList.equals(msg.obj))
				{
					changeButtonState(CurList);
				}
					Log.v(TAG, "WEB_FINISH");
			}
				break;
			case ERR_TIMEOUT:
				Log.v(TAG, "TIMER_OUT");
				TimerStop();
				tudouwidgetAct.this.
				  TextViewPage.setText(
				   GetWebStu.Chanstr + ":" +
					tudouwidgetAct.this.res.getString(R.string.MsgNetErr));
				showToast(R.string.MsgNetErr);
				break;
			case START:
				// A width above 0 means GoBtn has been laid out. Until then the poll repeats every
				// 100 ms and returns early.
				if(tudouwidgetAct.this.GoBtn != null && tudouwidgetAct.this.GoBtn.getWidth() > 0){
					tudouwidgetAct.this.GoBtn.requestFocus();
					tudouwidgetAct.this.EditTextKey.setVisibility(View.VISIBLE);
					Log.v(TAG, "START ......... START");
				}else{
					tudouwidgetAct.this.mHandler.sendMessageDelayed(tudouwidgetAct.this.mHandler.obtainMessage(START),100);
					// The removal below is for repeated messages, not for this next poll.
					return;
				}
				break;
			// The progress bar shown by the history button is hidden unless a web load is still
			// running.
			case VIEWHISTORY:
				if(!ViewHistory())
					showToast(res.getString(R.string.history) + ":" + 
						tudouwidgetAct.this.res.getString(R.string.WebNoContext));
				else{
					DisableButtonState();
					SetSearchBt(false);
					TextViewPage.setText(res.getString(R.string.history));
				}
				if(CurList != null && !CurList.Loading)
					ProgressGet.setVisibility(View.INVISIBLE);
				break;
			case GROUP_COLLAPSE:
				CollapseGroup(msg.arg1);
				break;
			default:
				Log.v(TAG, "handleMessage");
				break;
			}
			// After each message, queued messages with the same code are dropped, so bursts of one
			// code collapse into a single run.
			tudouwidgetAct.this.mHandler.removeMessages(msg.what);
		}
	};
	/**
	 * Found lazily on the first initialData call, and its background shows the current source
	 * type.
	 */
	View ImageView_logo;
	/**
	 * Set only by ViewHistory, and isViewHistory compares CurList against it.
	 */
	private VideoList historyCurList = null;
	
}
