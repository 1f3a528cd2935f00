/*
 * Shows the title-less toast dialog over a bare activity and checks that its content and button
 * labels are the ones passed in. It also checks that tapping the button hands that same button
 * view to the listener and then dismisses the dialog.
 */
package cn.priririo.dsf.userclient.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.priririo.dsf.userclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToastDialogTest {

    @Test
    public void okButtonCallsListenerThenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final View[] clicked = new View[1];
        ToastDialogNoTitle dialog = new ToastDialogNoTitle(activity, "检测到您未安装“支付宝”", "知道了", v -> clicked[0] = v);
        dialog.show();

        TextView ok = dialog.findViewById(R.id.btn_ok);
        assertEquals("知道了", ok.getText().toString());
        assertEquals("检测到您未安装“支付宝”", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        ok.performClick();
        // The listener gets the button view itself; the array lets the lambda record it.
        assertSame(ok, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
