package listitem;

/** The footer row that says a result list has no further pages. */
public class NoMoreDataItem implements ListItem {
}
