/*
 * Shows a list of City objects grouped under letter headers. The constructor builds, once, a flat
 * list of header rows and city rows sorted by the string PinyinUtil.getPingYin gives for each
 * name. Each row's type field picks which of the two holders is created and bound. Tapping a city
 * row posts that City on the default EventBus, and getScrollPosition maps a header label to its
 * row index so a caller can jump to it.
 */
package cn.priririo.dsf.userclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.priririo.dsf.userclient.Bean.City;
import cn.priririo.dsf.userclient.R;
import cn.priririo.dsf.userclient.Util.ContactComparator;
import cn.priririo.dsf.userclient.Util.EmptyUtils;
import cn.priririo.dsf.userclient.Util.PinyinUtil;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Caller's list in its original order; only handleContact reads it, so later changes to it
     * never reach the display.
     */
    private List<City> mContactNames;
    /**
     * Flat display list: header rows and city rows in display order, each carrying its ITEM_TYPE
     * ordinal as its type.
     */
    private List<City> resultList;
    private List<String> mContactList;
    /**
     * Header labels in the order their rows were added, holding no duplicates; getScrollPosition
     * checks it before scanning resultList.
     */
    private List<String> characterList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public CityAdapter(Context context, List<City> contactNames) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mContactNames = contactNames;
        handleContact();
    }

    /**
     * Rebuilds all three derived lists; it runs only from the constructor, so the adapter has no
     * refresh path.
     */
    private void handleContact() {
        mContactList = new ArrayList<>();
        Map<String, List<City>> map = new HashMap<>();
        // 转换首字母
        for (int i = 0; i < mContactNames.size(); i++) {
            String pinYin = PinyinUtil.getPingYin(mContactNames.get(i).getName());
            // Cities are grouped by key so two cities with the same key each still get their own
            // row later.
            List<City> samePinYin = map.get(pinYin);
            if (samePinYin == null) {
                samePinYin = new ArrayList<>();
                map.put(pinYin, samePinYin);
            }
            samePinYin.add(mContactNames.get(i));
            mContactList.add(pinYin);
        }
        // 排序，list结果为排过序的首字母
        Collections.sort(mContactList, new ContactComparator());
        resultList = new ArrayList<>();
        characterList = new ArrayList<>();
        // 用于Adapter显示的List集合
        for (int i = 0; i < mContactList.size(); i++) {
            String name = mContactList.get(i);
            String character = (name.charAt(0) + "").toUpperCase(Locale.ENGLISH);
            if (!characterList.contains(character)) {
                // The hashCode of a one-character string equals that character's code, so 65 to 90
                // is A to Z after the uppercase above.
                if (character.hashCode() >= 65 && character.hashCode() <= 90) {
                    characterList.add(character);
                    resultList.add(new City(
                            mContactNames.get(i).getCode(),
                            ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(),
                            mContactNames.get(i).getLevel(),
                            character));
                } else if (!characterList.contains("#")) {
                    characterList.add("#");
                    resultList.add(new City(
                            mContactNames.get(i).getCode(),
                            ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal(),
                            mContactNames.get(i).getLevel(),
                            "#"));
                }
            }
            // Each key is in mContactList once per city, so each group list is emptied exactly;
            // remove(0) gives same-key cities in their original order.
            City city = map.get(name).remove(0);
            resultList.add(new City(
                    city.getCode(),
                    ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal(),
                    city.getLevel(),
                    city.getName()));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in each City is an ITEM_TYPE ordinal, which onCreateViewHolder compares
        // against.
        return resultList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        if (EmptyUtils.isNotEmpty(resultList)) {
            return resultList.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal()) {
            return new CharacterHolder(
                    mLayoutInflater.inflate(
                            R.layout.d_ui_character_listitem,
                            parent,
                            false));
        }
        return new ContactHolder(
                mLayoutInflater.inflate(
                        R.layout.d_ui_contact_listitem,
                        parent,
                        false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CharacterHolder) {
            ((CharacterHolder) holder).Chare.setText(resultList.get(position).getName());
        } else if (holder instanceof ContactHolder) {
            ((ContactHolder) holder).City.setText(resultList.get(position).getName());
            ((ContactHolder) holder).City.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at the position captured when this row was bound, and posts
                    // that City to subscribers.
                    EventBus.getDefault().post(resultList.get(position));
                }
            });
        }
    }

    /**
     * Returns the index of the first row whose name equals the label, or -1 when the label was
     * never made a header.
     */
    public int getScrollPosition(String character) {
        if (characterList.contains(character)) {
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i).getName().equals(character)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public enum ITEM_TYPE {
        ITEM_TYPE_CHARACTER,
        ITEM_TYPE_CONTACT
    }

    public class CharacterHolder extends RecyclerView.ViewHolder {
        TextView Chare;

        CharacterHolder(View itemView) {
            super(itemView);
            AutoUtils.auto(itemView);
            Chare = itemView.findViewById(R.id.tv_character);
        }
    }

    public class ContactHolder extends RecyclerView.ViewHolder {
        TextView City;

        ContactHolder(View itemView) {
            super(itemView);
            AutoUtils.auto(itemView);
            City = itemView.findViewById(R.id.tv_city);
        }
    }
}
