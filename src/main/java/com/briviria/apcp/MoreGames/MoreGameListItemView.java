/*
 * Wraps one inflated grid cell: it shows the game name over a background layer and a loading bar
 * until the banner image is available. The constructor asks ImageManager for the banner, showing
 * it at once when a path comes back, and otherwise waits for onImageDone. Once a bitmap decodes,
 * the placeholder views are hidden so only the banner remains.
 */
package com.briviria.apcp.MoreGames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briviria.apcp.ImageManager.ICacheThreadListener;
import com.briviria.apcp.ImageManager.ImageCacheResult;
import com.briviria.apcp.ImageManager.ImageManager;
import com.briviria.apcp.R;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;

public class MoreGameListItemView implements ICacheThreadListener {
    private View itemView;
    private MoreGameListItem itemData;

    private TextView gameName;
    private ImageView gameBanner;
    private ImageView bgLayer;
    private ProgressBar gameLoadingBar;

    /**
     * gameList is accepted but not used here.
     */
    public MoreGameListItemView(View itemView, GridView gameList, MoreGameListItem gameData) {
        this.itemData = gameData;
        this.itemView = itemView;

        gameName =  (TextView)this.itemView.findViewById(R.id.game_name);
        gameBanner = (ImageView) this.itemView.findViewById(R.id.game_banner);
        bgLayer = (ImageView) this.itemView.findViewById(R.id.bg_color);
        gameLoadingBar = (ProgressBar) this.itemView.findViewById(R.id.game_loading);

        setGameName(itemData.name);

        try
        {
            // Exceptions are only logged, so the cell stays in its placeholder state with the name
            // and loading bar showing.
            String bannerPath =  ImageManager.getInstance().findImageOperation(itemData.getImageId(), itemData.bannerUrl, itemData.getImageName(), this);
            if(bannerPath != null)
                setBannerPath(bannerPath);
        }
        catch (Exception e){
            DeviceLog.exception("MoreGameListItemView: ",e);
        }
    }
    /**
     * The background layer keeps a fixed aspect ratio: for a width of 300 its height is (int)(300
     * * 0.267) = 80. Both views are shifted to startX.
     */
    public void setItemViewWidth(int width,float startX)
    {
        if(gameBanner != null) {
            gameBanner.getLayoutParams().width = width;

            gameBanner.setX(startX);
        }
        if(bgLayer != null) {
            bgLayer.getLayoutParams().width = width;
            bgLayer.getLayoutParams().height = (int)(width * 0.267f);
            bgLayer.setX(startX);
        }
    }
    private void setGameName(String name)
    {
        gameName.setText(name);
    }
    private void setBannerPath(final String bannerPath)
    {
        // Null or empty paths are ignored, leaving the placeholder visible.
        if(bannerPath == null || bannerPath.length() == 0)
            return;
        // Decoding and view updates run on the UI thread, since onImageDone may be called from a
        // cache thread.
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp  = BitmapFactory.decodeFile(bannerPath);
                if(bmp == null)
                {
                    // A file that fails to decode is only logged; the placeholder views stay
                    // visible.
                    DeviceLog.warning("Bitmap from Banner Path is Null, Path: "+ bannerPath);
                }
                else {

                    bmp.setDensity(1);
                    gameBanner.setImageBitmap(bmp);
                    gameLoadingBar.setVisibility(View.GONE);
                    gameName.setVisibility(View.GONE);
                    bgLayer.setVisibility(View.GONE);

                    // Uses the banner's current height, which is the height from before the new
                    // bitmap is laid out.
                    itemView.setMinimumHeight(gameBanner.getHeight());
                }


            }
        });
    }
    public View getItemView() {
        return itemView;
    }

    @Override
    public void onImageDone(String imageId, ImageCacheResult result, String imagePath) {
        // Non-SUCCESS results are ignored, so a failed banner leaves the loading bar showing.
        if(result == ImageCacheResult.SUCCESS){
            setBannerPath(imagePath);
        }
    }
}
