/*
 * Lists the news stories from the shared Config arrays and opens one on tap: the tapped row's
 * position goes into Config.currentStoryPos, StoriesActivity starts and the current screen
 * finishes.
 */
package com.ixbevia.game.launcher.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.activity.StoriesActivity;
import com.ixbevia.game.launcher.utils.Utils;

/**
 * Holds no data of its own; every row is read from the Config story arrays at bind time.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTitle.setText(Config.storyTitle[position]);
        // A slot is filled later by LoadNewsImage, which then calls notifyItemChanged so this row
        // is bound again with the bitmap.
        holder.mImage.setImageBitmap(Config.storyBitmap[position]);
        holder.itemView.setOnClickListener(view -> {
            // The position is captured at bind time; a later rebind replaces this listener with
            // one holding the new position.
            Config.currentStoryPos = position;
            Utils.changeActivity(new StoriesActivity());
        });
    }

    @Override
    public int getItemCount() {
        // storyCount is below zero until the news are parsed.
        return Config.storyCount < 0 ? 0 : Config.storyCount;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public ImageView mImage;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.brp_launcher_news_title);
            mImage = itemView.findViewById(R.id.brp_launcher_news_image);
        }
    }
}
