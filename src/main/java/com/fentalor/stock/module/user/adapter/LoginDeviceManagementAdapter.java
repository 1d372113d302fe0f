/*
 * Lists logged-in devices with name, info and login time. Tapping a row starts the detail
 * activity, named by a class string, with that row's model under the DEVICE_MODE extra. setData
 * only swaps the list, so callers notify the adapter to redraw.
 */
package com.fentalor.stock.module.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse;

import java.util.List;

/** Devices logged in to the account; a tap opens the device's detail screen. */
public class LoginDeviceManagementAdapter extends RecyclerView.Adapter<LoginDeviceManagementAdapter.DeviceViewHolder> {
    /**
     * The activity is started by class name through setClassName, so this adapter holds no
     * compile-time reference to it.
     */
    private static final String DETAIL_ACTIVITY = "com.fentalor.stock.module.user.LoginDeviceDetailActivity";
    private List<LoginDeviceInfoResponse.TokenRespV0Model> data;
    private final Context context;

    public LoginDeviceManagementAdapter(List<LoginDeviceInfoResponse.TokenRespV0Model> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setData(List<LoginDeviceInfoResponse.TokenRespV0Model> data) {
        this.data = data;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login_device, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        LoginDeviceInfoResponse.TokenRespV0Model device = data.get(position);
        holder.name.setText(device.getDeviceName());
        holder.info.setText(device.getDeviceInfo());
        holder.time.setText(device.getCreateTime());
        // The listener is set on each bind so that it captures the model now bound to this
        // recycled row.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent().setClassName(context, DETAIL_ACTIVITY);
            intent.putExtra("DEVICE_MODE", device);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final TextView time;

        DeviceViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_device_name);
            info = view.findViewById(R.id.tv_device_info);
            time = view.findViewById(R.id.tv_login_time);
        }
    }
}
