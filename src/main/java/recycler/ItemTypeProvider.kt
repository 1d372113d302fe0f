package recycler

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A list item that names its view type (BaseMultiItemQuickAdapter's MultiItemEntity). */
interface ItemTypeProvider : MultiItemEntity {
    override val itemType: Int
}
