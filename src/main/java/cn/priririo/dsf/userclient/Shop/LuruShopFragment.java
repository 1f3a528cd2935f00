/*
 * Shows a shop's introduction and address, filled in from ShopStr events posted on EventBus.
 * onCreateView binds the two TextViews before registering, so onEvent, which is delivered on the
 * main thread, finds the views already bound; onDestroyView unregisters. Each event reads the
 * remark and address fields from the event data and writes them to the views.
 */
package cn.priririo.dsf.userclient.Shop;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseFragment;
import cn.priririo.dsf.userclient.Bean.ShopStr;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.GsonUtil;

import com.zhy.autolayout.utils.AutoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LuruShopFragment extends BaseFragment {
    TextView tv_intro,tv_address; private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.luru_fragment, container, false);
        initView();
        // The check skips a second register of the same object when the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        AutoUtils.auto(view);
        return view;
    }
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
    /**
     * 接收 event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShopStr event) {
        tv_intro.setText(GsonUtil.getFieldValue(event.getData(),"remark"));
        String value = GsonUtil.getFieldValue(event.getData(), "address");
        if(EmptyUtils.isNotEmpty(value)){
            // Address parts are joined by "&": "A&" or "A&B&" ends with "&" and has every "&"
            // removed, giving "A" or "AB", while "A&B" is split and shown as "AB".
            if(value.contains("&")){
                if(value.endsWith("&")){//只有最前
                    String replace = value.replace("&", "");
                    tv_address.setText(replace);
                }else{
                    String[] split = value.split("&");
                    if(EmptyUtils.isNotEmpty(split[0])&&EmptyUtils.isNotEmpty(split[1])){
                        tv_address.setText(split[0]+split[1]);
                    }else if(EmptyUtils.isNotEmpty(split[0])){
                        tv_address.setText(split[0]);
                    }
                }
            }else{
                tv_address.setText(value);
            }
        }
    }
    public void initView() {
        tv_intro=view.findViewById(R.id.tv_intro);
        tv_address=view.findViewById(R.id.tv_address);
        // Lets a long introduction scroll inside its TextView.
        tv_intro.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
