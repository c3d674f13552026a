/*
 * Shows 100 copies of one emoji character, all built from a single code point, as RecyclerView
 * rows. The data is filled once in the constructor and never changed. Each holder writes the entry
 * at its position into a text view.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

import java.util.ArrayList;

public class EmojiListAdapter extends RecyclerView.Adapter<EmojiListAdapter.EmojiViewHolder> {
    Context mContext;
    ArrayList<String> mDatas;

    public EmojiListAdapter(Context context) {
        mContext = context;
        mDatas = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // Character.toChars turns a code point above the basic plane into a surrogate pair, so
            // each String holds two chars.
            mDatas.add(new String(Character.toChars(0x1F601)));
        }
    }

    @NonNull
    @Override
    public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the row's layout parameters and leaves
        // adding the view to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.gss_res_emoji_list_item_layout, parent, false);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder {

        TextView emojiView;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiView = itemView.findViewById(R.id.emoji_text);
        }

        /**
         * The inner class reads the adapter's mDatas directly, so binding sees the adapter's
         * current list.
         */
        public void bind(int position) {
            emojiView.setText(mDatas.get(position));
        }
    }
}
