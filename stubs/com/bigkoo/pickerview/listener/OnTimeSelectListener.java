// Stand-in for the time picker listener (com.bigkoo.pickerview.listener), written from this project's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
