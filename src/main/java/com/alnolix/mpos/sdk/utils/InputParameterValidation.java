/*
 * Checks arguments before an SDK call goes on, turning a broken precondition into an
 * IllegalArgumentException that carries the caller's message or a default message. The
 * one-argument overloads pass their default text to the two-argument forms.
 */
package com.alnolix.mpos.sdk.utils;

import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

import java.util.List;

/**
 * Argument checks of the public SDK methods; each throws IllegalArgumentException with the given
 * message.
 */
public class InputParameterValidation {

    public static void requiresNonNull(Object value) {
        requiresNonNull(value, "argument cannot be null");
    }

    public static void requiresNonNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void requiresNonEmpty(List<?> values) {
        requiresNonEmpty(values, "list cannot be empty");
    }

    /**
     * The list itself must not be null, because isEmpty is called on it directly.
     */
    public static void requiresNonEmpty(List<?> values, String message) {
        if (values.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * The limit is inclusive: a value of 5 passes with limit 5, and 6 fails.
     */
    public static void requiresLessThanOrEqualTo(Integer value, int limit, String message) {
        if (value > limit) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Each requested type must appear in supported. An empty types list always passes, and
     * repeated entries do not matter: [A, A] passes against [A, B].
     */
    public static void requiresSupportedDeviceTypes(List<DeviceType> types, List<DeviceType> supported, String message) {
        if (!supported.containsAll(types)) {
            throw new IllegalArgumentException(message);
        }
    }
}
