/*
 * Shows past search strings in a RecyclerView, one row per string, and forwards each row's taps to
 * a listener supplied by the caller. A tap on the row body reports the string as a selection, and
 * a tap on its close button reports it for deletion. The adapter does not change the list itself,
 * so whoever owns the listener must edit the shared list and then notify the adapter.
 */
package com.md.stickerkade.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.md.stickerkade.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {
    /**
     * Held by reference, so getItemCount reflects later changes to the caller's list once the
     * adapter has been notified of them.
     */
    private ArrayList<String> historyList;
    Context context;
    private SearchHistoryItemClickListener listener;

    public SearchHistoryAdapter(Context context, ArrayList<String> historyList, SearchHistoryItemClickListener listener) {
        this.historyList = historyList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both the string and the position are captured when the row is bound, so a click reports
        // the values from that bind.
        String q = historyList.get(position);
        holder.title.setText(q);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so constructing the adapter with a
                // null listener makes any click throw NullPointerException.
                listener.onItemClick(q, position);
            }
        });
        holder.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(q, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title;
        LinearLayout layout;
        AppCompatImageView closeBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // All three ids must exist in item_search_history; otherwise the field stays null and
            // binding fails.
            layout = itemView.findViewById(R.id.view_search_history);
            closeBtn = itemView.findViewById(R.id.btn_delete_history);
            title = itemView.findViewById(R.id.txt_search_history);

        }
    }

    /**
     * Receives the tapped string and its bind-time position, for the close button and for the row
     * body respectively.
     */
    public interface SearchHistoryItemClickListener {
        void onDeleteClick(String s, int position);
        void onItemClick(String s, int position);
    }
}
