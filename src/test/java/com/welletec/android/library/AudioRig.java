/*
 * Sets up audio for tests, either the whole app via Host or a hand-built AudioEngine, plus media
 * assets whose MediaPlayers are tracked, and an AudioTrack shadow that paces writes in real time.
 * until() is the shared wait loop. media() reads FatApp.resourceAccess, so it must follow app() or
 * engine().
 */
package com.welletec.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;

import com.welletec.android.library.audiostub.AudioEngine;
import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.fatappframework.ResourceAccess;
import com.welletec.fatapptrunk.AppContextHolder;

import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.zip.*;

import standin.Engine;
import standin.Host;

/** The host's side of the audio tests: the app or its audio engine, and media to play. */
public final class AudioRig {
    /**
     * MediaPlayers created since the last media() call, in creation order; the create listener set
     * there fills it and playing() reads it.
     */
    static final List<MediaPlayer> players = new ArrayList<>();

    /** An AudioTrack device that plays short samples (Robolectric drops them) and runs at 48 kHz. */
    @Implements(AudioTrack.class)
    public static class Device extends ShadowAudioTrack {
        /**
         * The real AudioTrack behind this shadow, read for its sample rate.
         */
        @RealObject
        AudioTrack track;

        @Implementation
        protected static int native_get_output_sample_rate(int stream) {
            return 48000;
        }

        /**
         * Sleeps for as long as the samples would take to play, so 4800 shorts on a 48000 Hz track
         * block for 100 ms. It then passes a zero byte buffer of twice the length to the byte path
         * and halves that count back into shorts.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking)
                throws InterruptedException {
            Thread.sleep(size * 1000L / track.getSampleRate());
            return native_write_byte(new byte[size * 2], 0, size * 2, format, blocking) / 2;
        }

        @Implementation
        protected void native_stop() {
            flush();
        }
    }

    /** Starts the app and runs it until its audio is in the foreground. */
    public static Host app() throws Exception {
        // Clearing both statics first means the wait below can only end on an audio engine set
        // after this start.
        reset();
        FatApp.mainThread = null;
        FatApp.audio = null;
        Host host = Host.start();
        until(() -> FatApp.audio != null && FatApp.audio.foreground);
        return host;
    }

    /**
     * Clears every recorded Engine call and sets the same flags for app() and engine():
     * useOpenSlSounds on, useOpenSlMusic and useBufferingMusicQueue off.
     */
    private static void reset() {
        Engine.clear();
        AudioEngine.useOpenSlSounds = true;
        AudioEngine.useOpenSlMusic = AudioEngine.useBufferingMusicQueue = false;
    }

    /** The audio engine alone, as a resumed, running game has it. */
    public static void engine() {
        reset();
        // No Host is started here, so the scheduler, state flags and resource access are filled
        // directly before the engine is built, then start, suspend and onForeground run in that
        // order.
        FatApp.mainThread = new FatApp.TaskScheduler();
        FatApp.state = new FatApp.StateFlags();
        FatApp.resourceAccess = new ResourceAccess(AppContextHolder.context);
        FatApp.audio = new AudioEngine();
        FatApp.audio.start();
        FatApp.audio.suspend();
        FatApp.audio.onForeground();
    }

    /** Adds the named media to the app's assets, stored as in an apk, each playing the given time. */
    public static void media(int millis, String... names) throws Exception {
        File apk = File.createTempFile("media", ".apk");
        apk.deleteOnExit();
        CRC32 crc = new CRC32();
        // Every entry is nine zero bytes, so one CRC over nine zeros serves them all. STORED
        // entries need size and CRC set before putNextEntry.
        crc.update(new byte[9]);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : names) {
                ZipEntry e = new ZipEntry("assets/" + name);
                e.setMethod(ZipEntry.STORED);
                e.setSize(9);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(new byte[9]);
            }
        }
        AssetManager assets = FatApp.resourceAccess.assets;
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Map<Long, String> at = new HashMap<>();
        // Keys each asset by the offset of its data inside the archive. The transform below maps a
        // descriptor's offset back to that name, so each player's data source becomes the asset
        // name.
        for (String name : names) {
            at.put(assets.openFd(name).getStartOffset(), name);
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> at.get(offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The media now playing, by name. */
    public static Map<String, MediaPlayer> playing() {
        // A TreeMap keeps names sorted. Players that are not in the STARTED state are left out.
        Map<String, MediaPlayer> found = new TreeMap<>();
        for (MediaPlayer p : players) {
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) {
                found.put(ReflectionHelpers.getField(shadowOf(p).getDataSource(), "dataSource"), p);
            }
        }
        return found;
    }

    public static SoundDataProxy sound(int frames) throws Exception {
        return make(SoundDataProxy.class, "pop", false, frames, 22050, 0L, 0L);
    }

    /** Creates an object of a class the app hands the engine, as the engine does. */
    public static <T> T make(Object type, Object... args) throws Exception {
        // Takes the first declared constructor, private ones included, whose parameter count
        // matches args. Constructors of equal arity are not told apart, and if none matches,
        // NoSuchMethodException is thrown.
        for (Constructor<?> c : ((Class<?>) type).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                c.setAccessible(true);
                return (T) c.newInstance(args);
            }
        }
        throw new NoSuchMethodException();
    }

    /** Runs the main thread in step with the audio threads until the condition holds (max 60 s). */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        // Checks the condition, idles the main looper for 5 ms of virtual time, then sleeps 5 ms
        // of real time so audio threads advance too. After 60 s of wall time it returns false
        // instead of failing.
        for (long end = System.currentTimeMillis() + 60000; !condition.call(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        return true;
    }
}
