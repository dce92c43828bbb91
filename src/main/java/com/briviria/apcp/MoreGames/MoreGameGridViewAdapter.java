/*
 * Feeds a GridView with one item view per game, each inflated and built in the constructor rather
 * than on demand. getView returns the prebuilt view for the position and ignores convertView, so
 * every row keeps its own view and banner state; setListItemWidth resizes all of them at once.
 */
package com.briviria.apcp.MoreGames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.briviria.apcp.R;

public class MoreGameGridViewAdapter extends BaseAdapter {
    private final MoreGameListItemView[] mGameListItems;
    private final Context mContext;

    public MoreGameGridViewAdapter(Context c,MoreGameListItem[] items,GridView gameList) {
        mContext = c;
        // A null item array gives an empty adapter with a count of zero.
        if(items != null)
            mGameListItems = new MoreGameListItemView[items.length];
        else
            mGameListItems =new MoreGameListItemView[0];

        LayoutInflater inflater = LayoutInflater.from(mContext);

        for(int i=0;i<mGameListItems.length;i++)
        {
            // Inflated without a parent, so the view gets no layout params from the GridView at
            // this point.
            View itemView = inflater.inflate(R.layout.more_game_list_item,null);
            mGameListItems[i] = new MoreGameListItemView(itemView,gameList,items[i]);
        }
    }
    public void setListItemWidth(int width,float x)
    {
        for(int i=0;i<mGameListItems.length;i++)
        {
            mGameListItems[i].setItemViewWidth(width,x);
        }
    }
    @Override
    public int getCount() {
        return mGameListItems.length;
    }

    @Override
    public Object getItem(int position) {
        // No data object or stable id is exposed; callers work by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mGameListItems[position].getItemView();
    }
}
