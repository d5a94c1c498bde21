package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Languages of the reader's prompts: the ISO 639 code, and the number that selects it on the reader.
 */
public enum LanguageCode {
    ENGLISH("en", 0),
    FRENCH("fr", 1),
    SPANISH("es", 2);

    public final String iso639Code;
    public final int systemLanguage;

    LanguageCode(String iso639Code, int systemLanguage) {
        this.iso639Code = iso639Code;
        this.systemLanguage = systemLanguage;
    }

    /**
     * The two letters as ASCII hex, e.g. "656E" for English.
     */
    public String getISO689CodeInHex() {
        return String.format("%02X%02X", (int) iso639Code.charAt(0), (int) iso639Code.charAt(1));
    }

    public String getSystemLanguageCommand() {
        return String.format("%02X", systemLanguage);
    }
}
