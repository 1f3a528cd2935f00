/*
 * Fills Version_Info_Activity's annotated view fields by finding each id under a root view, and
 * clears them again in unbind. The one-argument constructor uses the activity window's decor view
 * as that root and delegates to the two-argument one, which does the lookups. The layout must
 * therefore already be in place when either runs. One instance supports a single unbind.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.priririo.dsf.userclient.R;

public class Version_Info_Activity_ViewBinding implements Unbinder {
  private Version_Info_Activity target;

  public Version_Info_Activity_ViewBinding(Version_Info_Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public Version_Info_Activity_ViewBinding(Version_Info_Activity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type; the quoted field
    // name is used in that error message.
    target.imgTitleReturn = Utils.findRequiredViewAsType(source, R.id.img_title_return, "field 'imgTitleReturn'", ImageView.class);
    target.tvTitleName = Utils.findRequiredViewAsType(source, R.id.tv_title_name, "field 'tvTitleName'", TextView.class);
    target.tvTitleRight = Utils.findRequiredViewAsType(source, R.id.tv_title_right, "field 'tvTitleRight'", TextView.class);
    target.imgTitleBarClose = Utils.findRequiredViewAsType(source, R.id.img_title_bar_close, "field 'imgTitleBarClose'", ImageView.class);
    target.relayoutBackgroud = Utils.findRequiredViewAsType(source, R.id.relayout_backgroud, "field 'relayoutBackgroud'", RelativeLayout.class);
    target.tvVersionInfo = Utils.findRequiredViewAsType(source, R.id.tv_version_info, "field 'tvVersionInfo'", TextView.class);
    target.rlVersionJieshao = Utils.findRequiredViewAsType(source, R.id.rl_version_jieshao, "field 'rlVersionJieshao'", RelativeLayout.class);
    // The divider lines are declared as plain View, so they are fetched without a type check.
    target.viewLine01 = Utils.findRequiredView(source, R.id.view_line01, "field 'viewLine01'");
    target.edtEmergencyName = Utils.findRequiredViewAsType(source, R.id.edt_emergency_name, "field 'edtEmergencyName'", TextView.class);
    target.rlVersionPingfen = Utils.findRequiredViewAsType(source, R.id.rl_version_pingfen, "field 'rlVersionPingfen'", RelativeLayout.class);
    target.viewLine02 = Utils.findRequiredView(source, R.id.view_line02, "field 'viewLine02'");
    target.rlVersionUpdate = Utils.findRequiredViewAsType(source, R.id.rl_version_update, "field 'rlVersionUpdate'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    Version_Info_Activity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views.
    target.imgTitleReturn = null;
    target.tvTitleName = null;
    target.tvTitleRight = null;
    target.imgTitleBarClose = null;
    target.relayoutBackgroud = null;
    target.tvVersionInfo = null;
    target.rlVersionJieshao = null;
    target.viewLine01 = null;
    target.edtEmergencyName = null;
    target.rlVersionPingfen = null;
    target.viewLine02 = null;
    target.rlVersionUpdate = null;
  }
}
