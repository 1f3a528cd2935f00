/*
 * Shows a full-screen popup with a shop name and a QR code encoded from a given string. initPop
 * builds the view and starts a worker thread that encodes the bitmap and passes it to the handler,
 * which sets it on the image. It also ties EventBus registration to the view being attached to a
 * window. While the popup is shown, a "refreshShopOrderDetail" string event closes it, and the
 * rl_dismiss area closes it as well.
 */
package cn.priririo.dsf.userclient.Shop.POP;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.priririo.dsf.userclient.R;

import com.zhy.autolayout.utils.AutoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class pop_jiaoyan {
    TextView tv_title;
    ImageView iv_qrcode;
    RelativeLayout rl_dismiss;

    Context mContext;
    View view;
    PopupWindow mPopupWindow;
    LinearLayout ll_bg;
    String shopname ="";
    String qrCode ="";
    Bitmap qrimg;
    public pop_jiaoyan(Context mContext,String shopname,String qrCode) {
        this.mContext = mContext;

        this.shopname=shopname;
        this.qrCode=qrCode;

        initPop();
    }

    /**
     * Delivered on the main thread; any string other than "refreshShopOrderDetail" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String msg) {
        if (msg.equals("refreshShopOrderDetail")) {
            dissMiss();
        }
    }

    public void initPop() {

        view = LayoutInflater.from(mContext).inflate(R.layout.d_pop_jiaoyan, null);
        // Registered only while the popup view is in a window; the guards avoid double (un)registration.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(pop_jiaoyan.this)) {
                    EventBus.getDefault().register(pop_jiaoyan.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (EventBus.getDefault().isRegistered(pop_jiaoyan.this)) {
                    EventBus.getDefault().unregister(pop_jiaoyan.this);
                }
            }
        });
        // 创建 PopupWindow 对象,指定宽度和高度
        // 设置 PopupWindow 的视图内容
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        AutoUtils.auto(view);

        ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);

        // This listener does nothing but take the tap, so unlike the address popup, touching the
        // backdrop does not close this one.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

         tv_title= (TextView) view.findViewById(R.id.tv_title);
         iv_qrcode= (ImageView) view.findViewById(R.id.iv_qrcode);
         rl_dismiss= (RelativeLayout) view.findViewById(R.id.rl_dismiss);

        tv_title.setText( shopname);
        rl_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });

        // 子线程生成二维码，完成后交给主线程显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encodes a 500-pixel QR image off the main thread and stores it in the shared
                // qrimg field. The message is sent only after that assignment, so the handler
                // always reads the finished bitmap.
                qrimg = QRCodeEncoder.syncEncodeQRCode(qrCode, 500);
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();


    }

    /**
     * Built with no explicit Looper, this Handler runs on the thread that constructs the object,
     * which is where the bitmap is placed into iv_qrcode.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    iv_qrcode.setImageBitmap(qrimg);
                    break;

            }
        }

        ;
    };



    // dismiss 弹窗
    public void dissMiss() {
        // Unregisters before dismissing; the detach listener then finds nothing registered and
        // skips its own unregister.
        EventBus.getDefault().unregister(this);
        mPopupWindow.dismiss();
    }

    // 显示弹窗,相对于 rootView 在底部显示
    public void show(View rootView) {
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
}
