/*
 * Binds a list of prescription records to list rows showing each record's number, paid state and
 * upload time; each record is a map of string keys to values. getView inflates a row only when no
 * view is handed back for reuse, keeps its views in a ViewHolder stored as the row's tag, and then
 * fills in the fields again on every call. Tapping a row passes that row's whole map to
 * PrescriptionDetailActivity under the "prescription_detail" extra. refresh empties the list given
 * to the constructor, refills it in place and redraws.
 */
package com.plugin.huanxin.pag.other;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltator.kbmapp.doctor.R;
import com.plugin.huanxin.pag.Net.CommonUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @description 类描述:药方界面上传人列表适配器
 */

public class PrescriptionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so this is the same list object the caller passed in, and refresh changes
     * it for the caller too.
     */
    private List<HashMap<String,Object>> prescriptionList;

    public PrescriptionAdapter(Context context, List<HashMap<String,Object>> prescriptionList) {
        this.context = context;
        this.prescriptionList = prescriptionList;
    }

    public int getCount() {
        return prescriptionList.size();
    }

    public HashMap<String,Object> getItem(int position) {
        return prescriptionList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (null == convertView) {
            // Rows are reused, so this runs only for a new row; the ViewHolder tag saves repeating
            // the findViewById lookups on later binds.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_prescription, parent, false);
            holder = new ViewHolder();
            holder.prescriptionNo = (TextView) convertView.findViewById(R.id.tv_prescription_no);
            holder.llPrescription = (LinearLayout) convertView.findViewById(R.id.ll_prescription);
            holder.payStatus = (TextView) convertView.findViewById(R.id.tv_pay_status);
            holder.uploadTime = (TextView) convertView.findViewById(R.id.tv_upload_time);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String,Object> hashMap = prescriptionList.get(position);

        final  int no = CommonUtil.getIntFromObject(hashMap.get("prescription_no"));
        int timestamp = CommonUtil.getIntFromObject(hashMap.get("timestamp"));
        int payStatus = CommonUtil.getIntFromObject(hashMap.get("pay_status"));

        // Only a pay_status of 0 counts as unpaid and is shown in red; any other value is shown as
        // paid.
        if (payStatus == 0){
            holder.payStatus.setTextColor(context.getResources().getColor(R.color.red));
            holder.payStatus.setText("未支付");
        }else {
            holder.payStatus.setTextColor(context.getResources().getColor(R.color.text_color_normal));
            holder.payStatus.setText("已支付");
        }

        // A timestamp of 0 is treated as absent and the text is cleared, so a reused row does not
        // keep the previous item's time.
        if (timestamp != 0){
            holder.uploadTime.setText(timestamp2String(timestamp));
        }else {
            holder.uploadTime.setText("");
        }

        // The listener is set again on every bind because rows are reused; it captures this
        // position's map, so a reused row opens the record it now shows.
        holder.llPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PrescriptionDetailActivity.class);
                intent.putExtra("prescription_detail",(Serializable) hashMap);
                context.startActivity(intent);
            }
        });

        holder.prescriptionNo.setText(String.valueOf(no));

        return convertView;
    }

    private static class ViewHolder {
        TextView prescriptionNo;
        TextView payStatus;
        TextView uploadTime;
        LinearLayout llPrescription;
    }

    /**
     * Takes seconds since the epoch, and the multiplication is done in long: 1,000,000 seconds
     * gives 1,000,000,000 ms, which is then formatted in the device's default time zone.
     */
    public static String timestamp2String(long timestamp){
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(timestamp * 1000));
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return simpleTimeFormat.format(calendar.getTime());
    }

    public void refresh(List<HashMap<String,Object>> prescriptions) {
        // Does nothing when there is no list; otherwise it keeps the same list object and replaces
        // only its contents.
        if (prescriptionList != null) {
            prescriptionList.clear();
            prescriptionList.addAll(prescriptions);
            notifyDataSetChanged();
        }
    }
}
