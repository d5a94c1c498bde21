package unnamed;

/**
 * Posted after a tag was added, edited or deleted, so the tags list reloads.
 */
public class TagsChangedEvent {
}
