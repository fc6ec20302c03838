package com.ixbevia.game.launcher.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.activity.SplashActivity;

/**
 * Holds no server data of its own; every row is read from the Config server arrays at bind time.
 */
public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ViewHolder> {
    private boolean mSplashOpened;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.servers_layout_new, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes serverNames and serverOnline together; parseServers allocates both
        // with the same length, so they must stay in step.
        holder.mTitle.setText(Config.serverNames[position]);
        holder.mOnline.setText(String.valueOf(Config.serverOnline[position]));
    }

    @Override
    public int getItemCount() {
        // Until a server list is parsed, this shows no rows and opens SplashActivity, once per
        // adapter however often the list asks for the count.
        if(Config.serverNames == null) {
            if (!mSplashOpened) Config.currentContext.startActivity(new Intent(Config.currentContext, SplashActivity.class));
            mSplashOpened = true;
            return 0;
        }
        return Config.serverNames.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mOnline;
        public ImageView mUpdate;
        public ImageView mDouble;
        public ImageView mShipping;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.brp_launcher_server_title);
            mOnline = itemView.findViewById(R.id.brp_launcher_server_online);
            mUpdate = itemView.findViewById(R.id.brp_launcher_server_update);
            mDouble = itemView.findViewById(R.id.brp_launcher_server_double);
            mShipping = itemView.findViewById(R.id.brp_launcher_server_shipping);
        }

    }
}
