/*
 * Registers the reader's tag plugins, then builds the tag table. Also keeps a static group of
 * action-bar plugin classes and builds fresh toolbar plugin groups on request. Everything is set
 * up in the two static blocks, which the JVM runs once, in source order, the first time the class
 * is used. The empty init() exists so callers can force that setup early.
 */
package com.tencent.calvaza.reader.plugin;

import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.eink.sfb.SFB;
import com.tencent.calvaza.reader.WTPlugin;
import com.tencent.calvaza.reader.parser.epub.Tags;
import com.tencent.calvaza.reader.plugin.chapter.ChapterFuncTag;
import com.tencent.calvaza.reader.plugin.clipboard.ClipboardPlugin;
import com.tencent.calvaza.reader.plugin.comics.ComicsTag;
import com.tencent.calvaza.reader.plugin.correction.CorrectionPlugin;
import com.tencent.calvaza.reader.plugin.dictionary.DictionaryPlugin;
import com.tencent.calvaza.reader.plugin.flyleaf.AvatarTag;
import com.tencent.calvaza.reader.plugin.hr.HrTag;
import com.tencent.calvaza.reader.plugin.iframe.IFrameTag;
import com.tencent.calvaza.reader.plugin.mp.MPImageTag;
import com.tencent.calvaza.reader.plugin.player.ListenBookPlugin;
import com.tencent.calvaza.reader.plugin.qqreader.QRVideoTag;
import com.tencent.calvaza.reader.plugin.review.ReviewPlugin;
import com.tencent.calvaza.reader.plugin.underline.UnderlinePlugin;

import java.util.LinkedList;

public class Plugins extends WTPlugin {

    static {
        // These registrations all come before Tags.get().build() at the end of this block, so the
        // build runs with all seven tag plugins in place.
        addTagPlugin(ChapterFuncTag.class);
        addTagPlugin(ComicsTag.class);
        addTagPlugin(IFrameTag.class);
        addTagPlugin(QRVideoTag.class);
        addTagPlugin(HrTag.class);
        addTagPlugin(MPImageTag.class);
        addTagPlugin(AvatarTag.class);
        Tags.get().build();
    }

    /* 阅读器ActionBar上显示的Plugin */
    public interface ActionBarPlugin extends WeTeXPlugin {
        int icon();
        int title();
    }

    public enum ToolBarType {
        SearchInFront, ShareInFront, PrivateBook;

        /**
         * The threshold is strict: a length of 10 gives SearchInFront and 11 gives ShareInFront.
         */
        public static ToolBarType fromContentLength(int length) {
            return length > 10 ? ShareInFront : SearchInFront;
        }

        public static ToolBarType fromContentLength(String bookId, int length) {
            // An uploaded book always gets PrivateBook, whatever the length; otherwise this uses
            // the same rule as the one-argument overload.
            if (BookHelper.INSTANCE.isUploadBook(bookId)) {
                return PrivateBook;
            } else {
                return length > 10 ? ShareInFront : SearchInFront;
            }
        }
    }

    private final static Group<ActionBarPlugin> actionBar;

    /**
     * Returns a new group on every call, so callers never share state; the plugins are added in
     * this order.
     */
    public static Group<ToolBarPlugin> createToolBar(ToolBarType type) {
        Group<ToolBarPlugin> toolBar = Group.create(ToolBarPlugin.class);
        toolBar.add(UnderlinePlugin.class);
        toolBar.add(DictionaryPlugin.class);
        toolBar.add(ReviewPlugin.class);
        toolBar.add(ClipboardPlugin.class);
        // ListenBookPlugin is left off whenever SFB reports an RK device.
        if (!SFB.INSTANCE.isRK()) {
            toolBar.add(ListenBookPlugin.class);
        }
        return toolBar;
    }

    /**
     * Builds a smaller toolbar with only underline and dictionary, without the review, clipboard
     * and listen plugins.
     */
    public static Group<ToolBarPlugin> createToolBarWithoutReviewPlugin(ToolBarType type) {
        Group<ToolBarPlugin> toolBar = Group.create(ToolBarPlugin.class);
        toolBar.add(UnderlinePlugin.class);
        if (type == ToolBarType.SearchInFront) {
            toolBar.add(DictionaryPlugin.class);
        } else {
            toolBar.add(DictionaryPlugin.class);
        }
        return toolBar;
    }

    public static Class<? extends ActionBarPlugin> actionBar(int position) {
        return actionBar.get(position);
    }

    public static LinkedList<Class<ActionBarPlugin>> actionBar() {
        return actionBar.types();
    }

    /**
     * Package-private, so only code in this package can add action-bar entries.
     */
    static void addActionBarPlugin(Class<? extends ActionBarPlugin> actionBarPluginClz) {
        actionBar.add(actionBarPluginClz);
    }

    static {
        // This block runs after the tag block because static initializers run in textual order.
        // The final field has to be assigned here before addActionBarPlugin reads it.
        actionBar = Group.create(ActionBarPlugin.class);

        addActionBarPlugin(CorrectionPlugin.class);
    }

    /**
     * Calling this runs both static blocks on first use of the class; after that it does nothing.
     */
    public static void init() {
        // trigger static initialization
    }
}
