/*
 * Binds a Playlist to RecyclerView rows: the count and items come from the list, onBindViewHolder
 * fills each row from its item, the cache source and the list's playbackState, and each ViewHolder
 * hands taps and context menus to the listeners. Both setters swap their source and call
 * notifyDataSetChanged, so every row is bound again. The list is read on each bind, so a change to
 * its current index or playback state shows only once rows are bound again.
 */
package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a podcast's episode list, one per playlist item, in the podcast's row layout: the
 * title, the cache state and stored position from the cache source (none without one), and a
 * marker on the current item while it plays or is paused. A tap and a row's context menu go to
 * the listeners with the row's position.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayoutRes;
    /**
     * May be null; getItemCount then returns 0, so onBindViewHolder only runs while a list is set.
     */
    private Playlist playlist;
    /**
     * May be null; rows then show no cache label and no stored position.
     */
    private CacheSource cacheSource;

    public PlaylistAdapter(Context context, ItemClickListener itemClickListener, ContextMenuListener contextMenuListener,
            Playlist playlist, CacheSource cacheSource, int rowLayoutRes) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.cacheSource = cacheSource;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public void setCacheSource(CacheSource cacheSource) {
        this.cacheSource = cacheSource;
        notifyDataSetChanged();
    }

    /**
     * The item at position, or null without a list or for an invalid position.
     */
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; with true, inflate
        // would return the parent instead of the row.
        return new ViewHolder(LayoutInflater.from(context).inflate(rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AudioItem item = getItem(position);
        holder.title.setText(item != null ? item.title : "");

        // Both texts start empty and are always set below, so a recycled row never keeps its
        // earlier item's label or position.
        String label = "";
        String progress = "";
        if (cacheSource != null && item != null) {
            final CacheItem.CacheState state = cacheSource.getStatus(item.uri);
            // As on the Episode screens, the settled states show no label.
            if (state != null && state != CacheItem.CacheState.NONE && state != CacheItem.CacheState.STOPPED
                    && state != CacheItem.CacheState.READY)
                label = state.getLabel(context);
            // The stored position is in milliseconds and formatElapsedTime takes seconds: 125000
            // ms gives 125 s, shown as "02:05". A value of 0 or less shows nothing.
            final int storedPosition = cacheSource.getProgress(item.uri);
            if (storedPosition > 0)
                progress = DateUtils.formatElapsedTime(storedPosition / 1000);
        }
        holder.status.setText(label);
        holder.progress.setText(progress);

        final AudioService.PlaybackState playbackState = playlist.playbackState;
        // Paused shows the pause icon and any other state but Stopped shows the play icon. Setting
        // GONE in every other case clears a marker left on a recycled row.
        if (playlist.isCurrentIndex(position) && playbackState != null && playbackState != AudioService.PlaybackState.Stopped) {
            holder.playing.setImageResource(playbackState == AudioService.PlaybackState.Paused
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            holder.playing.setVisibility(View.VISIBLE);
        } else
            holder.playing.setVisibility(View.GONE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView status;
        final TextView progress;
        final ImageView playing;

        ViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            status = (TextView) row.findViewById(R.id.row_status);
            progress = (TextView) row.findViewById(R.id.row_progress);
            playing = (ImageView) row.findViewById(R.id.row_playing);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 (NO_POSITION) when the row has left the adapter before
            // layout, and the listener then gets -1.
            itemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            contextMenuListener.onCreateItemContextMenu(menu, getAdapterPosition());
        }
    }
}
