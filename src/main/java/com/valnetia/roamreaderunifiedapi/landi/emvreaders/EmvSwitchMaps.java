/*
 * Builds two lookup tables that turn an enum constant into a fixed case number: each array is
 * indexed by ordinal(), and slot k holds the number given to the constant whose ordinal is k.
 * ResponseType gets numbers 1 to 8 and Command gets 1 to 55, each used once per array. Every
 * assignment sits in its own try, so a constant missing from the enum at runtime raises
 * NoSuchFieldError for that entry alone and the rest are still filled. Slots never assigned keep
 * Java's int default of 0, which no entry uses.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;

public class EmvSwitchMaps {
  /**
   * Sized from values() so every ordinal of the enum is a valid index; the array is all zeros
   * until the static block below fills it.
   */
  public static final int[] $SwitchMap$com$roam$roamreaderunifiedapi$constants$ResponseType = new int[ResponseType.values().length];
  /**
   * Left unassigned here; as a static final it must be assigned exactly once in the static block,
   * which happens only after the ResponseType table is filled.
   */
  public static final int[] $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command;

  static {
    // Each try covers a single assignment, and the catch body is empty, so a skipped entry leaves
    // no log or other trace.
    try {
      // Example: if CONTACTLESS_ONLINE_DOL had ordinal 3, slot 3 would hold 1; reordering the enum
      // would move the slot but keep the number 1.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$ResponseType[ResponseType.CONTACTLESS_ONLINE_DOL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      // Numbers follow this listing order, not the ordinal, so CONTACTLESS_RESPONSE_DOL maps to 2
      // whatever its position in the enum.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$ResponseType[ResponseType.CONTACTLESS_RESPONSE_DOL.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$ResponseType[ResponseType.CONTACT_ONLINE_DOL.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$ResponseType[ResponseType.CONTACT_RESPONSE_DOL.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$ResponseType[ResponseType.CONTACT_QUICK_CHIP_RESPONSE_DOL.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$ResponseType[ResponseType.MAGNETIC_CARD_DATA.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      // LIST_OF_AIDS and CONTACT_AMOUNT_DOL close the ResponseType range at 7 and 8; a new entry
      // needs a number not already used in this array.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$ResponseType[ResponseType.LIST_OF_AIDS.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$ResponseType[ResponseType.CONTACT_AMOUNT_DOL.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    // Allocated inside the static block because the field has no initializer; this must come
    // before any Command slot is written below, or those writes would hit a null array.
    $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command = new int[Command.values().length];
    try {
      // EMVStartTransaction through EMVResumeTransaction take numbers 1 to 6 in this order, fixed
      // here rather than taken from ordinal(), so each number names the same command on any
      // runtime.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EMVStartTransaction.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EMVTransactionData.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EMVCompleteTransaction.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EMVTransactionStop.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EMVFinalApplicationSelection.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EMVResumeTransaction.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      // SubmitAIDsWithTLVDataList gets 7 while SubmitAIDsList gets 22: closeness of names says
      // nothing about closeness of numbers.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.SubmitAIDsWithTLVDataList.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.SubmitContactlessAIDsList.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.WaitForMagneticCardSwipe.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      // If the loaded Command enum lacked RawCommand, the catch would skip this line and no slot
      // would hold 10, while ReadVersion below still gets 11.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.RawCommand.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ReadVersion.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ReadKeyMappingInfo.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ReadCertificateFilesVersion.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EncryptedDataStatus.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ReadCapabilities.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.RetrieveKSN.ordinal()] = 16;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.CollectKeyedCardData.ordinal()] = 17;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.KeyPadControl.ordinal()] = 18;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.BatteryInfo.ordinal()] = 19;
    } catch (NoSuchFieldError e) {}
    try {
      // BatteryInfoWithChargingStatus has its own number, 20, distinct from BatteryInfo's 19, so
      // the table keeps the two apart.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.BatteryInfoWithChargingStatus.ordinal()] = 20;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.DeviceStatistics.ordinal()] = 21;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.SubmitAIDsList.ordinal()] = 22;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EnableRkiMode.ordinal()] = 23;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.GetFirmwareChecksumInfo.ordinal()] = 24;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.GetFirmwareVersion.ordinal()] = 25;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.CollectZipCode.ordinal()] = 26;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.CollectTipAmount.ordinal()] = 27;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.CaptureKeyPress.ordinal()] = 28;
    } catch (NoSuchFieldError e) {}
    try {
      // ReadVersionExt (29) is numbered apart from ReadVersion (11); each Command constant listed
      // here has exactly one number.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ReadVersionExt.ordinal()] = 29;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.CardInsertionStatus.ordinal()] = 30;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.CardPresenceInRFFieldStatus.ordinal()] = 31;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.DisplayControl.ordinal()] = 32;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.DisplayText.ordinal()] = 33;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.GenerateBeep.ordinal()] = 34;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ClearAIDsList.ordinal()] = 35;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ClearPublicKeys.ordinal()] = 36;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.SubmitPublicKey.ordinal()] = 37;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureUserInterfaceOptions.ordinal()] = 38;
    } catch (NoSuchFieldError e) {}
    try {
      // The five Configure DOL data commands take the consecutive numbers 39 to 43.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureAmountDOLData.ordinal()] = 39;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureResponseDOLData.ordinal()] = 40;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureOnlineDOLData.ordinal()] = 41;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureContactlessOnlineDOLData.ordinal()] = 42;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureContactlessResponseDOLData.ordinal()] = 43;
    } catch (NoSuchFieldError e) {}
    try {
      // UpdateFirmware (44) and EnableFirmwareUpdateMode (49) are separate entries, as are
      // GetFirmwareVersion (25) and GetFirmwareChecksumInfo (24).
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.UpdateFirmware.ordinal()] = 44;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ResetDevice.ordinal()] = 45;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.LoadSessionKey.ordinal()] = 46;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EnableContactless.ordinal()] = 47;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.DisableContactless.ordinal()] = 48;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EnableFirmwareUpdateMode.ordinal()] = 49;
    } catch (NoSuchFieldError e) {}
    try {
      // EnergySaverModeTime and ShutDownModeTime take 50 and 51; the number only names a case and
      // carries no timing value.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.EnergySaverModeTime.ordinal()] = 50;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ShutDownModeTime.ordinal()] = 51;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.WaitForCardRemoval.ordinal()] = 52;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.TriggerRki.ordinal()] = 53;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.ConfigureBeep.ordinal()] = 54;
    } catch (NoSuchFieldError e) {}
    try {
      // Last and highest number, 55; any Command constant not listed in this block keeps slot
      // value 0.
      $SwitchMap$com$roam$roamreaderunifiedapi$constants$Command[Command.SetApplicationSelectionFlag.ordinal()] = 55;
    } catch (NoSuchFieldError e) {}
  }
}
