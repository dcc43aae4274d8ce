/*
 * Adapts a Playlist to a RecyclerView. The row count and each row's title, description and
 * highlight come from the playlist, which setPlaylist may swap or set to null at any time. Each
 * holder gets its tap and long-press listeners once, when it is made. Those listeners read the
 * row's position at the moment of the event and pass it to the two callbacks, so the owner gets an
 * index into whichever playlist is shown at that time.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of the audio screen: one per track of the playlist, with its title and description.
 * The current track's row is marked. A tap and a long press (context menu) go to the callbacks
 * with the row's index.
 */
class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    /** Told which row was tapped. */
    interface ItemClickCallback {
        void onItemClicked(int index);
    }

    /** Fills the context menu of the row at index. */
    interface ContextMenuCallback {
        void onCreateItemContextMenu(ContextMenu menu, int index);
    }

    /**
     * Holds the row's two text views, looked up once per inflated row so that binding does not
     * search the view tree again.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descriptionView;

        ViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.playlist_title);
            this.descriptionView = itemView.findViewById(R.id.playlist_description);
        }
    }

    private final LayoutInflater inflater;
    private final ItemClickCallback itemClickCallback;
    private final ContextMenuCallback contextMenuCallback;
    /**
     * Resolved once from the colour resource, so each bind uses the int directly.
     */
    private final int currentRowColor;
    /**
     * Null means no rows. It is not final because setPlaylist replaces it.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, ItemClickCallback itemClickCallback,
                    ContextMenuCallback contextMenuCallback, Playlist playlist) {
        this.inflater = LayoutInflater.from(context);
        this.itemClickCallback = itemClickCallback;
        this.contextMenuCallback = contextMenuCallback;
        this.currentRowColor = ContextCompat.getColor(context, R.color.audio_playlist_current_row);
        this.playlist = playlist;
    }

    /**
     * Shows another playlist, or the same one after it changed.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // notifyDataSetChanged rebinds every row. This is also how the highlight moves when the
        // current track changes within the same playlist.
        notifyDataSetChanged();
    }

    /**
     * The track at index, or null without a playlist or for an index outside it.
     */
    AudioItem getItem(int index) {
        if (this.playlist == null || !this.playlist.isValidIndex(index)) {
            return null;
        }
        return this.playlist.getItem(index);
    }

    @Override
    public int getItemCount() {
        return this.playlist != null ? this.playlist.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves it to RecyclerView to add the row, while inflating against the
        // parent still gives the row's root its layout params.
        final ViewHolder holder = new ViewHolder(this.inflater.inflate(R.layout.playlist_row, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at creation, because the
                // holder is rebound to other rows. While the row is being removed it can be
                // RecyclerView.NO_POSITION (-1), and the callback receives that value as is.
                PlaylistAdapter.this.itemClickCallback.onItemClicked(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // Reads the position at the moment of the long press, for the same reason as the
                // tap listener.
                PlaylistAdapter.this.contextMenuCallback.onCreateItemContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both values are read again on each bind, and every attribute is set on both branches,
        // because a recycled holder still carries the previous row's bold title, visible
        // description and highlight.
        AudioItem item = getItem(position);
        boolean current = this.playlist != null && this.playlist.isCurrentIndex(position);
        holder.titleView.setText(item != null ? item.title : null);
        // A null typeface with a style gives the default font in that style.
        holder.titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        String description = item != null ? item.description : null;
        holder.descriptionView.setText(description);
        // A missing or empty description hides the line, and GONE takes no space, so a title-only
        // row has no blank gap.
        holder.descriptionView.setVisibility(description != null && description.length() > 0
                ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(current ? this.currentRowColor : Color.TRANSPARENT);
    }
}
