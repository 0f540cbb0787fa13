/*
 * Shows a list of attachment choices, where each row is an icon and a title taken from two
 * parallel arrays at the same index. Every holder sends taps to the one shared listener with the
 * row's adapter position, so the caller decides what a position means.
 */
package com.sina.mail.list.controller.setting;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.lib.common.widget.ClickDelegate;
import com.sina.mail.list.R;

public class AttachmentChooseAdapter extends RecyclerView.Adapter {

    /**
     * Row n uses iconIds[n] and titles[n]. The row count comes from this array, so titles must be
     * at least as long or binding throws ArrayIndexOutOfBoundsException.
     */
    private int[] iconIds;
    private String[] titles;

    private ItemClickListener<String> listener;

    public AttachmentChooseAdapter(int[] iconIds, String[] titles, ItemClickListener<String> listener) {
        this.iconIds = iconIds;
        this.titles = titles;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment_choose, parent, false);
        return new AttachmentViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AttachmentViewHolder) holder).bind(iconIds[position], titles[position]);
    }

    @Override
    public int getItemCount() {
        return iconIds.length;
    }

    private static class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView title;
        private ItemClickListener<String> listener;

        private AttachmentViewHolder(View itemView, ItemClickListener<String> listener) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_item_attachment_choose);
            title = (TextView) itemView.findViewById(R.id.tv_item_attachment_choose);
            this.listener = listener;
            // Taps anywhere on the row go through a ClickDelegate that wraps this holder.
            itemView.setOnClickListener(new ClickDelegate(this));
        }

        private void bind(@DrawableRes int icon, String title) {
            this.icon.setImageResource(icon);
            this.title.setText(title);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, not saved at bind time, so it matches the
            // holder's current place. The item argument is always null, so listeners must look up
            // the choice by position.
            listener.onItemClick(v, getAdapterPosition(), null);
        }
    }

    /**
     * Callback for row taps, where T is the item type. This adapter uses String.
     */
    interface ItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

}
