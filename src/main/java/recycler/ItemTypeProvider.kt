package recycler

/** A list item that names its view type. */
interface ItemTypeProvider {
    val itemType: Int
}
