/*
 * Base activity holding the state shared by a board game's screens: settings, saved game, music,
 * sound effects and tilt input. Settings live in SharedPreferences under fixed keys, and
 * saveSettings writes back the same keys loadSettings reads. The game in progress is stored in a
 * private file, and the actual bytes are read and written by gameView. The accelerometer is routed
 * to the board or the menu background depending on activityState. onCreate here assigns none of
 * these fields, so sharedPreferences, editor, xlarge and gameView must be set before the methods
 * that use them are called.
 */
package com.garrolia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrolia.utils.bilibs.Comercial;
import com.garrolia.utils.bilibs.ComercialDialog;
import com.garrolia.utils.bilibs.ComercialInterstitial;
import com.garrolia.utils.bilibs.RateAppRequest;
import com.garrolia.utils.bilibs.constants.MARKET;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LudoActivity extends Activity implements SensorEventListener {

	// constants

		// Constants - IDs and names
			protected static final String PREFS_PRIVATE = "PREFS_PRIVATE";		
			protected static String GAME_VERSION = null;
			/**
			 * Name of the file in app-private storage that loadData reads and saveData overwrites.
			 */
			protected static String GAME_CFG_FILE = "madn.cfg";	
			protected static MARKET PRODUCTION_MARKET = MARKET.GOOGLE;		
			public static final String LOG_ID = "MADN_SINGLE";
			/**
			 * Request code handed to the Play Services error dialog, so the dialog's result comes
			 * back to the activity tagged with this value.
			 */
			protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
		
		
		// Constants - Speed
			protected static final long ACTIVITY_THREAD_TIME = 81L;
			protected static final long ACTIVITY_THREAD_TIME_SLEEP_MIN = 21L;
		
		// Activity state machine
			protected static final int ACTIVITY_STATE_NONE = -1; // None State
			/**
			 * activityState holds one of these values; onSensorChanged reacts only to GAME and
			 * MENU.
			 */
			protected static final int ACTIVITY_STATE_CHANGE_STATE = 0; // State on next pass, next state to follow
			protected static final int ACTIVITY_STATE_INTRO = 1; // Intro
			protected static final int ACTIVITY_STATE_BRAND = 2; // Brand screen
			protected static final int ACTIVITY_STATE_SOUNDQUESTION = 3; // On first run: Activate Sound and Music?
			protected static final int ACTIVITY_STATE_MENU = 4; // Main menu
			protected static final int ACTIVITY_STATE_NEWGAME = 5; // Enter user names menu
			protected static final int ACTIVITY_STATE_HELP = 6; // Help
			protected static final int ACTIVITY_STATE_HIGHSCORE = 7; // Highscore 
			protected static final int ACTIVITY_STATE_OPTIONS = 8; // Options
			protected static final int ACTIVITY_STATE_SOUND = 9; // Sound/Music options
			protected static final int ACTIVITY_STATE_RULES = 10; // Additional rules
			protected static final int ACTIVITY_STATE_MOREGAMES = 11; // More Games...
			protected static final int ACTIVITY_STATE_GAME = 12; // In game
			protected static final int ACTIVITY_STATE_INITIAL_PROMO = 13; // Initial promo dialog

		// Activity Linearlayouts and state	
			protected boolean xlarge = false; // Big screen used (tablet)
			protected int rotation; // Rotation of screen
			protected volatile int activityState = ACTIVITY_STATE_NONE; // Volatile, as the worker reads it
			protected long threadTime = 0L; // Time between frames

			final boolean BOTTON_COMERCIAL_ENABLED = false; // Enable a bottom commercial

		// Game Relevant
			protected Handler inCallHandler; // Handler
			
		// Activity variables	
			protected volatile boolean activityThreadRunning = true;				
			protected FrameLayout bottomFrame; // Frame for bottom commercial
			protected RelativeLayout gameLayout; // The whole relative game layout - main screen, with menu etc
			protected InputMethodManager imm; // Text input manager
			
		// Commercials
			protected Comercial bottomComercial;
			protected ComercialDialog comercialDialog = null;
			protected RateAppRequest rateAppRequest; // rate me - nag
			
			protected Animation comercialIn;
			protected Animation comercialOut;

			protected Comercial comercial;
			protected ComercialInterstitial comercialInterstitial;

			protected Animation slideIn;
			protected Animation slideOut;
			
		// Main parts of the UI	
			public GameView gameView = null; // The game board
			
		// Main menu	
			protected LinearLayout[] playerLayout;
			protected MenuBackground menuBackground;
			protected NewGame newGame; // The seat view of the new game screen
			
			protected Button menuResumeGameButton = null;
			protected Button menuNewGameButton = null;
			protected ImageButton menuHelpButton = null;
			protected ImageButton menuOptionsButton = null;
			protected Button menuMoreGamesButton = null;
			
			protected ImageButton kniffelButton = null; // Kniffel advert
			protected Button fullVersionButton = null; // Full version advert!
			protected ImageButton faceBookButton = null;
					
			/**
			 * Persisted under the key "gameHasStarted", default false.
			 */
			public boolean gameHasStarted;
			
		// Help screen
			protected Button helpBackButton = null;
			protected TextView helpVersionTextView = null;
			
		// Rules screen	
			protected Button rulesPawnOutsideButton = null;
			protected Button rulesThreeDiceButton = null;
			protected Button rulesJumpingButton = null;
			protected Button rulesForcedKickButton = null;
			protected Button rulesBlockadeButton = null;
			protected Button rulesBackButton = null;

		// Sounds
			protected MediaPlayer musicMediaPlayer = null;
			protected MediaPlayer brokenMediaPlayer = null;
			protected MediaPlayer clickMediaPlayer = null;
			protected MediaPlayer diceMediaPlayer = null;
			protected MediaPlayer insertMediaPlayer = null;
			protected MediaPlayer kickedMediaPlayer = null;
			protected MediaPlayer moveMediaPlayer = null;
			protected MediaPlayer overMediaPlayer = null;
			protected MediaPlayer throwMediaPlayer = null;
	
			protected boolean musicEnabled = false;
			protected boolean soundEnabled = false;
			protected boolean vibrationsAvailable = false;
			protected boolean vibrationsEnabled = true;
	
		// For Shake
			protected SensorManager sensorManager = null;		
			protected Button soundQuestionNextButton = null;
			protected Button optionsSoundButton = null;
			protected Button optionsRulesButton = null;
			protected Button optionsVibrationButton = null;

		// Game options
			protected Button optionsBoardRotationButton = null;
			protected Button optionsAutoDiceButton = null;
			protected Button optionsAutoMessagesButton = null;
			protected Button optionsSkipRivalMovesButton = null;
			protected Button optionsBackButton = null;
			
			protected Button soundMusicButton = null;
			protected Button soundSoundButton = null;
			protected Button soundBackButton = null;
			
			public boolean optionsAutoDice;
			public boolean optionsAutoMessages;
			public boolean optionsSkipRivalMoves;
			public boolean optionsBoardRotation;
			/**
			 * Five rule flags, indices 0 to 4, loaded with defaults true, false, true, false,
			 * false.
			 */
			public boolean[] optionsAdditionalRules;
			public boolean optionsVibration = false;
			public boolean showInterstitial = true;
		
		// Player selection in game options
			public int[] settingsPlayerType;
			public String[] settingsPlayerName;
			
		// New Game - Player Names screen
			protected Button newGameBackButton = null;
			protected Button newGameNextButton = null;			
			protected Button[] humanButton;
			protected Button[] telephoneButton;
			protected Button[] xButton;

			protected EditText[] editName;
		

		// Preferences
			protected SharedPreferences sharedPreferences;
			protected SharedPreferences.Editor editor;
	
		// Advert
			public boolean bottomComercialAvailable;
			/**
			 * Persisted counter, loaded with default 0 and written back by saveSettings.
			 */
			protected int inGameIntestitialCount;
			protected String projectName;
			
			protected ComercialInterstitial inGameInterstitial;

			protected boolean computer_bild;
			protected boolean freeVersion;
			protected boolean isAmazon;
			
			public boolean touchAble;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
	 * platform's resolution dialog. Any other error logs and finishes the activity. Both failure
	 * paths return false.
	 */
	protected boolean checkPlayServices() {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean result = true;

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(LOG_ID, "This device is not supported.");
				finish();
			}
			result = false;
		}

		return result;
	}
	/**
	 * Returns false when setUpdateStatus has never stored the key.
	 */
	protected boolean isThisUpdate() {
		return sharedPreferences.getBoolean("thisIsUpdate", false);			
	}
	/**
	 * Stores "thisIsUpdate" once and never changes it afterwards. The key "soundEnabled" is
	 * written only by saveSettings, so finding it means an earlier run saved settings and this
	 * install counts as an update. This must run before the first saveSettings of a fresh install,
	 * or that install would be marked as an update.
	 */
	protected void setUpdateStatus() {
		if (!sharedPreferences.contains("thisIsUpdate")) {
			if (sharedPreferences.contains("soundEnabled")) {
				editor.putBoolean("thisIsUpdate", true);
			} else {
				editor.putBoolean("thisIsUpdate", false);			
			}
			// commit writes synchronously, so the flag is on disk before the method returns.
			editor.commit();
		}
	}

	/**
	 * On a first run the file does not exist, and openFileInput throws. That exception, and a
	 * NullPointerException when gameView is still null, are caught, so the game view simply keeps
	 * its current state.
	 */
	protected void loadData() {
		// Try to read the file; the streams are closed when the block ends, also on a failure
		try (FileInputStream fis = openFileInput(GAME_CFG_FILE);
				DataInputStream dis = new DataInputStream(fis)) {
	
			// finally call the game logic
			gameView.loadData(dis);
		} catch (Throwable t) {
			// Do nothing.
		}
	}

	/**
	 * MODE_PRIVATE replaces the whole file on each save. Errors are swallowed. Without a game
	 * view (no game screen opened since the start) nothing is written, so the saved game stays.
	 */
	protected void saveData() {
		if (gameView == null) return;
		// Try to open the file explicit this time; the streams are closed when the block ends, also on a failure
		try (FileOutputStream fos = openFileOutput(GAME_CFG_FILE, MODE_PRIVATE);
				DataOutputStream dos = new DataOutputStream(fos)) {
	
			// finally call the game logic
			gameView.saveData(dos);
		} catch (Throwable t) {			
			// Do nothing.
		}
	}

	/**
	 * Reads every setting, using the default given in each call when a key is absent. xlarge must
	 * already be set, because it decides the board-rotation default.
	 */
	protected void loadSettings() {

		bottomComercialAvailable = sharedPreferences.getBoolean("bottomComercialAvailable", true);		
	
		musicEnabled = sharedPreferences.getBoolean("musicEnabled", true);				
		// On this market music is forced off whatever was stored, and the next saveSettings then
		// persists false.
		if (PRODUCTION_MARKET.equals(MARKET.SAMSUNG)) { 
			musicEnabled = false;
		}

		soundEnabled = sharedPreferences.getBoolean("soundEnabled", true);
		vibrationsEnabled = sharedPreferences.getBoolean("vibrationsEnabled", true);

		gameHasStarted = sharedPreferences.getBoolean("gameHasStarted", false);
	
		// Example: on a tablet, with xlarge true, a missing key yields false, so the board does
		// not rotate by default.
		optionsBoardRotation = sharedPreferences.getBoolean("optionsBoardRotation",!xlarge);
		optionsAutoDice = sharedPreferences.getBoolean("optionsAutoDice", false);
		optionsAutoMessages = sharedPreferences.getBoolean("optionsAutoMessages", false);
		optionsSkipRivalMoves = sharedPreferences.getBoolean("optionsSkipRivalMoves", false);
		optionsAdditionalRules = new boolean[5];
		optionsAdditionalRules[0] = sharedPreferences.getBoolean("optionsAdditionalRules0", true);
		optionsAdditionalRules[1] = sharedPreferences.getBoolean("optionsAdditionalRules1", false);
		optionsAdditionalRules[2] = sharedPreferences.getBoolean("optionsAdditionalRules2", true);
		optionsAdditionalRules[3] = sharedPreferences.getBoolean("optionsAdditionalRules3", false);
		optionsAdditionalRules[4] = sharedPreferences.getBoolean("optionsAdditionalRules4", false);

		settingsPlayerName = new String[4];
		// Default names come from string resources, so a fresh install shows localized names.
		settingsPlayerName[0] = sharedPreferences.getString("settingsPlayerName0", getResources().getString(R.string.name1));
		settingsPlayerName[1] = sharedPreferences.getString("settingsPlayerName1", getResources().getString(R.string.name2));
		settingsPlayerName[2] = sharedPreferences.getString("settingsPlayerName2", getResources().getString(R.string.name3));
		settingsPlayerName[3] = sharedPreferences.getString("settingsPlayerName3", getResources().getString(R.string.name4));
		settingsPlayerType = new int[4];
		settingsPlayerType[0] = sharedPreferences.getInt("settingsPlayerType0", 1);
		settingsPlayerType[1] = sharedPreferences.getInt("settingsPlayerType1", 2);
		settingsPlayerType[2] = sharedPreferences.getInt("settingsPlayerType2", 0);
		settingsPlayerType[3] = sharedPreferences.getInt("settingsPlayerType3", 0);

		inGameIntestitialCount = sharedPreferences.getInt("inGameIntestitialCount", 0);		
		
	}

	/**
	 * Writes the same keys loadSettings reads. optionsAdditionalRules needs at least 5 entries and
	 * both player arrays at least 4, so loadSettings must have run first or the loops fail.
	 */
	protected void saveSettings() {

		editor.putBoolean("bottomComercialAvailable", bottomComercialAvailable);		

		editor.putBoolean("musicEnabled", musicEnabled);
		editor.putBoolean("soundEnabled", soundEnabled);
		editor.putBoolean("vibrationsEnabled", vibrationsEnabled);

		editor.putBoolean("gameHasStarted", gameHasStarted);
	
		editor.putBoolean("optionsBoardRotation",optionsBoardRotation);
		editor.putBoolean("optionsAutoDice",optionsAutoDice);
		editor.putBoolean("optionsAutoMessages",optionsAutoMessages);
		editor.putBoolean("optionsSkipRivalMoves",optionsSkipRivalMoves);
		// Keys are built by appending the index, giving "optionsAdditionalRules0" to
		// "optionsAdditionalRules4", matching loadSettings.
		for (int n=0;n<5;n++) {
			editor.putBoolean("optionsAdditionalRules" + n,optionsAdditionalRules[n]);
		}

		for (int n=0;n<4;n++) {				
			editor.putString("settingsPlayerName" + n,settingsPlayerName[n]);
			editor.putInt("settingsPlayerType" + n,settingsPlayerType[n]);
		}
		
		editor.putInt("inGameIntestitialCount", inGameIntestitialCount);
		
		// Nothing reaches storage until this commit; the puts above are only staged in the editor.
		editor.commit();

	}
	/**
	 * Does nothing while no music player exists; the same value is used for the left and right
	 * channels.
	 */
	protected void setVolume(float x) {
		if (musicMediaPlayer != null) {
			musicMediaPlayer.setVolume(x, x);
		}
	}
	/**
	 * Only lowers the volume of music already loaded; it never creates or starts a player.
	 */
	protected void startGameMusic() {
				
		if (musicEnabled) {
			setVolume(0.5f);
		}

	}
	protected void startHighscoreMusic() {
		if (musicEnabled) {
			if (musicMediaPlayer != null) {				
				setVolume(1.0f);
			}
		}
	}
	/**
	 * Creates the looping menu track lazily on first use. A later call restarts it if it is not
	 * playing. The volume always ends at full.
	 */
	protected void startMenuMusic() {

		if (musicEnabled) {
			if (musicMediaPlayer == null) {
				// MediaPlayer.create returns null when the player cannot be prepared, so the code
				// checks for null before starting.
				musicMediaPlayer = MediaPlayer.create(this, R.raw.music_menu);
				if (musicMediaPlayer != null) {
					musicMediaPlayer.setLooping(true);
					musicMediaPlayer.start();
				}
			} else {
				if (!musicMediaPlayer.isPlaying()) {
					musicMediaPlayer.setLooping(true);
					musicMediaPlayer.start();
				}
			}
			setVolume(1.0f);
		}

	}
	/**
	 * Releasing and clearing the field makes the next startMenuMusic build a fresh player.
	 * Exceptions from reset or release are ignored.
	 */
	protected void stopMusic() {
		try {
			if (musicMediaPlayer != null) {
				musicMediaPlayer.reset();
				musicMediaPlayer.release();
				musicMediaPlayer = null;
			}
		} catch (Exception e) {
			// do nothing
		}
	}
	/**
	 * Every effect method follows this pattern: release the previous player for that effect,
	 * create a new one and start it. Retriggering therefore restarts the sound from the beginning,
	 * and at most one player per effect is held at a time.
	 */
	protected void startBrokenSound() {
		if (soundEnabled) {
			if (brokenMediaPlayer != null) {
				// reset then release frees the native resources before the field is reused.
				brokenMediaPlayer.reset();
				brokenMediaPlayer.release();
				brokenMediaPlayer = null;
			}
			brokenMediaPlayer = MediaPlayer.create(this, R.raw.sound_broken);
			if (brokenMediaPlayer != null) {				
				brokenMediaPlayer.start();
			}		
		}
	}
	protected void startClickSound() {
		if (soundEnabled) {
			if (clickMediaPlayer != null) {
				clickMediaPlayer.reset();
				clickMediaPlayer.release();
				clickMediaPlayer = null;
			}
			clickMediaPlayer = MediaPlayer.create(this, R.raw.sound_click);
			if (clickMediaPlayer != null) {				
				clickMediaPlayer.start();
			}		
		}
	}
	protected void startDiceSound() {
		if (soundEnabled) {
			if (diceMediaPlayer != null) {
				diceMediaPlayer.reset();
				diceMediaPlayer.release();
				diceMediaPlayer = null;
			}
			diceMediaPlayer = MediaPlayer.create(this, R.raw.sound_dice);
			if (diceMediaPlayer != null) {				
				diceMediaPlayer.start();
			}	
		}
	}
	protected void startInsertSound() {
		if (soundEnabled) {
			if (insertMediaPlayer != null) {
				insertMediaPlayer.reset();
				insertMediaPlayer.release();
				insertMediaPlayer = null;
			}
			insertMediaPlayer = MediaPlayer.create(this, R.raw.sound_insert);
			if (insertMediaPlayer != null) {				
				insertMediaPlayer.start();
			}
		}
	}
	protected void startKickedSound() {
		if (soundEnabled) {
			if (kickedMediaPlayer != null) {
				kickedMediaPlayer.reset();
				kickedMediaPlayer.release();
				kickedMediaPlayer = null;
			}
			kickedMediaPlayer = MediaPlayer.create(this, R.raw.sound_kicked);
			if (kickedMediaPlayer != null) {				
				kickedMediaPlayer.start();
			}	
		}
	}
	protected void startMoveSound() {
		if (soundEnabled) {
			if (moveMediaPlayer != null) {
				moveMediaPlayer.reset();
				moveMediaPlayer.release();
				moveMediaPlayer = null;
			}
			moveMediaPlayer = MediaPlayer.create(this, R.raw.sound_move);
			if (moveMediaPlayer != null) {				
				moveMediaPlayer.start();
			}
		}
	}
	protected void startOverSound() {
		if (soundEnabled) {
			if (overMediaPlayer != null) {
				overMediaPlayer.reset();
				overMediaPlayer.release();
				overMediaPlayer = null;
			}
			overMediaPlayer = MediaPlayer.create(this, R.raw.sound_over);
			if (overMediaPlayer != null) {				
				overMediaPlayer.start();
			}
		}
	}
	protected void startThrowSound() {
		if (soundEnabled) {
			if (throwMediaPlayer != null) {
				throwMediaPlayer.reset();
				throwMediaPlayer.release();
				throwMediaPlayer = null;
			}
			throwMediaPlayer = MediaPlayer.create(this, R.raw.sound_throw);
			if (throwMediaPlayer != null) {				
				throwMediaPlayer.start();
			}		
		}
	}
	/**
	 * Releases only the music player; the effect players are left as they are.
	 */
	protected void stopAllSounds() {
		stopMusic();
	}
	protected void vibrate() {
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * Forwards each reading to the board while the game is shown, and to the menu background while
	 * the menu is shown. Since activityState holds one value, each event reaches at most one of
	 * the two.
	 */
	public void onSensorChanged(SensorEvent event) {
		if (sensorManager != null && gameView != null) {
			if (activityState == ACTIVITY_STATE_GAME) {
				// In ROTATION_90 the raw axes are passed unchanged. In any other rotation x and y
				// are swapped and the new y negated. Example: raw (1, 2, 9.8) becomes (2, -1,
				// 9.8).
				if (rotation == Surface.ROTATION_90) {
					gameView.accelerometer(event.values[SensorManager.DATA_X], event.values[SensorManager.DATA_Y], event.values[SensorManager.DATA_Z]);
				} else {
					gameView.accelerometer(event.values[SensorManager.DATA_Y], -event.values[SensorManager.DATA_X], event.values[SensorManager.DATA_Z]);
				}
			}
		}
		// Uses the same axis mapping as the board branch above, so tilt feels the same in the menu
		// as in the game.
		if (sensorManager != null && menuBackground != null) {
			if (activityState == ACTIVITY_STATE_MENU) {
				if (rotation == Surface.ROTATION_90) {
					menuBackground.accelerometer(event.values[SensorManager.DATA_X], event.values[SensorManager.DATA_Y], event.values[SensorManager.DATA_Z]);
				} else {
					menuBackground.accelerometer(event.values[SensorManager.DATA_Y], -event.values[SensorManager.DATA_X], event.values[SensorManager.DATA_Z]);
				}
			}
		}
	}

	protected void soundQuestionStateLogic() {
	}
	/**
	 * Can return null when no menu background has been created. When it has a parent it is removed
	 * from it first, because a view may belong to only one parent and adding it elsewhere would
	 * otherwise throw.
	 */
	protected MenuBackground getMenuBackground() {
		// Detach from any previous parent so the view can be re-added
		if (menuBackground != null && menuBackground.getParent() != null) {
			((ViewGroup)menuBackground.getParent()).removeView(menuBackground);
		}
		return menuBackground;
	}
}
