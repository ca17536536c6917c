/*
 * Maps the action codes 0 through 96 to named enum constants and back, following the lite enum
 * contract of the protocol-buffer library. Each constant keeps its number in a private field set
 * by the constructor, and getNumber reads it. forNumber turns a number back into a constant
 * through one switch and returns null for any number it does not list. The value map, the verifier
 * and the deprecated valueOf all delegate to forNumber, so that switch alone decides which numbers
 * are known. UNRECOGNIZED stands for numbers outside the list and has no usable number of its own.
 */
package com.tencent.wrbus.pb;

/**
 * Outer holder with no state of its own; the nested enum carries everything, and this class only
 * supplies its qualified name.
 */
public final class WrEinkReadingActionOuterClass {
  /**
   * The private constructor, together with the final modifier, keeps the holder from being
   * instantiated or subclassed, so it acts purely as a namespace.
   */
  private WrEinkReadingActionOuterClass() {}
  /**
   * The body is empty because the enum declares no extensions. The registry parameter is never
   * read, so any registry, even null, passes through without effect, and calling this more than
   * once changes nothing.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Each constant pairs a name with the number it is encoded as. The numbers run from 0 to 96
   * without gaps or repeats. Adding an action takes three matching edits: a new constant with the
   * next number, a matching _VALUE int, and a case in forNumber. Without the case, the number
   * decodes to null and fails the verifier. Existing numbers must keep their meaning, because
   * encoded data stores only the number, never the name.
   */
  public enum WrEinkReadingAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>click_add_to_bookshelf = 0;</code>
     */
    click_add_to_bookshelf(0),
    /**
     * <code>click_remove_from_bookshelf = 1;</code>
     */
    click_remove_from_bookshelf(1),
    /**
     * <code>click_download = 2;</code>
     */
    click_download(2),
    /**
     * <code>click_cancel_download = 3;</code>
     */
    click_cancel_download(3),
    /**
     * <code>click_catalog = 4;</code>
     */
    click_catalog(4),
    /**
     * <code>click_catalog_cell = 5;</code>
     */
    click_catalog_cell(5),
    /**
     * <code>click_note = 6;</code>
     */
    click_note(6),
    /**
     * <code>click_note_underline = 7;</code>
     */
    click_note_underline(7),
    /**
     * <code>click_note_cancel_underline = 8;</code>
     */
    click_note_cancel_underline(8),
    /**
     * <code>click_note_bookmark = 9;</code>
     */
    click_note_bookmark(9),
    /**
     * <code>click_note_cancel_bookmark = 10;</code>
     */
    click_note_cancel_bookmark(10),
    /**
     * <code>click_note_idea_detail = 11;</code>
     */
    click_note_idea_detail(11),
    /**
     * <code>click_note_idea_cell = 12;</code>
     */
    click_note_idea_cell(12),
    /**
     * <code>click_note_cancel_idea = 13;</code>
     */
    click_note_cancel_idea(13),
    /**
     * <code>click_progress = 14;</code>
     */
    click_progress(14),
    /**
     * <code>click_progress_bar = 15;</code>
     */
    click_progress_bar(15),
    /**
     * <code>click_progress_last_chapter = 16;</code>
     */
    click_progress_last_chapter(16),
    /**
     * <code>click_progress_next_chapter = 17;</code>
     */
    click_progress_next_chapter(17),
    /**
     * <code>click_font = 18;</code>
     */
    click_font(18),
    /**
     * <code>click_font_size = 19;</code>
     */
    click_font_size(19),
    /**
     * <code>click_font_weight = 20;</code>
     */
    click_font_weight(20),
    /**
     * <code>click_font_type = 21;</code>
     */
    click_font_type(21),
    /**
     * <code>exposure_font_type_purchase = 22;</code>
     */
    exposure_font_type_purchase(22),
    /**
     * <code>click_font_type_purchase = 23;</code>
     */
    click_font_type_purchase(23),
    /**
     * <code>click_writer = 24;</code>
     */
    click_writer(24),
    /**
     * <code>click_underline_book = 25;</code>
     */
    click_underline_book(25),
    /**
     * <code>exposure_underline_book_dictionary = 26;</code>
     */
    exposure_underline_book_dictionary(26),
    /**
     * <code>click_underline_book_dictionary = 27;</code>
     */
    click_underline_book_dictionary(27),
    /**
     * <code>exposure_underline_book_baike = 28;</code>
     */
    exposure_underline_book_baike(28),
    /**
     * <code>click_underline_book_baike = 29;</code>
     */
    click_underline_book_baike(29),
    /**
     * <code>exposure_underline_book_bookstore = 30;</code>
     */
    exposure_underline_book_bookstore(30),
    /**
     * <code>click_underline_book_bookstore = 31;</code>
     */
    click_underline_book_bookstore(31),
    /**
     * <code>exposure_underline_book_book = 32;</code>
     */
    exposure_underline_book_book(32),
    /**
     * <code>click_underline_book_book = 33;</code>
     */
    click_underline_book_book(33),
    /**
     * <code>click_chapter_page_add_to_bookshelf = 34;</code>
     */
    click_chapter_page_add_to_bookshelf(34),
    /**
     * <code>exposure_menu = 35;</code>
     */
    exposure_menu(35),
    /**
     * <code>click_menu_add_underline = 36;</code>
     */
    click_menu_add_underline(36),
    /**
     * <code>click_menu_cancel_underline = 37;</code>
     */
    click_menu_cancel_underline(37),
    /**
     * <code>click_menu_search = 38;</code>
     */
    click_menu_search(38),
    /**
     * <code>exposure_menu_search_dictionary = 39;</code>
     */
    exposure_menu_search_dictionary(39),
    /**
     * <code>click_menu_search_dictionary = 40;</code>
     */
    click_menu_search_dictionary(40),
    /**
     * <code>exposure_menu_search_baike = 41;</code>
     */
    exposure_menu_search_baike(41),
    /**
     * <code>click_menu_search_baike = 42;</code>
     */
    click_menu_search_baike(42),
    /**
     * <code>exposure_menu_search_bookstore = 43;</code>
     */
    exposure_menu_search_bookstore(43),
    /**
     * <code>click_menu_search_bookstore = 44;</code>
     */
    click_menu_search_bookstore(44),
    /**
     * <code>exposure_menu_search_book = 45;</code>
     */
    exposure_menu_search_book(45),
    /**
     * <code>click_menu_search_book = 46;</code>
     */
    click_menu_search_book(46),
    /**
     * <code>click_annotation = 47;</code>
     */
    click_annotation(47),
    /**
     * <code>click_annotation_jump = 48;</code>
     */
    click_annotation_jump(48),
    /**
     * <code>click_annotation_back = 49;</code>
     */
    click_annotation_back(49),
    /**
     * <code>click_idea_underline = 50;</code>
     */
    click_idea_underline(50),
    /**
     * <code>click_idea_block = 51;</code>
     */
    click_idea_block(51),
    /**
     * <code>exposure_idea_cell = 52;</code>
     */
    exposure_idea_cell(52),
    /**
     * <code>click_idea_cell_like = 53;</code>
     */
    click_idea_cell_like(53),
    /**
     * <code>click_idea_cell_cancel_like = 54;</code>
     */
    click_idea_cell_cancel_like(54),
    /**
     * <code>click_idea_cell = 55;</code>
     */
    click_idea_cell(55),
    /**
     * <code>click_idea_cell_underline = 56;</code>
     */
    click_idea_cell_underline(56),
    /**
     * <code>click_idea_cell_cancel_underline = 57;</code>
     */
    click_idea_cell_cancel_underline(57),
    /**
     * <code>exposure_idea_detail = 58;</code>
     */
    exposure_idea_detail(58),
    /**
     * <code>click_idea_detail_like = 59;</code>
     */
    click_idea_detail_like(59),
    /**
     * <code>click_idea_detail_cancel_like = 60;</code>
     */
    click_idea_detail_cancel_like(60),
    /**
     * <code>exposure_charge = 61;</code>
     */
    exposure_charge(61),
    /**
     * <code>click_charge = 62;</code>
     */
    click_charge(62),
    /**
     * <code>exposure_purchase_chapter = 63;</code>
     */
    exposure_purchase_chapter(63),
    /**
     * <code>click_purchase_chapter = 64;</code>
     */
    click_purchase_chapter(64),
    /**
     * <code>exposure_purchase_book = 65;</code>
     */
    exposure_purchase_book(65),
    /**
     * <code>click_purchase_book = 66;</code>
     */
    click_purchase_book(66),
    /**
     * <code>exposure_booklist = 67;</code>
     */
    exposure_booklist(67),
    /**
     * <code>click_booklist = 68;</code>
     */
    click_booklist(68),
    /**
     * <code>exposure_booklist_change = 69;</code>
     */
    exposure_booklist_change(69),
    /**
     * <code>click_booklist_change = 70;</code>
     */
    click_booklist_change(70),
    /**
     * <code>click_back = 71;</code>
     */
    click_back(71),
    /**
     * <code>click_idea_exposure = 72;</code>
     */
    click_idea_exposure(72),
    /**
     * <code>click_cancel_idea_exposure = 73;</code>
     */
    click_cancel_idea_exposure(73),
    /**
     * <code>eink_click_review = 74;</code>
     */
    eink_click_review(74),
    /**
     * <code>eink_click_book_review_block = 75;</code>
     */
    eink_click_book_review_block(75),
    /**
     * <code>eink_click_underline_block = 76;</code>
     */
    eink_click_underline_block(76),
    /**
     * <code>eink_exposure_underline_cell = 77;</code>
     */
    eink_exposure_underline_cell(77),
    /**
     * <code>eink_click_underline_cell = 78;</code>
     */
    eink_click_underline_cell(78),
    /**
     * <code>eink_exposure_underline_detail = 79;</code>
     */
    eink_exposure_underline_detail(79),
    /**
     * <code>eink_click_underline_detail = 80;</code>
     */
    eink_click_underline_detail(80),
    /**
     * <code>eink_exposure_book_review_cell = 81;</code>
     */
    eink_exposure_book_review_cell(81),
    /**
     * <code>eink_click_book_review_cell_like = 82;</code>
     */
    eink_click_book_review_cell_like(82),
    /**
     * <code>eink_click_book_review_cell_cancel_like = 83;</code>
     */
    eink_click_book_review_cell_cancel_like(83),
    /**
     * <code>eink_click_book_review_cell = 84;</code>
     */
    eink_click_book_review_cell(84),
    /**
     * <code>eink_exposure_book_review_detail = 85;</code>
     */
    eink_exposure_book_review_detail(85),
    /**
     * <code>eink_click_book_review_detail_like = 86;</code>
     */
    eink_click_book_review_detail_like(86),
    /**
     * <code>eink_click_book_review_detail_cancel_like = 87;</code>
     */
    eink_click_book_review_detail_cancel_like(87),
    /**
     * <code>eink_click_collect = 88;</code>
     */
    eink_click_collect(88),
    /**
     * <code>eink_click_cancel_collect = 89;</code>
     */
    eink_click_cancel_collect(89),
    /**
     * <code>eink_click_add_bookmark = 90;</code>
     */
    eink_click_add_bookmark(90),
    /**
     * <code>eink_click_remove_bookmark = 91;</code>
     */
    eink_click_remove_bookmark(91),
    /**
     * <code>eink_click_finish_read = 92;</code>
     */
    eink_click_finish_read(92),
    /**
     * <code>eink_click_indent_first_line = 93;</code>
     */
    eink_click_indent_first_line(93),
    /**
     * <code>eink_click_set_indent_first_line = 94;</code>
     */
    eink_click_set_indent_first_line(94),
    /**
     * <code>eink_click_set_none_indent_first_line = 95;</code>
     */
    eink_click_set_none_indent_first_line(95),
    /**
     * <code>eink_click_paragraph_space = 96;</code>
     */
    eink_click_paragraph_space(96),
    /**
     * Represents a number that is not in the list above. Its -1 is never handed out: getNumber
     * throws for this constant, and forNumber(-1) falls to the default and returns null rather
     * than this constant. UNRECOGNIZED therefore does not round-trip through its number the way
     * the other constants do.
     */
    UNRECOGNIZED(-1),
    /**
     * The lone semicolon closes the constant list so that the int constants, methods and field can
     * follow inside the enum body.
     */
    ;

    /**
     * <code>click_add_to_bookshelf = 0;</code>
     */
    public static final int click_add_to_bookshelf_VALUE = 0;
    /**
     * <code>click_remove_from_bookshelf = 1;</code>
     */
    public static final int click_remove_from_bookshelf_VALUE = 1;
    /**
     * <code>click_download = 2;</code>
     */
    public static final int click_download_VALUE = 2;
    /**
     * <code>click_cancel_download = 3;</code>
     */
    public static final int click_cancel_download_VALUE = 3;
    /**
     * <code>click_catalog = 4;</code>
     */
    public static final int click_catalog_VALUE = 4;
    /**
     * <code>click_catalog_cell = 5;</code>
     */
    public static final int click_catalog_cell_VALUE = 5;
    /**
     * <code>click_note = 6;</code>
     */
    public static final int click_note_VALUE = 6;
    /**
     * <code>click_note_underline = 7;</code>
     */
    public static final int click_note_underline_VALUE = 7;
    /**
     * <code>click_note_cancel_underline = 8;</code>
     */
    public static final int click_note_cancel_underline_VALUE = 8;
    /**
     * <code>click_note_bookmark = 9;</code>
     */
    public static final int click_note_bookmark_VALUE = 9;
    /**
     * <code>click_note_cancel_bookmark = 10;</code>
     */
    public static final int click_note_cancel_bookmark_VALUE = 10;
    /**
     * <code>click_note_idea_detail = 11;</code>
     */
    public static final int click_note_idea_detail_VALUE = 11;
    /**
     * <code>click_note_idea_cell = 12;</code>
     */
    public static final int click_note_idea_cell_VALUE = 12;
    /**
     * <code>click_note_cancel_idea = 13;</code>
     */
    public static final int click_note_cancel_idea_VALUE = 13;
    /**
     * <code>click_progress = 14;</code>
     */
    public static final int click_progress_VALUE = 14;
    /**
     * <code>click_progress_bar = 15;</code>
     */
    public static final int click_progress_bar_VALUE = 15;
    /**
     * <code>click_progress_last_chapter = 16;</code>
     */
    public static final int click_progress_last_chapter_VALUE = 16;
    /**
     * <code>click_progress_next_chapter = 17;</code>
     */
    public static final int click_progress_next_chapter_VALUE = 17;
    /**
     * <code>click_font = 18;</code>
     */
    public static final int click_font_VALUE = 18;
    /**
     * <code>click_font_size = 19;</code>
     */
    public static final int click_font_size_VALUE = 19;
    /**
     * <code>click_font_weight = 20;</code>
     */
    public static final int click_font_weight_VALUE = 20;
    /**
     * <code>click_font_type = 21;</code>
     */
    public static final int click_font_type_VALUE = 21;
    /**
     * <code>exposure_font_type_purchase = 22;</code>
     */
    public static final int exposure_font_type_purchase_VALUE = 22;
    /**
     * <code>click_font_type_purchase = 23;</code>
     */
    public static final int click_font_type_purchase_VALUE = 23;
    /**
     * <code>click_writer = 24;</code>
     */
    public static final int click_writer_VALUE = 24;
    /**
     * <code>click_underline_book = 25;</code>
     */
    public static final int click_underline_book_VALUE = 25;
    /**
     * <code>exposure_underline_book_dictionary = 26;</code>
     */
    public static final int exposure_underline_book_dictionary_VALUE = 26;
    /**
     * <code>click_underline_book_dictionary = 27;</code>
     */
    public static final int click_underline_book_dictionary_VALUE = 27;
    /**
     * <code>exposure_underline_book_baike = 28;</code>
     */
    public static final int exposure_underline_book_baike_VALUE = 28;
    /**
     * <code>click_underline_book_baike = 29;</code>
     */
    public static final int click_underline_book_baike_VALUE = 29;
    /**
     * <code>exposure_underline_book_bookstore = 30;</code>
     */
    public static final int exposure_underline_book_bookstore_VALUE = 30;
    /**
     * <code>click_underline_book_bookstore = 31;</code>
     */
    public static final int click_underline_book_bookstore_VALUE = 31;
    /**
     * <code>exposure_underline_book_book = 32;</code>
     */
    public static final int exposure_underline_book_book_VALUE = 32;
    /**
     * <code>click_underline_book_book = 33;</code>
     */
    public static final int click_underline_book_book_VALUE = 33;
    /**
     * <code>click_chapter_page_add_to_bookshelf = 34;</code>
     */
    public static final int click_chapter_page_add_to_bookshelf_VALUE = 34;
    /**
     * <code>exposure_menu = 35;</code>
     */
    public static final int exposure_menu_VALUE = 35;
    /**
     * <code>click_menu_add_underline = 36;</code>
     */
    public static final int click_menu_add_underline_VALUE = 36;
    /**
     * <code>click_menu_cancel_underline = 37;</code>
     */
    public static final int click_menu_cancel_underline_VALUE = 37;
    /**
     * <code>click_menu_search = 38;</code>
     */
    public static final int click_menu_search_VALUE = 38;
    /**
     * <code>exposure_menu_search_dictionary = 39;</code>
     */
    public static final int exposure_menu_search_dictionary_VALUE = 39;
    /**
     * <code>click_menu_search_dictionary = 40;</code>
     */
    public static final int click_menu_search_dictionary_VALUE = 40;
    /**
     * <code>exposure_menu_search_baike = 41;</code>
     */
    public static final int exposure_menu_search_baike_VALUE = 41;
    /**
     * <code>click_menu_search_baike = 42;</code>
     */
    public static final int click_menu_search_baike_VALUE = 42;
    /**
     * <code>exposure_menu_search_bookstore = 43;</code>
     */
    public static final int exposure_menu_search_bookstore_VALUE = 43;
    /**
     * <code>click_menu_search_bookstore = 44;</code>
     */
    public static final int click_menu_search_bookstore_VALUE = 44;
    /**
     * <code>exposure_menu_search_book = 45;</code>
     */
    public static final int exposure_menu_search_book_VALUE = 45;
    /**
     * <code>click_menu_search_book = 46;</code>
     */
    public static final int click_menu_search_book_VALUE = 46;
    /**
     * <code>click_annotation = 47;</code>
     */
    public static final int click_annotation_VALUE = 47;
    /**
     * <code>click_annotation_jump = 48;</code>
     */
    public static final int click_annotation_jump_VALUE = 48;
    /**
     * <code>click_annotation_back = 49;</code>
     */
    public static final int click_annotation_back_VALUE = 49;
    /**
     * <code>click_idea_underline = 50;</code>
     */
    public static final int click_idea_underline_VALUE = 50;
    /**
     * <code>click_idea_block = 51;</code>
     */
    public static final int click_idea_block_VALUE = 51;
    /**
     * <code>exposure_idea_cell = 52;</code>
     */
    public static final int exposure_idea_cell_VALUE = 52;
    /**
     * <code>click_idea_cell_like = 53;</code>
     */
    public static final int click_idea_cell_like_VALUE = 53;
    /**
     * <code>click_idea_cell_cancel_like = 54;</code>
     */
    public static final int click_idea_cell_cancel_like_VALUE = 54;
    /**
     * <code>click_idea_cell = 55;</code>
     */
    public static final int click_idea_cell_VALUE = 55;
    /**
     * <code>click_idea_cell_underline = 56;</code>
     */
    public static final int click_idea_cell_underline_VALUE = 56;
    /**
     * <code>click_idea_cell_cancel_underline = 57;</code>
     */
    public static final int click_idea_cell_cancel_underline_VALUE = 57;
    /**
     * <code>exposure_idea_detail = 58;</code>
     */
    public static final int exposure_idea_detail_VALUE = 58;
    /**
     * <code>click_idea_detail_like = 59;</code>
     */
    public static final int click_idea_detail_like_VALUE = 59;
    /**
     * <code>click_idea_detail_cancel_like = 60;</code>
     */
    public static final int click_idea_detail_cancel_like_VALUE = 60;
    /**
     * <code>exposure_charge = 61;</code>
     */
    public static final int exposure_charge_VALUE = 61;
    /**
     * <code>click_charge = 62;</code>
     */
    public static final int click_charge_VALUE = 62;
    /**
     * <code>exposure_purchase_chapter = 63;</code>
     */
    public static final int exposure_purchase_chapter_VALUE = 63;
    /**
     * <code>click_purchase_chapter = 64;</code>
     */
    public static final int click_purchase_chapter_VALUE = 64;
    /**
     * <code>exposure_purchase_book = 65;</code>
     */
    public static final int exposure_purchase_book_VALUE = 65;
    /**
     * <code>click_purchase_book = 66;</code>
     */
    public static final int click_purchase_book_VALUE = 66;
    /**
     * <code>exposure_booklist = 67;</code>
     */
    public static final int exposure_booklist_VALUE = 67;
    /**
     * <code>click_booklist = 68;</code>
     */
    public static final int click_booklist_VALUE = 68;
    /**
     * <code>exposure_booklist_change = 69;</code>
     */
    public static final int exposure_booklist_change_VALUE = 69;
    /**
     * <code>click_booklist_change = 70;</code>
     */
    public static final int click_booklist_change_VALUE = 70;
    /**
     * <code>click_back = 71;</code>
     */
    public static final int click_back_VALUE = 71;
    /**
     * <code>click_idea_exposure = 72;</code>
     */
    public static final int click_idea_exposure_VALUE = 72;
    /**
     * <code>click_cancel_idea_exposure = 73;</code>
     */
    public static final int click_cancel_idea_exposure_VALUE = 73;
    /**
     * <code>eink_click_review = 74;</code>
     */
    public static final int eink_click_review_VALUE = 74;
    /**
     * <code>eink_click_book_review_block = 75;</code>
     */
    public static final int eink_click_book_review_block_VALUE = 75;
    /**
     * <code>eink_click_underline_block = 76;</code>
     */
    public static final int eink_click_underline_block_VALUE = 76;
    /**
     * <code>eink_exposure_underline_cell = 77;</code>
     */
    public static final int eink_exposure_underline_cell_VALUE = 77;
    /**
     * <code>eink_click_underline_cell = 78;</code>
     */
    public static final int eink_click_underline_cell_VALUE = 78;
    /**
     * <code>eink_exposure_underline_detail = 79;</code>
     */
    public static final int eink_exposure_underline_detail_VALUE = 79;
    /**
     * <code>eink_click_underline_detail = 80;</code>
     */
    public static final int eink_click_underline_detail_VALUE = 80;
    /**
     * <code>eink_exposure_book_review_cell = 81;</code>
     */
    public static final int eink_exposure_book_review_cell_VALUE = 81;
    /**
     * <code>eink_click_book_review_cell_like = 82;</code>
     */
    public static final int eink_click_book_review_cell_like_VALUE = 82;
    /**
     * <code>eink_click_book_review_cell_cancel_like = 83;</code>
     */
    public static final int eink_click_book_review_cell_cancel_like_VALUE = 83;
    /**
     * <code>eink_click_book_review_cell = 84;</code>
     */
    public static final int eink_click_book_review_cell_VALUE = 84;
    /**
     * <code>eink_exposure_book_review_detail = 85;</code>
     */
    public static final int eink_exposure_book_review_detail_VALUE = 85;
    /**
     * <code>eink_click_book_review_detail_like = 86;</code>
     */
    public static final int eink_click_book_review_detail_like_VALUE = 86;
    /**
     * <code>eink_click_book_review_detail_cancel_like = 87;</code>
     */
    public static final int eink_click_book_review_detail_cancel_like_VALUE = 87;
    /**
     * <code>eink_click_collect = 88;</code>
     */
    public static final int eink_click_collect_VALUE = 88;
    /**
     * <code>eink_click_cancel_collect = 89;</code>
     */
    public static final int eink_click_cancel_collect_VALUE = 89;
    /**
     * <code>eink_click_add_bookmark = 90;</code>
     */
    public static final int eink_click_add_bookmark_VALUE = 90;
    /**
     * <code>eink_click_remove_bookmark = 91;</code>
     */
    public static final int eink_click_remove_bookmark_VALUE = 91;
    /**
     * <code>eink_click_finish_read = 92;</code>
     */
    public static final int eink_click_finish_read_VALUE = 92;
    /**
     * <code>eink_click_indent_first_line = 93;</code>
     */
    public static final int eink_click_indent_first_line_VALUE = 93;
    /**
     * <code>eink_click_set_indent_first_line = 94;</code>
     */
    public static final int eink_click_set_indent_first_line_VALUE = 94;
    /**
     * <code>eink_click_set_none_indent_first_line = 95;</code>
     */
    public static final int eink_click_set_none_indent_first_line_VALUE = 95;
    /**
     * <code>eink_click_paragraph_space = 96;</code>
     */
    public static final int eink_click_paragraph_space_VALUE = 96;


    /**
     * Returns the number fixed at construction. For example, click_font gives 18, and
     * forNumber(18) gives click_font back, so every listed constant round-trips through its
     * number.
     */
    @java.lang.Override
    public final int getNumber() {
      // UNRECOGNIZED has no listed number, and returning its -1 would produce a value that
      // forNumber maps to null. The call fails with IllegalArgumentException instead, so callers
      // holding a decoded value should check for UNRECOGNIZED before asking for its number.
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      // For every listed constant, this field equals the number written in its declaration and in
      // its matching _VALUE constant.
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static WrEinkReadingAction valueOf(int value) {
      // Gives the same result as forNumber, including null for unknown numbers. This differs from
      // the built-in Enum.valueOf(String), which looks a constant up by name and throws on a miss.
      return forNumber(value);
    }

    /**
     * Decodes a number with a direct switch and no table: 55 gives click_idea_cell, and 96 gives
     * eink_click_paragraph_space. Any number outside 0 through 96, negatives included, reaches the
     * default and yields null, never UNRECOGNIZED, so every caller must handle null.
     */
    public static WrEinkReadingAction forNumber(int value) {
      // Each case must agree with the number in the matching constant declaration. If one case
      // pointed at another constant, getNumber and forNumber would disagree and the round trip
      // would break for both numbers involved.
      switch (value) {
        // Zero is an ordinary listed number here and not a marker for missing data, so
        // forNumber(0) returns click_add_to_bookshelf and never null.
        case 0: return click_add_to_bookshelf;
        case 1: return click_remove_from_bookshelf;
        case 2: return click_download;
        case 3: return click_cancel_download;
        case 4: return click_catalog;
        case 5: return click_catalog_cell;
        case 6: return click_note;
        case 7: return click_note_underline;
        case 8: return click_note_cancel_underline;
        case 9: return click_note_bookmark;
        case 10: return click_note_cancel_bookmark;
        case 11: return click_note_idea_detail;
        case 12: return click_note_idea_cell;
        case 13: return click_note_cancel_idea;
        case 14: return click_progress;
        case 15: return click_progress_bar;
        case 16: return click_progress_last_chapter;
        case 17: return click_progress_next_chapter;
        case 18: return click_font;
        case 19: return click_font_size;
        case 20: return click_font_weight;
        case 21: return click_font_type;
        // Numbers 22 and 23 show a pattern used through much of the list, where an exposure_
        // constant is followed by a click_ constant with the next number. Each case is still
        // independent, and nothing links the two.
        case 22: return exposure_font_type_purchase;
        case 23: return click_font_type_purchase;
        case 24: return click_writer;
        case 25: return click_underline_book;
        case 26: return exposure_underline_book_dictionary;
        case 27: return click_underline_book_dictionary;
        case 28: return exposure_underline_book_baike;
        case 29: return click_underline_book_baike;
        case 30: return exposure_underline_book_bookstore;
        case 31: return click_underline_book_bookstore;
        case 32: return exposure_underline_book_book;
        case 33: return click_underline_book_book;
        case 34: return click_chapter_page_add_to_bookshelf;
        case 35: return exposure_menu;
        case 36: return click_menu_add_underline;
        case 37: return click_menu_cancel_underline;
        case 38: return click_menu_search;
        case 39: return exposure_menu_search_dictionary;
        case 40: return click_menu_search_dictionary;
        case 41: return exposure_menu_search_baike;
        case 42: return click_menu_search_baike;
        case 43: return exposure_menu_search_bookstore;
        case 44: return click_menu_search_bookstore;
        case 45: return exposure_menu_search_book;
        case 46: return click_menu_search_book;
        case 47: return click_annotation;
        case 48: return click_annotation_jump;
        case 49: return click_annotation_back;
        case 50: return click_idea_underline;
        case 51: return click_idea_block;
        case 52: return exposure_idea_cell;
        case 53: return click_idea_cell_like;
        case 54: return click_idea_cell_cancel_like;
        case 55: return click_idea_cell;
        case 56: return click_idea_cell_underline;
        case 57: return click_idea_cell_cancel_underline;
        case 58: return exposure_idea_detail;
        case 59: return click_idea_detail_like;
        case 60: return click_idea_detail_cancel_like;
        case 61: return exposure_charge;
        case 62: return click_charge;
        case 63: return exposure_purchase_chapter;
        case 64: return click_purchase_chapter;
        case 65: return exposure_purchase_book;
        case 66: return click_purchase_book;
        case 67: return exposure_booklist;
        case 68: return click_booklist;
        case 69: return exposure_booklist_change;
        case 70: return click_booklist_change;
        case 71: return click_back;
        case 72: return click_idea_exposure;
        case 73: return click_cancel_idea_exposure;
        // From 74 onward the names carry an eink_ prefix, but the numbering continues from 73
        // without a gap, so these cases follow the same rules as the earlier ones.
        case 74: return eink_click_review;
        case 75: return eink_click_book_review_block;
        case 76: return eink_click_underline_block;
        case 77: return eink_exposure_underline_cell;
        case 78: return eink_click_underline_cell;
        case 79: return eink_exposure_underline_detail;
        case 80: return eink_click_underline_detail;
        case 81: return eink_exposure_book_review_cell;
        case 82: return eink_click_book_review_cell_like;
        case 83: return eink_click_book_review_cell_cancel_like;
        case 84: return eink_click_book_review_cell;
        case 85: return eink_exposure_book_review_detail;
        case 86: return eink_click_book_review_detail_like;
        case 87: return eink_click_book_review_detail_cancel_like;
        case 88: return eink_click_collect;
        case 89: return eink_click_cancel_collect;
        case 90: return eink_click_add_bookmark;
        case 91: return eink_click_remove_bookmark;
        case 92: return eink_click_finish_read;
        case 93: return eink_click_indent_first_line;
        case 94: return eink_click_set_indent_first_line;
        case 95: return eink_click_set_none_indent_first_line;
        // 96 is the highest listed number, so anything above it, such as 97, reaches the default
        // branch below.
        case 96: return eink_click_paragraph_space;
        // The default also catches -1, which is why the number of UNRECOGNIZED never decodes back
        // to that constant and why isInRange(-1) is false.
        default: return null;
      }
    }

    /**
     * Hands out the shared lookup map. It is a single instance created once during class
     * initialization, so every call returns the same object, and callers can keep it without
     * rebuilding anything.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<WrEinkReadingAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * An anonymous EnumLiteMap that forwards each lookup to forNumber and keeps no table of its
     * own. A number that the switch does not list therefore also comes back null here, and the map
     * never diverges from forNumber.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        WrEinkReadingAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<WrEinkReadingAction>() {
            @java.lang.Override
            public WrEinkReadingAction findValueByNumber(int number) {
              // Delegating rather than duplicating the cases means that editing the switch in
              // forNumber updates this map automatically.
              return WrEinkReadingAction.forNumber(number);
            }
          };

    /**
     * Returns the singleton verifier, which lets a caller test whether a number is known without
     * getting the constant back.
     */
    public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
      return WrEinkReadingActionVerifier.INSTANCE;
    }

    /**
     * The range check is built on forNumber: a number is in range exactly when the switch has a
     * case for it, so the accepted set is 0 through 96 and nothing else.
     */
    private static final class WrEinkReadingActionVerifier implements
         com.google.protobuf.Internal.EnumVerifier { 
            /**
             * The verifier holds no state, so one shared instance serves every caller.
             */
            static final com.google.protobuf.Internal.EnumVerifier           INSTANCE = new WrEinkReadingActionVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
              // For example, isInRange(96) is true, while isInRange(97) and isInRange(-1) are both
              // false. The last one is false because forNumber never returns UNRECOGNIZED, even
              // though that constant is declared with -1.
              return WrEinkReadingAction.forNumber(number) != null;
            }
          };

    /**
     * Holds the number each constant was declared with. It is final, so it is assigned exactly
     * once in the constructor and cannot change afterwards.
     */
    private final int value;

    /**
     * Enum constructors are implicitly private. This one runs once per constant, in declaration
     * order, when the enum class initializes, including once for UNRECOGNIZED with -1.
     */
    private WrEinkReadingAction(int value) {
      // Stores the number without checking it, so the numbers in the constant declarations are the
      // only source of truth for getNumber.
      this.value = value;
    }
  }


}
