/*
 * Holds the search keyword, the recent-search history and screen state as LiveData, and stores the
 * history as a JSON string list under the "search_history" preference key. The constructor loads
 * that key through jsonToList. addToHistory edits the list in place and writes it back through
 * listToJson, and clearHistory stores null and posts an empty list.
 */
package com.fentalor.stock.module.quote.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import com.yx.basic.utils.GsonUtils
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.log.YXLog
import listitem.ListItem

class SearchViewModel : ViewModel() {

    val keyword = MutableLiveData<String?>()
    val history = MutableLiveData<MutableList<String>?>()
    val searchResult = MutableLiveData<List<Long?>?>()

    val searchState = MutableLiveData<Boolean?>()
    val tipState = MutableLiveData<Int?>()
    val pendingState = MutableLiveData<ListItem?>()
    val errorState = MutableLiveData<ListItem?>()

    init {
        val json: String? =
            SharedPrefsUtils.getTools().getString("search_history")
        // jsonToList returns an empty list when parsing throws, so the else branch only covers a
        // null result from Gson.
        val jsonToList: List<String>? = jsonToList(json!!)
        if (jsonToList != null) {
            history.postValue(jsonToList as MutableList<String>)
        } else {
            history.postValue(ArrayList())
        }
    }

    /**
     * This serializes history.value, so it saves the new list only when that list object is
     * already the current value.
     */
    private fun saveHistory() {
        SharedPrefsUtils.getTools()
            .saveString("search_history", history.value?.let { listToJson(it) })
    }

    private fun listToJson(list: MutableList<String>): String {
        return try {
            return GsonUtils.getGson().toJson(list)
        } catch (e: java.lang.Exception) {
            YXLog.d(TAG, "ListToJson: $e")
            ""
        }
    }

    fun jsonToList(str: String): List<String>? {
        try {
            return GsonUtils.getGson().fromJson<List<String>>(
                str,
                object : TypeToken<List<String>>() {}.type
            )
        } catch (e: java.lang.Exception) {
            YXLog.d(TAG, "jsonToList: $e")
            return ArrayList()
        }
    }

    /**
     * 添加搜索历史
     * */
    fun addToHistory() {
        val value = keyword.value ?: return
        val list = history.value
        // postValue is asynchronous, so history.value stays null for now, and the new list is
        // saved directly rather than through saveHistory.
        if (list == null) {
            val newList = mutableListOf(value)
            history.postValue(newList)
            SharedPrefsUtils.getTools().saveString("search_history", listToJson(newList))
            return
        } else {
            // A repeated keyword moves to the front and the size stays the same. With ten entries,
            // a new keyword makes eleven, and the last (oldest) entry is dropped.
            if (list.contains(value)) {
                list.remove(value)
            }
            list.add(0, value)
            if (list.size > 10) {
                list.removeAt(list.size - 1)
            }
            history.postValue(list)
        }
        // The list was changed in place, so history.value already holds the change when
        // saveHistory serializes it.
        saveHistory()
    }

    fun clearHistory() {
        SharedPrefsUtils.getTools().saveString("search_history", null)
        history.postValue(java.util.ArrayList<String>())
    }


    companion object {
        private const val TAG = "SearchViewModel"
    }
}
