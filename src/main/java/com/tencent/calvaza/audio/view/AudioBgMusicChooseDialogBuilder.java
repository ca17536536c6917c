/*
 * Builds a dialog that lists every BGM from the shared BGMDownloader, followed by a final row for
 * choosing no background music. From that list the user can download, preview and pick a track.
 * BGMAdapter holds the shared state: the current selection, the BGM being previewed and that
 * preview's AudioPlayer. A row's button downloads a track that is not on disk, previews one that
 * is, or, on the last row, stops playback and reports the choice. Tapping a row reports its BGM to
 * the selection listener, or starts the download if the file is absent. Download and player
 * callbacks call notifyDataSetChanged, so getView redraws the rows from current file and download
 * state, and dismissing the dialog stops playback.
 */
package com.tencent.calvaza.audio.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qmuiteam.qmui.c.f;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder;
import com.tencent.calvaza.audio.cache.BGMDownloader;
import com.tencent.calvaza.audio.player.AudioPlayer;
import com.tencent.calvaza.audio.player.AudioStateListener;
import com.tencent.calvaza.audio.recorder.BGM;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.WRButton;
import com.tencent.calvaza.ui.WrapContentListView;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRSchedulers;
import com.tencent.calvaza.util.WRUIUtil;
import com.tencent.calvaza.util.downloader.DownloadListener;
import com.tencent.calvaza.util.downloader.DownloadTaskManager;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class AudioBgMusicChooseDialogBuilder extends QMUIDialogBuilder<AudioBgMusicChooseDialogBuilder> {
    private static final String TAG = "BGMDialog";
    /**
     * Created in the constructor, so setBGMSelectedListener works before create() is called.
     */
    final BGMAdapter mAdapter;
    private final List<BGM> mBgMusics;
    private WrapContentListView mListView;

    public interface OnBGMSelected {
        void selected(BGM bgm);
    }

    public AudioBgMusicChooseDialogBuilder(Context context, BGM selectedBGM) {
        super(context);
        // The adapter receives the downloader's own list object, not a separate list.
        this.mBgMusics = BGMDownloader.instance().getBGMList();
        this.mAdapter = new BGMAdapter(context, this.mBgMusics, selectedBGM);
    }

    protected void onCreateContent(QMUIDialog dialog, ViewGroup parent, Context context) {
        this.mListView = new WrapContentListView(context);
        this.mListView.setDivider(null);
        this.mListView.setDividerHeight(0);
        // Top padding is 8; bottom padding is 27 when the builder has any actions and 8 otherwise.
        // Both values go through f.t with the context.
        this.mListView.setPadding(0, f.t(context, 8), 0, f.t(context, this.mActions.size() > 0 ? 27 : 8));
        this.mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            public void onMovedToScrapHeap(View view) {
            }
        });
        this.mListView.setAdapter(this.mAdapter);
        parent.addView(this.mListView);
    }

    /**
     * Wraps the listener so that a null argument turns selection into a no-op; returns this for
     * chaining.
     */
    public AudioBgMusicChooseDialogBuilder setBGMSelectedListener(final OnBGMSelected selectedListener) {
        this.mAdapter.setBGMSelectedListener(new OnBGMSelected() {
            public void selected(BGM bgm) {
                OnBGMSelected onBGMSelected = selectedListener;
                if (onBGMSelected != null) {
                    onBGMSelected.selected(bgm);
                }
            }
        });
        return this;
    }

    /**
     * Every way of dismissing the dialog stops and drops the preview player, so a preview does not
     * keep playing after the dialog closes.
     */
    public QMUIDialog create() {
        QMUIDialog dialog = super.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                AudioBgMusicChooseDialogBuilder.this.mAdapter.stopBGM();
            }
        });
        return dialog;
    }

    /**
     * Adapter over the BGM list plus one extra last row for nonBGM, so getCount is the list size +
     * 1. With the four built-in tracks, positions 0 to 3 map to them and position 4 maps to
     * nonBGM.
     */
    public static final class BGMAdapter extends BaseAdapter {
        final Context context;
        AudioPlayer player;
        BGM playingBGM;
        BGM selected;
        OnBGMSelected selectedListener;
        /**
         * Holds an empty URL and size 0. It is always recognized by reference (==), so it never
         * takes the download or preview paths.
         */
        final BGM nonBGM = new BGM("不添加背景音乐", "", 0);
        private final List<BGM> bgms;

        final void setBGMSelectedListener(OnBGMSelected listener) {
            this.selectedListener = listener;
        }

        public BGMAdapter(Context context, List<BGM> bgms, BGM selected) {
            this.context = context;
            this.bgms = bgms;
            // With no current choice, the "no background music" row starts out selected.
            if (selected == null) {
                selected = this.nonBGM;
            }
            this.selected = selected;
        }

        public final int getCount() {
            return this.bgms.size() + 1;
        }

        public final BGM getItem(int position) {
            if (position < this.bgms.size()) {
                return (BGM) this.bgms.get(position);
            }
            return this.nonBGM;
        }

        public final long getItemId(int position) {
            return getItem(position).getId();
        }

        public final View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // Reuses the inflated row and its ViewHolder through the view tag. Rows are recycled
            // between positions, so visibility, text, enabled state and both click listeners are
            // set again on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.audio_bg_music_list_item, parent, false);
                holder = new ViewHolder();
                holder.mTitleTv = (TextView) convertView.findViewById(R.id.item_title);
                holder.mSizeTv = (TextView) convertView.findViewById(R.id.item_size);
                holder.mActionBtn = (WRButton) convertView.findViewById(R.id.item_action);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BGM bgm = getItem(position);
            holder.mTitleTv.setText(bgm.getTitle());
            // Selection is compared by reference, so only the exact BGM object passed in or later
            // assigned shows as selected.
            holder.mTitleTv.setSelected(bgm == this.selected);
            if (bgm == this.nonBGM) {
                holder.mSizeTv.setVisibility(8);
                holder.mActionBtn.setVisibility(8);
            } else {
                holder.mActionBtn.setVisibility(0);
                // Downloaded track: the size is hidden and the button is enabled. It reads "stop"
                // only when this track is the one being previewed and its player reports playing;
                // otherwise it reads "try listen".
                if (BGMDownloader.instance().isPrepared(bgm)) {
                    holder.mSizeTv.setVisibility(8);
                    holder.mActionBtn.setEnabled(true);
                    if (bgm == this.playingBGM) {
                        AudioPlayer audioPlayer = this.player;
                        if (audioPlayer == null || !audioPlayer.isPlaying()) {
                            holder.mActionBtn.setText(R.string.music_try_listen);
                        } else {
                            holder.mActionBtn.setText(R.string.stop);
                        }
                    } else {
                        holder.mActionBtn.setText(R.string.music_try_listen);
                    }
                } else {
                    // Not downloaded: the size text is shown. During an active download,
                    // bindProgress disables the button and shows the current percentage; otherwise
                    // the button is enabled and the formatted file size appears.
                    holder.mSizeTv.setVisibility(0);
                    holder.mActionBtn.setText(R.string.download_with_space);
                    if (DownloadTaskManager.getInstance().isDownLoading(bgm.getDownloadUrl())) {
                        bindProgress(holder, bgm);
                    } else {
                        holder.mActionBtn.setEnabled(true);
                        holder.mSizeTv.setText(WRUIUtil.formatFileSize(bgm.getSize()));
                    }
                }
            }
            holder.mActionBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The last row ends any preview and reports nonBGM as the choice.
                    if (bgm == BGMAdapter.this.nonBGM) {
                        BGMAdapter.this.stopBGM();
                        if (BGMAdapter.this.selectedListener != null) {
                            BGMAdapter.this.selectedListener.selected(bgm);
                        }
                    } else if (BGMDownloader.instance().isPrepared(bgm)) {
                        BGMAdapter.this.playBGMusic(bgm, holder);
                    } else {
                        BGMAdapter.this.bindProgress(holder, bgm);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A row whose file is absent starts the download instead of being selected;
                    // nonBGM and downloaded tracks go to the selection listener.
                    if (bgm != BGMAdapter.this.nonBGM && !BGMDownloader.instance().isPrepared(bgm)) {
                        BGMAdapter.this.bindProgress(holder, bgm);
                    } else if (BGMAdapter.this.selectedListener != null) {
                        BGMAdapter.this.selectedListener.selected(bgm);
                    }
                }
            });
            return convertView;
        }

        /**
         * With no player it only clears playingBGM, so calling it more than once is harmless.
         */
        final void stopBGM() {
            AudioPlayer audioPlayer = this.player;
            if (audioPlayer != null) {
                audioPlayer.stop();
                this.player = null;
            }
            this.playingBGM = null;
        }

        /**
         * Stops any earlier player before replacing it, so only one preview plays at a time. The
         * state listener refreshes the list on every player state change, which makes getView
         * switch the button between listen and stop.
         */
        final void playBGMusic(BGM bgm, ViewHolder holder) {
            if (this.player != null) {
                this.player.stop();
            }
            this.playingBGM = bgm;
            this.player = this.playingBGM.play(false);
            this.player.addStateListener(AudioBgMusicChooseDialogBuilder.TAG, new AudioStateListener() {
                public void onStateChanged(int state) {
                    BGMAdapter.this.notifyDataSetChanged();
                }
            });
            this.player.start();
        }

        /**
         * Disables the button and shows the current percentage at once. A new download, with
         * callbacks on the main thread, starts only when none is running for this URL. When one is
         * already running, the listener built below is never attached, and the text stays at the
         * percentage shown now.
         */
        final void bindProgress(final ViewHolder holder, final BGM bgm) {
            holder.mActionBtn.setEnabled(false);
            holder.mSizeTv.setText(String.format(this.context.getResources().getString(R.string.reader_tts_download_progress), new Object[]{Integer.valueOf(DownloadTaskManager.getInstance().getDownloadingPercent(bgm.getDownloadUrl()))}));
            // Captured before the listener exists; in onSuccess it only seeds the Observable, and
            // the map ignores that value.
            final boolean downloading = DownloadTaskManager.getInstance().isDownLoading(bgm.getDownloadUrl());
            StringBuilder sb = new StringBuilder().append("bindProgress holder hash:");
            sb.append(holder.hashCode()).append(" isDownload:").append(downloading);
            DownloadListener listener = new DownloadListener() {
                public void onStart(long downloadId, String url) {
                }

                public void onProgress(long downloadId, String url, int progress) {
                    StringBuilder sb = new StringBuilder().append("load bgm progress:").append(progress).append(", ").append("Holder hash:");
                    sb.append(holder.hashCode());
                    // Below 100 the percentage text is updated directly on this holder; at 100 a
                    // full refresh lets getView redraw the row from file state instead.
                    if (progress < 100) {
                        holder.mSizeTv.setText(String.format(BGMAdapter.this.context.getResources().getString(R.string.reader_tts_download_progress), new Object[]{Integer.valueOf(progress)}));
                    } else {
                        BGMAdapter.this.notifyDataSetChanged();
                    }
                }

                public void onSuccess(long downloadId, String url, final String file) {
                    StringBuilder sb = new StringBuilder().append("load bgm complete, Holder hash:");
                    sb.append(holder.hashCode());
                    // The copy runs on the background scheduler and the result returns to the main
                    // thread. There, whether the copy succeeded or not, the list is only
                    // refreshed, and any error in the chain is replaced by TRUE.
                    Observable.just(Boolean.valueOf(downloading)).observeOn(WRSchedulers.background()).map(new Func1<Boolean, Boolean>() {
                        public Boolean call(Boolean oldDownloading) {
                            return Boolean.valueOf(BGMDownloader.instance().copyFileToDestPath(file, bgm));
                        }
                    }).onErrorResumeNext(Observable.just(Boolean.valueOf(true))).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                        public void call(Boolean copySuccess) {
                            BGMAdapter.this.notifyDataSetChanged();
                        }
                    });
                }

                public void onFail(long downloadId, String url, String errorInfo) {
                    WRLog.log(6, AudioBgMusicChooseDialogBuilder.TAG, "Error on loading bgm:" + errorInfo);
                    // The refresh sends the row back through getView, which, with no file and no
                    // active download, re-enables the button and shows the size again.
                    BGMAdapter.this.notifyDataSetChanged();
                }

                public void onAbort(long downloadId, String url) {
                    WRLog.log(4, AudioBgMusicChooseDialogBuilder.TAG, "abort on loading bgm");
                    // Same refresh as for a failure, so an aborted row returns to its download
                    // state.
                    BGMAdapter.this.notifyDataSetChanged();
                }
            };
            if (!downloading) {
                new DownloadTaskManager.Builder().setUrl(bgm.getDownloadUrl()).setDownloadListener(listener).setCallBackScheduler(AndroidSchedulers.mainThread()).download();
            }
        }
    }

    /**
     * Holds the three child views of one inflated row and is stored as that row's tag, so recycled
     * rows skip findViewById.
     */
    static class ViewHolder {
        WRButton mActionBtn;
        TextView mSizeTv;
        TextView mTitleTv;

        ViewHolder() {
        }
    }
}
