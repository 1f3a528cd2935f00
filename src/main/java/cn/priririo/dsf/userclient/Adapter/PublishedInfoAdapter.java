/*
 * Lists PublishedInfoBean entries with service content, address, status and how many people are
 * taken, and sends row taps and "下架服务" taps to a ClickListener. addList appends a page of entries
 * and updateItem changes one entry's status in place. Both edit the list given to the constructor
 * and notify only the rows touched.
 */
package cn.priririo.dsf.userclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.PublishedInfoBean;
import cn.priririo.dsf.userclient.R;

import java.util.List;

public class PublishedInfoAdapter extends RecyclerView.Adapter<PublishedInfoAdapter.ViewHolder> {

    private Context mcontext;
    private List<PublishedInfoBean> mlist;
private ClickListener mlistener;

    public PublishedInfoAdapter(Context mcontext, List<PublishedInfoBean> mlist,ClickListener mlistener) {
        this.mcontext = mcontext;
        this.mlist = mlist;
        this.mlistener = mlistener;
    }

    /**
     * onClick receives taps on the drop-service button; toDetails receives taps anywhere else on
     * the row.
     */
    public static interface  ClickListener{
        void onClick(PublishedInfoBean bean);
        void toDetails(PublishedInfoBean bean);
    }

    /**
     * Appends to the list held from the constructor, which therefore must be non-null and
     * modifiable.
     */
    public void addList(List<PublishedInfoBean> mlist) {
        int oldSize = this.mlist.size();
        this.mlist.addAll(mlist);
        // Here mlist is the parameter, so the count is the number of new items, inserted from the
        // old end; e.g. 10 old plus 5 new notifies positions 10 to 14.
        notifyItemRangeInserted(oldSize, mlist.size());
    }

    /**
     * Only the first entry with a matching id is updated; id must be non-null, and an unknown id
     * changes nothing.
     */
    public void updateItem(String id,int status) {
        for (int i = 0;i<mlist.size();i++){
            if ( id.equals( mlist.get(i).getId())){
                mlist.get(i).setStatus(status);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @NonNull
    @Override
    public PublishedInfoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PublishedInfoAdapter.ViewHolder(LayoutInflater.from(mcontext).inflate(R.layout.item_publishedinfo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PublishedInfoAdapter.ViewHolder holder, int position) {
        final PublishedInfoBean bean = mlist.get(position);
        holder.tv_type.setText(bean.getServiceContent() + "  " + bean.getServiceCount()+"人");
        holder.tv_address.setText("服务地址："+bean.getPositionAddress() + bean.getAddress());
        // Status 0 shows the "已下架" text and hides the drop button; any other value shows "展示中" and
        // the button, so both branches reset recycled rows.
        if (bean.getStatus()==0){
            holder.tv_status.setText("服务状态：已下架");
            holder.tv_drop_service.setText("");
            holder.tv_drop_service.setVisibility(View.GONE);
        }else {
            holder.tv_status.setText("服务状态：展示中");
            holder.tv_drop_service.setText("下架服务");
            holder.tv_drop_service.setVisibility(View.VISIBLE);
        }
        holder.tv_people_num.setText(bean.getServiceCount()+"人");
        // Taken count is total minus remaining; e.g. 5 total and 2 remaining shows "已接单3人".
        holder.tv_getoffer_people_num.setText("已接单"+(bean.getServiceCount()-bean.getSurplusServiceCount())+"人");

        holder.itemView.setOnClickListener(v -> {
            mlistener.toDetails(bean);
        });

        holder.tv_drop_service.setOnClickListener(v -> {
            mlistener.onClick(bean);
        });
    }

    @Override
    public int getItemCount() {
        return mlist == null ? 0 : mlist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_type;
        TextView tv_people_num;
        TextView tv_getoffer_people_num;
        TextView tv_address;
        TextView tv_status;
        TextView tv_drop_service;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_people_num = itemView.findViewById(R.id.tv_people_num);
            tv_getoffer_people_num = itemView.findViewById(R.id.tv_getoffer_people_num);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_drop_service = itemView.findViewById(R.id.tv_drop_service);
        }
    }
}
