/*
 * Shows a full-screen interstitial for the location key in the intent extras. onCreate looks up
 * InterstitialData, decodes the close, frame and content images for each supported orientation,
 * lays the views out, sends a view event and slides the layout in. Content is shown as a GIF when
 * the file decodes as one and as a bitmap otherwise. Layout derives one scale ratio from the frame
 * height in the position data and applies it to every size and offset. The close button and the
 * back key slide the layout out and then close. A click on the interstitial reports the click and
 * closes at once. An orientation change repeats the layout with the images already loaded.
 */
package com.briviria.apcp.Interstitial;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briviria.apcp.Analytics.AnalyticsManager;
import com.briviria.apcp.R;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.TintableButton;
import com.briviria.apcp.properties.ClientProperties;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The class to handle showing of the Interstitial.  The class will display
 * the interstitial image and all the views.
 * This class will also handle clicking and closing the interstitial.
 */
public class InterstitialActivity extends Activity {
    protected RelativeLayout containerLayout;
    protected ImageView frameBg;
    protected ImageView closeBtnImg;
    protected TintableButton closeBtn;
    protected ImageView frameButton;
    protected GifImageView content;
    protected ImageView mask;
    /**
     * Screen pixels per unit of the position data; every size and offset in the layout methods is
     * multiplied by it.
     */
    protected float mFrameScaleRatio;
    protected InterstitialData mData;
    protected Bitmap mFrameImgL;
    protected Bitmap mFrameImgP;
    protected Bitmap mCloseImg;
    protected Bitmap mContentImgL;
    protected Bitmap mContentImgP;
    /**
     * Scratch slot written by setContentDrawable and then copied into the landscape or portrait
     * field.
     */
    protected GifDrawable mContentDrawable;
    /**
     * The GIF content of each orientation, or null where that orientation's content is a bitmap.
     */
    protected GifDrawable mContentDrawableL;
    protected GifDrawable mContentDrawableP;
    /**
     * The orientation last laid out; onConfigurationChanged compares against it to skip a layout
     * when the orientation has not changed.
     */
    protected int mOrientation;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected InterstitialPositionData mPositionData;

    /**
     * Durations of the slide animations in milliseconds.
     */
    final int SLIDE_IN_TIME = 500;//ms
    final int SLIDE_OUT_TIME = 500;//ms

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //All exception from here will close the interstitial and must handle all finishing
        try {
            setFullScreen();

            // setting the interstitial data to the activity.  If something wrong with the data it will be null
            Bundle extras = getIntent().getExtras();
            String locationKey = extras.getString("locationKey");
            mData = InterstitialManager.getInstance().getInterstitialDataFromLocationKey(locationKey);

            //set the contentview
            setContentView(R.layout.activity_interstitival_view);
            containerLayout = (RelativeLayout) findViewById(R.id.interstitial_parent);
            frameBg = (ImageView) findViewById(R.id.FrameImg);
            content = (GifImageView) findViewById(R.id.ContentGifImg);
            frameButton = (ImageView) findViewById(R.id.FrameButton);
            mask = (ImageView)findViewById(R.id.Mask);

            // set close button
            closeBtn = (TintableButton) findViewById(R.id.CloseButton);
            closeBtnImg = (ImageView) findViewById(R.id.CloseButtonImage);
            closeBtn.setImageView(closeBtnImg);

            //Load data from mData into bitmap
            loadImagesIntoBitmaps();

            //Set the current orientation of the activity
            mOrientation = getResources().getConfiguration().orientation;

            // false marks the first layout, so the close image is set on its view.
            startLayoutTheActivity(false);

            // The view event is sent only after decoding and layout have succeeded; an earlier
            // exception skips it.
            AnalyticsManager.sendInterstitialViewEvent(ClientProperties.getGameId(), mData.interstitialId, mData.mActionLocationKey);

            // This must come after the layout, which fills mScreenWidth and mScreenHeight for the
            // start offsets.
            animateShowIn();
        } catch (Exception e) {
            DeviceLog.exception("InterstitialActivity", e);
            closeInterstitial(false);
        }
    }

    protected void animateShowIn() {
        // Show in animation
        TranslateAnimation animation = null;
        // The start offset is one full screen dimension away from the resting place. For example,
        // type 2 on a screen 1080 wide starts at x = -1080 and moves to 0.
        switch (InterstitialManager.getInstance().getAnimationType()) {
            case 1: // slide from top
                animation = new TranslateAnimation(0, 0, -mScreenHeight, 0);
                break;
            case 2: // slide from left
                animation = new TranslateAnimation(-mScreenWidth, 0, 0, 0);
                break;
            case 3: // slide from right
                animation = new TranslateAnimation(mScreenWidth, 0, 0, 0);
                break;
            default: // slide from bottom
                animation = new TranslateAnimation(0, 0, mScreenHeight, 0);
                break;
        }

        animation.setDuration(SLIDE_IN_TIME);
        // Touches are blocked while the layout slides in and are allowed again in onAnimationEnd.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Do nothing
            }
        });
        containerLayout.startAnimation(animation);
    }

    protected void animateShowOut() {
        // Show out animation
        TranslateAnimation animation = null;
        // Uses the same animation type as animateShowIn, so the layout leaves toward the side it
        // came from.
        switch (InterstitialManager.getInstance().getAnimationType()) {
            case 1: // slide to top
                animation = new TranslateAnimation(0, 0, 0, -mScreenHeight);
                break;
            case 2: // slide to left
                animation = new TranslateAnimation(0, -mScreenWidth, 0, 0);
                break;
            case 3: // slide to right
                animation = new TranslateAnimation(0, mScreenWidth, 0, 0);
                break;
            default: // slide to bottom
                animation = new TranslateAnimation(0, 0, 0, mScreenHeight);
                break;
        }

        //Go back to top layer
        animation.setDuration(SLIDE_OUT_TIME);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both views are hidden before closing, so the layout does not jump back to its
                // resting place when the translation ends.
                containerLayout.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);

                closeInterstitial(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Do nothing
            }
        });
        containerLayout.startAnimation(animation);
    }

    protected void onResume(){
        super.onResume();
        // Full-screen flags are applied again each time the activity returns to the foreground.
        setFullScreen();
    }

    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Layout is repeated only for a real orientation change. It passes true so the close image
        // is not set again.
        if (newConfig.orientation != mOrientation) {
            //Update current orientation
            mOrientation = newConfig.orientation;
            startLayoutTheActivity(true);
        }
    }

    @Override
    public void onBackPressed(){
        animateShowOut();
    }

    // close interstitial, take care of all the destruction of objects.
    protected void closeInterstitial(boolean isClick) {
        DeviceLog.debug("closeInterstitial isClick: " + isClick);
        // A click is reported to the data before the interstitial is closed.
        if (isClick) {
            mData.clickOnInterstitial();
        }

        // finishing and remove the activity
        if (mData != null) {
            mData.closeInterstitial();
        }

        // Calling the superclass method finishes the activity directly, without going through this
        // class's onBackPressed, which would start the slide-out again.
        super.onBackPressed();
        overridePendingTransition(0, 0);//Remove in/out animation
    }

    //Set to fullscreen mode
    public void setFullScreen() {
        // Below KitKat only the navigation bar is hidden. From KitKat on, immersive sticky mode
        // keeps the bars hidden after a swipe briefly shows them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

    /**
     * The close button slides out first; closeInterstitial(false) runs when that animation ends,
     * so no click is reported.
     */
    public void OnCloseButtonClicked(View v) {
        animateShowOut();
    }

    /**
     * A click on the interstitial closes at once, with no slide-out, and reports the click.
     */
    public void OnInterstitialsClicked(View v) {
        closeInterstitial(true);
    }

    /**
     * Returns true and sets mContentDrawable when the file opens as a GIF. An IOException means it
     * did not, and the caller decodes the same path as a bitmap.
     */
    private boolean setContentDrawable(String contentImgPath) {
        try {
            mContentDrawable = new GifDrawable(contentImgPath);
            return true;
        } catch (IOException e) {
            // not a gif, caller falls back to a bitmap
        }

        return false;
    }

    private void loadImagesIntoBitmaps() throws IOException {
        //close button image
        if(mData.getClosePath() != null) {
            mCloseImg = BitmapFactory.decodeFile(mData.getClosePath());
        }

        // Images are decoded only for orientations the client supports. The other orientation's
        // fields stay null, so its views show no image.
        if(ClientProperties.isSupportLandscape()) {
            //frame image
            if (mData.getFrameLPath() != null) {
                mFrameImgL = BitmapFactory.decodeFile(mData.getFrameLPath());
            }

            //content image
            if (mData.getContentLPath() != null) {
                if (setContentDrawable(mData.getContentLPath())) {
                    mContentDrawableL = mContentDrawable;
                } else {
                    mContentImgL = BitmapFactory.decodeFile(mData.getContentLPath());
                }
            }
        }

        if(ClientProperties.isSupportPortrait()) {
            //content image
            if (mData.getContentPPath() != null) {
                if (setContentDrawable(mData.getContentPPath())) {
                    mContentDrawableP = mContentDrawable;
                } else {
                    mContentImgP = BitmapFactory.decodeFile(mData.getContentPPath());
                }
            }

            //frame image
            if (mData.getFramePPath() != null) {
                mFrameImgP = BitmapFactory.decodeFile(mData.getFramePPath());
            }
        }
    }

    private void startLayoutTheActivity(boolean isOrientationChanged) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            frameBg.setImageBitmap(mFrameImgP);
            if (mContentDrawableP != null) {
                content.setImageDrawable(mContentDrawableP);
            } else {
                content.setImageBitmap(mContentImgP);
            }
            mPositionData = mData.portraitPosition;
            // 0.5625 is a 9:16 width-to-height ratio. On narrower screens the frame is scaled to
            // the height of a 9:16 area that fills the width. For example, at 1080x2340 the ratio
            // is 0.46, 1080 / 0.5625 = 1920, and a frame 1920 high gets a ratio of 1.0. On wider
            // screens, such as 1200x1920 (0.625), the screen height is used instead.
            if ((float)mScreenWidth / mScreenHeight <= 0.5625f) {
                //for the device which fix screen width, this mean the scale full frame including button image on the screen is screen width
                mFrameScaleRatio = mScreenWidth / 0.5625f / mPositionData.frameSize.height();
            } else {
                mFrameScaleRatio = mScreenHeight / (float) mPositionData.frameSize.height();
            }
        } else {
            frameBg.setImageBitmap(mFrameImgL);
            if(mContentDrawableL != null) {
                content.setImageDrawable(mContentDrawableL);
            } else{
                content.setImageBitmap(mContentImgL);
            }
            mPositionData = mData.landscapePosition;
            // Landscape always fits the frame to the screen height.
            mFrameScaleRatio = mScreenHeight / (float) mPositionData.frameSize.height();
        }
        DeviceLog.debug("ScreenWidth: " + mScreenWidth + ", ScreenHeight: " + mScreenHeight + ", FrameScaleRatio: " + mFrameScaleRatio + ", Frame Height: " + frameBg.getLayoutParams().height);

        // The close image is set only at the first layout; a relayout keeps the one already set.
        if(!isOrientationChanged) {
            closeBtnImg.setImageBitmap(mCloseImg);
        }
        // The close button and content are placed relative to the frame's position and size, so
        // the frame must be placed first. The frame button is centred on the screen and does not
        // depend on the frame.
        positionTheFrame();//Need to position frame first to move close button out off the frame
        positionFrameButton();
        positionTheCloseBtn();
        positionTheContent();
    }

    private void positionTheFrame() {
        // Each scaled size is truncated to whole pixels.
        int frameWidth = (int)(mFrameScaleRatio * mPositionData.frameSize.width());
        int frameHeight = (int)(mFrameScaleRatio * mPositionData.frameSize.height());
        frameBg.getLayoutParams().height = frameHeight;
        frameBg.getLayoutParams().width = frameWidth;

        // The frame is centred, then moved by its scaled offset. For example, with a screen 1080
        // wide, a ratio of 0.5, a frame 1600 wide and an offset.x of 20: frameWidth is 800, and x
        // = (1080 - 800) / 2 + 20 * 0.5 = 150. The halving is integer division, so an odd gap
        // loses half a pixel.
        frameBg.setX((mScreenWidth - frameWidth)/2 + mPositionData.frameOffset.x * mFrameScaleRatio);
        frameBg.setY((mScreenHeight - frameHeight)/2 + mPositionData.frameOffset.y * mFrameScaleRatio);
    }

    private void positionFrameButton() {
        int btnWidth = (int)(mFrameScaleRatio * mPositionData.frameBtnSize.width());
        int btnHeight = (int)(mFrameScaleRatio * mPositionData.frameBtnSize.height());
        frameButton.getLayoutParams().height = btnHeight;
        frameButton.getLayoutParams().width = btnWidth;

        // Centred on the screen rather than on the frame, then moved by the scaled button offset.
        frameButton.setX((mScreenWidth - btnWidth)/2 + mPositionData.frameBtnOffset.x * mFrameScaleRatio);
        frameButton.setY((mScreenHeight - btnHeight)/2 + mPositionData.frameBtnOffset.y * mFrameScaleRatio);
    }

    private void positionTheCloseBtn() {
        int closeBtnWidth = (int)(mFrameScaleRatio * mPositionData.closeSize.width());
        int closeBtnHeight = (int)(mFrameScaleRatio * mPositionData.closeSize.height());
        closeBtnImg.getLayoutParams().height = closeBtnHeight;
        closeBtnImg.getLayoutParams().width = closeBtnWidth;

        // The close image is centred within the frame's laid-out width and height, then moved by
        // the scaled close offset.
        closeBtnImg.setX(frameBg.getX() + (frameBg.getLayoutParams().width - closeBtnWidth)/2 + mPositionData.closeOffset.x * mFrameScaleRatio);
        closeBtnImg.setY(frameBg.getY() + (frameBg.getLayoutParams().height - closeBtnHeight)/2 + mPositionData.closeOffset.y * mFrameScaleRatio);

        // the touch area of the close button is larger than its image
        ViewGroup.LayoutParams closeBtnParams = closeBtn.getLayoutParams();
        // The touch area is 1.5 times the image in each direction and shares its top-left corner,
        // so it extends right and down. For example, a 60x60 image gets a 90x90 button.
        closeBtnParams.height = (int)(closeBtnHeight * 1.5);
        closeBtnParams.width = (int)(closeBtnWidth * 1.5);
        closeBtn.setX(closeBtnImg.getX());
        closeBtn.setY(closeBtnImg.getY());
    }

    private void positionTheContent(){
        int contentWidth = (int)(mFrameScaleRatio * mPositionData.contentSize.width());
        int contentHeight = (int)(mFrameScaleRatio * mPositionData.contentSize.height());
        content.getLayoutParams().height = contentHeight;
        content.getLayoutParams().width = contentWidth;

        // Placed like the close image: centred within the frame, then moved by the scaled content
        // offset.
        content.setX(frameBg.getX() + (frameBg.getLayoutParams().width - contentWidth)/2 + mPositionData.contentOffset.x * mFrameScaleRatio);
        content.setY(frameBg.getY() + (frameBg.getLayoutParams().height - contentHeight)/2 + mPositionData.contentOffset.y * mFrameScaleRatio);
    }
}
