package cn.priririo.dsf.userclient.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;

/**
 * 提示框
 */
public class ToastDialog extends Dialog {
    private Context context;
    private LinearLayout mydialog_lay;
    private String leftcontent;
    private String rightcontent;
    private String title;
    private String content;
    private TextView btn_quxiao;
    private TextView btn_ok;
    private TextView tv_content;
    private TextView tv_title;
    private LeftListener listener;
    private RightListener listener2;
    ImageView iv_close, img_dialog_close;

    /**
     * "0" hides the close icons. The constructor without showClose keeps this default.
     */
    String showClose = "0";

    public ToastDialog(Context context, String title, String content, String leftcontent, String rightcontent, LeftListener listener, RightListener listener2) {
        super(context, R.style.mydialog2);
        this.context = context;
        this.leftcontent = leftcontent;
        this.content = content;
        this.title = title;
        this.rightcontent = rightcontent;
        this.listener = listener;
        this.listener2 = listener2;
    }

    /**
     * Same as the other constructor, except that any showClose other than "0" shows the close
     * icons.
     */
    public ToastDialog(Context context, String showClose, String title, String content, String leftcontent, String rightcontent, LeftListener listener, RightListener listener2) {
        super(context, R.style.mydialog2);
        this.context = context;
        this.leftcontent = leftcontent;
        this.content = content;
        this.title = title;
        this.rightcontent = rightcontent;
        this.listener = listener;
        this.listener2 = listener2;
        this.showClose = showClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog);

        mydialog_lay = (LinearLayout) findViewById(R.id.mydialog_lay_top);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        ViewGroup.LayoutParams params = mydialog_lay.getLayoutParams();
        // The panel is 80% of the display width, e.g. 1080 px gives 864 px.
        params.width = (int) (screenWidth / 2.5 * 2);
        mydialog_lay.setLayoutParams(params);

        mydialog_lay.setGravity(Gravity.CENTER);

        btn_ok = (TextView) findViewById(R.id.btn_ok);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_close = findViewById(R.id.iv_close);
        img_dialog_close = findViewById(R.id.img_dialog_close);
        // Exact string match: only "0" hides the icons, and "1", "" or anything else shows both.
        // Only iv_close is given a click handler that dismisses the dialog.
        if (showClose.equals("0")) {
            iv_close.setVisibility(View.GONE);
            img_dialog_close.setVisibility(View.GONE);
        } else {
            iv_close.setVisibility(View.VISIBLE);
            img_dialog_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        tv_content.setText(content);
        // An empty title hides the title row, leaving only the body text.
        if (title.equals("")) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        btn_ok.setText(rightcontent);

        btn_quxiao = (TextView) findViewById(R.id.btn_quxiao);
        btn_quxiao.setText(leftcontent);

        //设置监听
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right listener runs before dismiss. With no listener the button only closes
                // the dialog.
                if (listener2 != null) {
                    listener2.onClick2(v);
                }
                dismiss();
            }
        });
        btn_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left listener runs before dismiss. With no listener the button only closes
                // the dialog.
                if (listener != null) {
                    listener.onClick1(v);
                }
                dismiss();
            }
        });

        // Tapping the panel closes the dialog without calling either listener.
        mydialog_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
//左侧监听
    public interface LeftListener {
        public abstract void onClick1(View v);
    }
//右侧监听
    public interface RightListener {
        public abstract void onClick2(View v);
    }

}
