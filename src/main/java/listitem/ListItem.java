package listitem;

/** A row of a search result list; each row type is bound by its own layout. */
public interface ListItem {
}
