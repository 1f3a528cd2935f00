/*
 * Looks up the three views of DialogActivity by id in a source view and assigns them to its
 * fields, then clears those fields on unbind. The one-argument constructor searches the activity's
 * decor view. unbind may run once; a second call throws IllegalStateException.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.MaxHeightRecyclerView;

public class DialogActivity_ViewBinding implements Unbinder {
  private DialogActivity target;

  public DialogActivity_ViewBinding(DialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DialogActivity_ViewBinding(DialogActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is absent or the view has another type.
    target.rvAddressList = Utils.findRequiredViewAsType(source, R.id.rv_address_list, "field 'rvAddressList'", MaxHeightRecyclerView.class);
    target.btnLookDiscount = Utils.findRequiredViewAsType(source, R.id.btn_look_discount, "field 'btnLookDiscount'", Button.class);
    target.imgClickClose = Utils.findRequiredViewAsType(source, R.id.img_click_close, "field 'imgClickClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    DialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeat call fail the check above.
    this.target = null;

    target.rvAddressList = null;
    target.btnLookDiscount = null;
    target.imgClickClose = null;
  }
}
