/*
 * Runs one command against an audio-jack card reader on its own thread. It raises the music stream
 * volume and opens a 44.1 kHz mono microphone recorder. It then plays either a one-shot command
 * signal or a looping tone through an AudioTrack, and reads the microphone in fixed chunks. Every
 * sample goes through processSamples, which filters it, turns it into level changes and drives the
 * SwipeDecoder phase machine until a decoded frame comes out. CardDecoder classifies the bytes,
 * and the result goes to the handler as message 2. Each return path of runCommand goes through
 * finish, which stops audio, restores the volume and sends the final status.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.bbpos.swiper.SwiperController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Runnable whose run performs the single command given to the constructor. It keeps the audio
 * objects, the generated signals and the decoded results as fields, and a helper thread may stream
 * tones while the recording loop runs.
 */
public final class SwiperAudioEngine implements Runnable {

	/**
	 * Background tone writer for ENABLE_SWIPE. It is created by startPlayback and reset to null by
	 * stopPlayback.
	 */
	public SwiperAudioEngine.PlaybackTask playbackTask;
	/**
	 * Thread running playbackTask. It is started only when this field is null, so one writer
	 * thread exists at a time.
	 */
	public Thread playbackThread;
	/**
	 * Holds every ring buffer, index and phase that processSamples reads and writes. It is built
	 * once in the constructor, so its state carries over from the prologue reads into the main
	 * loop.
	 */
	public SwipeDecoder demodulator = null;
	public String firmwareVersion = "";
	/**
	 * A value of -1.0 means no voltage was decoded, and runCommand compares CardDecoder's result
	 * with this same value.
	 */
	public double batteryVoltage = -1.0;
	public String formatIdAck = "";
	public String ksn = "";
	public HashMap<String, String> cardData = new HashMap<String, String>();
	/**
	 * Set by processSamples once the decoder reports data ready. The main loop uses it to switch
	 * from the timeout test to the end-of-frame test.
	 */
	public boolean cardDetected = false;

	/**
	 * Last status passed to sendStatus. runCommand also sets it directly, to ERROR or INTERRUPTED,
	 * when a prologue read stops.
	 */
	public SwipeStatus status;
	public Context context;
	public Handler handler;
	public boolean running;
	public AudioManager audioManager;
	/**
	 * Music volume seen at construction, which finish restores if the volume differs at the end.
	 */
	public int originalVolume;
	/**
	 * Stream maximum plus cfg.volumeOffset, so a negative offset asks for a level below the
	 * maximum.
	 */
	public int targetVolume;
	/**
	 * Selects tone parameter 7 instead of 5 for the command packet and the swipe tone.
	 */
	public boolean highSpeed;
	
	/**
	 * Number of microphone reads per second. It is 10 on one API level, one device model and one
	 * manufacturer, and 50 elsewhere. Durations in seconds are turned into chunk counts by
	 * multiplying by this value. For example, 1.0 s becomes 50 reads of 882 samples (20 ms each),
	 * or 10 reads of 4410 samples.
	 */
	public static final int chunkDivisor = (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1 || Build.MODEL.equalsIgnoreCase("XT702") || Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson"))?10:50;
	public final SwipeDecoder.StopMode level = SwipeDecoder.StopMode.SILENCE;
	public SwipeDecoder.SwiperModel decoderType = SwipeDecoder.SwiperModel.NORMAL;

	/**
	 * Signals generated in runCommand. Only the ones needed by the current command are built, and
	 * the others stay null.
	 */
	public byte [] ksnSignal;
	public byte [] formatIdSignal;
	public byte [] swipeTone;
	public byte [] stopFskTone;

	/**
	 * Counts of recorder chunks rather than of audio samples. For example, 2.5 s times 50 gives
	 * 125 chunks; the cast truncates, so 0.03 s gives 1.
	 */
	public int wakeupSamples;
	public int timeoutSamples;
	/**
	 * Parsed from fid as a decimal int, where the empty string gives 0. Any other non-numeric text
	 * makes Integer.parseInt throw from the constructor.
	 */
	public int formatId;
	/**
	 * Set while decoding a frame, starting from DECODE_UNKNOWN_ERROR for each attempt, and read
	 * when choosing the final status and payload.
	 */
	public SwiperController.DecodeResult decodeResult;

	public CommandEncoder.SwiperCommand command;
	public String decodeResultString;
	/**
	 * When true, no stop tone is played after a swipe and finish does not wait for playback to
	 * drain.
	 */
	public boolean suppressTone;

	/**
	 * Stores the command settings and converts the wakeup and timeout seconds to chunk counts. It
	 * snapshots the current music volume for finish to restore, and builds the decoder for the
	 * configured reader model and mode. The context must provide the audio service, and cfg must
	 * be non-null, because its fields are read directly.
	 */
	public SwiperAudioEngine(Context context, Handler handler, CommandEncoder.SwiperCommand command, boolean suppress, double wakeupSeconds, double timeoutSeconds, final String fid, ReaderConfig cfg) {
		this.context = context;
		this.handler = handler;
		this.command = command;
		this.suppressTone = suppress;
		this.wakeupSamples = (int)(wakeupSeconds * chunkDivisor);
		this.timeoutSamples = (int)(timeoutSeconds * chunkDivisor);
		this.formatId = "".equals(fid) ? 0 : Integer.parseInt(fid);
		this.running = true;
		this.status = SwipeStatus.IDLE;
		this.audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
		this.originalVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		this.targetVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + cfg.volumeOffset;
		this.highSpeed = cfg.highSpeed;
		this.decoderType = cfg.swiperModel;
		this.configMode = cfg.mode;
		this.demodulator = new SwipeDecoder(level, 2000, 44100, this.decoderType, null, this.configMode);
	}

	/**
	 * The whole command runs on the caller's thread, so that thread blocks for the full recording
	 * time.
	 */
	@Override
	public final void run() {
		this.runCommand();
	}

	/**
	 * Minimum streaming buffer for 8-bit stereo output at 44100 Hz. It is used both as the
	 * streaming track's buffer size and as the largest write the playback task makes at once.
	 */
	public static int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
	/**
	 * Samples per microphone read: 44100 / 50 = 882, or 44100 / 10 = 4410.
	 */
	public static final int chunkSize = 44100 / chunkDivisor;
	/**
	 * 0.65 s expressed in chunks, truncated: (int)(0.65 * 50) = 32, or (int)(0.65 * 10) = 6.
	 */
	public static final int silenceSamples = (int)(0.65 * chunkDivisor);
	/**
	 * (int)(50 * 0.02) = 1, or (int)(10 * 0.02) = 0. runCommand adds this value as is to the
	 * timeout seconds.
	 */
	public static final int guardSamples = (int)(chunkDivisor * 0.02);

	static {
		Build.MANUFACTURER.toUpperCase(Locale.US);
	}

	/**
	 * Upper-cased with Locale.US, so the result does not depend on the default locale.
	 */
	public static final String deviceModel = Build.MODEL.toUpperCase(Locale.US);
	
	/**
	 * The recorder exists only during runCommand; finish stops and releases it.
	 */
	public AudioRecord audioRecord;
	public AudioTrack audioTrack;
	public int configMode = 0;

	/**
	 * Works in fixed stages: set the volume, create the recorder, generate signals, start
	 * recording, start playback, then read the prologue chunks. Next it reports the recording
	 * status and loops over chunks until a frame is decoded, the timeout passes or running is
	 * cleared. Any failing stage calls finish with a status and returns at once, so later stages
	 * can assume the earlier ones succeeded.
	 */
	public final void runCommand() {
		// Urgent audio priority, so reads keep up with the recorder.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		boolean ok = true;
		// The volume is changed only if it differs from the target, so a run at the right level
		// sets nothing.
		int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (currentVolume != this.targetVolume) {
			// The level is read back because the system may refuse a raise. If it does, a second
			// try shows the volume UI. ok is not rechecked after that try, so the run still fails
			// with FAIL_TO_START.
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.targetVolume, AudioManager.FLAG_VIBRATE);
			ok = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == this.targetVolume;
			if (!ok) {
				this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.targetVolume, AudioManager.FLAG_SHOW_UI);
			}
		}
		if (!ok) {
			this.finish(SwipeStatus.FAIL_TO_START, "Volume warning not accepted");
			return;
		}

		// init audio recorder
		if (null != audioRecord) {
			audioRecord.stop();
			audioRecord.release();
		}
		// The buffer is 44100 * 5 bytes, which at 16-bit mono is 2.5 s of audio, far more than one
		// chunk read.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				44100,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				44100 * 5);
		boolean recorderOk = false;
		if (null != audioRecord) {
			// An uninitialized recorder is released immediately, and the run stops with
			// FAIL_TO_START.
			if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				audioRecord.release();
				audioRecord = null;
			} else {
				recorderOk = true;
			}
		}
		if (!recorderOk) {
			this.finish(SwipeStatus.FAIL_TO_START, "Failed to create audio recorder");
			return;
		}
		
		// generate tones
		if (command == CommandEncoder.SwiperCommand.SET_FORMAT_ID) {
			// The wakeup time is passed in seconds, recovered from the truncated chunk count: 50
			// chunks at a divisor of 50 gives 1.0 s.
			formatIdSignal = CommandEncoder.encodeFormatId(formatId, (double)wakeupSamples / chunkDivisor);
		} else if (command == CommandEncoder.SwiperCommand.GET_KSN || 
			command == CommandEncoder.SwiperCommand.IS_SWIPER_HERE ||
			command == CommandEncoder.SwiperCommand.GET_FIRMWARE_VERSION ||
			command == CommandEncoder.SwiperCommand.GET_BATTERY_VOLTAGE) {

			// The preamble covers wakeup plus silence, and the packet covers silence alone. With a
			// divisor of 50, 50 wakeup chunks and 32 silence chunks, this gives 1.64 s of tone 9.0
			// followed by 0.64 s of tone 5 or 7.
			double preambleSeconds = (double)wakeupSamples / chunkDivisor + (double)silenceSamples / chunkDivisor;
			double packetSeconds = (double)silenceSamples / chunkDivisor;
			double preambleFrequency = 9.0;
			double packetFrequency = highSpeed?7:5;
			byte [] preamble = CommandEncoder.generateTone(preambleFrequency, preambleSeconds);
			byte [] packet = CommandEncoder.generateTone(packetFrequency, packetSeconds);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte [] signal = new byte[0];
			// If a write throws, the signal stays a zero-length array rather than null.
			try {
				output.write(preamble);
				output.write(packet);
				signal = output.toByteArray();
			} catch(IOException ex) {
			}
			ksnSignal = signal;
		} else {
			// Two 0.1 s tones are prepared: one looped while waiting for a swipe, one played after
			// data arrives. Unknown commands also reach this branch and are rejected later.
			double toneFrequency = highSpeed?7:5;
			swipeTone = CommandEncoder.generateTone(toneFrequency, 0.1);
			double stopFskFreq = 3;
			stopFskTone = CommandEncoder.generateTone(stopFskFreq, 0.1);
		}
		
		// start recorder
		boolean recorderStarted = true;
		// The recorder state is checked again before starting, because creation can leave it null.
		if (null == audioRecord || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			recorderStarted = false;
		} else {
			audioRecord.startRecording();
		}
		if (!recorderStarted) {
			this.finish(SwipeStatus.FAIL_TO_START, "Failed to start audio recorder");
			return;
		}

		// Number of chunks read before results are expected: wakeup plus silence for query
		// commands, wakeup alone for the others. The variable is reused later to count chunks in
		// the main loop.
		int prologue = 0;

		if (command == CommandEncoder.SwiperCommand.GET_KSN ||
			command == CommandEncoder.SwiperCommand.IS_SWIPER_HERE ||
			command == CommandEncoder.SwiperCommand.GET_FIRMWARE_VERSION ||
			command == CommandEncoder.SwiperCommand.GET_BATTERY_VOLTAGE
		) {
			if (!playSignal(ksnSignal)) {
				this.finish(SwipeStatus.FAIL_TO_START,
						"Failed to start audio player");
				return;
			}
			// The prologue matches the preamble length, so listening starts when the packet
			// begins.
			prologue = wakeupSamples + silenceSamples;
		} else if (command == CommandEncoder.SwiperCommand.SET_FORMAT_ID) {
			if (!playSignal(formatIdSignal)) {
				this.finish(SwipeStatus.FAIL_TO_START,
						"Failed to start audio player");
				return;
			}
			prologue = wakeupSamples;
		} else if (command == CommandEncoder.SwiperCommand.ENABLE_SWIPE) {
			
			// init audio track
			releaseAudioTrack();

			// One device model plays through the voice-call stream; all others use the music
			// stream.
			int streamType = 0;
			if (deviceModel.equalsIgnoreCase("SM-T530NU")) {
				streamType = AudioManager.STREAM_VOICE_CALL;
			} else {
				streamType = AudioManager.STREAM_MUSIC;
			}
			// A streaming track sized to the minimum buffer, so the playback task must keep
			// writing to keep the tone going.
			audioTrack = new AudioTrack(streamType,
					44100,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT,
					minBufferSize,
					AudioTrack.MODE_STREAM);

			boolean playerStarted = true;
			if (audioTrack != null) {
				// Full volume on both channels. setStereoVolume is called before the state check,
				// so it also runs on a track that then fails.
				audioTrack.setStereoVolume(1.0f, 1.0f);
				if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
					audioTrack.release();
					audioTrack = null;
					playerStarted = false;
				}
			} else {
				playerStarted = false;
			}
			if (!playerStarted) {
				this.finish(SwipeStatus.FAIL_TO_START,
						"Failed to create audio player");
				return;
			}

			// A repeat count of -1 keeps the swipe tone looping until stopPlayback or a tone
			// change.
			if (!startPlayback(CommandEncoder.ToneType.SWIPE, -1)) {
				this.finish(SwipeStatus.FAIL_TO_START,
						"Failed to start audio track");
				return;
			}
			prologue = wakeupSamples;

		} else {
			this.finish(SwipeStatus.FAIL_TO_START, "Unknown command");
			return;
		}

		// Prologue chunks are still fed to processSamples so the decoder follows the signal from
		// the start, but any bytes they return are dropped. A read of zero or an error code ends
		// the run.
		short[] samples = new short[chunkSize];
		boolean recorded = true;
		for (int i = 0; i < prologue; ++i) {
			if (audioRecord.read(samples, 0, chunkSize) <= 0) {
				this.status = SwipeStatus.ERROR;
				recorded = false;
				break;
			}
			// running is checked after each read, so an interruption is noticed within one chunk.
			if (!running) {
				this.status = SwipeStatus.INTERRUPTED;
				recorded = false;
				break;
			}
			processSamples(samples);
		}
		
		if (!recorded) {
			if (this.status == SwipeStatus.INTERRUPTED) {
				this.finish(this.status, "Interrupted");
				return;
			}
			this.finish(this.status, "Record failed");
			return;
		}

		// A new array for the main loop, so the reads below do not reuse the prologue buffer.
		samples = new short[chunkSize];
		// The timeout is a chunk count; zero or negative disables it, as tested below.
		// ENABLE_SWIPE keeps the constructor's value, while the other commands recompute it from
		// their reply format.
		int timeout = timeoutSamples;
		if (command == CommandEncoder.SwiperCommand.SET_FORMAT_ID) {
			// The signal is 8-bit stereo at 44100 Hz, so each second takes 88200 bytes. For
			// example, 176400 bytes is 2.0 s; with a format timeout of 3 s and a guard of 1, this
			// gives 6.0 s, or 300 chunks at a divisor of 50.
			double sigLen = formatIdSignal.length / 88200.0;
			double timeoutSeconds = CardDecoder.FormatId.FORMAT_ID_SET_FID.getTimeout() + sigLen + guardSamples;
			timeout = (int)(timeoutSeconds * chunkDivisor);
		} else if (command == CommandEncoder.SwiperCommand.GET_KSN ||
			command == CommandEncoder.SwiperCommand.IS_SWIPER_HERE ||
			command == CommandEncoder.SwiperCommand.GET_FIRMWARE_VERSION ||
			command == CommandEncoder.SwiperCommand.GET_BATTERY_VOLTAGE) {
			double sigLen = ksnSignal.length / 88200.0;
			double timeoutSeconds = CardDecoder.FormatId.FORMAT_ID_KSN_WITH_FIRM_VER_AND_BATT_VOL.getTimeout() + sigLen + guardSamples;
			timeout = (int)(timeoutSeconds * chunkDivisor);
		}
		// IS_SWIPER_HERE sends no recording status. The others announce which kind of reply is
		// being recorded, which also sets status, and processSamples later checks status for
		// RECORDING_CARD.
		if (command == CommandEncoder.SwiperCommand.SET_FORMAT_ID ||
			command == CommandEncoder.SwiperCommand.GET_FIRMWARE_VERSION ||
			command == CommandEncoder.SwiperCommand.GET_BATTERY_VOLTAGE) {
			this.sendStatus(SwipeStatus.RECORDING_INFO, "");
		} else if (command == CommandEncoder.SwiperCommand.GET_KSN) {
			this.sendStatus(SwipeStatus.RECORDING_KSN, "");
		} else if (command == CommandEncoder.SwiperCommand.ENABLE_SWIPE) {
			this.sendStatus(SwipeStatus.RECORDING_CARD, "");
		}

		// Starts undetected, and prologue now counts chunks read in this loop, for comparison with
		// timeout.
		this.cardDetected = false;
		prologue = 0;
		while (running) {
			if (audioRecord.read(samples, 0, chunkSize) <= 0) {
				finish(SwipeStatus.ERROR, "Record failed.");
				return;
			}
			++prologue;
			
			byte[] input = processSamples(samples);

			// The timeout counts only while no card has been detected. After detection, the
			// decoder's own phase decides when the frame is over.
			boolean timedOut = timeout > 0 && prologue >= timeout;
			boolean idle = demodulator.audioInput.phase == FskInput.Phase.IDLE;

			// && binds tighter than ||. The run ends either when a frame started but this chunk
			// produced nothing while the decoder is back at IDLE, or when no frame started before
			// the timeout. Each command maps that case to its own "not detected" status.
			if (cardDetected && input.length == 0 && idle || !cardDetected && timedOut) {
				// nothing decoded in time
				if (command == CommandEncoder.SwiperCommand.SET_FORMAT_ID) {
					finish(SwipeStatus.SET_FID_FAILED, "");
				} else if (command == CommandEncoder.SwiperCommand.GET_FIRMWARE_VERSION) {
					finish(SwipeStatus.NO_FIRMWARE_VERSION_DETECTED, "");
				} else if (command == CommandEncoder.SwiperCommand.GET_BATTERY_VOLTAGE) {
					finish(SwipeStatus.NO_BATTERY_VOLTAGE_DETECTED, "");
				} else if (command == CommandEncoder.SwiperCommand.IS_SWIPER_HERE) {
					this.finish(SwipeStatus.NO_SWIPER_DETECTED, "");
				} else if (command == CommandEncoder.SwiperCommand.GET_KSN) {
					this.finish(SwipeStatus.NO_KSN_DETECTED, "");
				} else {
					finish(SwipeStatus.TIMEOUT, "Timeout.");
				}
				return;
			}

			// An empty array means no complete frame yet, so reading continues.
			if (input.length <= 0) {
				continue;
			}

			// Begin decoding
			if (this.command == CommandEncoder.SwiperCommand.ENABLE_SWIPE) {
				// One device model reports CARD_SWIPE_DETECTED here instead of from
				// processSamples.
				if (Build.MODEL.contains("Nexus 9")) {
					this.sendStatus(SwipeStatus.CARD_SWIPE_DETECTED, "");
				}
				if (!this.suppressTone) {
					// Switches the running task from the swipe tone to the stop tone. The queued
					// audio is flushed, and the stop tone plays two times, after which the task
					// releases the track.
					startPlayback(CommandEncoder.ToneType.STOP_FSK, 2); 
				}
			} else { 
				// Query commands played a one-shot signal, so it is stopped and released now that
				// the reply has arrived.
				this.stopPlayback(); 
			}

			// get card data
			byte [] cardPayload = CardDecoder.decodeData(input);

			// Reset for each decode attempt, so results from a previous frame do not leak into
			// this one.
			this.decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
			this.decodeResultString = "";

			SwipeStatus stat;

			// Labeled block: every path assigns stat, either by break or by falling off the end of
			// the success chain, so stat is definitely assigned afterwards.
			decode: {
				// payloads of at most one byte carry an error code
				if (cardPayload == null || cardPayload.length <= 1) {
					this.decodeResult = CardDecoder.getDecodeResult(cardPayload);
					this.decodeResultString = CardDecoder.getPayloadString(cardPayload);
					if (this.command != CommandEncoder.SwiperCommand.ENABLE_SWIPE) {
						if (cardPayload == null || cardPayload.length == 0) {
							stat = SwipeStatus.DECODE_CARD_FAIL;
							break decode;
						}
						if (CardDecoder.isSwipeFailure(cardPayload) ||
							CardDecoder.isTapFailure(cardPayload) ||
							CardDecoder.isCardNotSupported(cardPayload)) {
							this.decodeResult = SwiperController.DecodeResult.DECODE_COMM_ERROR;
						}
					}
					if (this.command == CommandEncoder.SwiperCommand.GET_FIRMWARE_VERSION) {
						stat = SwipeStatus.DECODE_FIRMWARE_VERSION_FAIL;
						break decode;
					}
					if (this.command == CommandEncoder.SwiperCommand.GET_BATTERY_VOLTAGE) {
						stat = SwipeStatus.DECODE_BATTERY_VOLTAGE_FAIL;
						break decode;
					}
					if (this.command == CommandEncoder.SwiperCommand.SET_FORMAT_ID) {
						stat = SwipeStatus.DECODE_SET_FID_ACK_FAIL;
						break decode;
					}
					if (this.command == CommandEncoder.SwiperCommand.GET_KSN ||
						this.command == CommandEncoder.SwiperCommand.IS_SWIPER_HERE) {
						stat = SwipeStatus.DECODE_KSN_FAIL;
						break decode;
					}
					if (this.command == CommandEncoder.SwiperCommand.ENABLE_SWIPE) {
						stat = SwipeStatus.DECODE_CARD_FAIL;
						break decode;
					}
				}

				// Query commands with a longer payload always take the success path. ENABLE_SWIPE
				// takes it unless the payload is marked as a swipe or tap failure.
				if (this.command != CommandEncoder.SwiperCommand.ENABLE_SWIPE ||
					!CardDecoder.isSwipeFailure(cardPayload) && !CardDecoder.isTapFailure(cardPayload)) {
					this.decodeResult = SwiperController.DecodeResult.DECODE_SUCCESS;

					if (this.command == CommandEncoder.SwiperCommand.GET_FIRMWARE_VERSION) {
						String [] ver = CardDecoder.getFirmwareVersion(cardPayload);
						if (ver.length == 0) {
							this.decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
							stat = SwipeStatus.DECODE_FIRMWARE_VERSION_FAIL;
						} else {
							// The first three parts are joined with dots, so parts 1, 2 and 7
							// become "1.2.7".
							this.firmwareVersion = ver[0] + "." + ver[1] + "." + ver[2];
							stat = SwipeStatus.DECODE_FIRMWARE_VERSION_SUCCESS;
						}
					} else if (this.command == CommandEncoder.SwiperCommand.GET_BATTERY_VOLTAGE) {
						this.batteryVoltage = CardDecoder.getBatteryVoltage(cardPayload);
						// CardDecoder signals "no voltage" with -1.0, the same value the field
						// starts with.
						if (this.batteryVoltage == -1.0) {
							this.decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
							stat = SwipeStatus.DECODE_BATTERY_VOLTAGE_FAIL;
						} else {
							stat = SwipeStatus.DECODE_BATTERY_VOLTAGE_SUCCESS;
						}
					} else if (this.command == CommandEncoder.SwiperCommand.SET_FORMAT_ID) {
						String result = CardDecoder.getPayloadString(cardPayload);
						if (result == "") {
							this.decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
							stat = SwipeStatus.DECODE_SET_FID_ACK_FAIL;
						} else {
							// The acknowledgement text is kept in formatIdAck, and no payload goes
							// with the success status.
							this.formatIdAck = result;
							stat = SwipeStatus.DECODE_SET_FID_ACK_SUCCESS;
						}
					} else if (this.command == CommandEncoder.SwiperCommand.GET_KSN ||
								this.command == CommandEncoder.SwiperCommand.IS_SWIPER_HERE) {
						this.ksn = CardDecoder.getKsn(cardPayload);
						if (this.ksn != "") {
							stat = SwipeStatus.DECODE_KSN_SUCCESS;
						} else {
							this.decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
							stat = SwipeStatus.DECODE_KSN_FAIL;
						}
					} else {
						// A payload for which checkFormat is false is read as card data into
						// cardData. Otherwise the swipe command accepted a ksn-style reply, and
						// success is reported as DECODE_KSN_SUCCESS.
						boolean icc = !CardDecoder.checkFormat(cardPayload);
						if (icc) {
							CardDecoder.populateFields(cardPayload, cardData);
							CardDecoder.finalizeCardData(cardPayload);
							stat = SwipeStatus.DECODE_CARD_SUCCESS;
						} else {
							this.ksn = CardDecoder.getKsn(cardPayload);
							if (this.ksn != "") {
								stat = SwipeStatus.DECODE_KSN_SUCCESS;
							} else {
								this.decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
								stat = SwipeStatus.DECODE_KSN_FAIL;
							}
						}
					}
				} else {
					// A swipe or tap failure during ENABLE_SWIPE keeps the reader's own result
					// code and text for the failure report.
					this.decodeResult = CardDecoder.getDecodeResult(cardPayload);
					this.decodeResultString = CardDecoder.getPayloadString(cardPayload);
					stat = SwipeStatus.DECODE_CARD_FAIL;
				}
			}

			// An INTERRUPTED status takes precedence over the decode result.
			if (this.status == SwipeStatus.INTERRUPTED) {
				this.finish(SwipeStatus.INTERRUPTED, "Interrupted.");
				return;
			}

			// IS_SWIPER_HERE reduces every decode outcome to two answers: a decoded ksn means a
			// reader answered.
			if (this.command == CommandEncoder.SwiperCommand.IS_SWIPER_HERE) {
				if (stat == SwipeStatus.DECODE_KSN_SUCCESS) {
					this.finish(SwipeStatus.SWIPER_OUTPUT_DETECTED, "");
				} else {
					this.finish(SwipeStatus.NO_SWIPER_DETECTED, "");
				}
			} else if (this.command == CommandEncoder.SwiperCommand.ENABLE_SWIPE && 
				(this.decodeResult == SwiperController.DecodeResult.DECODE_SWIPE_FAIL ||
				 this.decodeResult == SwiperController.DecodeResult.DECODE_TAP_FAIL ||
				 this.decodeResult == SwiperController.DecodeResult.DECODE_CARD_NOT_SUPPORTED)) {
					// Card failures send a map with the result code and text, and skip the wait
					// for the stop tone.
					HashMap<String, Object> failData = new HashMap<String, Object>();
					failData.put("decodeResultString", this.decodeResultString);
					failData.put("decoderResult", this.decodeResult);
					this.finish(stat, failData);
			} else {
				Object obj = null;
				// Info commands keep their results in fields, so their success statuses carry a
				// null payload. Ksn and card successes carry the value, and every other status
				// carries the result map.
				if (stat == SwipeStatus.DECODE_FIRMWARE_VERSION_SUCCESS ||
					stat == SwipeStatus.DECODE_BATTERY_VOLTAGE_SUCCESS ||
					stat == SwipeStatus.DECODE_SET_FID_ACK_SUCCESS) {
					obj = null;
				} else if (stat == SwipeStatus.DECODE_KSN_SUCCESS) {
					obj = this.ksn;
				} else if (stat == SwipeStatus.DECODE_CARD_SUCCESS) {
					obj = this.cardData;
				} else {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("decodeResultString", this.decodeResultString);
					data.put("decoderResult", this.decodeResult);
					obj = data;
				}

				// wait until the stop tone has been played out
				if (this.command == CommandEncoder.SwiperCommand.ENABLE_SWIPE && !suppressTone) {
					int playbackHeadPosition = 0;
					try {
						while(audioTrack != null) {
							int newPlaybackHeadPosition = audioTrack.getPlaybackHeadPosition();
							if (newPlaybackHeadPosition != playbackHeadPosition) {
								playbackHeadPosition = newPlaybackHeadPosition;
								Thread.sleep(100);
							}else{
								break;
							}	
						}
					} catch (Exception e) {
					}
				}
				this.finish(stat, obj);
			}
			// Exactly one frame is decoded per run; after reporting it the method returns.
			return;
		}
		// Reached only when running turns false between chunks.
		this.finish(SwipeStatus.INTERRUPTED, "Interrupted.");
	}
	
	/**
	 * stop is called only on an initialized track, because AudioTrack.stop throws
	 * IllegalStateException otherwise. The field is nulled so the recording thread and the
	 * playback thread both see the track as gone.
	 */
	public final void releaseAudioTrack() {
		if (this.audioTrack != null) {
			if (this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
				this.audioTrack.stop();
			}
			this.audioTrack.release();
			this.audioTrack = null;
		}
	}

	/**
	 * Writes the current tone into the streaming track, pass after pass. startPlayback can change
	 * tone, repeatCount and flushRequested while it runs, and a tone change restarts the count.
	 * When the passes run out or running is cleared, it releases the track itself.
	 */
	public final class PlaybackTask implements Runnable {
		public SwiperAudioEngine owner = SwiperAudioEngine.this;
		/**
		 * Cleared by stopPlayback, and checked after every write, so the loop ends within one
		 * buffer-sized write.
		 */
		public boolean running = false;
		public boolean flushRequested = false;
		/**
		 * Volatile so a tone set by startPlayback on the recording thread is seen by this thread's
		 * next pass.
		 */
		public volatile CommandEncoder.ToneType tone;
		/**
		 * Number of passes per tone, where -1 means repeat until stopped.
		 */
		public int repeatCount;

		public PlaybackTask(CommandEncoder.ToneType tone, int repeat) {
			this.tone = tone;
			repeatCount = repeat;
		}

		@Override
		public final void run() {
			// play is called before the first write, so written data starts playing as soon as it
			// is queued.
			running = true;

			SwiperAudioEngine.getAudioTrack(owner).play();

			int count = repeatCount;
			CommandEncoder.ToneType lastTone = null;
			byte[] toneData = null;
			int length = 0;

			while (running && (count == -1 || count > 0)) {
				// The tone is read once per pass, so a change made in mid-pass takes effect at the
				// next pass.
				CommandEncoder.ToneType currentTone = this.tone;
				// On a tone change, the data is reloaded, the pass count restarts from repeatCount
				// and any pending flush is cleared.
				if (lastTone != currentTone) {
					if (currentTone == CommandEncoder.ToneType.SWIPE) {
						toneData = SwiperAudioEngine.getSwipeTone(owner);
					} else if (currentTone == CommandEncoder.ToneType.STOP_FSK) {
						toneData = SwiperAudioEngine.getStopFskTone(owner);
					}
					
					lastTone = this.tone;
					length = toneData.length;
					count = repeatCount;
					flushRequested = false;
				}

				// write the tone in chunks of the minimum buffer size
				for (int offset = 0; offset < length; offset += minBufferSize) {
					int chunk = minBufferSize;
					if (offset + chunk >= length) {
						chunk = length - offset;
					}

					SwiperAudioEngine.getAudioTrack(owner).write(toneData, offset, chunk);

					// A flush request discards queued audio right after this write and abandons
					// the rest of the pass, so a new tone is heard without waiting for the old one
					// to end.
					if (flushRequested) {
						SwiperAudioEngine.getAudioTrack(owner).flush();
						break;
					}

					// Stopped in mid-pass: the task releases the track and returns without
					// finishing the pass.
					if (!running) {
						SwiperAudioEngine.releaseTrackOf(owner);
						return;
					}
				}

				// A repeat of 2 gives two full passes; -1 never counts down.
				if (count != -1) count--;
			}
			
			// Finite repeats end here, and releasing the track nulls the outer field, which ends
			// runCommand's drain wait.
			SwiperAudioEngine.releaseTrackOf(owner);
		}
	}

	/**
	 * running is cleared before join. Otherwise a task looping with -1 would never exit and join
	 * would block forever. After the thread ends, any track it left is released too, so no track
	 * remains. An interrupt during join is ignored, and the fields are then cleared anyway.
	 */
	public final void stopPlayback() {
		if (this.playbackTask != null) {
			this.playbackTask.running = false;
		}

		if (this.playbackThread != null) {
			try {
				this.playbackThread.join();
			} catch (InterruptedException ex) {
			}

			this.playbackTask = null;
			this.playbackThread = null;
		}

		this.releaseAudioTrack();
	}

	/**
	 * Records the status, then posts message code 2 with the status ordinal in both arg1 and arg2
	 * and data as obj.
	 */
	public final void sendStatus(SwipeStatus status, Object data) {
		this.status = status;
		Message message = handler.obtainMessage(2,
				status.ordinal(), this.status.ordinal(), data);
		handler.sendMessage(message);
	}

	/**
	 * Processes one chunk sample by sample. Each sample is stored in the 64-slot raw ring at
	 * edgeCount, filtered or passed through per reader model into ring, and turned into a held
	 * high or low level in intervals. Level reversals are timed as half-periods, which drive the
	 * IDLE, PREAMBLE and DATA phases. The method returns the decoder's bytes as soon as any are
	 * ready, dropping the chunk's remaining samples, or an empty array if none are.
	 */
	public final byte[] processSamples(short[] samples) {
		for (short element : samples) {
			// edgeCount is the write slot for the current sample, and slot1 to slot11 hold the
			// slots of the 1 to 11 earlier samples.
			demodulator.samples[demodulator.edgeCount] = element;

			if (demodulator.swiperModel == SwipeDecoder.SwiperModel.NORMAL) {
				// With flag 2 set, this model always filters. Every branch here is a recursive
				// filter over the current and eight previous raw samples and eight previous
				// outputs. Flag 0x20, and otherwise the input frequency versus 6000, picks the
				// coefficient set.
				if ((demodulator.flags & 2) == 2) {
					if ((demodulator.flags & 0x20) == 0x20) {
						demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount] * 1.2254131636585e-05
								+ demodulator.samples[demodulator.slot1] * 9.803305309268e-05
								+ demodulator.samples[demodulator.slot2] * 0.00034311568582438
								+ demodulator.samples[demodulator.slot3] * 0.00068623137164876
								+ demodulator.samples[demodulator.slot4] * 0.00085778921456095
								+ demodulator.samples[demodulator.slot5] * 0.00068623137164876
								+ demodulator.samples[demodulator.slot6] * 0.00034311568582438
								+ demodulator.samples[demodulator.slot7] * 9.803305309268e-05
								+ demodulator.samples[demodulator.slot8] * 1.2254131636585e-05
								- (demodulator.ring[demodulator.slot1] * -5.082691067292929
								+ demodulator.ring[demodulator.slot2] * 11.671939441545106
								- demodulator.ring[demodulator.slot3] * 15.716031988819847
								+ demodulator.ring[demodulator.slot4] * 13.515543856388458
								- demodulator.ring[demodulator.slot5] * 7.579335682826081
								+ demodulator.ring[demodulator.slot6] * 2.700585579498258
								- demodulator.ring[demodulator.slot7] * 0.557983022920296
								+ demodulator.ring[demodulator.slot8] * 0.051109942126294);
					} else {
						// Below 6000 the first coefficient set is used, otherwise the second; the
						// same split appears in the hold branch below.
						if (demodulator.audioInput.getFrequency() < 6000) {
							demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount] * 0.00122130219055
									+ demodulator.samples[demodulator.slot1] * 0.009770417524403
									+ demodulator.samples[demodulator.slot2] * 0.034196461335411
									+ demodulator.samples[demodulator.slot3] * 0.068392922670821
									+ demodulator.samples[demodulator.slot4] * 0.085491153338527
									+ demodulator.samples[demodulator.slot5] * 0.068392922670821
									+ demodulator.samples[demodulator.slot6] * 0.034196461335411
									+ demodulator.samples[demodulator.slot7] * 0.009770417524403
									+ demodulator.samples[demodulator.slot8] * 0.00122130219055
									- (demodulator.ring[demodulator.slot1] * -2.18280371723522
									+ demodulator.ring[demodulator.slot2] * 2.990304913083172
									- demodulator.ring[demodulator.slot3] * 2.530910169286827
									+ demodulator.ring[demodulator.slot4] * 1.500195796490402
									- demodulator.ring[demodulator.slot5] * 0.60090342497911
									+ demodulator.ring[demodulator.slot6] * 0.160374894400523
									- demodulator.ring[demodulator.slot7] * 0.02545031672786
									+ demodulator.ring[demodulator.slot8] * 0.001845385035817);
						} else {
							demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount] * 0.015790482894183
									+ demodulator.samples[demodulator.slot1] * 0.126323863153463
									+ demodulator.samples[demodulator.slot2] * 0.442133521037121
									+ demodulator.samples[demodulator.slot3] * 0.884267042074242
									+ demodulator.samples[demodulator.slot4] * 1.105333802592802
									+ demodulator.samples[demodulator.slot5] * 0.884267042074242
									+ demodulator.samples[demodulator.slot6] * 0.442133521037121
									+ demodulator.samples[demodulator.slot7] * 0.126323863153463
									+ demodulator.samples[demodulator.slot8] * 0.015790482894183
									- (demodulator.ring[demodulator.slot1] * 0.703089537654633
									+ demodulator.ring[demodulator.slot2] * 1.260523059873258
									+ demodulator.ring[demodulator.slot3] * 0.553059169732008
									+ demodulator.ring[demodulator.slot4] * 0.392799319753115
									+ demodulator.ring[demodulator.slot5] * 0.09882634346948
									+ demodulator.ring[demodulator.slot6] * 0.030423827492119
									+ demodulator.ring[demodulator.slot7] * 0.003366207326548
									+ demodulator.ring[demodulator.slot8] * 0.000276155609659);
						}
					}
				} else {
					// pass samples through unfiltered while idle
					if (demodulator.audioInput.getPhase() == FskInput.Phase.IDLE
							&& demodulator.filterHoldCount == 0 && demodulator.quickSyncState == 0
							|| (demodulator.flags & 1) == 1) {
						demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount];
					} else {
						if ((demodulator.flags & 0x20) == 0x20) {
							demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount] * 1.2254131636585e-05
									+ demodulator.samples[demodulator.slot1] * 9.803305309268e-05
									+ demodulator.samples[demodulator.slot2] * 0.00034311568582438
									+ demodulator.samples[demodulator.slot3] * 0.00068623137164876
									+ demodulator.samples[demodulator.slot4] * 0.00085778921456095
									+ demodulator.samples[demodulator.slot5] * 0.00068623137164876
									+ demodulator.samples[demodulator.slot6] * 0.00034311568582438
									+ demodulator.samples[demodulator.slot7] * 9.803305309268e-05
									+ demodulator.samples[demodulator.slot8] * 1.2254131636585e-05
									- (demodulator.ring[demodulator.slot1] * -5.082691067292929
									+ demodulator.ring[demodulator.slot2] * 11.671939441545106
									- demodulator.ring[demodulator.slot3] * 15.716031988819847
									+ demodulator.ring[demodulator.slot4] * 13.515543856388458
									- demodulator.ring[demodulator.slot5] * 7.579335682826081
									+ demodulator.ring[demodulator.slot6] * 2.700585579498258
									- demodulator.ring[demodulator.slot7] * 0.557983022920296
									+ demodulator.ring[demodulator.slot8] * 0.051109942126294);
						} else {
							if (demodulator.audioInput.getFrequency() < 6000) {
								demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount] * 0.00122130219055
										+ demodulator.samples[demodulator.slot1] * 0.009770417524403
										+ demodulator.samples[demodulator.slot2] * 0.034196461335411
										+ demodulator.samples[demodulator.slot3] * 0.068392922670821
										+ demodulator.samples[demodulator.slot4] * 0.085491153338527
										+ demodulator.samples[demodulator.slot5] * 0.068392922670821
										+ demodulator.samples[demodulator.slot6] * 0.034196461335411
										+ demodulator.samples[demodulator.slot7] * 0.009770417524403
										+ demodulator.samples[demodulator.slot8] * 0.00122130219055
										- (demodulator.ring[demodulator.slot1] * -2.18280371723522
										+ demodulator.ring[demodulator.slot2] * 2.990304913083172
										- demodulator.ring[demodulator.slot3] * 2.530910169286827
										+ demodulator.ring[demodulator.slot4] * 1.500195796490402
										- demodulator.ring[demodulator.slot5] * 0.60090342497911
										+ demodulator.ring[demodulator.slot6] * 0.160374894400523
										- demodulator.ring[demodulator.slot7] * 0.02545031672786
										+ demodulator.ring[demodulator.slot8] * 0.001845385035817);
							} else {
								demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount] * 0.015790482894183
										+ demodulator.samples[demodulator.slot1] * 0.126323863153463
										+ demodulator.samples[demodulator.slot2] * 0.442133521037121
										+ demodulator.samples[demodulator.slot3] * 0.884267042074242
										+ demodulator.samples[demodulator.slot4] * 1.105333802592802
										+ demodulator.samples[demodulator.slot5] * 0.884267042074242
										+ demodulator.samples[demodulator.slot6] * 0.442133521037121
										+ demodulator.samples[demodulator.slot7] * 0.126323863153463
										+ demodulator.samples[demodulator.slot8] * 0.015790482894183
										- (demodulator.ring[demodulator.slot1] * 0.703089537654633
										+ demodulator.ring[demodulator.slot2] * 1.260523059873258
										+ demodulator.ring[demodulator.slot3] * 0.553059169732008
										+ demodulator.ring[demodulator.slot4] * 0.392799319753115
										+ demodulator.ring[demodulator.slot5] * 0.09882634346948
										+ demodulator.ring[demodulator.slot6] * 0.030423827492119
										+ demodulator.ring[demodulator.slot7] * 0.003366207326548
										+ demodulator.ring[demodulator.slot8] * 0.000276155609659);
							}
						}
						// filterHoldCount is set to 150 when a preamble starts. It keeps the
						// filter on for that many filtered samples after the phase falls back to
						// IDLE.
						if (demodulator.filterHoldCount > 0) {
							demodulator.filterHoldCount--;
						}
					}
				}

				// Hysteresis: above upperThreshold the level is high, below lowerThreshold it is
				// low, and in between it repeats the previous sample's level. For example, outputs
				// of 900, 400 and -900, with thresholds at ±500, give high, high, low.
				if (demodulator.ring[demodulator.edgeCount] >= demodulator.upperThreshold) {
					demodulator.intervals[demodulator.edgeCount] = Short.MAX_VALUE;
				} else if (demodulator.ring[demodulator.edgeCount] <= demodulator.lowerThreshold) {
					demodulator.intervals[demodulator.edgeCount] = Short.MIN_VALUE;
				} else {
					demodulator.intervals[demodulator.edgeCount] = demodulator.intervals[demodulator.slot1];
				}

				// Only below 6000 and with flag 0x10 clear. A low, high, low pattern over three
				// samples turns the middle high into low (and the mirror case), so a one-sample
				// pulse never becomes a pair of reversals.
				if (demodulator.audioInput.getFrequency() < 6000 &&
						(demodulator.flags & 0x10) != 0x10) {
					// Skip treating peak as edge
					if (demodulator.intervals[demodulator.slot2] <= Short.MIN_VALUE
							&& demodulator.intervals[demodulator.slot1] >= Short.MAX_VALUE) {
						if (demodulator.intervals[demodulator.edgeCount] <= Short.MIN_VALUE) {
							demodulator.intervals[demodulator.slot1] = Short.MIN_VALUE;
						}
					} else if (demodulator.intervals[demodulator.slot2] >= Short.MAX_VALUE
							&& demodulator.intervals[demodulator.slot1] <= Short.MIN_VALUE) {
						if (demodulator.intervals[demodulator.edgeCount] >= Short.MAX_VALUE) {
							demodulator.intervals[demodulator.slot1] = Short.MAX_VALUE;
						}
					}
				}

				// remove two-sample spikes
				if (demodulator.audioInput.getFrequency() < 5000) {
					if (demodulator.intervals[demodulator.slot3] <= Short.MIN_VALUE &&
							demodulator.intervals[demodulator.slot2] >= Short.MAX_VALUE &&
							demodulator.intervals[demodulator.slot1] >= Short.MAX_VALUE &&
							demodulator.intervals[demodulator.edgeCount] <= Short.MIN_VALUE) {
						demodulator.intervals[demodulator.slot1] = Short.MIN_VALUE;
						demodulator.intervals[demodulator.slot2] = Short.MIN_VALUE;
					} else if (demodulator.intervals[demodulator.slot3] >= Short.MAX_VALUE &&
							demodulator.intervals[demodulator.slot2] <= Short.MIN_VALUE &&
							demodulator.intervals[demodulator.slot1] <= Short.MIN_VALUE &&
							demodulator.intervals[demodulator.edgeCount] >= Short.MAX_VALUE) {
						demodulator.intervals[demodulator.slot1] = Short.MAX_VALUE;
						demodulator.intervals[demodulator.slot2] = Short.MAX_VALUE;
					}
				}
			} else if (demodulator.swiperModel == SwipeDecoder.SwiperModel.MOTOROLA) {
				demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount];
				// bitsPerSymbol is a holdoff: while it is nonzero, no new peak is looked for and
				// the level is copied.
				if (demodulator.bitsPerSymbol == 0) {
					// a local maximum above 7000 marks a transition
					if (demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.slot10] &&
							demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.slot9] &&
							demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.slot8] &&
							demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.slot7] &&
							demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.slot6] &&
							demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.edgeCount] &&
							demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.slot1] &&
							demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.slot2] &&
							demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.slot3] &&
							demodulator.ring[demodulator.slot5] >= demodulator.ring[demodulator.slot4] &&
							demodulator.ring[demodulator.slot5] >= 7000.0 &&
							(demodulator.ring[demodulator.slot5] > 0.0 ||
									demodulator.ring[SwipeDecoder.wrapDecrement(
											demodulator.edgeCount, 4)] > 0.0)) {
						// Samples since the last accepted peak. A gap of 15, 16 or 17 keeps the
						// level; any other gap flips it relative to the level from
						// wrapDecrement(edgeCount, 6).
						long delta = demodulator.lastEventTime - demodulator.elapsed;
						if (delta <= 14 || delta >= 18) {
							// flip the level
							if (demodulator.intervals[SwipeDecoder.wrapDecrement(
									demodulator.edgeCount, 6)] >= 0) {
								demodulator.intervals[demodulator.slot5] = Short.MIN_VALUE;
							} else {
								demodulator.intervals[demodulator.slot5] = Short.MAX_VALUE;
							}
							// After a flip, the next 7 samples skip peak search, and the time of
							// the flip becomes the new reference.
							demodulator.bitsPerSymbol = 7;
							demodulator.elapsed = demodulator.lastEventTime;
						} else {
							demodulator.intervals[demodulator.slot5] =
									demodulator.intervals[SwipeDecoder.wrapDecrement(
											demodulator.edgeCount, 6)];
						}
					} else {
						demodulator.intervals[demodulator.slot5] =
								demodulator.intervals[SwipeDecoder.wrapDecrement(
										demodulator.edgeCount, 6)];
					}
				} else {
					demodulator.intervals[demodulator.slot5] =
							demodulator.intervals[SwipeDecoder.wrapDecrement(
									demodulator.edgeCount, 6)];
					if (demodulator.bitsPerSymbol > 0) {
						demodulator.bitsPerSymbol--;
					}
				}
			} else if (demodulator.swiperModel == SwipeDecoder.SwiperModel.NexusOneWithOldSwiper) {
				// Raw samples are cleaned of one- and two-sample spikes in smoothed before
				// filtering, so the filter works on despiked input.
				demodulator.smoothed[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount];
				// remove single-sample spikes
				if (demodulator.smoothed[demodulator.slot2] <= Short.MIN_VALUE &&
					demodulator.smoothed[demodulator.slot1] >= Short.MAX_VALUE &&
					demodulator.smoothed[demodulator.edgeCount] <= Short.MIN_VALUE) {
					demodulator.smoothed[demodulator.slot1] = Short.MIN_VALUE;
				} else if (demodulator.smoothed[demodulator.slot2] >= Short.MAX_VALUE &&
						demodulator.smoothed[demodulator.slot1] <= Short.MIN_VALUE &&
						demodulator.smoothed[demodulator.edgeCount] >= Short.MAX_VALUE) {
					demodulator.smoothed[demodulator.slot1] = Short.MAX_VALUE;
				}
				// remove two-sample spikes
				if (demodulator.smoothed[demodulator.slot3] <= Short.MIN_VALUE &&
					demodulator.smoothed[demodulator.slot2] >= Short.MAX_VALUE &&
					demodulator.smoothed[demodulator.slot1] >= Short.MAX_VALUE &&
					demodulator.smoothed[demodulator.edgeCount] <= Short.MIN_VALUE) {
					demodulator.smoothed[demodulator.slot1] = Short.MIN_VALUE;
					demodulator.smoothed[demodulator.slot2] = Short.MIN_VALUE;
				} else if (demodulator.smoothed[demodulator.slot3] >= Short.MAX_VALUE &&
						demodulator.smoothed[demodulator.slot2] <= Short.MIN_VALUE &&
						demodulator.smoothed[demodulator.slot1] <= Short.MIN_VALUE &&
						demodulator.smoothed[demodulator.edgeCount] >= Short.MAX_VALUE) {
					demodulator.smoothed[demodulator.slot1] = Short.MAX_VALUE;
					demodulator.smoothed[demodulator.slot2] = Short.MAX_VALUE;
				}
				// smooth with IIR filter, delayed by three samples
				demodulator.ring[demodulator.slot3] = demodulator.smoothed[demodulator.slot3] * 0.00122130219055
						+ demodulator.smoothed[demodulator.slot4] * 0.009770417524403
						+ demodulator.smoothed[demodulator.slot5] * 0.034196461335411
						+ demodulator.smoothed[demodulator.slot6] * 0.068392922670821
						+ demodulator.smoothed[demodulator.slot7] * 0.085491153338527
						+ demodulator.smoothed[demodulator.slot8] * 0.068392922670821
						+ demodulator.smoothed[demodulator.slot9] * 0.034196461335411
						+ demodulator.smoothed[demodulator.slot10] * 0.009770417524403
						+ demodulator.smoothed[demodulator.slot11] * 0.00122130219055
						- (demodulator.ring[demodulator.slot4] * -2.18280371723522
						+ demodulator.ring[demodulator.slot5] * 2.990304913083172
						- demodulator.ring[demodulator.slot6] * 2.530910169286827
						+ demodulator.ring[demodulator.slot7] * 1.500195796490402
						- demodulator.ring[demodulator.slot8] * 0.60090342497911
						+ demodulator.ring[demodulator.slot9] * 0.160374894400523
						- demodulator.ring[demodulator.slot10] * 0.02545031672786
						+ demodulator.ring[demodulator.slot11] * 0.001845385035817);

				// interval
				if (demodulator.ring[demodulator.slot3] >= demodulator.upperThreshold) {
					demodulator.intervals[demodulator.slot3] = Short.MAX_VALUE;
				} else if (demodulator.ring[demodulator.slot3] <= demodulator.lowerThreshold) {
					demodulator.intervals[demodulator.slot3] = Short.MIN_VALUE;
				} else {
					demodulator.intervals[demodulator.slot3] = demodulator.intervals[demodulator.slot4];
				}
				// skip same edge
				if (demodulator.intervals[demodulator.slot5] <= Short.MIN_VALUE &&
					demodulator.intervals[demodulator.slot4] >= Short.MAX_VALUE &&
					demodulator.intervals[demodulator.slot3] <= Short.MIN_VALUE) {
					demodulator.intervals[demodulator.slot4] = Short.MIN_VALUE;
				} else if (demodulator.intervals[demodulator.slot5] >= Short.MAX_VALUE &&
						demodulator.intervals[demodulator.slot4] <= Short.MIN_VALUE &&
						demodulator.intervals[demodulator.slot3] >= Short.MAX_VALUE) {
					demodulator.intervals[demodulator.slot4] = Short.MAX_VALUE;
				}
				if (demodulator.intervals[demodulator.slot6] <= Short.MIN_VALUE &&
					demodulator.intervals[demodulator.slot5] >= Short.MAX_VALUE &&
					demodulator.intervals[demodulator.slot4] >= Short.MAX_VALUE &&
					demodulator.intervals[demodulator.slot3] <= Short.MIN_VALUE) {
					demodulator.intervals[demodulator.slot4] = Short.MIN_VALUE;
					demodulator.intervals[demodulator.slot5] = Short.MIN_VALUE;
				} else if (demodulator.intervals[demodulator.slot6] >= Short.MAX_VALUE &&
						demodulator.intervals[demodulator.slot5] <= Short.MIN_VALUE &&
						demodulator.intervals[demodulator.slot4] <= Short.MIN_VALUE &&
						demodulator.intervals[demodulator.slot3] >= Short.MAX_VALUE) {
					demodulator.intervals[demodulator.slot4] = Short.MAX_VALUE;
					demodulator.intervals[demodulator.slot5] = Short.MAX_VALUE;
				}
			} else if (demodulator.swiperModel == SwipeDecoder.SwiperModel.DiffNew2K) {
				// Same filter form as the other models, with its own coefficients; the slope and
				// peak logic below work on its output.
				demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount] * 5.6153572214e-05
						+ demodulator.samples[demodulator.slot1] * 0.00044922857771
						+ demodulator.samples[demodulator.slot2] * 0.001572300021984
						+ demodulator.samples[demodulator.slot3] * 0.003144600043967
						+ demodulator.samples[demodulator.slot4] * 0.003930750054959
						+ demodulator.samples[demodulator.slot5] * 0.003144600043967
						+ demodulator.samples[demodulator.slot6] * 0.001572300021984
						+ demodulator.samples[demodulator.slot7] * 0.00044922857771
						+ demodulator.samples[demodulator.slot8] * 5.6153572214e-05
						- (demodulator.ring[demodulator.slot1] * -4.355808286466951
						+ demodulator.ring[demodulator.slot2] * 8.818291617321238
						- demodulator.ring[demodulator.slot3] * 10.652441899879769
						+ demodulator.ring[demodulator.slot4] * 8.326165573036315
						- demodulator.ring[demodulator.slot5] * 4.286901445233071
						+ demodulator.ring[demodulator.slot6] * 1.414001912920507
						- demodulator.ring[demodulator.slot7] * 0.272318832763285
						+ demodulator.ring[demodulator.slot8] * 0.023386675551722);
				
				// differentiate the filtered signal
				demodulator.ringA[demodulator.edgeCount] = (int) (demodulator.ring[demodulator.edgeCount] - demodulator.ring[demodulator.slot2]);
				demodulator.ringB[demodulator.edgeCount] = Math.abs(demodulator.ringA[demodulator.edgeCount]);
				demodulator.ringC[demodulator.slot5] = 0;

				// A slope peak is marked at slot5 when its magnitude is at least 100 and no
				// smaller than at slots 8, 9, 10, 2, 1 and the current slot. Further marks are
				// then blocked for the next 8 samples.
				if (demodulator.peakHold == 0) {
					// mark a local maximum of the slope
					if (demodulator.ringB[demodulator.slot5] >= 100 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.slot8] >= 0 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.slot9] >= 0 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.slot10] >= 0 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.slot2] >= 0 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.slot1] >= 0 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.edgeCount] >= 0) {
						demodulator.ringC[demodulator.slot5] = 1;
						demodulator.peakHold = 8;
					}
				}
				if (demodulator.peakHold > 0) {
					demodulator.peakHold--;
				}

				// The signed slope is kept only at marked peaks, and is zero elsewhere.
				demodulator.ringD[demodulator.slot5] = demodulator.ringC[demodulator.slot5] * demodulator.ringA[demodulator.slot5];
				demodulator.ringE[SwipeDecoder.wrapDecrement(demodulator.edgeCount, 31)] = 0;
				// Age is measured from the previous kept peak before lastPeakTime is updated.
				demodulator.peakAge = demodulator.lastEventTime - demodulator.lastPeakTime;

				// drop the previous peak of the same sign if it is too close
				if (demodulator.ringD[demodulator.slot5] > 0) {
					demodulator.ringE[demodulator.slot5] = demodulator.ringD[demodulator.slot5];
					if (demodulator.lastPeak > 0 && demodulator.peakAge <= 30) {
						demodulator.ringE[demodulator.lastPeakIndex] = 0;
					}
					demodulator.lastPeak = demodulator.ringE[demodulator.slot5];
					demodulator.lastPeakIndex = demodulator.slot5;
					demodulator.lastPeakTime = demodulator.lastEventTime;
				} else if (demodulator.ringD[demodulator.slot5] < 0) {
					demodulator.ringE[demodulator.slot5] = demodulator.ringD[demodulator.slot5];
					if (demodulator.lastPeak < 0 && demodulator.peakAge <= 30) {
						demodulator.ringE[demodulator.lastPeakIndex] = 0;
					}
					demodulator.lastPeak = demodulator.ringE[demodulator.slot5];
					demodulator.lastPeakIndex = demodulator.slot5;
					demodulator.lastPeakTime = demodulator.lastEventTime;
				}

				// After 30 samples the remembered sign is forgotten, so the next peak never
				// cancels an older one.
				if (demodulator.peakAge > 30) {
					demodulator.lastPeak = 0;
				}

				// pass through crossing events to intervals
				if (demodulator.ringE[SwipeDecoder.wrapDecrement(demodulator.edgeCount, 30)] > 0) {
					demodulator.intervals[demodulator.edgeCount] = Short.MAX_VALUE;
				} else if (demodulator.ringE[SwipeDecoder.wrapDecrement(demodulator.edgeCount, 30)] < 0) {
					demodulator.intervals[demodulator.edgeCount] = Short.MIN_VALUE;
				} else {
					demodulator.intervals[demodulator.edgeCount] = demodulator.intervals[demodulator.slot1];
				}
			} else if (demodulator.swiperModel == SwipeDecoder.SwiperModel.DiffNew4K) {
				// Same scheme as the model above, with another coefficient set, a slope over three
				// samples, fewer neighbours in the peak test and a holdoff of 4.
				demodulator.ring[demodulator.edgeCount] = demodulator.samples[demodulator.edgeCount] * 0.000189134728832
						+ demodulator.samples[demodulator.slot1] * 0.00151307783066
						+ demodulator.samples[demodulator.slot2] * 0.005295772407309
						+ demodulator.samples[demodulator.slot3] * 0.010591544814617
						+ demodulator.samples[demodulator.slot4] * 0.013239431018271
						+ demodulator.samples[demodulator.slot5] * 0.010591544814617
						+ demodulator.samples[demodulator.slot6] * 0.005295772407309
						+ demodulator.samples[demodulator.slot7] * 0.00151307783066
						+ demodulator.samples[demodulator.slot8] * 0.000189134728832
						- (demodulator.ring[demodulator.slot1] * -3.630227895916819
						+ demodulator.ring[demodulator.slot2] * 6.428098786417692
						- demodulator.ring[demodulator.slot3] * 6.942983628806667
						+ demodulator.ring[demodulator.slot4] * 4.932067023910494
						- demodulator.ring[demodulator.slot5] * 2.335152309910459
						+ demodulator.ring[demodulator.slot6] * 0.715004275771348
						- demodulator.ring[demodulator.slot7] * 0.128800362342363
						+ demodulator.ring[demodulator.slot8] * 0.01041260145788);

				// differentiate the filtered signal
				demodulator.ringA[demodulator.edgeCount] = (int) (demodulator.ring[demodulator.edgeCount] - demodulator.ring[demodulator.slot3]);
				demodulator.ringB[demodulator.edgeCount] = Math.abs(demodulator.ringA[demodulator.edgeCount]);
				demodulator.ringC[demodulator.slot5] = 0;

				if (demodulator.peakHold == 0) {
					// mark a local maximum of the slope
					if (demodulator.ringB[demodulator.slot5] >= 100 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.slot7] >= 0 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.slot8] >= 0 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.slot3] >= 0 &&
						demodulator.ringB[demodulator.slot5] - demodulator.ringB[demodulator.slot2] >= 0) {
						demodulator.ringC[demodulator.slot5] = 1;
						demodulator.peakHold = 4;
					}
				}

				if (demodulator.peakHold > 0) {
					demodulator.peakHold--;
				}

				demodulator.ringD[demodulator.slot5] = demodulator.ringC[demodulator.slot5] * demodulator.ringA[demodulator.slot5];
				demodulator.ringE[SwipeDecoder.wrapDecrement(demodulator.edgeCount, 31)] = 0;
				demodulator.peakAge = demodulator.lastEventTime - demodulator.lastPeakTime;

				// drop the previous peak of the same sign if it is too close
				if (demodulator.ringD[demodulator.slot5] > 0) {
					demodulator.ringE[demodulator.slot5] = demodulator.ringD[demodulator.slot5];
					if (demodulator.lastPeak > 0 && demodulator.peakAge <= 30) {
						demodulator.ringE[demodulator.lastPeakIndex] = 0;
					}
					demodulator.lastPeak = demodulator.ringE[demodulator.slot5];
					demodulator.lastPeakIndex = demodulator.slot5;
					demodulator.lastPeakTime = demodulator.lastEventTime;
				} else if (demodulator.ringD[demodulator.slot5] < 0) {
					demodulator.ringE[demodulator.slot5] = demodulator.ringD[demodulator.slot5];
					if (demodulator.lastPeak < 0 && demodulator.peakAge <= 30) {
						demodulator.ringE[demodulator.lastPeakIndex] = 0;
					}
					demodulator.lastPeak = demodulator.ringE[demodulator.slot5];
					demodulator.lastPeakIndex = demodulator.slot5;
					demodulator.lastPeakTime = demodulator.lastEventTime;
				}

				if (demodulator.peakAge > 30) {
					demodulator.lastPeak = 0;
				}

				// pass through crossing events to intervals
				if (demodulator.ringE[SwipeDecoder.wrapDecrement(demodulator.edgeCount, 30)] > 0) {
					demodulator.intervals[demodulator.edgeCount] = Short.MAX_VALUE;
				} else if (demodulator.ringE[SwipeDecoder.wrapDecrement(demodulator.edgeCount, 30)] < 0) {
					demodulator.intervals[demodulator.edgeCount] = Short.MIN_VALUE;
				} else {
					demodulator.intervals[demodulator.edgeCount] = demodulator.intervals[demodulator.slot1];
				}
			}

			// The edge direction comes from comparing the level at sampleIndex with the level at
			// firstSlot, which advances one step behind it.
			if (demodulator.intervals[demodulator.sampleIndex] > demodulator.intervals[demodulator.firstSlot]) {
				demodulator.edgeState = SwipeDecoder.EdgeState.RAISING;
			} else if (demodulator.intervals[demodulator.sampleIndex] < demodulator.intervals[demodulator.firstSlot]) {
				demodulator.edgeState = SwipeDecoder.EdgeState.FALLING;
			} else {
				demodulator.edgeState = SwipeDecoder.EdgeState.NO_EDGE;
			}

			// A reversal ends one half-period. bestLength is the samples since the previous
			// reversal, and shortestInterval holds the half before it. Reversals at samples 100,
			// 110 and 121 give bestLength 11 and shortestInterval 10, a pair of 21.
			if (demodulator.edgeState == SwipeDecoder.EdgeState.RAISING &&
				demodulator.prevEdgeState == SwipeDecoder.EdgeState.FALLING ||
				demodulator.edgeState == SwipeDecoder.EdgeState.FALLING &&
				demodulator.prevEdgeState == SwipeDecoder.EdgeState.RAISING) {
				demodulator.bestLength = (int) (demodulator.lastEventTime - demodulator.startTime);
				// Restarts the samples-since-reversal count that is checked against
				// getMaxIdleSamples below.
				demodulator.lastState = 0;

				if (demodulator.audioInput.getPhase() == FskInput.Phase.IDLE) {
					// A preamble starts when the pair fits the secondary range and each half fits
					// the primary range. The pair counter, thresholds and counters are reset, and
					// the filter is held on for 150 samples.
					if (demodulator.isInSecondaryRange((double)(demodulator.bestLength + demodulator.shortestInterval)) &&
						demodulator.isInPrimaryRange(demodulator.bestLength) &&
						demodulator.isInPrimaryRange(demodulator.shortestInterval)) {
						demodulator.audioInput.setPhase(FskInput.Phase.PREAMBLE);
						demodulator.pairIndex = 0;
						demodulator.resetThresholds(true);
						demodulator.resetCounters();
						demodulator.filterHoldCount = 150;
					} else {
						demodulator.audioInput.setPhase(FskInput.Phase.IDLE);
						demodulator.resetThresholds(false);
					}
				} else if (demodulator.audioInput.getPhase() == FskInput.Phase.PREAMBLE) {
					// Data begins when the pair length lies within the input's pair limits, this
					// half fits the secondary range and the previous half fits the primary range.
					// In addition, either 48 or more preamble pairs have a mean within the
					// mean-period limits, or quick sync is in state 2 with count left.
					if ((demodulator.bestLength + demodulator.shortestInterval) >= demodulator.audioInput.getMinPairLength() && (demodulator.bestLength + demodulator.shortestInterval) <= demodulator.audioInput.getMaxPairLength() && demodulator.isInSecondaryRange(demodulator.bestLength) && demodulator.isInPrimaryRange(demodulator.shortestInterval) && ((demodulator.pairIndex >= 48 && demodulator.meanEnergy >= demodulator.audioInput.getMinMeanPeriod() && demodulator.meanEnergy <= demodulator.audioInput.getMaxMeanPeriod()) || ((demodulator.quickSyncState == 2) && demodulator.quickSyncCount > 0))) {
						demodulator.savedMode = 1;
						demodulator.audioInput.setPhase(FskInput.Phase.DATA);
						demodulator.updateThresholds();
						for (int i = 0; i < 20; i++) {
							demodulator.lengthBuffer[i] = 0;
						}
						demodulator.tickCount = 0;
						demodulator.bitIndex = 0;
						// Quick sync moves from state 1 to state 2 on each data start. Its count
						// goes down by one, and at zero the state returns to 0.
						if (demodulator.quickSyncState == 1) {
							demodulator.quickSyncState = 2;
						}
						if (demodulator.quickSyncCount > 0) {
							demodulator.quickSyncCount--;
						} else {
							demodulator.quickSyncState = 0;
						}
					} else if (demodulator.isInSecondaryRange((double)(demodulator.bestLength + demodulator.shortestInterval))) {
						demodulator.pairIndex++;
						SwipeDecoder.EdgeState currentState = demodulator.edgeState;
						demodulator.trackEdgePeak();
						if (demodulator.trackedEdges == 21) {
							demodulator.updateThresholds();
						}

						// Range check for max/min
						int bl = demodulator.bestLength;

						// Accepted half-period window, widened to at least target ± 2. With a
						// bitPeriod of 20, mi = 7 and ma = 13, then ma is raised to 22, so lengths
						// from 7 to 22 are kept.
						int mi = (int)(demodulator.audioInput.getBitPeriod() * 0.7 / 2.0);
						int ma = (int)(demodulator.audioInput.getBitPeriod() * 1.3 / 2.0);
						int target = (int)(demodulator.audioInput.getBitPeriod());

						// Relax a little
						if (mi > target - 2) {
							mi = target - 2;
						}
						if (ma < target + 2) {
							ma = target + 2;
						}
						if (bl < mi || bl > ma) {
							// An out-of-range length is stored as 9999. That adds about 208 to the
							// mean, keeping it out of range until the entry leaves the 48-slot
							// window.
							bl = 9999;
						}
						// running total over the last 48 half periods
						demodulator.zeroRun = demodulator.zeroRun - demodulator.histogram[demodulator.sampleCount] + bl;
						demodulator.histogram[demodulator.sampleCount] = bl;
						demodulator.meanEnergy = demodulator.zeroRun / 48.0;
						demodulator.sampleCount = SwipeDecoder.nextIndex(demodulator.sampleCount, 48);
					} else {
						// A pair outside the secondary range drops the preamble and starts the
						// search again.
						demodulator.audioInput.setPhase(FskInput.Phase.IDLE);
						demodulator.resetThresholds(false);
					}
				} else if (demodulator.audioInput.getPhase() == FskInput.Phase.DATA) {
					// Data half-periods go into a 20-slot ring at tickCount, and idx0 to idx3 are
					// the four slots starting at bitIndex.
					demodulator.lengthBuffer[demodulator.tickCount] = demodulator.bestLength;

					demodulator.idx0 = demodulator.bitIndex;
					demodulator.idx1 = SwipeDecoder.nextIndex(demodulator.idx0, 20);
					demodulator.idx2 = SwipeDecoder.nextIndex(demodulator.idx1, 20);
					demodulator.idx3 = SwipeDecoder.nextIndex(demodulator.idx2, 20);

					// number of buffered lengths, unrolling the ring
					if (demodulator.tickCount < demodulator.bitIndex) {
						demodulator.bufferedCount = 20 + demodulator.tickCount - demodulator.bitIndex;
					} else {
						demodulator.bufferedCount = demodulator.tickCount - demodulator.bitIndex;
					}

					// Nothing is decided until five lengths are buffered. The patterns are then
					// tried in order, from four halves down to one, and the first match picks the
					// setMode calls. If none match, the frame is aborted to IDLE.
					if (demodulator.bufferedCount >= 5) {
						if (demodulator.isInTertiaryRange(demodulator.lengthBuffer[demodulator.idx0] + demodulator.lengthBuffer[demodulator.idx1] + demodulator.lengthBuffer[demodulator.idx2] + demodulator.lengthBuffer[demodulator.idx3])) {
							demodulator.setMode(0);
							demodulator.setMode(0);
						} else if (demodulator.isInTertiaryRange(demodulator.lengthBuffer[demodulator.idx0] + demodulator.lengthBuffer[demodulator.idx1] + demodulator.lengthBuffer[demodulator.idx2]) && demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx0], 0.2, 0.8) && demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx1], 0.2, 0.8) && demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx2], 0.7, 1.3)) {
							demodulator.setMode(0);
							demodulator.setMode(1);
						} else if (demodulator.isInTertiaryRange(demodulator.lengthBuffer[demodulator.idx0] + demodulator.lengthBuffer[demodulator.idx1] + demodulator.lengthBuffer[demodulator.idx2]) && demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx0], 0.7, 1.3) && demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx1], 0.2, 0.8) && demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx2], 0.2, 0.8)) {
							demodulator.setMode(1);
							demodulator.setMode(0);
						} else if (demodulator.isInTertiaryRange(demodulator.lengthBuffer[demodulator.idx0] + demodulator.lengthBuffer[demodulator.idx1]) && demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx0], 0.7, 1.3) && demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx1], 0.7, 1.3)) {
							demodulator.setMode(1);
							demodulator.setMode(1);
						} else if (demodulator.isInSecondaryRange(demodulator.lengthBuffer[demodulator.idx0] + demodulator.lengthBuffer[demodulator.idx1])) {
							demodulator.setMode(0);
						} else if (demodulator.isInSecondaryRange(demodulator.lengthBuffer[demodulator.idx0])) {
							demodulator.setMode(1);
						} else if (demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx0], 0.75, 2.0)) {
							demodulator.setMode(1);
						} else if (demodulator.isInSecondaryRange(demodulator.lengthBuffer[demodulator.idx1]+demodulator.lengthBuffer[demodulator.idx2])) {
							demodulator.setMode(1);
							demodulator.setMode(0);
						} else if (demodulator.isInRange(demodulator.lengthBuffer[demodulator.idx1], 0.75, 2.0)) {
							demodulator.setMode(1);
							demodulator.setMode(1);
						} else {
							// Abort
							demodulator.audioInput.setPhase(FskInput.Phase.IDLE);
							demodulator.resetThresholds(false);
						}
					}
					// The length was stored before tickCount advanced, so bufferedCount above did
					// not yet include it.
					demodulator.tickCount = SwipeDecoder.nextIndex(demodulator.tickCount, 20);
					SwipeDecoder.EdgeState currentstate = demodulator.edgeState;
					demodulator.trackEdgePeak();
					if (demodulator.trackedEdges == 21) {
						demodulator.updateThresholds();
					}
				}
				// This reversal starts the next half-period, and its length becomes the previous
				// half for the next pair.
				demodulator.startTime = demodulator.lastEventTime;
				demodulator.prevEdgeState = demodulator.edgeState;
				demodulator.shortestInterval = demodulator.bestLength;
			} else {
				// New or last edge
				if (demodulator.edgeState != SwipeDecoder.EdgeState.NO_EDGE &&
					demodulator.prevEdgeState == SwipeDecoder.EdgeState.NO_EDGE) {
					demodulator.startTime = demodulator.lastEventTime;
					demodulator.prevEdgeState = demodulator.edgeState;
					demodulator.shortestInterval = 99999;
					demodulator.audioInput.setPhase(FskInput.Phase.IDLE);
					demodulator.resetThresholds(false);
				}
			}
			demodulator.lastState++;
			// Too many samples without a reversal end whatever phase was running.
			if (demodulator.lastState > demodulator.audioInput.getMaxIdleSamples()) {
				demodulator.lastState = 0;
				demodulator.audioInput.setPhase(FskInput.Phase.IDLE);
				demodulator.resetThresholds(false);
			}
			// advance the delay line
			demodulator.slot11 = demodulator.slot10;
			demodulator.slot10 = demodulator.slot9;
			demodulator.slot9 = demodulator.slot8;
			demodulator.slot8 = demodulator.slot7;
			demodulator.slot7 = demodulator.slot6;
			demodulator.slot6 = demodulator.slot5;
			demodulator.slot5 = demodulator.slot4;
			demodulator.slot4 = demodulator.slot3;
			demodulator.slot3 = demodulator.slot2;
			demodulator.slot2 = demodulator.slot1;
			demodulator.edgeCount = (demodulator.slot1 = demodulator.edgeCount) + 1;
			if (demodulator.edgeCount >= 64) {
				demodulator.edgeCount = 0;
			}
			// The same one-step advance and wrap at 64 for the second index pair used in the edge
			// comparison.
			demodulator.sampleIndex = (demodulator.firstSlot = demodulator.sampleIndex) + 1;
			if (demodulator.sampleIndex >= 64) {
				demodulator.sampleIndex = 0;
			}
			// Sample clock used for every time difference above, counting all samples processed
			// since the decoder was built.
			demodulator.lastEventTime++;
			// The first complete frame is returned at once, and the rest of this chunk is not
			// processed.
			if (demodulator.audioInput.hasData()) {
				return demodulator.readBuffer();
			}
			// Raised once per run. CARD_SWIPE_DETECTED is sent only while status is still
			// RECORDING_CARD, and not on the device model that sends it at decode time.
			if (!cardDetected && demodulator.isDataReady()) {
				if (this.status == SwipeStatus.RECORDING_CARD && !Build.MODEL.contains("Nexus 9")) {
					this.sendStatus(SwipeStatus.CARD_SWIPE_DETECTED, "");
				}
				cardDetected = true;
			}
		} // end for sample
		
		return new byte[0];
	}

	/**
	 * running is cleared first so both loops stop, and playback is joined before the recorder is
	 * released. The volume is restored only if it changed, and the status is sent last, after
	 * every audio object is freed.
	 */
	public final void finish(SwipeStatus status, Object data) {
		this.running = false;
		
		this.stopPlayback();

		if (this.audioRecord != null) {
			// The recorder is stopped only if it initialized, but it is released either way.
			if (this.audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				this.audioRecord.stop();
			}

			this.audioRecord.release();
			this.audioRecord = null;
		}

		if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.originalVolume) {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.originalVolume, AudioManager.FLAG_VIBRATE);
		}

		this.sendStatus(status, data);
	}

	/**
	 * Plays a whole signal once through a static-mode track sized to the data. It returns false
	 * for null data, an uninitialized track, or a track that is not playing after play. Any
	 * earlier track is stopped and released first.
	 */
	public final boolean playSignal(byte [] data) {
		if (data != null) {

			// release the track if it was playing before
			if (this.audioTrack != null) {
				if (this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					this.audioTrack.stop();
				}

				this.audioTrack.release();
				this.audioTrack = null;
			}

			int streamType = 0;
			if (deviceModel.equalsIgnoreCase("SM-T530NU")) {
				streamType = AudioManager.STREAM_VOICE_CALL;
			} else {
				streamType = AudioManager.STREAM_MUSIC;
			}

			this.audioTrack = new AudioTrack(streamType,
					44100,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT,
					data.length,
					AudioTrack.MODE_STATIC);
			// Static mode needs the data written before play is called.
			this.audioTrack.write(data, 0, data.length);

			this.audioTrack.setStereoVolume(1.0f, 1.0f);
			if (this.audioTrack == null) {
				return false;
			}

			if (this.audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
				this.audioTrack.release();
				this.audioTrack = null;
				return false;
			} else {
				this.audioTrack.play();

				// A track that does not report PLAYSTATE_PLAYING counts as a failed start.
				if (this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Needs an initialized track already in audioTrack. The first call creates the task and its
	 * thread. Later calls retarget the running task instead: they request a flush and set the new
	 * repeat count and tone, and no second thread is started.
	 */
	public final boolean startPlayback(CommandEncoder.ToneType tone, int repeatCount) {
		if (this.audioTrack == null || this.audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			return false;
		}

		if (this.playbackTask == null) {
			this.playbackTask = new PlaybackTask(tone, repeatCount);
		} else {
			this.playbackTask.flushRequested = true;
			this.playbackTask.repeatCount = repeatCount;
			this.playbackTask.tone = tone;
		}

		// A thread is started only when none exists; stopPlayback clears both fields, so the next
		// call after it starts afresh.
		if (this.playbackThread == null) {
			this.playbackThread = new Thread(this.playbackTask);
			this.playbackThread.start();
		}

		return true;
	}

	/**
	 * Static accessors through which PlaybackTask reaches the outer object's track and tones.
	 */
	public static AudioTrack getAudioTrack(SwiperAudioEngine owner) {
		return owner.audioTrack;
	}

	public static byte[] getSwipeTone(SwiperAudioEngine owner) {
		return owner.swipeTone;
	}

	public static byte[] getStopFskTone(SwiperAudioEngine owner) {
		return owner.stopFskTone;
	}

	public static void releaseTrackOf(SwiperAudioEngine owner) {
		owner.releaseAudioTrack();
	}

	/**
	 * sendStatus sends the ordinal of these constants, so reordering or inserting one changes the
	 * numbers the handler receives.
	 */
	public enum SwipeStatus {
		IDLE,
		FAIL_TO_START,
		ERROR,
		INTERRUPTED,
		TIMEOUT,
		NO_DEVICES_DETECTED,
		NO_FIRMWARE_VERSION_DETECTED,
		NO_BATTERY_VOLTAGE_DETECTED,
		NO_KSN_DETECTED,
		NO_SWIPER_DETECTED,
		SET_FID_FAILED,
		RECORDING_INFO,
		RECORDING_KSN,
		RECORDING_CARD,
		CARD_SWIPE_DETECTED,
		SWIPER_OUTPUT_DETECTED,
		DECODE_SET_FID_ACK_SUCCESS,
		DECODE_FIRMWARE_VERSION_SUCCESS,
		DECODE_BATTERY_VOLTAGE_SUCCESS,
		DECODE_KSN_SUCCESS,
		DECODE_CARD_SUCCESS,
		DECODE_SET_FID_ACK_FAIL,
		DECODE_FIRMWARE_VERSION_FAIL,
		DECODE_BATTERY_VOLTAGE_FAIL,
		DECODE_KSN_FAIL,
		DECODE_CARD_FAIL
	}
}
