/*
 * Shows the same icon-and-title button rows through salitem_first_header, but wraps each bind in
 * error handling. A static selectedPosition, shared by every instance, decides which row is tinted
 * textLightIndigo; all other rows get maincolor. The constructor leaves that field untouched, so a
 * selection set through setSelectedPosition carries over to instances created later.
 */
package com.callavex.women.salawar.photo.suit.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.salmodels.ButtonModel;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import java.util.List;

public class EffectMenuAdapter extends RecyclerView.Adapter<EffectMenuAdapter.EffectViewHolder> {
    private final Activity activity;
    private final List<ButtonModel> buttons;
    private static int selectedPosition = -1;
    /**
     * Created once per adapter from the activity. It is used only to show the failure toast in
     * onBindViewHolder.
     */
    private final AppUtils appUtils;

    public EffectMenuAdapter(Activity activity, List<ButtonModel> buttons) {
        this.activity = activity;
        this.buttons = buttons;
        appUtils = new AppUtils(activity);
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salitem_first_header, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        // Any Exception or OutOfMemoryError raised while reading the list, loading with Glide or
        // tinting is caught here. A failing row then shows a toast and a stack trace instead of
        // throwing, and it may keep whatever a recycled holder displayed before.
        try {
            ButtonModel buttonModel = buttons.get(position);
            holder.title.setText(buttonModel.getName());
            Glide
                    .with(activity)
                    .load(buttonModel.getId())
                    .into(holder.icon);
            if (selectedPosition == position) {
                holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
                holder.title.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
            } else {
                holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
                holder.title.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
            }
        } catch (Exception | OutOfMemoryError e) {
            appUtils.showToast(activity.getString(R.string.something_went_wrong));
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    /**
     * The new value only affects rows bound after this call.
     */
    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    static class EffectViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        EffectViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item);
            icon = itemView.findViewById(R.id.iv_item);
        }
    }
}
