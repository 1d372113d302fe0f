package app.ui.event;

/** A watch-list group changed; sourceTag names the poster so it can skip its own event. */
public class GroupChangedEvent {

    private final String sourceTag;

    public GroupChangedEvent(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getSourceTag() {
        return sourceTag;
    }
}
