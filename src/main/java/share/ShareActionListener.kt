package share

/**
 * Told which share target was picked, or that the sheet was cancelled. A pick arrives through
 * onShareItemClick, which goes to onItemClick and from there to onItemSelected; a listener
 * overrides whichever one it handles.
 */
interface ShareActionListener {
    fun onShareItemClick(item: ShareItem) = onItemClick(item)

    fun onItemClick(shareItem: ShareItem) = onItemSelected(shareItem)

    fun onItemSelected(item: ShareItem) {}

    fun onCancel()
}
