/*
 * Shows a payment-password dialog with the amount and the keyboard open, and calls the listener
 * with the field's text after every change. The dialog and its field sit in static fields, so
 * building a new dialog first dismisses any open one. The static dismiss and clear act on
 * whichever dialog is open; after dismiss both fields are null and clear does nothing.
 */
package cn.priririo.dsf.userclient.Util;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;

/**
 * 输入支付密码框：显示金额，密码每变化一次回调一次。
 * Creating one shows it at once; only one is open at a time, and the static dismiss/clear act on
 * the one open now.
 */
public class PayMoneyUtil {

    private static Dialog dialog;
    private static EditText et_password;

    public PayMoneyUtil(Context context, String money, final InputListener listener) {
        // The previous dialog is closed before the statics are overwritten, so at most one stays
        // on screen.
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_money, null);
        dialog = new Dialog(context, R.style.mydialog2);
        dialog.setContentView(view);

        TextView tv_money = view.findViewById(R.id.tv_pay_money);
        tv_money.setText("￥" + DisplayUtil.NumFormat(money));
        et_password = view.findViewById(R.id.et_pay_password);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    // The listener gets the full current text, not just the change, so it can act
                    // once the expected length is reached; clear() also fires it with empty text.
                    listener.Input(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view.findViewById(R.id.iv_pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon goes through the static dismiss, so the references are cleared
                // too.
                dismiss();
            }
        });

        // The keyboard opens with the dialog so the six digits can be typed straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        et_password.requestFocus();
        dialog.show();
    }

    //关闭密码框
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Nulling even when nothing is showing stops clear from touching the field of a closed
        // dialog.
        dialog = null;
        et_password = null;
    }

    //清空已输入的密码
    public static void clear() {
        if (et_password != null) {
            et_password.setText("");
        }
    }

    public interface InputListener {
        void Input(CharSequence s);
    }
}
