/*
 * Holds one device row: it shows the name, message, checkmark and a thumbnail read from a local
 * file, and reports the device id on tap. The adapter first sets progress-bar and thumbnail
 * visibility and the image tag, then calls bindView. bindView fills the text, loads the thumbnail
 * through changeThumbImage and sets the checkmark. Any failure to load the thumbnail leaves the
 * background colour in its place.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.support.brother.remoteui.annotations.Preconditions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PrintViewHolder extends BaseViewHolder{
    private ImageView thumbImageView;
    private ProgressBar deviceProgressBar;

    public ImageView getThumbImageView() {
        return thumbImageView;
    }

    public ProgressBar getDeviceProgressBar() {
        return deviceProgressBar;
    }

    public PrintViewHolder(View itemView) {
        super(itemView);
        initItemLayout();
    }

    /**
     * Starts with the checkmark slot visible, the thumbnail showing the background colour, and the
     * progress bar hidden; the adapter overrides the last two on each bind.
     */
    private void initItemLayout(){
        Preconditions.checkNotNull(itemView).findViewById(R.id.arrow_right_checked_button).setVisibility(View.VISIBLE);
        thumbImageView = (ImageView)Preconditions.checkNotNull(itemView).findViewById(R.id.arrow_left_status_button);
        thumbImageView.setImageResource(R.color.recycler_item_background);
        thumbImageView.setVisibility(View.VISIBLE);
        deviceProgressBar = (ProgressBar)Preconditions.checkNotNull(itemView).findViewById(R.id.device_progress);
        deviceProgressBar.setVisibility(View.GONE);
    }

    /**
     * The second argument is the item's value, matched against the image view's tag so the holder
     * loads only for the item it was last tagged with. The file must exist and be non-empty. A tag
     * mismatch, undecodable data, IO error or out-of-memory each end with the background colour.
     */
    private void changeThumbImage(String thumbImageFilePath, String imageFileUrl){
        if (checkThumbFileExists(thumbImageFilePath)){
            if (imageFileUrl.equals(Preconditions.checkNotNull(thumbImageView).getTag())){
                File imageFile = new File(thumbImageFilePath);
                if (imageFile.exists()){
                    Bitmap bitmap = null;
                    try {
                        FileInputStream fileInputStream = new FileInputStream(imageFile);
                        BufferedInputStream bis = new BufferedInputStream(fileInputStream);
                        // an undecodable file yields null, which falls back to the background below
                        Bitmap decodedBitmap = BitmapFactory.decodeStream(bis);
                        if (decodedBitmap != null) {
                            // Scales to 180 by 180 regardless of aspect ratio; filter false means
                            // no smoothing.
                            bitmap = Bitmap.createScaledBitmap(decodedBitmap, 180, 180, false);
                        }
                        bis.close();
                        fileInputStream.close();
                    }catch (OutOfMemoryError | IOException exp){
                        Preconditions.checkNotNull(thumbImageView).setImageResource(R.color.recycler_item_background);
                    }
                    if (bitmap != null) {
                        Preconditions.checkNotNull(thumbImageView).setImageBitmap(bitmap);
                    }else {
                        Preconditions.checkNotNull(thumbImageView).setImageResource(R.color.recycler_item_background);
                    }
                }else {
                    Preconditions.checkNotNull(thumbImageView).setImageResource(R.color.recycler_item_background);
                }
            }else {
                Preconditions.checkNotNull(thumbImageView).setImageResource(R.color.recycler_item_background);
            }
        }else {
            Preconditions.checkNotNull(thumbImageView).setImageResource(R.color.recycler_item_background);
        }
    }

    /**
     * A null path or a zero-length file counts as missing.
     */
    private boolean checkThumbFileExists(String localIconFile){
        if (localIconFile == null){
            return false;
        }
        File thumbFile = new File(localIconFile);
        if (thumbFile.exists()){
            return thumbFile.length() > 0;
        }
        return false;
    }

    /**
     * Unchecked rows get the background colour in the checkmark slot rather than being hidden.
     */
    private void setDeviceIsSelected(boolean isChecked){
        int imageResId = isChecked ? R.drawable.icon_device_checked : R.color.recycler_item_background;
        ImageView checkedButton = (ImageView)Preconditions.checkNotNull(itemView).findViewById(R.id.arrow_right_checked_button);
        checkedButton.setImageResource(imageResId);
    }

    private void setContentText(String content){
        TextView textView =  (TextView)Preconditions.checkNotNull(itemView).findViewById(R.id.item_content_text);
        textView.setText(content);
    }
    private void setMessageText(String message){
        TextView textView =  (TextView)Preconditions.checkNotNull(itemView).findViewById(R.id.item_content_message_text);
        textView.setText(message);
    }

    /**
     * Only PrintItemData is bound; any other item leaves the row as it was. Value and message must
     * be non-null.
     */
    public void bindView(final ItemDataBase itemDataBase, final BaseViewHolder.OnDeviceSelectListener deviceSelectListener){
        if (itemDataBase instanceof  PrintItemData) {
            final PrintItemData printItemData = (PrintItemData) itemDataBase;
            setContentText(Preconditions.checkNotNull(printItemData.getValue()));
            setMessageText(Preconditions.checkNotNull(printItemData.getMessage()));
            changeThumbImage(printItemData.getThumbFilePath(), printItemData.getValue());
            setDeviceIsSelected(printItemData.isSelected());


            // The listener is replaced on every bind, so a recycled holder reports the device it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceSelectListener.onSelectedDevice(Preconditions.checkNotNull(printItemData.getDeviceId()));
                }
            });
        }

    }

    /**
     * Must be called before bindView with the item's value, or changeThumbImage finds no match and
     * shows the background colour.
     */
    public void setImageViewTag(String imageFileUrl){
        Preconditions.checkNotNull(thumbImageView).setTag(imageFileUrl);
    }

}
