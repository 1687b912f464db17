/*
 * Finds .ym works, .mp3 accompaniments and .lrc lyric files on external storage and lets the user
 * record singing over an accompaniment, then packs each recording into a .ym work. A button click
 * goes through createLrcSelectedDialog and then createStartButtonDialog. The name dialog calls
 * addNewRecordFile to start MediaRecorder on a temporary .3gp file, then play() to start the
 * accompaniment. Stopping runs stopRecord, stopAccompaniment and createAppAudio in that order. All
 * steps share the flags isPlaying, isRecording, isRecordList, isAccompanimentList and
 * goingToRecord and the index currentPosition. While lyrics are loaded, a background thread
 * broadcasts every 500 ms during recording, and a receiver moves the lyric view to the
 * accompaniment's position; Handler runnables show tips and close progress dialogs.
 */
package Ye.Activity;

import Ye.Lrc.ParseLrc;
import Ye.Model.Sentence;
import Ye.Parse.AppAudioFile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists .ym works, .mp3 accompaniments and .lrc lyrics found anywhere on external storage, each as
 * parallel name and path lists. currentPosition indexes whichever list isRecordList or
 * isAccompanimentList marks as active.
 */
public class MainActivity extends ListActivity {

	// 应用程序主界面类，包含后台歌词更新线程以及录音、播放的众多处理方法

	private String charsetName;
	/**
	 * Path of the .lrc file last picked in the lyric dialog; CheckButtonListener parses this same
	 * file again when switching between gbk and utf-8.
	 */
	private String currentLrcPath;
	/**
	 * Player for a .ym work. play() creates one only while this is null, and a stop in play(),
	 * RecordFileCompletionListener, RecordFileEndReceiver or onStop releases it and sets it back
	 * to null.
	 */
	private AppAudioFile appAudioFile;
	/**
	 * Non-null from addNewRecordFile until stopRecord or onStop releases it.
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * Plays the accompaniment both for previewing and under a recording; UpdateLrcReceiver reads
	 * its position to sync the lyrics, so it must stay non-null for lyrics to move.
	 */
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private Handler handler;
	private AnimationSet normalButtonAnimation;
	private RecordListAdapter recordListAdapter;
	private Mp3FileListAdapter mp3FileListAdapter;
	/**
	 * The three receivers are created and registered in onCreate and unregistered in onDestroy
	 * only when non-null.
	 */
	private BroadcastReceiver headSetPlugOnReceiver;
	private BroadcastReceiver updateLrcReceiver;
	private BroadcastReceiver recordFileEndReceiver;
	/**
	 * Started at the end of onCreate and never stopped; see UpdateLrcDisplay.
	 */
	private Thread updateLrcThread;
	private ImageButton startButton;
	private ImageButton smallerButton;
	private ImageButton biggerButton;
	private ImageButton forwardButton;
	private ImageButton backwardButton;
	private ImageButton checkButton;
	private ImageButton playButton;
	private ImageButton deleteButton;
	/**
	 * Shown when a recording is stopped and closed by CreatingRecordFile once isCreating is false
	 * again.
	 */
	private ProgressDialog creatingRecordProgressDialog;
	/**
	 * Reassigned on every createStartButtonDialog call, so the save button reads the name field of
	 * the dialog that is currently shown.
	 */
	private EditText fileNameView;

	private RelativeLayout myControlLayout;
	private RelativeLayout myLrcControlLayout;
	private LinearLayout myRecordLayout;
	private ListView myAccompanimentListView;
	private SeekBar accompanimentVolumeSeekBar;
	/**
	 * Trimmed text of the name field, handed to addNewRecordFile.
	 */
	private String newFileName;
	/**
	 * System stream volume at start-up. The seek bar overwrites that stream, so onStop and
	 * onDestroy write this value back.
	 */
	private int saveSystemVolume;
	/**
	 * Custom view added to lrcViewGroup in onCreate; it receives parsed sentences and position
	 * updates.
	 */
	private LrcDisplay lrcDisplay;
	/**
	 * Each search method appends a name and its path together, so index i of a name list always
	 * matches index i of its path list; the adapters and currentPosition depend on this pairing.
	 */
	private List<String> mp3FileNameList;
	private List<String> mp3FilePathList;
	/**
	 * Lyric names keep the .lrc suffix, unlike the other two lists; createLrcSelectedDialog shows
	 * them in list order.
	 */
	private List<String> lrcFileNameList;
	private List<String> lrcFilePathList;
	/**
	 * Backs RecordListAdapter, the ListActivity's own list.
	 */
	private List<String> appAudioFileNameList;
	private List<String> appAudioFilePathList;
	/**
	 * Shown in play() and closed by ParsingRecordFile once isPlaying is true.
	 */
	private ProgressDialog parsingRecordProgressDialog;
	private ViewGroup lrcViewGroup;
	/**
	 * The list click handlers and the stop-record branch always set isRecordList and
	 * isAccompanimentList to opposite values, so at most one is true; both are false until the
	 * first selection.
	 */
	private boolean isRecordList;
	private boolean isAccompanimentList;
	/**
	 * True while either a .ym work or an accompaniment plays, including the accompaniment under a
	 * recording.
	 */
	private boolean isPlaying;
	private boolean isRecording;
	/**
	 * Set just before play() starts the accompaniment for a recording. playAccompaniment then
	 * leaves the play button icon alone and clears the flag, so it suppresses exactly one icon
	 * change.
	 */
	private boolean goingToRecord;
	/**
	 * Set true on the stop-record click and reset at the end of createAppAudio's writing;
	 * CreatingRecordFile polls it.
	 */
	private boolean isCreating;
	/**
	 * Read by the lyric thread and the tip runnable, which do nothing once it is true.
	 */
	private boolean isDestroyed;
	/**
	 * True after a lyric file was parsed for the coming recording. It is cleared by the lyric
	 * dialog's no-lyrics button and after a recording stops.
	 */
	private boolean isLoadLrc;
	/**
	 * Recording mode. In createAppAudio it chooses the header text and whether the accompaniment
	 * bytes are appended.
	 */
	private boolean isHeadSetOn;

	/**
	 * Absolute path of the temporary .3gp file; createAppAudio derives the .ym path from it and
	 * deletes the file afterwards.
	 */
	private String recordingFilePath;
	/**
	 * Set by play() whenever an accompaniment is started or stopped, so it holds the accompaniment
	 * that createAppAudio appends in headset mode.
	 */
	private String recordingAccompanimentFilePath;
	/**
	 * Index into whichever list is active, with -1 meaning nothing selected; play() and the delete
	 * button do nothing at -1.
	 */
	private int currentPosition;
	/**
	 * Bit rate in kbps; addNewRecordFile multiplies it by 1000, so 128 becomes 128000 bits per
	 * second.
	 */
	private int audioBitRate;
	/**
	 * Channel count, 1 or 2, as set by ChannelButtonListener.
	 */
	private int audioChannel;
	/**
	 * Encoder constant passed straight to MediaRecorder.setAudioEncoder.
	 */
	private int audioEncoder;
	/**
	 * Tip texts; showTipsToastRandom picks one array by the current state.
	 */
	private String[] playingRecordsSuggestions;
	private String[] normalSuggestions;
	private String[] recordingWithLrcSuggestions;
	private String[] recordingNoLrcSuggestions;
	/**
	 * Density from the display metrics, handed to LrcDisplay.
	 */
	private float screenDensity;

	// /////////////////////////////////////////////////////////////
	public static final String RecordSuffix = ".3gp";
	/**
	 * Suffix of finished works. The .ym path shares the .3gp path's stem, and list names are file
	 * names with this suffix cut off.
	 */
	public static final String AppAudioSuffix = ".ym";
	public static final String AccompanimentSuffix = ".mp3";
	/**
	 * Folder under the storage root that holds new recordings; clearRedundancy deletes .3gp and
	 * .mp3 files left in it.
	 */
	private static final String SaveDir = "My Records";
	/**
	 * Concatenating with an empty string turns the File into its path string; the three recursive
	 * scans start here.
	 */
	private static final String SDCardRoot = Environment
			.getExternalStorageDirectory() + "";
	/**
	 * Menu item ids. onCreateOptionsMenu adds items with these ids and onMenuItemSelected compares
	 * against them.
	 */
	public static final int BitRateSetting = 0;
	public static final int ChannelSetting = 1;
	public static final int AudioEncoderSetting = 2;
	public static final int RecordModeSetting = 3;

	/**
	 * Sets the defaults before onCreate runs: gbk lyrics, nothing selected, 128 kbps, two channels
	 * and AMR_WB, which the setting dialogs show as the checked options.
	 */
	public MainActivity() {
		charsetName = "gbk";
		this.isRecordList = false;
		this.isAccompanimentList = false;
		this.isPlaying = false;
		this.isRecording = false;
		this.goingToRecord = false;
		this.isCreating = false;
		this.isDestroyed = false;
		this.isLoadLrc = false;
		// -1 is the no-selection marker that play() and the delete button test for.
		this.currentPosition = -1;
		this.audioBitRate = 128;
		this.audioChannel = 2;
		this.audioEncoder = AppConstant.AudioEncoder.AMR_WB;
		this.isHeadSetOn = false;
		// Four tip sets, one each for playing a work, idle, recording with lyrics and recording
		// without lyrics.
		this.playingRecordsSuggestions = new String[] {
				"感觉自己的声音很渺小??试试调节音量吧~~",
				"拍子不对??你可以通过小三角来进行调整噢~~",
				"带上耳机进行k歌,音质会明显提高噢~~" };
		this.normalSuggestions = new String[] {
				"选择伴奏,点击光碟就可以开始录制你的歌曲咯!很简单吧~",
				"对自己的作品不满意??选择作品，再点击又下角的交叉,就能删除咯~",
				"带上耳机进行k歌,音质会明显提高噢~~",
				"怕选错伴奏??选择伴奏,点击下方的三角形就能试听咯~~",
				"想听听自己的作品?选择作品,点击下方的三角形试试吧~~",
				"把伴奏存进SD卡中,就出自动出现在列表中的啦~~" };
		this.recordingWithLrcSuggestions = new String[] {
				"歌词的字太小??按下加号按钮就能把字放大了~!",
				"歌词的字太大??按下减号按钮就能把字缩小了~！",
				"带上耳机进行k歌,音质会明显提高噢~~", "歌词出现乱码??点点中间的交换键~~" };
		this.recordingNoLrcSuggestions = new String[] {
				"没有歌词??试试把Lrc歌词放入SD卡中~~",
				"带上耳机进行k歌,音质会明显提高噢~~" };
	}

	// /////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 应用程序初始化方法，主要初始化一些控件以及变量，初始化一个显示歌词的线程并且开启该线程，线程会一直运行至应用程序退出
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById below can find its views.
		setContentView(R.layout.main);

		// Reads the density from the default display; only LrcDisplay uses it.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenDensity = dm.density;

		this.startButton = (ImageButton) findViewById(R.id.startButton);
		startButton.setOnClickListener(new StartButtonListener());
		this.playButton = (ImageButton) findViewById(R.id.playButton);
		playButton.setOnClickListener(new PlayButtonListener());
		this.deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new DeleteButtonListener());

		// 初始化各个文件列表
		this.appAudioFileNameList = new ArrayList<String>();
		this.appAudioFilePathList = new ArrayList<String>();
		this.mp3FileNameList = new ArrayList<String>();
		this.mp3FilePathList = new ArrayList<String>();
		this.lrcFileNameList = new ArrayList<String>();
		this.lrcFilePathList = new ArrayList<String>();

		// The adapter is attached later by refreshAccompanimentList, so this view must be looked
		// up before that call.
		this.myAccompanimentListView = (ListView) findViewById(R.id.myAccompanimentList);
		myAccompanimentListView
				.setOnItemClickListener(new MyAccompanimentListListener());
		// 给伴奏列表设置监听器

		myAccompanimentListView.getBackground().setAlpha(200);
		// android.R.id.list is the ListActivity's own list, which shows the works through
		// setListAdapter.
		ListView listView = (ListView) this.findViewById(android.R.id.list);
		listView.getBackground().setAlpha(200);

		this.accompanimentVolumeSeekBar = (SeekBar) findViewById(R.id.myVolumeSeekBar);
		accompanimentVolumeSeekBar
				.setOnSeekBarChangeListener(new AccompanimentVolumeSeekBarListener());

		this.myControlLayout = (RelativeLayout) findViewById(R.id.myControlLayout);
		this.myLrcControlLayout = (RelativeLayout) findViewById(R.id.myLrcControlLayout);
		this.myRecordLayout = (LinearLayout) findViewById(R.id.myRecordLayout);

		(this.biggerButton = (ImageButton) findViewById(R.id.biggerButton))
				.setOnClickListener(new BiggerButtonListener());
		(this.smallerButton = (ImageButton) findViewById(R.id.smallerButton))
				.setOnClickListener(new SmallerButtonListener());
		(this.checkButton = (ImageButton) findViewById(R.id.checkButton))
				.setOnClickListener(new CheckButtonListener());
		(this.backwardButton = (ImageButton) findViewById(R.id.backwardButton))
				.setOnClickListener(new BackwardButtonListener());
		(this.forwardButton = (ImageButton) findViewById(R.id.forwardButton))
				.setOnClickListener(new ForwardButtonListener());

		// Holds the lyric view created in code; startup leaves its visibility alone, and the save
		// and stop-record handlers show it and hide it again when lyrics are loaded.
		lrcViewGroup = (ViewGroup) findViewById(R.id.lrcView);
		lrcDisplay = new LrcDisplay(this, this.screenDensity);
		lrcDisplay.setBackgroundResource(android.R.drawable.editbox_background_normal);
		lrcDisplay.getBackground().setAlpha(225);
		lrcViewGroup.addView(lrcDisplay, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		// 刷新各个列表并获取音频管理
		refreshRecordList();
		refreshAccompanimentList();
		refreshLrcFileList();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The seek bar runs from 0 to this maximum and its progress is used directly as the system
		// stream volume.
		int max = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// 保存原音量并设置进度条起始位置
		this.saveSystemVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_SYSTEM);
		accompanimentVolumeSeekBar.setMax(max);
		// setMax and setProgress both fire onProgressChanged, which writes the system volume, so
		// the original volume has to be saved above them first. Example: a maximum of 7 gives a
		// starting position of 7 / 2 + 1 = 4.
		accompanimentVolumeSeekBar.setProgress(max / 2 + 1);

		// 注册耳机插拔动作广播以及歌词更新广播
		registerHeadSetPlugOnReceiver();
		registerUpdateLrcReceiver();
		registerRecordFileEndReceiver();

		// Loaded once and started on each button press by the click listeners.
		this.normalButtonAnimation = (AnimationSet) AnimationUtils
				.loadAnimation(this, R.anim.button_anim);

		// Headset broadcasts are delivered on the main thread only after onCreate returns, so here
		// isHeadSetOn still holds the value set in the constructor.
		if (!this.isHeadSetOn) {
			showRecommendedDialog();
		}

		// 定时信息框
		handler = new Handler();
		handler.postDelayed(new showTipsToastRandom(), 10000);

		// 后台显示歌词线程
		this.updateLrcThread = new Thread(new UpdateLrcDisplay());
		updateLrcThread.start();
	}

	// /////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		// A stopped or non-work playback keeps the seek and control buttons hidden; they show only
		// while a .ym work plays.
		super.onResume();

		// 应用程序回到前台时需要重新设定控制区域是否可见
		if (!this.isPlaying) {
			myControlLayout.setVisibility(View.GONE);
		} else if (this.isRecordList) {
			myControlLayout.setVisibility(View.VISIBLE);
		}
	}

	// /////////////////////////////////////////////////////////////
	@Override
	protected void onStop() {
		// 停止时释放成员变量的资源，并结束进程
		super.onStop();

		// 停止放音与录音
		if (this.isRecording) {
			stopRecord();
			stopAccompaniment();
			createAppAudio();
		}
		// Already null after a recording was finished above, because stopAccompaniment released
		// it.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Already null after a recording was finished above, because stopRecord released it.
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
		}

		// Stops a .ym work that is still playing.
		if (appAudioFile != null) {
			appAudioFile.stop();
			appAudioFile.release();
			appAudioFile = null;
		}

		// onDestroy is not reached after System.exit, so the system volume is restored here too
		this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
				this.saveSystemVolume,
				AudioManager.FLAG_PLAY_SOUND);

		// Ends the whole process on every stop, so onDestroy's cleanup is not reached on this path.
		// Anything that must happen on leaving has to be done above this line.
		System.exit(0);
	}

	// /////////////////////////////////////////////////////////////
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 重写列表项点击事件
		super.onListItemClick(l, v, position, id);
		// Clicks are ignored while anything plays, so the selection cannot change under the
		// player.
		if (!this.isPlaying) {
			if (!this.isRecordList) {
				// Switching from the accompaniment list resizes the record area to weight 1.7 and
				// clears the accompaniment highlight.
				this.myRecordLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1.7f));
				this.isRecordList = true;

				this.mp3FileListAdapter.setSelectedItemPosition(-1);
				this.mp3FileListAdapter.notifyDataSetInvalidated();
			}
			this.isAccompanimentList = false;

			// currentPosition now indexes appAudioFilePathList.
			this.currentPosition = position;
			this.recordListAdapter.setSelectedItemPosition(position);
			this.recordListAdapter.notifyDataSetInvalidated();
		}
	}

	// /////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 重写菜单键，在主界面中定义有关录音的选项
		menu.add(0, BitRateSetting, 0, "设置采样率");
		menu.add(0, ChannelSetting, 1, "设置声道数");
		menu.add(0, AudioEncoderSetting, 2, "设置编码");
		menu.add(0, RecordModeSetting, 3, "设置录音模式");
		return super.onCreateOptionsMenu(menu);
	}

	// /////////////////////////////////////////////////////////////
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// 菜单项选择处理
		if (item.getItemId() == BitRateSetting) {
			this.createBitRateSettingDialog().show();
		} else if (item.getItemId() == ChannelSetting) {
			this.createChannelSettingDialog().show();
		} else if (item.getItemId() == AudioEncoderSetting) {
			this.createEncoderSettingDialog().show();
		} else if (item.getItemId() == RecordModeSetting) {
			this.createRecordModeSettingDialog().show();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	// /////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy() {
		// Receivers are unregistered only if they were created, since unregistering one that was
		// never registered throws.
		super.onDestroy();

		// 取消注册广播接收器，需要事先保证广播已经被注册好
		if (headSetPlugOnReceiver != null) {
			this.unregisterReceiver(headSetPlugOnReceiver);
		}
		if (updateLrcReceiver != null) {
			this.unregisterReceiver(updateLrcReceiver);
		}
		if (recordFileEndReceiver != null) {
			this.unregisterReceiver(recordFileEndReceiver);
		}

		// 系统关闭的时候对部分变量进行恢复处理
		this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
				this.saveSystemVolume,
				AudioManager.FLAG_PLAY_SOUND);
		// Removes leftover .3gp and .mp3 files from the save folder.
		this.clearRedundancy();

		// 标记应用程序关闭
		this.isDestroyed = true;
	}

	// /////////////////////////////////////////////////////////////
	private void showRecommendedDialog() {
		// 显示使用教程的对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogContent = LayoutInflater.from(this).inflate(
				R.layout.recommand_dialog_content, null);
		builder.setView(dialogContent);
		builder.setNeutralButton("我知道了", null);

		// 显示提示对话框
		builder.create().show();
	}

	// /////////////////////////////////////////////////////////////
	private void refreshRecordList() {
		// 刷新作品列表
		if (!this.appAudioFileNameList.isEmpty()) {
			this.appAudioFileNameList.clear();
			this.appAudioFilePathList.clear();
		}
		searchAppAudioFile(SDCardRoot);

		// The adapter is created once; later refreshes only tell it the data changed.
		if (recordListAdapter == null) {
			recordListAdapter = new RecordListAdapter();
			setListAdapter(recordListAdapter);
		} else {
			recordListAdapter.notifyDataSetChanged();
		}
	}

	// /////////////////////////////////////////////////////////////
	private void refreshAccompanimentList() {
		// 伴奏列表的刷新
		if (!this.mp3FileNameList.isEmpty()) {
			this.mp3FileNameList.clear();
			this.mp3FilePathList.clear();
		}
		searchMp3File(SDCardRoot);

		if (this.mp3FileListAdapter == null) {
			mp3FileListAdapter = new Mp3FileListAdapter();
			myAccompanimentListView.setAdapter(mp3FileListAdapter);
		} else {
			mp3FileListAdapter.notifyDataSetChanged();
		}
	}

	// /////////////////////////////////////////////////////////////
	private void searchAppAudioFile(String path) {
		// 递归搜索作品(.ym)文件
		File f = new File(path);
		if (f.isDirectory()) {
			File[] fileList = f.listFiles();
			// null for a folder that can't be listed, which is skipped
			if (fileList == null) {
				return;
			}
			for (File file : fileList) {
				if (file.isDirectory()) {
					// The .android_secure folder is skipped during the recursion.
					if (!file.getName().equals(".android_secure")) {
						searchAppAudioFile(file.getPath());
					}
				} else {
					if (file.getName().trim().endsWith(AppAudioSuffix)) {
						// Cuts off the suffix for display; for example "song.ym" has length 7,
						// minus 3 gives "song".
						String fileName = file.getName().substring(
								0,
								file.getName().length() - AppAudioSuffix.length());
						appAudioFileNameList.add(fileName);
						appAudioFilePathList.add(file.getAbsolutePath());
					}
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////////
	private void searchMp3File(String path) {
		// 递归查找Mp3文件
		File f = new File(path);
		if (f.isDirectory()) {
			File[] fileList = f.listFiles();
			// null for a folder that can't be listed, which is skipped
			if (fileList == null) {
				return;
			}
			for (File file : fileList) {
				if (file.isDirectory()) {
					if (!file.getName().equals(".android_secure")) {
						searchMp3File(file.getPath());
					}
				} else {
					if (file.getName().trim().endsWith(AccompanimentSuffix)) {
						// For example "track.mp3" has length 9, minus 4 gives "track".
						String fileName = file.getName().substring(
								0,
								file.getName().length() - AccompanimentSuffix.length());
						this.mp3FileNameList.add(fileName);
						this.mp3FilePathList.add(file.getAbsolutePath());
					}
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////////
	private int addNewRecordFile(String fileName) {
		// 开始录制作品
		String savePath = SDCardRoot + File.separator + SaveDir;
		File file = new File(savePath);
		// mkdir creates only this last folder level under the storage root.
		if (!file.exists()) {
			file.mkdir();
		}

		File recordFile = new File(savePath + File.separator + fileName
				+ RecordSuffix);
		// Both the temporary .3gp and the finished .ym are checked, so a new recording never
		// reuses the name of an existing work.
		if (recordFile.exists() || new File(savePath + File.separator + fileName
				+ AppAudioSuffix).exists()) {
			// 该作品已存在，需要重新指定名字
			return -1;
		}

		// Checked after the duplicate test, so a short existing name yields -1. "ab" (2
		// characters) returns 0, while "abc" passes.
		if (fileName.length() <= 2) {
			return 0;
		}

		try {
			File outputFile = new File(savePath + File.separator + fileName
					+ RecordSuffix);
			// MediaRecorder needs this order: source, output format, encoder and its settings,
			// output file, prepare, then start.
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(this.audioEncoder);
			// Converts kbps to bits per second; 48 gives 48000, 256 gives 256000.
			mediaRecorder.setAudioEncodingBitRate(this.audioBitRate * 1000);
			mediaRecorder.setAudioChannels(this.audioChannel);

			mediaRecorder.setOutputFile(outputFile.getAbsolutePath());

			mediaRecorder.prepare();
			mediaRecorder.start();

			// Set only after start() returns, so createAppAudio works on a file the recorder was
			// writing.
			this.recordingFilePath = outputFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 1;
	}

	// /////////////////////////////////////////////////////////////
	private void play() {
		// 播放的方法
		if (!this.isRecording && this.currentPosition != -1) {
			if (this.isRecordList) {
				String path = this.appAudioFilePathList.get(this.currentPosition);
				// Toggles: a first call starts the selected work, a second call stops and releases
				// it.
				if (!this.isPlaying) {
					// 播放开始前弹出提示框
					if (appAudioFile == null) {
						// The posted runnable runs after play() returns on the main thread, so the
						// dialog field is assigned before the runnable reads it.
						handler.post(new ParsingRecordFile());
						parsingRecordProgressDialog = ProgressDialog.show(
								MainActivity.this,
								null, "解码中..");
						// prepare is called before start, and the completion listener is set
						// before start.
						appAudioFile = new AppAudioFile(path);
						appAudioFile.prepare();
						appAudioFile
								.setOnCompletionListener(new RecordFileCompletionListener());

						appAudioFile.start();

						// Set before returning, so ParsingRecordFile sees it on its first run.
						this.isPlaying = true;
						this.playButton.setImageResource(R.drawable.stop_play);
					}
				} else {
					if (appAudioFile != null) {
						appAudioFile.stop();
						appAudioFile.release();
						appAudioFile = null;
						this.isPlaying = false;
						this.playButton.setImageResource(R.drawable.play);
					}
				}
			} else {
				// Accompaniment branch: toggles preview, or starts the accompaniment under a new
				// recording.
				if (this.isAccompanimentList) {
					String path = this.mp3FilePathList.get(this.currentPosition);
					// Remembered here because createAppAudio appends this file in headset mode.
					this.recordingAccompanimentFilePath = path;
					if (this.isPlaying) {
						if (mediaPlayer != null) {
							stopAccompaniment();
						}
					} else {
						playAccompaniment(path);
					}
				}
			}
		}

		// 改变控制区域所在布局是否可见
		if (this.isPlaying && this.isRecordList) {
			myControlLayout.setVisibility(View.VISIBLE);
		} else {
			myControlLayout.setVisibility(View.GONE);
		}
	}

	// /////////////////////////////////////////////////////////////
	private void stopRecord() {
		// Stopping before release finalizes the .3gp file that createAppAudio then reads.
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	// /////////////////////////////////////////////////////////////
	private void stopAccompaniment() {
		// isPlaying is cleared only when a player existed.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			this.isPlaying = false;
		}
		// When a recording is starting the icon stays as is and the flag is used up; otherwise the
		// button shows play again.
		if (!this.goingToRecord) {
			playButton.setImageResource(R.drawable.play);
		} else {
			this.goingToRecord = false;
		}
	}

	// /////////////////////////////////////////////////////////////
	private void createAppAudio() {
		// 合成自定义格式作品：头部写入录音模式标记，随后写入录音长度与录音数据，耳机模式下再追加伴奏
		if (recordingFilePath == null) {
			return;
		}
		// Swaps the suffix: "song.3gp" becomes "song.ym" in the same folder.
		String appAudioPath = recordingFilePath.substring(0,
				recordingFilePath.length() - RecordSuffix.length())
				+ AppAudioSuffix;
		try {
			RandomAccessFile randomAccessAppAudioFile = new RandomAccessFile(
					appAudioPath, "rw");
			// "true " ends with a space, so both headers are 5 bytes and the length field always
			// starts at offset 5.
			if (this.isHeadSetOn) {
				randomAccessAppAudioFile.seek(0);
				byte[] tempDatas = "true ".getBytes();
				randomAccessAppAudioFile.write(tempDatas);
			} else {
				randomAccessAppAudioFile.seek(0);
				byte[] headerDatas = "false".getBytes();
				randomAccessAppAudioFile.write(headerDatas);
			}

			// 在作品的末尾写入录音部分的所占的字节数
			RandomAccessFile randomAccessRecordingFile = new RandomAccessFile(
					this.recordingFilePath, "r");
			// Length of the finished .3gp, which a reader needs to tell where the recording ends
			// and the accompaniment begins.
			long length = randomAccessRecordingFile.length();
			// addNewRecordFile refused names with an existing .ym, so this file starts empty and
			// the long lands right after the header.
			randomAccessAppAudioFile.seek(randomAccessAppAudioFile.length());
			randomAccessAppAudioFile.writeLong(length);

			// 按块写入刚才录制的文件
			randomAccessRecordingFile.seek(0);
			int datasLength;
			// Copies in 1024-byte chunks; the last read can return fewer bytes, so only
			// datasLength bytes are written each time.
			byte[] tempDatas = new byte[1024];
			while ((datasLength = randomAccessRecordingFile.read(tempDatas)) != -1) {
				randomAccessAppAudioFile
						.seek(randomAccessAppAudioFile.length());
				randomAccessAppAudioFile.write(tempDatas, 0, datasLength);
			}
			randomAccessRecordingFile.close();

			// 向自定义格式中写入伴奏部分
			if (this.isHeadSetOn) {
				RandomAccessFile randomAccessAccompanimentFile = new RandomAccessFile(
						this.recordingAccompanimentFilePath, "r");
				randomAccessAccompanimentFile.seek(0);
				while ((datasLength = randomAccessAccompanimentFile
						.read(tempDatas)) != -1) {
					randomAccessAppAudioFile.seek(randomAccessAppAudioFile
							.length());
					randomAccessAppAudioFile.write(tempDatas, 0, datasLength);
				}
				randomAccessAccompanimentFile.close();
			}

			randomAccessAppAudioFile.close();

			// 写入完毕后删除中间作品
			File recordingFile = new File(this.recordingFilePath);
			recordingFile.delete();

			// Releases CreatingRecordFile, which then closes the progress dialog on its next run.
			this.isCreating = false;
			Toast toast = new Toast(this);
			toast.setDuration(Toast.LENGTH_LONG);
			View toastContent = LayoutInflater.from(this).inflate(
					R.layout.toast_content, null);
			TextView toastText = (TextView) toastContent
					.findViewById(R.id.toastText);
			toastText.setText(R.string.create_over);
			toast.setView(toastContent);
			toast.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// /////////////////////////////////////////////////////////////
	private void playAccompaniment(String path) {
		// Creates a player only when none exists, so a second call while one plays does nothing.
		if (mediaPlayer == null) {
			// MediaPlayer.create returns a player that is already prepared, so start can follow at
			// once.
			mediaPlayer = MediaPlayer.create(this, Uri.parse("file://" + path));
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayerCompletionListener());
			// isPlaying now blocks list clicks and the start button's idle branch until the
			// accompaniment stops.
			this.isPlaying = true;
			if (!this.goingToRecord) {
				playButton.setImageResource(R.drawable.stop_play);
			} else {
				this.goingToRecord = false;
			}
		}
	}

	// /////////////////////////////////////////////////////////////
	private AlertDialog createStartButtonDialog() {
		// The positive button reads the name, tries to start recording and reports the result of
		// addNewRecordFile.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_menu_save);
		builder.setTitle("为你的作品起个名吧");

		View dialogContent = LayoutInflater.from(this).inflate(
				R.layout.new_amrfile_dialog_content, null);
		// Kept in a field so the save listener can read the text after the dialog is built.
		fileNameView = (EditText) dialogContent.findViewById(R.id.fileName);
		builder.setView(dialogContent);

		// 对话框上的确认取消事件监听器，需要进行判断名字
		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				newFileName = fileNameView.getText().toString().trim();
				int result = MainActivity.this.addNewRecordFile(newFileName);
				dialog.dismiss();
				// Result 1 means the recorder is running: the accompaniment is started next and
				// the UI switches to recording.
				if (result == 1) {
					// goingToRecord makes playAccompaniment leave the icon alone. play() must run
					// before isRecording is set, because play() ignores every call while
					// isRecording is true.
					goingToRecord = true;
					MainActivity.this.play();

					isRecording = true;
					startButton.setImageResource(R.drawable.stop_record);

					// Builds the summary toast; for example 128, 2 and AMR_WB in speaker mode read
					// "128kbps", stereo, "AMR_WB".
					String bitRateInfo = audioBitRate + "kbps";
					String channelInfo = null;
					if (audioChannel == 1) {
						channelInfo = "单声道";
					} else if (audioChannel == 2) {
						channelInfo = "立体音";
					}
					String encoderInfo = null;
					if (audioEncoder == AppConstant.AudioEncoder.AMR_NB) {
						encoderInfo = "AMR_NB";
					} else if (audioEncoder == AppConstant.AudioEncoder.AMR_WB) {
						encoderInfo = "AMR_WB";
					} else if (audioEncoder == AppConstant.AudioEncoder.AAC) {
						encoderInfo = "ACC";
					}
					String recordModeInfo = null;
					if (isHeadSetOn) {
						recordModeInfo = "耳机模式";
					} else {
						recordModeInfo = "扬声器模式";
					}

					String toastMessage = "编码率:" + bitRateInfo + " 声道:" + channelInfo + " 编码:"
							+ encoderInfo + " 录音模式:" + recordModeInfo;
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(toastMessage);
					toast.setView(toastContent);
					toast.show();

					// 如果之前已经加载过歌词就在录制过程中显示
					if (isLoadLrc) {
						myRecordLayout
								.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT,
										0.8f));
						lrcViewGroup.setVisibility(View.VISIBLE);
						myLrcControlLayout.setVisibility(View.VISIBLE);
					}
				} else if (result == -1) {
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(R.string.nameSame);
					toast.setView(toastContent);
					toast.show();
				} else if (result == 0) {
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(R.string.nameLength);
					toast.setView(toastContent);
					toast.show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	// /////////////////////////////////////////////////////////////
	private AlertDialog createBitRateSettingDialog() {
		// 设置对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogContent = LayoutInflater.from(this).inflate(
				R.layout.bitrate_setting_dialog_content, null);

		RadioButton lowBitrateButton = (RadioButton) dialogContent
				.findViewById(R.id.lowBitRate);
		lowBitrateButton.setOnClickListener(new BitRateButtonListener());
		RadioButton mediumRadioButton = (RadioButton) dialogContent
				.findViewById(R.id.mediumBitRate);
		mediumRadioButton.setOnClickListener(new BitRateButtonListener());
		RadioButton highRadioButton = (RadioButton) dialogContent
				.findViewById(R.id.highBitRate);
		highRadioButton.setOnClickListener(new BitRateButtonListener());
		// Checks the option matching the current rate, 48, 128 or 256 kbps; any other value leaves
		// none checked.
		if (this.audioBitRate == 48) {
			lowBitrateButton.setChecked(true);
		} else if (this.audioBitRate == 128) {
			mediumRadioButton.setChecked(true);
		} else if (this.audioBitRate == 256) {
			highRadioButton.setChecked(true);
		}
		builder.setView(dialogContent);

		return builder.create();
	}

	// /////////////////////////////////////////////////////////////
	private AlertDialog createChannelSettingDialog() {
		// 设置对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Same pattern for the channel count, 1 or 2.
		View dialogContent = LayoutInflater.from(this).inflate(
				R.layout.channel_setting_dialog_content, null);

		RadioButton channel_1_Button = (RadioButton) dialogContent
				.findViewById(R.id.channel_1);
		channel_1_Button.setOnClickListener(new ChannelButtonListener());
		RadioButton channel_2_Button = (RadioButton) dialogContent
				.findViewById(R.id.channel_2);
		channel_2_Button.setOnClickListener(new ChannelButtonListener());
		if (this.audioChannel == 1) {
			channel_1_Button.setChecked(true);
		} else if (this.audioChannel == 2) {
			channel_2_Button.setChecked(true);
		}
		builder.setView(dialogContent);

		return builder.create();
	}

	// /////////////////////////////////////////////////////////////
	private AlertDialog createEncoderSettingDialog() {
		// 设置对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Same pattern for the three encoder constants.
		View dialogContent = LayoutInflater.from(this).inflate(
				R.layout.encoder_setting_dialog_content, null);

		RadioButton encoderAMR_NB_Button = (RadioButton) dialogContent
				.findViewById(R.id.encoderAMR_NB);
		encoderAMR_NB_Button.setOnClickListener(new EncoderButtonListener());
		RadioButton encoderAMR_WB_Button = (RadioButton) dialogContent
				.findViewById(R.id.encoderAMR_WB);
		encoderAMR_WB_Button.setOnClickListener(new EncoderButtonListener());
		RadioButton encoderAACButton = (RadioButton) dialogContent
				.findViewById(R.id.encoderACC);
		encoderAACButton.setOnClickListener(new EncoderButtonListener());

		if (this.audioEncoder == AppConstant.AudioEncoder.AMR_NB) {
			encoderAMR_NB_Button.setChecked(true);
		} else if (this.audioEncoder == AppConstant.AudioEncoder.AMR_WB) {
			encoderAMR_WB_Button.setChecked(true);
		} else if (this.audioEncoder == AppConstant.AudioEncoder.AAC) {
			encoderAACButton.setChecked(true);
		}
		builder.setView(dialogContent);

		return builder.create();
	}

	// /////////////////////////////////////////////////////////////
	private AlertDialog createRecordModeSettingDialog() {
		// 设置对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The option that does not match isHeadSetOn is disabled, so only the current mode can be
		// clicked; headset broadcasts are what change it.
		View dialogContent = LayoutInflater.from(this).inflate(
				R.layout.record_mode_setting_dialog_content, null);

		RadioButton loudSpeakModeButton = (RadioButton) dialogContent
				.findViewById(R.id.loudSpeaker_mode);
		loudSpeakModeButton.setOnClickListener(new RecordModeButtonListener());
		RadioButton headSetModeButton = (RadioButton) dialogContent
				.findViewById(R.id.headset_mode);
		headSetModeButton.setOnClickListener(new RecordModeButtonListener());
		if (this.isHeadSetOn) {
			headSetModeButton.setChecked(true);
			loudSpeakModeButton.setEnabled(false);
		} else {
			loudSpeakModeButton.setChecked(true);
			headSetModeButton.setEnabled(false);
		}
		builder.setView(dialogContent);

		return builder.create();
	}

	// /////////////////////////////////////////////////////////////
	private AlertDialog createLrcSelectedDialog() {
		// Copies the lyric names into an array for setItems; the clicked index maps back into
		// lrcFilePathList.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择歌词:");

		String[] lrcNames = new String[lrcFileNameList.size()];
		for (int i = 0; i < lrcFileNameList.size(); i++) {
			lrcNames[i] = lrcFileNameList.get(i);
		}
		builder.setItems(lrcNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Saved so CheckButtonListener can parse the same file again in the other charset.
				currentLrcPath = lrcFilePathList.get(which);
				try {
					File lrcFile = new File(currentLrcPath);
					FileInputStream inputStream = new FileInputStream(lrcFile);
					// Parses with the current charsetName, gbk by default.
					List<Sentence> sentenceList = ParseLrc.parseLrc(
							inputStream, charsetName);
					lrcDisplay.setSentenceList(sentenceList);
					// Set only after a successful parse; a missing file leaves isLoadLrc
					// unchanged.
					isLoadLrc = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();

				// 弹出开始录制对话框
				AlertDialog newRecordDialog = createStartButtonDialog();
				newRecordDialog.show();
			}
		});
		// The negative button records without lyrics.
		builder.setNegativeButton("没有", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isLoadLrc = false;

				// 弹出开始录制对话框
				AlertDialog newRecordDialog = createStartButtonDialog();
				newRecordDialog.show();
			}
		});
		return builder.create();
	}

	// /////////////////////////////////////////////////////////////
	private void registerHeadSetPlugOnReceiver() {
		// 注册耳机插拔事件广播接收器
		if (this.headSetPlugOnReceiver == null) {
			this.headSetPlugOnReceiver = new IsHeadSetPlugOnReceiver();
		}
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.HEADSET_PLUG");
		this.registerReceiver(headSetPlugOnReceiver, intentFilter);
	}

	// /////////////////////////////////////////////////////////////
	private void registerUpdateLrcReceiver() {
		// Listens for the lyric update broadcasts that UpdateLrcDisplay sends.
		if (updateLrcReceiver == null) {
			updateLrcReceiver = new UpdateLrcReceiver();
		}
		IntentFilter intentFilter = new IntentFilter(
				AppConstant.BroadCastAction.UPDATE_LRC_ACTION);
		this.registerReceiver(updateLrcReceiver, intentFilter);
	}

	// /////////////////////////////////////////////////////////////
	private void registerRecordFileEndReceiver() {
		// Listens for RECORD_FILE_END_ACTION; this file never sends it.
		if (recordFileEndReceiver == null) {
			recordFileEndReceiver = new RecordFileEndReceiver();
		}
		IntentFilter intentFilter = new IntentFilter(
				AppConstant.BroadCastAction.RECORD_FILE_END_ACTION);
		this.registerReceiver(recordFileEndReceiver, intentFilter);
	}

	// /////////////////////////////////////////////////////////////
	private void clearRedundancy() {
		// 主程序退出时删除未用的所有录制或伴奏作品
		File file = new File(SDCardRoot + File.separator + SaveDir);
		if (file.isDirectory()) {
			// listFiles is called only after isDirectory returned true for the save folder.
			File[] fileList = file.listFiles();
			for (File f : fileList) {
				if (f.getName().endsWith(RecordSuffix)) {
					f.delete();
				} else if (f.getName().endsWith(AccompanimentSuffix)) {
					f.delete();
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////////
	private void refreshLrcFileList() {
		// The lyric lists are cleared separately, unlike the other two refreshes, and no adapter
		// is involved because createLrcSelectedDialog reads them directly.
		if (!this.lrcFileNameList.isEmpty()) {
			this.lrcFileNameList.clear();
		}
		if (!this.lrcFilePathList.isEmpty()) {
			this.lrcFilePathList.clear();
		}
		this.searchLrcFile(SDCardRoot);
	}

	// /////////////////////////////////////////////////////////////
	private void searchLrcFile(String path) {
		// 递归查找Lrc文件
		File f = new File(path);
		if (f.isDirectory()) {
			File[] fileList = f.listFiles();
			// null for a folder that can't be listed, which is skipped
			if (fileList == null) {
				return;
			}
			for (File file : fileList) {
				if (file.isDirectory()) {
					if (!file.getName().equals(".android_secure")) {
						searchLrcFile(file.getPath());
					}
				} else {
					// The isFile test excludes other non-directory entries, and the full name
					// including .lrc is stored.
					if (file.isFile() && file.getName().endsWith(".lrc")) {
						this.lrcFileNameList.add(file.getName());
						this.lrcFilePathList.add(file.getAbsolutePath());
					}
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////////

	class BitRateButtonListener implements View.OnClickListener {

		/**
		 * Matches the radio text against string resources; text matching none leaves audioBitRate
		 * unchanged.
		 */
		public void onClick(View v) {
			RadioButton radioButton = (RadioButton) v;
			String info = radioButton.getText().toString();
			if (info.equals(MainActivity.this.getResources().getString(
					R.string.lowBitRate))) {
				// Low, medium and high map to 48, 128 and 256 kbps, the same values the dialog
				// checks against.
				audioBitRate = 48;
			} else if (info.equals(MainActivity.this.getResources().getString(
					R.string.mediumBitRate))) {
				audioBitRate = 128;
			} else if (info.equals(MainActivity.this.getResources().getString(
					R.string.highBitRate))) {
				audioBitRate = 256;
			}
		}

	}

	class ChannelButtonListener implements View.OnClickListener {

		/**
		 * Text matching neither channel string leaves audioChannel unchanged.
		 */
		public void onClick(View v) {
			RadioButton radioButton = (RadioButton) v;
			String info = radioButton.getText().toString();
			if (info.equals(MainActivity.this.getResources().getString(
					R.string.channel_1))) {
				audioChannel = 1;
			} else if (info.equals(MainActivity.this.getResources().getString(
					R.string.channel_2))) {
				audioChannel = 2;
			}
		}

	}

	class EncoderButtonListener implements View.OnClickListener {

		/**
		 * Maps each radio label to an encoder constant; this encoder is used by the next
		 * addNewRecordFile call.
		 */
		public void onClick(View v) {
			RadioButton radioButton = (RadioButton) v;
			String info = radioButton.getText().toString();
			if (info.equals(MainActivity.this.getResources().getString(
					R.string.encoder_amr_nb))) {
				audioEncoder = AppConstant.AudioEncoder.AMR_NB;
			} else if (info.equals(MainActivity.this.getResources().getString(
					R.string.encoder_amr_wb))) {
				audioEncoder = AppConstant.AudioEncoder.AMR_WB;
			} else if (info.equals(MainActivity.this.getResources().getString(
					R.string.encoder_acc))) {
				audioEncoder = AppConstant.AudioEncoder.AAC;
			}
		}

	}

	class RecordModeButtonListener implements View.OnClickListener {

		/**
		 * The label is trimmed before comparing. This only changes isHeadSetOn, which
		 * createAppAudio reads when packing the work.
		 */
		public void onClick(View v) {
			RadioButton radioButton = (RadioButton) v;
			String info = radioButton.getText().toString().trim();
			if (info.equals(MainActivity.this.getResources().getString(
					R.string.loudSpeaker_mode))) {
				isHeadSetOn = false;
			} else if (info.equals(MainActivity.this.getResources().getString(
					R.string.headset_mode))) {
				isHeadSetOn = true;
			}
		}

	}

	class StartButtonListener implements View.OnClickListener {

		/**
		 * Three cases: idle starts the lyric and name dialogs, recording stops and packs the work,
		 * and playing without recording does nothing.
		 */
		public void onClick(View v) {
			// 开始录制或者停止录制按扭的点击事件
			v.startAnimation(normalButtonAnimation);
			if (!isRecording && !isPlaying) {
				// Recording needs a selected accompaniment list; otherwise a toast says none is
				// chosen.
				if (isAccompanimentList) {
					AlertDialog selectedDialog = createLrcSelectedDialog();
					selectedDialog.show();
				} else {
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(R.string.no_accompaniment);
					toast.setView(toastContent);
					toast.show();
				}
			} else if (isRecording) {

				// 弹出作品制作进度框
				isCreating = true;
				creatingRecordProgressDialog = ProgressDialog.show(
						MainActivity.this,
						null,
						"制作中...");
				handler.post(new CreatingRecordFile());

				// Order matters: the recorder is finalized first so the .3gp is complete, then the
				// accompaniment stops, then both are packed.
				stopRecord();
				stopAccompaniment();
				createAppAudio();
				isRecording = false;

				// 刷新列表，并且取消前面对列表的选择状态
				isRecordList = true;
				isAccompanimentList = false;
				currentPosition = -1;
				mp3FileListAdapter.setSelectedItemPosition(currentPosition);
				mp3FileListAdapter.notifyDataSetInvalidated();

				startButton.setImageResource(R.drawable.record);
				// Rescans storage so the new .ym work appears in the list.
				refreshRecordList();
				myRecordLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT, 1.5f));
				// 如果已经加载了歌词文件，那么重置
				if (isLoadLrc) {
					lrcViewGroup.setVisibility(View.GONE);
					myLrcControlLayout.setVisibility(View.GONE);
					isLoadLrc = false;
				}
			}
		}

	}

	class AccompanimentVolumeSeekBarListener implements
			SeekBar.OnSeekBarChangeListener {

		/**
		 * Progress is used directly as the system stream volume, in the range 0 to the maximum set
		 * in onCreate.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 拖动进度条时调整音量
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress,
					AudioManager.FLAG_PLAY_SOUND);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	class DeleteButtonListener implements View.OnClickListener {
		// 删除文件的点击事件
		public void onClick(View v) {
			// Acts only when idle with something selected; only works can be deleted.
			v.startAnimation(normalButtonAnimation);
			if (!isPlaying && !isRecording && currentPosition != -1) {
				if (isRecordList) {
					String path = appAudioFilePathList.get(currentPosition);
					// Reset before the refresh because deleting shifts the list indices.
					currentPosition = -1;
					File file = new File(path);
					file.delete();
					refreshRecordList();
					// The accompaniment list is rescanned as well as the works list.
					refreshAccompanimentList();

					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(R.string.delete);
					toast.setView(toastContent);
					toast.show();
				} else {
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(R.string.delete_failed);
					toast.setView(toastContent);
					toast.show();
				}
			}
		}
	}

	class PlayButtonListener implements View.OnClickListener {

		/**
		 * All play and stop logic lives in play().
		 */
		public void onClick(View v) {
			v.startAnimation(normalButtonAnimation);
			MainActivity.this.play();
		}

	}

	class MyAccompanimentListListener implements
			AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks are ignored while playing or recording, so the accompaniment under a
			// recording cannot change.
			if (!isPlaying && !isRecording) {
				// Switching from the works list clears its highlight and gives the record area
				// weight 5.6.
				if (!isAccompanimentList) {
					isRecordList = false;
					isAccompanimentList = true;
					myRecordLayout
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT,
									5.6f));
					recordListAdapter.setSelectedItemPosition(-1);
					recordListAdapter.notifyDataSetInvalidated();
				}
				currentPosition = position;
				mp3FileListAdapter.setSelectedItemPosition(currentPosition);
				mp3FileListAdapter.notifyDataSetInvalidated();
			}
		}

	}

	class UpdateLrcReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread. MediaPlayer positions are in milliseconds, so the lyric index
		 * follows the accompaniment's playback time.
		 */
		public void onReceive(Context context, Intent intent) {
			if (mediaPlayer != null) {
				int playerPosition = mediaPlayer.getCurrentPosition();
				lrcDisplay.updateLrcIndex(playerPosition);
				lrcDisplay.invalidate();
			}
		}

	}

	class UpdateLrcDisplay implements Runnable {

		/**
		 * Waits 5 s after start-up, then loops for the life of the process.
		 */
		public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (true) {
				if (!isDestroyed) {
					// With lyrics loaded it broadcasts every 500 ms, but only while recording with
					// the accompaniment player present.
					if (isLoadLrc) {
						if (isRecording && mediaPlayer != null) {
							Intent intent = new Intent();
							intent.setAction(AppConstant.BroadCastAction.UPDATE_LRC_ACTION);
							MainActivity.this.sendBroadcast(intent);

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						// Without lyrics the display index is reset to -1 every 2 s.
						if (lrcDisplay != null) {
							lrcDisplay.setCurrentLrcIndex(-1);
						}
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	class MediaPlayerCompletionListener implements
			MediaPlayer.OnCompletionListener {

		/**
		 * At the end of the accompaniment the player is released and the button shows play again.
		 */
		public void onCompletion(MediaPlayer mp) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				isPlaying = false;
				playButton.setImageResource(R.drawable.play);
			}
		}
	}

	class BackwardButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			v.startAnimation(normalButtonAnimation);
			// Only acts while a .ym work plays from the works list.
			if (isPlaying && isRecordList && appAudioFile != null) {
				appAudioFile.backward(300);
			}
		}
	}

	class ForwardButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			v.startAnimation(normalButtonAnimation);
			// Same guard as the backward button.
			if (isPlaying && isRecordList && appAudioFile != null) {
				appAudioFile.forward(300);
			}
		}

	}

	class BiggerButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			v.startAnimation(normalButtonAnimation);
			// Size changes apply only while lyrics are loaded.
			if (MainActivity.this.isLoadLrc) {
				MainActivity.this.lrcDisplay.big();
			}
		}
	}

	class SmallerButtonListener implements View.OnClickListener {

		public void onClick(View v) {
			v.startAnimation(normalButtonAnimation);
			if (MainActivity.this.isLoadLrc) {
				MainActivity.this.lrcDisplay.small();
			}
		}
	}

	class CheckButtonListener implements View.OnClickListener {
		// 交换键的点击事件
		public void onClick(View v) {
			// Toggles between gbk and utf-8 by parsing currentLrcPath again. charsetName changes
			// only after the parse succeeds, so a missing file keeps the old charset.
			v.setAnimation(normalButtonAnimation);
			if (isLoadLrc) {
				if (charsetName.equals("gbk")) {
					try {
						File file = new File(currentLrcPath);
						List<Sentence> sentenceList = ParseLrc.parseLrc(
								new FileInputStream(file), "utf-8");
						lrcDisplay.setSentenceList(sentenceList);
						charsetName = "utf-8";
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else if (charsetName.equals("utf-8")) {
					try {
						File file = new File(currentLrcPath);
						List<Sentence> sentenceList = ParseLrc.parseLrc(
								new FileInputStream(file), "gbk");
						lrcDisplay.setSentenceList(sentenceList);
						charsetName = "gbk";
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	class RecordListAdapter extends BaseAdapter {

		// 音频列表适配器
		private int selectedItemPosition = -1;

		public int getCount() {
			return MainActivity.this.appAudioFileNameList.size();
		}

		/**
		 * Returns the position itself; the names are read from the list directly in getView.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not used.
			View view = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.record_list_item, null);
			TextView fileNameView = (TextView) view
					.findViewById(R.id.fileName);
			fileNameView
					.setText(MainActivity.this.appAudioFileNameList
							.get(position));
			TextView fileAttrView = (TextView) view
					.findViewById(R.id.fileAttr);
			fileAttrView.setText("音频文件");

			if (position == this.selectedItemPosition) {
				// The selected row gets a translucent cyan background with alpha 88 out of 255.
				view.setBackgroundColor(Color.argb(88, 0, 222, 255));
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}

		public void setSelectedItemPosition(int selectedItemPosition) {
			this.selectedItemPosition = selectedItemPosition;
		}
	}

	class Mp3FileListAdapter extends BaseAdapter {

		// 伴奏列表适配器
		private int selectedItemPosition = -1;

		public int getCount() {
			return MainActivity.this.mp3FileNameList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.accompaniment_list_item, null);
			TextView fileNameView = (TextView) view
					.findViewById(R.id.fileName);
			fileNameView.setText(MainActivity.this.mp3FileNameList
					.get(position));
			TextView fileAttrView = (TextView) view
					.findViewById(R.id.fileAttr);
			fileAttrView.setText("mp3文件");

			if (this.selectedItemPosition == position) {
				view.setBackgroundColor(Color.argb(88, 0, 222, 255));
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}

		public void setSelectedItemPosition(int selectedItemPosition) {
			this.selectedItemPosition = selectedItemPosition;
		}
	}

	class RecordFileCompletionListener implements
			MediaPlayer.OnCompletionListener {

		/**
		 * Unlike RecordFileEndReceiver, this also hides the control layout when a work finishes.
		 */
		public void onCompletion(MediaPlayer mp) {
			if (appAudioFile != null) {
				appAudioFile.stop();
				appAudioFile.release();
				appAudioFile = null;
				isPlaying = false;
				myControlLayout.setVisibility(View.GONE);
				playButton.setImageResource(R.drawable.play);
			}
		}

	}

	class RecordFileEndReceiver extends BroadcastReceiver {

		/**
		 * Stops the work only if one is playing and not yet released.
		 */
		public void onReceive(Context context, Intent intent) {
			if (isPlaying && appAudioFile != null) {
				appAudioFile.stop();
				appAudioFile.release();
				appAudioFile = null;
				MainActivity.this.isPlaying = false;
				MainActivity.this.playButton.setImageResource(R.drawable.play);
			}
		}

	}

	class showTipsToastRandom implements Runnable {

		/**
		 * Branches are tested in order: playing a work, then idle or previewing, then recording
		 * with lyrics, then recording without; after isDestroyed no further tip is scheduled.
		 */
		public void run() {
			if (!MainActivity.this.isDestroyed) {
				if (MainActivity.this.isPlaying && isRecordList) {

					// Math.random() is below 1, so num is always a valid index. With 3 tips it
					// ranges from 0 to 2.
					int num = (int) (Math.random() * playingRecordsSuggestions.length);
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(playingRecordsSuggestions[num]);
					toast.setView(toastContent);
					toast.show();

					// Each tip schedules the next one. The interval is 15 s while a work plays, 45
					// s when idle or previewing an accompaniment, 15 s while recording with lyrics
					// and 30 s while recording without lyrics.
					handler.postDelayed(
							new showTipsToastRandom(), 15000);

				} else if (!isRecording) {
					int num = (int) (Math.random() * normalSuggestions.length);
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					LinearLayout myTipsToastLayout = (LinearLayout) toastContent
							.findViewById(R.id.myTipsToastLayout);
					// Only the idle tips make the toast background translucent, with alpha 200.
					myTipsToastLayout.getBackground().setAlpha(200);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(normalSuggestions[num]);
					toast.setView(toastContent);
					toast.show();

					handler.postDelayed(
							new showTipsToastRandom(), 45000);
				} else if (isRecording && isLoadLrc) {
					int num = (int) (Math.random() * recordingWithLrcSuggestions.length);
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(recordingWithLrcSuggestions[num]);
					toast.setView(toastContent);
					toast.show();

					handler.postDelayed(
							new showTipsToastRandom(), 15000);
				} else if (isRecording && !isLoadLrc) {
					int num = (int) (Math.random() * recordingNoLrcSuggestions.length);
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					View toastContent = LayoutInflater.from(MainActivity.this)
							.inflate(R.layout.toast_content, null);
					TextView toastText = (TextView) toastContent
							.findViewById(R.id.toastText);
					toastText.setText(recordingNoLrcSuggestions[num]);
					toast.setView(toastContent);
					toast.show();

					handler.postDelayed(
							new showTipsToastRandom(), 30000);
				}
			}
		}
	}

	class ParsingRecordFile implements Runnable {
		/**
		 * play() sets isPlaying before returning, and this runs after that on the main thread, so
		 * once start() returned the first run closes the dialog; otherwise it checks again every 3
		 * s.
		 */
		public void run() {
			if (!isPlaying) {
				handler.postDelayed(new ParsingRecordFile(), 3000);
			} else {
				parsingRecordProgressDialog.dismiss();
				parsingRecordProgressDialog = null;
				handler.removeCallbacks(new ParsingRecordFile());
			}
		}
	}

	class CreatingRecordFile implements Runnable {

		/**
		 * Re-checks every 3 s until createAppAudio clears isCreating; the null test prevents a
		 * second dismiss.
		 */
		public void run() {
			if (isCreating) {
				handler.postDelayed(
						new CreatingRecordFile(), 3000);
			} else {
				if (creatingRecordProgressDialog != null) {
					creatingRecordProgressDialog.dismiss();
					creatingRecordProgressDialog = null;
					handler.removeCallbacks(new CreatingRecordFile());
				}
			}
		}

	}

	class IsHeadSetPlugOnReceiver extends BroadcastReceiver {

		/**
		 * The HEADSET_PLUG state extra is 0 for unplugged and 1 for plugged; the default -1 for a
		 * missing extra matches neither, so no change is made.
		 */
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("state", -1);
			if (state == 0) {
				MainActivity.this.isHeadSetOn = false;
				Toast toast = new Toast(MainActivity.this);
				toast.setDuration(Toast.LENGTH_LONG);
				View toastContent = LayoutInflater.from(MainActivity.this)
						.inflate(R.layout.toast_content, null);
				TextView toastText = (TextView) toastContent
						.findViewById(R.id.toastText);
				toastText.setText(R.string.record_mode_loudSpeaker);
				toast.setView(toastContent);
				toast.show();
			} else if (state == 1) {
				MainActivity.this.isHeadSetOn = true;
				Toast toast = new Toast(MainActivity.this);
				toast.setDuration(Toast.LENGTH_LONG);
				View toastContent = LayoutInflater.from(MainActivity.this)
						.inflate(R.layout.toast_content, null);
				TextView toastText = (TextView) toastContent
						.findViewById(R.id.toastText);
				toastText.setText(R.string.record_mode_headset);
				toast.setView(toastContent);
				toast.show();
			}
		}
	}
}
