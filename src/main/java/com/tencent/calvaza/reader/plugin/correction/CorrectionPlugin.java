/*
 * Correction feature that works both as a selection-toolbar item and as the action-bar plugin that
 * Plugins registers. A click turns the selection into a start index and length and captures a
 * screenshot of the page view. It then opens a dialog of six correction categories plus free text.
 * On commit, the chosen labels and text are joined into one string and passed to the correction
 * service with the screenshot, book id, chapter index and range. Every dismissal sets the reader
 * back to fullscreen.
 */
package com.tencent.calvaza.reader.plugin.correction;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.google.common.base.Strings;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.OnPluginOperator;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.touch.selection.SelectionType;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.plugin.Plugins;
import com.tencent.calvaza.reader.plugin.ToolBarPlugin;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.ui.dialog.WRCorrectionDialogBuilder;
import com.tencent.calvaza.util.WRLog;

import moai.core.utilities.deviceutil.Devices;
import moai.core.watcher.Watchers;

public abstract class CorrectionPlugin implements ToolBarPlugin, Plugins.ActionBarPlugin {
    private static final String TAG = "CorrectionPlugin";

    @Override
    public int title(String title) {
        return R.string.reader_correction;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap the size of the view. Any Throwable, such as an
     * out-of-memory error or a zero width or height rejected by createBitmap, is logged and gives
     * null. A null screenshot is then passed to the service as is.
     */
    private Bitmap generateViewScreen(View view) {
        Bitmap screenshot = null;
        try {
            view.buildDrawingCache();
            screenshot = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshot);
            view.draw(canvas);
            view.destroyDrawingCache();
        } catch (Throwable e) {
            WRLog.log(Log.ERROR, TAG, "takeScreenShot fail", e);
            screenshot = null;
        }
        return screenshot;
    }

    @Override
    public int icon() {
        return R.drawable.icon_reader_selection_menu_correction;
    }

    @Override
    public boolean isAvailableWhenGuest() {
        return true;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    public int getId() {
        // Uses the no-argument title() from ActionBarPlugin, not the title(String) override above.
        return title();
    }

    @Override
    public void onClickToolbarItem(OnPluginOperator operator, PageView pageView,
                                   int startTextIdx, int endTextIdx) {
        Page page = pageView.getPage();
        WRReaderCursor cursor = page.getCursor();
        // The end index is inclusive, so the length is end minus start plus one. For example, a
        // selection from 5 to 9 gives length 5.
        showCorrectDialog(pageView.getContext(), pageView, startTextIdx, endTextIdx - startTextIdx + 1,
                cursor.getBookId(), cursor.getChapter(page.getChapterUid()).getChapterIdx());
        pageView.getPage().getSelection().clear();
    }

    @Override
    public void onShowInToolbar(PageView pageView, WeTeXToolbar toolbar, SelectionType selectionType, int startTextIdx, int endTextIdx) {
        int id = getId();
        // The item is hidden when the selection starts inside the page's header.
        if (pageView.getPage().containedHeader(startTextIdx)) {
            toolbar.toggleItemViewHidden(id, true);
        }
    }

    public void showCorrectDialog(Context context, final PageView pageView, int startTextIdx, int length, final String bookId, final int chapterIdx) {
        final Resources res = context.getResources();
        // The checked indexes returned by the builder index into this array, so its order must
        // match the items shown in the dialog.
        final String[] defaultSelect = {
                /* 错别字 */res.getString(R.string.reader_correction_typos),
                /* 缺图片 */res.getString(R.string.reader_correction_picture_missing),
                /* 缺内容 */res.getString(R.string.reader_correction_content_missing),
                /* 乱序错页 */res.getString(R.string.reader_correction_section_disorder),
                /* 排版混乱 */ res.getString(R.string.reader_correction_typesetting_confusion),
                /* 其他 */ res.getString(com.tencent.weread.qr.R.string.reader_correction_other)
        };
        final Bitmap screenshot;
        final WRCorrectionDialogBuilder builder = new WRCorrectionDialogBuilder(context);
        // With a page view, only that view is captured; without one, the whole screen is captured
        // through Devices. Either way the capture happens before the dialog is shown, so the
        // dialog is not in it.
        if (pageView != null) {
            WRLog.log(Log.INFO, TAG, "pageview:" + pageView.hashCode() + " startPos:" + startTextIdx + " idx:" + chapterIdx);
            screenshot = generateViewScreen(pageView);
        } else {
            screenshot = Devices.takeScreenShot(context);
        }
        final Dialog dialog = builder
                .setTitle(res.getString(R.string.reader_correction_dialog_title))
                .addItems(defaultSelect, null)
                .setCheckedItems()
                .addAction(com.tencent.weread.qr.R.string.cancel, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, R.string.commit_with_space, 0,
                        new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {

                                String other = builder.getOutput();
                                int[] selected = builder.getCheckedItemIndexes();

                                StringBuilder correctionContent = new StringBuilder();
                                boolean hasOther = false;
                                // Labels are matched by string equality with the "other" resource.
                                // Every other checked label is appended followed by a space.
                                for (int select : selected) {
                                    String selectItem = defaultSelect[select];
                                    if (selectItem.equals(res.getString(com.tencent.weread.qr.R.string.reader_correction_other))) {
                                        hasOther = true;
                                    } else {
                                        correctionContent.append(selectItem).append(" ");
                                    }
                                }
                                // If "other" is checked, the literal "其它" goes last, with the
                                // typed text in parentheses when it is not empty. For example,
                                // checking a label L and "other" with text abc gives "L 其它(abc)";
                                // checking only L gives "L ", which trim turns into "L".
                                if (hasOther) {
                                    correctionContent.append("其它");
                                    if (!Strings.isNullOrEmpty(other)) {
                                        correctionContent.append("(").append(other).append(")");
                                    }
                                }
                                ServiceHolder.INSTANCE.getCorrectionService()
                                        .invoke()
                                        .correct(screenshot,
                                                correctionContent.toString().trim(), bookId, chapterIdx,
                                                startTextIdx, length);

                                dialog.dismiss();
                            }
                        })
                .create(com.tencent.weread.qr.R.style.WRSpecDialog);
        // This listener runs on every dismissal, whether by cancel, commit or anything else, so
        // the reader is always set back to fullscreen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Watchers.of(ReaderWatcher.class).fullscreen(true);
            }
        });
        dialog.show();
    }
}
