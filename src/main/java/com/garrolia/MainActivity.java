/*
 * Runs the app's one activity as a screen state machine. setState remembers the current state,
 * puts activityState into the change marker and posts the new state to activityHandler. On the UI
 * thread, handleMessage inflates that screen, wires its buttons and only then stores the new
 * state. A background loop thread, started in onResume and stopped in onDestroy, calls the logic
 * method for whatever activityState holds. Clicks and the back key move between screens through
 * the same setState path, while lifecycle callbacks start or stop music, save data on pause and
 * release players and sensors on destroy.
 */
package com.garrolia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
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
import com.garrolia.utils.bilibs.GooglePolicy;
import com.garrolia.utils.bilibs.RateAppRequest;
import com.garrolia.utils.bilibs.constants.MARKET;
import com.google.android.gms.ads.AdSize;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is the single click listener for the menu, options, sound, rules and new-game
 * buttons; onClick tells them apart by comparing the clicked view against the button fields the
 * current screen's init method filled in.
 */
public class MainActivity extends LudoActivity implements View.OnClickListener {

	/**
	 * Minimum milliseconds the intro and brand screens stay up, counted from the start of their
	 * logic; with BRAND_SHOW_TIME at 0 the brand wait loop exits on its first check.
	 */
	private static int INTRO_SHOW_TIME=2000,BRAND_SHOW_TIME=0;

	/**
	 * Created on the first showBottomComercialDelayed call and reused, so removeCallbacks can
	 * cancel a pending bottom-ad attempt; until a game screen has opened it is null, hence the
	 * null checks in onKeyDown and onDestroy.
	 */
	private Handler comercialHandler;
	
	/**
	 * Holds the state that was current when setState was last called; onPause uses it while
	 * activityState holds the change marker, and initMenuState checks it to show the interstitial
	 * after leaving a game.
	 */
	private int lastActivityState;
	
	/**
	 * Built as a field of the activity, so it is bound to the main thread's looper; every screen's
	 * init method therefore runs on the UI thread, even when setState is called from the loop
	 * thread.
	 */
	Handler activityHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// HIGHSCORE and MOREGAMES have no case, so for them only activityState changes and the
			// current layout stays; onResume and onWindowFocusChanged later send MOREGAMES back to
			// the menu.
			switch(msg.what){
			
			case ACTIVITY_STATE_INTRO:	initMainState(); break;
			case ACTIVITY_STATE_BRAND: initBrandState(); break;
			case ACTIVITY_STATE_SOUNDQUESTION: initSoundQuestionState(); break;
			case ACTIVITY_STATE_MENU: initMenuState(); break;
			case ACTIVITY_STATE_NEWGAME: initNewGameState(); break;
			case ACTIVITY_STATE_HELP: initHelpState(); break;
			case ACTIVITY_STATE_OPTIONS: initOptionsState(); break;
			case ACTIVITY_STATE_SOUND: initSoundState(); break;
			case ACTIVITY_STATE_RULES: initRulesState(); break;
			case ACTIVITY_STATE_GAME: initGameState(); break;
			
			}
						
			// Stored only after the init method returns, so until the new screen's views exist the
			// loop thread keeps seeing the change marker and onClick keeps dropping clicks.
			synchronized(MainActivity.this) {activityState =  msg.what;}
			
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Game loop: each pass dispatches on activityState to that state's logic method, then sleeps
	 * out the rest of the tick; it is started once from onResume and ends when onDestroy clears
	 * activityThreadRunning or when the sleep is interrupted.
	 */
	private final Thread activityThread = new Thread(new Runnable() {

		public void run() {

			try {
				while (activityThreadRunning) {
					// Marks the start of the pass; the same variable is reused below for the time
					// left in the tick.
					threadTime = System.currentTimeMillis();

					synchronized (activityThread) {

						// The change marker, HELP, HIGHSCORE and MOREGAMES have no case, so a pass
						// in those states only sleeps. The intro and brand logic block this thread
						// during their waits, so tick timing does not hold for those passes.
						switch (activityState) {

						case ACTIVITY_STATE_INTRO:
							introStateLogic();
							break;

						case ACTIVITY_STATE_BRAND:
							brandStateLogic();
							break;

						case ACTIVITY_STATE_SOUNDQUESTION:
							soundQuestionStateLogic();
							break;

						case ACTIVITY_STATE_MENU: menuStateLogic(); break;
						case ACTIVITY_STATE_NEWGAME:
							newGameStateLogic();
							break;
						case ACTIVITY_STATE_OPTIONS:
							optionsStateLogic();
							break;
						case ACTIVITY_STATE_SOUND:
							soundStateLogic();
							break;
						case ACTIVITY_STATE_RULES:
							rulesStateLogic();
							break;
						case ACTIVITY_STATE_GAME:
							gameStateLogic();
							break;

						}
					}

					// one tick every 81 ms, sleeping at least 21 ms
					threadTime = ACTIVITY_THREAD_TIME - (System.currentTimeMillis() - threadTime);
					
					Thread.sleep((threadTime > ACTIVITY_THREAD_TIME_SLEEP_MIN) ? threadTime : ACTIVITY_THREAD_TIME_SLEEP_MIN);

				}
			} catch (InterruptedException e) {
			}
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
		// A failed check is only logged; startup goes on the same way with or without the
		// services.
		if( (PRODUCTION_MARKET.equals(MARKET.GOOGLE) || PRODUCTION_MARKET.equals(MARKET.SAMSUNG) ) && !checkPlayServices()){
    		Log.i(LOG_ID, "No valid Google Play Services APK found.");
    	}
		
		rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		
		// Preferences and their editor are opened before setUpdateStatus and before the first
		// state is posted.
		sharedPreferences = getSharedPreferences(PREFS_PRIVATE,MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		setUpdateStatus();
		
		// Only the XLARGE size value has this bit among the size values, so xlarge is set for
		// extra-large screens only. It selects the HD new-game and game views and the larger ad
		// sizes.
		if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			xlarge = true;
		}else{
			xlarge = false;
		}
		
		// Every later projectName test is checked against this value. With "dgafree", the opera
		// and plus checks pass, startsWith("dga") enables the bottom banner, and each
		// startsWith("madn") branch is skipped, so the brand wait and the full-version button are
		// off.
		projectName = "dgafree";
		
		freeVersion = true;
		isAmazon = false;
		
		computer_bild = false;
		
		if( computer_bild ){
			
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			
			if( Integer.parseInt(format.format(new Date())) > 20150401 ){
				
				computer_bild = false;
				
			}
			
		}
		
		if(!PRODUCTION_MARKET.equals(MARKET.NONE) && !PRODUCTION_MARKET.equals(MARKET.OPERA)){
			
			// Created, and its counter incremented, once per onCreate on markets other than NONE
			// and OPERA; initNewGameState shows it each time the new-game screen opens.
			rateAppRequest = new RateAppRequest(this,PRODUCTION_MARKET,5,10).countIncrement();
			
		}
		
		// Used by slideIn to hide the soft keyboard when a player panel opens.
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		// The top banner, main interstitial, commercial dialog and bottom banner are created here
		// only for free builds without computer_bild on a market other than NONE or OPERA. Every
		// later use of them checks them for null first.
		if( !computer_bild && freeVersion && !PRODUCTION_MARKET.equals(MARKET.NONE) && !PRODUCTION_MARKET.equals(MARKET.OPERA)){
			
			if( !projectName.contains("opera") && !projectName.contains("plus") ){
				
				comercial = new Comercial(this);
				comercialInterstitial = new ComercialInterstitial(this).initComercialInterstitial(getResources().getString(R.string.interstitial_id));
				
				if( xlarge ){
					
					comercial.initAdMob(this, AdSize.MEDIUM_RECTANGLE,getResources().getString(R.string.admob_id));
					
				}else{
					
					comercial.initAdMob(this,AdSize.BANNER,getResources().getString(R.string.admob_id));
					
				}
				
			}
			
			if( !projectName.contains("opera") && !projectName.contains("plus") ){
				
				// Takes the top banner object, so it must be built after comercial above.
				comercialDialog = new ComercialDialog(this,comercial,"and-dga-full/and-dga-free");
				
			}
			
			// The bottom banner needs a name starting with dga, madnlight or madnfree and not
			// containing meep; initGameState adds it to the ad frame and schedules its first
			// showing.
			if( (projectName.startsWith("dga") || projectName.startsWith("madnlight") || projectName.startsWith("madnfree")) && !projectName.contains("meep") ){
				
				bottomComercial = new Comercial(this);
				
				// Extra-large screens get a leaderboard-size bottom banner; all others get a
				// standard banner.
				if( xlarge ){
					
					bottomComercial.initAdMob(this, AdSize.LEADERBOARD,getResources().getString(R.string.bottom_ad_id));
					
				}else{
					
					bottomComercial.initAdMob(this,AdSize.BANNER,getResources().getString(R.string.bottom_ad_id));
					
				}
				
			}
			
		}
		
		// The intro logic runs only after this message has set the intro layout and onResume has
		// started the loop thread.
		setState(ACTIVITY_STATE_INTRO);

		// Created apart from the free-build and market checks above, with its own ad-unit string;
		// showInGameIntestitial shows it.
		String interstitialViewId = getResources().getString(R.string.ingame_interstitial_id);
		
		if( interstitialViewId != null ) inGameInterstitial = new ComercialInterstitial(this).initComercialInterstitial(interstitialViewId);
		
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread. It shows only when the
	 * interstitial exists and bottomComercialAvailable is set; that flag gates the bottom banner,
	 * both interstitials and the dialog.
	 */
	public void showInterstitial(){
		
		if( comercialInterstitial != null && bottomComercialAvailable){
			
			runOnUiThread(new Runnable(){

				public void run() {
					
					comercialInterstitial.show();
					
				}
				
			});
			
		}
		
	}
	
	@Override
	protected void onResume() {

		// The thread is started on the first resume only; on later resumes it is still alive and
		// this is skipped.
		if (!activityThread.isAlive())
			activityThread.start();
		
		if( activityState ==  ACTIVITY_STATE_MOREGAMES ){

			setState(ACTIVITY_STATE_MENU);
			
			if( !PRODUCTION_MARKET.equals(MARKET.SAMSUNG) ) startMenuMusic();
			
		}
		
		// On the menu-type screens, music restarts only if the window already has focus; otherwise
		// onWindowFocusChanged starts it once focus arrives.
		if( activityState == ACTIVITY_STATE_MENU || activityState == ACTIVITY_STATE_HELP || activityState == ACTIVITY_STATE_HIGHSCORE || activityState ==  ACTIVITY_STATE_OPTIONS || activityState ==  ACTIVITY_STATE_RULES || activityState ==  ACTIVITY_STATE_SOUND || activityState ==  ACTIVITY_STATE_NEWGAME ){
			
			if( hasWindowFocus() && !PRODUCTION_MARKET.equals(MARKET.SAMSUNG) ) startMenuMusic();
			
		}else{
		
			if( activityState ==  ACTIVITY_STATE_GAME && !PRODUCTION_MARKET.equals(MARKET.SAMSUNG) ){
				
				startMenuMusic();
				
				startGameMusic();
				
			}
			
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		Log.i("MAIN", "onPause()");
		
		// Sounds stop before saving, so nothing keeps playing while the activity is in the
		// background.
		stopAllSounds();
		
		// A pending state change (0) is handled on this thread, so only after the pause; the
		// state it leaves counts.
		synchronized(this){
			
			int state = activityState != ACTIVITY_STATE_CHANGE_STATE ? activityState : lastActivityState;
				
			// Nothing is saved before the intro has finished. For example, pausing while the intro
			// layout is shown gives state INTRO and skips all three saves.
			if( state != ACTIVITY_STATE_NONE && state != ACTIVITY_STATE_INTRO ){
				
				saveData();
				
				saveSettings();
				
				if( comercialDialog != null ) comercialDialog.saveData();
				
			}
			
		}

		super.onPause();
		
	}
	
	@Override
	protected void onStart() {

		Log.i("MAIN", "onStart() ");

		super.onStart();
		
	}
	
	@Override
	protected void onStop() {

		Log.i("MAIN", "onStop()");

		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		// The loop is told to stop, and the UI thread waits in 10 ms steps until it exits, so no
		// state logic can touch gameView or the players while they are released below.
		activityThreadRunning = false;
		
		while( activityThread.isAlive() ){
			
			try { Thread.sleep(10); } catch (InterruptedException e) { }
			
		}
		
		if(gameView != null) {
			
			gameView.releaseGameGraphics();
			gameView.releaseGameResources();
			
		}
		
		// Drops a queued bottom-ad attempt so it cannot run after the activity is gone.
		if( comercialHandler != null ) comercialHandler.removeCallbacks(bottomComercialRunnable);
		
		releaseActivityResources();
		
		System.gc();
		
		super.onDestroy();
		
	}

	/**
	 * The call is ignored while the main interstitial is showing, so the back key or the network
	 * dialog cannot close the activity underneath it.
	 */
	@Override
	public void finish() {
		
		if( comercialInterstitial  == null || !comercialInterstitial.isShowing() ){
		
			super.finish();
			
		}
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Gaining focus repeats onResume's music rules without the focus check, and does nothing
		// on the SAMSUNG market; losing focus stops all sounds.
		if( hasFocus ){

			if( !PRODUCTION_MARKET.equals(MARKET.SAMSUNG) ){
			
				if( activityState ==  ACTIVITY_STATE_MOREGAMES ){
	
					setState(ACTIVITY_STATE_MENU);
					
					startMenuMusic();
					
				}
				
				if( activityState == ACTIVITY_STATE_MENU || activityState == ACTIVITY_STATE_HELP || activityState == ACTIVITY_STATE_HIGHSCORE || activityState ==  ACTIVITY_STATE_OPTIONS || activityState ==  ACTIVITY_STATE_RULES || activityState ==  ACTIVITY_STATE_SOUND || activityState ==  ACTIVITY_STATE_NEWGAME ){
					
					startMenuMusic();
					
				}else{
				
					if( activityState ==  ACTIVITY_STATE_GAME ){
						
						startMenuMusic();
						
						startGameMusic();
						
					}
					
				}
			
			}
			
		}else{ stopAllSounds(); }
		
		super.onWindowFocusChanged(hasFocus);
		
	}

	/**
	 * Runs on the loop thread during the intro. It sets GAME_VERSION, which the help screen shows,
	 * and then calls loadSettings.
	 */
	private void initPhase0(){
		
		//init game version ******************************************************************
		final PackageManager pm = getPackageManager();
				
		try {
			
			PackageInfo pi;
			 
		    pi = pm.getPackageInfo(BuildConfig.APPLICATION_ID,0);
		    			    
		    // The version name is prefixed with "v"; if the package cannot be found, "N/A" is
		    // shown instead.
		    GAME_VERSION = "v"+pi.versionName;
		    
		} catch (PackageManager.NameNotFoundException e) { GAME_VERSION = "N/A"; }
		
		loadSettings();
		
	}
	
	private void initPhase1(){
				
	}
	
	/**
	 * Runs on the loop thread during the brand state, after initPhase0 has already run in the
	 * intro.
	 */
	private void initPhase2(){
		
		if( getSystemService(VIBRATOR_SERVICE) !=  null ){

			vibrationsAvailable = true;
			
		}else{
			
			// Without a vibrator service, vibrationsEnabled is forced off as well, whatever value
			// it had before.
			vibrationsAvailable = false;
			vibrationsEnabled = false;
			
		}

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		if( sensorManager != null ){
			
			// Passing this compiles only because the activity is a SensorEventListener. The
			// listener is removed only in releaseActivityResources, which runs from onDestroy.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			
		}
				
	}
	
	/**
	 * Called from onDestroy after the loop thread has ended. Each player is stopped, released and
	 * set to null, so a second call skips it.
	 */
	private void releaseActivityResources(){
		
		if( sensorManager != null ) sensorManager.unregisterListener(this);
		
		sensorManager = null;
		
		if(musicMediaPlayer != null) {
			
			musicMediaPlayer.stop();
			musicMediaPlayer.release();
			musicMediaPlayer = null;
			
		}
		
		if(brokenMediaPlayer != null) {
			
			brokenMediaPlayer.stop();
			brokenMediaPlayer.release();
			brokenMediaPlayer = null;
			
		}
		
		if(clickMediaPlayer != null) {
			
			clickMediaPlayer.stop();
			clickMediaPlayer.release();
			clickMediaPlayer = null;
			
		}
		
		if(diceMediaPlayer != null) {
			
			diceMediaPlayer.stop();
			diceMediaPlayer.release();
			diceMediaPlayer = null;
			
		}
		
		if(insertMediaPlayer != null) {
			
			insertMediaPlayer.stop();
			insertMediaPlayer.release();
			insertMediaPlayer = null;
			
		}
		
		if(kickedMediaPlayer != null) {
			
			kickedMediaPlayer.stop();
			kickedMediaPlayer.release();
			kickedMediaPlayer = null;
			
		}
		
		if(moveMediaPlayer != null) {
			
			moveMediaPlayer.stop();
			moveMediaPlayer.release();
			moveMediaPlayer = null;
			
		}
		
		if(overMediaPlayer != null) {
			
			overMediaPlayer.stop();
			overMediaPlayer.release();
			overMediaPlayer = null;
			
		}
		
		if(throwMediaPlayer != null) {
			
			throwMediaPlayer.stop();
			throwMediaPlayer.release();
			throwMediaPlayer = null;
			
		}
		
		// gameView was already released in onDestroy before this call; clearing the reference
		// makes a later initGameState build a new one.
		gameView = null;
		
	}

	/**
	 * The if chain copies newState into the message only for known states; for any other value,
	 * what keeps its default of 0.
	 */
	protected void setState(int newState){
		lastActivityState = activityState;
		
		// Set under the activity lock that onClick, onKeyDown and onPause also take, so they see a
		// transition in progress until the handler stores the new state.
		synchronized (this) { activityState =  ACTIVITY_STATE_CHANGE_STATE; }
			
		Message m = new Message();
		
		if(newState == ACTIVITY_STATE_INTRO) m.what = ACTIVITY_STATE_INTRO;
		if(newState == ACTIVITY_STATE_BRAND) m.what = ACTIVITY_STATE_BRAND;
		if(newState == ACTIVITY_STATE_SOUNDQUESTION) m.what = ACTIVITY_STATE_SOUNDQUESTION;
		if(newState == ACTIVITY_STATE_MENU) m.what = ACTIVITY_STATE_MENU;
		if(newState == ACTIVITY_STATE_NEWGAME) m.what = ACTIVITY_STATE_NEWGAME;
		if(newState == ACTIVITY_STATE_HELP) m.what = ACTIVITY_STATE_HELP;
		if(newState == ACTIVITY_STATE_HIGHSCORE) m.what = ACTIVITY_STATE_HIGHSCORE;
		if(newState == ACTIVITY_STATE_OPTIONS) m.what = ACTIVITY_STATE_OPTIONS;
		if(newState == ACTIVITY_STATE_SOUND) m.what = ACTIVITY_STATE_SOUND;
		if(newState == ACTIVITY_STATE_RULES) m.what = ACTIVITY_STATE_RULES;
		if(newState == ACTIVITY_STATE_MOREGAMES) m.what = ACTIVITY_STATE_MOREGAMES;
		if(newState == ACTIVITY_STATE_GAME) m.what = ACTIVITY_STATE_GAME;
		
		// By operator precedence this reads: post unless the name contains "plus" and the target
		// is the game or new-game state. For "dgafree" every state is posted.
		if( !projectName.contains("plus") ||  newState != ACTIVITY_STATE_GAME && newState != ACTIVITY_STATE_NEWGAME ) activityHandler.sendMessage(m);
		
	}

	/**
	 * Can be called from any thread; the dialog is built on the UI thread, and its only button
	 * calls finish, which is still subject to the interstitial check in finish.
	 */
	private void showAllertDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(getResources().getString(R.string.net_dialog_message))

				.setPositiveButton(getResources().getString(R.string.net_dialog_exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MainActivity.this.finish();
							}
						});
						builder.create();
				builder.show();
			}
		});

	}


/////////////////////////////////////////////////////////////////////////////////////////////////

	public void onClick(View v) {

		
		// Clicks before the first screen or while a transition is pending are dropped. A quick
		// double tap therefore cannot post two setState calls before the first screen has replaced
		// its buttons.
		synchronized (this) {
		
			if( activityState == ACTIVITY_STATE_NONE || activityState == ACTIVITY_STATE_CHANGE_STATE ) return;
			
		}
		
		// Plays for every click that gets past the check above, before the flag toggles below
		// change anything.
		startClickSound();
		
		if (v == soundQuestionNextButton) {        	  

			startMenuMusic();
				
			setState(ACTIVITY_STATE_MENU);

		} else if (v == menuResumeGameButton) {        	  

			startMenuMusic();
			startGameMusic();
			
			// gameHasStarted stays true here, so initGameState keeps the existing gameView without
			// calling initGame.
			setState(ACTIVITY_STATE_GAME);

		} else if (v == menuNewGameButton) {
			
			startMenuMusic();
			startGameMusic();

			setState(ACTIVITY_STATE_NEWGAME);
			
		} else if (v == menuHelpButton) {
			
			setState(ACTIVITY_STATE_HELP);
			
		} else if (v == menuOptionsButton) {
			
			setState(ACTIVITY_STATE_OPTIONS);
			
		} else if (v == menuMoreGamesButton) {
			
			// Only activityState changes here, because the handler has no case for this state;
			// initMenuState also hides this button right after wiring it.
			setState(ACTIVITY_STATE_MOREGAMES);
			
		} else if (v == kniffelButton) {
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			
      		i.setData(Uri.parse("market://details?id=com.garrolia.kniffel.live"));
      		      		
      		startActivity(i);
			
		} else if (v == fullVersionButton) {

			Intent i = new Intent(Intent.ACTION_VIEW);
				
			i.setData(Uri.parse("market://details?id=com.garrolia.madn"));
			
			startActivity(i);
			
		} else if (v == faceBookButton) {
			
			Intent goToFBook = new Intent(Intent.ACTION_VIEW,Uri.parse(
					"http://goto.games-company.example/fb-page/and-dga-free"));
			
			startActivity(goToFBook);
			
		} else if (v == newGameBackButton) {

			setState(ACTIVITY_STATE_MENU);
			
		} else if (v == newGameNextButton) {
			
			// A new game resets the ad objects, sets bottomComercialAvailable again and clears
			// gameHasStarted. initGameState then calls initGame on a kept gameView, or builds a
			// new one without loadData.
			startGameMusic();

			if(freeVersion){
				
				if(comercial != null) comercial.reset();
				if(comercialDialog != null) comercialDialog.reset();
				if(bottomComercial != null) { bottomComercialAvailable = true; bottomComercial.reset(); }
				if(inGameInterstitial != null) resetInGameInterstitialCount();

			}
			
			gameHasStarted = false;
			
			setState(ACTIVITY_STATE_GAME);
			
		} else if (v == helpBackButton) {

			setState(ACTIVITY_STATE_MENU);

		} else if (v == optionsSoundButton) {
			
			setState(ACTIVITY_STATE_SOUND);
			
		} else if (v == optionsRulesButton) {
			
			setState(ACTIVITY_STATE_RULES);
			
		} else if (v == optionsBoardRotationButton) {
			
			// Each options toggle flips its flag and only redraws the button texts; the screen
			// state does not change.
			optionsBoardRotation = (optionsBoardRotation) ? false : true;
			
			optionsSetButtonsText();
			
		} else if (v == optionsAutoDiceButton) {
			
			optionsAutoDice = (optionsAutoDice) ? false : true;
			
			optionsSetButtonsText();
			
		} else if (v == optionsAutoMessagesButton) {
			
			optionsAutoMessages = (optionsAutoMessages) ? false : true;
			
			optionsSetButtonsText();
			
		} else if (v == optionsSkipRivalMovesButton) {
			
			optionsSkipRivalMoves = (optionsSkipRivalMoves) ? false : true;
			
			optionsSetButtonsText();
			
		} else if (v == optionsBackButton) {
			
			setState(ACTIVITY_STATE_MENU);
			
		} else if (v == soundMusicButton) {
			
			// Turning music off stops every sound; turning it on starts menu music at once, even
			// though this is the sound screen.
			if(musicEnabled) {
				
				musicEnabled = false;
				
				stopAllSounds();
				
			} else {
				
				musicEnabled = true;
				
				startMenuMusic();
				
			}
			
			soundSetButtonsText();
			
		} else if (v == soundSoundButton) {
			
			if(soundEnabled) {
				
				soundEnabled = false;
				
			} else {
				
				// The click at the top of onClick ran while the flag was still off, so this call
				// gives the audible feedback after enabling.
				soundEnabled = true;

				startClickSound();
				
			}
			
			soundSetButtonsText();
			
		} else if (v == soundBackButton) {
			
			setState(ACTIVITY_STATE_OPTIONS);
			
		} else if (v == rulesPawnOutsideButton) {
			
			// Rule indexes used by these buttons: 0 three dice, 1 jumping (stored inverted, see
			// rulesSetButtonsText), 2 forced kick, 3 pawn outside, 4 blockade.
			optionsAdditionalRules[3] = (optionsAdditionalRules[3]) ? false : true;
			
			rulesSetButtonsText();
			
		} else if (v == rulesThreeDiceButton) {
			
			optionsAdditionalRules[0] = (optionsAdditionalRules[0]) ? false : true;
			
			rulesSetButtonsText();
			
		} else if (v == rulesJumpingButton) {
			
			optionsAdditionalRules[1] = (optionsAdditionalRules[1]) ? false : true;
			
			rulesSetButtonsText();
			
		} else if (v == rulesForcedKickButton) {
			
			optionsAdditionalRules[2] = (optionsAdditionalRules[2]) ? false : true;
			
			rulesSetButtonsText();
			
		} else if (v == rulesBlockadeButton) {
			
			optionsAdditionalRules[4] = (optionsAdditionalRules[4]) ? false : true;
			
			rulesSetButtonsText();
			
		} else if (v == rulesBackButton) {
			
			setState(ACTIVITY_STATE_OPTIONS);
			
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean returnValue;
		
		// The back key is always consumed and moves one level up. From intro, brand, sound
		// question, menu and more-games it calls finish. While the change marker is set no case
		// matches, so back only plays the click.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			synchronized (this) {

				startClickSound();
				
				switch(activityState){
				
				case ACTIVITY_STATE_INTRO: finish(); break;
					
				case ACTIVITY_STATE_BRAND: finish(); break;
					
				case ACTIVITY_STATE_SOUNDQUESTION: finish(); break;
										
				case ACTIVITY_STATE_MENU: finish(); break;
					
				case ACTIVITY_STATE_NEWGAME: setState(ACTIVITY_STATE_MENU); break;
					
				case ACTIVITY_STATE_HELP: setState(ACTIVITY_STATE_MENU); break;
					
				case ACTIVITY_STATE_HIGHSCORE: setState(ACTIVITY_STATE_MENU); break;
					
				case ACTIVITY_STATE_OPTIONS: setState(ACTIVITY_STATE_MENU); break;
					
				case ACTIVITY_STATE_SOUND: setState(ACTIVITY_STATE_OPTIONS); break;
					
				case ACTIVITY_STATE_RULES: setState(ACTIVITY_STATE_OPTIONS); break;
					
				case ACTIVITY_STATE_MOREGAMES: finish(); break;
					
				case ACTIVITY_STATE_GAME: 
					
					// the game screen posts the bottom ad attempt again when it opens
					if( comercialHandler != null ) comercialHandler.removeCallbacks(bottomComercialRunnable);
					
					startMenuMusic();
					
					// initMenuState sees that the last state was GAME and offers the interstitial.
					setState(ACTIVITY_STATE_MENU);
					
					break;
					
				}
				
				returnValue = true;
				
			}
			
		} else {
			
			returnValue = super.onKeyDown(keyCode, event);
			
		}

		return returnValue;
		
	}

	private void initMainState(){
	
		setContentView(R.layout.intro);
		
	}
	
	/**
	 * Runs once on the loop thread. The wait counts from before the init phases, so slow setup
	 * uses up the wait rather than adding to it: if initPhase0 takes 700 ms, the loop sleeps about
	 * 1300 ms more.
	 */
	private void introStateLogic(){

		long introStartTime = System.currentTimeMillis();
					
		initPhase0();
		initPhase1();
		
		while ( System.currentTimeMillis() - introStartTime < INTRO_SHOW_TIME) {
			
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}

		setState(ACTIVITY_STATE_BRAND);
		
	}

	/**
	 * Uses the intro layout again, so there is no visible change between the two states.
	 */
	private void initBrandState() {

		setContentView(R.layout.intro);
		
	}
	
	/**
	 * initPhase2 runs here on the loop thread; the timed wait applies only to names starting with
	 * madn, so "dgafree" goes straight on to the sound question.
	 */
	private void brandStateLogic() {

		long introStartTime = System.currentTimeMillis();
		
		initPhase2();

		if(projectName.startsWith("madn")) {

			while (System.currentTimeMillis() - introStartTime < BRAND_SHOW_TIME) {
				
				try { Thread.sleep(50); } catch (InterruptedException e) { }
				
			}

		}
		
		setState(ACTIVITY_STATE_SOUNDQUESTION);
		
	}

	protected void initSoundQuestionState() {
		
		setContentView(R.layout.sound_question);

		// The Full panel is shown and the Free panel hidden no matter what freeVersion is; the
		// next button starts menu music and opens the menu.
		findViewById(R.id.SoundQuestionLayoutFull).setVisibility(View.VISIBLE);
		findViewById(R.id.SoundQuestionLayoutFree).setVisibility(View.GONE);
		
		soundQuestionNextButton = (Button)findViewById(R.id.SoundQuestionNextButton);
		
		soundQuestionNextButton.setOnClickListener(this);
		
	}

	private void initMenuState() {

		setContentView(R.layout.menu);

		if(lastActivityState == ACTIVITY_STATE_GAME) {

			showInterstitial();
			
		}

		// Built on the first menu visit and reused on later ones, so its animation state carries
		// over.
		if(menuBackground == null) menuBackground = new MenuBackground(this);
		
		((FrameLayout)findViewById(R.id.menuBackground)).addView(getMenuBackground());

		menuResumeGameButton = (Button)findViewById(R.id.MenuResumeGameButton);

		// The resume button is clickable only once a game has started; otherwise it stays
		// invisible and has no listener.
		if(gameHasStarted) {

			menuResumeGameButton.setOnClickListener(this);

		} else {
			
			menuResumeGameButton.setVisibility(View.INVISIBLE);
			
		}

		menuNewGameButton = (Button)findViewById(R.id.MenuNewGameButton);
		menuNewGameButton.setOnClickListener(this);

		menuHelpButton = (ImageButton)findViewById(R.id.MenuHelpButton);
		menuHelpButton.setOnClickListener(this);

		menuOptionsButton = (ImageButton)findViewById(R.id.MenuOptionsButton);
		menuOptionsButton.setOnClickListener(this);

		menuMoreGamesButton = (Button)findViewById(R.id.MenuMoreGamesButton);
		menuMoreGamesButton.setOnClickListener(this);
		menuMoreGamesButton.setVisibility(View.INVISIBLE);

		fullVersionButton = (Button)findViewById(R.id.FullVersionButton);
		
		// The checks below only hide views and never show them again. With "dgafree" on a market
		// that has a URL, only the startsWith("madn") rule applies, so the full-version button and
		// its image are hidden while the other two buttons stay.
		if(freeVersion){
			
			fullVersionButton.setOnClickListener(this);
			
		}else{
			
			findViewById(R.id.ImageFullFeatured).setVisibility(View.INVISIBLE);
			fullVersionButton.setVisibility(View.INVISIBLE);
			
		}

		kniffelButton = (ImageButton)findViewById(R.id.KniffelButton);
		faceBookButton = (ImageButton)findViewById(R.id.buttonFaceBook);
		
		kniffelButton.setOnClickListener(this);
		faceBookButton.setOnClickListener(this);
		
		if(projectName.contains("meep") || projectName.equals("dgasamsung") || PRODUCTION_MARKET.equals(MARKET.NONE)) {
			
			kniffelButton.setVisibility(View.GONE);
			faceBookButton.setVisibility(View.GONE);
			
			kniffelButton.setOnClickListener(null);
			faceBookButton.setOnClickListener(null);

		}
		
		if(PRODUCTION_MARKET.equals(MARKET.OPERA)) {
			
			kniffelButton.setVisibility(View.GONE);
			
			kniffelButton.setOnClickListener(null);
			
		}
				
		if(!projectName.startsWith("madn")){
			
			findViewById(R.id.ImageFullFeatured).setVisibility(View.GONE);
			fullVersionButton.setVisibility(View.GONE);
			
		}
		
		if(projectName.contains("nokia") || PRODUCTION_MARKET.getUrl() == null) {
			
			findViewById(R.id.ImageFullFeatured).setVisibility(View.GONE);
			
			kniffelButton.setVisibility(View.GONE);
			
			kniffelButton.setOnClickListener(null);
			
			fullVersionButton.setVisibility(View.GONE);
			
			fullVersionButton.setOnClickListener(null);
			
		}
		
		if(projectName.startsWith("madn/underground") || projectName.startsWith("dga/underground")){
			
			kniffelButton.setVisibility(View.GONE);
			
			kniffelButton.setOnClickListener(null);
			
		}
		
		// A fresh install gets the policy pop-up, while an update marks the policy as not to be
		// shown.
		if( !isThisUpdate() ) {
			
			GooglePolicy.showPolicyPopUp(this, new GooglePolicy.GooglePolicyClickListener() {
				
				@Override
				public void onClick() { }
				
			});
			
		} else {
			
			if(isThisUpdate()) GooglePolicy.dontShowPolicy(this);
			
		}
		
		// initMenuState already runs on the UI thread through activityHandler, so runOnUiThread
		// runs this at once instead of queuing it.
		this.runOnUiThread(new Runnable() {
			
			public void run() {
				
				GooglePolicy.showGooglePolicy(MainActivity.this);
				
			}
			
		});
		
	}

	private void menuStateLogic(){

		// Called on every loop tick while the menu is up, so the background animates off the UI
		// thread.
		if(menuBackground != null) menuBackground.gameLogic();

	}
	
	/**
	 * Called when a new game starts, so the sixth-call count starts again from zero for each game.
	 */
	private void resetInGameInterstitialCount(){
		
		inGameIntestitialCount = 0;
		
		bottomComercialAvailable = true;
		
	}
	
	public void showInGameIntestitial(){
		
		// Calls one to five only count; the sixth resets the counter and posts the show, whose
		// gate is checked on the UI thread when the runnable runs.
		inGameIntestitialCount++;
		
		// show the in-game interstitial every sixth call
		if( inGameIntestitialCount%6 == 0){
			
			inGameIntestitialCount = 0;
			
			runOnUiThread(new Runnable(){

				public void run() {
					
					if( inGameInterstitial != null && bottomComercialAvailable ){
						inGameInterstitial.show();
					}
					
				}
				
			});

		}
				
	}
	
	/**
	 * The dialog shows when there is no bottom banner, or when the banner reports isAvailable and
	 * bottomComercialAvailable is set; without a dialog nothing happens.
	 */
	public void showComercial() {		
		
		if(comercialDialog != null){
			
		  if(bottomComercial == null) {comercialDialog.show();
		  }else if(bottomComercial.isAvailable() && bottomComercialAvailable) {comercialDialog.show();}
		  
		}
					
	}
	
	private void initNewGameState() {

		setContentView(R.layout.new_game);
		
		if(xlarge){
			newGame = new NewGameHD(this);
		}else{
			newGame = new NewGameSD(this);
		}

		// settingsPlayerType per slot: 0 empty, 1 chosen with the human button, 2 with the
		// telephone button. Slots 0 to 3 map to black, yellow, green and red pawns, and any
		// nonzero type shows the pawn.
		if(settingsPlayerType[0] != 0) newGame.setBlackPawns(1);
		if(settingsPlayerType[1] != 0) newGame.setYelowPawns(1);
		if(settingsPlayerType[2] != 0) newGame.setGreenPawns(1);
		if(settingsPlayerType[3] != 0) newGame.setRedPawns(1);

		this.touchAble = true;

		( ( FrameLayout)findViewById(R.id.newGame) ).addView(newGame);

		// All four player panels start hidden; slideIn opens one at a time.
		playerLayout = new LinearLayout[4];

		playerLayout[0] = (LinearLayout)findViewById(R.id.playerLayout0);
		playerLayout[1] = (LinearLayout)findViewById(R.id.playerLayout1);
		playerLayout[2] = (LinearLayout)findViewById(R.id.playerLayout2);
		playerLayout[3] = (LinearLayout)findViewById(R.id.playerLayout3);

		playerLayout[0].setVisibility(View.GONE);
		playerLayout[1].setVisibility(View.GONE);
		playerLayout[2].setVisibility(View.GONE);
		playerLayout[3].setVisibility(View.GONE);
		
		
		humanButton = new Button[4];

		humanButton[0] = (Button)findViewById(R.id.HumanButton0);
		humanButton[1] = (Button)findViewById(R.id.HumanButton1);
		humanButton[2] = (Button)findViewById(R.id.HumanButton2);
		humanButton[3] = (Button)findViewById(R.id.HumanButton3);
		
		telephoneButton = new Button[4];
		
		telephoneButton[0] = (Button)findViewById(R.id.TelephoneButton0);
		telephoneButton[1] = (Button)findViewById(R.id.TelephoneButton1);
		telephoneButton[2] = (Button)findViewById(R.id.TelephoneButton2);
		telephoneButton[3] = (Button)findViewById(R.id.TelephoneButton3);
		
		xButton = new Button[4];
		
		xButton[0] = (Button)findViewById(R.id.XButton0);
		xButton[1] = (Button)findViewById(R.id.XButton1);
		xButton[2] = (Button)findViewById(R.id.XButton2);
		xButton[3] = (Button)findViewById(R.id.XButton3);
		
		editName = new EditText[4];
		
		editName[0] = (EditText)findViewById(R.id.NewGameEditText0);
		editName[1] = (EditText)findViewById(R.id.NewGameEditText1);
		editName[2] = (EditText)findViewById(R.id.NewGameEditText2);
		editName[3] = (EditText)findViewById(R.id.NewGameEditText3);

		slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out);

		newGameBackButton = (Button)findViewById(R.id.NewGameBackButton);
		newGameBackButton.setOnClickListener(this);
		
		newGameNextButton = (Button)findViewById(R.id.NewGameNextButton);
		newGameNextButton.setOnClickListener(this);
		
		// The next button appears only when checkRequiredPlayers passes; slideOut checks again
		// after every choice.
		if( checkRequiredPlayers() ){
			
			newGameNextButton.setVisibility(View.VISIBLE);
			
		}else{
			
			newGameNextButton.setVisibility(View.GONE);
			
		}
		
		if( rateAppRequest != null ) rateAppRequest.show();

	}
	
	/**
	 * playerIndex must be 0 to 3, the size of the four arrays. Fresh listeners go on the slot's
	 * three choice buttons each time, and slideOut removes them again.
	 */
	public void slideIn(final int playerIndex){

		playerLayout[playerIndex].setVisibility(View.VISIBLE);
		playerLayout[playerIndex].startAnimation(slideIn);

		startClickSound();
		
		imm.hideSoftInputFromWindow(editName[playerIndex].getWindowToken(), 0);
		
		xButton[playerIndex].setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// The type is stored before slideOut, so the checkRequiredPlayers call inside it
				// already sees the new choice.
				settingsPlayerType[playerIndex] = 0;

				slideOut(playerIndex);
				
				switch(playerIndex) {
				
				case 0: newGame.setBlackPawns(0); break;
				case 1: newGame.setYelowPawns(0); break;
				case 2: newGame.setGreenPawns(0); break;
				case 3: newGame.setRedPawns(0); break;

				}

 			}
			
		});
		
		humanButton[playerIndex].setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				settingsPlayerType[playerIndex] = 1;

				slideOut(playerIndex);

				switch(playerIndex) {

				case 0: newGame.setBlackPawns(1); break;
				case 1: newGame.setYelowPawns(1); break;
				case 2: newGame.setGreenPawns(1); break;
				case 3: newGame.setRedPawns(1); break;

				}
			}
			
		});
		
		telephoneButton[playerIndex].setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// The telephone type shows the pawn with the same 1 as a human; only
				// settingsPlayerType tells them apart.
				settingsPlayerType[playerIndex] = 2;
				
				slideOut(playerIndex);

				switch(playerIndex) {

				case 0: newGame.setBlackPawns(1); break;
				case 1: newGame.setYelowPawns(1); break;
				case 2: newGame.setGreenPawns(1); break;
				case 3: newGame.setRedPawns(1); break;

				}
			}
			
		});

		// The field is filled with the stored name each time the panel opens.
		editName[playerIndex].setText(settingsPlayerName[playerIndex]);
		
	}
	
	public void slideOut(final int playerIndex){
		
		touchAble = true;
		
		// A name is kept only if the field is not empty, so clearing the field leaves the previous
		// name in place.
		if(editName[playerIndex].getText().toString().length() > 0) settingsPlayerName[playerIndex] = editName[playerIndex].getText().toString();
		
		playerLayout[playerIndex].setVisibility(View.GONE);
		
		xButton[playerIndex].setOnClickListener(null);
		humanButton[playerIndex].setOnClickListener(null);
		telephoneButton[playerIndex].setOnClickListener(null);
		
		playerLayout[playerIndex].startAnimation(slideOut);

		if( checkRequiredPlayers() ){
			
			newGameNextButton.setVisibility(View.VISIBLE);
			
		}else{
			
			newGameNextButton.setVisibility(View.GONE);
			
		}
		
	}
	
	/**
	 * Needs at least two occupied slots, at least one of them of type 1. For example {1,2,0,0}
	 * passes; {2,2,0,0} and {1,0,0,0} fail.
	 */
	private boolean checkRequiredPlayers(){
		
		
		int countPlayers = 0;
		int countRealPlayers = 0;
		
		
		for(int f = 0 ; f < settingsPlayerType.length ; f++){
			
			if( settingsPlayerType[f] !=  0 ) countPlayers++;

			if( settingsPlayerType[f] ==  1 ) countRealPlayers++;

		}
		
		
		if( countPlayers > 1 && countRealPlayers > 0 ){
			
			return true;
			
		}
		
		return false;
		
	}
	
	private void newGameStateLogic(){

	}
	
	private void initHelpState() {

		setContentView(R.layout.help);


		helpBackButton = (Button)findViewById(R.id.HelpBackButton);
		helpBackButton.setOnClickListener(this);
		
		helpVersionTextView = (TextView)findViewById(R.id.HelpVersionTextView);
		// Shows the string initPhase0 set, either "v" plus the version name or "N/A".
		helpVersionTextView.setText(GAME_VERSION);
		
	}
	
	private void initOptionsState() {
		
		setContentView(R.layout.options);

		optionsSoundButton = (Button)findViewById(R.id.OptionsSoundButton);
		optionsSoundButton.setOnClickListener(this);
		
		optionsRulesButton = (Button)findViewById(R.id.OptionsRulesButton);
		optionsRulesButton.setOnClickListener(this);
		
		optionsBoardRotationButton = (Button)findViewById(R.id.OptionsBoardRotationButton);
		optionsBoardRotationButton.setOnClickListener(this);
		
		optionsAutoDiceButton = (Button)findViewById(R.id.OptionsAutoDiceButton);
		optionsAutoDiceButton.setOnClickListener(this);
		
		optionsAutoMessagesButton = (Button)findViewById(R.id.OptionsAutoMessagesButton);
		optionsAutoMessagesButton.setOnClickListener(this);
		
		optionsSkipRivalMovesButton = (Button)findViewById(R.id.OptionsSkipRivalMovesButton);
		optionsSkipRivalMovesButton.setOnClickListener(this);
		
		optionsBackButton = (Button)findViewById(R.id.OptionsBackButton);
		optionsBackButton.setOnClickListener(this);
		
		optionsSetButtonsText();
					
	}
	
	private void optionsStateLogic() {

	}

	private void optionsSetButtonsText(){
		
		if(optionsBoardRotation) {
			
			optionsBoardRotationButton.setText(getResources().getString(R.string.options_board_rotation_text)+' '+getResources().getString(R.string.menu_on_text) );    		
			
		} else {
			
			optionsBoardRotationButton.setText(getResources().getString(R.string.options_board_rotation_text)+' '+getResources().getString(R.string.menu_off_text) );
			
		}
		
		if(optionsAutoDice) {
			
			optionsAutoDiceButton.setText(getResources().getString(R.string.options_auto_dice_text)+' '+getResources().getString(R.string.menu_on_text) );    		

		} else {
			
			optionsAutoDiceButton.setText(getResources().getString(R.string.options_auto_dice_text)+' '+getResources().getString(R.string.menu_off_text) );

		}
		
		if(optionsAutoMessages) {
			
			optionsAutoMessagesButton.setText(getResources().getString(R.string.options_auto_messages_text)+' '+getResources().getString(R.string.menu_on_text) );    		

		} else {
			
			optionsAutoMessagesButton.setText(getResources().getString(R.string.options_auto_messages_text)+' '+getResources().getString(R.string.menu_off_text) );

		}
		
		if(optionsSkipRivalMoves) {
			
			optionsSkipRivalMovesButton.setText(getResources().getString(R.string.options_skip_rival_moves_text)+' '+getResources().getString(R.string.menu_on_text) );    		

		} else {
			
			optionsSkipRivalMovesButton.setText(getResources().getString(R.string.options_skip_rival_moves_text)+' '+getResources().getString(R.string.menu_off_text) );

		}
	}
	
	private void initSoundState() {
		
		setContentView(R.layout.sound);

		soundMusicButton = (Button)findViewById(R.id.SoundMusicButton);
		soundMusicButton.setOnClickListener(this);
		
		// On the SAMSUNG market the music toggle is hidden, matching the lifecycle methods that
		// never start music there.
		if(PRODUCTION_MARKET.equals(MARKET.SAMSUNG)) {
			
			soundMusicButton.setVisibility(View.GONE);
			
		}

		soundSoundButton = (Button)findViewById(R.id.SoundSoundButton);
		soundSoundButton.setOnClickListener(this);
		
		soundBackButton = (Button)findViewById(R.id.SoundBackButton);
		soundBackButton.setOnClickListener(this);
						
		soundSetButtonsText();
		
	}

	private void soundStateLogic() {

	}

	private void soundSetButtonsText(){
		
		if(musicEnabled) {
			
			soundMusicButton.setText(getResources().getString(R.string.sound_music_text)+' '+getResources().getString(R.string.menu_on_text) );    		
			
		} else {
			
			soundMusicButton.setText(getResources().getString(R.string.sound_music_text)+' '+getResources().getString(R.string.menu_off_text) );
			
		}
		
		if(soundEnabled) {
			
			soundSoundButton.setText(getResources().getString(R.string.sound_sound_text)+' '+getResources().getString(R.string.menu_on_text) );    		

		} else {
			
			soundSoundButton.setText(getResources().getString(R.string.sound_sound_text)+' '+getResources().getString(R.string.menu_off_text) );

		}
		
	}
	
	private void initRulesState() {
		
		setContentView(R.layout.rules);

		rulesPawnOutsideButton = (Button)findViewById(R.id.RulesPawnOutsideButton);
		rulesPawnOutsideButton.setOnClickListener(this);
		
		rulesThreeDiceButton = (Button)findViewById(R.id.RulesThreeDiceButton);
		rulesThreeDiceButton.setOnClickListener(this);
		
		rulesJumpingButton = (Button)findViewById(R.id.RulesJumpingButton);
		rulesJumpingButton.setOnClickListener(this);
		
		rulesForcedKickButton = (Button)findViewById(R.id.RulesForcedKickButton);
		rulesForcedKickButton.setOnClickListener(this);
		
		rulesBlockadeButton = (Button)findViewById(R.id.RulesBlockadeButton);
		rulesBlockadeButton.setOnClickListener(this);
		
		rulesBackButton = (Button)findViewById(R.id.RulesBackButton);
		rulesBackButton.setOnClickListener(this);
						
		rulesSetButtonsText();
		
	}

	private void rulesStateLogic() {

	}

	private void rulesSetButtonsText(){
		
		if(optionsAdditionalRules[3]) {
			
			rulesPawnOutsideButton.setText(getResources().getString(R.string.rules_pawn_outside_text)+' '+getResources().getString(R.string.menu_on_text) );    		
			
		} else {
			
			rulesPawnOutsideButton.setText(getResources().getString(R.string.rules_pawn_outside_text)+' '+getResources().getString(R.string.menu_off_text) );
			
		}
		
		if(optionsAdditionalRules[0]) {
			
			rulesThreeDiceButton.setText(getResources().getString(R.string.rules_three_dice_text)+' '+getResources().getString(R.string.menu_on_text) );    		

		} else {
			
			rulesThreeDiceButton.setText(getResources().getString(R.string.rules_three_dice_text)+' '+getResources().getString(R.string.menu_off_text) );

		}
		
		// the jumping flag is stored inverted: true means the rule is off
		if(optionsAdditionalRules[1]) {
			
			rulesJumpingButton.setText(getResources().getString(R.string.rules_jumping_text)+' '+getResources().getString(R.string.menu_off_text) );    		

		} else {
			
			rulesJumpingButton.setText(getResources().getString(R.string.rules_jumping_text)+' '+getResources().getString(R.string.menu_on_text) );

		}
		
		if(optionsAdditionalRules[2]) {
			
			rulesForcedKickButton.setText(getResources().getString(R.string.rules_forced_kick_text)+' '+getResources().getString(R.string.menu_on_text));    		

		} else {
			
			rulesForcedKickButton.setText(getResources().getString(R.string.rules_forced_kick_text)+' '+getResources().getString(R.string.menu_off_text));

		}
		
		if(optionsAdditionalRules[4]) {
			
			rulesBlockadeButton.setText(getResources().getString(R.string.rules_blockade_text)+' '+getResources().getString(R.string.menu_on_text) );    		

		} else {
			
			rulesBlockadeButton.setText(getResources().getString(R.string.rules_blockade_text)+' '+getResources().getString(R.string.menu_off_text) );

		}
		
	}
	
	private void initGameState() {
		
		comercialIn = AnimationUtils.loadAnimation(this, R.anim.comercial_in);
		comercialOut = AnimationUtils.loadAnimation(this, R.anim.comercial_out);
		
		// The game layout and gameView are built once and reused on later visits, so the game
		// survives trips to the menu; coming back only reattaches the saved gameLayout.
		if(gameLayout == null) {
			
			setContentView(R.layout.game_layout);
			
			gameLayout = (RelativeLayout)findViewById(R.id.game_layout);
			
			bottomFrame = (FrameLayout)findViewById(R.id.bottom_frame);
			
		} else {
			
			setContentView(gameLayout);
			
		}
		
		if(gameView == null) {
			
			if(xlarge){
				gameView = new GameViewHD(this);
			}else{
				gameView = new GameViewSD(this);
			}

			gameView.initGameView();
			
			gameView.initGameGraphics0();
			gameView.initGameGraphics1();
			gameView.initGame();
			
			// Saved data is loaded only when gameHasStarted is already true while building a new
			// view; after the new-game button it is false, so the fresh initGame state stays.
			if(gameHasStarted) loadData();
			
			( ( FrameLayout)findViewById(R.id.game_frame) ).addView(gameView);
			
			if(bottomComercial != null) ( ( FrameLayout)findViewById(R.id.ad_frame) ).addView(bottomComercial);
						
		} else {
			
			 if(!gameHasStarted) gameView.initGame();
			
		}
		
		gameHasStarted = true;
		
		// The first bottom-ad attempt comes 60000 ms after the game screen opens; otherwise the
		// bottom frame is hidden. bottomFrame is only found when the layout is first built, and
		// that field is reused later.
		if( freeVersion && bottomComercial != null && bottomComercialAvailable ){
			
			showBottomComercialDelayed(60000);
			
		} else {
			
			bottomFrame.setVisibility(View.GONE);
			
		}
		
		gameView.setRotation();
		
	}
	
	private void showBottomCommercial() {
				
		if(bottomComercialAvailable){

		}
		
	}

	/**
	 * Any pending run of bottomComercialRunnable is removed before reposting, so at most one
	 * delayed attempt is queued.
	 */
	private void showBottomComercialDelayed(int time){
		
		if( comercialHandler ==  null ){
			
			comercialHandler = new Handler();
			
			comercialHandler.postDelayed(bottomComercialRunnable,time);
			
		}else{
			
			comercialHandler.removeCallbacks(bottomComercialRunnable);
			
			comercialHandler.postDelayed(bottomComercialRunnable,time);
			
		}
		
	}

	/**
	 * countLoadAd lives in this one runnable object, so it carries over between runs. When the
	 * banner is not ready, the runnable calls loadNewAd and reposts itself in 5000 ms. After five
	 * such retries, about 25 s, the next failing run resets the count and posts nothing until
	 * initGameState schedules it again.
	 */
	private Runnable bottomComercialRunnable = new Runnable() {
		
		int countLoadAd = 0;
		
		public void run() {

			if( bottomComercial != null && bottomComercial.isAvailable() && bottomComercialAvailable){
				
				showBottomCommercial();
				
				countLoadAd = 0;
				
			}else{
				
				// retry loading the ad up to five times, five seconds apart
				if( countLoadAd < 5 ){
					
					bottomComercial.loadNewAd();
					
					showBottomComercialDelayed(5000);
					
					countLoadAd++;
					
				}else{
					
					countLoadAd = 0;
					
				}
				
			}
						
		}
		
	};
	
	private void gameStateLogic(){
	
		// Runs on the loop thread once per tick while the game screen is active.
		gameView.gameLogic();
		
	}
	
}
