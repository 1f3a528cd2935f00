// Stand-in for the options picker (com.bigkoo.pickerview.view), written from this project's callers:
// one wheel of the items' texts; 确定 reports the chosen index.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final WheelView wheel;

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener,
                             View.OnClickListener cancelListener) {
        super(context, title, cancelListener);
        this.listener = listener;
        wheel = new WheelView(context);
        addWheel(wheel);
    }

    public void setPicker(List<T> items) {
        List<String> texts = new ArrayList<>();
        for (T item : items) texts.add(String.valueOf(item));
        wheel.setItems(texts);
    }

    @Override
    protected void onConfirm(View v) {
        if (listener != null) listener.onOptionsSelect(wheel.getCurrentItem(), 0, 0, v);
    }
}
