/*
 * Holds its own item list, inflates the same layout for every row and hands each row to
 * bindViewHolder. addDataList and clear change the list and redraw everything with
 * notifyDataSetChanged. The click listener is read at tap time, so it may be set before or after
 * the items arrive.
 */
package com.ixterel.zthx.driver.common.base.rv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for lists with one row layout. Subclasses bind a row in bindViewHolder and
 * read {@link #context}. Java, so that Kotlin callers may use both getDataList() and dataList.
 */
public abstract class RvSingleBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    private final int layoutId;
    private final List<T> dataList = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public RvSingleBaseAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void bindViewHolder(BaseViewHolder holder, T itemData, int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindViewHolder(holder, dataList.get(position), position);
        // A new listener is set on each bind; it reads the holder's position when tapped, not the
        // bound position, so a row that moved since binding still reports its current item.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION means the row is being removed or the data changed since layout; such
            // taps are dropped.
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder, dataList.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public List<T> getDataList() {
        // Returns the live list; changing it directly does not notify the RecyclerView.
        return dataList;
    }

    /**
     * Adds the items; with isRefresh the old items are dropped first. A null list adds nothing.
     */
    public void addDataList(List<T> list, boolean isRefresh) {
        if (isRefresh) {
            dataList.clear();
        }
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
