/*
 * Previews a list of LocalMedia images full screen, opened at an index passed in the launch
 * bundle. A PagerAdapter over that list inflates one page per item and picks the file path from
 * the item's crop and compress state. It then loads the file with Glide, either as a GIF into a
 * PhotoView or as a bitmap. Bitmaps more than three times taller than wide go to a
 * SubsamplingScaleImageView that can zoom and pan; the rest go to the PhotoView. The header shows
 * "current/total" and follows page changes, and tapping either image view closes the screen with a
 * fade.
 */
package cn.priririo.dsf.userclient.DIANDIAN.Order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.ScaleViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.OnViewTapListener;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DPhotoDetailActivity extends BaseActivity {

    TextView tv_title;
    ImageView iv_back;
    SimpleFragmentAdapter adapter;
    ScaleViewPager viewpager;
    private List<LocalMedia> images = new ArrayList<>();
    private int position = 0;

    @Override
    public int bindLayout() {
        return R.layout.d_ui_photo_detail;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // The list comes from the "previewSelectList" serializable entry, and the start index
        // defaults to 0.
        position = parms.getInt("position", 0);
        images = (List<LocalMedia>) parms.getSerializable("previewSelectList");
    }

    @Override
    public void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        tv_title = ($(R.id.tv_title));
        // The index is zero-based, so position 0 with 5 images reads "1/5".
        tv_title.setText((position + 1) + "/" + images.size());
        viewpager = ($(R.id.viewpager));

    }

    @Override
    public void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        adapter = new SimpleFragmentAdapter();
        viewpager.setAdapter(adapter);
        // Called after setAdapter so the pager has pages to move to when it jumps to the launch
        // index.
        viewpager.setCurrentItem(position);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the selected page's index passed in; the field position keeps the launch
                // index.
                tv_title.setText((position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    public class SimpleFragmentAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count follows the size of the images list.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches a page to its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup contain, int position) {
            View view = LayoutInflater.from(DPhotoDetailActivity.this).inflate(R.layout.d_ui_photo_detail_listitem, contain, false);
            PhotoView imageView = view.findViewById(R.id.preview_image);
            SubsamplingScaleImageView longImg = view.findViewById(R.id.longImg);

            LocalMedia media = images.get(position);
            if (media != null) {
                String mimeType = media.getMimeType();
                String path;
                // Path choice: an item that was only cropped uses the crop path. Any compressed
                // item uses the compressed path, which takes precedence over a crop. Otherwise the
                // original path is used.
                if (media.isCut() && !media.isCompressed()) {
                    // 裁剪过
                    path = media.getCutPath();
                } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    path = media.getCompressPath();
                } else {
                    // 原图
                    path = media.getPath();
                }

                // Only uncompressed GIFs are loaded as animations, at a 480x800 override with high
                // priority and no disk cache; a compressed GIF falls through to the bitmap branch.
                if (PictureMimeType.isGif(mimeType) && !media.isCompressed()) {
                    // 加载gif
                    RequestOptions options = new RequestOptions().override(480, 800)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(DPhotoDetailActivity.this)
                            .asGif()
                            .apply(options)
                            .load(path)
                            .listener(new RequestListener<GifDrawable>() {
                                @Override
                                public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                    // Returning false from both callbacks keeps Glide's normal
                                    // handling, so the GIF is still set into imageView and
                                    // failures take the usual error path.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(imageView);
                } else {
                    //加载普通图片
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(DPhotoDetailActivity.this)
                            .asBitmap()
                            .load(path)
                            .apply(options)
                            .into(new SimpleTarget<Bitmap>(480, 800) {
                                @Override
                                public void onLoadFailed(@androidx.annotation.Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    //处理加载后的Bitmap
                                    int imageHeight = resource.getHeight();
                                    int imageWidth = resource.getWidth();
                                    // A bitmap counts as long when its height is more than three
                                    // times its width. For example, 400x1300 is long because 1200
                                    // < 1300, while 400x1200 is not.
                                    boolean isLongBm = imageWidth * 3 < imageHeight;
                                    if (isLongBm) {
                                        displayLongPic(resource, longImg);
                                    } else {
                                        imageView.setImageBitmap(resource);
                                    }
                                }
                            });
                }
                // Both views close the preview with the same fade animation, whichever one ends up
                // showing the image.
                imageView.setOnViewTapListener(new OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        finish();
                        overridePendingTransition(0, R.anim.picture_anim_fade_in);
                    }
                });
                longImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(0, R.anim.picture_anim_fade_in);
                    }
                });

            }

            // PagerAdapter needs the page added to the container before it is returned as the key.
            contain.addView(view, 0);
            return view;
        }
    }

    /**
     * @desc 加载长图
     */
    private void displayLongPic(Bitmap resource, final SubsamplingScaleImageView longImg) {
        // Turns on quick-scale, pinch zoom and panning, with a 100 ms double-tap zoom centred on
        // the view and a center-crop minimum scale.
        longImg.setQuickScaleEnabled(true);
        longImg.setZoomEnabled(true);
        longImg.setPanEnabled(true);
        longImg.setDoubleTapZoomDuration(100);
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
        // cachedBitmap marks the bitmap as owned outside the view, so the view does not recycle
        // the one Glide supplied. The initial state passes scale 0, centre point (0,0) and
        // orientation 0.
        longImg.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg socketMsg) {
        // Socket notice pop-ups on this screen are anchored to the back button.
        PopupNoticeWindowMana(socketMsg, iv_back);
    }
}
