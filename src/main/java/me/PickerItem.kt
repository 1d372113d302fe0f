package me

import com.yx.basic.model.http.api.stock.picker.response.QueryValueListBean

/**
 * A condition of the stock picker: group key, condition key (name), title, how it is chosen and
 * its unit; queryValueList holds the choices the server offers and values the ones applied
 * (null while the condition is not used).
 */
class PickerItem(
    private val key: String,
    private val name: String,
    private val title: String,
    private val queryType: Int,
    private val unitType: Int,
    private var values: List<QueryValueListBean>? = null,
    private val queryValueList: List<QueryValueListBean>? = null,
) {
    fun key(): String = key
    fun name(): String = name
    fun title(): String = title
    fun queryType(): Int = queryType
    fun unitType(): Int = unitType
    fun values(): List<QueryValueListBean>? = values
    fun queryValueList(): List<QueryValueListBean>? = queryValueList

    fun setValues(values: List<QueryValueListBean>?) {
        this.values = values
    }
}
