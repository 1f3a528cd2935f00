// Stand-in for the options picker listener (com.bigkoo.pickerview.listener), written from this project's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
