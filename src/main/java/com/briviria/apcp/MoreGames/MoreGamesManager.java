/*
 * Holds one shared instance carrying the game data and animation type read by the activity, and
 * launches that activity. showMoreGames sets an open flag before starting it, so repeat calls do
 * nothing until setMoreGameClosed clears the flag.
 */
package com.briviria.apcp.MoreGames;

import android.content.Context;
import android.content.Intent;

import com.briviria.apcp.properties.ClientProperties;

public class MoreGamesManager {
	
	private MoreGameData mGameData = new MoreGameData();
	static protected MoreGamesManager mInstance = null;

	private boolean mIsActivityOpen = false;
        private int mAnimationType;

	public static MoreGamesManager getInstance() {
		if (mInstance == null) {
			mInstance = new MoreGamesManager();
		}
		return mInstance;
	}
        
        public void setAnimationType(int type){
             mAnimationType = type;
        }

	public void setMoreGameClosed(){
		mIsActivityOpen = false;
	}
	
        public int getAnimationType(){
            return  mAnimationType;
        }
        
	public MoreGameData getGameData(){
		return mGameData;
	}
	
	public boolean isMoreGameCached() {
		return mGameData.isCached();
	}

	public void showMoreGames(){
		if (mIsActivityOpen)
			return;
		
		mIsActivityOpen = true;
		Context context = ClientProperties.getApplicationContext();
		// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
		Intent moregameIntent = new Intent(context,
		        MoreGamesActivity.class);

        moregameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
		// Game data is marked open before the activity starts; the activity's onDestroy calls
		// closeMoreGame to match.
		mGameData.openMoreGame();
		
        context.startActivity(moregameIntent);
	}
	
	public void cacheMoreGames() {
		mGameData.cacheMoreGame();
	}

	public void openMoreGameItem(int position){
		if (mGameData!=null){
			if (mGameData.gameList.length < position) {
				return;
			}
			mGameData.clickOnMoreGameItem(position);
		}
	}
}
