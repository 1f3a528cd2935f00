/*
 * Collects a merchant rating and, when the delivery type is "0", a rider rating for one store
 * order, each with selectable tags, up to 100 characters of text and up to six photos, and sends
 * them as one comment. doBusiness builds the tag rows and photo grids and then calls getData,
 * which fills both tag lists from the server. Picker results come back through onActivityResult,
 * which rebuilds the photo lists. Tapping the title's right text runs uploadPic. uploadPic
 * batch-uploads the compressed photos, splits the returned file ids between merchant and rider by
 * order, and then calls SubmitData, which turns the picked tag ids, scores and text into a comment
 * bean and closes the screen when the server answers code 0.
 */
package cn.priririo.dsf.userclient.Shop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Base.BaseActivity;
import cn.priririo.dsf.userclient.Bean.FileRecords;
import cn.priririo.dsf.userclient.Bean.SocketMsg;
import cn.priririo.dsf.userclient.Bean.mechartCommentList;
import cn.priririo.dsf.userclient.DIANDIAN.Order.DPhotoDetailActivity;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Shop.Bean.CommentMerchant;
import cn.priririo.dsf.userclient.Shop.Bean.CommentRider;
import cn.priririo.dsf.userclient.Shop.Bean.comment;
import cn.priririo.dsf.userclient.Shop.Bean.mechartRiderList;
import cn.priririo.dsf.userclient.Util.AppApi;
import cn.priririo.dsf.userclient.Util.CheckDoubleUtil;
import cn.priririo.dsf.userclient.Util.DisplayUtil;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.FlowLayoutManager;
import cn.priririo.dsf.userclient.Util.GlideEngine;
import cn.priririo.dsf.userclient.Util.GsonUtil;
import cn.priririo.dsf.userclient.Util.KeyParams;
import cn.priririo.dsf.userclient.Util.StarRatingView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.callback.StringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubmitEvaluateShopActivity extends BaseActivity {
    private TextView tv_title_name, tv_title_right, tv_shop_txt, tv_shop_txt_qs;
    private ImageView img_title_return;
    private RecyclerView rv_el_shop_info, rv_shop_imglist, rv_el_qishou_info, rv_qishou_img_list;
    private EditText edt_input_shop, edt_shop_qishou;
    private CommonAdapter<mechartCommentList> mAdapter;
    private CommonAdapter<mechartRiderList> mAdapterRider;
    private List<mechartCommentList> listData = new ArrayList<>();
    private List<mechartRiderList> listDataRider = new ArrayList<>();
    /**
     * num is the 100-character limit used by both text watchers; selectionStart and selectionEnd
     * are scratch values written by whichever watcher ran last.
     */
    private int selectionStart, selectionEnd, num = 100;
    /**
     * Shared by both watchers: holds the text seen by the most recent onTextChanged of either box,
     * and afterTextChanged compares its length against num.
     */
    private CharSequence temp;
    /**
     * Shop photos picked so far, followed by the media entry while fewer than six photos are held;
     * the rider grid uses selectList_qishou and media_qishou the same way.
     */
    List<LocalMedia> selectList = new ArrayList<>();
    List<LocalMedia> selectList_qishou = new ArrayList<>();
    /**
     * True when the matching list holds six photos and its trailing media entry was removed, so
     * the last position is a real photo and no add tile is drawn.
     */
    private boolean isMax, isQMax;
    LocalMedia media = new LocalMedia();
    LocalMedia media_qishou = new LocalMedia();
    private CommonAdapter<LocalMedia> adapter, QSadapter;
    private StarRatingView srv_ratable_shop, srv_ratable;
    /**
     * Star values on the 0 to 10 scale of StarRatingView, halved when submitted; initView sets
     * score to 0 when the rider block is hidden, and that later keeps the rider part out of the
     * comment.
     */
    private int score = 10, ShopScore = 10;
    /**
     * File ids from the last successful batch upload, split into shop ids and rider ids by
     * uploadPic and read by SubmitData.
     */
    List<String> ListImaId = new ArrayList<>();
    List<String> ListImaIdRider = new ArrayList<>();
    /**
     * Ids of the shop tags toggled on; checkLableShop holds the ids of the rider tags toggled on.
     */
    List<String> ShopPick = new ArrayList<>();
    private List<String> checkLableShop = new ArrayList<>();
    private LinearLayout ll_qishou;
    private String deliveryType;
    /**
     * orderId is sent with the comment; it stays empty when the launch bundle is empty.
     */
    private String orderId = "";


    /**
     * Receives SocketMsg events on the main thread and hands each to the base popup, anchored to
     * the title's right text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketMsg msg) {
        PopupNoticeWindowMana(msg, tv_title_right);
    }

    @Override
    public int bindLayout() {
        return R.layout.evaluate_shop_aty;
    }

    @Override
    public void initParms(Bundle bundle) {
        // An empty bundle returns here, leaving orderId as "" and deliveryType unset for initView.
        if (!EmptyUtils.isNotEmpty(bundle)) {
            return;
        }
        orderId = bundle.getString("orderId");
        deliveryType = bundle.getString("deliveryType");
    }

    @Override
    public void initView() {
        tv_title_right = $(R.id.tv_title_right);
        tv_title_right.setText("匿名评价");
        tv_title_right.setTextColor(Color.parseColor("#57A8FF"));
        tv_title_name = $(R.id.tv_title_name);
        tv_title_name.setText("服务评价");
        rv_el_shop_info = $(R.id.rv_el_shop_info);
        rv_shop_imglist = $(R.id.rv_shop_imglist);
        rv_el_qishou_info = $(R.id.rv_el_qishou_info);
        rv_qishou_img_list = $(R.id.rv_qishou_img_list);
        img_title_return = $(R.id.img_title_return);
        edt_input_shop = $(R.id.edt_input_shop);
        edt_shop_qishou = $(R.id.edt_shop_qishou);
        DisplayUtil.noSpecial100(edt_shop_qishou);
        DisplayUtil.noSpecial100(edt_input_shop);
        tv_shop_txt = $(R.id.tv_shop_txt);
        tv_shop_txt_qs = $(R.id.tv_shop_txt_qs);
        srv_ratable_shop = $(R.id.srv_ratable_shop);
        // Both star views start full at 10, matching the starting values of ShopScore and score.
        srv_ratable_shop.setRate(10);
        srv_ratable = $(R.id.srv_ratable);
        srv_ratable.setRate(10);
        ll_qishou = $(R.id.ll_qishou);
        // "0" shows the rider block and keeps a rider score of 10. "1" and "2" hide it and set
        // score to 0. Any other value leaves the block as laid out, with score at 10.
        if (deliveryType.equals("0")) {
            ll_qishou.setVisibility(View.VISIBLE);
            score = 10;
        } else if (deliveryType.equals("1")) {
            ll_qishou.setVisibility(View.GONE);
            score = 0;
        } else if (deliveryType.equals("2")) {
            ll_qishou.setVisibility(View.GONE);
            score = 0;
        }
    }

    @Override
    public void setListener() {
        // The star view can report counts from 0 to 10, and odd counts are snapped up to the next
        // even value so the stored score divides cleanly by two at submit time. For example, a
        // count of 3 is redrawn as 4 and ShopScore becomes 4, which is sent as rank 2. A count of
        // 0 is raised to 2, so the lowest score is one star; counts outside 0 to 10 leave
        // ShopScore unchanged.
        srv_ratable_shop.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int currentCount) {
                switch (currentCount) {
                    case 0:
                        srv_ratable_shop.setRate(2);
                        ShopScore = 2;
                        break;
                    case 1:
                        ShopScore = 2;
                        srv_ratable_shop.setRate(2);
                        break;
                    case 2:
                        ShopScore = 2;
                        break;
                    case 3:
                        srv_ratable_shop.setRate(4);
                        ShopScore = 4;
                        break;
                    case 4:
                        ShopScore = 4;
                        break;
                    case 5:
                        srv_ratable_shop.setRate(6);
                        ShopScore = 6;
                    case 6:
                        ShopScore = 6;
                        break;
                    case 7:
                        srv_ratable_shop.setRate(8);
                        ShopScore = 8;
                        break;
                    case 8:
                        ShopScore = 8;
                        break;
                    case 9:
                        srv_ratable_shop.setRate(10);
                        ShopScore = 10;
                        break;
                    case 10:
                        ShopScore = 10;
                        break;
                }
            }
        });
        // Same snapping for the rider stars into score: counts 0 and 1 both give 2, and a count of
        // 9 gives 10.
        srv_ratable.setOnRateChangeListener(new StarRatingView.OnRateChangeListener() {
            @Override
            public void onRateChange(int currentCount) {
                switch (currentCount) {
                    case 0:
                        srv_ratable.setRate(2);
                        score = 2;
                        break;
                    case 1:
                        score = 2;
                        srv_ratable.setRate(2);
                        break;
                    case 2:
                        score = 2;
                        break;
                    case 3:
                        srv_ratable.setRate(4);
                        score = 4;
                        break;
                    case 4:
                        score = 4;
                        break;
                    case 5:
                        srv_ratable.setRate(6);
                        score = 6;
                    case 6:
                        score = 6;
                        break;
                    case 7:
                        srv_ratable.setRate(8);
                        score = 8;
                        break;
                    case 8:
                        score = 8;
                        break;
                    case 9:
                        srv_ratable.setRate(10);
                        score = 10;
                        break;
                    case 10:
                        score = 10;
                        break;
                }
            }
        });
        edt_shop_qishou.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher keeps the raw text, so each character counts once against num.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length out of 100. When the text runs past num,
                // the character just before the cursor is removed, which takes off the one typed
                // over the limit; typing a 101st character at the end deletes it and the length
                // returns to 100.
                tv_shop_txt_qs.setText(s.length() + "/100");
                selectionStart = edt_shop_qishou.getSelectionStart();
                selectionEnd = edt_shop_qishou.getSelectionEnd();
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    edt_shop_qishou.setSelection(tempSelection);
                }
            }

        });
        edt_input_shop.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The shop watcher stores the text with each backslash doubled, so a backslash
                // counts twice against the limit. For example, 99 characters holding one backslash
                // give a temp length of 100 and pass, while 100 such characters give 101 and
                // trigger the deletion below.
                temp = s.toString().replace("\\", "\\\\");
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_shop_txt.setText(s.length() + "/100");
                selectionStart = edt_input_shop.getSelectionStart();
                selectionEnd = edt_input_shop.getSelectionEnd();
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    edt_input_shop.setSelection(tempSelection);
                }
            }

        });
        img_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without submitting and hides the keyboard.
                finish();
                hideSoftInput(img_title_return);
            }
        });
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's right text is the submit action; uploadPic decides whether photos
                // must be uploaded before SubmitData runs.
                uploadPic();
            }
        });

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void doBusiness(Context mContext) {
        // Both tag rows use FlowLayoutManager and the same item layout. A tag is drawn blue while
        // its id is in the selection list and grey otherwise, so redrawing reflects the current
        // selection.
        rv_el_shop_info.setLayoutManager(new FlowLayoutManager(SubmitEvaluateShopActivity.this, false));
        mAdapter = new CommonAdapter<mechartCommentList>(SubmitEvaluateShopActivity.this, R.layout.rv_evlauate_item, listData) {
            @Override
            protected void convert(ViewHolder holder, final mechartCommentList results, int position) {
                holder.setText(R.id.tv_item_name, results.getName());
                if (ShopPick.contains(results.getId())) {
                    holder.setBackgroundRes(R.id.tv_item_name, R.drawable.dbg_gray_blue_43);
                    holder.setTextColor(R.id.tv_item_name, Color.parseColor("#57A8FF"));
                } else {
                    holder.setBackgroundRes(R.id.tv_item_name, R.drawable.dbg_order_label_43);
                    holder.setTextColor(R.id.tv_item_name, Color.parseColor("#999999"));
                }
                holder.setOnClickListener(R.id.tv_item_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping toggles the tag's id in ShopPick, so an id is held at most once,
                        // and then redraws the whole row.
                        if (ShopPick.contains(results.getId())) {
                            ShopPick.remove(results.getId());
                        } else {
                            ShopPick.add(results.getId());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        rv_el_shop_info.setAdapter(mAdapter);


        rv_el_qishou_info.setLayoutManager(new FlowLayoutManager(SubmitEvaluateShopActivity.this, false));
        mAdapterRider = new CommonAdapter<mechartRiderList>(SubmitEvaluateShopActivity.this, R.layout.rv_evlauate_item, listDataRider) {
            @Override
            protected void convert(ViewHolder holder, final mechartRiderList results, int position) {
                holder.setText(R.id.tv_item_name, results.getName());
                if (checkLableShop.contains(results.getId())) {
                    holder.setBackgroundRes(R.id.tv_item_name, R.drawable.dbg_gray_blue_43);
                    holder.setTextColor(R.id.tv_item_name, Color.parseColor("#57A8FF"));
                } else {
                    holder.setBackgroundRes(R.id.tv_item_name, R.drawable.dbg_order_label_43);
                    holder.setTextColor(R.id.tv_item_name, Color.parseColor("#999999"));
                }
                holder.setOnClickListener(R.id.tv_item_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle for rider tags, kept in checkLableShop.
                        if (checkLableShop.contains(results.getId())) {
                            checkLableShop.remove(results.getId());
                        } else {
                            checkLableShop.add(results.getId());
                        }
                        mAdapterRider.notifyDataSetChanged();
                    }
                });
            }
        };
        rv_el_qishou_info.setAdapter(mAdapterRider);

        // The rider grid starts with only media_qishou, which convert draws as the add tile rather
        // than loading its path.
        media_qishou.setPath("22222");
        selectList_qishou.add(media_qishou);
        // Five columns per row, so six photos wrap onto a second row.
        GridLayoutManager qsmanager = new GridLayoutManager(this, 5);
        rv_qishou_img_list.setLayoutManager(qsmanager);
        QSadapter = new CommonAdapter<LocalMedia>(SubmitEvaluateShopActivity.this, R.layout.rv_shop_img_listitem, selectList_qishou) {
            @Override
            protected void convert(ViewHolder holder, final LocalMedia item, final int position) {
                // The last position is the add tile only while isQMax is false; at six photos
                // every position is a photo with a delete badge.
                if (position == selectList_qishou.size() - 1 && !isQMax) {
                    holder.setVisible(R.id.iv_delete, false);
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_cover);
                    RequestOptions options = new RequestOptions().transform(new RoundedCorners(12));
                    Glide.with(SubmitEvaluateShopActivity.this).load(R.mipmap.dicon_add_pic_btn).apply(options).into(imageView);
                    holder.setOnClickListener(R.id.iv_cover, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rider add tile asks for the storage permissions here.
                            requestPermission();
                        }
                    });
                } else {
                    Glide.with(SubmitEvaluateShopActivity.this).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_cover));
                    holder.setOnClickListener(R.id.iv_cover, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The preview gets a copy without the trailing add entry; since that
                            // entry is always last, photo positions match between the grid and the
                            // preview.
                            List<LocalMedia> list = new ArrayList<>();
                            list.addAll(selectList_qishou);
                            if (!isQMax) {
                                list.remove(list.size() - 1);
                            }
                            externalPicturePreview(position, list);
                        }
                    });
                    holder.setVisible(R.id.iv_delete, true);
                    holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // At six photos the add entry had been dropped, so deleting one puts
                            // media_qishou back at the end and clears isQMax: six photos become
                            // five photos plus the add entry. Otherwise the photo is removed and
                            // the add entry stays last.
                            if (selectList_qishou.size() == 6 && isQMax) {
                                selectList_qishou.remove(position);
                                selectList_qishou.add(media_qishou);
                                isQMax = false;
                            } else {
                                selectList_qishou.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                // AutoUtils.autoSize scales each new item view before the base adapter handles it.
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_qishou_img_list.setAdapter(QSadapter);
        media.setPath("11111");
        selectList.add(media);
        GridLayoutManager grmanager = new GridLayoutManager(this, 5);
        rv_shop_imglist.setLayoutManager(grmanager);
        adapter = new CommonAdapter<LocalMedia>(SubmitEvaluateShopActivity.this, R.layout.rv_shop_img_listitem, selectList) {
            @Override
            protected void convert(ViewHolder holder, final LocalMedia item, final int position) {
                // Same layout rules as the rider grid, driven by selectList and isMax.
                if (position == selectList.size() - 1 && !isMax) {
                    holder.setVisible(R.id.iv_delete, false);
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_cover);
                    RequestOptions options = new RequestOptions().transform(new RoundedCorners(12));
                    Glide.with(SubmitEvaluateShopActivity.this).load(R.mipmap.dicon_add_pic_btn).apply(options).into(imageView);
                    holder.setOnClickListener(R.id.iv_cover, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens right after the permission request without waiting
                            // for the answer. The copy drops the add entry at position, which is
                            // the last index here, and is passed as selectionMedia so the photos
                            // already chosen stay selected. The result returns to onActivityResult
                            // under code 188 with at most six items, compressed so uploadPic can
                            // read getCompressPath.
                            requestPermission();
                            List<LocalMedia> list = new ArrayList<>();
                            list.addAll(selectList);
                            list.remove(position);
                            PictureSelector.create(SubmitEvaluateShopActivity.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .selectionMode(2)
                                    .maxSelectNum(6)
                                    .synOrAsy(false)
                                    .sizeMultiplier(0.5f)
                                    .minimumCompressSize(300)
                                    .compress(true)
                                    .previewImage(true)
                                    .isCamera(true)
                                    .selectionMedia(list)
                                    .cropCompressQuality(60)
                                    .forResult(188);
                        }
                    });
                } else {
                    Glide.with(SubmitEvaluateShopActivity.this).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_cover));
                    holder.setOnClickListener(R.id.iv_cover, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<LocalMedia> list = new ArrayList<>();
                            list.addAll(selectList);
                            if (!isMax) {
                                list.remove(list.size() - 1);
                            }
                            externalPicturePreview(position, list);
                        }
                    });
                    holder.setVisible(R.id.iv_delete, true);
                    holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same delete rule as the rider grid: at six photos, media is re-added
                            // and isMax is cleared.
                            if (selectList.size() == 6 && isMax) {
                                selectList.remove(position);
                                selectList.add(media);
                                isMax = false;
                            } else {
                                selectList.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View itemView) {
                AutoUtils.autoSize(itemView);
                super.onViewHolderCreated(holder, itemView);
            }
        };
        rv_shop_imglist.setAdapter(adapter);
        // getData runs only after both tag adapters exist, because its callback notifies them.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave both photo lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    // The picker returns the whole selection, not only new items, so the list is
                    // rebuilt as the picked photos followed by media. Six picks make the size 7,
                    // so the add entry is removed and isMax is set. Three picks give three photos
                    // plus the entry, with isMax false.
                    selectList.clear();//清空已经存在的数据
                    selectList.addAll(list);
                    selectList.add(media);
                    if (selectList.size() == 7) {
                        selectList.remove(media);
                        isMax = true;
                    } else {
                        isMax = false;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 6666:
                    // Code 6666 rebuilds the rider list the same way, using media_qishou and
                    // isQMax.
                    List<LocalMedia> listQS = PictureSelector.obtainMultipleResult(data);
                    selectList_qishou.clear();//清空已经存在的数据
                    selectList_qishou.addAll(listQS);
                    selectList_qishou.add(media_qishou);
                    if (selectList_qishou.size() == 7) {
                        selectList_qishou.remove(media_qishou);
                        isQMax = true;
                    } else {
                        isQMax = false;
                    }
                    QSadapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    /**
     * Opens DPhotoDetailActivity with the list as a Serializable extra and the tapped index;
     * callers pass lists without the add entry.
     */
    public void externalPicturePreview(int position, List<LocalMedia> mediaList) {
        Intent intent = new Intent(SubmitEvaluateShopActivity.this, DPhotoDetailActivity.class);
        intent.putExtra("previewSelectList", (Serializable) mediaList);
        intent.putExtra("position", position);
        startActivity(intent);
    }


    /**
     * Gathers shop photos first and rider photos second, each without its add entry. The upload
     * order is therefore all shop files followed by all rider files, which the id split below
     * depends on.
     */
    public void uploadPic() {
        List<File> listImg = new ArrayList<>();
        List<LocalMedia> Shoplist = new ArrayList<>();
        List<LocalMedia> Qishoulist = new ArrayList<>();
        Shoplist.addAll(selectList);
        if (!isMax) {
            Shoplist.remove(Shoplist.size() - 1);
        }
        Qishoulist.addAll(selectList_qishou);
        if (!isQMax) {
            Qishoulist.remove(Qishoulist.size() - 1);
        }
        for (int i = 0; i < Shoplist.size(); i++) {
            // Each file is built from the compressed path that the picker filled in.
            listImg.add(new File(Shoplist.get(i).getCompressPath()));
        }
        for (int i = 0; i < Qishoulist.size(); i++) {
            listImg.add(new File(Qishoulist.get(i).getCompressPath()));
        }
        // With no photos at all, the upload is skipped and SubmitData runs directly with empty id
        // lists.
        if (EmptyUtils.isNotEmpty(listImg)) {
            AppApi.getInstance().batchUpload(listImg, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    String code = GsonUtil.getFieldValue(s, "code");
                    // On code 0 the comment is submitted, with any file ids that came back.
                    if (code.equals("0")) {
                        // Ids from an earlier upload are cleared before the new ones are filed.
                        ListImaId.clear();
                        ListImaIdRider.clear();
                        String data = GsonUtil.getFieldValue(s, "data");
                        if (EmptyUtils.isNotEmpty(data)) {
                            String fileRecords = GsonUtil.getFieldValue(data, "fileRecords");
                            List<FileRecords> records = new ArrayList<>();
                            records.addAll(GsonUtil.jsonToArrayList(fileRecords, FileRecords.class));
                            // Records are matched by order: the first Shoplist.size() ids go to
                            // the merchant and the rest to the rider. For example, two shop photos
                            // and one rider photo put records 0 and 1 in ListImaId and record 2 in
                            // ListImaIdRider.
                            for (int i = 0; i < records.size(); i++) {
                                if (i < Shoplist.size()) {
                                    ListImaId.add(records.get(i).getFileId());
                                } else {
                                    ListImaIdRider.add(records.get(i).getFileId());
                                }
                            }
                            // The screen is closed by SubmitData once its request succeeds.
                        }
                        SubmitData();
                    } else if (code.equals(AppApi.tokenDespire)) {
                        ExitLogin();
                    } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        Toast.makeText(SubmitEvaluateShopActivity.this, GsonUtil.getFieldValue(s, "msg"), Toast.LENGTH_LONG).show();
                    }
                    dismissProgressDialog();
                }

                @Override
                public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    // The progress dialog is shown from the upload progress callback, so it
                    // appears once the transfer starts.
                    showProgressDialog();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // On a network failure the dialog is dismissed, a toast is shown and nothing
                    // is submitted.
                    super.onError(call, response, e);
                    dismissProgressDialog();
                    Toast.makeText(SubmitEvaluateShopActivity.this, KeyParams.NotWork, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            SubmitData();
        }
    }

    /**
     * Loads the merchant and rider tag lists in one request. Both lists are cleared before they
     * are refilled, so a repeated call does not duplicate tags, and both rows are then redrawn.
     * Selections in ShopPick and checkLableShop are kept by id across reloads.
     */
    private void getData() {
        AppApi.getInstance().findSysCommentTagsList(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                if (code.equals("0")) {
                    String data = GsonUtil.getFieldValue(s, "data");
                    if (EmptyUtils.isNotEmpty(data)) {
                        String mechartCommentList = GsonUtil.getFieldValue(data, "mechartCommentList");
                        String riderCommentList = GsonUtil.getFieldValue(data, "riderCommentList");
                        if (EmptyUtils.isNotEmpty(listData)) {
                            listData.clear();
                        }
                        if (EmptyUtils.isNotEmpty(listDataRider)) {
                            listDataRider.clear();
                        }
                        if (EmptyUtils.isNotEmpty(mechartCommentList)) {
                            listData.addAll(GsonUtil.jsonToArrayList(mechartCommentList, mechartCommentList.class));
                        }
                        if (EmptyUtils.isNotEmpty(riderCommentList)) {
                            listDataRider.addAll(GsonUtil.jsonToArrayList(riderCommentList, mechartRiderList.class));
                        }
                        mAdapter.notifyDataSetChanged();
                        mAdapterRider.notifyDataSetChanged();
                    }
                } else if (code.equals(AppApi.tokenDespire)) {
                    // Token expiry logs out; other error codes show the server message.
                    ExitLogin();
                } else if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Requests write and read storage access separately, each only if not yet granted, both under
     * request code 1002. The method returns at once without waiting for the user's answer.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Glide loading is resumed and paused along with the activity, so image requests stop
        // while the screen is not in front.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    /**
     * Builds the comment from the current screen state. It relies on uploadPic having already
     * filled ListImaId and ListImaIdRider for this submit.
     */
    private void SubmitData() {
        List<CommentMerchant.LabelList> commentMerchant = new ArrayList<>();
        List<CommentRider.LabelList> commentRider = new ArrayList<>();
        CommentMerchant merchant=new CommentMerchant();
        comment comment = new comment();
        if (EmptyUtils.isNotEmpty(listData)) {
            //商家标签
            for (int i = 0; i < listData.size(); i++) {
                if (EmptyUtils.isNotEmpty(ShopPick) && ShopPick.size() > 0) {
                    for (int j = 0; j < ShopPick.size(); j++) {
                        if (listData.get(i).getId().equals(ShopPick.get(j))) {
                            CommentMerchant.LabelList carLabel=new CommentMerchant.LabelList();
                            carLabel.setCommentTagsId(listData.get(i).getId());
                            carLabel.setCommentTagsName(listData.get(i).getName());
                            commentMerchant.add(carLabel);
                        }
                    }
                }
            }
        }
        //配送员标签
        if (EmptyUtils.isNotEmpty(listDataRider)) {
            // Same matching for rider tags against checkLableShop.
            for (int i = 0; i < listDataRider.size(); i++) {
                if (EmptyUtils.isNotEmpty(checkLableShop) && checkLableShop.size() > 0) {
                    for (int j = 0; j < checkLableShop.size(); j++) {
                        if (listDataRider.get(i).getId().equals(checkLableShop.get(j))) {
                            CommentRider.LabelList sysLabel=new CommentRider.LabelList();
                            sysLabel.setCommentTagsId(listDataRider.get(i).getId());
                            sysLabel.setCommentTagsName(listDataRider.get(i).getName());
                            commentRider.add(sysLabel);
                        }
                    }
                }

            }
        }
        if (EmptyUtils.isNotEmpty(commentMerchant)) {
            merchant.setMerchantCommentLabelList(commentMerchant);
        }
        if (EmptyUtils.isNotEmpty(edt_input_shop.getText().toString())) {
            merchant.setCommentContent(edt_input_shop.getText().toString());
        }
        if (EmptyUtils.isNotEmpty(ShopScore)) {
            // Integer halving maps the 2 to 10 star value onto 1 to 5; for example, ShopScore 8
            // gives rank 4.
            merchant.setRankScore(ShopScore / 2);
        }
        if (EmptyUtils.isNotEmpty(ListImaId)) {
            merchant.setMerchantCommentFileList(ListImaId);
        }
        CommentRider rider=new CommentRider();
        if (EmptyUtils.isNotEmpty(commentRider)) {
            rider.setRiderCommentLabelList(commentRider);
        }
        // For delivery types "1" and "2" score is 0, so no rider rank is set and the rider part is
        // left out below.
        if (score > 0 && score != 0) {
            rider.setRankScore(score / 2);
        }
        if (EmptyUtils.isNotEmpty(edt_shop_qishou.getText().toString())) {
            rider.setCommentContent(edt_shop_qishou.getText().toString());
        }
        if (EmptyUtils.isNotEmpty(ListImaIdRider)) {
            rider.setRiderCommentFileList(ListImaIdRider);
        }
        if (EmptyUtils.isNotEmpty(merchant)) {
            comment.setCommentMerchant(merchant);
        }
        // The rider part is attached only when its rank score reads non-zero, so rider text, tags
        // and photos are sent only together with a rider rating.
        if (EmptyUtils.isNotEmpty(rider)&&rider.getRankScore()!=0) {
            comment.setCommentRider(rider);
        }
        comment.setStoreOrderId(orderId);
        // The whole comment bean is serialised to JSON and sent in one request with the order id.
        AppApi.getInstance().submitStoreOrderComment(GsonUtil.parseBeanToJson(comment), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String code = GsonUtil.getFieldValue(s, "code");
                // On a non-zero code the screen stays open and the progress dialog is dismissed.
                if (code.equals("0")) {
                    // On code 0 the server message is shown, FinishEvaluateActivity opens, the
                    // keyboard is hidden and this screen closes.
                    showToast(GsonUtil.getFieldValue(s, "msg"));
                    startActivity(FinishEvaluateActivity.class);
                    dismissProgressDialog();
                    hideSoftInput(edt_shop_qishou);
                    finish();
                } else {
                    dismissProgressDialog();
                    if (EmptyUtils.isNotEmpty(GsonUtil.getFieldValue(s, "msg"))) {
                        showToast(GsonUtil.getFieldValue(s, "msg"));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissProgressDialog();
                showToast(KeyParams.NotWork);
            }
        });
    }

    /**
     * Starts that pass through here go ahead only when CheckDoubleUtil accepts the intent, which
     * holds back repeated launches such as a double tap. Activity.startActivity also routes
     * through this method, so the preview launch is gated as well.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (CheckDoubleUtil.getInstance().checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public View bindView() {
        return null;
    }

}
