package com.cylato.ludo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Invitation;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Room;
import com.google.android.gms.games.Games;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The launcher activity: the menu, the seats, the local game and every network message of the
 * Bluetooth, Wi-Fi Direct and internet games. Network lines are "code;param".
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity
		implements Games.Multiplayer.RoomListener, Games.Multiplayer.InvitationListener {

	static final UUID bluetoothUuid = UUID.fromString("3c6f2a4e-5b1d-4e8a-9c7f-2d0b8e6a4f51");

	Activity activity;
	GameBoardView gameView;
	SharedPreferences preferences;

	CheckBox player1Checkbox;
	CheckBox player2Checkbox;
	CheckBox player3Checkbox;
	CheckBox player4Checkbox;
	Button startGameButton;
	Button signInButton;
	Button hostButton;
	Button clientButton;
	View newGameOptions;
	View transparentLayout;
	TextView helpText;
	ProgressDialog progressDialog;
	View messagesLayout;
	ImageView messagesImage;
	EditText messageInput;
	AdView adView;
	AlertDialog menuDialog;
	AlertDialog currentDialog;

	boolean gameStarted;
	boolean tutorialActive;
	boolean startupDismissed;
	boolean isHost;
	boolean bluetoothMode;
	boolean wifiGame;
	boolean internetGame;
	/**
	 * Seat 0 to 3 the local device holds in a network game, or -1 while it holds none; applySeat
	 * recomputes it from seatKeys after every seat change.
	 */
	int currentPlayerSlot = -1;
	/**
	 * Name from the multiplayer_name preference; when empty, displayName falls back to another
	 * name.
	 */
	String multiplayerName = "";
	String localPlayerKey;
	String localParticipantId;
	String localDefaultName;
	String localDisplayName;
	String lastMessage;
	/**
	 * Remote slot indices 0 to 2 not yet given to a remote player; registerPlayer takes the head
	 * and playerLeft appends a freed slot at the end.
	 */
	List<Integer> freeSlots = new ArrayList<>();
	/**
	 * Parallel arrays indexed by remote slot: the key and display name of each connected remote
	 * player, null when the slot is free.
	 */
	String[] slotPlayerIds = new String[3];
	String[] slotPlayerNames = new String[3];
	/**
	 * Lines written while the client or room connection is not up yet; flushQueue resends them in
	 * order once the connection reports in.
	 */
	List<String> queuedMessages = new ArrayList<>();
	/**
	 * Keys that announced themselves ready with code 23; checkAllReady starts an internet game
	 * once it holds every room participant.
	 */
	List<String> readyParticipantIds = new ArrayList<>();
	boolean messagesVisible;
	/**
	 * Keeps a second unread chat line from restarting the icon blink the first one started.
	 */
	boolean messagesBlinking;

	BluetoothAdapter bluetoothAdapter;
	boolean bluetoothRequested;
	boolean locationPermissionRequested;
	BluetoothServerThread bluetoothServerThread;
	BluetoothClientThread bluetoothClientThread;
	WifiP2pManager wifiP2pManager;
	WifiP2pManager.Channel wifiP2pChannel;
	WifiP2pConnectionInfoListener connectionInfoListener;
	boolean waitingForWifi;
	boolean groupConnectionHandled;
	boolean restarting;
	boolean wifiGroupActive;
	boolean wifiConnecting;

	GoogleApiClient googleApiClient;
	boolean signInRequested;
	boolean dialogShown;
	boolean activityActive;
	boolean bannerLoaded;
	boolean bannerRequested;
	boolean adLoaded;
	int adFailureCount;
	int interstitialRetries;

	private Handler handler;
	private View menuButtons;
	private View gameSetup;
	private View continueButton;
	private View signOutButton;
	private View invitationsButton;
	private View leaderboardsButton;
	private View achievementsButton;
	private View refreshButton;
	private TextView messagesText;
	private CheckBox[] seatCheckboxes;
	private CheckBox[] aiCheckboxes;
	private EditText[] nameFields;
	private View[] colorViews;
	// The key of the device or participant holding each seat, null while the seat is free.
	private String[] seatKeys = new String[4];
	// Keys that have not yet confirmed lastMessage.
	private final Set<String> pendingConfirmations = new LinkedHashSet<>();
	/**
	 * Posted ten seconds after a tracked move line while remote keys still owe code 35; removed
	 * when the last one confirms, in cancelTurn and in resetToMenu.
	 */
	private final Runnable confirmCheck = new ConfirmDialogRunnable(this);
	private SocketServerThread socketServer;
	private SocketClientThread socketClient;
	private WifiStateReceiver wifiReceiver;
	private InterstitialAd interstitialAd;
	private SoundPool soundPool;
	/**
	 * Loaded sound ids by sound number; index 0 stays unused so playSound can index with numbers 1
	 * to 5 directly.
	 */
	private final int[] soundIds = new int[6];
	/**
	 * Stream id of the looping dice-roll sound, or 0 when none plays; stopSound stops it and
	 * resets it to 0.
	 */
	private int rollingStream;
	private Room room;
	/**
	 * Number of auto-match opponents chosen for an internet game; used as the default when the
	 * opponent picker returns no invitees.
	 */
	private int internetOpponents;
	/**
	 * Set when an internet game is asked for while signed out, so onSignedIn resumes
	 * startMultiplayerSession after connecting.
	 */
	private boolean sessionAfterSignIn;
	/**
	 * Participant whose departure dialog was last shown; onPeerLeft ignores a second report of the
	 * same participant, such as a code 7 line arriving after the room callback.
	 */
	private String leavingParticipant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The chosen language is applied to the resources before setContentView, so the inflated
		// layout and later getString calls use it; "default" keeps the system locale.
		String language = preferences.getString("pref_language", "default");
		if (!"default".equals(language)) {
			Configuration config = getResources().getConfiguration();
			config.setLocale(new Locale(language));
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		if (preferences.getBoolean("fullscreen", true)) {
			// The platform accepts window features only before content is set, which is why this
			// precedes setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_main);
		// Worker threads receive this handler and post Message objects to it; the callback runs on
		// the main looper, so view changes from network events happen on the UI thread.
		handler = new Handler(Looper.getMainLooper(), this::onThreadMessage);

		adView = new AdView(this);
		adView.setAdListener(new BannerAdListener(this));
		adView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout) findViewById(R.id.layout)).addView(adView, adParams);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdListener(new InterstitialAdListener(this));

		gameView = new GameBoardView(this, null);

		transparentLayout = findViewById(R.id.menu_overlay);
		menuButtons = findViewById(R.id.menu_buttons);
		newGameOptions = findViewById(R.id.new_game_options);
		gameSetup = findViewById(R.id.game_setup);
		helpText = (TextView) findViewById(R.id.help_text);
		continueButton = findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new ContinueGameClickListener(this));
		findViewById(R.id.new_game_button).setOnClickListener(new NewGameOptionsClickListener(this));
		findViewById(R.id.quick_game_button).setOnClickListener(new QuickGameClickListener(this));
		findViewById(R.id.settings_button).setOnClickListener(new OpenSettingsClickListener(this));
		findViewById(R.id.about_button).setOnClickListener(new OpenAboutClickListener(this));
		signInButton = (Button) findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new ConnectButtonClickListener(this));
		signOutButton = findViewById(R.id.sign_out_button);
		signOutButton.setOnClickListener(new SignOutClickListener(this));
		invitationsButton = findViewById(R.id.invitations_button);
		invitationsButton.setOnClickListener(new InvitationsClickListener(this));
		leaderboardsButton = findViewById(R.id.leaderboards_button);
		leaderboardsButton.setOnClickListener(new LeaderboardsClickListener(this));
		achievementsButton = findViewById(R.id.achievements_button);
		achievementsButton.setOnClickListener(new AchievementsClickListener(this));
		findViewById(R.id.local_game_button).setOnClickListener(new TutorialStartClickListener(this));
		findViewById(R.id.bluetooth_game_button).setOnClickListener(new BluetoothHostClickListener(this));
		findViewById(R.id.wifi_game_button).setOnClickListener(new WifiHostClickListener(this));
		findViewById(R.id.internet_game_button).setOnClickListener(new PlayerCountDialogOpener(this));

		player1Checkbox = (CheckBox) findViewById(R.id.player1_checkbox);
		player2Checkbox = (CheckBox) findViewById(R.id.player2_checkbox);
		player3Checkbox = (CheckBox) findViewById(R.id.player3_checkbox);
		player4Checkbox = (CheckBox) findViewById(R.id.player4_checkbox);
		seatCheckboxes = new CheckBox[] { player1Checkbox, player2Checkbox, player3Checkbox, player4Checkbox };
		player1Checkbox.setOnClickListener(new FirstPlayerClickListener(this));
		player2Checkbox.setOnClickListener(new SecondPlayerClickListener(this));
		player3Checkbox.setOnClickListener(new ThirdPlayerClickListener(this));
		player4Checkbox.setOnClickListener(new FourthPlayerClickListener(this));
		aiCheckboxes = new CheckBox[] { (CheckBox) findViewById(R.id.player1_ai), (CheckBox) findViewById(R.id.player2_ai),
				(CheckBox) findViewById(R.id.player3_ai), (CheckBox) findViewById(R.id.player4_ai) };
		nameFields = new EditText[] { (EditText) findViewById(R.id.player1_name), (EditText) findViewById(R.id.player2_name),
				(EditText) findViewById(R.id.player3_name), (EditText) findViewById(R.id.player4_name) };
		nameFields[0].setOnEditorActionListener(new PlayerNameEditorActionListener(this));
		nameFields[1].setOnEditorActionListener(new PlayerOneNameListener(this));
		nameFields[2].setOnEditorActionListener(new PlayerTwoNameListener(this));
		nameFields[3].setOnEditorActionListener(new PlayerThreeNameListener(this));
		colorViews = new View[] { findViewById(R.id.player1_color), findViewById(R.id.player2_color),
				findViewById(R.id.player3_color), findViewById(R.id.player4_color) };
		colorViews[0].setOnClickListener(new Player1ColorClickListener(this));
		colorViews[1].setOnClickListener(new Player2ColorClickListener(this));
		colorViews[2].setOnClickListener(new Player3ColorClickListener(this));
		colorViews[3].setOnClickListener(new Player4ColorClickListener(this));
		for (int i = 0; i < 4; i++) {
			// mutate gives each colour swatch its own drawable state, so setColor in updateSeatRow
			// tints one swatch and not every view sharing that background.
			colorViews[i].getBackground().mutate();
			nameFields[i].setText(preferences.getString("player" + (i + 1) + "_name", ""));
		}
		hostButton = (Button) findViewById(R.id.host_button);
		hostButton.setOnClickListener(new DiscoverableClickListener(this));
		clientButton = (Button) findViewById(R.id.client_button);
		clientButton.setOnClickListener(new ConnectModeClickListener(this));
		refreshButton = findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		startGameButton = (Button) findViewById(R.id.start_game_button);
		startGameButton.setOnClickListener(new PlayButtonClickListener(this));
		messagesLayout = findViewById(R.id.messages_layout);
		messagesText = (TextView) findViewById(R.id.messages_text);
		messageInput = (EditText) findViewById(R.id.message_input);
		messagesImage = (ImageView) findViewById(R.id.messages_image);
		messagesImage.setOnClickListener(new PanelToggleListener(this));
		findViewById(R.id.send_message_button).setOnClickListener(new SendMessageClickListener(this));
		multiplayerName = preferences.getString("multiplayer_name", "");

		progressDialog = new ProgressDialog(this);
		googleApiClient = new GoogleApiClient(this, this::onSignedIn);
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// Index 0 is a placeholder so the loop from 1 stores each id at its sound number: 1 step,
		// 2 dice roll, 3 dice, 4 kick, 5 target.
		int[] raws = { 0, R.raw.sound_step, R.raw.sound_dice_roll, R.raw.sound_dice, R.raw.sound_kick, R.raw.sound_target };
		for (int i = 1; i < raws.length; i++)
			soundIds[i] = soundPool.load(this, raws[i], 1);

		applyGamePreferences();
		resetToMenu();
		// A saved bundle exists only for a running single-device game; restoring it skips the menu
		// and shows the board directly.
		Bundle game = savedInstanceState != null ? savedInstanceState.getBundle("game") : null;
		if (game != null) {
			gameStarted = true;
			gameView.gameStarted = true;
			gameView.restoreState(game);
			hideMenuButtons();
			transparentLayout.setVisibility(View.GONE);
		}
		// Connects on launch only after an earlier user-requested sign-in stored autologin.
		if (preferences.getBoolean("autologin", false))
			googleApiClient.connect();
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityActive = true;
		applyBackground();
		applyGamePreferences();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityActive = false;
		// Only single-device games are stored on pause, and the looping roll sound is stopped so
		// it does not keep playing while the activity is hidden.
		if (gameStarted && !isMultiplayer())
			gameView.saveToPrefs();
		stopSound();
	}

	@Override
	protected void onDestroy() {
		// Closing the session stops the transport threads and leaves any room; the receiver is
		// unregistered only if one was registered.
		closeSession();
		if (wifiReceiver != null)
			unregisterReceiver(wifiReceiver);
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// computeLayout(true) recomputes the board for the new size, and the margins are redone
		// because the ad height can change with it.
		gameView.computeLayout(true);
		updateLayoutMargins();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (gameStarted && !isMultiplayer())
			outState.putBundle("game", gameView.saveState());
	}

	@Override
	public void onBackPressed() {
		if (gameStarted) {
			AlertDialog.Builder builder = dialogBuilder().setTitle(R.string.leave_game_title).setMessage(R.string.leave_game_message);
			// Three variants while playing: a local game offers leave, new game and stay; an
			// internet game leaves through LeaveGameDialogListener; a Bluetooth or Wi-Fi game
			// offers leave and stay.
			if (!isMultiplayer())
				builder.setPositiveButton(R.string.leave_game_button, new NewGameDialogListener(this, false))
						.setNeutralButton(R.string.new_game_button, new NewGameDialogListener(this, true))
						.setNegativeButton(R.string.stay_button, new DialogDismissListener(this));
			else if (internetGame)
				builder.setPositiveButton(R.string.leave_game_button, new LeaveGameDialogListener(this))
						.setNegativeButton(R.string.stay_button, new MainDialogDismissListener(this));
			else
				builder.setPositiveButton(R.string.leave_game_button, new NewGameDialogListener(this, false))
						.setNegativeButton(R.string.stay_button, new DismissDialogListener(this));
			menuDialog = builder.create();
			menuDialog.setOnDismissListener(new EmptyDismissListener(this));
			menuDialog.show();
		} else if (menuButtons.getVisibility() != View.VISIBLE) {
			// Outside a game with the menu hidden, back leaves the setup or lobby; in a network
			// lobby the peers are told through sendPlayerLeft first.
			if (isMultiplayer())
				sendPlayerLeft();
			resetToMenu();
		} else
			super.onBackPressed();
	}

	private AlertDialog.Builder dialogBuilder() {
		return new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
	}

	private void showMessage(String message) {
		// With setCancelable(false) the OK button is the only way out, and the dialog is kept in
		// currentDialog so resetToMenu can close it.
		currentDialog = dialogBuilder().setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DismissClickListener(this)).create();
		currentDialog.show();
	}

	// Menu

	void hideMenuButtons() {
		menuButtons.setVisibility(View.GONE);
	}

	void resetToMenu() {
		// can_continue is cleared only when a local game was running; this check must run before
		// gameStarted is reset below.
		if (gameStarted && !isMultiplayer())
			preferences.edit().putBoolean("can_continue", false).commit();
		handler.removeCallbacks(confirmCheck);
		// closeSession runs before the mode flags are cleared; it works from the thread and room
		// references, not from the flags.
		closeSession();
		gameView.resetGame();
		gameStarted = false;
		tutorialActive = false;
		bluetoothMode = false;
		wifiGame = false;
		internetGame = false;
		isHost = false;
		internetOpponents = 0;
		currentPlayerSlot = -1;
		seatKeys = new String[4];
		pendingConfirmations.clear();
		for (AlertDialog dialog : new AlertDialog[] { currentDialog, menuDialog })
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		currentDialog = null;
		progressDialog.dismiss();
		messagesVisible = false;
		messagesLayout.setVisibility(View.INVISIBLE);
		messagesImage.clearAnimation();
		messagesImage.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		helpText.setText(null);
		transparentLayout.setVisibility(View.VISIBLE);
		transparentLayout.bringToFront();
		menuButtons.setVisibility(View.VISIBLE);
		newGameOptions.setVisibility(View.GONE);
		gameSetup.setVisibility(View.GONE);
		findViewById(R.id.start_game_description).setVisibility(View.GONE);
		// Continue shows only when a saved single-device game is marked resumable.
		continueButton.setVisibility(preferences.getBoolean("can_continue", false) ? View.VISIBLE : View.GONE);
		unlockOrientation();
	}

	void updateOrientation() {
		// Locks the orientation in force when a game starts; unlockOrientation lifts it when back
		// at the menu.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	void unlockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	int getAdHeight() {
		// Returns 0 while the ad view is hidden or missing, so no space is reserved for an ad that
		// is not shown.
		return adView != null && adView.getVisibility() == View.VISIBLE ? adView.getHeight() : 0;
	}

	void updateLayoutMargins() {
		// Visibility is set first because getAdHeight reads it: with adLoaded false the panel's
		// bottom margin drops to 0.
		adView.setVisibility(adLoaded ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messagesLayout.getLayoutParams();
		params.bottomMargin = getAdHeight();
		messagesLayout.setLayoutParams(params);
	}

	void loadBannerAd() {
		// bannerRequested stays set, so startGame loads the banner only for the first game in this
		// activity instance.
		bannerRequested = true;
		requestBannerAd();
	}

	void requestBannerAd() {
		adView.loadAd();
	}

	void loadInterstitial() {
		// Each game resets the retry count before requesting a fresh interstitial.
		interstitialRetries = 0;
		requestInterstitialAd();
	}

	void requestInterstitialAd() {
		interstitialAd.loadAd();
	}

	void showInterstitial() {
		// Shows nothing if the interstitial has not finished loading.
		if (interstitialAd.isLoaded())
			interstitialAd.show();
	}

	void logGameFinished() {
		((Ludo) getApplication()).getTracker().sendEvent("game", "finished");
	}

	void logGameContinued() {
		((Ludo) getApplication()).getTracker().sendEvent("game", "continued");
	}

	void logGameCanceled() {
		((Ludo) getApplication()).getTracker().sendEvent("game", "canceled");
	}

	private void applyBackground() {
		View layout = findViewById(R.id.layout);
		// Background changes apply only when enabled in settings; otherwise the layout keeps its
		// own background.
		if (!preferences.getBoolean("game_background_change", false))
			return;
		if (!"image".equals(preferences.getString("pref_background", "color"))) {
			layout.setBackgroundColor(preferences.getInt("game_background_color", 0xFF1B5E20));
			return;
		}
		// Choices 0 to 2 pick a bundled drawable; 3 or more use a stored image file, and a missing
		// file leaves the background unchanged.
		int image = preferences.getInt("game_background_image_choosen", 0);
		if (image < 3)
			layout.setBackgroundResource(new int[] { R.drawable.background_1, R.drawable.background_2, R.drawable.background_3 }[image]);
		else {
			File file = new File(getFilesDir(), "background_image.jpg");
			if (file.exists())
				layout.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getPath())));
		}
	}

	// Local game

	void startQuickGame() {
		// Seats all four players, seat 0 human and seats 1 to 3 run by the AI, then starts at once
		// with the saved difficulty.
		for (int i = 0; i < 4; i++) {
			seatCheckboxes[i].setChecked(true);
			aiCheckboxes[i].setChecked(i > 0);
		}
		tutorialActive = false;
		hideMenuButtons();
		applyDifficulty(preferences.getString("pref_game_difficulty", getString(R.string.game_difficulty_defaultValue)));
		startGame();
	}

	void startGameSetup(View view, Bundle bundle) {
		hideMenuButtons();
		newGameOptions.setVisibility(View.GONE);
		gameSetup.setVisibility(View.VISIBLE);
		hostButton.setVisibility(View.GONE);
		clientButton.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);
		startGameButton.setVisibility(View.VISIBLE);
		startGameButton.setEnabled(true);
		startGameButton.setText(R.string.button_play);
		// Re-enables every seat row and refreshes its name, AI and colour controls from the
		// checkbox state.
		for (int i = 0; i < 4; i++) {
			seatCheckboxes[i].setEnabled(true);
			aiCheckboxes[i].setVisibility(View.VISIBLE);
			updateSeatRow(i);
		}
	}

	private void updateSeatRow(int seat) {
		// A seat's name, AI box and colour swatch follow its checkbox; unchecked rows are disabled
		// and the swatch dimmed to 40% opacity.
		boolean checked = seatCheckboxes[seat].isChecked();
		nameFields[seat].setEnabled(checked);
		aiCheckboxes[seat].setEnabled(checked);
		colorViews[seat].setEnabled(checked);
		colorViews[seat].setAlpha(checked ? 1f : 0.4f);
		// Network games show the board's colour; local games prefer the colour saved per player,
		// falling back to the board's.
		int color = gameView.getPlayerColorRgb(seat);
		if (!isMultiplayer())
			color = preferences.getInt("player" + (seat + 1) + "_color", color);
		((GradientDrawable) colorViews[seat].getBackground()).setColor(color);
	}

	void animateCheckboxes() {
		for (CheckBox checkbox : seatCheckboxes)
			checkbox.startAnimation(blink(500));
	}

	private static Animation blink(long duration) {
		// Fades between full and 20% opacity, reversing each cycle and repeating until
		// clearAnimation is called.
		Animation blink = new AlphaAnimation(1f, 0.2f);
		blink.setDuration(duration);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		return blink;
	}

	void changePlayingPlayer(View view) {
		// Stops every seat blink and refreshes only the row whose checkbox was tapped.
		for (int i = 0; i < 4; i++) {
			seatCheckboxes[i].clearAnimation();
			if (seatCheckboxes[i] == view)
				updateSeatRow(i);
		}
	}

	boolean isAnyAiChecked() {
		for (int i = 0; i < 4; i++)
			if (seatCheckboxes[i].isChecked() && aiCheckboxes[i].isChecked())
				return true;
		return false;
	}

	void showDifficultyDialog(boolean restart) {
		dialogBuilder().setTitle(R.string.game_difficulty_title)
				.setItems(R.array.game_difficulty_array, new DifficultyClickListener(this, restart)).create().show();
	}

	void applyDifficulty(String difficulty) {
		// Two separate flags, so any value other than easy or hard leaves both off.
		gameView.setDifficultyEasy("easy".equals(difficulty));
		gameView.setDifficultyHard("hard".equals(difficulty));
	}

	void startGame() {
		SharedPreferences.Editor editor = preferences.edit();
		// Every seat is pushed to the board; AI is allowed only in local games, and names and
		// colours are saved or applied only locally.
		for (int i = 0; i < 4; i++) {
			seatCheckboxes[i].clearAnimation();
			boolean playing = seatCheckboxes[i].isChecked();
			String name = nameFields[i].getText().toString();
			gameView.setPlayingPlayer(i, playing);
			gameView.setAiPlayer(i, playing && !isMultiplayer() && aiCheckboxes[i].isChecked());
			gameView.setPlayerName(i, name);
			if (!isMultiplayer()) {
				gameView.setPlayerColor(i, preferences.getInt("player" + (i + 1) + "_color", -1));
				editor.putString("player" + (i + 1) + "_name", name);
			}
		}
		applyGamePreferences();
		// If the board refuses to start, it is reset and the setup stays visible; the edited names
		// are not committed in that case.
		if (!gameView.startGame(false)) {
			gameView.resetGame();
			return;
		}
		gameStarted = true;
		editor.commit();
		hideMenuButtons();
		gameSetup.setVisibility(View.GONE);
		transparentLayout.setVisibility(View.GONE);
		// In network games the chat panel and its icon are lifted above the board.
		if (isMultiplayer()) {
			messagesLayout.bringToFront();
			messagesImage.bringToFront();
		}
		// Internet games can keep the screen on by preference; resetToMenu clears the flag.
		if (internetGame && preferences.getBoolean("internet_game_keep_alive", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		updateOrientation();
		if (!bannerRequested)
			loadBannerAd();
		loadInterstitial();
	}

	void applyGamePreferences() {
		gameView.setAutomaticMove(preferences.getBoolean("automatic_move", false));
		gameView.setFastAI(preferences.getBoolean("fast_ai", false));
		gameView.setShowToast(preferences.getBoolean("show_toast", true));
		if (preferences.getBoolean("playing_area_change_color", false))
			gameView.setBoardMode(preferences.getInt("playing_area_color", 0));
		// reset_colors is a one-shot request: the board colours are reset, the flag and the four
		// saved colours are removed, and the seat rows redrawn.
		if (preferences.getBoolean("reset_colors", false)) {
			gameView.resetColors();
			SharedPreferences.Editor editor = preferences.edit().putBoolean("reset_colors", false);
			for (int i = 1; i <= 4; i++)
				editor.remove("player" + i + "_color");
			editor.commit();
			for (int i = 0; i < 4; i++)
				updateSeatRow(i);
		}
	}

	void requestStart() {
		applyDifficulty(preferences.getString("pref_game_difficulty", getString(R.string.game_difficulty_defaultValue)));
		startGame();
	}

	void startNewGame(View view, Bundle bundle) {
		gameView.resetGame();
		requestStart();
	}

	boolean isTutorialActive() {
		return tutorialActive;
	}

	void markTutorialSeen() {
		tutorialActive = false;
		preferences.edit().putBoolean("TUTORIAL", false).commit();
	}

	boolean isPutNewPieceMandatory() {
		return preferences.getBoolean("put_new_piece_mandatory", false);
	}

	boolean isIncreasePutNewPieceChance() {
		return preferences.getBoolean("increase_put_new_piece_chance", false);
	}

	void playSound(int sound) {
		// Muted sound or a number outside 1 to 5 returns silently. Sound 2 loops (loop -1) until
		// stopSound; the others play once.
		if (!preferences.getBoolean("sound", true) || sound < 1 || sound > 5)
			return;
		int stream = soundPool.play(soundIds[sound], 1f, 1f, 1, sound == 2 ? -1 : 0, 1f);
		if (sound == 2)
			rollingStream = stream;
	}

	void stopSound() {
		if (rollingStream != 0)
			soundPool.stop(rollingStream);
		rollingStream = 0;
	}

	// Session state

	boolean isMultiplayer() {
		return bluetoothMode || wifiGame || internetGame;
	}

	int getCurrentSlot() {
		return currentPlayerSlot;
	}

	boolean isHosting() {
		// Only a Bluetooth or Wi-Fi host relays lines; in internet games the room sends to every
		// participant.
		return isHost && (bluetoothMode || wifiGame);
	}

	boolean isBluetoothHost() {
		return bluetoothMode && isHost;
	}

	boolean isBluetoothClient() {
		return bluetoothMode && !isHost;
	}

	boolean isBluetoothMode() {
		return bluetoothMode;
	}

	boolean isWifiHost() {
		return wifiGame && isHost;
	}

	boolean isWifiClient() {
		return wifiGame && !isHost;
	}

	boolean isInternetGame() {
		return internetGame;
	}

	private String localKey() {
		// Bluetooth and Wi-Fi identify players by the key the connection gives; internet games by
		// room participant id.
		return bluetoothMode || wifiGame ? localPlayerKey : localParticipantId;
	}

	private String displayName() {
		// A non-empty multiplayer name wins; otherwise Bluetooth and Wi-Fi use localDisplayName,
		// which falls back to the connection key when no signed-in name is known, and internet
		// games use the signed-in name.
		if (!multiplayerName.equals(""))
			return multiplayerName;
		return bluetoothMode || wifiGame ? localDisplayName : localDefaultName;
	}

	// Lobby

	void initWifiState() {
		// Resets all lobby state for a fresh network session, for both Wi-Fi and internet setup:
		// three free remote slots, empty queues and ready list, free seats, and the device as a
		// non-host.
		freeSlots = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			freeSlots.add(i);
		slotPlayerIds = new String[3];
		slotPlayerNames = new String[3];
		queuedMessages = new ArrayList<>();
		readyParticipantIds = new ArrayList<>();
		seatKeys = new String[4];
		pendingConfirmations.clear();
		isHost = false;
		currentPlayerSlot = -1;
		gameSetup.setVisibility(View.VISIBLE);
		startGameButton.setVisibility(View.GONE);
		startGameButton.setEnabled(true);
		startGameButton.setText(R.string.button_play);
		refreshButton.setVisibility(View.GONE);
		messagesText.setText(null);
		messagesImage.setVisibility(View.VISIBLE);
		for (int i = 0; i < 4; i++) {
			seatCheckboxes[i].setChecked(false);
			seatCheckboxes[i].setEnabled(true);
			nameFields[i].setText(null);
			updateSeatRow(i);
		}
	}

	void adjustPlayerNameMargins() {
		for (int i = 0; i < 4; i++) {
			aiCheckboxes[i].setChecked(false);
			aiCheckboxes[i].setVisibility(isMultiplayer() ? View.GONE : View.VISIBLE);
		}
	}

	void updateDeviceList() {
		// Lists the own name, then each occupied remote slot in slot order, appending the ready
		// marker for keys in readyParticipantIds; e.g. own device ready plus slot 1 taken gives
		// the own name, the marker, a comma and the slot 1 name.
		StringBuilder players = new StringBuilder(String.valueOf(displayName()));
		if (readyParticipantIds.contains(localKey()))
			players.append(" ").append(getString(R.string.player_ready));
		for (int i = 0; i < 3; i++) {
			if (slotPlayerIds[i] == null)
				continue;
			players.append(", ").append(slotPlayerNames[i]);
			if (readyParticipantIds.contains(slotPlayerIds[i]))
				players.append(" ").append(getString(R.string.player_ready));
		}
		helpText.setText(getString(R.string.players_connected, players));
	}

	private int remoteSlotOf(String key) {
		// Linear search over three slots; a null key matches nothing and yields -1.
		for (int i = 0; i < 3; i++)
			if (key != null && key.equals(slotPlayerIds[i]))
				return i;
		return -1;
	}

	private void registerPlayer(String key, String name) {
		// Own and null keys are ignored. A known key only has its name updated; a new key takes
		// the first free slot and is dropped silently when all three are taken.
		if (key == null || key.equals(localKey()))
			return;
		int slot = remoteSlotOf(key);
		if (slot == -1) {
			if (freeSlots.isEmpty())
				return;
			// remove(0) removes by index, so with free slots [2, 0] the new player gets slot 2.
			slot = freeSlots.remove(0);
			slotPlayerIds[slot] = key;
		}
		slotPlayerNames[slot] = name;
		updateDeviceList();
	}

	private String nameOf(String key) {
		if (key.equals(localKey()))
			return displayName();
		int slot = remoteSlotOf(key);
		// An unknown key is shown as the key itself.
		return slot == -1 ? key : slotPlayerNames[slot];
	}

	boolean isSlotLocked(int seat) {
		// True when someone other than this device holds the seat; a free seat or the own seat is
		// not locked.
		return seatKeys[seat] != null && !seatKeys[seat].equals(localKey());
	}

	void updatePlayerState(String key, int seat, boolean active, String name, boolean send) {
		if (key == null)
			return;
		// A client with send set asks the host with code 20 "key;seat;active"; without send it
		// applies the seat locally as given.
		if (!isHost) {
			if (send)
				dispatchMessage(20, key + ";" + seat + ";" + active);
			else
				applySeat(seat, active ? key : null, name);
			return;
		}
		// The host decides. A seat held by another key is refused by rebroadcasting its current
		// holder. Otherwise any other seat held by the same key is freed and announced first,
		// keeping one seat per key. Example: key K holds seat 1 and asks for 3: seat 1 is cleared
		// and sent, then seat 3 is assigned.
		if (active) {
			if (seatKeys[seat] != null && !seatKeys[seat].equals(key)) {
				sendSeat(seat);
				return;
			}
			for (int i = 0; i < 4; i++)
				if (i != seat && key.equals(seatKeys[i])) {
					applySeat(i, null, null);
					sendSeat(i);
				}
			applySeat(seat, key, name != null ? name : nameOf(key));
		} else if (key.equals(seatKeys[seat]))
			applySeat(seat, null, null);
		// Every path that reaches here broadcasts the seat's final state, also for a release
		// request on a seat the key did not hold.
		sendSeat(seat);
	}

	private void applySeat(int seat, String key, String name) {
		seatKeys[seat] = key;
		seatCheckboxes[seat].setChecked(key != null);
		nameFields[seat].setText(key != null ? name : null);
		// currentPlayerSlot is rebuilt from seatKeys after each change, and only that seat's name
		// field stays editable, so a device can rename only its own seat.
		currentPlayerSlot = -1;
		for (int i = 0; i < 4; i++)
			if (seatKeys[i] != null && seatKeys[i].equals(localKey()))
				currentPlayerSlot = i;
		for (int i = 0; i < 4; i++)
			nameFields[i].setEnabled(i == currentPlayerSlot);
		updateSeatRow(seat);
	}

	private void sendSeat(int seat) {
		String key = seatKeys[seat];
		// Code 21 "key;seat;active;name": a free seat is sent with the local key, false and an
		// empty name, and receivers store null for it.
		dispatchMessage(21, (key != null ? key : localKey()) + ";" + seat + ";" + (key != null) + ";"
				+ (key != null ? nameFields[seat].getText() : ""));
	}

	void sendPlayerLeft() {
		// Internet games send code 7 with no parameter, the room giving the sender; a host sends
		// code 15 and a client code 14, both with the local key.
		if (internetGame)
			dispatchMessage(7, null);
		else
			dispatchMessage(isHost ? 15 : 14, localPlayerKey);
	}

	void sendChatMessage(int color, String name, String text) {
		dispatchMessage(24, localKey() + ";" + color + ";" + name + ";" + text);
		showChat(color, name, text);
	}

	private void showChat(int color, String name, String text) {
		// The colour is masked to its low 24 bits and printed as six hex digits, e.g. 0xFF2196F3
		// gives #2196F3; name and text are escaped so markup typed into chat shows as text.
		messagesText.append(Html.fromHtml("<font color=\"#" + String.format("%06X", color & 0xFFFFFF) + "\">"
				+ Html.escapeHtml(name) + "</font>: " + Html.escapeHtml(text) + "<br>"));
		// The icon starts blinking only while the panel is hidden and no blink is already running.
		if (!messagesVisible && !messagesBlinking) {
			messagesBlinking = true;
			messagesImage.startAnimation(blink(400));
		}
	}

	// Messages

	void dispatchMessage(int code, String param) {
		// A null param becomes the text "null", which handleLine turns back into null on receipt.
		String line = code + ";" + param;
		// Codes 4 to 6 sent during a game are tracked: lastMessage keeps the line for resending,
		// and each occupied remote slot must answer with code 35 within ten seconds or
		// confirmCheck runs. With no remote players nothing is scheduled.
		if (gameStarted && code >= 4 && code <= 6) {
			lastMessage = line;
			pendingConfirmations.clear();
			for (String key : slotPlayerIds)
				if (key != null)
					pendingConfirmations.add(key);
			handler.removeCallbacks(confirmCheck);
			if (!pendingConfirmations.isEmpty())
				handler.postDelayed(confirmCheck, 10000);
		}
		// Routing by mode: hosts send to every connection; a client without a connection yet, and
		// an internet game before the room connects, queue the line; a host without a running
		// server drops it.
		if (bluetoothMode && isHost) {
			if (bluetoothServerThread != null)
				bluetoothServerThread.sendToAll(code, param);
		} else if (bluetoothMode) {
			if (bluetoothClientThread != null)
				bluetoothClientThread.sendMessage(code, param);
			else
				queuedMessages.add(line);
		} else if (wifiGame && isHost) {
			if (socketServer != null)
				socketServer.broadcast(line);
		} else if (wifiGame) {
			if (socketClient != null)
				socketClient.write(line);
			else
				queuedMessages.add(line);
		} else if (internetGame) {
			// Bytes are UTF-8, matching the decoding in onMessageReceived.
			if (room != null && localParticipantId != null)
				Games.RealTimeMultiplayer.sendReliableMessageToAll(googleApiClient, room, line.getBytes(StandardCharsets.UTF_8));
			else
				queuedMessages.add(line);
		}
	}

	private void flushQueue() {
		// The queue is copied and cleared before resending, since dispatchMessage appends to
		// queuedMessages again while the connection is still down; iterating the live list as it
		// grows would throw.
		List<String> queued = new ArrayList<>(queuedMessages);
		queuedMessages.clear();
		for (String line : queued) {
			int i = line.indexOf(';');
			// Splits at the first ';' only, so a param containing ';' survives intact.
			dispatchMessage(Integer.parseInt(line.substring(0, i)), line.substring(i + 1));
		}
	}

	private boolean onThreadMessage(Message msg) {
		// Threads report through msg.what: 0 a received line, 1 a joined player, 2 the connection
		// being up, 4 a connection failure, 5 and 6 a send failure, 7 and 13 a notice (13 also
		// returning to the menu), 8 to 11 progress, 12 a lost device.
		switch (msg.what) {
		case 0:
			if (msg.obj != null)
				handleLine((String) msg.obj, null);
			break;
		case 1:
			Toast.makeText(this, getString(R.string.player_joined, msg.obj), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// A Wi-Fi client learns its key from msg.obj the first time. The introduction (code
			// 22) goes out before the queued lines, so the host knows the sender's name when
			// queued requests arrive.
			if (wifiGame && localPlayerKey == null)
				localPlayerKey = (String) msg.obj;
			localDisplayName = localDefaultName != null ? localDefaultName : localPlayerKey;
			progressDialog.dismiss();
			hostButton.setVisibility(View.GONE);
			clientButton.setVisibility(View.GONE);
			dispatchMessage(22, localPlayerKey + ";" + displayName());
			flushQueue();
			updateDeviceList();
			break;
		case 4:
			progressDialog.dismiss();
			// Bluetooth failures offer a retry through BluetoothConnectClickListener; Wi-Fi
			// failures open the Wi-Fi failure dialog.
			if (bluetoothMode) {
				currentDialog = dialogBuilder().setMessage((String) msg.obj)
						.setPositiveButton(R.string.resend_button, new BluetoothConnectClickListener(this))
						.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this)).create();
				currentDialog.show();
			} else
				showWifiFailure();
			break;
		case 5:
		case 6:
			// A resend dialog appears only if a tracked move line exists to resend.
			if (lastMessage != null) {
				currentDialog = dialogBuilder().setMessage(R.string.send_failed)
						.setPositiveButton(R.string.resend_button, new ResendMessageDialogListener(this)).create();
				currentDialog.show();
			}
			break;
		case 7:
		case 13:
			Toast.makeText(this, (String) msg.obj, Toast.LENGTH_LONG).show();
			if (msg.what == 13)
				resetToMenu();
			break;
		case 8:
		case 9:
			progressDialog.show();
			break;
		case 10:
		case 11:
			progressDialog.dismiss();
			break;
		case 12:
			if (isMultiplayer())
				showMessage(getString(R.string.device_lost, msg.obj));
			break;
		}
		// Returns true for every code, so the Handler does not pass the message on.
		return true;
	}

	private void handleLine(String line, String sender) {
		int code;
		String param;
		try {
			// A line without ';' makes indexOf return -1 and substring(0, -1) throw, and a
			// non-numeric code throws while parsing; either way the line is dropped.
			int i = line.indexOf(';');
			code = Integer.parseInt(line.substring(0, i));
			param = line.substring(i + 1);
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			return;
		}
		if (param.equals("null"))
			param = null;
		// A Bluetooth or Wi-Fi host forwards each received line to its connections before acting
		// on it, except seat requests (code 20), which it answers with code 21 itself.
		if (isHosting() && code != 20) {
			if (bluetoothMode && bluetoothServerThread != null)
				bluetoothServerThread.sendToAll(code, param);
			else if (socketServer != null)
				socketServer.broadcast(line);
		}
		try {
			handleMessage(code, param, sender);
		} catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException e) {
			// A malformed line is dropped.
		}
	}

	private void handleMessage(int code, String param, String sender) {
		// A split limit of 4 keeps any ';' inside the fourth field, so chat text in code 24
		// "key;color;name;text" arrives whole.
		String[] parts = param != null ? param.split(";", 4) : new String[0];
		switch (code) {
		case 2:
			// Code 2 packs a seat digit and a name, e.g. "1abc" sets seat 1's name to "abc".
			nameFields[param.charAt(0) - '0'].setText(param.substring(1));
			break;
		case 3:
			if (!gameStarted)
				startGame();
			break;
		case 4:
		case 11:
			// Codes 4 and 11 carry a dice digit then a seat digit, e.g. "52" is a 5 for seat 2; a
			// line for this device's own seat is ignored, and an internet code 4 also runs the
			// throw.
			if (param.charAt(1) - '0' != currentPlayerSlot) {
				gameView.setDiceNumber(param.charAt(0) - '0');
				if (code == 4 && internetGame)
					gameView.handleDiceThrow();
			}
			break;
		case 5:
			gameView.passTurn();
			break;
		case 6:
			// Code 6 is three digits passed to moveRemoteFigurine; the third is also set as the
			// dice value first.
			gameView.setDiceNumber(param.charAt(2) - '0');
			gameView.moveRemoteFigurine(param.charAt(0) - '0', param.charAt(1) - '0', param.charAt(2) - '0');
			break;
		case 7:
			// Code 7 is handled as a room departure of its sender.
			onPeerLeft(room, sender);
			return;
		case 14:
			playerLeft(param);
			return;
		case 15:
			closeSession();
			showMessage(getString(R.string.host_left));
			return;
		case 20:
			// Only the host acts on seat requests; clients ignore them.
			if (isHost)
				updatePlayerState(parts[0], Integer.parseInt(parts[1]), Boolean.parseBoolean(parts[2]), null, false);
			return;
		case 21:
			if (!isHost)
				applySeat(Integer.parseInt(parts[1]), Boolean.parseBoolean(parts[2]) ? parts[0] : null, parts[3]);
			return;
		case 22:
			// Own introductions coming back are ignored. When the host meets a new key it replies
			// with its own name, every known player and every taken seat, so the newcomer catches
			// up on the whole lobby.
			if (parts[0].equals(localKey()))
				return;
			boolean known = remoteSlotOf(parts[0]) != -1;
			registerPlayer(parts[0], parts[1]);
			if (isHost && !known) {
				dispatchMessage(22, localKey() + ";" + displayName());
				for (int i = 0; i < 3; i++)
					if (slotPlayerIds[i] != null)
						dispatchMessage(22, slotPlayerIds[i] + ";" + slotPlayerNames[i]);
				for (int i = 0; i < 4; i++)
					if (seatKeys[i] != null)
						sendSeat(i);
			}
			return;
		case 23:
			// Duplicates are skipped, so repeated ready lines count once.
			if (!readyParticipantIds.contains(param))
				readyParticipantIds.add(param);
			updateDeviceList();
			checkAllReady();
			return;
		case 24:
			if (!parts[0].equals(localKey()))
				showChat(Integer.parseInt(parts[1]), parts[2], parts[3]);
			return;
		case 25:
			gameView.disableLocalTurn();
			return;
		case 26:
			int seat = Integer.parseInt(parts[0]);
			gameView.setPlayerColor(seat, Integer.parseInt(parts[1]));
			updateSeatRow(seat);
			return;
		case 33:
			cancelTurn();
			return;
		case 35:
			// Each code 35 removes its sender from the pending set; the last one cancels the check
			// and closes any open dialog.
			pendingConfirmations.remove(param);
			if (pendingConfirmations.isEmpty()) {
				handler.removeCallbacks(confirmCheck);
				if (currentDialog != null)
					currentDialog.dismiss();
				currentDialog = null;
			}
			return;
		}
		// Codes 4, 5, 6 and 34 are acknowledged with code 35 carrying the local key; cases that
		// returned earlier skip this.
		if (code == 4 || code == 5 || code == 6 || code == 34)
			dispatchMessage(35, localKey());
	}

	private void playerLeft(String key) {
		if (key == null)
			return;
		// The own key coming back means this device was dropped, so the whole session ends.
		// Unknown keys are ignored.
		if (key.equals(localKey())) {
			closeSession();
			showMessage(getString(R.string.device_lost, displayName()));
			return;
		}
		int slot = remoteSlotOf(key);
		if (slot == -1)
			return;
		String name = slotPlayerNames[slot];
		boolean wasCurrent = false;
		// Every seat the key held is freed and, in a running game, removed from the board, noting
		// whether it was that player's turn.
		for (int i = 0; i < 4; i++) {
			if (key.equals(seatKeys[i])) {
				applySeat(i, null, null);
				if (gameStarted) {
					wasCurrent = gameView.getCurrentPlayer() == i;
					gameView.removePlayer(i);
				}
			}
		}
		slotPlayerIds[slot] = null;
		slotPlayerNames[slot] = null;
		freeSlots.add(slot);
		readyParticipantIds.remove(key);
		pendingConfirmations.remove(key);
		updateDeviceList();
		// With fewer than two players left a blocking message is shown; otherwise a toast, and a
		// host cancels a turn that belonged to the leaver.
		if (gameStarted && gameView.countPlayingPlayers() < 2)
			showMessage(getString(R.string.player_left, name));
		else {
			Toast.makeText(this, getString(R.string.player_left, name), Toast.LENGTH_SHORT).show();
			if (isHost && wasCurrent)
				sendCancelTurn();
		}
	}

	List<String> getPendingPlayers() {
		// A copy, so the caller can iterate while confirmations arrive.
		return new ArrayList<>(pendingConfirmations);
	}

	void removeParticipant(String key) {
		// A host first tells the others with code 14, then drops the player locally.
		if (isHost)
			dispatchMessage(14, key);
		playerLeft(key);
	}

	void sendCancelTurn() {
		dispatchMessage(33, null);
		cancelTurn();
	}

	private void cancelTurn() {
		// Stops waiting for confirmations and, if the current seat no longer has a holder, passes
		// the turn so play continues.
		handler.removeCallbacks(confirmCheck);
		pendingConfirmations.clear();
		currentDialog = null;
		int current = gameView.getCurrentPlayer();
		if (gameStarted && current != -1 && seatKeys[current] == null)
			gameView.passTurn();
	}

	private void closeSession() {
		// Each transport is stopped only if present and its reference cleared, so repeated calls
		// do nothing further; the room is left last.
		if (bluetoothServerThread != null)
			bluetoothServerThread.disconnectAll();
		bluetoothServerThread = null;
		if (bluetoothClientThread != null)
			bluetoothClientThread.cancel();
		bluetoothClientThread = null;
		if (socketServer != null)
			stopServerThread();
		if (socketClient != null)
			stopWifiClient();
		leaveRoom();
	}

	private void leaveRoom() {
		if (room != null)
			Games.RealTimeMultiplayer.leave(googleApiClient, room);
		room = null;
		// Clearing the participant id makes dispatchMessage queue internet lines until the next
		// room connects.
		localParticipantId = null;
	}

	// Bluetooth

	boolean needsLocationPermission() {
		// Runtime permission checks apply from Android M; below that this returns false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
	}

	void requestLocationPermission() {
		currentDialog = dialogBuilder().setTitle(R.string.permission_explanation_title)
				.setMessage(R.string.permission_explanation)
				.setPositiveButton(R.string.permission_request, new RequestLocationPermissionListener(this))
				.setNegativeButton(R.string.permission_cancel, new DismissDialogListener(this)).create();
		currentDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 1006 granted: the client button is pressed again to retry the client flow.
		if (requestCode == 1006 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			clientButton.performClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than canceled counts as success, so a request whose result code carries
		// a value instead of RESULT_OK still proceeds.
		boolean ok = resultCode != RESULT_CANCELED;
		if (requestCode == 1 && ok) {
			clientButton.performClick();
		} else if (requestCode == 2 && ok && data != null) {
			// Request 2 returns a picked device address; a client thread connects to it and
			// reports to the handler.
			bluetoothClientThread = new BluetoothClientThread(this,
					bluetoothAdapter.getRemoteDevice(data.getStringExtra("extra_device_address")), handler);
			bluetoothClientThread.start();
			progressDialog.show();
		} else if (requestCode == 3 && ok) {
			// Request 3 makes this device the Bluetooth host: the connect buttons hide, Play
			// appears and a server thread starts.
			isHost = true;
			localDisplayName = localDefaultName;
			hostButton.setVisibility(View.GONE);
			clientButton.setVisibility(View.GONE);
			startGameButton.setVisibility(View.VISIBLE);
			bluetoothServerThread = new BluetoothServerThread(this, handler);
			bluetoothServerThread.start();
			updateDeviceList();
		} else if (requestCode == 4 && ok && data != null) {
			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = data.getStringExtra("extra_device_address");
			// Request 4: groupOwnerIntent 0 is the lowest wish to own the Wi-Fi Direct group,
			// leaving group ownership to the picked peer.
			config.groupOwnerIntent = 0;
			wifiConnecting = true;
			wifiP2pManager.connect(wifiP2pChannel, config, new PeerFailureListener(this));
		} else if (requestCode == 10) {
			// Request 10 is the opponent picker; cancel returns to the menu.
			if (!ok || data == null) {
				resetToMenu();
				return;
			}
			ArrayList<String> invitees = data.getStringArrayListExtra(Games.Multiplayer.EXTRA_PLAYER_IDS);
			if (invitees == null)
				invitees = new ArrayList<>();
			// The auto-match count defaults to internetOpponents only when nobody was invited,
			// e.g. no invitees and 3 chosen gives three auto-matched opponents.
			int autoMatch = data.getIntExtra(Games.Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, invitees.isEmpty() ? internetOpponents : 0);
			// Kept before it connects, so leaving the lobby also leaves the waiting room.
			room = Games.RealTimeMultiplayer.create(googleApiClient, invitees, autoMatch, this);
		} else if (requestCode == 11 && ok && data != null) {
			// Request 11 accepts the inbox choice through the same listener the invitation dialog
			// uses, with no dialog to dismiss.
			new AcceptInvitationDialogListener(this, data.getStringExtra(Games.Multiplayer.EXTRA_INVITATION_ID)).onClick(null, 0);
		}
	}

	// Wi-Fi Direct

	void registerWifiReceiver() {
		// Any earlier receiver is unregistered first, so at most one listens for Wi-Fi and Wi-Fi
		// Direct state, connection and device changes.
		if (wifiReceiver != null)
			unregisterReceiver(wifiReceiver);
		wifiReceiver = new WifiStateReceiver(this);
		IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, filter);
	}

	void showMultiplayerSetup() {
		wifiGame = true;
		// The Wi-Fi Direct manager and channel are created once and reused by later sessions.
		if (wifiP2pManager == null) {
			wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
			wifiP2pChannel = wifiP2pManager.initialize(this, getMainLooper(), null);
		}
		connectionInfoListener = new WifiP2pConnectionInfoListener(this);
		initWifiState();
		newGameOptions.setVisibility(View.GONE);
		hideMenuButtons();
		adjustPlayerNameMargins();
		hostButton.setVisibility(View.VISIBLE);
		clientButton.setVisibility(View.VISIBLE);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getString(R.string.bluetooth_client_connecting));
		helpText.setText(R.string.wifi_game);
	}

	void enableWifi() {
		waitingForWifi = true;
		((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
	}

	void createWifiGroup() {
		wifiP2pManager.createGroup(wifiP2pChannel, new GroupFailureListener(this));
	}

	void onGroupFormed(View view, Bundle bundle) {
		// After the group forms, the host shows Play and starts looking for peers.
		localDisplayName = localDefaultName != null ? localDefaultName : localPlayerKey;
		startGameButton.setVisibility(View.VISIBLE);
		wifiP2pManager.discoverPeers(wifiP2pChannel, new WifiP2pActionListener(this));
	}

	void startWifiHost(int port) {
		socketServer = new SocketServerThread(port, this, handler);
		socketServer.start();
	}

	void startWifiClient(String host, int port) {
		progressDialog.show();
		socketClient = new SocketClientThread(host, port, this, handler);
		socketClient.start();
	}

	void signalServerThread() {
		// Stops accepting new sockets and halts peer discovery.
		socketServer.closeServerSocket();
		wifiP2pManager.stopPeerDiscovery(wifiP2pChannel, new PassiveP2pActionListener(this));
	}

	void stopServerThread() {
		// Besides stopping the server, the group is removed so the next session forms a new one.
		socketServer.shutdown();
		socketServer = null;
		wifiP2pManager.removeGroup(wifiP2pChannel, new IdleP2pActionListener(this));
	}

	void stopWifiClient() {
		socketClient.disconnect();
		socketClient = null;
		// A client also cancels any pending connection before leaving the group.
		wifiP2pManager.cancelConnect(wifiP2pChannel, new QuietP2pActionListener(this));
		wifiP2pManager.removeGroup(wifiP2pChannel, new IdleP2pActionListener(this));
	}

	void showWifiFailure() {
		menuDialog = dialogBuilder().setTitle(R.string.wifi_failure_dialog_title).setMessage(R.string.wifi_failure_dialog_message)
				.setPositiveButton(R.string.wifi_failure_dialog_positive_button, new WifiFailureDialogListener(this))
				.setNegativeButton(R.string.wifi_failure_dialog_negative_button, new DismissDialogListener(this)).create();
		menuDialog.show();
	}

	void restartApp() {
		resetToMenu();
		registerWifiReceiver();
		// restarting is set after the receiver is registered and before Wi-Fi is switched off, so
		// it is already true when the resulting state broadcasts arrive.
		restarting = true;
		((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
	}

	// Internet game

	void setPlayerCount(int count) {
		internetOpponents = count;
		startMultiplayerSession();
	}

	void startMultiplayerSession() {
		internetGame = true;
		tutorialActive = false;
		// When signed out, the session is deferred: connect runs and onSignedIn calls this method
		// again; signInRequested lets it store autologin.
		if (!googleApiClient.isConnected()) {
			sessionAfterSignIn = true;
			signInRequested = true;
			googleApiClient.connect();
			return;
		}
		// Any previous room is left before the lobby is reset.
		leaveRoom();
		initWifiState();
		newGameOptions.setVisibility(View.GONE);
		hideMenuButtons();
		adjustPlayerNameMargins();
		hostButton.setVisibility(View.GONE);
		clientButton.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);
		helpText.setText(R.string.internet_game);
		// With opponents chosen, the picker allows one to three invitees; with 0 only the lobby
		// shows.
		if (internetOpponents > 0)
			startActivityForResult(Games.RealTimeMultiplayer.getSelectOpponentsIntent(googleApiClient, 1, 3), 10);
	}

	void acceptInvitation(String invitationId) {
		// Any current room is left before joining, so only one room is held.
		leaveRoom();
		room = Games.RealTimeMultiplayer.join(googleApiClient, invitationId, this);
	}

	void checkAllReady() {
		// Starts once every room participant, this device included, is in the ready list; the
		// gameStarted check stops a second start.
		if (gameStarted || room == null)
			return;
		for (String id : room.getParticipantIds())
			if (!readyParticipantIds.contains(id))
				return;
		startGame();
	}

	@Override
	public void onRoomConnected(Room connectedRoom) {
		room = connectedRoom;
		localParticipantId = room.getParticipantId(googleApiClient.getCurrentPlayer().getPlayerId());
		// The room creator becomes host; each participant is registered (registerPlayer skips the
		// own id) and lines queued before connection are sent.
		isHost = localParticipantId.equals(room.getCreatorId());
		for (String id : room.getParticipantIds())
			registerPlayer(id, room.getParticipantName(id));
		startGameButton.setVisibility(View.VISIBLE);
		flushQueue();
		updateDeviceList();
	}

	@Override
	public void onPeerLeft(Room leftRoom, String participantId) {
		// Ignores null, the participant already being reported and ids without a slot; the
		// dialog's listener receives the participant id.
		if (participantId == null || participantId.equals(leavingParticipant) || remoteSlotOf(participantId) == -1)
			return;
		leavingParticipant = participantId;
		currentDialog = dialogBuilder().setTitle(R.string.participant_left_title)
				.setMessage(getString(R.string.player_left, nameOf(participantId)))
				.setPositiveButton(android.R.string.ok, new ConfirmLeaveDialogListener(this, participantId)).create();
		currentDialog.show();
	}

	@Override
	public void onMessageReceived(Room fromRoom, String sender, byte[] data) {
		handleLine(new String(data, StandardCharsets.UTF_8), sender);
	}

	@Override
	public void onInvitationReceived(Invitation invitation) {
		menuDialog = dialogBuilder().setTitle(R.string.invitation_title)
				.setMessage(getString(R.string.invitation_message, invitation.getInviter().getDisplayName()))
				.setPositiveButton(R.string.invitation_accept, new AcceptInvitationDialogListener(this, invitation.getInvitationId()))
				.setNegativeButton(R.string.invitation_decline, new DeclineInvitationDialogListener(this, invitation.getInvitationId())).create();
		menuDialog.show();
	}

	private void onSignedIn(Player player) {
		localDefaultName = player.getDisplayName();
		// autologin is stored only for a sign-in the user asked for; a deferred internet game then
		// resumes.
		if (signInRequested)
			preferences.edit().putBoolean("autologin", true).commit();
		signInButton.setEnabled(true);
		signInButton.setVisibility(View.GONE);
		for (View button : new View[] { signOutButton, invitationsButton, leaderboardsButton, achievementsButton })
			button.setVisibility(View.VISIBLE);
		Games.RealTimeMultiplayer.registerInvitationListener(googleApiClient, this);
		if (sessionAfterSignIn) {
			sessionAfterSignIn = false;
			startMultiplayerSession();
		}
	}

	void showSignInButtons() {
		signInButton.setEnabled(true);
		signInButton.setVisibility(View.VISIBLE);
		for (View button : new View[] { signOutButton, invitationsButton, leaderboardsButton, achievementsButton })
			button.setVisibility(View.GONE);
	}

	void showInvitations() {
		if (googleApiClient.isConnected())
			startActivityForResult(Games.RealTimeMultiplayer.getInvitationInboxIntent(googleApiClient), 11);
	}

	void showLeaderboards() {
		if (googleApiClient.isConnected())
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient, getString(R.string.leaderboard_id)), 12);
	}

	void showAchievements() {
		if (googleApiClient.isConnected())
			startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), 13);
	}

	void submitScore(long score) {
		// Loads the current leaderboard score and hands it with the new score to
		// ScoreSubmitCallback; nothing happens while signed out.
		if (googleApiClient.isConnected())
			Games.Leaderboards.loadCurrentPlayerScore(googleApiClient, getString(R.string.leaderboard_id), new ScoreSubmitCallback(this, score));
	}

	void incrementAchievement(String id, int steps) {
		// Achievement calls are skipped while the client is disconnected.
		if (googleApiClient.isConnected())
			Games.Achievements.increment(googleApiClient, id, steps);
	}

	void unlockAchievement(String id) {
		if (googleApiClient.isConnected())
			Games.Achievements.unlock(googleApiClient, id);
	}
}
