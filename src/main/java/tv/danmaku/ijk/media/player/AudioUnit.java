/*
 * Wraps a native audio processing engine that is reached through an integer handle.
 * WaveAudioProcess stores the handle returned by the native create call and passes it to every
 * native call, and all of its other public methods except release throw while the handle is below
 * 1. WaveInit creates the handle if needed after loading the libraries, so it goes first, before
 * any enabling, configuring or processing. release should come last.
 */
package tv.danmaku.ijk.media.player;

public class AudioUnit {

    /**
     * Loads the native libraries, which must be linked before any of the static natives below can
     * run.
     */
    private AudioUnit() {
        LibLoaderMgr.loadLibrariesOnce(null);
    }

    /**
     * Returns the native handle, and the wrapper treats any value below 1 as a failed create.
     */
    private native static int waveAudioProcCreate();

    private native static void waveAudioProcDestroy(int uintptr_t);

    private native static void waveInit(int channel, int samplerate, int uintptr_t);

    private native static int waveNsSetEnable(int enable, int uintptr_t);

    private native static void waveNsSetConfig(int mode, int uintptr_t);

    private native static int waveAgcSetEnable(int enable, int uintptr_t);

    private native static void waveAgcSetConfig(short targetLevel_dbfs, int uintptr_t);

    private native static short[] waveAudioProcess(short[] recBuf, int cnt, int uintptr_t);

    private native static byte[] waveByteAudioProcess(byte[] recBuf, int cnt, int uintptr_t);

    public static class WaveAudioProcess {

        /**
         * Zero means no native instance exists, and while the value is below 1 only WaveInit, the
         * create method and release can run without throwing.
         */
        private int handle = 0;

        /**
         * Declared void, so this is an ordinary method and not a constructor, and callers must
         * call it themselves or let WaveInit create the handle.
         */
        public void WaveAudioProcess() {
            handle = waveAudioProcCreate();
            if (handle < 1) {
                throw new RuntimeException("WaveAudioProcess failed");
            }
        }

        public void WaveInit(int channel, int samplerate, int signal){
            if (handle < 1) {
                LibLoaderMgr.loadLibrariesOnce(null);
                handle = waveAudioProcCreate();
            }
            // Catches the case where the on-demand create still returned a value below 1.
            if (handle < 1) {
                throw new RuntimeException("please WaveAudioProcess frist");
            }
            waveInit(channel, samplerate, handle);
        }

        public int WaveNsSetEnable(int enable) {
            if (handle < 1) {
                throw new RuntimeException("please WaveAudioProcess frist");
            }
            return waveNsSetEnable(enable, handle);
        }

        public void WaveNsSetConfig(int mode) {
            if (handle < 1) {
                throw new RuntimeException("please WaveAudioProcess frist");
            }
            waveNsSetConfig(mode, handle);
        }

        public int WaveAgcSetEnable(int enable) {
            if (handle < 1) {
                throw new RuntimeException("please WaveAudioProcess frist");
            }
            return waveAgcSetEnable(enable, handle);
        }

        public void WaveAgcSetConfig(short targetLevel_dbfs) {
            if (handle < 1) {
                throw new RuntimeException("please WaveAudioProcess frist");
            }
            waveAgcSetConfig(targetLevel_dbfs, handle);
        }

        /**
         * The buffer and cnt go to native code unchanged, and the caller receives whichever array
         * native code returns.
         */
        public short[] WaveAudioProcess(short[] recBuf,  int cnt) {
            if (handle < 1) {
                throw new RuntimeException("please WaveAudioProcess frist");
            }
            return waveAudioProcess(recBuf, cnt, handle);
        }

        public byte[] WaveAudioProcess(byte[] recBuf,  int cnt) {
            if (handle < 1) {
                throw new RuntimeException("please WaveAudioProcess frist");
            }
            return waveByteAudioProcess(recBuf, cnt, handle);
        }

        /**
         * Resetting to 0 makes a repeated release do nothing, and later calls throw until WaveInit
         * creates a new handle.
         */
        public void release() {
            if (handle != 0) {
                waveAudioProcDestroy(handle);
                handle = 0;
            }
        }


    }
}
