/*
 * Fills the page list in initView and, in doBusiness, wraps it in an AdapterFragment attached to
 * the ViewPager. That order matters: doBusiness reads both the view found and the fragment added
 * in initView. The activity also gates every startActivityForResult call through CheckDoubleUtil.
 */
package cn.priririo.dsf.userclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.priririo.dsf.userclient.Adapter.AdapterFragment;
import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.UI.MainFgm.ShopFgm01;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop home: hosts a ViewPager whose page, ShopFgm01, comes from mFragments through
 * AdapterFragment.
 */
public class MainActivity extends BaseActivity {
  /**
   * Filled in initView and handed to AdapterFragment in doBusiness.
   */
  List<Fragment> mFragments = new ArrayList<>();
  ViewPager viewpager;
  FragmentManager mFragmentManager;
  AdapterFragment adapterFragment;

  @Override public int bindLayout() {
    return R.layout.activity_main;
  }

  @Override public View bindView() {
    return null;
  }

  @Override public void initParms(Bundle parms) {

  }

  @Override public void initView() {
    viewpager = $(R.id.viewpager);
    mFragments.add(new ShopFgm01());
  }

  @Override public void setListener() {

  }

  @Override public void doBusiness(Context mContext) {
    mFragmentManager =getSupportFragmentManager();
    adapterFragment = new AdapterFragment(mFragmentManager ,mFragments);

    viewpager.setAdapter(adapterFragment);
  }

  @Override public void widgetClick(View v) {

  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
    // The intent is started only when checkDoubleClick returns true; otherwise the call is dropped
    // without notice.
    if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
      super.startActivityForResult(intent, requestCode, options);
    }
  }
}
