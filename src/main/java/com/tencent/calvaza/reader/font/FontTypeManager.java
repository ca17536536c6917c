/*
 * Process-wide singleton that holds the reader's current typefaces and persists font choices (font
 * name, English font name, size level, weight) in the ReaderSQLiteStorage setting. Setting a font
 * saves the name, resolves a ready typeface through FontRepo and can start a trial timer on the
 * main thread. When that timer fires, or checkFontTrial finds the trial over, a members-only font
 * is replaced by the backed-up font for a user who is not paying, and PaintStyleWatcher observers
 * are told. Line spacing comes from a per-font base value plus an offset for the line-height type.
 * Typefaces for CSS families are cached, and hyphen widths are measured lazily and reset by
 * requestLayout.
 */
package com.tencent.calvaza.reader.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.font.FontProvider;
import com.tencent.calvaza.font.FontRepo;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.reader.domain.Paragraph;
import com.tencent.calvaza.reader.layout.PaintManager;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.storage.setting.LineHeightManager;
import com.tencent.calvaza.storage.setting.ReaderSettingInterface;

import java.util.concurrent.TimeUnit;

import moai.concurrent.Threads;
import moai.core.watcher.Watchers;

public class FontTypeManager {
	/**
	 * FONT_TRIAL_DURATION is computed from this value once, when the class initialises, so
	 * changing the minutes later does not change the duration.
	 */
	public static int FONT_TRIAL_DURATION_MINUTE = 1;
	/** The reader's font size level when none is set (the same default as FontRepo's). */
	public static final int APP_DEFAULT_FONT_SIZE_LEVEL = com.tencent.calvaza.font.FontRepo.APP_DEFAULT_FONT_SIZE_LEVEL;
	public static final String APP_DEFAULT_FONT_NAME = com.tencent.calvaza.font.FontRepo.APP_DEFAULT_FONT_NAME;
	public static final float APP_DEFAULT_FONT_WEIGHT = com.tencent.calvaza.font.FontRepo.APP_DEFAULT_FONT_WEIGHT;

	public static long FONT_TRIAL_DURATION = TimeUnit.MINUTES.toMillis(FONT_TRIAL_DURATION_MINUTE);

    /**
     * Static and assigned in the constructor, so it is set once getInstance has run.
     */
    private static Context context;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile FontTypeManager instance;

	public static FontTypeManager getInstance() {//双重校验锁
		if (instance == null) {
			synchronized (FontTypeManager.class) {
				if (instance == null) {
					instance = new FontTypeManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The folder downloaded font files are kept in (FontRepo's), created when missing.
	 */
	public String getFontsPath() {
		return FontRepo.INSTANCE.getFontsPath();
	}

	private Typeface mCurrentCustomFont;

    private Typeface mCurrentCustomEnFont;

    private Typeface mSystemFont;  //系统字体
	private Typeface mMeasureFont;

    private Typeface mCurrentCustomEnTranslateFont;

    /**
     * Records which language the last setTextTypeface call applied to. It is volatile because it
     * can be read from other threads.
     */
    private volatile boolean mCurrentIsEn;

    /**
     * Zero means not measured yet. getHypenWidth fills it and requestLayout clears it.
     */
    private int mHyphenWidth;

    private int mEnHyphenWidth;

    /**
     * Each runnable is kept as one instance so the main-thread queue can find, cancel and
     * reschedule it by identity.
     */
    private Runnable mRevertFontTrialRunnable = this::revertNormalFontIfInTrial;

    private final Runnable mRevertEnFontTrialRunnable = this::revertEnFontIfInTrial;

    private int titleFontSizeDelta;


    /**
     * One weight per level, read from a resource array. It stays null when the array is empty,
     * because allocation happens inside the loop.
     */
    private float[] fontWeight;



    @Watchers.Config(backpressureDrop = true)
    public interface PaintStyleWatcher extends Watchers.Watcher {
        void onStyleChange(boolean relayout);

        void onFontTrialExpire(String currentFontName);
    }

    private FontTypeManager() {
        context = ModuleContext.INSTANCE.getApp().getContext();
        titleFontSizeDelta = context.getResources().getDimensionPixelSize(R.dimen.reader_title_paint_size_delta);

        TypedArray typedArray = context.getResources().obtainTypedArray(com.tencent.qbar.R.array.reader_content_font_weights);
        for(int i=0; i<typedArray.length();i++){
            if (fontWeight == null) {
                fontWeight = new float[typedArray.length()];
            }
            fontWeight[i] = typedArray.getFloat(i,0.0f);
        }
    }



	/**
	 * Entries expire 60 seconds after their last access. Optional is used because a LoadingCache
	 * cannot hold null. CUSTOM_OR_SYSTEM and DEFAULT map to absent, so callers get null. Generic
	 * families create a system typeface by name. Any other family uses its downloaded font, or
	 * Typeface.DEFAULT while that font is not ready, and this fallback stays cached until the
	 * entry expires.
	 */
	private final LoadingCache<CSS.FontFamily, Optional<Typeface>> typefaceCache = CacheBuilder.newBuilder()
			.expireAfterAccess(60, TimeUnit.SECONDS).build(new CacheLoader<CSS.FontFamily, Optional<Typeface>>() {
				@Override
				public Optional<Typeface> load(CSS.FontFamily fontFamily) throws Exception {
                    Typeface typeface = null;
					switch (fontFamily) {
						case CUSTOM_OR_SYSTEM:
                        case DEFAULT:
							typeface = null;
							break;
						case SANS_SERIF:
                        case SERIF:
						case MONO_SPACE:
							typeface = Typeface.create(fontFamily.getFilename(), Typeface.NORMAL);
							break;
						default:
							typeface = FontRepo.INSTANCE.getTypefaceIfReady(fontFamily.getFilename());
                            if (typeface == null) {
                                typeface = Typeface.DEFAULT;
                            }
							break;
					}
					return Optional.fromNullable(typeface);
				}
			});

    /**
     * Base line-spacing multiplier for the saved font. saveLastValue false adds 1.75 to every
     * result. For example, English Lora without translation with saveLastValue true gives 1.4 +
     * 0.02 = 1.42, and with false it gives 3.17. With no storage the language default is returned.
     */
    public float getBaseRegularValue(boolean saveLastValue, boolean isEn, boolean isTranslate) {
        ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
        float defaultBaseRegularValue = isEn && !isTranslate ? 1.4f : 1.5f;
        if (sharedInstance == null) {
            return !saveLastValue ? defaultBaseRegularValue + 1.75f : defaultBaseRegularValue;
        }

        String fontName = "";
        if (isEn) {
            String enFontName = sharedInstance.getSetting().getEnFontName();
            // Translation text is spaced for the CJK companion of the English font. An English
            // font with no companion becomes "" and reaches the provider lookup at the end.
            fontName = isTranslate ?  Optional.fromNullable(getTranslateFontName((enFontName))).or("") : enFontName;
        }else {
            fontName =  sharedInstance.getSetting().getFontName();
        }

        // The CJK fonts are matched with endsWith, so names that carry a path still match. The
        // Latin fonts below need the exact name.
        if (fontName.endsWith("system_default")) {
            return !saveLastValue ? 1.5f + 1.75f : 1.5f;
        } else if (fontName.endsWith("CEJK03-W04.ttf") || fontName.endsWith("TsangerYunHei-W04.ttf")) {
            return !saveLastValue ? 1.4f + 1.75f : 1.4f;
        } else if(fontName.endsWith("FZYouSJJW_509R_1.ttf")){
            return !saveLastValue ? 1.45f + 1.75f : 1.45f;
        } else if (fontName.endsWith("source_han_sans_cn_regular.ttf")) {
            return !saveLastValue ? 1.2f + 1.75f : 1.2f;
        } else if (fontName.endsWith("SourceHanSerifCN-Medium_FDK_motify_strip.otf")) {
            return !saveLastValue ? 1.22f + 1.75f : 1.22f;
        } else if (fontName.endsWith("fang_zheng_song_san_jian_ti.ttf")) {
            return !saveLastValue ? 1.55f + 1.75f : 1.55f;
        } else if (fontName.equals("open-dyslexic.ttf")) {
            return !saveLastValue ? defaultBaseRegularValue + 0.4f + 1.75f : defaultBaseRegularValue + 0.4f;
        } else if (fontName.equals("OpenSans-VariableFont_wdth,wght.ttf")) {
            return !saveLastValue ? defaultBaseRegularValue - 0.03f + 1.75f : defaultBaseRegularValue - 0.03f;
        }  else if (fontName.equals("Lora-VariableFont_wght.ttf")) {
            return !saveLastValue ? defaultBaseRegularValue + 0.02f + 1.75f : defaultBaseRegularValue + 0.02f;
        }  else if (fontName.equals("EBGaramond-VariableFont_wght.ttf")) {
            return !saveLastValue ? defaultBaseRegularValue - 0.08f + 1.75f : defaultBaseRegularValue - 0.08f;
        }  else if (fontName.equals("brelaregular.otf")) {
            return !saveLastValue ? defaultBaseRegularValue + 0.23f + 1.75f : defaultBaseRegularValue + 0.23f;
        }  else if (fontName.equals("Kano.otf")) {
            return !saveLastValue ? defaultBaseRegularValue + 0.2f + 1.75f : defaultBaseRegularValue + 0.2f;
        }  else if (fontName.equals("NanumMyeongjo-Bold.ttf") || fontName.equals("Roboto-Regular.ttf")) {
            float v = defaultBaseRegularValue + 0.1f;
            return !saveLastValue ? v + 1.75f : v;
        } else if (fontName.equals("aik.ttf")) {
            return !saveLastValue ? 1.8f + 1.75f : 1.8f;
        }  else {
            // Any other font takes its base value from its provider's font info, or the language
            // default when FontRepo has no provider for it.
            FontProvider fontProvider = FontRepo.INSTANCE.getFontProvider(fontName);
            if (fontProvider != null) {
                float baseRegularValue = fontProvider.getFontInfo().getBaseRegularValue();
                return !saveLastValue ? baseRegularValue + 1.75f : baseRegularValue;
            }
            return !saveLastValue ? defaultBaseRegularValue + 1.75f : defaultBaseRegularValue;
        }
    }

    /**
     * Maps a Latin reader font to the CJK font used for its translated text. The serif group maps
     * to Source Han Serif SemiBold, the sans group to Source Han Sans regular, and any other name
     * returns null.
     */
    private String getTranslateFontName(String fontName){
        String translateName = null;
        if( fontName.equals("Lora-VariableFont_wght.ttf") ||  fontName.equals("brelaregular.otf") ||
                fontName.equals("NanumMyeongjo-Bold.ttf") || fontName.equals("EBGaramond-VariableFont_wght.ttf")){
            translateName = "SourceHanSerifCN-SemiBold.otf";
        }else if(fontName.equals("OpenSans-VariableFont_wdth,wght.ttf") || fontName.equals("Kano.otf") ||  fontName.equals("Roboto-Regular.ttf")
        || fontName.equals("open-dyslexic.ttf")){
            translateName = "source_han_sans_cn_regular.ttf";
        }
        return translateName;
    }


    /**
     * 处理字体试用恢复
     */
    private void revertEnFontIfInTrial() {
        revertFontIfInTrial(true);
    }
    /**
     * Looks at the font saved by getFontName for both languages. Fonts are restored only when that
     * font is members-only and the member card does not report paying as 1.
     */
    private void revertFontIfInTrial(boolean isEn) {
        FontProvider fontProvider = FontRepo.INSTANCE.getFontProvider(getFontName());
        if (fontProvider != null && fontProvider.getFontInfo().getPayingMemberOnly() && AccountManager.getInstance().getMemberCardSummary().isPaying() != 1) {
            // 如果是试用字体并且用户不是会员
            setLastNoTrialFont(isEn);
        }
    }

    private void revertNormalFontIfInTrial() {
        revertFontIfInTrial(false);
    }

    /**
     * Runs before setTextTypeface saves the new name, so setting.getFontName() still holds the
     * previous font. If that font is not members-only it becomes the backup restored when the
     * trial ends. Any pending revert is removed first, so a new trial restarts the full duration.
     */
    private void saveFontTrial(String fontName, boolean isEn) {
        ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSettingInterface setting = sharedInstance.getSetting();
        FontProvider fontProvider = FontRepo.INSTANCE.getFontProvider(setting.getFontName());
        // 除去试用字体，其他的的字体在使用过一后需要临时保存下来，在试用期结束的时候用于恢复正常字体
        if (fontProvider != null && !fontProvider.getFontInfo().getPayingMemberOnly()) {
            setting.setBackupFontName(fontProvider.getFontInfo().getName());
        }
        setting.setFontTrialTime(System.currentTimeMillis());
        sharedInstance.saveSetting(setting);

        Runnable runnable = isEn ? mRevertEnFontTrialRunnable : mRevertFontTrialRunnable;
        if (Threads.hasCallbackOnMainThread(runnable)) {
            Threads.removeCallbackOnMain(runnable);
        }
        Threads.runOnMainThread(runnable, FONT_TRIAL_DURATION);
    }

    private void setLastNoTrialFont(boolean isEn) {
        ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSettingInterface setting = sharedInstance.getSetting();
        // With no backup saved, the font falls back to "system_default".
        String backupFontName = Optional.fromNullable(setting.getBackupFontName()).or("system_default");
        PaintManager.INSTANCE.setTypeface(backupFontName,isEn);
        setTextTypeface(backupFontName, isEn);
        // Relayout and the watcher notification follow setTextTypeface, so observers see the
        // restored font already applied.
        requestLayout();
        Watchers.of(PaintStyleWatcher.class).onFontTrialExpire(backupFontName);
    }

    /**
     * A revert that is already queued means a timer is running, so nothing is done. Otherwise the
     * remaining time is the duration minus the elapsed time. For example, a 60000 ms duration
     * started 20000 ms ago schedules the revert in 40000 ms. A trial time of 0 gives a negative
     * delay and checks at once.
     */
    public void checkFontTrial(boolean isEn) {
    	Runnable runnable = isEn ? mRevertEnFontTrialRunnable : mRevertFontTrialRunnable;

        if (Threads.hasCallbackOnMainThread(runnable)) {
            return;
        }
        ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSettingInterface setting = sharedInstance.getSetting();
        long fontTrialTime = setting.getFontTrialTime();
        long trialDuration = System.currentTimeMillis() - fontTrialTime;
        // Math.abs makes a trial time in the future count as elapsed by its distance from now.
        long delayTime = FONT_TRIAL_DURATION - Math.abs(trialDuration);

        if (delayTime > 0) {
        	Threads.runOnMainThread(runnable, delayTime);
        } else {
            revertFontIfInTrial(isEn);
        }
    }

    public float getDefaultSpacingMult() {
        ReaderSettingInterface setting = ReaderSQLiteStorage.Companion.sharedInstance().getSetting();
        // Line-height type 0 gives 1.3, type 6 gives 1.7 and every other type gives 1.5.
        return setting.getLineHeightType() == 0 ? 1.3f : setting.getLineHeightType() == 6 ? 1.7f : 1.5f;
    }

    public int getTitleFontSizeDelta() {
        return titleFontSizeDelta;
    }

    /**
     * Adds LineHeightManager's offset for the saved line-height type to the font's base value.
     */
    private float calculateFontSpacingMult(float defaultBaseRegValue, boolean isEn) {
        int lineHeightType = ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getLineHeightType();
        return defaultBaseRegValue + LineHeightManager.INSTANCE.getLineHeightRegularDiff(lineHeightType, isEn);
    }

    public float getFontSpacingMult(boolean saveLastValue, boolean isEn) {
        float defaultBaseRegValue = getBaseRegularValue(saveLastValue, isEn, false);
        return calculateFontSpacingMult(defaultBaseRegValue, isEn);
    }

    public float getFontSpacingMult(boolean saveLastValue, boolean isEn, boolean isTranslate) {
        float defaultBaseRegValue = getBaseRegularValue(saveLastValue, isEn, isTranslate);
        // Translated text uses the non-English offset, matching the CJK base value chosen in
        // getBaseRegularValue.
        return calculateFontSpacingMult(defaultBaseRegValue, isEn && !isTranslate);
    }

    public Typeface getCurrentCustomFont(boolean isEn) {
        if (isEn) {
            return mCurrentCustomEnFont;
        } else {
            return mCurrentCustomFont;
        }
    }

    public int getTextSizeLevel() {
        ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
        return sharedInstance.getSetting().getFontSize();
    }

    /**
     * The system font is read once from an inflated helper TextView and cached. Typeface.DEFAULT
     * is used if the view has none.
     */
    public Typeface getSystemDefaultFont() {
        if (mSystemFont == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            TextView tempTextView = (TextView) mInflater.inflate(com.tencent.calvaza.qr.R.layout.reader_helper_textview,null);
            mSystemFont = tempTextView.getTypeface();
        }

        if (mSystemFont == null) {
            mSystemFont = Typeface.DEFAULT;
        }
        return mSystemFont;
    }

    /**
     * @param textSizeLevel 0<=index<=11
     */
    public void setTextSizeLevel(int textSizeLevel) {
        // Only levels 0 to 11 are saved, and any level of 12 or more is silently ignored.
        if (textSizeLevel >= 12) {
            return;
        }
        saveFontSize(textSizeLevel);
    }

    /**
     * The level is an index into fontWeight. saveFontWeight stores the float weight at that index,
     * not the level itself.
     */
    public void setFontWeightLevel(int level) {
        if (level >= fontWeight.length) {
            return;
        }

        saveFontWeight(level);
    }

    /**
     * Each width is measured with the language's text paint on first use. requestLayout clears
     * only the non-English width.
     */
    public int getHypenWidth(boolean isEn) {
        if (isEn) {
            if (mEnHyphenWidth == 0) {
                //首次获取
                mEnHyphenWidth = (int) PaintManager.INSTANCE.textPaint(true).measureText("-");
            }
            return mEnHyphenWidth;
        } else {
            if (mHyphenWidth == 0) {
                //首次获取
                mHyphenWidth = (int) PaintManager.INSTANCE.textPaint(false).measureText("-");
            }
            return mHyphenWidth;
        }

    }

    /**
     * Loader failures are swallowed, so null means either that the family maps to no typeface or
     * that loading failed.
     */
    public Typeface getTypeFace(CSS.FontFamily fontFamily) {
        Typeface typeface = null;
        try {
            typeface = typefaceCache.get(fontFamily).orNull();
        } catch (Exception e) {
            // LoadingCache will return null for null value because of using type Optional
        }
        return typeface;
    }

    /**
     * The typeface of the font file at [path]; null (the view keeps its default) when the file
     * cannot be read as a font.
     */
    public Typeface loadTypeFace(String path) {
        try {
            return Typeface.createFromFile(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * FontRepo may hand back a different ready provider when the requested font is unavailable.
     * The setting then takes that provider's name, without saveSetting being called here.
     */
    public Typeface getTypeFace(String fontName, boolean isEn) {
        if (isEn) {
            FontProvider fontProvider = FontRepo.INSTANCE.getReaderReadyEnFontProvider(fontName);
            if (!fontProvider.getFontInfo().getName().equals(fontName)) {
                ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
                if (sharedInstance != null) {
                    sharedInstance.getSetting().setEnFontName(fontProvider.getFontInfo().getName());
                }
            }
            return fontProvider.typeface();
        } else {
            FontProvider fontProvider = FontRepo.INSTANCE.getReaderReadyFontProvider(fontName);
            if (!fontProvider.getFontInfo().getName().equals(fontName)) {
                ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
                if (sharedInstance != null) {
                    sharedInstance.getSetting().setFontName(fontProvider.getFontInfo().getName());
                }
            }
            return fontProvider.typeface();
        }
    }

    public float[] getFontWeight() {
        return fontWeight;
    }

    /**
     * True when the reader font named fontName (a setting's font name) can be used now: its
     * provider is ready, or its file lies in the fonts folder where FontsLoader unzips downloads.
     * A null or empty name is no font.
     */
    public boolean isFontExist(CharSequence fontName) {
        if (fontName == null || fontName.length() == 0) {
            return false;
        }
        String name = fontName.toString();
        FontProvider provider = FontRepo.INSTANCE.getFontProvider(name);
        if (provider != null && provider.isReady()) {
            return true;
        }
        // A name not known as a ready provider still counts when a file of that name exists
        // directly in the fonts folder.
        return new java.io.File(getFontsPath(), name).exists();
    }

    /**
     * 设置新字体
     *
     * @param fontName 如果为null, 则不做处理
     */
    public void setTextTypeface(String fontName, boolean speciallySetting) {
        if (fontName == null) return;

        if (speciallySetting) {
            saveEnFontName(fontName);
        } else {
            saveFontName(fontName);
        }
        setCurrentIsEn(speciallySetting);
        setCurrentTextTypeface(fontName, speciallySetting);
    }

    public void setTextTypeface(String fontName, boolean fontTrial, boolean isEn) {
        // The trial bookkeeping must run before setTextTypeface overwrites the saved name, so that
        // the backup is the font that was in use.
        if (fontTrial) {
            saveFontTrial(fontName, isEn);
        }
        setTextTypeface(fontName, isEn);
    }

    public void setCurrentTextTypeface(String fontName, boolean isEn) {
        if (isEn) {
            mCurrentCustomEnFont = getTypeFace(fontName, true);
            String translateFontName = getTranslateFontName(fontName);
            // The English font also resolves its CJK companion for translated text, which is null
            // when there is no mapping.
            mCurrentCustomEnTranslateFont = translateFontName == null ? null : FontRepo.INSTANCE.getReaderReadyFontProvider((translateFontName)).typeface();
        } else {
            mCurrentCustomFont = getTypeFace(fontName, false);
        }
    }

    /**
     * Clears Paragraph's static character metrics and the hyphen width so the next layout
     * re-measures them. Watchers are then notified with relayout false.
     */
    public void requestLayout() {
        Paragraph.mParagraphCharHeight = 0;
        Paragraph.mParagraphBaseLine = 0;
        Paragraph.mParagraphChineseSize = 0;
        mHyphenWidth = 0;
        Watchers.of(PaintStyleWatcher.class).onStyleChange(false);
    }
    public void saveEnFontName(String fontName) {
        ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSettingInterface setting = sharedInstance.getSetting();
        setting.setEnFontName(fontName);
        sharedInstance.saveSetting(setting);
    }

    public void saveFontName(String fontName) {
        ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSettingInterface setting = sharedInstance.getSetting();
        setting.setFontName(fontName);
        sharedInstance.saveSetting(setting);
    }

    public void saveFontSize(int textSizeLevel) {
        ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSettingInterface setting = sharedInstance.getSetting();
        setting.setFontSize(textSizeLevel);
        sharedInstance.saveSetting(setting);
        // updateFontSize runs after saveSetting, so it sees the new level.
        sharedInstance.updateFontSize();
    }

    public void saveFontWeight(int level) {
        ReaderSQLiteStorage sharedInstance = ReaderSQLiteStorage.Companion.sharedInstance();
        ReaderSettingInterface setting = sharedInstance.getSetting();
        // level must be a valid index into fontWeight. setFontWeightLevel checks only the upper
        // bound.
        setting.setFontWeight(fontWeight[level]);
        sharedInstance.saveSetting(setting);
        sharedInstance.updateFontWeight();
    }

    public String getFontName() {
        return ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getFontName();
    }

    public String getEnFontName() {
        return ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getEnFontName();
    }

    /**
     * Bytes taken by the downloaded reader fonts: everything under FontRepo's available and
     * downloading folders (fonts bundled with the app are not counted).
     */
    public long getDownloadFontSize() {
        return moai.io.Files.getFileSize(FontRepo.INSTANCE.getReaderAvailableFontsPath())
                + moai.io.Files.getFileSize(FontRepo.INSTANCE.getReaderDownloadingFontsPath());
    }

    /** getDownloadFontSize() as the cache rows show sizes, e.g. "1.50M". */
    public String getDisplayDownloadFontSize() {
        return com.tencent.calvaza.cleaner.Storages.INSTANCE.getReadableSize(getDownloadFontSize());
    }

    /**
     * Deletes the downloaded reader fonts except the ones in use: the saved reader font and the
     * saved English font stay. The caller re-applies the saved font afterwards.
     */
    public void clearNoEssentialFont() {
        String fontName = getFontName();
        String enFontName = getEnFontName();
        // Only network-downloaded providers are cleared, and the two fonts in use are skipped by
        // their exact names.
        for (FontProvider provider : com.tencent.calvaza.font.ReaderFontService.INSTANCE.getReaderFontProviderList()) {
            if (!(provider instanceof com.tencent.calvaza.font.ReaderNetDownloadFontProvider)) {
                continue;
            }
            String name = provider.getFontInfo().getName();
            if (name.equals(fontName) || name.equals(enFontName)) {
                continue;
            }
            provider.clearCache();
        }
    }

    public boolean getCurrentIsEn() {
        return mCurrentIsEn;
    }

    public void setCurrentIsEn(boolean isEn) {
        mCurrentIsEn = isEn;
    }

    /*
     * 获取测量时的字体
     */
    public Typeface getMeasureFont(Typeface usedTypeface) {
        // A measure font set through setMeasureFont takes precedence over the typeface actually
        // used.
        return mMeasureFont == null ? usedTypeface : mMeasureFont;
    }

    /**
     * 设置测量字体
     *
     * @param measureFont 测量字体
     */
    public void setMeasureFont(Typeface measureFont) {
        mMeasureFont = measureFont;
    }

    public Typeface getEnTranslateFont() {
        return mCurrentCustomEnTranslateFont;
    }
}
