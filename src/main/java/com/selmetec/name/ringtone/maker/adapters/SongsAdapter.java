/*
 * Lists songs in a RecyclerView with name, artist, duration and album art, and forwards taps to
 * whichever of two screens hosts it. Binding reads each SongInfo's string fields, parsing duration
 * and album id, and swallows parse failures so a bad row still shows with blanks or default art.
 * The view holder listens on both the card and its overflow icon and, by view id and the context's
 * class, routes to a popup menu, a song pick, an item menu or a preview. getLabel supplies one
 * character per row for LabelProvider.
 */
package com.selmetec.name.ringtone.maker.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.Ringdroid.MediaUtils;
import com.selmetec.name.ringtone.maker.helpers.LabelProvider;
import com.selmetec.name.ringtone.maker.model.SongInfo;
import com.selmetec.name.ringtone.maker.views.ActivityChooseMusic;
import com.selmetec.name.ringtone.maker.views.ActivityCreatedRingtones;

import java.util.ArrayList;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SongViewHolder> implements LabelProvider {

    private Context context;
    private ArrayList<SongInfo> songs;

    public SongsAdapter(Context context, ArrayList<SongInfo> songs) {
        this.context = context;
        // The list may be null; getItemCount then reports zero rows.
        this.songs=songs;
    }
    public void setSongs(ArrayList<SongInfo> songs){
        this.songs=songs;
        // The whole list reference is replaced, so every row is redrawn.
        notifyDataSetChanged();
    }
    @Override
    public String getLabel(int pos) {
        try {
            // The label is the first character of the song name, so "Believer" gives "B"; a null
            // entry or a null or empty name throws and falls back to "-".
            return String.valueOf(songs.get(pos).mSongsName.charAt(0));
        } catch (Exception e) {
            return "-";
        }
    }
    @Override
    public int getItemCount() {
        return songs==null?0:songs.size();
    }
    @Override
    public void onBindViewHolder(SongViewHolder holder, final int position) {
        // mDuration is parsed as milliseconds and shown in whole seconds: "185999" becomes 185. If
        // it is null or does not parse, the duration view stays empty.
        holder.durationText.setText("");
        try {
            if (songs.get(position).mDuration != null) {
                holder.durationText.setText(MediaUtils.formatDuration(context.getApplicationContext(), Integer.parseInt(songs.get(position).mDuration) / 1000));
            }

        } catch (Exception ignored) {

        }
        // Name and artist are set before the album id is parsed, so a bad mAlbumId leaves only the
        // default artwork.
        holder.albumArt.setImageResource(R.drawable.default_art);
        try {
            holder.songName.setText(songs.get(position).mSongsName);
            holder.artistName.setText(songs.get(position).mArtistName );
            Log.e("TEST","Name = "+songs.get(position).mSongsName);
            // The loader is the library's shared instance; if it was never configured, the
            // exception lands in the catch below and the row keeps the default art.
            ImageLoader imageLoader = ImageLoader.getInstance();

            // mAlbumId is parsed as a long to build the artwork URI; the options cache the image
            // in memory and on disk and fall back to the default artwork for an empty URI or a
            // failed load.
            String art = MediaUtils.getAlbumArtUri(Long.parseLong(songs.get(position).mAlbumId)).toString();
            imageLoader.displayImage(art, holder.albumArt, new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.default_art).showImageOnFail(R.drawable.default_art).cacheOnDisk(true).build());
        } catch (Exception ignored) {

        }
    }




    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_songs, parent, false));
    }

    /**
     * Non-static so onClick can read the adapter's context and songs list.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView createCard;
        private ImageView overflowButton;
        private ImageView albumArt;
        private TextView songName;
        private TextView artistName;
        private TextView durationText;

        SongViewHolder(View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.album_art_image_view);
            songName = itemView.findViewById(R.id.song_name);
            artistName = itemView.findViewById(R.id.artist_name);
            durationText = itemView.findViewById(R.id.song_duration);
            createCard = itemView.findViewById(R.id.card_create);
            overflowButton = itemView.findViewById(R.id.overflow);
            // One listener serves both views; onClick tells them apart by id, so any click not
            // from the overflow icon counts as a card click.
            overflowButton.setOnClickListener(this);
            createCard.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.overflow) {
                // The choose-music screen gets only the position, while the created-ringtones
                // screen also gets the SongInfo at that position; a context of any other class
                // ignores the tap.
                if (context instanceof ActivityChooseMusic) {
                    ((ActivityChooseMusic) context).showPopupMenu(v, getAdapterPosition());
                }else if (context instanceof ActivityCreatedRingtones) {
                    ((ActivityCreatedRingtones) context).showItemMenu(v, getAdapterPosition(),songs.get(getAdapterPosition()));
                }
            } else {

                if (context instanceof ActivityChooseMusic) {
                    ((ActivityChooseMusic) context).returnSongWithAd(getAdapterPosition());
                }else if (context instanceof ActivityCreatedRingtones) {
                    ((ActivityCreatedRingtones)context ).openPreview(songs.get(getAdapterPosition()));
                }
            }
        }
    }
}
