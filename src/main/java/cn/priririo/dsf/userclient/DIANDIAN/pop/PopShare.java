/*
 * Shows a bottom popup offering to share a web page to WeChat, either to a chat or to Moments, and
 * sends the share through the WeChat open SDK. Each constructor stores the page URL, title,
 * description and options, then calls initPop, which registers the app with WeChat, inflates
 * pop_share and wires the two icons. Tapping an icon passes the stored values to the static
 * shareWeb with the matching target and then closes the popup. shareWeb builds the message,
 * thumbnail, transaction tag and scene and hands the request to IWXAPI.sendReq; callers open the
 * popup with show and close it with dissMiss.
 */
package cn.priririo.dsf.userclient.DIANDIAN.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.Base.BaseApplication;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.ImgUtils;
import cn.priririo.dsf.userclient.Util.ToastDialogNoTitle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 类的作用: 调用微信分享界面
 */
@SuppressWarnings("NullableProblems")
public class PopShare{


    /**
     * Transaction tags for the share request; the four-argument constructor always uses
     * commonShare, and shareWeb falls back to "webpage" when the tag passed to it is empty.
     */
    public static String MESSAGE_TRANSACTION_COMMON_SHARE ="commonShare";
    public static String MESSAGE_TRANSACTION_SUCCESS_SHARE ="successShare";

    public static String SHARE_ALL;
    /**
     * Target values compared by initPop and shareWeb: friends selects a WeChat chat,
     * friends_circle selects Moments.
     */
    public static String SHARE_FRIENDS ="friends";
    public static String SHARE_FRIENDS_CIRCLE ="friends_circle";

    PopupWindow mPopupWindow;
    View view;
    ImageView iv_close, img_weixin, img_pyq;
    RelativeLayout rl_weixin, rl_pyq;
    TextView tv_weixin, tv_pyq, tv_weixin_share_title;
    private String strUrl = "";
    private String strTitle = "";
    private String strInfo = "";
    /**
     * Target chosen by the caller. Null or empty shows both icons, friends shows only the chat
     * icon, and any other non-empty value shows only the Moments icon.
     */
    private volatile String strTrpe = null;
    private volatile String messageTransaction;
    /**
     * Thumbnail for the message; when it is null, shareWeb uses the icon_share resource instead.
     */
    private volatile Bitmap bitmap;
    /**
     * Heading shown above the icons; initPop replaces a null or empty value with the default text.
     */
    private volatile String weixinShareTitle;
    Context mContext;
    private IWXAPI api;

    /**
     * Common-share constructor: no thumbnail, no target, and the default heading, so both icons
     * are shown and the transaction tag is commonShare.
     */
    public PopShare(Context context, String strUrl, String strTitle, String strInfo) {
        mContext = context;
        this.strUrl = strUrl;
        this.strTitle = strTitle;
        this.strInfo = strInfo;
        this.messageTransaction = MESSAGE_TRANSACTION_COMMON_SHARE;
        initPop();
    }

    /**
     * Full constructor; shareFriend restricts the popup to one target, and messageTransaction tags
     * the request so the share can be told apart from others.
     */
    public PopShare(Context context, String strUrl, String strTitle, String strInfo, Bitmap bitmap, String shareFriend, String messageTransaction, String weixinShareTitle) {
        mContext = context;
        this.strUrl = strUrl;
        this.strTitle = strTitle;
        this.strInfo = strInfo;
        this.bitmap = bitmap;
        this.strTrpe = shareFriend;
        this.messageTransaction = messageTransaction;
        this.weixinShareTitle = weixinShareTitle;
        initPop();
    }

    /**
     * 初始化分享框
     */
    public void initPop() {
        // Registers the app id with WeChat before any request is sent; the third argument asks the
        // SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(mContext, BaseApplication.WXAPPID, true);
        api.registerApp(BaseApplication.WXAPPID);
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_share, null);
        mPopupWindow = new PopupWindow();
        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Gives the popup a transparent background so that outside touches and the back key can
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(getDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.BottomDialogAnimation);//动画效果
        // Focusable so the popup takes the back key and key input while it is showing.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        AutoUtils.auto(view);
        tv_weixin_share_title = (TextView) view.findViewById(R.id.tv_weixin_share_title);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> dissMiss());
        // The four-argument constructor never sets a heading, so it always gets this default text.
        if (EmptyUtils.isEmpty(this.weixinShareTitle)){
            this.weixinShareTitle = "分享钉零用户端APP至";
        }
        tv_weixin_share_title.setText(this.weixinShareTitle);
        rl_weixin = (RelativeLayout) view.findViewById(R.id.ll_weixin);
        img_weixin = (ImageView) view.findViewById(R.id.img_weixin);
        tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
        rl_pyq = (RelativeLayout) view.findViewById(R.id.ll_pyq);
        img_pyq = (ImageView) view.findViewById(R.id.img_pyq);
        tv_pyq = (TextView) view.findViewById(R.id.tv_pyq);
        // With a target set, only one icon stays visible. For example, strTrpe "friends" hides the
        // Moments icon and label, and "friends_circle" hides the chat icon and label.
        if (EmptyUtils.isNotEmpty(strTrpe)){//分享朋友圈或者好友
            if (SHARE_FRIENDS.equals(strTrpe)){//好友
                img_pyq.setVisibility(View.GONE);
                tv_pyq.setVisibility(View.GONE);
                // The remaining container gets new wrap-content params centred in its parent, so
                // the single icon sits in the middle rather than in its old side slot.
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_weixin.setLayoutParams(lp2);
            }else{//朋友圈
                img_weixin.setVisibility(View.GONE);
                tv_weixin.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_pyq.setLayoutParams(lp2);
            }
        }
        // Each icon shares with a fixed target: Moments here and a chat below. The popup closes
        // right after the call, even when shareWeb only shows the not-installed dialog.
        img_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWeb(mContext, BaseApplication.WXAPPID, strUrl, strTitle, strInfo,bitmap, SHARE_FRIENDS_CIRCLE,messageTransaction);
                dissMiss();
            }
        });
        img_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWeb(mContext, BaseApplication.WXAPPID, strUrl, strTitle, strInfo,bitmap, SHARE_FRIENDS,messageTransaction);
                dissMiss();
            }
        });
    }

    /**
     * Builds a transparent oval ShapeDrawable; it serves only as a non-null popup background and
     * draws nothing visible.
     */
    private Drawable getDrawable() {
        Drawable defaultDrawable = new ShapeDrawable(new OvalShape());
        ((ShapeDrawable) defaultDrawable).getPaint().setColor(mContext.getResources().getColor(android.R.color.transparent));
        return defaultDrawable;
    }

    /**
     * @param context
     * @param wxappid
     * @param url      分享的网页url
     * @param title    分享的网页标题
     * @param describe 分享的网页描述
     * @param bitmap   分享的缩略图
     * @param shareFriend   分享好友或者朋友圈
     * @param messageTransaction   请求的transaction标识，为空时使用"webpage"
     */
    public static void shareWeb(Context context, String wxappid, String url, String title, String describe, Bitmap bitmap, String shareFriend, String messageTransaction) {
        // Creates its own IWXAPI from the given context and app id, so this static method does not
        // depend on a popup instance.
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxappid);

        // Without WeChat installed, no request is built. A dialog reports it, and its button
        // listener does nothing beyond closing it.
        if (!api.isWXAppInstalled()) {
            ToastDialogNoTitle toastDialog = new ToastDialogNoTitle(context, "检测到您未安装“微信”", "知道了", new ToastDialogNoTitle.OkListener() {
                @Override
                public void onClick2(View v) {

                }
            });
            toastDialog.show();
        } else {


            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // Moments uses the description as the title, while a chat uses the title; the
            // description is set in both cases. With title "A" and describe "B", Moments shows B,
            // and a chat shows A over B.
            if (shareFriend.equals(SHARE_FRIENDS_CIRCLE)){//朋友圈
                msg.title = describe;
            }else{//其余分享
                msg.title = title;
            }
            msg.description = describe;

            // The thumbnail is the caller's bitmap, or icon_share when none is given; either way
            // 32*1024 is passed to ImgUtils.compressBitmap as the size limit before it is
            // attached.
            if (bitmap == null){
                BitmapDrawable iconDra = (BitmapDrawable)context.getResources().getDrawable(R.mipmap.icon_share);
                Bitmap iconBit = iconDra.getBitmap();
                //压缩图片的大小
                iconBit = ImgUtils.compressBitmap(iconBit, 32*1024);
                msg.setThumbImage(iconBit);
            }else{
                //压缩图片的大小
                bitmap = ImgUtils.compressBitmap(bitmap, 32*1024);
                msg.setThumbImage(bitmap);
            }



            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // An empty tag falls back to "webpage", so the request always carries a transaction
            // value.
            if (EmptyUtils.isEmpty(messageTransaction)){
                req.transaction = "webpage";
            }else{
                req.transaction = messageTransaction;
            }
            req.message = msg;
            // friends sends to a chat session and friends_circle to the Moments timeline; any
            // other value leaves the scene at the request's default.
            if (EmptyUtils.isNotEmpty(shareFriend)){
                if (shareFriend.equals(SHARE_FRIENDS)){//分享好友
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }else if (shareFriend.equals(SHARE_FRIENDS_CIRCLE)){//分享朋友圈
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
            }
            api.sendReq(req);
        }
    }

    public void dissMiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Anchors the popup at the bottom of the window that holds the given view.
     */
    public void show(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
