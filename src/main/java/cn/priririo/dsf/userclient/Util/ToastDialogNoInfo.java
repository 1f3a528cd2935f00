/*
 * Builds a two-button confirmation dialog with an optional title and no body text, sized to a
 * share of the screen width. The constructor only stores the labels and the two callbacks.
 * onCreate inflates the layout, applies the stored values and wires the buttons, so they are read
 * once, when the dialog is first created. Either button runs its callback, if one was given, and
 * then dismisses the dialog. Tapping the outer layout dismisses it without any callback.
 */
package cn.priririo.dsf.userclient.Util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;

/**
 * 提示框
 */
public class ToastDialogNoInfo extends Dialog {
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

    public ToastDialogNoInfo(Context context, String title, String leftcontent, String rightcontent, LeftListener listener, RightListener listener2) {
        super(context, R.style.mydialog2);
        this.context = context;
        this.leftcontent = leftcontent;
        this.title = title;
        this.rightcontent = rightcontent;
        this.listener = listener;
        this.listener2 = listener2;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog_noinfo);

        mydialog_lay = (LinearLayout) findViewById(R.id.mydialog_lay_top);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        ViewGroup.LayoutParams params = mydialog_lay.getLayoutParams();
        // Double arithmetic keeps the fraction, giving 80% of the screen width; for example, 1080
        // / 2.5 = 432.0, and 432.0 * 2 = 864 px.
        params.width = (int) (screenWidth / 2.5 * 2);
        mydialog_lay.setLayoutParams(params);

        mydialog_lay.setGravity(Gravity.CENTER);

        btn_ok = (TextView) findViewById(R.id.btn_ok);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title must not be null, because equals is called on it. An empty title hides the
        // title row instead of showing a blank line.
        if (title.equals("")) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        btn_ok.setText(rightcontent);

        btn_quxiao = (TextView) findViewById(R.id.btn_quxiao);
        btn_quxiao.setText(leftcontent);

        // Each label is checked on its own, and only when EmptyUtils accepts it. A label
        // containing "暂不" is drawn in gray #999999.
        if (EmptyUtils.isNotEmpty(leftcontent)) {
            if (leftcontent.contains("暂不")) {
                btn_quxiao.setTextColor(Color.parseColor("#999999"));
            }
        }
        if (EmptyUtils.isNotEmpty(rightcontent)) {
            if (rightcontent.contains("暂不")) {
                btn_ok.setTextColor(Color.parseColor("#999999"));
            }
        }

        //设置监听
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, while the dialog is still showing, and dismiss follows
                // whether or not a listener was given.
                if (EmptyUtils.isNotEmpty(listener2)) {
                    listener2.onClick2(v);
                }
                dismiss();
            }
        });
        btn_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmptyUtils.isNotEmpty(listener)) {
                    listener.onClick1(v);
                }
                dismiss();
            }
        });

        // A tap on the container closes the dialog, and neither listener is notified.
        mydialog_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    //左侧监听
    public interface LeftListener {
        /**
         * Receives the left button's view just before the dialog dismisses itself.
         */
        public abstract void onClick1(View v);
    }

    //右侧监听
    public interface RightListener {
        /**
         * Receives the right button's view just before the dialog dismisses itself.
         */
        public abstract void onClick2(View v);
    }

}
