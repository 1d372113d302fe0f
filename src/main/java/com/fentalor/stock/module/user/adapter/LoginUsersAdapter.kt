/*
 * Lists saved login users in a RecyclerView. Each row shows an avatar, a display name and a
 * current-user marker, plus a nested ClientListAdapter when the user has clients. Selecting a user
 * or a client is reported through one listener that takes the user, a client and whether that is
 * the current login. In edit mode, deleting takes two steps: tapping a row's remove icon selects
 * that user and swaps the icon for a delete button, and tapping that button deletes the user from
 * SingleManager's user manager and from the list. Changes to the mode or the selection rebind with
 * EDIT_PAYLOAD, so only the remove views update.
 */
package com.fentalor.stock.module.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemSwitchAddAccountBinding
import com.fentalor.stock.databinding.ItemSwitchClientBinding
import com.fentalor.stock.utils.GlideUtil
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.model.http.api.user.response.LoginResponse

class LoginUsersAdapter(
        private val context: Context,
) : RecyclerView.Adapter<LoginUsersAdapter.ViewHolder>() {

    /**
     * Replaced wholesale by setDataList and shrunk only by onDeleteClick.
     */
    private val users: MutableList<UserInfo> = mutableListOf()
    /**
     * Rows read this at click time, but each nested client list keeps the value that was current
     * when its row was bound.
     */
    private var clientListener: ((UserInfo, LoginResponse.Client?, Boolean) -> Unit)? = null
    private var isEditMode = false
    /**
     * The user whose delete button is shown; it is cleared whenever edit mode is toggled.
     */
    private var selectedUser: UserInfo? = null
    private val EDIT_PAYLOAD = "isEditPayload"

    fun setDataList(list: List<UserInfo>?) {
        users.clear()
        list?.takeIf { it.isNotEmpty() }?.let {
            users.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun setClientListener(listener: ((UserInfo, LoginResponse.Client?, Boolean) -> Unit)?) {
        this.clientListener = listener
    }

    fun setEditMode(isEditMode: Boolean) {
        this.isEditMode = isEditMode
        selectedUser = null
        // Notifying with EDIT_PAYLOAD routes to the payload overload, which only re-evaluates the
        // remove and delete views instead of reloading avatars and rebuilding nested client lists.
        notifyItemRangeChanged(0, users.size, EDIT_PAYLOAD)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewBinding =
                ItemSwitchAddAccountBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(viewBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = users[position]
        // The display name falls back from phone number to fund account to client ID, skipping
        // null or empty values; for example, phone "" and fund account "F1" shows "F1".
        holder.binding.zok.text = item.phoneNumber?.takeIf { it.isNotEmpty() }
            ?: item.fundAccount?.takeIf { it.isNotEmpty() }
                ?: item.clientId
        if (item.avatar.isNullOrEmpty()) {
            holder.binding.tcd.setImageResource(R.drawable.ic_mine_avatar_default)
        } else {
            GlideUtil.loadWithPlaceholder(
                    context,
                    item.avatar,
                    holder.binding.tcd,
                    R.drawable.ic_mine_avatar_default
            )
        }
        holder.binding.root.setOnClickListener { onItemClick(item, it) }
        // The current user gets the disabled remove icon, matching onRemoveClick, which ignores
        // that user.
        holder.binding.hye.setImageResource(
                if (isCurrentUser(item)) R.drawable.icon_remove_disable else R.drawable.icon_remove_enable
        )
        holder.binding.hye.setOnClickListener { onRemoveClick(item, it) }
        holder.binding.tex.setOnClickListener { onDeleteClick(item, it) }
        holder.binding.szo.visibility = if (isCurrentUser(item)) View.VISIBLE else View.GONE
        bindClientList(holder, item)
        updateRemoveViews(holder, item)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind, which the base implementation forwards to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        payloads.forEach {
            // Any other payload is ignored, leaving the row as it was last bound.
            if (it == EDIT_PAYLOAD) {
                val item = users[position]
                updateRemoveViews(holder, item)
            }
        }
    }

    override fun getItemCount(): Int {
        return users.size
    }

    private fun bindClientList(holder: ViewHolder, userInfo: UserInfo) {
        // hasMultipleClients is true for any non-empty list, so a user with exactly one client
        // shows the nested list and also reacts to row clicks.
        if (hasMultipleClients(userInfo)) {
            holder.binding.sio.isVisible = true
            holder.binding.sio.layoutManager = LinearLayoutManager(context)
            holder.binding.sio.adapter = ClientListAdapter(userInfo, clientListener)
        } else {
            holder.binding.sio.isVisible = false
            // Clearing the adapter drops the previous user's client list when a recycled holder is
            // rebound.
            holder.binding.sio.adapter = null
        }
    }

    private fun updateRemoveViews(holder: ViewHolder, item: UserInfo) {
        // Outside edit mode both views are hidden. In edit mode the row matching selectedUser
        // shows the delete button and every other row shows the remove icon; with no selection,
        // every row shows the remove icon.
        holder.binding.hye.isVisible =
                if (!isEditMode) false else !isSameUser(item, selectedUser)
        holder.binding.tex.isVisible =
                if (!isEditMode) false else isSameUser(item, selectedUser)
    }

    private fun hasMultipleClients(userInfo: UserInfo): Boolean {
        val list = userInfo.userClientInfolist
        return (list?.size ?: 0) > 0
    }

    /**
     * Zero or one client counts as single; onItemClick uses this to decide whether a tap on the
     * row itself selects the user.
     */
    fun isSingleClient(userInfo: UserInfo): Boolean {
        val list = userInfo.userClientInfolist
        val listCount = list?.size ?: 0
        return listCount <= 1
    }

    /**
     * A user without a phone number matches the logged-in user on client ID alone; otherwise both
     * phone number and client ID must match.
     */
    private fun isCurrentUser(userInfo: UserInfo): Boolean {
        val userManager = SingleManager.getUserInfo()
        val isUserInfoEmpty = userInfo.phoneNumber.isNullOrEmpty()
        return if (isUserInfoEmpty) {
            userInfo.clientId == userManager.clientId
        } else {
            userInfo.phoneNumber == userManager.phoneNumber && userInfo.clientId == userManager.clientId
        }
    }

    /**
     * Applies the same matching rule as isCurrentUser to an arbitrary user; a null second user
     * never matches.
     */
    private fun isSameUser(user1: UserInfo, user2: UserInfo?): Boolean {
        val user2 = user2 ?: return false
        val isUserInfoEmpty = user1.phoneNumber.isNullOrEmpty()
        return if (isUserInfoEmpty) {
            user1.clientId == user2.clientId
        } else {
            user1.phoneNumber == user2.phoneNumber && user1.clientId == user2.clientId
        }
    }

    private fun setSelectedUser(userInfo: UserInfo) {
        selectedUser = userInfo
        notifyItemRangeChanged(0, users.size, EDIT_PAYLOAD)
    }

    private fun onItemClick(userInfo: UserInfo, view: View) {
        // A row with two or more clients does nothing here, so selection goes through its nested
        // client rows instead.
        if (!isSingleClient(userInfo)) {
            return
        }
        // For a user with no clients the listener receives a null client; with one client it
        // receives that client.
        clientListener?.invoke(
                userInfo,
                userInfo.userClientInfolist?.let { it.firstOrNull() },
                isCurrentUser(userInfo)
        )
    }

    private fun onRemoveClick(userInfo: UserInfo, view: View) {
        // The logged-in user can never become selected, so its delete button never appears.
        if (isCurrentUser(userInfo)) {
            return
        }
        setSelectedUser(userInfo)
    }

    private fun onDeleteClick(userInfo: UserInfo, view: View) {
        // Look up the current position: the one captured at bind time is stale after earlier removals
        val position = users.indexOf(userInfo)
        // The user-manager deletion and the success toast happen whether or not the user was still
        // in this list; the row is notified only when removal from the list succeeded.
        SingleManager.getUserManager().delete(userInfo)
        if (users.remove(userInfo)) {
            notifyItemRemoved(position)
        }
        Tip.showToastRes(R.string.delete_successfully)
    }

    class ViewHolder(viewBinding: ItemSwitchAddAccountBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        val binding = viewBinding;
    }

    class ClientListAdapter(
            user: UserInfo,
            listener: ((UserInfo, LoginResponse.Client?, Boolean) -> Unit)?
    ) :
            RecyclerView.Adapter<ClientListAdapter.ClientViewHolder>() {

        private val user = user
        private val listener = listener

        /**
         * A null list makes the nested list show no rows, and onBindViewHolder returns early for
         * it.
         */
        private val clients: MutableList<LoginResponse.Client>? = user.userClientInfolist

        class ClientViewHolder(viewBinding: ItemSwitchClientBinding) :
                RecyclerView.ViewHolder(viewBinding.root) {
            val binding = viewBinding;
        }

        override fun onBindViewHolder(holder: ClientViewHolder, position: Int) {
            val clients = clients ?: return
            val client = clients.get(position)
            val isCurrentClient = isCurrentClient(user, client)
            holder.binding.hye.text = client.clientId
            holder.binding.sio.text = client.clientName
            holder.binding.tcd.isVisible = isCurrentClient
            if (isCurrentClient) {
                holder.binding.root.background =
                        ResUtils.getTopDrawable(R.drawable.bg_item_current_login_user_8corners)
            } else {
                holder.binding.root.background = null
            }
            holder.binding.root.setOnClickListener { onClientClick(client, it) }
        }

        override fun getItemCount(): Int {
            return clients?.size ?: 0
        }

        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): ClientViewHolder {
            val viewBinding =
                    ItemSwitchClientBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ClientViewHolder(viewBinding)
        }

        /**
         * Mirrors the outer isCurrentUser rule but compares the client's ID, so only the logged-in
         * client is marked and given the highlighted background.
         */
        private fun isCurrentClient(userInfo: UserInfo, client: LoginResponse.Client): Boolean {
            val userManager = SingleManager.getUserInfo()
            val isUserInfoEmpty = userInfo.phoneNumber.isNullOrEmpty()
            return if (isUserInfoEmpty) {
                client.clientId == userManager.clientId
            } else {
                userInfo.phoneNumber == userManager.phoneNumber && client.clientId == userManager.clientId
            }
        }

        private fun onClientClick(client: LoginResponse.Client, view: View) {
            // The boolean tells the listener whether the tapped client is already the current
            // login.
            listener?.invoke(user, client, isCurrentClient(user, client))
        }
    }
}
