/*
 * Builds a fixed list of consumable products, keeps those matching the printer model saved in
 * preferences, and shows them in a list. getMaterialObject turns each Object[] row (name,
 * drawable, link, type, supported models) into a MaterialObject, stamps it with the current model,
 * and filters it with isShow. currentPrint has to be read before that method runs, which onCreate
 * does. Tapping an item's buy image opens ProductActivity on that item's link.
 */
package com.obvovan.diagnosis.gt.ui.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.object.MaterialObject;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class MaterialActivity extends BaseActivity{

    private ListView mListView;

    /**
     * The model name stored under "modelName". It is read in onCreate before the list is built,
     * because each MaterialObject copies it for filtering.
     */
    private String currentPrint = null;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        setTitleTextOrShow(true, getString(R.string.consumables_buy_title_item));
        mListView = (ListView) findViewById(R.id.lv_material);
        currentPrint = getDeviceName();
        MaterialAdapter adapter = new MaterialAdapter(getMaterialObject(), this);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


    }

    /**
     * Declared as a raw List, but it only ever holds MaterialObject. MaterialAdapter's constructor
     * accepts it through an unchecked conversion.
     */
    public List getMaterialObject() {

        String material_url1 = "https://detail.tmall.com/item.htm?spm=a220o.1000855.w4004-9468939337.14.PcejBA&id=36613832506&abbucket=_AB-M129_B18&acm=03130.1003.1.53415&aldid=j6MRpvs2&abtest=_AB-LR129-";
        String material_url2 = "https://detail.tmall.com/item.htm?spm=a220o.1000855.w4004-9468939337.16.PcejBA&id=36891783697&abbucket=_AB-M129_B18&acm=03130.1003.1.53415&aldid=j6MRpvs2&abtest=_AB-LR129-";
        String material_url3 = "https://detail.tmall.com/item.htm?spm=a220o.1000855.w4004-9468939337.10.PcejBA&id=36887502301&abbucket=_AB-M129_B18&acm=03130.1003.1.53415&aldid=j6MRpvs2&abtest=_AB-LR129-";
        String material_url4="https://detail.tmall.com/item.htm?spm=a220o.1000855.w4004-9468939337.8.spShfw&id=36613916344&abbucket=_AB-M129_B18&acm=03130.1003.1.53415&aldid=89vtwoQJ&abtest=_AB-LR129-";
        String material_url5= "https://detail.tmall.com/item.htm?spm=a220o.1000855.w4004-9468939337.4.spShfw&id=36601966678&abbucket=_AB-M129_B18&acm=03130.1003.1.53415&aldid=89vtwoQJ&abtest=_AB-LR129-";
        String material_url6 = "https://detail.tmall.com/item.htm?spm=a1z10.5-b.w4011-9884050269.143.qTHkzE&id=10144861485&rn=ba3be04f1eb2258941efb3392d1fc816&abbucket=19";


        // Each row is positional: 0 is the name, 1 the drawable id, 2 the product link, 3 the type
        // label, 4 the slash-separated models it fits. The loop casts by these indexes, so a
        // reordered row throws ClassCastException.
        List<Object[]> materials = new ArrayList<Object[]>();
        // Model list shared by the five "Sewing Parts" rows; machinefor2 belongs to the single
        // "Cartridge" row.
        String machinefor1="NQ3500D/NV1250D/NV980D/NV980K/NV780D";
        String machinefor2="HL-2240/HL-2250DN/HL-2240D/FAX-2990/DCP-7057/MFC-7860DN/MFC-7360/MFC-7470D/DCP-7060D/FAX-2890/MFC-7290";
        materials.add(new Object[]{"30色高强度缝纫线",R.drawable.material_1,material_url1,"Sewing Parts",machinefor1});
        materials.add(new Object[]{"缝纫工具配件套装",R.drawable.material_2,material_url2,"Sewing Parts",machinefor1});
        materials.add(new Object[]{"专用32种多功能压脚组合套装",R.drawable.material_3,material_url3,"Sewing Parts",machinefor1});
        materials.add(new Object[]{"可调式圆盘压脚",R.drawable.material_4,material_url4,"Sewing Parts",machinefor1});
        materials.add(new Object[]{"可调式打摺压脚",R.drawable.material_5,material_url5,"Sewing Parts",machinefor1});

        materials.add(new Object[]{"DR-2250",R.drawable.dr2250,material_url6,"Cartridge",machinefor2});

        List<MaterialObject> mData = new ArrayList<>();
        for (int i = 0; i < materials.size(); i++) {
            Object[] material = materials.get(i);
            MaterialObject obj = new MaterialObject();
            obj.setMaterial_Name((String) material[0]);
            obj.setMaterial_img((Integer) material[1]);
            obj.setMaterial_url((String) material[2]);
            obj.setMaterial_type((String)material[3]);
            obj.setMaterial_machine((String)material[4]);
            obj.setCurrentPrint(currentPrint);
            // Only objects for which isShow returns true, given the model and model list set
            // above, reach the adapter. If none qualify, the list view is empty.
            if (obj.isShow()) {
                mData.add(obj);
            }
        }
        return mData;
    }

    private String getDeviceName() {
        String machineName = PreferencesUtil.getContent(this, "modelName");
        return machineName;
    }
    /**
     * Holds the list it is given without copying it; each item id is simply its position.
     */
    class MaterialAdapter extends BaseAdapter{
        private List<MaterialObject> mDateList;
        private Context mContext;

        public MaterialAdapter(List<MaterialObject> mDateList, Context mContext) {
            this.mDateList = mDateList;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mDateList.size() ;
        }

        @Override
        public Object getItem(int position) {
            return mDateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            // A row is inflated only when there is no view to recycle. The ViewHolder kept in the
            // tag saves repeated findViewById calls when the view is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.material_list_item, null);
                viewHolder.material_img = (ImageView) convertView.findViewById(R.id.material_img);
                viewHolder.material_name = (TextView) convertView.findViewById(R.id.material_name);
                viewHolder.material_url = (ImageView) convertView.findViewById(R.id.material_buy_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.material_img.setImageResource(mDateList.get(position).getMaterial_img());
            viewHolder.material_name.setText(mDateList.get(position).getMaterial_Name());
            // A new listener is set on every bind, so a reused row opens the link for its current
            // position rather than the one it first showed.
            viewHolder.material_url.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ProductActivity.class);
                    // ProductActivity reads this "url" extra as the address of the page to show.
                    intent.putExtra("url", mDateList.get(position).getMaterial_url());
                    MaterialActivity.this.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * material_url is the buy image that takes the click, not a URL string.
         */
        class ViewHolder {
            ImageView material_img;
            TextView material_name;
            ImageView material_url;
        }
    }



    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        // No database connection or progress dialog is made for any tag here.
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }


}
