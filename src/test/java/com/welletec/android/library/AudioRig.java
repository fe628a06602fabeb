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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Engine;
import standin.Host;

/** The host's side of the audio tests: the app or its audio engine alone, and media it can play. */
public final class AudioRig {
    static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    /**
     * The AudioTrack device for short samples, which Robolectric's shadow drops: a write is played
     * at once (the head moves on) and blocks for its playing time; stop drains the track, so its
     * head goes back to 0; the output runs at 48 kHz.
     */
    @Implements(AudioTrack.class)
    public static class Device extends ShadowAudioTrack {
        @RealObject
        AudioTrack track;

        @Implementation
        protected static int native_get_output_sample_rate(int stream) {
            return 48000;
        }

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

    /** Starts the app and runs it until its game loop, and so its audio, is in the foreground. */
    public static Host app() {
        reset();
        FatApp.mainThread = null;
        Host host = Host.start();
        host.runUntil(() -> FatApp.audio.foreground, 5000);
        return host;
    }

    private static void reset() {
        Engine.clear();
        AudioEngine.useOpenSlSounds = true;
        AudioEngine.useOpenSlMusic = AudioEngine.debugLogging = false;
    }

    /** The audio engine without the rest of the app, in the state a resumed, running game gives it. */
    public static void engine() {
        reset();
        FatApp.mainThread = new FatApp.TaskScheduler();
        FatApp.state = new FatApp.StateFlags();
        FatApp.resourceAccess = new ResourceAccess(AppContextHolder.context);
        FatApp.audio = new AudioEngine();
        FatApp.audio.start();
        FatApp.audio.suspend();
        FatApp.audio.onForeground();
    }

    /**
     * Adds the named media to the app's assets, stored as an apk keeps media, and registers them
     * with the MediaPlayer device, each lasting the given time.
     */
    public static void media(int millis, String... names) throws Exception {
        File apk = File.createTempFile("media", ".apk");
        apk.deleteOnExit();
        byte[] data = new byte[256];
        CRC32 crc = new CRC32();
        crc.update(data);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : names) {
                ZipEntry e = new ZipEntry("assets/" + name);
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(data);
            }
        }
        AssetManager assets = FatApp.resourceAccess.assets;
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Map<Long, String> at = new HashMap<Long, String>();
        for (String name : names) {
            at.put(assets.openFd(name).getStartOffset(), name);
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> at.get(offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The media now playing, by name, and their players. */
    public static Map<String, MediaPlayer> playing() {
        Map<String, MediaPlayer> found = new TreeMap<String, MediaPlayer>();
        for (MediaPlayer p : players) {
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) {
                found.put(ReflectionHelpers.getField(shadowOf(p).getDataSource(), "dataSource"), p);
            }
        }
        return found;
    }

    /** Sound data as the engine hands it over. */
    public static SoundDataProxy sound(int frames) throws Exception {
        return make(SoundDataProxy.class, "pop", false, frames, 22050, 0L, 0L);
    }

    /** Creates an object of a class the app hands the engine, as the engine does. */
    @SuppressWarnings("unchecked")
    public static <T> T make(Object type, Object... args) throws Exception {
        for (Constructor<?> c : ((Class<?>) type).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                c.setAccessible(true);
                return (T) c.newInstance(args);
            }
        }
        throw new NoSuchMethodException();
    }

    /** Runs the main thread, while the audio threads run, until the condition holds or time is up. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return true;
    }
}
