/*
 * Binds one printer row in the device-selection list. It shows the row's texts, a selection check
 * mark and a 180x180 thumbnail read from a file, and reports the device id to a listener on click.
 * The constructor looks up the views once and hides the progress bar. bindView then fills them
 * from a PrintItemData and ignores any other item type. The thumbnail is drawn only when the image
 * view's tag equals the item's value, so setImageViewTag must run with that value before bindView.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import static com.support.brother.remoteui.annotations.Preconditions.checkNotNull;

public class VassalPrintViewHolder extends BaseViewHolder {

    private ImageView thumbImageView;
    private ProgressBar deviceProgressBar;

    public ImageView getThumbImageView() {
        return thumbImageView;
    }

    public ProgressBar getDeviceProgressBar() {
        return deviceProgressBar;
    }

    public VassalPrintViewHolder(View itemView) {
        super(itemView);
        initItemLayout();
    }

    /**
     * 初始化Item View。
     */
    private void initItemLayout() {
        // The right-hand button is reused as the selection mark; it is made visible once here, and
        // setDeviceIsSelected later swaps its image between the check icon and the plain
        // background color.
        checkNotNull(itemView).findViewById(R.id.vassal_arrow_right_checked_button).setVisibility(View.VISIBLE);
        thumbImageView = (ImageView) checkNotNull(itemView).findViewById(R.id.vassal_arrow_left_status_button);
        // Starting with the background color keeps a new row from showing an image before bindView
        // runs.
        thumbImageView.setImageResource(R.color.recycler_item_background);
        thumbImageView.setVisibility(View.VISIBLE);
        deviceProgressBar = (ProgressBar) checkNotNull(itemView).findViewById(R.id.vassal_device_progress);
        deviceProgressBar.setVisibility(View.GONE);
    }

    /**
     * 改变画像图片
     *
     * @param thumbFilePath 图片路径
     */
    private void changeThumbImage(String thumbFilePath, String printDeviceId) {

        // Only a successful decode returns early with the bitmap. A missing or empty file, a tag
        // mismatch, a failed decode or a caught error all end at the background color below.
        if (checkThumbFileExists(thumbFilePath)) {
            // Guards a recycled holder: if the view has since been tagged for another device, the
            // image is not applied. printDeviceId must not be null because equals is called on it.
            if (printDeviceId.equals(checkNotNull(thumbImageView).getTag())) {
                Bitmap bitmap = null;
                File file = new File(thumbFilePath);
                // 当文件存在时，进行读取图片。
                if (file.exists()) {
                    // 捕获OOM，读取图片轻松OOM.
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        Bitmap source = BitmapFactory.decodeStream(bis);
                        if (null != source) {
                            // Scales to a fixed square without filtering and without keeping the
                            // aspect ratio, so a 360x240 image is stretched to 180x180.
                            bitmap = Bitmap.createScaledBitmap(source, 180, 180, false);
                        }
                        bis.close();
                        fis.close();
                    } catch (OutOfMemoryError | IOException e) {
                        // show default image when OOM.
                        checkNotNull(thumbImageView).setImageResource(R.color.recycler_item_background);
                    }

                    // bitmap stays null when decodeStream returned null or an error was caught.
                    if (null != bitmap) {
                        checkNotNull(thumbImageView).setImageBitmap(bitmap);
                        return;
                    }
                }
            }
        }
        checkNotNull(thumbImageView).setImageResource(R.color.recycler_item_background);
    }

    /**
     * 验证缩略图时候存在。
     */
    private boolean checkThumbFileExists(String filePath) {
        if (null == filePath) {
            return false;
        }
        File file = new File(filePath);
        // A zero-length file counts as no thumbnail, so it never reaches the decoder.
        return (file.exists() && file.length() > 0);
    }

    /**
     * 设为选中器件。
     */
    private void setDeviceIsSelected(boolean deviceIsOnSelect) {
        int deviceIsSelectResourceId;
        if (deviceIsOnSelect) {
            deviceIsSelectResourceId = R.drawable.icon_device_checked;
        } else {
            deviceIsSelectResourceId = R.color.recycler_item_background;
        }
        ((ImageView) checkNotNull(itemView).findViewById(R.id.vassal_arrow_right_checked_button))
                .setImageResource(deviceIsSelectResourceId);
    }

    private void setContentText(String content) {
        ((TextView) checkNotNull(itemView).findViewById(R.id.vassal_item_content_text)).setText(content);
    }

    private void setMessageText(String message) {
        ((TextView) checkNotNull(itemView).findViewById(R.id.vassal_item_content_message_text)).setText(message);
    }

    /**
     * The value is both the displayed text and the key compared with the thumbnail tag, while a
     * click reports getDeviceId, a separate field.
     */
    public void bindView(ItemDataBase itemDataInterface, final BaseViewHolder.OnDeviceSelectListener deviceSelectListener) {
        if (itemDataInterface instanceof PrintItemData) {
            final PrintItemData printItemData = (PrintItemData) itemDataInterface;
            setContentText(checkNotNull(printItemData.getValue()));
            setMessageText(checkNotNull(printItemData.getMessage()));

            changeThumbImage(printItemData.getThumbFilePath(), printItemData.getValue());

            setDeviceIsSelected(printItemData.isSelected());

            // Each rebind installs a new listener, so a click reports the item currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deviceSelectListener.onSelectedDevice(checkNotNull(printItemData.getDeviceId()));
                }
            });
        }
    }

    /**
     * 设置图片的Tag
     */
    public void setImageViewTag(String printDeviceId) {
        // Pass the same value as PrintItemData.getValue, before bindView, for the thumbnail to
        // appear.
        checkNotNull(thumbImageView).setTag(printDeviceId);
    }
}
