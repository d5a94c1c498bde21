/*
 * An immutable value for one card application; it implements Serializable, and toString picks its
 * display text.
 */
package com.valnetia.roamreaderunifiedapi.data;

import java.io.Serializable;

/**
 * A card application: its AID (hex), priority indicator (hex) and label.
 */
public class ApplicationIdentifier implements Serializable {
    public final String aid;
    public final String priorityIndicator;
    public final String label;

    public ApplicationIdentifier(String aid, String priorityIndicator, String label) {
        this.aid = aid;
        this.priorityIndicator = priorityIndicator;
        this.label = label;
    }

    public String getAID() {
        return aid;
    }

    public String getPriorityIndicator() {
        return priorityIndicator;
    }

    public String getApplicationLabel() {
        return label;
    }

    /**
     * Shows the label when there is one, else the AID: with label null and aid "A0B1" the result
     * is "A0B1".
     */
    @Override
    public String toString() {
        return label != null ? label : aid;
    }
}
