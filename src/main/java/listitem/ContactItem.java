package listitem;

/** A separator row between two sections of a search result list. */
public class ContactItem implements ListItem {
}
