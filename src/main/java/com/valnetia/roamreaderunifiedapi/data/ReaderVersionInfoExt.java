package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;

/**
 * The extended version data of a reader, as the text it returns.
 */
public class ReaderVersionInfoExt {
    public final String versionText;

    public ReaderVersionInfoExt(String versionText) {
        this.versionText = versionText;
    }

    public static ReaderVersionInfoExt newInstance(byte[] response) {
        return new ReaderVersionInfoExt(ByteUtils.byteArray2ASCIIString(response).trim());
    }
}
