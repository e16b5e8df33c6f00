/*
 * Shared base for every device-list row holder, plus the callback that reports the chosen device's
 * id.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder{
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
    public interface OnDeviceSelectListener{
        void onSelectedDevice(String deviceId);
    }
}
