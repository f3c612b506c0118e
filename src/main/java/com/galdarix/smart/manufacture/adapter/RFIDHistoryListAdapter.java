package com.galdarix.smart.manufacture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.entity.RFIDHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's past RFID bindings, one row each.
 */
public class RFIDHistoryListAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private final Context mContext;
    private final List<RFIDHistoryItem> mDatas = new ArrayList<>();

    public RFIDHistoryListAdapter(Context context, List<RFIDHistoryItem> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<RFIDHistoryItem> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.layout_rfid_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        RFIDHistoryItem item = mDatas.get(position);
        holder.getTextView(R.id.tvBarcode).setText(item.getBarcode());
        holder.getTextView(R.id.tvRfidOne).setText(item.getRfidCodeOne());
        holder.getTextView(R.id.tvRfidTwo).setText(item.getRfidCodeTwo());
        holder.getTextView(R.id.tvCreateBy).setText(item.getCreateBy());
        holder.getTextView(R.id.tvCreateTime).setText(item.getCreateTime());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
