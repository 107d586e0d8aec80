/*
 * Shows each Typeface in the given list as one RecyclerView row, with the same sample string from
 * resources drawn in that font. A tap on a row goes through its view holder to the optional
 * FontSelectListener, which receives the Typeface at the tapped position. With no listener set,
 * taps do nothing.
 */
package com.callavex.women.salawar.photo.suit.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.women.salawar.photo.suit.R;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private Context context;
    private FontSelectListener listener;
    private List<Typeface> fonts;

    public FontAdapter(Context context, List<Typeface> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // The position indexes the same fonts list that getItemCount sizes, so that list must not
        // change size without notifying the adapter.
        Typeface font = fonts.get(position);
        holder.sampleText.setText(context.getResources().getString(R.string.abc));
        holder.sampleText.setTypeface(font);
    }

    @Override
    @NonNull
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.salitem_typeface_font, parent, false);
        return new FontViewHolder(itemView);
    }

    public void setFontSelectListener(FontSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public interface FontSelectListener {
        void onFontSelected(Typeface font);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        TextView sampleText;

        FontViewHolder(View itemView) {
            super(itemView);
            sampleText = itemView.findViewById(R.id.tv_font);
            // The click handler is attached once, when the holder is created. It reads the
            // holder's position at click time, so a recycled holder reports the font it currently
            // shows.
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View v) {
            if (listener != null) {
                listener.onFontSelected(fonts.get(getAdapterPosition()));
            }
        }
    }
}
