/*
 * Plays audio for bound clients. Public calls check for a player thread and its handler, then post
 * numbered messages to that thread, whose handler drives one MediaPlayer. Status goes back through
 * the client Messenger with codes 1000 to 1007 (ready, prepared, completed, error, position,
 * playing, paused, released), and only while a Messenger is set. Audio focus is requested before a
 * new thread starts and before resuming, and given up on stop or permanent loss. The live speed
 * setting is forwarded to the thread, and one static instance is kept between onCreate and
 * onDestroy.
 */
package ir.sybevio.root.cardview.player;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Pair;

import androidx.lifecycle.LifecycleService;

import app.settings.AppSettings;
import app.util.LogHelper;
import app.util.StringUtils;
import cache.source.PackedMediaSource;

public class PlayerService2 extends LifecycleService implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Returned to every binding client; LocalBinder gives direct access to this service object.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Null until startPlayback gets focus, and again after stopPlayback; control methods return
     * quietly when it or its handler is null. The handler exists only once the thread's looper is
     * prepared, so calls made right after the thread starts are dropped.
     */
    private PlayerThread m_playerThread = null;
    /**
     * Set when focus is granted in startPlayback, togglePlayback or resumePlayback; cleared by
     * stopPlayback and by permanent focus loss.
     */
    private boolean hasAudioFocus;
    private AudioManager audioManager;
    /**
     * Set from the start intent extras or setClientMessenger, and cleared on unbind; while it is
     * null, sendToClient drops every message.
     */
    private Messenger m_clientMessenger;
    NotificationManager notificationManager;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
     */
    private static PlayerService2 instance;


    public PlayerService2() {

    }

    /**
     * A send failure is printed and otherwise ignored, so playback goes on whether or not the
     * client receives the message.
     */
    private void sendToClient(int what, Object obj, int arg1, int arg2, Bundle bundle) {
        if (m_clientMessenger == null) return;
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        m.arg1 = arg1;
        m.arg2 = arg2;
        if (bundle != null) m.setData(bundle);

        try {
            m_clientMessenger.send(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateStatus(String lbl){
    }

    private void resumeOnFocusGain() {
        if (m_playerThread == null || m_playerThread.getHandler() == null) return;
        m_playerThread.getHandler().sendEmptyMessage(PlayerThread.REQUEST_FOCUS_RESUME_PLAY);
    }

    /**
     * The value reaches the player thread as arg1, with 1 given to orDefault as the default;
     * applySpeed treats 1, like any value other than 2 and 3, as normal speed.
     */
    private void setPlaybackSpeed(Integer speed) {

        if (m_playerThread == null || m_playerThread.getHandler() == null) {
            return;
        }

        Message m = m_playerThread.getHandler().obtainMessage();
        m.what = PlayerThread.SET_PLAYBACK_SPEED;
        int speedPercent = 1;
        m.arg1 = StringUtils.orDefault(speed, speedPercent);
        m.sendToTarget();
    }

    private void pauseOnFocusLoss() {
        if (m_playerThread == null || m_playerThread.getHandler() == null) return;
        m_playerThread.getHandler().sendEmptyMessage(PlayerThread.REQUEST_FOCUS_PAUSE_PLAY);
    }

    /**
     * SUSPEND pauses only a playing track and records that it did, so resumeSuspended restarts
     * only playback that this call paused.
     */
    public void suspendPlayback() {
        if (m_playerThread == null || m_playerThread.getHandler() == null) return;
        m_playerThread.getHandler().sendEmptyMessage(PlayerThread.SUSPEND);
    }

    public void togglePlayback() {
        if (m_playerThread == null || m_playerThread.getHandler() == null) return;
        // Without focus, one request is made; if it is refused, PAUSE is sent instead of TOGGLE,
        // so this call never starts playback without focus.
        if (!hasAudioFocus)
            hasAudioFocus = requestAudioFocus();
        m_playerThread.getHandler().sendEmptyMessage(hasAudioFocus ? PlayerThread.TOGGLE : PlayerThread.PAUSE);
    }

    /**
     * Once the thread has a handler, MESSENGER_SET makes an already prepared track resend its
     * prepared message, state and position to the new client.
     */
    public void setClientMessenger(Messenger aReplyTo) {
        m_clientMessenger = aReplyTo;
        if (m_playerThread == null || m_playerThread.getHandler() == null) return;
        m_playerThread.getHandler().sendEmptyMessage(PlayerThread.MESSENGER_SET);
    }

    public void resumeSuspended() {
        if (m_playerThread == null || m_playerThread.getHandler() == null) return;
        m_playerThread.getHandler().sendEmptyMessage(PlayerThread.RESUME);
    }

    /**
     * Transient loss pauses playback and remembers that it did, so a later gain resumes it.
     * Permanent loss pauses playback and gives focus up, and resumePlayback asks for it again.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pauseOnFocusLoss();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            resumeOnFocusGain();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pausePlayback();
            if (audioManager != null)
                audioManager.abandonAudioFocus(this);
            hasAudioFocus = false;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // LifecycleService needs super.onBind to dispatch its lifecycle event; its return value is
        // replaced by the local binder.
        super.onBind(arg0);
        LogHelper.verbose("LIBERLOG_PlayerService", "PlayerService bind");
        return binder;
    }

    @Override
    public void onRebind(Intent arg0) {
        // Reuses onBind so the log line and lifecycle dispatch happen again on a rebind.
        this.onBind(arg0);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.verbose("LIBERLOG_PlayerService", "PlayerService unbind");
        m_clientMessenger = null;
        // Returning true asks the system to call onRebind, not onBind, when a client binds again.
        return true;
    }

    @Override
    public void onCreate() {
        LogHelper.verbose("LIBERLOG_PlayerService", "PlayerService onCreate");
        super.onCreate();
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        instance = this;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        hasAudioFocus = false;

        // Each speed change is forwarded to the player thread; like the other observers, this one
        // is tied to the service's lifecycle.
        AppSettings.SettingsStore.getPlaySpeedLive().observe(this, this::setPlaybackSpeed);

        AppSettings.SettingsStore.autoReplay.observe(this, PlayerService2::onSpeedFlagChanged);
        AppSettings.SettingsStore.snapOn.observe(this, PlayerService2::onMutedChanged);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogHelper.verbose("LIBERLOG_PlayerService", "PlayerService start");

        try {
            // The intent is null when the system restarts a sticky service; a Messenger stored
            // under "MESSENGER" in the extras becomes the client, and a failed cast is ignored.
            Bundle b = intent == null ? null : intent.getExtras();
            if (b != null) {
                m_clientMessenger = (Messenger) b.get("MESSENGER");
            }
        } catch (Exception ignored) {
        }

        // service ready
        sendCommand(1000, null);

        // START_STICKY asks the system to recreate the service if it is killed, then call
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogHelper.verbose("LIBERLOG_PlayerService", "PlayerService onDestroy");

        // stopPlayback runs before audioManager is cleared, so it also gives up audio focus.
        super.onDestroy();
        instance = null;
        stopPlayback();
        audioManager = null;
    }

    /**
     * Empty ids are ignored. If the same library and file are already loaded, a seek is posted,
     * and a play with autoStart. Otherwise the old thread is released, and a new one is created
     * only if focus is granted.
     */
    public void startPlayback(String url, String librarySerialId, String fileSerialId, int startPosition, boolean autoStart, Pair<Integer, Integer> loopRange) {

        // Both ids must be non-empty, or nothing happens.
        if (!StringUtils.isNotEmpty(librarySerialId) || !StringUtils.isNotEmpty(fileSerialId)) return;
        // The same library and file as the live thread reuse the loaded player rather than
        // rebuilding it.
        if (m_playerThread != null && m_playerThread.getHandler() != null && librarySerialId.equals(m_playerThread.sourceId) && fileSerialId.equals(m_playerThread.sourceKey)) {
            seekTo(startPosition);
            if (autoStart) resumePlayback();
            return;
        }

        // Releases any earlier thread and gives up focus before asking for focus again for the new
        // track.
        stopPlayback();

        boolean isPlaybackRequested = requestAudioFocus();

        // If focus is refused, no thread exists afterwards, and later control calls do nothing
        // until a startPlayback succeeds.
        if (isPlaybackRequested) {
            hasAudioFocus = true;
            m_playerThread = new PlayerThread(url, librarySerialId, fileSerialId, startPosition, autoStart, loopRange);
            // start() runs the thread, which creates the MediaPlayer and loads the source once its
            // looper is ready.
            m_playerThread.start();
        }
    }

    public void startPlaybackAtBeginning(String url, String librarySerialId, String fileSerialId, boolean autoStart, Pair<Integer, Integer> loopRange) {
        startPlayback(url, librarySerialId, fileSerialId, 0, autoStart, loopRange);
    }

    public void pausePlayback() {
        if (m_playerThread == null || m_playerThread.getHandler() == null) return;
        m_playerThread.getHandler().sendEmptyMessage(PlayerThread.PAUSE);
    }

    /**
     * If the handler is missing or RELEASE cannot be queued, the thread is released directly on
     * the calling thread. The field is cleared either way, so later calls see no player.
     */
    public void stopPlayback() {
        if (m_playerThread != null) {
            Handler h = m_playerThread.getHandler();
            if (h == null || !h.sendEmptyMessage(PlayerThread.RELEASE))
                m_playerThread.release();
            m_playerThread = null;
        }

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
            hasAudioFocus = false;
        }
    }

    /**
     * Focus is requested if it is not held, and without it PLAY is not sent.
     */
    public void resumePlayback() {
        if (m_playerThread == null || m_playerThread.getHandler() == null) return;
        if (!hasAudioFocus)
            hasAudioFocus = requestAudioFocus();
        if (!hasAudioFocus) {
            return;
        }
        m_playerThread.getHandler().sendEmptyMessage(PlayerThread.PLAY);
    }

    /**
     * The position is in milliseconds. seekToPosition drops it if it is negative, outside the loop
     * range or sent before preparation, and the handler clears the completed flag in every case.
     */
    public void seekTo(int position) {
        if (m_playerThread == null || m_playerThread.getHandler() == null) return;

        Message m = m_playerThread.getHandler().obtainMessage();
        m.what = PlayerThread.SEEK;
        m.arg1 = position;
        m.sendToTarget();
    }

    private static void onSpeedFlagChanged(Boolean replayMode) {
    }

    private static void onMutedChanged(Boolean muted) {
    }

    /**
     * Requests lasting focus on the music stream and counts only a granted result; it relies on
     * audioManager, which is set in onCreate.
     */
    private boolean requestAudioFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    // Message to the bound client
    private void sendCommand(int newState, Object data) {
        sendCommandWithArgs(newState, data, 0, 0);
    }

    private void sendCommandWithArgs(int newState, Object data, int arg1, int arg2) {
        sendToClient(newState, data, arg1, arg2, null);
    }

    /**
     * Null before onCreate and after onDestroy.
     */
    public static PlayerService2 getInstance() {
        return instance;
    }

    /**
     * Returned from onBind so that clients in the same process can call the service's methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public PlayerService2 getService() {
            return PlayerService2.this;
        }
    }

    /**
     * Retrieving is the starting state; prepareSource moves to Preparing or Stopped, onPrepared
     * moves to Prepared, and playback then switches between Playing and Paused.
     */
    enum PlayerState {
        Retrieving, Stopped, Preparing, Prepared, Playing, Paused
    }

    /**
     * One thread per loaded track, identified by sourceId and sourceKey; the service reaches it
     * only through messages to its handler, except for the direct release fallback in
     * stopPlayback.
     */
    private final class PlayerThread extends HandlerThread
            implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

        final static int PLAY = 1;
        final static int PAUSE = 2;
        final static int TOGGLE = 3;
        final static int SEEK = 5;
        final static int MESSENGER_SET = 6;
        final static int SUSPEND = 7;
        final static int RESUME = 8;
        final static int REQUEST_FOCUS_RESUME_PLAY = 9;
        final static int REQUEST_FOCUS_PAUSE_PLAY = 10;
        final static int RELEASE = 11;
        final static int SET_PLAYBACK_SPEED = 12;
        /**
         * Posted only by the handler itself, to drive position updates while playing.
         */
        final private static int TIME_UPDATED = 4;
        private final String sourceUrl;
        private final String sourceId;
        private final String sourceKey;
        private final Pair<Integer, Integer> loopRange;
        private final boolean autoStart;
        private PlayerState state = PlayerState.Retrieving;
        private MediaPlayer mediaPlayer = null;
        private PlayerHandler handler;
        /**
         * Milliseconds to seek to at the next start; onPlaybackStarted sets it to -1 so later
         * starts do not seek again.
         */
        private int startPosition;
        /**
         * Set once onPrepared runs; seeks and toggles are ignored until then.
         */
        private boolean prepared;
        /**
         * When true and a loop range exists, the next start first seeks to the loop start;
         * onPrepared sets it, so a looped track begins at its range start.
         */
        private boolean completed;
        private int playbackSpeed;
        private int duration;
        private int lastPosition;
        /**
         * Records that SUSPEND did the pausing, so RESUME undoes only that pause.
         */
        private boolean pausedBySuspend;
        /**
         * Records that a transient focus loss did the pausing, so a focus gain undoes only that
         * pause.
         */
        private boolean pausedByFocus;

        /**
         * Creates a new media player based thread that loads a packed audio
         * source once its looper is ready. Playback starts when prepared
         * if autoStart is set.
         *
         * @param startPosition millis to start playing at or 0 to play at the beginning
         * @param loopRange     range to play; ignored if it or one of its bounds is null
         */
        public PlayerThread(String url, String librarySerial, String fileSerial, int startPosition, boolean autoStart, Pair<Integer, Integer> loopRange) {
            super("MediaPlayerThread");
            sourceUrl = url;
            sourceId = librarySerial;
            sourceKey = fileSerial;

            this.startPosition = startPosition;
            this.autoStart = autoStart;
            // A range with a null bound becomes null, so later code checks only loopRange itself.
            this.loopRange = (loopRange == null || loopRange.first == null || loopRange.second == null ? null : loopRange);
            this.prepared = false;
            this.completed = false;
            this.playbackSpeed = AppSettings.SettingsStore.getPlaySpeed();
        }

        /**
         * Runs when the seek started by startOrSeek finishes; the listener is removed first so a
         * later seek does not start playback again.
         */
        private void startAfterSeek(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(null);
            mp.start();
            onPlaybackStarted();
        }

        /**
         * If the source cannot be loaded, prepareAsync is never called and the state becomes
         * Stopped. If an exception is thrown, the error is reported and the thread is released.
         */
        private void prepareSource() {
            try {
                PackedMediaSource source = new PackedMediaSource(sourceId, sourceKey, PlayerService2.this);
                // If the source fills the player, speed is applied while in Preparing and
                // preparation runs asynchronously, to be followed by onPrepared or onError.
                if (source.preparePlayer(mediaPlayer)) {
                    state = PlayerState.Preparing;
                    applySpeed(playbackSpeed);
                    mediaPlayer.prepareAsync();
                } else {
                    LogHelper.warn("LIBERLOG_PlayerService", "can't load media: " + source.getFullPath());
                    state = PlayerState.Stopped;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // track error
                sendCommand(1003, null);
                release();
            }
        }

        /**
         * Only a playing player is paused and its position polling stopped; the state is reported
         * to the client in every case.
         */
        private void pausePlaying() {
            if (state == PlayerState.Playing) {
                mediaPlayer.pause();
                state = PlayerState.Paused;
                getHandler().removeMessages(TIME_UPDATED);
                updateStatus("(paused)");
            }

            notifyState();
        }

        public PlayerHandler getHandler() {
            return this.handler;
        }

        /**
         * Reads the position in milliseconds and sends it as arg1 of code 1004; if the player
         * throws, nothing is sent. A position of 0 skips the loop-end check.
         */
        private void updatePosition() {

            int timer;
            try {
                timer = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                return;
            }

            this.lastPosition = timer;

            if (timer > 0)
                checkLoopEnd(timer);

            // track position
            sendCommandWithArgs(1004, null, timer, 0);
        }

        private void notifyState() {
            if (state == PlayerState.Playing)
                sendCommand(1005, sourceUrl); // track playing
            else
                sendCommand(1006, sourceUrl); // track paused
        }

        /**
         * The speed is always stored. A non-zero rate starts a prepared or paused player, so it is
         * set only where it starts nothing: as the track is prepared (before prepareAsync, where the
         * player keeps it), and while the track plays, from each start on (onPlaybackStarted), on
         * API level 23 or above. For example, 2 gives 0.75x and 3 gives 0.65x.
         */
        private void applySpeed(int speed) {
            // Stored first so that onPlaybackStarted applies the latest choice at the next start.
            playbackSpeed = speed;

            if (!(state == PlayerState.Preparing || state == PlayerState.Playing))
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 2 and 3 select the slower rates, anything else plays at normal speed
                float factor = 1.0f;
                switch (speed) {
                    case 2:
                        factor = 0.75f;
                        break;
                    case 3:
                        factor = 0.65f;
                        break;
                }

                PlaybackParams params;
                try {
                    params = mediaPlayer.getPlaybackParams();
                    mediaPlayer.setPlaybackParams(params.setSpeed(factor));
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        /**
         * Clears the pending start position and the completed flag, then checks whether the player
         * really plays: if it does, speed is reapplied and polling starts; if not, the state
         * becomes Paused.
         */
        private void onPlaybackStarted() {
            this.startPosition = -1;
            this.completed = false;

            if (mediaPlayer.isPlaying()) {
                this.state = PlayerState.Playing;
                applySpeed(playbackSpeed);
                handler.scheduleProgressUpdate();
                updateStatus("(playing)");
            } else {
                this.state = PlayerState.Paused;
            }

            notifyState();
        }

        /**
         * Acts only from Prepared or Paused. A startPosition of 5000 seeks there and starts in
         * startAfterSeek; after completion with range (2000, 8000) it seeks to 2000; otherwise it
         * starts at once. After a player exception, onPlaybackStarted still records and reports
         * the state.
         */
        private void startOrSeek() {

            if (this.state == PlayerState.Prepared || this.state == PlayerState.Paused) {
                try {
                    if (this.startPosition > 0 || (loopRange != null && this.completed)) {
                        mediaPlayer.setOnSeekCompleteListener(PlayerThread.this::startAfterSeek);
                        mediaPlayer.seekTo(this.startPosition > 0 ? this.startPosition : loopRange.first);
                    } else {
                        mediaPlayer.start();
                        onPlaybackStarted();
                    }
                } catch (IllegalStateException | NullPointerException e) {
                    e.printStackTrace();
                    onPlaybackStarted();
                }
            }
        }

        /**
         * With range (1000, 5000), a position of 5000 or more while playing pauses the player and
         * runs onCompletion, which seeks back to 1000.
         */
        private void checkLoopEnd(int timer) {
            if (loopRange == null || state != PlayerState.Playing)
                return;
            if (timer >= loopRange.second) {
                pausePlaying();
                this.onCompletion(mediaPlayer);
            }
        }

        private int getLoopStart() {
            return (loopRange != null ? loopRange.first : 0);
        }

        /**
         * Sent with the prepared message so the client learns the loop bounds under the keys from
         * and to; null when there is no range.
         */
        private Bundle buildLoopBundle() {
            if (loopRange == null) return null;
            Bundle b = new Bundle();
            b.putInt("from", loopRange.first);
            b.putInt("to", loopRange.second);
            return b;
        }

        /**
         * The new position is reported, a player that was playing before the seek starts again,
         * and with mustResume the service's resumePlayback posts PLAY.
         */
        private void onSeekFinished(boolean isPlaying, boolean mustResume, MediaPlayer mp) {
            updatePosition();
            if (isPlaying) mp.start();
            if (mustResume) resumePlayback();

            mp.setOnSeekCompleteListener(null);
            notifyState();
        }

        /**
         * Runs on this thread (RELEASE, errors) or on the service's thread (stopPlayback
         * fallback). The client is told first, and stop or release failures are printed and
         * ignored. A null handler makes the service's checks drop later calls, and quit ends the
         * looper.
         */
        public void release() {
            // track released
            sendCommand(1007, null);
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler = null;
            mediaPlayer = null;
            quit();
        }

        void seekToPosition(int position, boolean preservePause) {
            // Rejects negative positions, positions outside the loop range (e.g. 9000 with range
            // (1000, 5000)) and any seek before preparation.
            if (position < 0 || (loopRange != null && (position < loopRange.first || position > loopRange.second)) || !prepared) return;
            try {
                boolean isPlaying = mediaPlayer.isPlaying();
                // A playing player is paused for the seek and restarted in onSeekFinished.
                if (isPlaying) mediaPlayer.pause();
                mediaPlayer.setOnSeekCompleteListener(mp -> onSeekFinished(isPlaying, preservePause, mp));
                mediaPlayer.seekTo(position);
            } catch (IllegalStateException e) {
                LogHelper.warn("LIBERLOG_PlayerService", "Error in seeking");
                e.printStackTrace();
            }
        }

        /**
         * Pauses when playing; otherwise starts or seeks, but only once the track is prepared.
         */
        void toggle() {
            LogHelper.verboseKeyValue(this, "Service status for toggle is : ", this.state);
            if (this.state.equals(PlayerState.Playing)) {
                pausePlaying();
            } else {
                if (this.prepared) {
                    startOrSeek();
                }
            }
        }

        /**
         * Also called from checkLoopEnd at the loop end. The player seeks back to the loop start,
         * or 0, and the service resumes it if auto replay is enabled; completed is set only after
         * the seek is begun.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            this.state = PlayerState.Paused;

            // track completed
            sendCommand(1002, null);

            notifyState();
            seekToPosition(getLoopStart(), AppSettings.SoundEffects.isAutoReplayEnabled());
            completed = true;
        }

        /**
         * Reports error code 1003 and releases this thread, which also ends its looper.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // track error
            sendCommand(1003, null);
            release();
            return false;
        }

        /**
         * The handler needs the looper, so loading waits until now; until then the service's calls
         * are dropped.
         */
        @Override
        protected void onLooperPrepared() {
            this.handler = new PlayerHandler(this.getLooper());
            prepareSource();
        }

        /**
         * The client gets code 1001 with the duration as arg1 and the loop bundle; setting
         * completed makes the first start of a looped track seek to the loop start.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {

            state = PlayerState.Prepared;
            this.prepared = true;
            this.completed = true;
            this.duration = mp.getDuration();
            this.lastPosition = 0;
            // track prepared
            sendToClient(1001, null, this.duration, 0, buildLoopBundle());

            // In state Prepared this only stores the speed; it takes effect at the next start.
            applySpeed(this.playbackSpeed);

            if (autoStart)
                startOrSeek();
        }

        /**
         * The MediaPlayer and its listeners are set up before super.run prepares the looper and
         * calls onLooperPrepared.
         */
        @Override
        public void run() {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            super.run();
        }

        private final class PlayerHandler extends Handler {

            PlayerHandler(Looper looper) {
                super(looper);
            }

            /**
             * Polls only while playing: every 100 ms, every 50 ms for clips under 4 s or with any
             * loop range, and every 25 ms when the loop end lies within 200 ms of the track end.
             * For example, a duration of 60000 with range (1000, 59900) gives 25.
             */
            void scheduleProgressUpdate() {
                if (state == PlayerState.Playing) {
                    boolean shortClip = (duration > 0 && duration < 4000);
                    int baseInterval = shortClip || loopRange != null ? 50 : 100;
                    int interval = (loopRange != null && loopRange.second > duration - 200 ? 25 : baseInterval);
                    sendEmptyMessageDelayed(TIME_UPDATED, interval);
                }
            }

            @Override
            public void handleMessage(final Message msg) {

                if (msg.what == TIME_UPDATED) {
                    // Removes any pending duplicate so that only one polling chain runs.
                    removeMessages(TIME_UPDATED);
                    updatePosition();
                    scheduleProgressUpdate();
                } else if (msg.what == TOGGLE) {
                    toggle();
                } else if (msg.what == SEEK) {
                    seekToPosition(msg.arg1, false);
                    // Cleared even when the seek is rejected, so the next start does not jump back
                    // to the loop start.
                    completed = false;
                } else if (msg.what == PAUSE) {
                    pausePlaying();
                } else if (msg.what == PLAY) {
                    startOrSeek();
                } else if (msg.what == MESSENGER_SET) {
                    if (PlayerThread.this.prepared) {
                        // track prepared
                        sendToClient(1001, PlayerThread.this.sourceUrl, PlayerThread.this.mediaPlayer.getDuration(), 0, buildLoopBundle());
                        notifyState();
                        updatePosition();
                    }
                } else if (msg.what == SUSPEND) {
                    pausedBySuspend = (PlayerThread.this.state == PlayerState.Playing);
                    if (pausedBySuspend && PlayerThread.this.state == PlayerState.Playing) {
                        pausePlaying();
                    }
                } else if (msg.what == RESUME) {
                    if (pausedBySuspend) {
                        startOrSeek();
                        pausedBySuspend = false;
                    }

                } else if (msg.what == REQUEST_FOCUS_PAUSE_PLAY) {

                    // Only a playing track is marked, so a focus gain does not start a track the
                    // user had paused.
                    pausedByFocus = (PlayerThread.this.state == PlayerState.Playing);
                    if (pausedByFocus) {
                        pausePlaying();
                    }
                } else if (msg.what == REQUEST_FOCUS_RESUME_PLAY) {
                    if (pausedByFocus) {
                        pausedByFocus = false;
                        startOrSeek();
                    }

                } else if (msg.what == RELEASE) {
                    release();
                } else if (msg.what == SET_PLAYBACK_SPEED) {
                    PlayerThread.this.applySpeed(msg.arg1);
                }
            }
        }

    }


}
