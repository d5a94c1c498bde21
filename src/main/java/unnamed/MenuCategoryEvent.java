/*
 * Immutable event naming a menu category and whether it was added, updated or deleted. Both values
 * are fixed at construction and read through getters.
 */
package unnamed;

import com.talnorio.androidclient.model.menu.MenuCategory;

public class MenuCategoryEvent {
    private final ChangeType changeType;
    private final MenuCategory category;

    public enum ChangeType {
        Add,
        Update,
        Delete
    }

    public MenuCategoryEvent(ChangeType changeType, MenuCategory category) {
        this.changeType = changeType;
        this.category = category;
    }

    public MenuCategory getCategory() {
        return category;
    }

    public ChangeType getChangeType() {
        return changeType;
    }
}
