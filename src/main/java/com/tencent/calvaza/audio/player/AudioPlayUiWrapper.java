/*
 * Adapts an AudioPlayUi for the player so that callbacks and getKey reach the real UI only while
 * it is still reachable and still shows the audio id captured at wrap time. Identity comes from
 * the wrapped UI's hash code, fixed at construction so it stays stable after the UI is collected.
 */
package com.tencent.calvaza.audio.player;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 以弱引用包装播放Ui，只有当原Ui的audioId与包装时的audioId一致时才转发回调
 */
public final class AudioPlayUiWrapper implements AudioPlayUi{
    private final int mOriHashCode;

    private final WeakReference<AudioPlayUi> mOriUi;
    private final String mAudioId;

    private AudioPlayUiWrapper(@Nullable AudioPlayUi ui, String audioId){
        mOriUi = new WeakReference<>(ui);
        // A null id becomes an empty string so the equals checks below never throw; a null ui
        // gives hash 0.
        mAudioId = audioId == null ? "" : audioId;
        mOriHashCode = ui == null ? 0 : ui.hashCode();
    }

    /**
     * An existing wrapper is returned as is and the new audioId argument is ignored, so wrappers
     * never nest.
     */
    public static AudioPlayUiWrapper wrap(AudioPlayUi ui, String audioId){
        if (ui instanceof AudioPlayUiWrapper){
            return (AudioPlayUiWrapper) ui;
        }else{
            return new AudioPlayUiWrapper(ui, audioId);
        }
    }

    @Override
    public boolean equals(final Object obj){
        if (this == obj){
            return true;
        }
        if (obj == null){
            return false;
        }
        // Any object whose hash code matches the wrapped UI's counts as equal, so a wrapper equals
        // the UI it wraps and every other wrapper of that UI.
        return mOriHashCode == obj.hashCode();
    }

    @Override
    public String getAudioId(){
        return mAudioId;
    }

    @Override
    public void setAudioId(String id){

    }

    @Override
    public int getKey(){
        AudioPlayUi ui = mOriUi.get();
        // Falls back to the hash of the captured id when the UI is gone or now shows another id.
        // Example: wrapped with "a1" and later switched to "a2", the key is "a1".hashCode().
        if (ui == null || !mAudioId.equals(ui.getAudioId())){
            return mAudioId.hashCode();
        }
        return ui.getKey();
    }

    @Override
    public int hashCode(){
        return mOriHashCode;
    }

    public boolean isRefExisted(){
        return mOriUi.get() != null && mAudioId.equals(mOriUi.get().getAudioId());
    }

    @Override
    public void loading(int task){
        AudioPlayUi ui = mOriUi.get();
        if (ui != null && mAudioId.equals(ui.getAudioId())){
            ui.loading(task);
        }
    }

    @Override
    public void onPaused(int pause){
        AudioPlayUi ui = mOriUi.get();
        if (ui != null && mAudioId.equals(ui.getAudioId())){
            ui.onPaused(pause);
        }
    }

    @Override
    public void start(int playKey){
        AudioPlayUi ui = mOriUi.get();
        if (ui != null && mAudioId.equals(ui.getAudioId())){
            ui.start(playKey);
        }
    }

    @Override
    public void stop(){
        AudioPlayUi ui = mOriUi.get();
        if (ui != null && mAudioId.equals(ui.getAudioId())){
            ui.stop();
        }
    }
}
