/*
 * Lists image files in a RecyclerView, with one salitem_folder row per path string. Each bind
 * loads the file at that path through Glide into the row's ImageView. When the path is null or
 * empty, it loads the salno_image drawable instead. The list passed in is held by reference, so
 * getItemCount follows any later change made to it.
 */
package com.callavex.women.salawar.photo.suit.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.callavex.women.salawar.photo.suit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class FolderImageAdapter extends RecyclerView.Adapter<FolderImageAdapter.FolderViewHolder> {


    private ArrayList<String> paths;
    private Activity activity;

    public FolderImageAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salitem_folder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        try {
            String path = paths.get(position);
            // A null or empty entry still counts as a row; it only shows the placeholder image.
            if (path != null && !path.isEmpty()) {
                // Time-based signature so the file is reloaded instead of served from cache
                Glide
                        .with(activity)
                        .load(new File(path))
                        .apply(new RequestOptions().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                        .into(holder.imageView);
            } else {
                Glide
                        .with(activity)
                        .load(R.drawable.salno_image)
                        .into(holder.imageView);
            }
        }catch(ConcurrentModificationException e){
            // Only ConcurrentModificationException is caught, and it is only logged, which leaves
            // the row as it was. Other exceptions, such as an index past the end of the list,
            // still propagate.
            e.printStackTrace();

        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        FolderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }
}
