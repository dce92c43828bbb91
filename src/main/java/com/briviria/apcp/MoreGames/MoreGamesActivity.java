/*
 * Shows the more-games list full screen, sliding its container in on open and out before closing.
 * onCreate builds a grid adapter over the manager's shared game data and loads the header and
 * close images from theme file paths. It then lays them out with positionImgs, which runs again
 * whenever the orientation changes. Back and the close handler both call animateShowOut, and only
 * the end of that animation finishes the activity; onDestroy tells the game data the screen has
 * closed.
 */
package com.briviria.apcp.MoreGames;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briviria.apcp.R;
import com.briviria.apcp.device.Device;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.TintableButton;

public class MoreGamesActivity extends Activity {
	
	/**
	 * Both slide durations are in milliseconds, as passed to setDuration.
	 */
	final int SLIDE_IN_TIME = 500;
	final int SLIDE_OUT_TIME = 500;
	
	/**
	 * Last laid-out orientation; onConfigurationChanged compares against it so layout reruns only
	 * on a real change, and it must be set before the first positionImgs call.
	 */
	private int mOrientation;
	
	private Bitmap headerPImg;
	private Bitmap headerLImg;
	private Bitmap closeBtnImg;
	
	private RelativeLayout containerLayout;
	private GridView gameListView=null;
	private MoreGameGridViewAdapter mGamesAdapter;
	private TintableButton closeBtn;
	private ImageView headerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is logged and ends the activity rather than leaving a
		// half-built screen.
		try{
			setFullScreen();
			
			setContentView(R.layout.activity_more_games);
			
		    gameListView = (GridView) findViewById(R.id.gridView);
			mGamesAdapter = new MoreGameGridViewAdapter(this, MoreGamesManager.getInstance().getGameData().gameList, gameListView);
			gameListView.setAdapter(mGamesAdapter);

			 /** Item Click listener **/
			gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

					DeviceLog.debug("Position: " + position);
					
					MoreGamesManager.getInstance().openMoreGameItem(position);
				}
			});
			
			containerLayout = (RelativeLayout)findViewById(R.id.moregame_parent);
			
			gameListView.setBackgroundColor(MoreGamesManager.getInstance().getGameData().gameTheme.contentColor);
			
			// Load Header image 
			headerPImg = BitmapFactory.decodeFile(MoreGamesManager.getInstance().getGameData().gameTheme.getHeaderPPath());
			headerLImg = BitmapFactory.decodeFile(MoreGamesManager.getInstance().getGameData().gameTheme.getHeaderLPath());
			closeBtnImg = BitmapFactory.decodeFile(MoreGamesManager.getInstance().getGameData().gameTheme.getClosePath());
			
			headerView = (ImageView)findViewById(R.id.briviria_logo);
			closeBtn = (TintableButton)findViewById(R.id.CloseButton);
			closeBtn.setImageBitmap(closeBtnImg);
			
			mOrientation = getResources().getConfiguration().orientation;
			positionImgs();

			animateShowIn();
		}catch(Exception e){
			DeviceLog.exception("MoreGameActivity OnCreate", e);
			finish();
		}
	}

	/**
	 * Portrait uses one column and the portrait header, landscape two columns and the landscape
	 * header. Thumbnail width is a fixed fraction of screen width truncated to int, with the
	 * leftover width split as offset: portrait width 1000 gives 859 and offset (1000-859)/2 =
	 * 70.5; landscape width 2000 gives 966 and offset (2000-1932)/4 = 17.
	 */
	protected void positionImgs() {
		int numColumn;
		float adThumbSize;
		float adOffset; 
		Bitmap displayImage;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			numColumn = 1;
			displayImage = headerPImg;
			
			adThumbSize = (int)(Device.getScreenWidth() * 0.85925925f);
			adOffset = (Device.getScreenWidth() - adThumbSize)/2.0f;
		}else{
			numColumn = 2;
			displayImage = headerLImg;
			
			adThumbSize = (int)(Device.getScreenWidth() * 0.48333332f);
			adOffset = (Device.getScreenWidth() - adThumbSize * 2.0f)/4.0f;
		}

		gameListView.setNumColumns(numColumn);
		 
		headerView.setImageBitmap(displayImage);
		headerView.getLayoutParams().width = Device.getScreenWidth();
		
		mGamesAdapter.setListItemWidth((int)adThumbSize, adOffset);
		DeviceLog.debug("Screen Width: "+Device.getScreenWidth());
		
		// Set close button
		float scale;
		// Scale maps header pixels to screen width so the close button grows with the header; a
		// 540-wide header on a 1080 screen gives 2. A header that failed to decode leaves the
		// button unscaled.
		if(displayImage != null){
			scale = (float)Device.getScreenWidth()/displayImage.getWidth();
		}else{
			scale = 1.0f;
		}
		
		// A 60-pixel image at scale 2 on a 1080 screen gives x = 1080 - 60*1.5*2 = 900, leaving
		// half a button width between the button and the right edge.
		closeBtn.setX(Device.getScreenWidth() - closeBtnImg.getWidth()*1.5f*scale);
		// Centres the button vertically in the header. The halving is integer division and happens
		// before scaling. Without a header the button sits at the top.
		closeBtn.setY(displayImage != null ? (displayImage.getHeight()-closeBtnImg.getHeight())/2*scale : 0);
		closeBtn.getLayoutParams().width = (int)(closeBtnImg.getWidth()*scale); 
		closeBtn.getLayoutParams().height = (int)(closeBtnImg.getHeight()*scale);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume because hidden navigation can reappear after user interaction
		// or after leaving the activity.
		setFullScreen();
	}

	@Override
	public void onBackPressed() {
		// Super is not called, so back does not close at once; the activity finishes when the
		// slide-out ends.
		animateShowOut();
	}

	@Override
	protected void onDestroy() {
		MoreGamesManager.getInstance().getGameData().closeMoreGame();
		super.onDestroy();
	}
	
	// Animation methods
	protected void animateShowIn() {
		int SCREEN_WIDTH = Device.getScreenWidth();
		int SCREEN_HEIGHT = Device.getScreenHeight();
		
		TranslateAnimation transAnimation;
		
		// Type 1 enters from above, 2 from the left, 3 from the right and any other value from
		// below, each starting one full screen length away.
		switch (MoreGamesManager.getInstance().getAnimationType()) {
		case 1:
			transAnimation = new TranslateAnimation( 0, 0, -SCREEN_HEIGHT, 0);
			break;
		case 2:
			transAnimation = new TranslateAnimation( -SCREEN_WIDTH, 0, 0, 0);
			break;
		case 3:
			transAnimation = new TranslateAnimation( SCREEN_WIDTH, 0, 0, 0);
			break;
		default:
			transAnimation = new TranslateAnimation( 0, 0, SCREEN_HEIGHT, 0);
			break;
		}
		
		transAnimation.setDuration(SLIDE_IN_TIME);
		containerLayout.startAnimation(transAnimation);
	}
	
	protected void animateShowOut() {
		int SCREEN_WIDTH = Device.getScreenWidth();
		int SCREEN_HEIGHT = Device.getScreenHeight();
		
		TranslateAnimation transAnimation;
		
		// Each type leaves toward the side it entered from in animateShowIn.
		switch (MoreGamesManager.getInstance().getAnimationType()) {
		case 1:
			transAnimation = new TranslateAnimation( 0, 0, 0,  -SCREEN_HEIGHT);
			break;
		case 2:
			transAnimation = new TranslateAnimation( 0, -SCREEN_WIDTH, 0, 0);
			break;
		case 3:
			transAnimation = new TranslateAnimation( 0, SCREEN_WIDTH, 0, 0);
			break;
		default:
			transAnimation = new TranslateAnimation( 0, 0, 0, SCREEN_HEIGHT);
			break;
		}
		
		transAnimation.setDuration(SLIDE_OUT_TIME);
		// With fill-after off the container would return to its laid-out position when the
		// animation ends; hiding it in the listener keeps that from showing before finish.
		transAnimation.setFillAfter(false);
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				containerLayout.setVisibility(View.GONE);
				finish();
			}
		});
		containerLayout.startAnimation(transAnimation);
	}

	public void setFullScreen() {
		// Hide system bars
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Immersive sticky mode exists only from KitKat on, so older versions just hide the
			// navigation bar.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	public void OnMoreGameCloseClicked(View view){
		DeviceLog.debug("OnMoreGameCloseClicked");
		animateShowOut();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    if ( newConfig.orientation != mOrientation ) {
	    	mOrientation = newConfig.orientation;
			positionImgs();
		}
	}
}
