package com.alnolix.mpos.sdk.constants;

/**
 * Where the card application is chosen when a card offers several.
 */
public enum ApplicationSelectionOption {
    Application,
    Reader
}
