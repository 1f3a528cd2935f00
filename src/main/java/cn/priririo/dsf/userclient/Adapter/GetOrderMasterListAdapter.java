/*
 * Shows one row per GetOrderMasterBean with a worker's name, avatar and received order count. It
 * passes taps on the row's contact icon to the ClickListener given to the constructor. The adapter
 * keeps the caller's list as given and offers no method to change it.
 */
package cn.priririo.dsf.userclient.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.GetOrderMasterBean;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.GlideLoadUtils;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GetOrderMasterListAdapter extends RecyclerView.Adapter<GetOrderMasterListAdapter.ViewHolder> {

    private Context mcontext;
    private List<GetOrderMasterBean> mlist;
    private ClickListener mlistener;

    public GetOrderMasterListAdapter(Context mcontext, List<GetOrderMasterBean> mlist, ClickListener mlistener) {
        this.mcontext = mcontext;
        this.mlist = mlist;
        this.mlistener = mlistener;
    }

    /**
     * Implemented by the screen that owns the list; it receives the bean whose contact icon was
     * tapped.
     */
    public static interface ClickListener {
        void contactMaster(GetOrderMasterBean bean);
    }

    @NonNull
    @Override
    public GetOrderMasterListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GetOrderMasterListAdapter.ViewHolder(LayoutInflater.from(mcontext).inflate(R.layout.item_getordermasterlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GetOrderMasterListAdapter.ViewHolder holder, int position) {

        final GetOrderMasterBean bean = mlist.get(position);
        holder.tv_user.setText(bean.getWorkerName());
        // With a non-empty avatar id, the image URL is built from AppApi.url and the id; otherwise
        // the bundled default picture is shown, so a recycled row never keeps the previous
        // worker's avatar.
        if (!TextUtils.isEmpty(bean.getWorkerAvatarId())) {
            GlideLoadUtils.getInstance().glideLoad(mcontext, AppApi.url + "/common/getImage?fileId=" + bean.getWorkerAvatarId(), holder.iv_head);
        } else {
            Glide.with(mcontext).load(R.mipmap.b_touxiang_mr).into(holder.iv_head);
        }
        // Example: a count of 7 shows "已接7单".
        holder.tv_master_order_num.setText("已接" + bean.getReceiveOrderCount()+"单");

        // The listener is called without a null check, so the constructor must be given a non-null
        // one.
        holder.iv_contact_master.setOnClickListener(view -> {
            mlistener.contactMaster(bean);
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return mlist == null ? 0 : mlist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView iv_head;

        TextView tv_user;

        TextView tv_master_order_num;
        ImageView iv_contact_master;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_user = itemView.findViewById(R.id.tv_user);
            tv_master_order_num = itemView.findViewById(R.id.tv_master_order_num);
            iv_contact_master = itemView.findViewById(R.id.iv_contact_master);
        }
    }
}
