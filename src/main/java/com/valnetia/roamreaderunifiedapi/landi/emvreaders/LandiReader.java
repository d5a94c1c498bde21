/*
 * Drives a card reader through the inherited landiCommunicationManager and implements the shared
 * device, configuration and transaction API on top of it. Each public request builds a command
 * string with LandiCommandHelper and executes it with a timeout of mTimeout seconds. It passes a
 * fresh CardReaderCallback, which parses the reply with LandiResponseParser and posts one response
 * map to the caller's handler. EMV and swipe replies that lack a KSN trigger a chained
 * EncryptedDataStatus command, whose callback merges the first reply into its result. Connection
 * events go through LandiConnectionCallback and HeadsetPlugReceiver, which reopen an audio jack
 * device on plug-in and notify status and release handlers. The instance fields hold shared state
 * between calls: cached version and capability maps, DOL lists, pending AID batches, the deferred
 * application selection and the cancel flags.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.valnetia.roamreaderunifiedapi.BaseDeviceManager;
import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.callback.TurnOnDeviceCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.ApplicationSelectionOption;
import com.valnetia.roamreaderunifiedapi.constants.CardType;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareChecksumType;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareComponentType;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.BaseTrackData;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.data.EncryptedDataStatusResponse;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfoExt;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiDeviceStatus;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors.AJConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;
import com.valnetia.roamreaderunifiedapi.utils.HexUtils;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;
import com.valnetia.roamreaderunifiedapi.utils.ValidParameters;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the capability methods declared at the end. supportsNFC and supportsRKI gate
 * commands here: when either returns false, the matching requests answer with a not-supported
 * error and never reach the reader.
 */
public abstract class LandiReader extends BaseDeviceManager implements
		ConfigurationManager, TransactionManager {

	/**
	 * Only instance of the plug receiver. As an inner-class instance it reads and writes this
	 * reader's headsetPluggedIn flag and can reopen this reader's device.
	 */
	public final HeadsetPlugReceiver mHeadsetPlugStateReceiver = new HeadsetPlugReceiver();

	/**
	 * Reacts only to headset-plug broadcasts and switches on their "state" extra. 0 marks the jack
	 * unplugged. 1 marks it plugged and, if the reader is initialized, reopens an audio jack
	 * device.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// A missing extra defaults to -1. That value, like any other besides 0 and 1,
				// matches no case and leaves headsetPluggedIn unchanged.
				switch (intent.getIntExtra("state", -1)) {
				case 0:
					LogUtils.write(LOG_TAG, "Headset is unplugged");
					headsetPluggedIn = false;
					break;
				case 1:
					LogUtils.write(LOG_TAG, "Headset is plugged");
					headsetPluggedIn = true;
					// The new device is activated before opening, so
					// getActivatedDeviceCommunicationType reports AudioJack during the open. The
					// calibration parameters from the last three-argument initialize are reused;
					// they are null if none were given or after release. Results go to the shared
					// landiConnectionCallback, and from there to the registered status handler.
					if(isInitialized()){
						Device device = Device.newAudioJackDeviceInstance(getType());
						activateDevice(device);
						DeviceConnectionInfo info = new DeviceConnectionInfo(device, calibrationParams);
						openDevice(info, new AJConnectionBehavior(), landiConnectionCallback);
					}
					break;
				}
			}
		}
	}

	/**
	 * One instance per executed command. It turns the transport's outcome into an EnumMap response
	 * and clears responseHandler after posting, so each execution posts at most one final
	 * response. For EMV and swipe commands it may instead chain an EncryptedDataStatus command.
	 * That command gets its own callback, which carries the original command and the map built so
	 * far.
	 */
	public class CardReaderCallback implements CommandCallback {
		
		/**
		 * incomingCommand is the command an EncryptedDataStatus request answers for, and
		 * extraParameters is that command's partial response map. Both are non-null only when
		 * built by sendEncryptedDataStatusCommand.
		 */
		public CardReaderCallback(Command incomingCommand, EnumMap<Parameter, Object> extraParameters, DeviceResponseHandler handler) {
			responseHandler = handler;
			command = incomingCommand;
			extraParams = extraParameters;
		}

		/**
		 * Ordinary commands: no original command and no carried map.
		 */
		public CardReaderCallback(DeviceResponseHandler handler) {
			this(null, null, handler);
		}

		/**
		 * Reported as Parameter.Command in an EncryptedDataStatus result. The caller therefore
		 * sees, for example, EMVStartTransaction rather than the internal status command. It is
		 * null for ordinary commands.
		 */
		public final Command command;

		/**
		 * Parameters of the response that triggered an encrypted data status
		 * command. They are merged into the encrypted data status response.
		 */
		public EnumMap<Parameter, Object> extraParams = null;

		/**
		 * The responseHandler instance stores the {@link DeviceResponseHandler}
		 * instance of the initiator of the command.
		 * 
		 * It is set to null once callback is posted. This is to make sure
		 * callback is posted only once during a command execution cycle.
		 */
		public DeviceResponseHandler responseHandler = null;

		@Override
		public void onCommandSent(Command command, String message) {
			LogUtils.write(LOG_TAG, "LandiCommandCallback::onCaseSent::Command::"
					+ command.toString() + "::message::" + message);
			if (responseHandler != null) {
				switch (command) {
				case EMVStartTransaction:
					postProgressOnUiThread(responseHandler, ProgressMessage.PleaseInsertCard,
							" Command " + command.toString()
									+ " sent. Please Insert Card after beep.");
					break;
				case EMVTransactionStop:
					postProgressOnUiThread(responseHandler, ProgressMessage.PleaseRemoveCard,
							" Command " + command.toString()
									+ " sent. Please remove Card after beep.");
					break;
				case EMVFinalApplicationSelection:
					// While the reader-driven final selection on RP350x is pending, the
					// CommandSent progress is suppressed. The caller never issued this command, so
					// it should not see it announced.
					if(!applicationSelectionPending){
						postProgressOnUiThread(responseHandler, ProgressMessage.CommandSent, " Command "
								+ command.toString() + " sent. Waiting for response.");
					}
					break;
				case WaitForMagneticCardSwipe:
					postProgressOnUiThread(responseHandler, ProgressMessage.WaitingforCardSwipe, " Command "
								+ command.toString() + " sent. Please swipe the card.");
					break;
				default:
					postProgressOnUiThread(responseHandler, ProgressMessage.CommandSent, " Command "
							+ command.toString() + " sent. Waiting for response.");
					break;
				}
			}
		}

		@Override
		public void onProgress(Command command, ProgressMessage progressMessage,
				String message) {
			if(ProgressMessage.SwipeDetected == progressMessage || ProgressMessage.CardInserted == progressMessage || ProgressMessage.TapDetected == progressMessage){
				canCallCancelWait = false;
			}
			LogUtils.write(LOG_TAG, "LandiCommandCallback::onProgress::Command::"
					+ command.toString() + "::message::" + message);
			postProgressOnUiThread(responseHandler, progressMessage, message);
		}

		@Override
		public void onCommandTimeout(Command command, String message) {
			LogUtils.write(LOG_TAG,
					"LandiCommandCallback::onCaseTimeout::Command::"
							+ command.toString() + "::message::" + message);
			canCallCancelWait = false;
			EnumMap<Parameter, Object> responseMap = new EnumMap<Parameter, Object>(
					Parameter.class);
			responseMap.put(Parameter.Command, command);
			responseMap.put(Parameter.ResponseCode, ResponseCode.Error);
			responseMap.put(Parameter.ErrorCode,
					ErrorCode.ReaderTimeout);
			postResponseOnUiThread(responseHandler, responseMap);
			responseHandler = null;
		}

		@Override
		public void onError(Command command, ErrorCode errorCode,
				String message, byte[] response) {
			if (cancelRequested
					&& errorCode == ErrorCode.CommandCancelFailedUponReceiptOfACancelWaitCommand) {
				cancelRequested = false;
				LogUtils.write(LOG_TAG, "Ignoring cancelWait error::" + errorCode);
				return;
			}
			if (LogUtils.loggingEnabled) {
				if (response != null && response.length > 0) {
					LogUtils.write(LOG_TAG,
							"LandiCommandCallback::onError::Command::"
									+ command.toString() + "::errorCode::"
									+ errorCode + "::message::" + message
									+ "::response::"
									+ ByteUtils.byteArray2HexString(response));
				} else {
					LogUtils.write(LOG_TAG,
							"LandiCommandCallback::onError::Command::"
									+ command.toString() + "::errorCode::"
									+ errorCode + "::message::" + message);
				}
			}
			canCallCancelWait = false;
			EnumMap<Parameter, Object> responseMap = new EnumMap<Parameter, Object>(
					Parameter.class);
			// A failed EncryptedDataStatus reports the carried map under the original command.
			// That map keeps whatever ResponseCode and ErrorCode it already had, so an earlier
			// success stays a success and the status failure adds nothing. Without a carried map
			// the response stays empty.
			if (Command.EncryptedDataStatus == command && extraParams != null) {
				responseMap.put(Parameter.Command, this.command);
				responseMap.putAll(extraParams);
			}
			// Any other command gets the standard error triple of command, Error and the
			// transport's error code.
			if (Command.EncryptedDataStatus != command) {
				responseMap.put(Parameter.Command, command);
				responseMap.put(Parameter.ResponseCode, ResponseCode.Error);
				responseMap.put(Parameter.ErrorCode, errorCode);
			}

			// On a lost connection the error is posted first, then the device is closed, which
			// ends in LandiConnectionCallback.onClose. Over Bluetooth the close happens only when
			// the message mentions the Bluetooth channel; other Bluetooth disconnect messages
			// return right after posting.
			if (ErrorCode.CardReaderNotConnected == errorCode) {
				postResponseOnUiThread(responseHandler, responseMap);
				responseHandler = null;
				if (getActivatedDeviceCommunicationType() == CommunicationType.Bluetooth) {
					if (!message.contains("Bluetooth channel")) {
						return;
					}
				}

				closeDevice(message);
			} else {
				switch (command) {
				case EMVStartTransaction:
				case EMVTransactionData:
				case EMVCompleteTransaction:
				case EMVFinalApplicationSelection:
				case EMVResumeTransaction:
					// An EMV error reply may still carry data. It is parsed into the map, and a
					// parse exception is only logged, so the error still reaches
					// routeErrorResponse.
					try {
						responseMap.putAll(LandiResponseParser
								.parseEMVCommandResponse(command,
										amountDOL, responseDOL,
										onlineDOL,
										contactlessResponseDOL,
										contactlessOnlineDOL,
										response));
					} catch (Exception e) {
						LogUtils.write(LOG_TAG, e);
					}
					routeErrorResponse(responseMap, errorCode, message, command);
					break;
				// The swipe error reply is parsed for track data. Unlike the EMV case, this parse
				// is not guarded by a try block.
				case WaitForMagneticCardSwipe:
					responseMap.put(Parameter.ResponseType,
							ResponseType.MAGNETIC_CARD_DATA);
					responseMap.putAll(LandiResponseParser
							.parseReadMagneticCardDataCommandResponse(response));
					routeErrorResponse(responseMap, errorCode, message, command);
					break;
				// The raw hex of the reply is followed by the error code's value. For example,
				// reply bytes 01 02 give "0102" plus errorCode.getValue(). Both raw keys are added
				// only when the reply is non-empty.
				case RawCommand:
					if (response != null && response.length > 0) {
						responseMap.put(Parameter.RawResponse,
								ByteUtils.byteArray2HexString(response));
						responseMap.put(
								Parameter.RawResponseWithResponseCode,
								ByteUtils.byteArray2HexString(response)
										+ errorCode.getValue());
					}
					postResponseOnUiThread(responseHandler, responseMap);
					responseHandler = null;
					break;
				case EnableRkiMode:
					postResponseOnUiThread(responseHandler,
							responseMap);
					responseHandler = null;
					break;
				case CollectTipAmount:
					// An error value of exactly 0xFFFF is reported as TipEntryAborted instead of
					// the transport's code. Any other value passes through unchanged.
					if (errorCode.getErrorCodeValue() == 0xFFFF) {
						responseMap.put(Parameter.ErrorCode,
								ErrorCode.TipEntryAborted);
					}
					postResponseOnUiThread(responseHandler,
							responseMap);

					responseHandler = null;
					break;
				default:
					postResponseOnUiThread(responseHandler,
							responseMap);
					responseHandler = null;
					break;
				}
			}
		}

		/**
		 * This method is called upon receiving a successful response
		 * 
		 * @param command
		 *            the command that is being responded for
		 * @param response
		 *            the response byte array
		 */
		@Override
		public void onSuccess(Command command, byte[] response) {
			if (LogUtils.loggingEnabled) {
				if (response != null && response.length > 0) {
					LogUtils.write(LOG_TAG,
							"LandiCommandCallback::onSuccess::Command::"
									+ command.toString() + "::message::"
									+ ByteUtils.byteArray2HexString(response));
				} else {
					LogUtils.write(LOG_TAG,
							"LandiCommandCallback::onSuccess::Command::"
									+ command.toString());
				}
			}
			canCallCancelWait = false;
			EnumMap<Parameter, Object> responseMap = new EnumMap<Parameter, Object>(
					Parameter.class);

			responseMap.put(Parameter.Command, command);
			responseMap.put(Parameter.ResponseCode, ResponseCode.Success);
			switch (command) {
			// A swipe always chains EncryptedDataStatus, even after a successful read. The final
			// response comes from that second callback, with Command set back to
			// WaitForMagneticCardSwipe and the track data merged in.
			case WaitForMagneticCardSwipe:
				responseMap.put(Parameter.ResponseType,
						ResponseType.MAGNETIC_CARD_DATA);
				responseMap.putAll(LandiResponseParser
						.parseReadMagneticCardDataCommandResponse(response));

				postProgressOnUiThread(responseHandler, ProgressMessage.SwipeDetected,
						"Card swipe detected. Sending encrypted data "
								+ "status command...");
				sendEncryptedDataStatusCommand(command, responseMap,
						responseHandler);
				break;

			case ReadVersion:

				// The parsed version is cached so readVersion can answer later without the reader.
				// The cache is dropped again and UnknownError is posted if the reply is shorter
				// than 190 bytes, lacks ReaderVersionInfo, or has an empty hardware type.
				cachedVersionMap = LandiResponseParser
						.parseReaderVersion(response);
				
				ReaderVersionInfo readerVersionInfo = (ReaderVersionInfo) cachedVersionMap
						.get(Parameter.ReaderVersionInfo);
				
				if (response.length < 190 || readerVersionInfo == null
						|| TextUtils.isEmpty(readerVersionInfo.getHardwareType())) {
					cachedVersionMap = null;
					postResponseOnUiThread(responseHandler, createErrorResponseMap(Command.ReadVersion, ErrorCode.UnknownError));
					responseHandler = null;
				} else {
					responseMap.putAll(cachedVersionMap);
					postResponseOnUiThread(responseHandler,
							responseMap);
					responseHandler = null;
				}
				break;
			case ReadKeyMappingInfo:
				responseMap.putAll(LandiResponseParser
						.parseKeyMappingInfo(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;

			case ReadCertificateFilesVersion:
				responseMap.putAll(LandiResponseParser
						.parseCertificateFilesVersion(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;

				break;
			// On success, "9000" is appended to the reply hex in RawResponseWithResponseCode. For
			// example, bytes AB CD give "ABCD9000". This mirrors the error path, which appends the
			// error code's value instead.
			case RawCommand:
				if (response != null && response.length > 0) {
					responseMap.put(Parameter.RawResponse,
							ByteUtils.byteArray2HexString(response));
					responseMap.put(Parameter.RawResponseWithResponseCode,
							ByteUtils.byteArray2HexString(response) + "9000");
				}
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;
			case EnableRkiMode:
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;
			case GetFirmwareChecksumInfo:
				responseMap.put(Parameter.FirmwareChecksum, 
						ByteUtils.byteArray2ASCIIString(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;
			case GetFirmwareVersion:
				responseMap.putAll(LandiResponseParser
						.parseFirmwareVersion(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;
			case CollectZipCode:
				responseMap.put(Parameter.ZipCode,
						ByteUtils.byteArray2ASCIIString(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;
			case CollectTipAmount:
				responseMap.put(Parameter.TipAmount,
						ByteUtils.byteArray2ASCIIString(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;

				break;
			case CaptureKeyPress:
				responseMap.putAll(LandiResponseParser
						.parseKeyPressedCaptured(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;

			case CollectKeyedCardData:
				responseMap.putAll(LandiResponseParser
						.parseKeyedCardDataReturned(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;

			case DeviceStatistics:
				responseMap.putAll(LandiResponseParser
						.parseDeviceStatistics(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;

			case RetrieveKSN:
				responseMap.put(Parameter.KSN,
						ByteUtils.byteArray2HexString(response));
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;

			// Merges the carried map with the parsed KSN and encrypted track and reports the
			// result under the original command. The stored encryptedDataStatusResponse is shared
			// with later callbacks, so further EMV replies in the same transaction reuse the KSN
			// without another round trip.
			case EncryptedDataStatus:
				responseMap.put(Parameter.Command, this.command);
				if (extraParams != null) {
					responseMap.putAll(extraParams);
				}
				responseMap.putAll(LandiResponseParser
						.parseEncryptedDataStatusCommandResponse(response));
				encryptedDataStatusResponse = buildEncryptedDataStatus(responseMap);
				if (encryptedDataStatusResponse.isRoamE2E()) {
					BaseTrackData.addPackEncryptedTrackData(responseMap);
				}
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;

			// Capabilities are cached like the version. The reply must be at least 31 bytes and
			// must yield both InterfaceDeviceSerialNumber and TerminalCapabilities; otherwise the
			// cache is cleared and UnknownError is posted.
			case ReadCapabilities:
				cachedCapabilitiesMap = LandiResponseParser
						.parseReaderCapabilities(getType(), response);

				if (response.length < 31
						|| !cachedCapabilitiesMap
								.containsKey(Parameter.InterfaceDeviceSerialNumber)
						|| !cachedCapabilitiesMap
								.containsKey(Parameter.TerminalCapabilities)) {
					cachedCapabilitiesMap = null;
					postResponseOnUiThread(responseHandler, createErrorResponseMap(Command.ReadCapabilities, ErrorCode.UnknownError));
					responseHandler = null;
				} else {
					responseMap.putAll(cachedCapabilitiesMap);
					postResponseOnUiThread(responseHandler,
							responseMap);
					responseHandler = null;
				}
				break;

			// AIDs go out in batches of at most five. Each successful batch sends the next one
			// with the same command and handler, so the caller gets a single response once
			// pendingAids is empty. An error on any batch is posted through onError and stops the
			// chain; the remaining AIDs stay in pendingAids until the next submit call replaces
			// them.
			case SubmitAIDsList:
			case SubmitContactlessAIDsList:
			case SubmitAIDsWithTLVDataList:
				if (hasPendingAids()) {
					submitAidBatch(command, responseHandler);
				} else {
					postResponseOnUiThread(responseHandler,
							responseMap);
					responseHandler = null;
				}
				break;
			// The reply is parsed with the current DOL lists, then dispatched on the ResponseType
			// that the parser set. Without a ResponseType, the map is posted as it stands.
			case EMVStartTransaction:
			case EMVFinalApplicationSelection:
				responseMap.putAll(LandiResponseParser
						.parseEMVCommandResponse(command,
								 amountDOL, responseDOL,
								onlineDOL,
								contactlessResponseDOL,
								contactlessOnlineDOL,
								response));
				if (responseMap.containsKey(Parameter.ResponseType)) {
					ResponseType type = (ResponseType) responseMap
							.get(Parameter.ResponseType);
					switch (type) {
					// Contact DOL replies go through routeMapResponse, which attaches KSN data
					// from the reply, from the cached status, or from a chained
					// EncryptedDataStatus.
					case CONTACT_ONLINE_DOL:
					case CONTACT_RESPONSE_DOL:
					case CONTACT_QUICK_CHIP_RESPONSE_DOL:
							routeMapResponse(command, responseMap);
						break;
					// A contactless DOL reply first posts a TapDetected progress. That progress
					// goes straight to the UI and does not pass through onProgress, so
					// canCallCancelWait is not touched here.
					case CONTACTLESS_ONLINE_DOL:
					case CONTACTLESS_RESPONSE_DOL:
						 	postProgressOnUiThread(responseHandler, ProgressMessage.TapDetected, null);
							routeMapResponse(command, responseMap);
						break;
					case MAGNETIC_CARD_DATA:
						postProgressOnUiThread(responseHandler, ProgressMessage.SwipeDetected,
								"Card swipe detected. Sending encrypted data "
										+ "status command...");
						routeMapResponse(command, responseMap);
						break;

					// On RP350x, when any listed AID matches KNOWN_AIDS, the reader layer selects
					// it itself. It sets applicationSelectionPending and sends
					// EMVFinalApplicationSelection with the same handler, so the caller never sees
					// the list. Other device types, or lists with no match, receive the list as
					// the response.
					case LIST_OF_AIDS:
						String knownAid = findKnownAid((List<ApplicationIdentifier>)responseMap.get(Parameter.ListOfApplicationIdentifiers));
						if(getType() == DeviceType.RP350x && knownAid != null){
							applicationSelectionPending = true;
							Map<Parameter, Object> command_params = new HashMap<Parameter, Object>();
							command_params.put(Parameter.Command, Command.EMVFinalApplicationSelection);
							command_params.put(Parameter.ApplicationIdentifier, knownAid);
							sendCommand(command_params, responseHandler);
						} else {
							postResponseOnUiThread(responseHandler, responseMap);
							responseHandler = null;
						}
						break;
					// Only RP350x gets the extra handling below. Every device type ends by posting
					// the map and consuming the handler.
					case CONTACT_AMOUNT_DOL:
						if(getType() == DeviceType.RP350x){
							switch(command){
							case EMVStartTransaction:
								if(responseMap.containsKey(Parameter.ApplicationIdentifier) && responseMap.containsKey(Parameter.ApplicationLabel) && responseMap.containsKey(Parameter.ApplicationPriorityIndicator)){
									// With bit 0x80 of the priority indicator set and an unknown AID,
									// report the AID as a selection list and keep the response for the final selection
									byte[] apiBytes = HexUtils.convertHexToByteArray(responseMap.get(Parameter.ApplicationPriorityIndicator).toString());
									List<ApplicationIdentifier> tempAids = new ArrayList<ApplicationIdentifier>();
									tempAids.add(new ApplicationIdentifier(
											responseMap.get(Parameter.ApplicationIdentifier).toString(), 
												responseMap.get(Parameter.ApplicationPriorityIndicator).toString(), 
												responseMap.get(Parameter.ApplicationLabel).toString()));
									// The selection is deferred when bit 0x80 of the first
									// priority-indicator byte is set and the AID is not known. For
									// example, indicator "81" gives 0x81 & 0x80 = 0x80, so the
									// caller receives a one-entry LIST_OF_AIDS. With "01" the
									// amount DOL is posted as parsed.
									if(((apiBytes[0] & 0x80) > 0) && findKnownAid(tempAids) == null){
										// The AID and the raw reply are kept so a later
										// sendCommand selecting this same AID can replay the reply
										// locally, without contacting the reader.
										selectedAid = responseMap.get(Parameter.ApplicationIdentifier).toString();
										selectionResponse = response;
										responseMap.clear();
										responseMap.put(Parameter.Command, Command.EMVStartTransaction);
										responseMap.put(Parameter.ResponseCode, ResponseCode.Success);
										responseMap.put(Parameter.ResponseType, ResponseType.LIST_OF_AIDS);
										responseMap.put(Parameter.CardType, CardType.ContactEMV);
										responseMap.put(Parameter.ListOfApplicationIdentifiers, tempAids);
										// The progress goes through this callback's own
										// onProgress, so it is logged and posted to the same
										// handler before the list response.
										onProgress(Command.EMVStartTransaction, ProgressMessage.ApplicationSelectionStarted, "C001");
									}
								}
								break;
							case EMVFinalApplicationSelection:
								// When the final selection was sent automatically, the amount DOL
								// reply is labelled EMVStartTransaction, the command the caller
								// actually issued. The pending flag is then reset.
								if(applicationSelectionPending){
									responseMap.put(Parameter.Command, Command.EMVStartTransaction);
									applicationSelectionPending = false;
								}
								break;
							default:
								break;
							}
						}
						postResponseOnUiThread(responseHandler, responseMap);
						responseHandler = null;
						break;
					default:
						postResponseOnUiThread(responseHandler,
								responseMap);
						responseHandler = null;
						break;
					}
				} else {
					postResponseOnUiThread(responseHandler,
							responseMap);
					responseHandler = null;
				}
				break;
			// These commands always go through routeMapResponse, so their results also carry KSN
			// data.
			case EMVTransactionData:
			case EMVCompleteTransaction:
			case EMVResumeTransaction:
				responseMap.putAll(LandiResponseParser
						.parseEMVCommandResponse(command,
								 amountDOL, responseDOL,
								onlineDOL,
								contactlessResponseDOL,
								contactlessOnlineDOL,
								response));
				routeMapResponse(command, responseMap);
				break;
			case ReadVersionExt:
				ReaderVersionInfoExt readerVersionInfoExt = ReaderVersionInfoExt
						.newInstance(response);
				responseMap.put(Parameter.ReaderVersionInfoExt,
						readerVersionInfoExt);
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;
			// BatteryInfo falls through into the charging-status branch, which overwrites
			// BatteryLevel. For example, a value of 0x40 gives level 64 and IsDeviceCharging
			// false. A value of 0xFF gives IsDeviceCharging true and level -1.
			case BatteryInfo:
				responseMap.put(Parameter.BatteryLevel,
						HexUtils.byteArrayToInt(response));
			case BatteryInfoWithChargingStatus:
				int val = HexUtils.byteArrayToInt(response);
				if(val == 0xFF){
					responseMap.put(Parameter.IsDeviceCharging, true);
					responseMap.put(Parameter.BatteryLevel, -1);
				} else {
					responseMap.put(Parameter.IsDeviceCharging, false);
					responseMap.put(Parameter.BatteryLevel, val);
				}
				postResponseOnUiThread(responseHandler, responseMap);
				responseHandler = null;
				break;
			case CardInsertionStatus:
				responseMap.put(
						Parameter.CardInsertionStatus,
						LandiResponseParser.parseCardInsertionStatus(response));
				postResponseOnUiThread(responseHandler, responseMap);
				responseHandler = null;
				break;
			case CardPresenceInRFFieldStatus:
				responseMap.put(
						Parameter.IsCardPresentInRFField,
						LandiResponseParser.parseCardPresenceInRFFieldStatus(response));
				postResponseOnUiThread(responseHandler, responseMap);
				responseHandler = null;
				break;
			case KeyPadControl:
				// An empty reply is turned into an Error with PIN_BY_PASS even though the
				// transport reported success. Otherwise the reply hex is parsed by the keypad PIN
				// type. Any other type, or a null keypad control, leaves only the command and
				// Success in the map.
				if(response == null || response.length == 0){
					responseMap.put(Parameter.ResponseCode, ResponseCode.Error);
					responseMap.put(Parameter.ErrorCode, ErrorCode.PIN_BY_PASS);
				} else {
				if((getKeypadControl() != null) && getKeypadControl().getPinType() == KeyPadControl.PIN_TYPE.TDES_BLOCK_PIN){
					responseMap.putAll(LandiResponseParser
							.parseTDESBlockPINKeypadControlResponse(ByteUtils.byteArray2HexString(response)));
				}
				if((getKeypadControl() != null) && getKeypadControl().getPinType() == KeyPadControl.PIN_TYPE.MASTER_SESSION_PIN){
					responseMap.putAll(LandiResponseParser
							.parseMasterSessionPINKeypadControlResponse(ByteUtils.byteArray2HexString(response)));
				}
				}
				postResponseOnUiThread(responseHandler, responseMap);
				responseHandler = null;
				break;
			default:
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
				break;
			}

		}

		/**
		 * Attaches KSN data in one of three ways. If the map already holds a KSN, the status is
		 * rebuilt from it and the map is posted. If an earlier status is cached, its KSN is copied
		 * in, plus the encrypted track for Roam E2E. Otherwise EncryptedDataStatus is chained. The
		 * cache is reset by EMVStartTransaction in sendCommand and by release.
		 */
		private void routeMapResponse(Command command,
				EnumMap<Parameter, Object> responseMap) {
			if(containsKsn(responseMap)) {
				encryptedDataStatusResponse = buildEncryptedDataStatus(responseMap);
				if (encryptedDataStatusResponse.isRoamE2E()) {
					BaseTrackData.addPackEncryptedTrackData(responseMap);
				}
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
			} else if(encryptedDataStatusResponse != null) {
				responseMap.put(Parameter.KSN, encryptedDataStatusResponse
						.getKSN());
				if (encryptedDataStatusResponse.isRoamE2E()) {
					responseMap.put(Parameter.EncryptedTrack, 
							encryptedDataStatusResponse.getEncryptedTrack());
					BaseTrackData.addPackEncryptedTrackData(responseMap);
				}
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
			} else {
				sendEncryptedDataStatusCommand(command, responseMap,
						responseHandler);
			}
		}

		/**
		 * Errors caused by an accepted cancelWait are posted directly. Every other EMV or swipe
		 * error still chains EncryptedDataStatus, so that error reaches the caller through the
		 * second callback, which carries this map.
		 */
		private void routeErrorResponse(
				EnumMap<Parameter, Object> responseMap, ErrorCode errorCode,
				String message, Command command) {
			if (errorCode == ErrorCode.CommandCancelledUponReceiptOfACancelWaitCommand) {
				postResponseOnUiThread(responseHandler,
						responseMap);
				responseHandler = null;
			} else {
				sendEncryptedDataStatusCommand(command, responseMap,
						responseHandler);
			}

		}

		@Override
		public void onSuspended(Command command) {
			EnumMap<Parameter, Object> responseMap = new EnumMap<Parameter, Object>(
					Parameter.class);

			responseMap.put(Parameter.Command, command);
			responseMap.put(Parameter.ResponseCode, ResponseCode.Suspended);
			postResponseOnUiThread(responseHandler, responseMap);
			responseHandler = null;
		}

	}

	/**
	 * Used only by turnOnDeviceViaAudioJack. postTurnOnDeviceStatus clears turnOnDeviceCallback
	 * after the first report, so later events on this connection are logged and dropped.
	 */
	public class TurnOnDeviceConnectionCallback implements ConnectionCallback {
		
		@Override
		public void onOpenSuccess() {
			postTurnOnDeviceStatusOnUiThread(true, true, null);
			LogUtils.write(LOG_TAG, "TurnOnDeviceLandiConnectionCallback::onOpenSuccess");
		}

		@Override
		public void onOpenError(LandiDeviceStatus status) {
			String message = status.toString();
			// The reported text comes from the manager's current device status. The status passed
			// in is only logged.
			postTurnOnDeviceStatusOnUiThread(true, false,
					landiCommunicationManager.getDeviceStatus().toString());
			LogUtils.write(LOG_TAG, "TurnOnDeviceLandiConnectionCallback::onOpenError::message" + message);
		}

		@Override
		public void onClose(String message) {
			LogUtils.write(LOG_TAG, "TurnOnDeviceLandiConnectionCallback::onClose::message::" + message);
			postTurnOnDeviceStatusOnUiThread(true, false, message);
		}

	}

	/**
	 * A single instance is created in the constructor and used for plug-in reopens and for every
	 * closeDevice call. Its open results go to the status handler registered through
	 * registerDeviceStatusHandler.
	 */
	public class LandiConnectionCallback implements ConnectionCallback{
		
		@Override
		public void onOpenSuccess() {
			LogUtils.write(LOG_TAG, "LandiConnectionCallback::onOpenSuccess::" + 
					"Open device in " + getActivatedDeviceCommunicationType() + " success");
			postDeviceStatusOnUiThread(currentDeviceStatusHandler, true, null);
		}

		@Override
		public void onOpenError(LandiDeviceStatus status) {
			String message = status.toString();
			LogUtils.writeError(LOG_TAG, "LandiConnectionCallback::onOpenError::message::" + message);
			postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, message);
		}
		
		@Override
		public void onClose(String message) {
			LogUtils.write(LOG_TAG, "LandiConnectionCallback::onClose::message::" + message);
			LogUtils.write(LOG_TAG, "LandiConnectionCallback::onClose::isHeadsetPluggedIn::" + headsetPluggedIn);
			if(currentDeviceStatusHandler != null){
				postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, headsetPluggedIn?message:null);
				// A close with a non-null message on an audio jack device reinitializes the
				// reader. release closes with null, so a deliberate release never triggers this.
				if(message != null){
					if(getActivatedDeviceCommunicationType() == CommunicationType.AudioJack){
						initialize(context, currentDeviceStatusHandler);
					}
				}
			} else if(savedStatusHandler != null){
				LogUtils.write(LOG_TAG, "posting status on internal release handler");
				postDeviceStatusOnUiThread(savedStatusHandler, false, headsetPluggedIn?message:null);
				savedStatusHandler = null;
			}
			// The release handler is notified after the status post, so its done() comes after the
			// disconnect status.
			if(releaseHandler != null){
					notifyReleaseHandler();
			}
		}
	}

	public static final String LOG_TAG = LandiReader.class.getSimpleName();

	/**
	 * Matched by AID string only, through findKnownAid. A listed AID found here lets RP350x finish
	 * application selection without asking the caller.
	 */
	public static final Set<ApplicationIdentifier> KNOWN_AIDS;
	
	/**
	 * Set together with selectionResponse when a selection is deferred. Both are cleared together
	 * on replay, or by EMVTransactionStop on RP350x.
	 */
	public String selectedAid;

	public CalibrationParameters calibrationParams;
	
	/**
	 * True from the automatic EMVFinalApplicationSelection until its amount DOL reply is
	 * relabelled. It is read by onCommandSent and onSuccess.
	 */
	public boolean applicationSelectionPending;
	
	/**
	 * Raw EMVStartTransaction reply kept for replay through onSuccess when the caller selects
	 * selectedAid.
	 */
	public byte[] selectionResponse = null;

	static {
		KNOWN_AIDS = new HashSet<ApplicationIdentifier>();
		KNOWN_AIDS.add(new ApplicationIdentifier("A0000001524010", null, null));
		KNOWN_AIDS.add(new ApplicationIdentifier("A0000000042203", null, null));
		KNOWN_AIDS.add(new ApplicationIdentifier("A0000000980840", null, null));
	}

	/**
	 * Default command timeout in seconds.
	 */
	public int mTimeout = 10;

	/**
	 * DOL lists handed to LandiResponseParser to decode EMV replies. They stay null until the
	 * matching set or setExpected method is called.
	 */
	public List<Parameter> amountDOL;

	public List<Parameter> responseDOL;
	
	public List<Parameter> onlineDOL;
	
	public List<Parameter> contactlessResponseDOL;

	public List<Parameter> contactlessOnlineDOL;
	
	/**
	 * Status from the last EncryptedDataStatus or KSN-bearing reply. routeMapResponse reuses it to
	 * skip another status request within one transaction.
	 */
	public EncryptedDataStatusResponse encryptedDataStatusResponse;

	public ReleaseHandler releaseHandler;

	/**
	 * Set only when an EMV transaction starts or a swipe wait begins. Any timeout, error, success
	 * or card-detected progress clears it, which ends the period in which cancelWait may cancel.
	 */
	public boolean canCallCancelWait;

	/**
	 * Reply caches answered by readVersion and getDeviceCapabilities without reader traffic. They
	 * are cleared on release and on every device status post.
	 */
	public EnumMap<Parameter, Object> cachedVersionMap;

	public EnumMap<Parameter, Object> cachedCapabilitiesMap;

	/**
	 * AIDs not yet sent. Each submit call replaces the list, and takeNextAidBatch drains it from
	 * the front.
	 */
	public List<ApplicationIdentifier> pendingAids;

	public LandiConnectionCallback landiConnectionCallback;
	
	public Context context;
	
	public boolean headsetPluggedIn;
	
	public TurnOnDeviceCallback turnOnDeviceCallback;
	
	/**
	 * release moves the current handler into savedStatusHandler, so onClose can report the
	 * disconnect once without treating the reader as still registered.
	 */
	public DeviceStatusHandler savedStatusHandler, currentDeviceStatusHandler;

	public boolean isRegisteredForHeadsetPlugStateUpdates;
	
	/**
	 * Set when the manager accepts a cancel. onError uses it to swallow one follow-up
	 * cancel-failed error.
	 */
	public boolean cancelRequested;
	
	/**
	 * The connection callback has to exist before any open or close, because closeDevice and the
	 * plug receiver pass it to the manager.
	 */
	protected LandiReader() {
		super();
		landiConnectionCallback = new LandiConnectionCallback();
	}

	@Override
	public Boolean activateDevice(Device device) {
		LogUtils.write(LOG_TAG, "activateReader::" + device);
		landiCommunicationManager.setActivatedDevice(device);
		if(device.getConnectionType() == CommunicationType.Bluetooth){
			if(headsetPluggedIn){
				headsetPluggedIn = false;
			}
		}
		return true;
	}

	@Override
	public void cancelFirmwareUpdate() {
		landiCommunicationManager.cancelFirmwareUpdate();
	}

	@Override
	public void cancelLastCommand() {
		cancelWait();
	}

	@Override
	public void clearAIDSList(DeviceResponseHandler handler) {
		Command command = Command.ClearAIDsList;
		String data = LandiCommandHelper.getClearAIDsListCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void clearPublicKeys(DeviceResponseHandler handler) {
		Command command = Command.ClearPublicKeys;
		String data = LandiCommandHelper.getClearPubliKeysCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}
	
	/**
	 * A null message marks a deliberate close; onClose reinitializes an audio jack reader only for
	 * a non-null message. With no manager present, the close is only logged and no callback fires.
	 */
	public void closeDevice(String message) {
		if(landiCommunicationManager != null){
		landiCommunicationManager.close(message, landiConnectionCallback);
		} else {
			LogUtils.write(LOG_TAG,"Landi communication manager is null");
		}
	}

	@Override
	public void configureBeep(Boolean quickBeepsBefore, Boolean quickBeepsAfter, Boolean longBeep,
			DeviceResponseHandler handler) {
		Command command = Command.ConfigureBeep;
		String data = LandiCommandHelper.getConfigureBeepCommand(quickBeepsBefore,
				quickBeepsAfter, longBeep);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout, new CardReaderCallback(handler));
	}

	@Override
	public void configureContactlessTransactionOptions(
			Boolean suppressBluetoothCardSense, Boolean suppressPartialPreAuthFunctionality,
			Boolean suppressChipTapToCardSelect, Boolean suppressCardRemovedError,
			Boolean suppressProcessComplete, Boolean suppressSelectedApp, 
			Boolean suppressDuplicateTransactionError, Boolean suppressPartialPreAuthMessage,
			Boolean suppressInterruptTap, DeviceResponseHandler handler) {
		// Passes -1 as the option value, which selects the shorter two-byte payload in the full
		// overload.
		configureContactlessTransactionOptions(suppressBluetoothCardSense, 
				suppressPartialPreAuthFunctionality, suppressChipTapToCardSelect, 
				suppressCardRemovedError, suppressProcessComplete, suppressSelectedApp, 
				suppressDuplicateTransactionError, suppressPartialPreAuthMessage, 
				suppressInterruptTap, -1, handler);
	}

	@Override
	public void configureContactlessTransactionOptions(
			Boolean suppressBluetoothCardSense, Boolean suppressPartialPreAuthFunctionality,
			Boolean suppressChipTapToCardSelect, Boolean suppressCardRemovedError,
			Boolean suppressProcessComplete, Boolean suppressSelectedApp, 
			Boolean suppressDuplicateTransactionError, Boolean suppressPartialPreAuthMessage,
			Boolean suppressInterruptTap, Integer optionValue, DeviceResponseHandler handler) {
		// Both extra bits of the first byte default to off.
		configureContactlessTransactionOptions(suppressBluetoothCardSense, 
				suppressPartialPreAuthFunctionality, suppressChipTapToCardSelect, 
				suppressCardRemovedError, suppressProcessComplete, suppressSelectedApp, 
				suppressDuplicateTransactionError, suppressPartialPreAuthMessage, 
				suppressInterruptTap, false, false, optionValue, handler);
	}

	@Override
	public void configureContactlessTransactionOptions(
			Boolean suppressBluetoothCardSense, Boolean suppressPartialPreAuthFunctionality,
			Boolean suppressChipTapToCardSelect, Boolean suppressCardRemovedError,
			Boolean suppressProcessComplete, Boolean suppressSelectedApp, 
			Boolean suppressDuplicateTransactionError, Boolean suppressPartialPreAuthMessage,
			Boolean suppressInterruptTap, Boolean firstByteBit4, Boolean firstByteBit3,
			Integer optionValue, DeviceResponseHandler handler) {
		// Bit 0x80 of the first byte defaults to off.
		configureContactlessTransactionOptions(suppressBluetoothCardSense, 
				suppressPartialPreAuthFunctionality, suppressChipTapToCardSelect, 
				suppressCardRemovedError, suppressProcessComplete, suppressSelectedApp, 
				suppressDuplicateTransactionError, suppressPartialPreAuthMessage, 
				suppressInterruptTap, firstByteBit4, firstByteBit3, optionValue,
				Boolean.valueOf(false), handler);
	}

	@Override
	public void configureContactlessTransactionOptions(
			Boolean suppressBluetoothCardSense, Boolean suppressPartialPreAuthFunctionality,
			Boolean suppressChipTapToCardSelect, Boolean suppressCardRemovedError,
			Boolean suppressProcessComplete, Boolean suppressSelectedApp, 
			Boolean suppressDuplicateTransactionError, Boolean suppressPartialPreAuthMessage,
			Boolean suppressInterruptTap, Boolean firstByteBit4, Boolean firstByteBit3,
			Integer optionValue, Boolean firstByteBit7, DeviceResponseHandler handler) {
		// Packs the flags into two option bytes and sends them, optionally followed by a 16-bit
		// option value. Readers without NFC get a not-supported error instead.
		if (!supportsNFC()) {
			sendCommandNotSupportedError(Command.ConfigureContactlessTransaction, handler);
			return;
		}
		// Values above 65535 do not fit four hex digits and are rejected. Negative values, such as
		// the -1 from the shorter overloads, leave the option value out of the command.
		if (optionValue > 65535) {
			EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
			errorMap.put(Parameter.Command, Command.ConfigureContactlessTransaction);
			errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
			errorMap.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(handler, errorMap);
			return;
		}
		// Pack the options into two bit field bytes
		byte firstOptionByte = firstByteBit7 ? (byte) 0x80 : 0;
		if (firstByteBit4) {
			firstOptionByte |= 0x10;
		}
		if (firstByteBit3) {
			firstOptionByte |= 0x08;
		}
		if (suppressBluetoothCardSense) {
			firstOptionByte |= 0x40;
		}
		if (suppressPartialPreAuthFunctionality) {
			firstOptionByte |= 0x04;
		}
		if (suppressChipTapToCardSelect) {
			firstOptionByte |= 0x02;
		}
		if (suppressCardRemovedError) {
			firstOptionByte |= 0x01;
		}
		// Second byte: 0x80 process complete, 0x10 selected app, 0x08 duplicate transaction, 0x04
		// partial pre-auth message, 0x01 interrupt tap. For example, suppressing only the process
		// complete message gives 0x80.
		byte secondOptionByte = suppressProcessComplete ? (byte) 0x80 : 0;
		if (suppressSelectedApp) {
			secondOptionByte |= 0x10;
		}
		if (suppressDuplicateTransactionError) {
			secondOptionByte |= 0x08;
		}
		if (suppressPartialPreAuthMessage) {
			secondOptionByte |= 0x04;
		}
		if (suppressInterruptTap) {
			secondOptionByte |= 0x01;
		}
		// Masking with 0xFF formats each option byte as 00 to FF. With an option value the payload
		// grows by two bytes; for example, 300 is appended as "012C".
		String data = -1 < optionValue
				? String.format("FF8124000004%02X%02X%04X00", firstOptionByte & 0xFF,
						secondOptionByte & 0xFF, optionValue)
				: String.format("FF8124000002%02X%02X00", firstOptionByte & 0xFF,
						secondOptionByte & 0xFF);
		Command command = Command.ConfigureContactlessTransaction;
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void disableContactless(DeviceResponseHandler handler) {
		if (!supportsNFC()) {
			sendCommandNotSupportedError(Command.DisableContactless, handler);
			return;
		}
		Command command = Command.DisableContactless;
		String data = LandiCommandHelper.getEnableContactlessCommand(false);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback( handler));
	}

	@Override
	public void enableContactless(DeviceResponseHandler handler) {
		if (!supportsNFC()) {
			sendCommandNotSupportedError(Command.EnableContactless, handler);
			return;
		}
		Command command = Command.EnableContactless;
		String data = LandiCommandHelper.getEnableContactlessCommand(true);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback( handler));
	}

	@Override
	public void enableFirmwareUpdateMode(DeviceResponseHandler handler) {
		// The reader does not support firmware update mode. The handler is called directly rather
		// than through the UI-thread post, so the error arrives on the caller's thread before this
		// method returns.
		EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
		errorMap.put(Parameter.Command, Command.EnableFirmwareUpdateMode);
		errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
		errorMap.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		handler.onResponse(errorMap);
	}

	@Override
	public void enableRkiMode(DeviceResponseHandler handler) {
		if (!supportsRKI()) {
			sendCommandNotSupportedError(Command.EnableRkiMode, handler);
			return;
		}
		Command command = Command.EnableRkiMode;
		String data = LandiCommandHelper.getEnableRkiModeCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void generateBeep(DeviceResponseHandler handler) {
		Command command = Command.GenerateBeep;
		String data = LandiCommandHelper.getGenerateBeepCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback( handler));
	}

	public CommunicationType getActivatedDeviceCommunicationType() {
		
		// With no activated device, AudioJack is assumed.
		return landiCommunicationManager.getActivatedDevice() != null?landiCommunicationManager.getActivatedDevice().getConnectionType():CommunicationType.AudioJack;
		
	}

	@Override
	public CommunicationType getActiveCommunicationType() {
		return landiCommunicationManager.getActiveCommunicationType();
	}

	@Override
	public ConfigurationManager getConfigurationManager() {
		return this;
	}

	/**
	 * Always returns a new empty list; this reader offers no device discovery.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Device> getAvailableDevices() {
		return (List<Device>)new ArrayList<Device>();
	}

	@Override
	public void getBatteryLevelWithChargingStatus(DeviceResponseHandler handler) {
		Command command = Command.BatteryInfoWithChargingStatus;
		String data = LandiCommandHelper.getBatteryLevelWithChargingStatusCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}
	
	@Override
	public void getBatteryStatus(DeviceResponseHandler handler) {
		Command command = Command.BatteryInfo;
		String data = LandiCommandHelper.getBatteryStatusCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback( handler));
	}

	@Override
	public void getCardInsertionStatus(DeviceResponseHandler handler) {
		Command command = Command.CardInsertionStatus;
		String commandData = LandiCommandHelper.getCardInsertionStatusCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, commandData, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void getCardPresenceInRFFieldStatus(DeviceResponseHandler handler) {
		Command command = Command.CardPresenceInRFFieldStatus;
		String commandData = LandiCommandHelper.getCardPresenceInRFFieldStatusCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, commandData, timeout,
				new CardReaderCallback(handler));
	}

	/**
	 * Answered from the cache when possible. A cached answer is a new map with the command and
	 * Success, so callers never hold the cache itself.
	 */
	@Override
	public void getDeviceCapabilities(DeviceResponseHandler handler) {

		// Return cached response
		if (cachedCapabilitiesMap != null) {
			EnumMap<Parameter, Object> responseMap = new EnumMap<Parameter, Object>(
					Parameter.class);
			responseMap.put(Parameter.Command, Command.ReadCapabilities);
			responseMap.put(Parameter.ResponseCode, ResponseCode.Success);
			responseMap.putAll(cachedCapabilitiesMap);
			postResponseOnUiThread(handler, responseMap);
			return;
		}
		Command command = Command.ReadCapabilities;
		String data = LandiCommandHelper.getReadCapabilitiesCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	/**
	 * The reader does not support statistics. As with the other unsupported requests, the handler
	 * is called synchronously.
	 */
	@Override
	public void getDeviceStatistics(DeviceResponseHandler handler) {
		EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
		errorMap.put(Parameter.Command, Command.DeviceStatistics);
		errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
		errorMap.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		handler.onResponse(errorMap);
	}

	@Override
	public void getFirmwareChecksumInfo(FirmwareChecksumType checksumType,
			DeviceResponseHandler handler) {
		Command command = Command.GetFirmwareChecksumInfo;
		String data = LandiCommandHelper.getFirmwareChecksumCommand(checksumType);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback( handler));
	}

	@Override
	public void getFirmwareVersion(FirmwareComponentType componentType,
			DeviceResponseHandler handler) {
		Command command = Command.GetFirmwareVersion;
		String data = LandiCommandHelper.getGetFirmwareVersionCommand(componentType);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public DeviceStatus getStatus() {
		// Always reports idle, whatever the connection state; isReady reports the open state.
		return DeviceStatus.STATE_IDLE;
	}

	@Override
	public TransactionManager getTransactionManager() {
		return this;
	}
	
	/**
	 * Defaults to KSN instance 1.
	 */
	@Override
	public void retrieveKSN(DeviceResponseHandler handler){
		Command command = Command.RetrieveKSN;
		String data = LandiCommandHelper.getRetrieveKSNCommand(1);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}
	
	@Override
	public void retrieveKSN(Integer deviceKsnInstance, DeviceResponseHandler handler){
		Command command = Command.RetrieveKSN;
		String data = LandiCommandHelper.getRetrieveKSNCommand(deviceKsnInstance);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	/**
	 * Every initialize overload ends here. It runs the base initialize with the context and always
	 * returns true.
	 */
	@Override
	public boolean initialize(Context context, DeviceStatusHandler handler) {
		super.initialize(context);
		return true;
	}

	@Override
	public boolean initialize(Context context, DeviceStatusHandler handler,
			CalibrationParameters calibrationParams) {
		// Stored for later audio jack opens: plug-in reopen and turnOnDeviceViaAudioJack.
		this.calibrationParams = calibrationParams;
		return initialize(context, handler);
	}

	@Override
	public boolean initialize(Context context, boolean foreground,
			DeviceStatusHandler handler) {
		return initialize(context, handler);
	}

	@Override
	public boolean initialize(Context context, Boolean foreground,
			DeviceStatusHandler handler, LedPairingCallback callback) {
		// LED pairing is reported as not supported before the normal initialize runs.
		callback.notSupported();
		return initialize(context, foreground.booleanValue(), handler);
	}


	@Override
	public boolean isReady() {
		// Ready only when the manager's last open succeeded.
		return landiCommunicationManager.getDeviceStatus() == LandiDeviceStatus.OPEN_DEVICE_SUCCESS;
	}

	@Override
	public void loadSessionKey(Integer sessionKeySlot, String masterKeySlot, String ksn,
			String trackData, String pinData, String deviceData,
			DeviceResponseHandler handler) {
		// The session key slot must be 0 or 1, and the master key slot, KSN and track data must be
		// non-empty. Slot 1 also needs pinData; deviceData is not checked. For example, slot 1
		// with empty pinData gets InvalidParameters and nothing is sent.
		if (TextUtils.isEmpty(masterKeySlot) || sessionKeySlot > 1
				|| sessionKeySlot < 0 || TextUtils.isEmpty(ksn)
				|| TextUtils.isEmpty(trackData)
				|| (sessionKeySlot == 1 && TextUtils.isEmpty(pinData))) {
			EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
			errorMap.put(Parameter.Command, Command.LoadSessionKey);
			errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
			errorMap.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(handler, errorMap);
			return;
		}
		Command command = Command.LoadSessionKey;
		String data = LandiCommandHelper.getLoadSessionKeyCommand(sessionKeySlot,
				masterKeySlot, ksn, trackData, pinData, deviceData);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout, new CardReaderCallback(
				handler));
	}

	/**
	 * With no manager present, the open is only logged and the callback never fires.
	 */
	public void openDevice(DeviceConnectionInfo deviceConnectionInfo, ConnectionBehavior connectionBehavior, ConnectionCallback connectCallback) {
		if(landiCommunicationManager != null){
		landiCommunicationManager.open(deviceConnectionInfo, connectionBehavior, connectCallback);
		} else {
			LogUtils.write(LOG_TAG,"Landi communication manager is null");
		}
	}

	@Override
	public void postDeviceStatusOnStatusHandler(DeviceStatusHandler handler,
			boolean hasSucceeded, String errorMessage) {
		// Any status change drops the cached version and capabilities, so the next queries go to
		// the reader.
		clearCachedMaps();
		super.postDeviceStatusOnStatusHandler(handler,
				hasSucceeded, errorMessage);
	}

	/**
	 * Reports at most once per registered callback and then clears it. notSupported takes priority
	 * over success, and success over failed.
	 */
	public void postTurnOnDeviceStatus(boolean isSupported, boolean hasSucceeded,String errorMessage){

		if(turnOnDeviceCallback == null){
			LogUtils.writeError(LOG_TAG, "null turnOnDeviceCallback cannot post status::" + turnOnDeviceCallback + "::error::" + errorMessage);
			return;
		}
		
		if(!isSupported){
			turnOnDeviceCallback.notSupported();
		} else if(hasSucceeded){ 
			turnOnDeviceCallback.success(); 
		} else { 
			turnOnDeviceCallback.failed(errorMessage);
		}
		
		turnOnDeviceCallback = null;

	}

	/**
	 * Carries the three status values to the UI thread for postTurnOnDeviceStatus.
	 */
	protected class TurnOnDeviceStatusRunnable implements Runnable {

		TurnOnDeviceStatusRunnable(boolean supported, boolean hasSucceeded, String errorMessage) {
			isSupported = supported;
			this.hasSucceeded = hasSucceeded;
			this.errorMessage = errorMessage;
		}

		boolean hasSucceeded, isSupported;

		String errorMessage;

		@Override
		public void run() {
			postTurnOnDeviceStatus(isSupported, hasSucceeded, errorMessage);
		}
	}

	public void postTurnOnDeviceStatusOnUiThread(boolean isSupported,
			boolean hasSucceeded, String errorMessage) {
		// make sure that the post method is called on UI thread
		if (RoamReaderUnifiedAPI.postCallbacksOnUiThread && !isUiThread()) {
			postRunnableOnUiThread(new TurnOnDeviceStatusRunnable(isSupported,
					hasSucceeded, errorMessage));
		} else {
			postTurnOnDeviceStatus(isSupported, hasSucceeded, errorMessage);
		}
	}

	/**
	 * The handler is checked again inside the runnable, because it runs later and the handler may
	 * have been consumed by then.
	 */
	private void notifyReleaseHandler() {
		// make sure that the release handler is notified on UI thread
		if (RoamReaderUnifiedAPI.postCallbacksOnUiThread && !isUiThread()) {
			postRunnableOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (releaseHandler != null) {
						releaseHandler.done();
						releaseHandler = null;
					}
				}
			});
		} else if (releaseHandler != null) {
			releaseHandler.done();
			releaseHandler = null;
		}
	}

	/**
	 * Raises the music stream one step per missing step until it reaches its maximum. For example,
	 * maximum 15 and current 9 give six ADJUST_RAISE calls.
	 */
	public void raiseVolume() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volumeGap = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - am.getStreamVolume(AudioManager.STREAM_MUSIC);
		for(int i = 0; i < volumeGap; i++){
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
			          AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);
		}
		
	}
	
	/**
	 * Certificate-file and key-mapping reads are sent only when the reader supports RKI.
	 */
	@Override
	public void readCertificateFilesVersion(DeviceResponseHandler handler) {
		if (!supportsRKI()) {
			sendCommandNotSupportedError(Command.ReadCertificateFilesVersion, handler);
			return;
		}
		Command command = Command.ReadCertificateFilesVersion;
		String data = LandiCommandHelper.getReadCertificateFilesVersionCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void readKeyMappingInfo(DeviceResponseHandler handler) {
		if (!supportsRKI()) {
			sendCommandNotSupportedError(Command.ReadKeyMappingInfo, handler);
			return;
		}
		Command command = Command.ReadKeyMappingInfo;
		String data = LandiCommandHelper.getReadKeyMappingInfoCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void readVersion(DeviceResponseHandler handler) {

		// Cached versions are answered without reader traffic, the same way as capabilities.
		if (cachedVersionMap != null) {
			EnumMap<Parameter, Object> responseMap = new EnumMap<Parameter, Object>(
					Parameter.class);
			responseMap.put(Parameter.Command, Command.ReadVersion);
			responseMap.put(Parameter.ResponseCode, ResponseCode.Success);
			responseMap.putAll(cachedVersionMap);
			postResponseOnUiThread(handler, responseMap);
			return;
		}

		Command command = Command.ReadVersion;
		String data = LandiCommandHelper.getReadVersionCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void readVersionExt(DeviceResponseHandler handler) {
		Command command = Command.ReadVersionExt;
		String data = LandiCommandHelper.getReadVersionCommandExt();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	/**
	 * The handler registered here receives open and close events from LandiConnectionCallback.
	 */
	@Override
	public void registerDeviceStatusHandler(DeviceStatusHandler handler) { 
		currentDeviceStatusHandler = handler;
	}

	/**
	 * The status handler is moved to savedStatusHandler before closing, so onClose reports once to
	 * it. The close message is null, so no reinitialize follows. Transaction state and caches are
	 * then cleared and the base release runs.
	 */
	@Override
	public boolean release() {

		savedStatusHandler = currentDeviceStatusHandler;
		LogUtils.write(LOG_TAG, "release::setting status handler to null");
		currentDeviceStatusHandler = null;
		closeDevice(null);
		calibrationParams = null;
		encryptedDataStatusResponse = null;
		clearCachedMaps();
		super.release();
		return true;
	}

	@Override
	public void release(ReleaseHandler handler) {
		// The handler is stored before releasing, so onClose can call done() after the close.
		releaseHandler = handler;
		release();
	}

	private void clearCachedMaps() {
		cachedCapabilitiesMap = null;
		cachedVersionMap = null;
	}

	@Override
	public void requestPairing(AudioJackPairingListener callback) {
			callback.onPairNotSupported();
	}

	@Override
	public void requestPairing(AudioJackPairingListenerWithDevice callback) {
		callback.onPairNotSupported();
	}
	@Override
	public void resetDevice(DeviceResponseHandler handler) {
		Command command = Command.ResetDevice;
		String data = LandiCommandHelper.getResetReaderCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback( handler));
	}

	@Override
	public void sendCommand(Map<Parameter, Object> params,
			DeviceResponseHandler handler) {
		LogUtils.write(LOG_TAG, "sendCommand");
		// ValidParameters.check returns the first missing mandatory parameter, and its name goes
		// into ErrorDetails. Commands outside the switch below are neither sent nor answered.
		Enum<?> invalidParameter = ValidParameters.check(params);
		Command command = (Command) params.get(Parameter.Command);
		EnumMap<Parameter, Object> errorResponseMap = new EnumMap<Parameter, Object>(
				Parameter.class);
		if (invalidParameter != null) {
			errorResponseMap.put(Parameter.Command, command);
			errorResponseMap.put(Parameter.ResponseCode, ResponseCode.Error);
			errorResponseMap.put(Parameter.ErrorCode,
					ErrorCode.MISSING_MANDATORY_PARAMETERS);
			errorResponseMap.put(Parameter.ErrorDetails,
					"Missing mandatory paramerter "
							+ invalidParameter.toString());
			postResponseOnUiThread(handler, errorResponseMap);
			return;
		}
		String data = "";
		int timeout = 0;
		switch (command) {

		// Starting a transaction opens the cancel window and drops the previous transaction's
		// encrypted status, so this transaction fetches its own KSN.
		case EMVStartTransaction:
			canCallCancelWait = true;
			encryptedDataStatusResponse = null;
			data = LandiCommandHelper.getTransactionCommand(getType(), params);
			timeout = mTimeout * 1000;
			landiCommunicationManager.execute(command, data, timeout,
					new CardReaderCallback(handler));
			break;
		case EMVTransactionData:
		case EMVCompleteTransaction:
			data = LandiCommandHelper.getTransactionCommand(getType(), params);
			timeout = mTimeout * 1000;
			landiCommunicationManager.execute(command, data, timeout,
					new CardReaderCallback(handler));
			break;
		case EMVTransactionStop:
			// Stopping a transaction discards a deferred RP350x selection, so a later selection is
			// sent to the reader.
			if(getType() == DeviceType.RP350x && selectionResponse != null){
				selectionResponse = null;
				selectedAid = null;
			}
			data = LandiCommandHelper.getTransactionStopCommand(params);
			timeout = mTimeout * 1000;
			landiCommunicationManager.execute(command, data, timeout,
					new CardReaderCallback(handler));
			break;
		case EMVFinalApplicationSelection:
			// If the caller picks the deferred AID, nothing is sent to the reader. A throwaway
			// callback replays sent, progress and success with the stored reply, so the caller
			// sees the same flow as a real reply. Both stored values are then cleared.
			if(getType() == DeviceType.RP350x && selectionResponse != null && params.containsKey(Parameter.ApplicationIdentifier)
					&& params.get(Parameter.ApplicationIdentifier).toString().equals(selectedAid)){
				CardReaderCallback tempCallback = new CardReaderCallback(handler);
				tempCallback.onCommandSent(command, null);
				tempCallback.onProgress(Command.EMVFinalApplicationSelection, ProgressMessage.ApplicationSelectionCompleted, "C002");
				tempCallback.onSuccess(Command.EMVFinalApplicationSelection, selectionResponse);
				selectionResponse = null;
				selectedAid = null;
				break;
			} else {
				data = LandiCommandHelper.getFinalAppSelectionCommand(params);
				timeout = mTimeout * 1000;
				landiCommunicationManager.execute(command, data, timeout,
						new CardReaderCallback(handler));
				break;
			}
		case EMVResumeTransaction:
			data = LandiCommandHelper.getResumeTransactionCommand();
			timeout = mTimeout * 1000;
			landiCommunicationManager.execute(command, data, timeout,
					new CardReaderCallback(handler));
			break;
		default:
			break;
		}
	}

	/**
	 * The command string goes to the reader unchanged; the reply is reported as hex in the
	 * RawResponse keys.
	 */
	@Override
	public void sendRawcommand(String command, DeviceResponseHandler handler) {
		Command cmd = Command.RawCommand;
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(cmd, command, timeout,
				new CardReaderCallback( handler));
	}

	@Override
	public void setAmountDOL(List<Parameter> requestedParameters,
			DeviceResponseHandler handler) {
		// The stored list, which is the caller's own list object, loses KSN and EncryptedTrack.
		// The request is built from that same trimmed list.
		setExpectedAmountDOL(requestedParameters);
		Command command = Command.ConfigureAmountDOLData;
		String data = LandiCommandHelper.getConfigureDOLListCommand(command, requestedParameters);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback( handler));
	}
	
	@Override
	public void setApplicationSelectionFlag(
			ApplicationSelectionOption applicationSelectionOption,
			DeviceResponseHandler handler) {
		// Application selection flags are rejected as not supported.
		notifyHandlerOfError(Command.SetApplicationSelectionFlag, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
	}
	
	/**
	 * Takes seconds. Later commands multiply the value by 1000.
	 */
	@Override
	public void setCommandTimeout(Integer timeout) {
		mTimeout = timeout;
	}

	@Override
	public void setContactlessOnlineDOL(
			List<Parameter> requestedParameters, DeviceResponseHandler handler) {
		if (!supportsNFC()) {
			sendCommandNotSupportedError(Command.ConfigureContactlessOnlineDOLData, handler);
			return;
		}
		// Contactless DOLs are stored and sent as given, without the KSN reordering applied to the
		// contact online and response DOLs.
		setExpectedContactlessOnlineDOL(requestedParameters);
		Command command = Command.ConfigureContactlessOnlineDOLData;
		String data = LandiCommandHelper.getConfigureDOLListCommand(command, contactlessOnlineDOL);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void setContactlessResponseDOL(
			List<Parameter> requestedParameters, DeviceResponseHandler handler) {
		if (!supportsNFC()) {
			sendCommandNotSupportedError(Command.ConfigureContactlessResponseDOLData, handler);
			return;
		}
		setExpectedContactlessResponseDOL(requestedParameters);
		Command command = Command.ConfigureContactlessResponseDOLData;
		String data = LandiCommandHelper.getConfigureDOLListCommand(command, contactlessResponseDOL);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void setEnergySaverModeTime(Integer saveEnergySeconds,
			DeviceResponseHandler handler) {
		// Accepts 0 to 1800 seconds inclusive; anything else gets InvalidParameters.
		if (saveEnergySeconds < 0 
				|| saveEnergySeconds > 1800) {
			EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
			errorMap.put(Parameter.Command, Command.EnergySaverModeTime);
			errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
			errorMap.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(handler, errorMap);
			return;
		}
		Command command = Command.EnergySaverModeTime;
		String commandData = LandiCommandHelper.getEnergySaverModeTimeCommand(saveEnergySeconds);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, commandData, timeout,
				new CardReaderCallback(handler));
	}
	
	/**
	 * List.remove(Object) removes only the first occurrence of each parameter, so a parameter
	 * listed twice keeps one entry.
	 */
	@Override
	public void setExpectedAmountDOL(List<Parameter> amountDOL){
		this.amountDOL = amountDOL;
		this.amountDOL.remove(Parameter.KSN);
		this.amountDOL.remove(Parameter.EncryptedTrack);
	}
	
	@Override
	public void setExpectedContactlessOnlineDOL(List<Parameter> contactlessOnlineDOL) {
		this.contactlessOnlineDOL = contactlessOnlineDOL;
	}

	@Override
	public void setExpectedContactlessResponseDOL(List<Parameter> contactlessResponseDOL) {
		this.contactlessResponseDOL = contactlessResponseDOL;
	}

	@Override
	public void setExpectedOnlineDOL(List<Parameter> onlineDOL) {
		// KSN and EncryptedTrack are moved to the end. For example, [A, KSN, B] becomes [A, B,
		// KSN, EncryptedTrack].
		this.onlineDOL = reorderDolWithKsnLast(onlineDOL);
	}

	@Override
	public void setExpectedResponseDOL(List<Parameter> responseDOL) {
		this.responseDOL = reorderDolWithKsnLast(responseDOL);
	}
	@Override
	public void setFirmwareVersion(FirmwareComponentType firmwareComponentType,
			String firmwareVersion, DeviceResponseHandler handler) {
		if(firmwareVersion != null){
			// Version strings longer than 10 characters are rejected. A null version passes
			// through to the command helper.
			if(firmwareVersion.length() > 10){
				EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
				errorMap.put(Parameter.Command, Command.SetFirmwareVersion);
				errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
				errorMap.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
				postResponseOnUiThread(handler, errorMap);
				return;
			}
		}
		Command command = Command.SetFirmwareVersion;
		String data = LandiCommandHelper.getSetFirmwareVersionCommand(firmwareComponentType, firmwareVersion);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
		
	}

	@Override
	public void setOnlineDOL(List<Parameter> requestedParameters, DeviceResponseHandler handler) {
		setExpectedOnlineDOL(requestedParameters);
		Command command = Command.ConfigureOnlineDOLData;
		String data = LandiCommandHelper.getConfigureDOLListCommand(command, onlineDOL);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}


	@Override
	public void setResponseDOL(List<Parameter> requestedParameters, DeviceResponseHandler handler) {
		setExpectedResponseDOL(requestedParameters);
		Command command = Command.ConfigureResponseDOLData;
		String data = LandiCommandHelper.getConfigureDOLListCommand(command, responseDOL);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void setShutDownModeTime(Integer shutDownModeMinutes,
			DeviceResponseHandler handler) {
		// Accepts 0 to 3600 inclusive.
		if (shutDownModeMinutes < 0 
				|| shutDownModeMinutes > 3600) {
			EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
			errorMap.put(Parameter.Command, Command.ShutDownModeTime);
			errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
			errorMap.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(handler, errorMap);
			return;
		}
		Command command = Command.ShutDownModeTime;
		String commandData = LandiCommandHelper.getShutDownModeTimeCommand(shutDownModeMinutes);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, commandData, timeout,
				new CardReaderCallback(handler));
	}
	@Override
	public void setUserInterfaceOptions(DeviceResponseHandler handler) {
		Command command = Command.ConfigureUserInterfaceOptions;
		String data = LandiCommandHelper.getSetUserInterfaceOptionsCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}
	@Override
	public void setUserInterfaceOptions(Integer messageDisplayTime,
			LanguageCode languageOrCountryCode, Byte maskPAN,
			Byte fixedLengthMessageFormat, DeviceResponseHandler handler) {
		// The display time in seconds, converted to milliseconds, must lie between 3000 and 65535,
		// so 3 to 65 seconds. The format must be 0 or 1 and a language code is required; maskPAN
		// is not checked.
		if((messageDisplayTime * 1000) > 0xFFFF || languageOrCountryCode == null
				|| (fixedLengthMessageFormat != 0x00 && fixedLengthMessageFormat != 0x01)
				|| (messageDisplayTime * 1000) < 3000){
			EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
			errorMap.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
			errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
			errorMap.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(handler, errorMap);
			return;
		}
		// The value is the time in milliseconds as four hex digits, followed by the language hex,
		// mask and format bytes; for example, 5 seconds gives "1388". The length prefix counts
		// bytes, so if the language hex were 4 characters the value would be 12 characters and the
		// prefix "0006".
		String dolTagValue = String.format("%04X%s%02X%02X", messageDisplayTime * 1000, languageOrCountryCode.getISO689CodeInHex(),maskPAN, fixedLengthMessageFormat);
		String lengthHex = String.format("%04X%s00", dolTagValue.length()/2, dolTagValue);
		Command command = Command.ConfigureUserInterfaceOptions;
		String data = "FF810600" + lengthHex;
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}
	/**
	 * Calibration is handled entirely by the communication manager.
	 */
	@Override
	public void startCalibration(Context context, CalibrationListener listener) {
		landiCommunicationManager.startCalibration(listener);
	}

	@Override
	public void stopCalibration(Context context) {
		landiCommunicationManager.stopCalibration();
	}
	
	/**
	 * Cancels an open the manager still has in progress.
	 */
	@Override
	public void stopInitialization() {
		landiCommunicationManager.cancelOpen();
	}

	@Override
	public void stopWaitingForMagneticCardSwipe() {
		cancelWait();
	}

	@Override
	public void submitAIDList(Set<ApplicationIdentifier> aidList,
			DeviceResponseHandler handler) {
		// The set is copied into a list that replaces any previous pending AIDs. The first batch
		// of up to five is sent at once; onSuccess sends the rest. An empty set still sends one
		// command with an empty batch.
		pendingAids = new ArrayList<ApplicationIdentifier>(aidList);

		Command command = Command.SubmitAIDsList;
		submitAidBatch(command, handler);
	}

	@Override
	public void submitAIDWithTLVDataList(Set<ApplicationIdentifier> aidList,
			DeviceResponseHandler handler) {
		pendingAids = new ArrayList<ApplicationIdentifier>(aidList);

		Command command = Command.SubmitAIDsWithTLVDataList;
		submitAidBatch(command, handler);

	}

	@Override
	public void submitContactlessAIDList(Set<ApplicationIdentifier> aidList,
			DeviceResponseHandler handler) {
		pendingAids = new ArrayList<ApplicationIdentifier>(aidList);

		Command command = Command.SubmitContactlessAIDsList;
		submitAidBatch(command, handler);

	}

	@Override
	public void submitPublicKey(PublicKey publicKey,
			DeviceResponseHandler handler) {
		Command command = Command.SubmitPublicKey;
		String data = LandiCommandHelper.getSubmitPublicKeyListCommand(publicKey);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data, timeout,
				new CardReaderCallback(handler));
	}

	/**
	 * The RKI exchange is run by the manager; this callback receives its outcome.
	 */
	@Override
	public void triggerRki(String clientNonce, DeviceResponseHandler handler) {
		if (!supportsRKI()) {
			sendCommandNotSupportedError(Command.TriggerRki, handler);
			return;
		}
		landiCommunicationManager.triggerRki(clientNonce, new CardReaderCallback(handler));
	}

	@Override
	public void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback callback) {
		turnOnDeviceCallback = callback;
		if(DeviceType.RP450c != getType()){
			postTurnOnDeviceStatusOnUiThread(false, false, null);
		} else {
			if(isAudioJackConnected(context)){
				Device device = Device.newAudioJackDeviceInstance(getType());
				activateDevice(device);
				DeviceConnectionInfo info = new DeviceConnectionInfo(device, calibrationParams);
				initialize(context);
				openDevice(info, new AJConnectionBehavior(), new TurnOnDeviceConnectionCallback());
			} else {
				postTurnOnDeviceStatusOnUiThread(true, false, "No audiojack device detected");
			}
		}
	}

	@Override
	public void updateFirmware(String firmwareFilePath, DeviceResponseHandler handler) {
		EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
		errorMap.put(Parameter.Command, Command.UpdateFirmware);
		errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
		errorMap.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		handler.onResponse(errorMap);
	}

	@Override
	public void waitForCardRemoval(Integer timeout, DeviceResponseHandler handler) {
		// The timeout is in seconds, and in milliseconds it must not exceed 65535, so at most 65
		// seconds. The same millisecond value sets the reader's wait and the transport timeout;
		// for example, 30 gives 30000 for both.
		if (timeout == null || (timeout * 1000) > 65535
				|| timeout < 0) {
			EnumMap<Parameter, Object> errorMap = new EnumMap<Parameter, Object>(Parameter.class);
			errorMap.put(Parameter.Command, Command.WaitForCardRemoval);
			errorMap.put(Parameter.ResponseCode, ResponseCode.Error);
			errorMap.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(handler, errorMap);
			return;
		}
		Command command = Command.WaitForCardRemoval;
		String commandData = LandiCommandHelper.getWaitForCardRemovalCommand(timeout*1000);
		int cmdTimeout = timeout * 1000;
		landiCommunicationManager.execute(command, commandData, cmdTimeout,
				new CardReaderCallback(handler));
	}

	@Override
	public void waitForMagneticCardSwipe(DeviceResponseHandler handler) {
		LogUtils.writeInfo(LOG_TAG, "startMagStripeTransaction");
		// Opens the cancel window, so stopWaitingForMagneticCardSwipe can cancel until the card is
		// swiped or the command ends.
		canCallCancelWait = true;
		Command command = Command.WaitForMagneticCardSwipe;
		String data = LandiCommandHelper.getReadMagStripeCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, data
				, timeout, new CardReaderCallback(
				handler));
	}

	/**
	 * Cancels only inside the window set by the EMV start or the swipe wait. cancelRequested is
	 * set only if the manager accepted the cancel, so onError can swallow the one cancel-failed
	 * error that may follow.
	 */
	private void cancelWait() {
		LogUtils.write(LOG_TAG, "cancelWait");
		if (canCallCancelWait) {
			if(landiCommunicationManager.cancelExecute()){
				cancelRequested = true;
			}
		} else {
			LogUtils.write(LOG_TAG, "Cannot cancel at this point");
		}
	}

	private boolean containsKsn(EnumMap<Parameter, Object> responseMap) {
		return responseMap.containsKey(Parameter.KSN);
	}

	public boolean isHeadsetPluggedIn() {
		return headsetPluggedIn;
	}

	public abstract boolean supportsBluetoothInterface();
	
	public abstract boolean supportsUSBInterface();

	public abstract boolean supportsAudioJackInterface();

	public abstract boolean supportsNFC();

	public abstract boolean supportsRKI();

	/**
	 * A null context, or no audio service, counts as not connected.
	 */
	public boolean isAudioJackConnected(Context context) {
		AudioManager am = context != null
				? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : null;
		if (am != null) {
			return am.isWiredHeadsetOn();
		}
		return false;
	}

	@Override
	public void confirmPairing(Boolean yes) {
	}

	@Override
	public void cancelSearch() {
	}
	
	private boolean hasPendingAids() {
		return pendingAids != null && pendingAids.size() > 0;
	}

	/**
	 * Missing KSN or encrypted-track keys become null fields in the status.
	 */
	private EncryptedDataStatusResponse buildEncryptedDataStatus(
			EnumMap<Parameter, Object> responseMap) {
		EncryptedDataStatusResponse status = new EncryptedDataStatusResponse(
				(String) responseMap.get(Parameter.KSN),
				(String) responseMap.get(Parameter.EncryptedTrack));
		return status;
	}

	/**
	 * Walks the listed AIDs in order and returns the first one whose AID string equals a known
	 * AID, or null if none match.
	 */
	private String findKnownAid(List<ApplicationIdentifier> availableAIDs){
		for(ApplicationIdentifier aid : availableAIDs){
			for(ApplicationIdentifier knownAID : KNOWN_AIDS){
				if(knownAID.getAID().equals(aid.getAID())){
					return knownAID.getAID();
				}
			}
		}
		return null;
	}

	/**
	 * closeCommand becomes the new callback's command, and responseMap its carried parameters, so
	 * the status result is reported as the original command's response.
	 */
	private void sendEncryptedDataStatusCommand(Command closeCommand,
			EnumMap<Parameter, Object> responseMap, DeviceResponseHandler handler) {
		Command encryptedDataStatus = Command.EncryptedDataStatus;
		String encryptedData = LandiCommandHelper.getEncryptedDataStatusCommand();
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(encryptedDataStatus, encryptedData,
				timeout, new CardReaderCallback( closeCommand,
						responseMap, handler));
	}

	/**
	 * Works on a copy. Both parameters are always appended, even if the input lacked them.
	 */
	private List<Parameter> reorderDolWithKsnLast(
			List<Parameter> contactlessOnlineDOL) {
		List<Parameter> newParameters = new ArrayList<Parameter>(contactlessOnlineDOL);
		// Move KSN and encrypted track to the end of the list
		newParameters.remove(Parameter.KSN);
		newParameters.remove(Parameter.EncryptedTrack);
		newParameters.add(Parameter.KSN);
		newParameters.add(Parameter.EncryptedTrack);
		return newParameters;
	}

	/**
	 * Takes AIDs from the front in their original order. For example, 12 pending AIDs go out as
	 * batches of 5, 5 and 2; a batch of 5 or fewer empties the list.
	 */
	private List<ApplicationIdentifier> takeNextAidBatch(Command command){
		int batchLimit = 5;
		
		List<ApplicationIdentifier> data = null;
		if (pendingAids.size() > batchLimit) { 
			data = new ArrayList<ApplicationIdentifier>(batchLimit);
			for (int i=0; i < batchLimit; i++) {
				data.add(pendingAids.remove(0));
			}
		} else {
			data = new ArrayList<ApplicationIdentifier>(pendingAids);
			pendingAids.clear();
		}

		return data;
	}

	/**
	 * Builds and sends one batch with the given submit command. The callback's onSuccess calls
	 * back here while hasPendingAids is true.
	 */
	private void submitAidBatch(Command command, DeviceResponseHandler handler){
		
		List<ApplicationIdentifier> data = takeNextAidBatch(command);
		String submitAIDsWithTLVDataList = LandiCommandHelper.getSubmitAIDListCommand(command, data);
		int timeout = mTimeout * 1000;
		landiCommunicationManager.execute(command, submitAIDsWithTLVDataList,
				timeout, new CardReaderCallback(handler));
	}

}
