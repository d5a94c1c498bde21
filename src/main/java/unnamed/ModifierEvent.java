/*
 * Immutable event that pairs a menu modifier with the kind of change (add, update or delete), both
 * set together in the constructor.
 */
package unnamed;

import com.talnorio.androidclient.model.menu.Modifier;

public class ModifierEvent {
    private final ChangeType changeType;
    private final Modifier modifier;

    public enum ChangeType { Add, Update, Delete}

    public ModifierEvent(ChangeType changeType, Modifier modifier) {
        this.changeType = changeType;
        this.modifier = modifier;
    }

    public Modifier getModifier() {
        return modifier;
    }

    public ChangeType getChangeType() {
        return changeType;
    }
}
