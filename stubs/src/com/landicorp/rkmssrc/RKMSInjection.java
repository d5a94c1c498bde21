/*
 * Stand-in for the Landi remote key injection library (com.landicorp.rkmssrc), which is not served.
 * There is no key injection host here, so every injection fails with 0x05.
 */
package com.landicorp.rkmssrc;

import com.landicorp.emv.comm.api.CommunicationManagerBase;

public class RKMSInjection {

    public Byte InjectionJob(CommunicationManagerBase manager, String keyName, Object unused) {
        return 0x05;
    }
}
