/*
 * Shows user accounts with avatar, name and account line, marking position 0 as the current
 * account. The selection is a list of positions stored as strings. Rows toggle it on tap in edit
 * mode, selectAll adds every row but the first, and leaving edit mode empties it.
 * getSelectedPositions returns a sorted copy, and the click listener hears of every tap.
 */
package com.fentalor.stock.module.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.GlideUtil;
import com.yx.basic.common.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Accounts logged in on this device; the first row is the current account and can't be selected.
 * In edit mode the other rows carry a check box, and the checked positions are kept as strings.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private boolean editMode;
    private final List<UserInfo> users = new ArrayList<>();
    /**
     * Positions as strings, for example "1" and "3". selectAll and taps never add position 0.
     */
    private final List<String> selected = new ArrayList<>();
    private OnItemClickListener listener;

    public UserListAdapter(Context context, boolean editMode) {
        this.context = context;
        this.editMode = editMode;
    }

    public void setData(List<UserInfo> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void selectAll() {
        selected.clear();
        // Starts at 1 so the current account stays out: with four users this selects "1", "2" and
        // "3".
        for (int i = 1; i < users.size(); i++) {
            selected.add(String.valueOf(i));
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    /** Checked positions in ascending order. */
    public List<String> getSelectedPositions() {
        List<String> list = new ArrayList<>(selected);
        // Sorted as numbers rather than text, so "2" comes before "10". The result is a copy, so
        // changing it leaves the selection untouched.
        Collections.sort(list, (a, b) -> Integer.valueOf(a).compareTo(Integer.valueOf(b)));
        return list;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserInfo user = users.get(position);
        String name = user.getNickname();
        // The nickname falls back to the login account when empty, and so does the second line
        // when the phone number is empty. Otherwise the second line is "+", the area code, a space
        // and getEncryptPhoneNumber's value.
        holder.nickname.setText(TextUtils.isEmpty(name) ? user.getLoginInputAccount() : name);
        holder.account.setText(TextUtils.isEmpty(user.getPhoneNumber()) ? user.getLoginInputAccount()
                : String.format("+%s %s", user.getAreaCode(), user.getEncryptPhoneNumber()));
        GlideUtil.loadImage(context, user.getAvatar(), holder.avatar);
        holder.current.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        String key = String.valueOf(position);
        // The check box shows only in edit mode and never on the current account. Its state is
        // read from selected, so a recycled row shows the right tick.
        holder.check.setVisibility(editMode && position > 0 ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(key));
        holder.itemView.setOnClickListener(v -> {
            if (editMode && position > 0) {
                // remove returns false when the key was absent, so one call both unchecks a
                // checked row and signals when to add the key, making each tap a toggle.
                if (!selected.remove(key)) {
                    selected.add(key);
                }
                holder.check.setChecked(selected.contains(key));
            }
            // The listener runs for every row and mode, including row 0 and taps outside edit
            // mode.
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nickname;
        final TextView account;
        final TextView current;
        final CheckBox check;

        UserViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_avatar);
            nickname = view.findViewById(R.id.tv_nickname);
            account = view.findViewById(R.id.tv_account);
            current = view.findViewById(R.id.tv_current);
            check = view.findViewById(R.id.cb_select);
        }
    }
}
