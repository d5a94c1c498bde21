package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.EnumMap;

/**
 * Packs the end-to-end encrypted track data of a response: the KSN followed by the encrypted
 * track, one hex string under Parameter.PackedEncryptedTrackData.
 */
public class BaseTrackData {

    public static void addPackEncryptedTrackData(EnumMap<Parameter, Object> responseMap) {
        responseMap.put(Parameter.PackedEncryptedTrackData,
                String.valueOf(responseMap.get(Parameter.KSN)) + responseMap.get(Parameter.EncryptedTrack));
    }
}
