/*
 * Drives an expandable device picker built from DeviceInfo records. setItemDataList groups devices
 * into collapsed category headers, with nested sub-group headers for devices that name a parent,
 * so only headers are visible at first. Tapping a top-level header calls the shared click
 * listener. That listener splices the header's direct children in right after it, or removes them
 * again, and sends RecyclerView range notifications. Each item's type picks both its layout and
 * its holder. Device rows pass their id to the OnDeviceSelectListener, and
 * notifyItemChangedByDeviceId clears a row's spinner once its icon is ready.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    /**
     * Rows currently shown, in display order: headers followed by whichever children are expanded
     * beneath them; every adapter position indexes this list.
     */
    private List<ItemDataBase> itemDataList = new ArrayList<>();
    /**
     * Shared by all header holders; both handlers locate the header by uuid, so they work wherever
     * the header currently sits in the list.
     */
    private ItemDataClickListener itemClickListener = new ItemDataClickListener() {
        @Override
        public void onExpandChildren(ItemDataBase itemData) {
            int currentPosition = getCurrentPosition(Preconditions.checkNotNull(itemData.getUuid()));
            PrintTypeItemData printTypeItemData = (PrintTypeItemData)itemData;
            // This local list shadows the field and holds the header's own children; addDeviceItem
            // inserts into the field.
            List<ItemDataBase> itemDataList = printTypeItemData.getPrintItemDataList();
            // A child shows a spinner only when it has an icon path whose file does not exist yet;
            // a null path means no download, so no spinner. Nested sub-group headers fail the
            // instanceof check and are left unchanged.
            for (Object printerTypeItemData: itemDataList) {
                if (printerTypeItemData instanceof PrintItemData){
                    PrintItemData printItemData = (PrintItemData)printerTypeItemData;
                    if (printItemData.getThumbFilePath()!=null) {
                        if (new File(printItemData.getThumbFilePath()).exists()) {
                            printItemData.setDownloading(false);
                        } else {
                            printItemData.setDownloading(true);
                        }
                    }else {
                        printItemData.setDownloading(false);
                    }
                }
            }
            // Records how many rows this expand adds, counting only direct children; nested
            // sub-groups are inserted collapsed, so their own devices are not counted.
            printTypeItemData.setItemCount(printTypeItemData.getPrintItemDataList().size());
            // Children go directly below the header, e.g. a header at position 2 with 3 children
            // fills positions 3 to 5.
            addDeviceItem(itemDataList, currentPosition+1);
        }

        @Override
        public void onHideChildren(ItemDataBase itemData) {
            int currentPosition = getCurrentPosition(Preconditions.checkNotNull(itemData.getUuid()));
            PrintTypeItemData printTypeItemData = (PrintTypeItemData)itemData;
            List<ItemDataBase> itemDataList = printTypeItemData.getPrintItemDataList();
            int removeItemCount = 0 ;
            // Collapsing a top-level header must also remove the rows of any nested sub-group open
            // under it; each sub-group's itemCount is exactly how many rows it added, and it is
            // marked collapsed because its rows go too.
            if (itemData.getType() == ItemDataBase.ITEM_TYPE_PARENT_TYPE){
                for (ItemDataBase data :itemDataList) {
                    if (data.getType() == ItemDataBase.ITEM_TYPE_PARENT){
                        PrintTypeItemData vassalPrintTypeItemData = (PrintTypeItemData)data;
                        removeItemCount = removeItemCount +vassalPrintTypeItemData.getItemCount();
                        vassalPrintTypeItemData.setItemCount(0);
                        vassalPrintTypeItemData.setExpand(false);
                    }
                }
            }
            printTypeItemData.setItemCount(0);
            printTypeItemData.setExpand(false);
            // Example: 3 direct children, one a sub-group showing 2 devices, removes 5 rows just
            // below the header. This relies on expanded rows sitting contiguously after their
            // header.
            removeDeviceItem(currentPosition+1, itemDataList.size()+removeItemCount);
        }
    };
    private BaseViewHolder.OnDeviceSelectListener deviceSelectListener;
    private static final String STR_EMPTY = "";

    public DeviceRecyclerAdapter(Context context, BaseViewHolder.OnDeviceSelectListener deviceSelectListener){
        this.context = context;
        this.deviceSelectListener = deviceSelectListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type values are the ItemDataBase type constants; an unknown value falls back to the
        // top-level header layout.
        switch (viewType){
            case ItemDataBase.ITEM_TYPE_PARENT_TYPE:{
                view = LayoutInflater.from(context).inflate(R.layout.select_device_recycler_parent_item, parent, false);
                return new PrinterTypeViewHolder(view);
            }
            case ItemDataBase.ITEM_TYPE_PRINT:{
                view = LayoutInflater.from(context).inflate(R.layout.select_device_recycler_child_item, parent, false);
                return new PrintViewHolder(view);
            }
            case ItemDataBase.ITEM_TYPE_PARENT:{
                view = LayoutInflater.from(context).inflate(R.layout.select_device_recycler_vassal_parent_item, parent, false);
                return new VassalPrinterTypeViewHolder(view);
            }
            case ItemDataBase.ITEM_TYPE_PARENT_PRINT:{
                view = LayoutInflater.from(context).inflate(R.layout.select_device_recycler_vassal_child_item, parent, false);
                return new VassalPrintViewHolder(view);
            }
            default:{
                view = LayoutInflater.from(context).inflate(R.layout.select_device_recycler_parent_item, parent, false);
                return new PrinterTypeViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType){
            case ItemDataBase.ITEM_TYPE_PARENT_TYPE:{
                PrinterTypeViewHolder parentViewHolder = (PrinterTypeViewHolder)holder;
                parentViewHolder.bindView(itemDataList.get(position) ,itemClickListener);
                break;
            }
            case ItemDataBase.ITEM_TYPE_PRINT:{
                PrintViewHolder itemViewHolder = (PrintViewHolder)holder;
                // While the icon is downloading, the progress bar takes the thumbnail's place.
                Preconditions.checkNotNull(itemViewHolder.getDeviceProgressBar()).setVisibility(itemDataList.get(position).isDownloading() ? View.VISIBLE : View.GONE);
                Preconditions.checkNotNull(itemViewHolder.getThumbImageView()).setVisibility(itemDataList.get(position).isDownloading() ? View.GONE : View.VISIBLE);
                // The tag must be set before bindView, because the holder loads the thumbnail only
                // when the image view's tag equals the item's value.
                itemViewHolder.setImageViewTag(Preconditions.checkNotNull(itemDataList.get(position).getValue()));
                itemViewHolder.bindView(itemDataList.get(position), Preconditions.checkNotNull(deviceSelectListener));
                break;
            }
            case ItemDataBase.ITEM_TYPE_PARENT:{
                VassalPrinterTypeViewHolder vassalViewHolder = (VassalPrinterTypeViewHolder)holder;
                vassalViewHolder.bindView(itemDataList.get(position) ,itemClickListener);
                break;
            }
            // Nested device rows get the same sequence of calls through their own holder type.
            case ItemDataBase.ITEM_TYPE_PARENT_PRINT:{
                VassalPrintViewHolder vassalItemViewHolder = (VassalPrintViewHolder)holder;
                Preconditions.checkNotNull(vassalItemViewHolder.getDeviceProgressBar()).setVisibility(itemDataList.get(position).isDownloading() ? View.VISIBLE : View.GONE);
                Preconditions.checkNotNull(vassalItemViewHolder.getThumbImageView()).setVisibility(itemDataList.get(position).isDownloading() ? View.GONE : View.VISIBLE);
                vassalItemViewHolder.setImageViewTag(Preconditions.checkNotNull(itemDataList.get(position).getValue()));
                vassalItemViewHolder.bindView(itemDataList.get(position), Preconditions.checkNotNull(deviceSelectListener));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemDataList.size();
    }

    /**
     * Linear scan with a case-insensitive uuid match; returns the first matching index, or -1 when
     * no row matches.
     */
    private int getCurrentPosition(String itemUuid){
        int currentPosition = -1;
        for (int i = 0; i< itemDataList.size(); i++){
            if (itemUuid.equalsIgnoreCase(itemDataList.get(i).getUuid())){
                currentPosition = i;
                break;
            }
        }
        return currentPosition;
    }

    @Override
    public int getItemViewType(int position) {
        return itemDataList.get(position).getType();
    }

    /**
     * Inserts into the field, which the parameter shadows, and notifies only the inserted range.
     */
    private void addDeviceItem(List<ItemDataBase> itemDataList, int startPosition){
        this.itemDataList.addAll(startPosition, itemDataList);
        notifyItemRangeInserted(startPosition, itemDataList.size());
    }

    /**
     * Removing repeatedly at one index deletes a contiguous block, since each removal shifts the
     * next row into startPosition; removeCount must not exceed the rows after it.
     */
    private void removeDeviceItem(int startPosition, int removeCount){
        for (int i = 0; i< removeCount; i++){
            this.itemDataList.remove(startPosition);
        }
        notifyItemRangeRemoved(startPosition, removeCount);
    }

    /**
     * Rebuilds the list from scratch: every header is created collapsed, so afterwards only
     * category headers show and any earlier expansion is discarded.
     */
    public void setItemDataList(ArrayList<DeviceInfo> deviceInfoList, String currentSelectDeviceId){
        // Categories keep the order in which they first appear in deviceInfoList, and devices keep
        // input order within each category.
        List<String> showTypeList = new ArrayList<>();
        for(DeviceInfo deviceInfo : deviceInfoList) {
            if (!showTypeList.contains(deviceInfo.getDeviceCategoryName())) {
                showTypeList.add(deviceInfo.getDeviceCategoryName());
            }
        }

        List<ItemDataBase> dataList = new ArrayList<>();
        for (String showType : showTypeList){
            PrintTypeItemData printTypeItemData = PrintTypeItemData.createPrintTypeItemData(showType, false);
            for (DeviceInfo deviceInfo : deviceInfoList){
                if (showType.equals(deviceInfo.getDeviceCategoryName())){
                    String filePath = null;
                    // An icon path is built only when the icon URL differs from STR_EMPTY;
                    // otherwise the path stays null and the row never shows a spinner.
                    if (!STR_EMPTY.equals(deviceInfo.getModeIconURL())) {
                        filePath = FileUtil.getLocalSaveDeviceIconFolder() + FileUtil.getFileName(deviceInfo.getModeIconURL());
                    }
                    boolean isSelected = false;
                    // Marks the row whose id equals currentSelectDeviceId; a null
                    // currentSelectDeviceId marks none.
                    if (deviceInfo.getId().equals(currentSelectDeviceId)){
                        isSelected = true;
                    }
                    printTypeItemData.addPrinterDataItem(PrintItemData.createPrintItemData(deviceInfo.getModelName(), filePath, isSelected, deviceInfo.getId(), deviceInfo.getModelDescription(), deviceInfo.getParent()));
                }
            }
            PrintTypeItemData  currentPrintTypeItemData = sortItemData(printTypeItemData);
            dataList.add(currentPrintTypeItemData);
        }
        // The new list is complete before the field is replaced, and a full refresh follows
        // because every position may have changed.
        itemDataList.clear();
        itemDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Groups rather than sorts. Devices sharing a non-empty parent name move into one
     * ITEM_TYPE_PARENT sub-group and are retyped ITEM_TYPE_PARENT_PRINT, and each group takes the
     * place of its first member. Example: A (no parent), B (p1), C (p2), D (p1) become A, group p1
     * [B, D], group p2 [C]. It edits and returns the same header object.
     */
    private PrintTypeItemData sortItemData(PrintTypeItemData printTypeItemData){
        List<ItemDataBase> itemDataList = new ArrayList<>();
        // A copy is needed because the header's own list is cleared below before being refilled.
        itemDataList.addAll(printTypeItemData.getPrintItemDataList());
        List<String> parentTypeList = new ArrayList<>();
        for (ItemDataBase data : itemDataList){
            PrintItemData printItemData = (PrintItemData)data;
            final String parent = printItemData.getParent();
            if (parent != null && !parent.equals("") && !parentTypeList.contains(parent)){
                parentTypeList.add(parent);
            }
        }
        // With no parent names, the header's list is left as built.
        if (parentTypeList.size()>0){
            Map<String, PrintTypeItemData> dataMap = new HashMap<>();
            for (String parentType : parentTypeList){
                PrintTypeItemData parentPrintTypeItemData = PrintTypeItemData.createPrintTypeItemData(parentType,ItemDataBase.ITEM_TYPE_PARENT, false);
                for (ItemDataBase data : itemDataList){
                    PrintItemData printItemData = (PrintItemData)data;
                    final String parent = printItemData.getParent();
                    if (parent != null && !parent.equals("") && parent.equals(parentType)){
                        data.setType(ItemDataBase.ITEM_TYPE_PARENT_PRINT);
                        parentPrintTypeItemData.addPrinterDataItem(data);
                    }
                }
                dataMap.put(parentType, parentPrintTypeItemData);
            }
            printTypeItemData.getPrintItemDataList().clear();
            for (ItemDataBase data : itemDataList){
                PrintItemData printItemData = (PrintItemData)data;
                final String parent = printItemData.getParent();
                if (parent != null && !parent.equals("")) {
                    if (parentTypeList.contains(parent)) {
                        printTypeItemData.addPrinterDataItem(dataMap.get(parent));
                        // Removing the name makes later members of the same group skip this
                        // branch, so each group is added exactly once.
                        parentTypeList.remove(parent);
                    }
                }else {
                    printTypeItemData.addPrinterDataItem(data);
                }
            }
        }
        return printTypeItemData;
    }

    /**
     * Clears the spinner on every visible row for this device and redraws it. Rows under a
     * collapsed header are not in the list; their flag is recomputed from the file on the next
     * expand. deviceId must be non-null.
     */
    public void notifyItemChangedByDeviceId(String deviceId){
        for (int i = 0; i < itemDataList.size(); i++) {
            if (itemDataList.get(i) instanceof PrintItemData  && deviceId.equals(((PrintItemData)itemDataList.get(i)).getDeviceId())){
                itemDataList.get(i).setDownloading(false);
                notifyItemChanged(i);
            }
        }
    }
}
