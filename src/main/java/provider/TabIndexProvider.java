package provider;

/** A host screen that names the tab a paged screen opens on. */
public interface TabIndexProvider {
    int getInitialTabIndex();
}
