/*
 * Wraps the native JNICall codec, which turns a ChirpMessage into 16-bit PCM samples and decodes
 * microphone audio back into messages. generateSound encodes on a background thread and posts a
 * send event, and playChirp plays the stored samples through a static AudioTrack. onStart, reached
 * through ChirpWorker.setActive, reads AudioRecord buffers on one thread and hands them to a
 * decoder Handler on its own HandlerThread, which posts result events. onStop releases the player
 * and recorder and tells the decoder to free its native handle.
 */
package com.tencent.mtt.browser.share.chirp;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.JNICall;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChirpEngine extends ChirpWorker {
    /**
     * Samples from the last successful encode; null until the genSound thread finishes.
     */
    short[] samples;
    JNICall jniCodec;
    Handler decodeHandler;
    private AudioTrack player;
    AudioRecord recorder;
    boolean stopped;
    int bufferSize = 0;
    private final int sampleRate = 44100;
    final int channelConfig = 1;
    final int encodingFormat = 2;

    public ChirpEngine() {
        this.stopped = false;
        this.jniCodec = new JNICall();
        // Twice the platform minimum, in bytes, for 44100 Hz, mono input (16) and 16-bit PCM (2).
        // The read loop allocates bufferSize / 2 shorts per buffer, so each read fills bufferSize
        // bytes.
        this.bufferSize = AudioRecord.getMinBufferSize(44100, 16, 2) * 2;
    }

    long createChirp() {
        // 0 means no native instance. Any Error from the native call, such as a missing native
        // library, is swallowed and leaves 0, and callers check for 0 before use or release.
        long handle = 0;
        try {
            handle = this.jniCodec.CreateQChirp();
        } catch (Error e) {
        }
        return handle;
    }

    public void generateSound(final ChirpMessage msg) {
        new Thread("genSound") { // from class: com.tencent.mtt.browser.share.chirp.ChirpEngine.1
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                long chirpHandle = ChirpEngine.this.createChirp();
                // Any Exception or Error here is swallowed, so samples keeps its previous value
                // and no send event is posted; finally frees the handle whenever one was created.
                try {
                    ChirpEngine.this.jniCodec.SetChirpTypeId(chirpHandle, msg.chirpType);
                    ChirpEngine.this.jniCodec.EncodeQChirp(chirpHandle, msg.text);
                    ChirpEngine.this.samples = ChirpEngine.this.jniCodec.GetAudioSamples(chirpHandle);
                    // Event 2 reaches the listener as onSend, which in ChirpDialog starts the
                    // replay loop.
                    ChirpEngine.this.sendMessage(2, null);
                } catch (Exception ex) {
                } catch (Error err) {
                } finally {
                    if (chirpHandle != 0) {
                        ChirpEngine.this.jniCodec.ReleaseQChirp(chirpHandle);
                    }
                    if (0 != 0) {
                        try {
                            ((FileOutputStream) null).close();
                        } catch (IOException e3) {
                        }
                    }
                }
            }
        }.start();
    }

    @Override // com.tencent.mtt.browser.share.chirp.ChirpWorker
    protected void onStart() {
        // Starting again while the read loop is still marked as recording does nothing.
        if (isRecording()) {
            return;
        }
        try {
            this.recorder = new AudioRecord(0, 44100, 16, 2, this.bufferSize);
            // State 1 is STATE_INITIALIZED; a recorder that failed to initialize is released, and
            // start is abandoned without touching the recording flag.
            if (this.recorder == null || this.recorder.getState() != 1) {
                if (this.recorder != null) {
                    this.recorder.release();
                }
                return;
            }
            this.recorder.startRecording();
        } catch (IllegalArgumentException e) {
            return;
        }
        setRecording(true);
        sendMessage(3, null);
        new Thread("AudioRecord") { // from class: com.tencent.mtt.browser.share.chirp.ChirpEngine.2
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                try {
                    while (ChirpEngine.this.isActive() && ChirpEngine.this.recorder != null && ChirpEngine.this.recorder.getState() == 1) {
                        // A new array for each pass, because the previous one has been handed to
                        // the decoder thread.
                        short[] buffer = new short[ChirpEngine.this.bufferSize / 2];
                        int status = ChirpEngine.this.recorder.read(buffer, 0, buffer.length);
                        // -3 is ERROR_INVALID_OPERATION. Buffers read before decodeHandler is
                        // assigned below are dropped by the null check.
                        if (-3 != status && ChirpEngine.this.decodeHandler != null) {
                            Message msg = ChirpEngine.this.decodeHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = buffer;
                            msg.sendToTarget();
                        }
                    }
                } catch (Exception e) {
                }
                // Clearing the flag when the loop ends lets a later onStart open a new recorder.
                ChirpEngine.this.setRecording(false);
            }
        }.start();
        // Decoding runs on its own looper thread at priority -2 (foreground), so native decode
        // calls never run on the read loop's thread.
        HandlerThread checkChirpHandlerThread = new HandlerThread("checkChirp", -2);
        checkChirpHandlerThread.start();
        this.decodeHandler = new Handler(checkChirpHandlerThread.getLooper()) { // from class: com.tencent.mtt.browser.share.chirp.ChirpEngine.3
            // Created on the thread that runs onStart and owned by this handler until release
            // frees it.
            long chirpHandle = ChirpEngine.this.createChirp();

            private void release() {
                if (this.chirpHandle != 0) {
                    ChirpEngine.this.jniCodec.ReleaseQChirp(this.chirpHandle);
                    this.chirpHandle = 0L;
                }
                getLooper().quit();
            }

            private void decodeSamples(short[] samples) {
                if (!ChirpEngine.this.isActive() || this.chirpHandle == 0) {
                    return;
                }
                ChirpEngine.this.jniCodec.DecodeQChirp(this.chirpHandle, samples);
                String text = ChirpEngine.this.jniCodec.GetDecodeString(this.chirpHandle);
                int chirpTypeId = ChirpEngine.this.jniCodec.GetChirpTypeId(this.chirpHandle);
                // Null means nothing was decoded from this buffer; otherwise event 0 is posted,
                // which the worker forwards to onResult only while active.
                if (text != null) {
                    ChirpMessage msg = new ChirpMessage();
                    msg.text = text;
                    msg.chirpType = chirpTypeId;
                    ChirpEngine.this.sendMessage(0, msg);
                }
            }

            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Message 1 carries a recorded buffer and message 2, posted by onStop,
                        // releases the decoder. Buffers arriving after deactivation or while
                        // stopped is true are discarded.
                        if (ChirpEngine.this.isActive() && !ChirpEngine.this.stopped) {
                            short[] samples = (short[]) msg.obj;
                            decodeSamples(samples);
                            return;
                        }
                        return;
                    case 2:
                        release();
                        return;
                    default:
                        return;
                }
            }
        };
    }

    public void playChirp(ChirpMessage msg) {
        try {
            // An initialized player from an earlier call is released and rebuilt, so each play
            // starts at the first sample.
            if (this.player != null && this.player.getState() == 1) {
                this.player.release();
            } else if (this.player != null && this.player.getState() == 3) {
                return;
            }
            // Stream 3 (music), 44100 Hz, mono output (4), 16-bit PCM (2), static mode (0). The
            // size is in bytes, two per sample, so 1000 samples need 2000. If samples is still
            // null, the exception is caught below and nothing plays.
            this.player = new AudioTrack(3, 44100, 4, 2, this.samples.length * 2, 0);
            this.player.write(this.samples, 0, this.samples.length);
            this.player.play();
            sendMessage(1, msg);
            if (0 == 0) {
                return;
            }
            try {
                ((FileInputStream) null).close();
            } catch (IOException e) {
            }
        } catch (Exception ex) {
            if (0 == 0) {
                return;
            }
            try {
                ((FileInputStream) null).close();
            } catch (IOException e3) {
            }
        } catch (Throwable th) {
            if (0 != 0) {
                try {
                    ((FileInputStream) null).close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
    }

    @Override // com.tencent.mtt.browser.share.chirp.ChirpWorker
    protected void onStop() {
        // Releasing the recorder also ends the read loop, whose condition requires an initialized
        // recorder.
        if (this.player != null && this.player.getState() == 1) {
            this.player.stop();
            this.player.release();
        }
        if (this.recorder != null && this.recorder.getState() == 1) {
            this.recorder.stop();
            this.recorder.release();
        }
        if (this.decodeHandler != null) {
            // Handled on the decoder thread, which frees its native handle and quits its looper.
            Message msg = this.decodeHandler.obtainMessage();
            msg.what = 2;
            msg.sendToTarget();
        }
    }

    public void pausePlayback() {
        // Pauses without releasing; the next playChirp releases and rebuilds the player.
        if (this.player != null && this.player.getState() == 1) {
            this.player.flush();
            this.player.pause();
        }
    }
}
