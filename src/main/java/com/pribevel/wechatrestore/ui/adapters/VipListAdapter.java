/*
 * Binds ProductData rows that show name and price, and keeps one selected index that sets each
 * row's selected state. A click selects the row's current position and reports the chosen product
 * to the listener. setList replaces the data and clears the selection; selectItem(ProductData)
 * restores it by SKU after a reload. Every change calls notifyDataSetChanged, so all rows rebind
 * and the highlight moves.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The products to buy, one chosen at a time; a click chooses an item.
 */
public class VipListAdapter extends RecyclerView.Adapter<VipListAdapter.ViewHolder> {
    private List<ProductData> list = new ArrayList<>();
    /**
     * -1 means nothing is selected; the value is an index into list, so it is reset whenever list
     * is replaced.
     */
    private int selectedIndex = -1;
    private OnVipSelectChangedListener onVipSelectChangedListener;

    public interface OnVipSelectChangedListener {
        void onVipSelectedChanged(ProductData item);
    }

    public void setOnVipSelectChangedListener(OnVipSelectChangedListener listener) {
        onVipSelectChangedListener = listener;
    }

    public void setList(List<ProductData> list) {
        this.list = list;
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * The index is not checked here; getSelectedItem treats any out-of-range value as no
     * selection.
     */
    public void selectItem(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    //重新加载后按商品编号选中
    public void selectItem(ProductData item) {
        // Matches by productSku, which must be non-null on the list items; with no match the
        // selection stays as it was, which is -1 right after setList.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProductSku().equals(item.getProductSku())) {
                selectItem(i);
                return;
            }
        }
    }

    public ProductData getSelectedItem() {
        // For example, index 3 on a two-item list gives null, and so does -1.
        return selectedIndex >= 0 && selectedIndex < list.size() ? list.get(selectedIndex) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductData item = list.get(position);
        holder.tvName.setText(item.getName());
        holder.tvPrice.setText("￥" + item.getCurrentprice());
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition reads the row's position at click time, because the bound
            // position can be stale after changes. It is -1 for a row being removed, which clears
            // the selection and sends null to the listener.
            selectItem(holder.getAdapterPosition());
            if (onVipSelectChangedListener != null) {
                onVipSelectChangedListener.onVipSelectedChanged(getSelectedItem());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvVipName);
            tvPrice = itemView.findViewById(R.id.tvVipPrice);
        }
    }
}
