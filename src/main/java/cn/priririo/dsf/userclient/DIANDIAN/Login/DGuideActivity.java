/*
 * Shows a four-page first-launch guide with a row of dot indicators, and skips straight to
 * DSpalashActivity once the "guide" preference is "true". On the first window focus, if
 * "AgreeYinsi" is empty and "guide" is not "true", a PopYinSi popup is shown one second later.
 * onEvent receives EventBus string events: "DisAgreeYinSi" ends the process, and "AgreeYinSi"
 * stores both flags and gives the skip button its action. The images list drives both the page
 * count and the dot count, and bannerIndex links the current page to the highlighted dot. Location
 * permission is requested in doBusiness, and Glide loading is paused and resumed with the screen.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.EmptyUtils;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DGuideActivity extends BaseActivity {
    ViewPager viewpager;
    TextView tv_skip,tv_start;
    RecyclerView rv_point;
    GuideAdapter adapter;
    /**
     * Resource IDs of the guide pages; GuideAdapter's page count and the dot adapter's item count
     * both come from this list, which holds four entries.
     */
    private List<Integer> images = new ArrayList<>();
    CommonAdapter<Integer> pointAdapter;
    /**
     * Position of the current page; the dot at the same position gets the checked icon.
     */
    int bannerIndex = 0;
    @Override
    public int bindLayout() {
        return R.layout.d_ui_guide;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String str) {
        if (str.equals("DisAgreeYinSi")) {
            // System.exit ends the whole process, not just this screen.
            System.exit(0);
        }
        if (str.equals("AgreeYinSi")) {
            putSharedPreferences("AgreeYinsi","true");
            putSharedPreferences("guide","true");
            // The skip button gets its action only here, so before agreement a tap on it does
            // nothing in this class.
            tv_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(DSpalashActivity.class);
                }
            });
        }
    }

    @Override
    public void initParms(Bundle parms) {
        // Both window flags are reset to "false" every time this screen is created.
        putSharedPreferences("activitiesWindowOpened","false");
        putSharedPreferences("activitiesHelpedWindowOpened","false");
        // Execution continues after finish(), so the image list is still filled even when the
        // guide is skipped.
        if (EmptyUtils.isNotEmpty(getSharedPreferences("guide")) && getSharedPreferences("guide").equals("true")) {
            startActivity(DSpalashActivity.class);
            finish();
        }
        images.add(R.mipmap.d_icon_guide1);
        images.add(R.mipmap.d_icon_guide2);
        images.add(R.mipmap.d_icon_guide3);
        images.add(R.mipmap.d_icon_guide4);
    }

    @Override
    public void initView() {
        viewpager=$(R.id.viewpager);
        tv_skip=$(R.id.tv_skip);
        tv_start=$(R.id.tv_start);
        rv_point=$(R.id.rv_point);
        // Clears the stored location values to empty strings each time the guide view is set up.
        putSharedPreferences("Latitude","");
        putSharedPreferences("Longitude","");
        putSharedPreferences("mCity","");
        putSharedPreferences("mStreet","");
        putSharedPreferences("mLongtitude","");
        putSharedPreferences("mLatitude","");
    }

    @Override
    public void setListener() {
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(DSpalashActivity.class);
            }
        });
    }

    @Override
    public void widgetClick(View v){
    }

    /**
     * Makes the privacy check below run only on the first focus change, not on later ones such as
     * returning from a dialog.
     */
    boolean  isFirst=true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirst) {
            isFirst=false;
            // The popup is scheduled only when no agreement has been stored and the guide is not
            // already marked done.
            if (EmptyUtils.isEmpty(getSharedPreferences("AgreeYinsi")) && !getSharedPreferences("guide").equals("true")) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The runnable fires a second later, and by then the screen may be
                        // finished (for example after the early jump to DSpalashActivity), so the
                        // popup is shown only on a live activity; it is anchored to rv_point.
                        if (!isDestroyed()) {
                            PopYinSi popYinSi = new PopYinSi(DGuideActivity.this);
                            popYinSi.show(rv_point);
                        }

                    }
                };
                // 延迟一秒弹出隐私协议弹窗
                handler.postDelayed(runnable,1000);
            }
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        requestLocationPermission();
        adapter=new GuideAdapter();
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int position) {
                // Position 3 is the last of the four images, so this index must change if the list
                // length changes.
                if (position == 3) {
                    tv_skip.setVisibility(View.GONE);
                    tv_start.setVisibility(View.VISIBLE);
                    rv_point.setVisibility(View.GONE);
                }else{
                    rv_point.setVisibility(View.VISIBLE);
                    tv_skip.setVisibility(View.VISIBLE);
                    tv_start.setVisibility(View.GONE);
                }
                bannerIndex=position;
                // bannerIndex is updated first so that rebinding every dot moves the checked icon;
                // on page 2, dot 2 is checked and dots 0, 1 and 3 are not.
                pointAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        rv_point.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        pointAdapter=new CommonAdapter<Integer>(this,R.layout.d_ui_point_listitem,images) {
            @Override
            protected void convert(ViewHolder holder, Integer o, int position) {
                if (bannerIndex == position) {
                    holder.setImageResource(R.id.iv_point, R.mipmap.dicon_order_checked);
                } else {
                    holder.setImageResource(R.id.iv_point, R.mipmap.dicon_order_check);
                }
            }
            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // Applies the autolayout library's size scaling to each dot view as it is created.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_point.setAdapter(pointAdapter);
    }
    /**
     * Pages are inflated on demand and removed in destroyItem; the view itself is the key object,
     * which isViewFromObject compares by identity.
     */
    public class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view= LayoutInflater.from(DGuideActivity.this).inflate(R.layout.d_ui_guide_listitem, container,false);
            ImageView iv_guide=view.findViewById(R.id.iv_guide);
            // Glide loads the resource ID into the page image; its requests follow this activity's
            // onPause and onResume calls.
            Glide.with(DGuideActivity.this).load(images.get(position)).into(iv_guide);
            container.addView(view, 0);
            return view;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    /**
     * Fine and coarse location are requested together in one dialog under code 1002.
     */
    public void requestLocationPermission() {
        // Prompts only if either location permission is missing, and the dialog always asks for
        // both.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            // 申请权限，第二个参数是一个字符串数组，里面是你需要申请的权限（可以是多个）；第三个参数是请求码，只要是你自己定义的常量就可以，不同权限设置不同常量
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1002);
        }
    }
    /**
     * Asks for the whole list in one dialog if any single permission is missing, and uses the same
     * request code 1002 as the location request.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_SETTINGS)!= PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_CONTACTS)!= PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(
                        this, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED
                   ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_SETTINGS,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,Manifest.permission.CALL_PHONE},1002);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1002:
                // An empty result array means the request was interrupted; the method returns
                // without doing anything.
                if (grantResults.length == 0){
                    return;
                }
                // Stops at the first denied permission; both this path and the all-granted path
                // end without further action.
                for (int i = 0; i <grantResults.length ; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        return;
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the Glide loads that onPause paused.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses this activity's image loads while the screen is not in the foreground.
        Glide.with(this).pauseRequests();
    }
}
