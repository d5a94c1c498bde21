/*
 * Holds lookup tables that turn an enum constant into a small case number. Each array is indexed
 * by a constant's ordinal(), and the listed constants get 1, 2, 3 and so on in the order they are
 * written. Every constant that is not listed keeps the default 0. The tables are filled once in
 * the static initializer, when the class is first used.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.ApplicationSelectionOption;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareComponentType;

// Ordinal lookup tables for switches over ApplicationSelectionOption, FirmwareComponentType and Command.
public class SwitchMapHolder {
    /**
     * Sized from ApplicationSelectionOption.values().length, so every ordinal of that enum is a
     * valid index; External maps to 1 and PinPad to 2.
     */
    public static final int[] $SwitchMap$com$roam$roamreaderunifiedapi$constants$ApplicationSelectionOption = new int[ApplicationSelectionOption.values().length];
    public static final int[] $SwitchMap$com$roam$roamreaderunifiedapi$constants$FirmwareComponentType;
    public static final int[] $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command;

    static {
        // Each assignment has its own try block, so if one constant cannot be resolved at run time
        // (NoSuchFieldError), only its entry stays 0 and the other entries are still filled.
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$ApplicationSelectionOption[ApplicationSelectionOption.External.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$ApplicationSelectionOption[ApplicationSelectionOption.PinPad.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        // The FirmwareComponentType table is created here, not at its declaration, and maps
        // Overall to 1, StaticSoftware to 2 and DynamicConfiguration to 3.
        $SwitchMap$com$roam$roamreaderunifiedapi$constants$FirmwareComponentType = new int[FirmwareComponentType.values().length];
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$FirmwareComponentType[FirmwareComponentType.Overall.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$FirmwareComponentType[FirmwareComponentType.StaticSoftware.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$FirmwareComponentType[FirmwareComponentType.DynamicConfiguration.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // The Command table covers the whole Command enum but gives a non-zero value only to the
        // ten commands below, from ConfigureAmountDOLData as 1 to CollectTipAmount as 10; every
        // other command reads back as 0.
        $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command = new int[Command.values().length];
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureAmountDOLData.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureOnlineDOLData.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureResponseDOLData.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureContactlessResponseDOLData.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureContactlessOnlineDOLData.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EMVStartTransaction.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EMVTransactionData.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EMVCompleteTransaction.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.CollectZipCode.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.CollectTipAmount.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
