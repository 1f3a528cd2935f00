/*
 * A one-button dialog. The constructor only stores the title, body, button text and an optional
 * listener. onCreate inflates the layout, sizes the panel, fills in the texts and wires the
 * clicks. onCreate runs when the dialog is first shown and reads these fields once, so later
 * changes to them do not reach the views. Both the button and a tap on the panel itself dismiss
 * the dialog.
 */
package cn.priririo.dsf.userclient.Util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;

/**
 * 单按钮提示框（标题、内容、确定）
 */
public class ToastDialogAlone extends Dialog {
    private Context context;
    private LinearLayout mydialog_lay;
    private String title;
    private String content;
    private String surecontent;
    private TextView btn_ok;
    private TextView tv_content;
    private TextView tv_title;
    private OkListener listener2;

    public ToastDialogAlone(Context context, String title, String content, String surecontent, OkListener listener2) {
        super(context, R.style.mydialog2);
        this.context = context;
        this.title = title;
        this.content = content;
        this.surecontent = surecontent;
        this.listener2 = listener2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.mydialog_alone);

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
        // An empty title hides the title row, leaving only the body text.
        if (EmptyUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        tv_content.setText(content);
        btn_ok.setText(surecontent);

        //设置监听
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the button only closes the dialog.
                if (listener2 != null) {
                    // The listener runs before dismiss and receives the button view.
                    listener2.onClick2(v);
                }
                dismiss();
            }
        });

        // Tapping the panel closes the dialog without calling the listener.
        mydialog_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clicks on the panel view itself reach here; the button's clicks are
                // consumed by its own listener.
                dismiss();
            }
        });

    }

    //确定监听
    public interface OkListener {
        public abstract void onClick2(View v);
    }

}
