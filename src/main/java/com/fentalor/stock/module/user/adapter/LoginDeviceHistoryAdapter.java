/*
 * Binds login history rows, splitting each row's create time into a date and a clock time. The
 * date header shows only on rows flagged isShowDateTitle, so grouping by day comes from the data,
 * not from the adapter. setData only swaps the list, and rows change once the adapter is notified.
 */
package com.fentalor.stock.module.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/** Login history rows; a row flagged showDateTitle starts its day with a date header. */
public class LoginDeviceHistoryAdapter extends RecyclerView.Adapter<LoginDeviceHistoryAdapter.HistoryViewHolder> {
    private final Context context;
    private List<DeviceLoginBlogResponse.DeviceLoginDetailModel> data;

    public LoginDeviceHistoryAdapter(Context context, List<DeviceLoginBlogResponse.DeviceLoginDetailModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<DeviceLoginBlogResponse.DeviceLoginDetailModel> data) {
        this.data = data;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login_device_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // Example: a time in yyyy-MM-dd HH:mm:ss form gives a yyyy/MM/dd header and an HH:mm:ss
        // time. A time in any other form leaves the header as "--" and shows the raw string, and a
        // null time shows "--" with no time.
        DeviceLoginBlogResponse.DeviceLoginDetailModel model = data.get(position);
        String time = model.getCreateTime();
        String date = "--";
        String clock = time;
        if (time != null) {
            try {
                java.util.Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
                date = new SimpleDateFormat("yyyy/MM/dd").format(d);
                clock = new SimpleDateFormat("HH:mm:ss").format(d);
            } catch (ParseException ignored) {
            }
        }
        // The header text is set on every row, even when hidden, since a recycled view may still
        // hold another row's date.
        holder.date.setVisibility(model.isShowDateTitle() ? View.VISIBLE : View.GONE);
        holder.date.setText(date);
        holder.time.setText(clock);
        holder.place.setText(model.getIpDetails());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView time;
        final TextView place;

        HistoryViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.tv_date);
            time = view.findViewById(R.id.tv_time);
            place = view.findViewById(R.id.tv_place);
        }
    }
}
