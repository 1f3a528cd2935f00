/*
 * Connects the views of UpdateVersionAty's layout to its BindView fields and clears them again.
 * ButterKnife.bind on the activity creates this class, which looks up each view by id and assigns
 * it to the matching field. unbind nulls the same fields so the activity no longer holds its
 * views.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.priririo.dsf.userclient.R;

public class UpdateVersionAty_ViewBinding implements Unbinder {
  private UpdateVersionAty target;

  public UpdateVersionAty_ViewBinding(UpdateVersionAty target) {
    // With no source view given, the search covers the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateVersionAty_ViewBinding(UpdateVersionAty target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent from the layout or
    // the view has another type. Layout ids and field types must therefore stay in step with
    // UpdateVersionAty.
    target.dialogImgTop = Utils.findRequiredViewAsType(source, R.id.dialog_img_top, "field 'dialogImgTop'", ImageView.class);
    target.dialogTvVersion = Utils.findRequiredViewAsType(source, R.id.dialog_tv_version, "field 'dialogTvVersion'", TextView.class);
    target.dialogBtnDismiss = Utils.findRequiredViewAsType(source, R.id.dialog_btn_dismiss, "field 'dialogBtnDismiss'", TextView.class);
    target.dialogBtnUpdate = Utils.findRequiredViewAsType(source, R.id.dialog_btn_update, "field 'dialogBtnUpdate'", TextView.class);
    target.llUpdate01 = Utils.findRequiredViewAsType(source, R.id.ll_update01, "field 'llUpdate01'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvUpdateOk = Utils.findRequiredViewAsType(source, R.id.tv_update_ok, "field 'tvUpdateOk'", TextView.class);
    target.llUpdate02 = Utils.findRequiredViewAsType(source, R.id.ll_update02, "field 'llUpdate02'", LinearLayout.class);
    target.llUpdateBg = Utils.findRequiredViewAsType(source, R.id.ll_update_bg, "field 'llUpdateBg'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UpdateVersionAty target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogImgTop = null;
    target.dialogTvVersion = null;
    target.dialogBtnDismiss = null;
    target.dialogBtnUpdate = null;
    target.llUpdate01 = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvUpdateOk = null;
    target.llUpdate02 = null;
    target.llUpdateBg = null;
  }
}
