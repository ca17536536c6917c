/*
 * Builds the e-ink book store screen in Compose: a paged list with a caller-supplied header,
 * recommendation and ranking sections, and a category grid, plus the buttons, rows and helpers
 * they share. BookStoreScreen wraps everything in the screen-size and font-size providers.
 * BookStoreListWithStatus reads the view model's store flow and shows either an empty or error
 * page or BookStoreList. BookStoreList splits the banners by type code into ordered sections and a
 * category block. Text sizes go through bookStoreFontSizeAdjust and FontSizeManager, and cover
 * insets subtract WRCoverSizeCalculator.coverBgMargin so that pressed highlights around covers do
 * not shift the layout.
 */
package com.tencent.calvaza.store.fragment

import android.view.View
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.compose.BookCover
import com.tencent.calvaza.compose.FlexibleListType
import com.tencent.calvaza.compose.ScreenType
import com.tencent.calvaza.compose.disallowScrollAndFling
import com.tencent.calvaza.compose.localScreenSize
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import com.tencent.calvaza.R
import com.tencent.calvaza.compose.PageEmpty
import com.tencent.calvaza.compose.PageError
import com.tencent.calvaza.store.model.StoreViewModel
import com.tencent.calvaza.util.LoadState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.tencent.calvaza.compose.FontSizeProvider
import com.tencent.calvaza.compose.ScreenSizeProvider
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.ui.res.dimensionResource
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.SiYuanSongTiHeavyText
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import androidx.compose.material.Text
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.util.WRCoverSizeCalculator
import androidx.compose.ui.res.colorResource
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.wrbus.pb.WrEinkActionOuterClass
import com.tencent.wrbus.pb.WrEinkActionSceneOuterClass
import kotlinx.coroutines.launch
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import com.tencent.calvaza.compose.NetworkImage
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.book.BookHelper
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.graphics.ColorFilter
import com.tencent.calvaza.compose.localFontSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

/**
 * Cover size in pixels for the 40x58dp category cover, converted once when the file is first used
 * so the image loader requests a bitmap that matches the drawn size.
 */
private val SIZE40_58 = Covers.Size(QMUIDisplayHelper.dpToPx(40), QMUIDisplayHelper.dpToPx(58))

@Composable
fun BookStoreCoverForCategory(url: String) {
    // Small screens get the 36x52dp cover with its predefined loader size; every other screen type
    // uses the 40x58dp pair above, so the dp size and the requested pixel size always change
    // together.
    when (localScreenSize.current.type) {
        ScreenType.Small -> {
            BookCover(url, 36.dp, 52.dp, Covers.Size.Size36_52)
        }
        else -> {
            BookCover(url, 40.dp, 58.dp, SIZE40_58)
        }
    }
}

@Composable
fun BookStoreCoverWithWidthAndHeight(book: Book, width: Dp, height: Dp, size: Covers.Size) {
    // Forwards to BookCover with the caller's dp box and loader size, so the caller keeps the two
    // consistent.
    BookCover(book, width, height, size)
}

@Composable
fun BookStoreList(
    listState: LazyListState,
    list: List<BookStoreBanner>,
    onCategoryClick: (Category) -> Unit,
    onBookClick: (Book) -> Unit,
    onRightActionClick: (BookStoreBanner) -> Unit,
    onListGloballyPositioned: () -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit,
    topSearch: @Composable () -> Unit = { },
    userInfo: @Composable () -> Unit = { },
    recentBook: @Composable () -> Unit = { }
) {
    // The scope outlives recompositions and drives the page-flip animations started from the
    // scroll callback below.
    val coroutineScope = rememberCoroutineScope()
    val view = LocalView.current
    val height = localScreenSize.current.height
    // The list is skipped until the screen height is known, because the LazyColumn is given
    // exactly that height and a zero height would leave nothing to page through.
    if (height > 0.dp) {
        // Banners are grouped by their numeric type codes. Category banners and popup banners both
        // feed the category block, while type 23 and the 1001..1099 range become the ordered
        // sections, which matches the types BookStoreSection can draw.
        val categoryItems = list.filter { it.type in 101 until 200 }
        val leftPlusItems = list.filter { it.type == 12 || it.type == 40 || it.type == 41 }
        val orderItems = list.filter { it.type == 23 || it.type in 1001 until 1100 }
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .disallowScrollAndFling { // 禁用滑动和惯性滑动，按滑动方向整页翻动
                    // Free scrolling is turned off and the fling speed only picks a direction: a
                    // negative speed turns one page down (passing 20dp converted to pixels), a
                    // positive one turns one page up, and zero does nothing.
                    val speedY = it
                    if (speedY < 0) {
                        FlexibleListType.pageDown(listState, coroutineScope, view.dip(20))
                    } else if (speedY > 0) {
                        FlexibleListType.pageUp(listState, coroutineScope) { it }
                    }
                }
                .onGloballyPositioned(remember(onListGloballyPositioned) {
                    { _: LayoutCoordinates ->
                        onListGloballyPositioned()
                    }
                }),
            state = listState
        ) {
            // The caller's search, user info and recent-book slots form one fixed-key item, so
            // they always sit at the top of the list.
            item(key = "top_part") {
                BookStoreListTopPart(topSearch = topSearch, userInfo = userInfo, recentBook = recentBook)
            }
            // Each section gets its own lazy item, so paging can land on section boundaries. The
            // full list and the index are passed on so the section can tell whether it is the last
            // one.
            repeat(orderItems.size) {
                val banner = orderItems[it]
                // The key joins name and type, for example "Top_1001". Two banners with the same
                // name and type would give duplicate keys, which LazyColumn does not accept.
                val key = banner.name.plus("_").plus(banner.type)
                item(key = key) {
                    BookStoreListSection(
                        list = orderItems,
                        index = it,
                        onBookClick = onBookClick,
                        onRightActionClick = onRightActionClick)
                }
            }
            // The category block is always the last item, after every ordered section.
            val key = "book_store_category"
            item(key = key) {
                BookStoreListCategories(categoryItems, leftPlusItems, onCategoryClick, onAllCategoryClick)
            }
        }
    }
}

@Composable
private fun BookStoreListSection(list: List<BookStoreBanner>, index: Int,
                                 onBookClick: (Book) -> Unit, onRightActionClick: (BookStoreBanner) -> Unit) {
    val banner = list[index]
    // Separators go only between sections and never after the last one. Their kind depends on the
    // banner type.
    BookStoreSection(banner, index == list.size - 1, onBookClick, onRightActionClick)
    if (index != list.size - 1) {
        if (banner.type == SectionTab.TAB_DISCOVER) {
            Spacer(modifier = Modifier.height(8.dp))
        } else if (banner.type == SectionTab.TAB_SHOP ||
            banner.type == SectionTab.TAB_MASK) {
            Divider2()
        }
    }
}

@Composable
private fun BookStoreListCategories(
    categoryList: List<BookStoreBanner>,
    leftPlusList: List<BookStoreBanner>,
    onCategoryClick: (Category) -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit
) {
    // Holds the block's latest position on screen. It stays null until the first layout pass, so a
    // see-all tap before that is ignored instead of opening a popup with no anchor.
    var coordinate: LayoutCoordinates? by remember {
        mutableStateOf(null)
    }
    // The inner block reports a plain tap, and this wrapper adds the popup banners and the stored
    // coordinates the caller needs to place the popup.
    BookStoreCategory(categoryList = categoryList,
                      leftPlusItems = leftPlusList,
                      onCategoryClick = { onCategoryClick(it) },
                      onAllCategoryClick = {
                          coordinate?.let {  it ->
                              onAllCategoryClick(leftPlusList, it) }
                      },
                      modifier = Modifier
                          .onGloballyPositioned { it: LayoutCoordinates ->
                              coordinate = it
                          }
    )
    // A 3dp band closes the category block.
    Divider3DP()
}

/**
 * The category block under the sections: the category grid and, when there are banners for the
 * whole-category popup (leftPlusItems), a "see all" button that opens it.
 */
@Composable
fun BookStoreCategory(
    categoryList: List<BookStoreBanner>,
    leftPlusItems: List<BookStoreBanner>,
    onCategoryClick: (Category) -> Unit,
    onAllCategoryClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // End alignment puts the see-all button at the right edge under the grid.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End,
    ) {
        // The grid counts as last, and so gets its own 24dp bottom padding, only when no see-all
        // button follows it. The grid's two-argument callback is reduced to the plain tap this
        // function exposes.
        BookStoreSectionCategory(
            topBanners = leftPlusItems,
            categories = categoryList,
            isLast = leftPlusItems.isEmpty(),
            onCategoryClick = onCategoryClick,
            onAllCategoryClick = { _, _ -> onAllCategoryClick() },
        )
        // Without popup banners there is nothing for the popup to show, so the button is not
        // drawn.
        if (leftPlusItems.isNotEmpty()) {
            Box(
                modifier = Modifier.padding(
                    start = dimensionResource(R.dimen.home_tab_horizontal_padding),
                    top = 16.dp,
                    end = dimensionResource(R.dimen.home_tab_horizontal_padding),
                    bottom = 24.dp,
                ),
            ) {
                BookStoreSeeAll(onClick = onAllCategoryClick)
            }
        }
    }
}

/** The 1dp line between two sections of the list, inset like the section headers. */
@Composable
fun Divider2() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.home_tab_horizontal_padding))
            .height(1.dp)
            .background(colorResource(id = R.color.divider))
    )
}

/** A full-width 3dp band that sets the category block off from the sections above it. */
@Composable
fun Divider3DP() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(3.dp)
            .background(colorResource(id = R.color.divider))
    )
}

@Composable
private fun BookStoreListTopPart(topSearch: @Composable () -> Unit, userInfo: @Composable () -> Unit, recentBook: @Composable () -> Unit = { }) {
    topSearch()
    userInfo()
    recentBook()
}

@Composable
fun BookStoreListWithStatus(
    listState: LazyListState,
    viewModel: StoreViewModel,
    onCategoryClick: (Category) -> Unit,
    onBookClick: (Book) -> Unit,
    onRightActionClick: (BookStoreBanner) -> Unit,
    onListGloballyPositioned: () -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit,
    topSearch: @Composable () -> Unit = {},
    userInfo: @Composable () -> Unit = {},
    recentBook: @Composable () -> Unit = {}
) {
    // Collecting the flow as state recomposes this function whenever the view model publishes new
    // store data.
    val wrappedBooks = viewModel.storeFlow.collectAsState().value
    // Null and empty data are both handled here, so the header slots stay visible while loading,
    // on error and on an empty result.
    if (wrappedBooks.data.isNullOrEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                topSearch()
                userInfo()
                recentBook()
            }

            // A status page appears only once loading has reached Synced. An error result offers a
            // retry that calls reFetch(false); any other synced result shows the empty page.
            when (wrappedBooks.state) {
                LoadState.Synced -> {
                    if (wrappedBooks.isError()) {
                        PageError({
                            viewModel.reFetch(false)
                        })
                    } else {
                        PageEmpty()
                    }
                }
                else -> {}
            }
        }
    } else {
        // The branch above handled null and empty data, so data is non-null here.
        BookStoreList(
            listState,
            wrappedBooks.data!!,
            onCategoryClick,
            onBookClick,
            onRightActionClick,
            onListGloballyPositioned,
            onAllCategoryClick,
            topSearch,
            userInfo,
            recentBook
        )
    }
}

/**
 * 分类弹窗部分
 */
@Composable
fun BookStorePopupSection(
    categories: List<Category>,
    columnCount: Int,
    onCategoryClick: (Category) -> Unit
) {
    // Rounds up: 7 categories in 3 columns give 2 full rows plus 1 partial, so 3 rows. columnCount
    // must be positive, since zero would divide by zero.
    val rowCount = categories.size / columnCount + if (categories.size % columnCount <= 0) 0 else 1
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        for (rowIndex in 0 until rowCount) {
            BookStoreCategoryPopupRow(
                rowIndex = rowIndex,
                columnCount = columnCount,
                categories = categories,
                onCategoryClick = onCategoryClick
            )
        }
    }
}

/**
 * 刷新按钮
 */
@Composable
fun BookStoreRefreshButton(
    onClick: () -> Unit
) {
    // Passing true puts the refresh icon before any content. This button passes no content, so
    // only the icon shows.
    BookStoreRightButton(
        showTextAfterAnimated = true,
        onClick = onClick,
        iconContent = {
            Icon(
                painter = painterResource(id = R.drawable.icon_reader_refresh),
                contentDescription = null
            )
        }
    )
}

@Composable
fun BookStoreRightButton(
    modifier: Modifier = Modifier,
    withIcon: Boolean = false,
    // With an icon: true puts the content (the text) after the icon, false before it.
    showTextAfterAnimated: Boolean = false,
    onClick: () -> Unit,
    iconContent: (@Composable () -> Unit)? = null,
    content: @Composable (pressed: Boolean) -> Unit = {},
) {
    // Each button keeps its own interaction source so its pressed state is tracked on its own.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsStateForElink()
    // Pressing turns the pill black. The ripple is disabled below, so this colour swap is the only
    // press feedback.
    val bgColor = if (isPressed.value) Color.Black else Color.White
    val boxModifier = modifier
        .clip(CircleShape)
        .border(1.dp, Color.Black, CircleShape)
        .background(bgColor)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { onClick() }
        )
    // An icon narrows the start inset to 12dp, while text alone uses 14dp on both sides.
    Row(
        modifier = boxModifier
            .padding(
                start = if (withIcon || iconContent != null) {
                    12.dp
                } else {
                    14.dp
                },
                end = 14.dp,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Exactly one of these two branches draws the icon, so the icon sits either before or
        // after the content and is never drawn twice.
        if (iconContent != null && showTextAfterAnimated) {
            iconContent()
        }
        // The content receives the pressed flag so it can invert its own colours against the black
        // pill.
        content(isPressed.value)
        if (iconContent != null && !showTextAfterAnimated) {
            iconContent()
        }
    }
}

@Composable
fun BookStoreScreen(
    viewModel: StoreViewModel,
    listState: LazyListState,
    onSearchClick: (placeholder: String) -> Unit,
    onCategoryClick: (category: Category) -> Unit,
    onBookClick: (book: Book) -> Unit,
    onRightActionClick: (banner: BookStoreBanner) -> Unit,
    onListGloballyPositioned: () -> Unit,
    onAllCategoryClick: (categoryList: List<BookStoreBanner>, coordinates: LayoutCoordinates) -> Unit,
    topSearch: @Composable () -> Unit = {},
    userInfo: @Composable () -> Unit = {},
    recentBook: @Composable () -> Unit = {},
) {
    // The screen-size and font-size providers must wrap the content, because the list, section and
    // font helpers read localScreenSize and the local font size.
    ScreenSizeProvider {
        FontSizeProvider {
            // bookStoreScreenContent builds a composable lambda from these arguments, and the
            // trailing () calls it at once inside the providers.
            bookStoreScreenContent(
                listState = listState,
                viewModel = viewModel,
                onCategoryClick = onCategoryClick,
                onBookClick = onBookClick,
                onRightActionClick = onRightActionClick,
                onListGloballyPositioned = onListGloballyPositioned,
                onAllCategoryClick = onAllCategoryClick,
                topSearch = topSearch,
                userInfo = userInfo,
                recentBook = recentBook
            )()
        }
    }
}

@Composable
fun BookStoreSection(
    banner: BookStoreBanner,
    isLast: Boolean,
    onBookClick: (book: Book) -> Unit,
    onRightActionClick: (banner: BookStoreBanner) -> Unit
) {
    // Only type 23 and the 1001..1099 range draw anything, and any other type gives an empty item.
    when (banner.type) {
        // "Guess you like" section
        23 ->
            BookStoreSectionGuessYouLike(banner, isLast, onBookClick)
        // Ranking (top 200) sections
        in 1001 until 1100 -> {
            // A ranking banner whose first category is absent draws nothing.
            banner.getCategoryItem(0)?.let { category ->
                BookStoreSectionTop200(
                    banner,
                    category,
                    isLast,
                    onBookClick,
                    onRightActionClick
                )
            }
        }
    }
}

// Category section: a heading above the category banners, laid out two per row.
@Composable
fun BookStoreSectionCategory(
    topBanners: List<BookStoreBanner>,
    categories: List<BookStoreBanner>,
    isLast: Boolean,
    onCategoryClick: (category: Category) -> Unit,
    onAllCategoryClick: (categories: List<BookStoreBanner>, wrapLayoutCoordinates: LayoutCoordinates) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val layoutCoordinatesHolder = remember {
        AllCategoryItemLayoutCoordinatesHolder(null)
    }
    // Remembered per onCategoryClick, the wrapper reports the category-touch event before
    // forwarding the tap.
    val _onCategoryClick = remember(onCategoryClick) {
        {
            category: Category ->
            KVLog.EInkLauncher.Bookstore_Category_Touch.report()
            onCategoryClick(category)
        }
    }
    // Each banner becomes its category list. For types 40 and 41, a single category with a
    // non-empty sublist is replaced by that sublist. The first banner that yields a non-empty list
    // wins, so with banners giving [], [A, B] and [C], the grid shows A and B.
    val category = categories.map { item ->
        item.categories.let {
            if (it.size == 1) {
                // A single category with children of a grid/category section shows its children instead
                if (!it.first().sublist.isNullOrEmpty() &&
                    (item.type == 41 ||
                    item.type == 40)) {
                    return@let it.first().sublist!!
                }
            }
            it
        }
    }.firstOrNull { it.isNotEmpty() } ?: emptyList()
    // Categories without cover URLs are dropped, since each grid cell draws a cover.
    val categoryFilter = category.filter { !it.covers.isNullOrEmpty() }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = dimensionResource(R.dimen.home_tab_horizontal_padding),
                end = dimensionResource(R.dimen.home_tab_horizontal_padding),
                bottom = if (isLast) 24.dp else 0.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The 48dp heading row aligns its text to the bottom, so the heading sits just above the
        // grid.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            SiYuanSongTiHeavyText(
                text = "\u5206\u7c7b",
                modifier = Modifier.weight(1f),
                fontSize = FontSizeManager.toFontSize(24, LocalFontSize.current),
                color = android.graphics.Color.BLACK,
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 22.dp),
        ) {
            // A row is drawn only when both of its cells exist. With 4 categories, rows 0 and 1
            // show items 0–3. With 5, rows 0 and 1 are drawn and row 2 returns early because index
            // 5 is not below 5. Only the row at index (size+1)/2-1 loses the 16dp gap below it.
            repeat((categoryFilter.size + 1) / 2) { row ->
                if (row * 2 + 1 >= categoryFilter.size) {
                    return@repeat
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = if (row == (categoryFilter.size + 1) / 2 - 1) 0.dp else 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(modifier = Modifier
                        .weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        BookStoreCategoryItem(
                            banner = categoryFilter[row * 2],
                            onBannerClick = _onCategoryClick,
                        )
                    }
                    // A fixed 20dp gutter separates the two equal-weight cells.
                    Box(modifier = Modifier
                        .width(20.dp))
                    Box(modifier = Modifier
                        .weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        BookStoreCategoryItem(
                            banner = categoryFilter[row * 2 + 1],
                            onBannerClick = _onCategoryClick,
                        )
                    }
                }
            }
        }
    }
}

// Draws one guessed-book row: a tappable strip with the book cover beside its
// title and author text.
@Composable
fun BookStoreSectionGuessItem(book: Book, onBookClick: (itemBook: Book) -> Unit) {
    val source = remember { MutableInteractionSource() }

    // Pressing darkens only the margin box around the cover, not the whole row.
    val isPressed by collectIsPressedAsStateForElink(interactionSource = source)
    val pressedColor = if (isPressed) Color.Black else Color.Transparent

    val textColor = Color.Black

    val coverBgPadding = WRCoverSizeCalculator.coverBgMargin

    val localDensity = LocalDensity.current
    // coverBgMargin is in pixels, so dividing by density gives dp. For example, 6px at density 2
    // gives 3dp.
    val padding = coverBgPadding / localDensity.density

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = source
            , indication = null
            ) {
                onBookClick(book)
            }
        , verticalAlignment = Alignment.CenterVertically
    ) {
        // The outer padding of 9dp minus the margin plus the inner margin padding adds up to 9dp,
        // so the cover keeps its spacing whether or not the highlight shows. The highlight just
        // extends by the margin around the cover.
        Box(
            modifier = Modifier.padding(
                start = 0.dp, top = 9.dp - padding.dp, end = 0.dp, bottom = 9.dp - padding.dp)
        ) {
            Box(
                modifier = Modifier
                    .background(pressedColor)
                    .padding(padding.dp)
            ) {
                BookStoreCover(book)
            }
        }
        // Both text insets take away the margin that the cover box already adds, so the title sits
        // 14dp from the cover edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 14.dp - padding.dp
                , top = 0.dp
                , end = 20.dp - padding.dp
                , bottom = 0.dp
                )
        , verticalArrangement = Arrangement.Top
        , horizontalAlignment = Alignment.Start
        ) {
            // Sizes first get the screen-type offset, then FontSizeManager scales them by the
            // user's font setting. The title allows two lines and the author one, both ending in
            // an ellipsis.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
            , text = book.title
            , color = textColor
            , fontSize = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(18), LocalFontSize.current).sp
            , lineHeight = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(26), LocalFontSize.current).sp
            , fontWeight = FontWeight.Bold
            , maxLines = 2
            , overflow = TextOverflow.Ellipsis
            )
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
            , text = book.author
            , color = textColor
            , fontSize = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(14), LocalFontSize.current).sp
            , lineHeight = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20), LocalFontSize.current).sp
            , fontWeight = FontWeight.Bold
            , maxLines = 1
            , overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// The guess-you-like section of the book store.
// It draws a header row with a title and a refresh button, then the list of recommended books.
@Composable
fun BookStoreSectionGuessYouLike(
    banner: BookStoreBanner,
    isLast: Boolean,
    onBookClick: (book: Book) -> Unit,
) {
    // Keyed on the banner, so new store data resets the shown books. A refresh replaces only the
    // state's value, keeping the same state object.
    val books = remember(banner) {
        mutableStateOf(getRenderBookListFromBanner(banner))
    }

    // The refresh flag is also keyed on the banner, and a new banner starts with a fresh flag.
    val isRefresh = remember(banner) { MutableIsRefreshing() }
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(id = R.dimen.home_tab_horizontal_padding),
                    top = 0.dp,
                    end = dimensionResource(id = R.dimen.home_tab_horizontal_padding),
                    bottom = 0.dp
                )
                .height(60.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The title changes with the account's closeRecommend setting.
            SiYuanSongTiHeavyText(
                text = if (AccountSettingManager.getInstance().closeRecommend) "精选好书" else "猜你喜欢",
                modifier = Modifier.weight(1f),
                fontSize = FontSizeManager.toFontSize(24, LocalFontSize.current.toInt()),
                color = android.graphics.Color.BLACK
            )

            // A tap while a refresh is running is ignored. Otherwise the action and KV events are
            // logged, the flag is set before launching, and the coroutine refills the books state.
            BookStoreRefreshButton(
                onClick = {
                    if (isRefresh.value) {
                        return@BookStoreRefreshButton
                    }
                    WRBusCollect.logAction(
                        WrEinkActionSceneOuterClass.WrEinkActionScene.eink_action_discover,
                        WrEinkActionOuterClass.WrEinkAction.eink_action_click_recommend_book_change,
                        "",
                        immediately = true
                    )
                    KVLog.EInkLauncher.Bookstore_Chang_Button_Touch.report(
                        banner.type.toString()
                    )
                    isRefresh.value = true
                    coroutineScope.launch {
                        bookStoreGuessYouLikeRefresh(
                            recommendBooks = books,
                            bookStoreBanner = banner,
                            isRefreshing = isRefresh
                        )
                    }
                }
            )
        }
        // A 1dp divider under the header, using the same horizontal inset as the header.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(id = R.dimen.home_tab_horizontal_padding),
                    top = 0.dp,
                    end = dimensionResource(id = R.dimen.home_tab_horizontal_padding),
                    bottom = 0.dp
                )
                .height(1.dp)
                .background(colorResource(id = R.color.divider))
        )
        // The exposure event is logged while the item composes, so it fires again on every
        // recomposition of that item. The position is reported one-based, so the first book logs
        // "index=1".
        BookStoreSectionList(
            books = books.value,
            item = { index, book ->
                WRBusCollect.logAction(
                    WrEinkActionSceneOuterClass.WrEinkActionScene.eink_action_discover,
                    WrEinkActionOuterClass.WrEinkAction.eink_action_exposure_recommend_book,
                    "index=${index + 1}",
                    book.bookId ?: "",
                    (book as? BookIntegration)?.hints ?: "",
                    true
                )
                BookStoreSectionGuessItem(
                    book = book,
                    onBookClick = bookStoreGuessYouLikeBookClick(
                        isRefresh,
                        coroutineScope,
                        onBookClick,
                        index,
                        book,
                        banner,
                        books
                    )
                )
            },
        )
    }
}

// Lays out the books in two-column rows, placing an item in each cell.
@Composable
fun BookStoreSectionList(
    books: List<Book>,
    item: @Composable (index: Int, book: Book) -> Unit,
) {
    val density = LocalDensity.current.density
    // The list's start inset takes away the cover margin, which the item's cover box adds back, so
    // covers line up with the header. The end inset takes away the item's own 20dp-minus-margin
    // end padding for the same reason.
    val padding = WRCoverSizeCalculator.coverBgMargin / density
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = dimensionResource(id = R.dimen.home_tab_horizontal_padding) - padding.dp,
                end = dimensionResource(id = R.dimen.home_tab_horizontal_padding) - (20.dp - padding.dp),
                top = 10.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,// 沿水平线从左对齐
    ) {
        // Two books per row, rounded up: 5 books give 3 rows, and the last row has only its left
        // cell filled. The empty right box keeps its weight, so a lone item stays half width.
        for (index in 0 until (books.size + 1) / 2) {
            if ((index * 2) < books.size) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f),
                        contentAlignment = Alignment.TopStart, // 尽量往前去挤
                    ) {
                        // The index passed on is the book's position in the whole list, not within
                        // the row, so ranks and exposure positions count across rows.
                        item(index * 2, books[index * 2])
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f),
                        contentAlignment = Alignment.TopStart, // 尽量往前去挤
                    ) {
                        if ((index * 2 + 1) < books.size) {
                            item(index * 2 + 1, books[index * 2 + 1])
                        }
                    }
                }
            }
        }
    }
}

// 榜单中的一项：封面、排名、书名、作者和推荐值。
@Composable
fun BookStoreSectionRankItem(i: Int, book: Book, onBookClick: (Book) -> Unit) {
    val source = remember { MutableInteractionSource() }
    // Press feedback blackens the margin box behind the cover only.
    val background = if (collectIsPressedAsStateForElink(interactionSource = source).value) { // 按下时封面背景变黑
        Color.Black
    } else {
        Color.Transparent
    }
    val black = Color.Black

    // 封面背景边距，由像素换算为 dp 数值
    val coverBgMargin = WRCoverSizeCalculator.coverBgMargin / LocalDensity.current.density

    Row(modifier = Modifier.fillMaxWidth()
        .clickable(interactionSource = source,
            indication = null) {
            onBookClick(book)
        },
        verticalAlignment = Alignment.CenterVertically) {
        // As in the guess item, the vertical padding minus the margin plus the inner margin
        // padding keeps the cover 9dp from the row edges.
        Box(modifier = Modifier.padding(vertical = 9.dp - coverBgMargin.dp)) {
            // 封面点击背景，加padding仅为背景框距封面大小至指定像素
            Box(modifier = Modifier.background(background)
                .padding(coverBgMargin.dp)) {
                BookStoreCover(book = book)
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            // The rank column is 18dp wide. The author and rating lines are indented by the rank
            // width plus the gap, so they start under the title and not under the rank.
            val xPadding1 = 18.dp // 榜单排名宽度
            val xPadding3 = 14.dp - coverBgMargin.dp // 左侧间距
            val xPadding4 = xPadding1 + xPadding3
            val xPadding2 = 20.dp // padding
            Row(modifier = Modifier.fillMaxWidth()
                .padding(start = xPadding3, end = xPadding2 - coverBgMargin.dp),
                verticalAlignment = Alignment.Top) {
                // The bold rank font is used only if FontRepo has already loaded it. Otherwise the
                // family is null and the default font applies.
                val ranknumFontFace =
                    FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf")?.let {
                        FontFamily(it)
                    }
                // The rank is the zero-based index plus one, right-aligned inside its 18dp column
                // with 8dp before the title.
                Text((i + 1).toString(),
                    modifier = Modifier.width(xPadding1)
                       .padding(end = 8.dp),
                    color = black,
                    fontSize =
                        FontSizeManager.toFontSize(bookStoreFontSizeAdjust(18),
                            LocalFontSize.current.toInt()).sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = ranknumFontFace,
                    textAlign = TextAlign.Right,
                    lineHeight =
                        FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20),
                            LocalFontSize.current.toInt()).sp)
                // A null title becomes an empty string before parentheses are stripped from it.
                val curBookName = book.title ?: ""
                Text(simplifyBookName(curBookName),
                    modifier = Modifier.weight(1f),
                    color = black,
                    fontSize =
                        FontSizeManager.toFontSize(bookStoreFontSizeAdjust(18),
                            LocalFontSize.current.toInt()).sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight =
                        FontSizeManager.toFontSize(bookStoreFontSizeAdjust(26),
                            LocalFontSize.current.toInt()).sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2)
            }

            Text(book.author,
                modifier = Modifier.fillMaxWidth()
                   .padding(start = xPadding4,
                       top = 4.dp,
                       end = xPadding2 - coverBgMargin.dp),
                color = black,
                fontSize =
                    FontSizeManager.toFontSize(bookStoreFontSizeAdjust(14),
                        LocalFontSize.current.toInt()).sp,
                fontWeight = FontWeight.Bold,
                lineHeight =
                    FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20),
                        LocalFontSize.current.toInt()).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1)
            // The recommendation line is drawn only for a positive rating, so unrated books show
            // just the title and author.
            if (book.newRating > 0) {
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(start = xPadding4,
                        top = 4.dp,
                        end = 6.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // 推荐值
                    Text("推荐值",
                        modifier = Modifier.padding(end = 2.dp),
                        color = black,
                        fontSize =
                            FontSizeManager.toFontSize(bookStoreFontSizeAdjust(12),
                                LocalFontSize.current.toInt()).sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight =
                            FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20),
                                LocalFontSize.current.toInt()).sp)
                    // 推荐指数
                    val rating = String.format("%.1f%%",
                        book.newRating / 10.0f)
                    val interBoldFontFace =
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf")?.let {
                            FontFamily(it)
                        }
                    // The percentage is newRating divided by 10 with one decimal, so 875 is shown
                    // as 87.5%.
                    Text(rating,
                        modifier = Modifier.padding(end = 2.dp),
                        color = black,
                        fontFamily = interBoldFontFace,
                        fontSize =
                            FontSizeManager.toFontSize(bookStoreFontSizeAdjust(12),
                                LocalFontSize.current.toInt()).sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight =
                            FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20),
                                LocalFontSize.current.toInt()).sp,
                        overflow = TextOverflow.Visible,
                        maxLines = 1)
                    // 推荐标识
                    val ratingStyle = AccountSettingManager.getInstance().rateStyle
                    // The badge logic needs the account's rating style. When there is none, this
                    // return leaves the whole composable, so nothing after it in the rank item is
                    // drawn.
                    val ratingCount = book.newRatingCount
                    if (ratingStyle == null) return
                    // Only BookIntegration books carry the rating detail. Other books pass null to
                    // the style checks.
                    val ratingDetail =
                        if (book is BookIntegration) {
                            (book as BookIntegration).bookExtra?.ratingDetail
                        }
                        else {
                            null
                        }
                    // The badge appears when the style treats the detail as a potential new
                    // rating, or when the rating count is above the style's minimum.
                    if (ratingStyle.isNewRatingPotential(ratingDetail) ||
                        ratingCount > ratingStyle.minRatingCount)
                    {
                        // ratingStyle chooses the badge image URL from the rating and its detail.
                        // An empty URL skips the image.
                        val cover =
                            ratingStyle.ratingCover(book.newRating, ratingDetail)
                        if (cover.isNotEmpty()) {
                            NetworkImage(cover,
                                modifier = Modifier.height(FontSizeManager.toFontSize(bookStoreFontSizeAdjust(16),
                                    LocalFontSize.current.toInt()).dp).weight(1f),
                                alignment = Alignment.CenterStart,
                                contentScale = ContentScale.Fit)
                        }
                    }
                }
            }
        }
    }
}

// Top-200 store section: a header with the chart cover or the banner name and a
// see-all action, a divider, and the ranked book list.
@Composable
fun BookStoreSectionTop200(
    banner: BookStoreBanner,
    category: Category,
    isLast: Boolean,
    onBookClick: (book: Book) -> Unit,
    onRightActionClick: (banner: BookStoreBanner) -> Unit,
) {
    // Keyed on the banner only, the list drops network novels and sold-out books and keeps at most
    // 6 of the rest.
    val books: List<Book> = remember(banner) {
        category.books
            // 去掉网络小说和已下架的书
            .filter { !BookHelper.isNetworkNovel(it) && !BookHelper.isSoldOut(it) }
            .take(6)
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = dimensionResource(R.dimen.home_tab_horizontal_padding)).height(60.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // A ranking that has a chart-title image shows it at a font-scaled 32 height.
                // Otherwise the banner name is shown as bold text.
                val chartTitle: String? = category.ranklistCover?.chartTitle
                if (!chartTitle.isNullOrEmpty()) {
                    NetworkImage(
                        chartTitle,
                        modifier = Modifier.fillMaxWidth().height(FontSizeManager.toFontSize(32).dp),
                        contentScale = ContentScale.Fit,
                        alignment = Alignment.CenterStart,
                    )
                } else {
                    Text(
                        banner.name,
                        fontSize = FontSizeManager.toFontSize(24, LocalFontSize.current.toInt()).sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // See-all hands the whole banner to the caller.
            BookStoreSeeAll(onClick = {
                onRightActionClick(banner)
            })
        }

        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = dimensionResource(R.dimen.home_tab_horizontal_padding)).height(1.dp)
                .background(colorResource(R.color.divider))
        )
        // Ranked items reuse the two-column layout, and the overall index becomes each item's
        // rank.
        BookStoreSectionList(books = books) { i: Int, book: Book ->
            BookStoreSectionRankItem(i, book, onBookClick)
        }
    }
}

@Composable
fun BookStoreSeeAll(onClick: () -> Unit) {
    // The trailing lambda is the content slot, so the button is text only and uses the 14dp
    // insets.
    BookStoreRightButton(onClick = onClick) {
        Text("查看全部")
    }
}

@Composable
fun BookStoreTop(
    topBanners: List<BookStoreBanner>,
    categories: List<BookStoreBanner>,
    onCategoryClick: (Category) -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit
) {
    BoxWithConstraints {
        // Wide layouts of more than 440dp show up to 3 top banners, and narrower ones up to 2.
        val bannerMaxCount = if (maxWidth > 440.dp) 3 else 2
        Row(
            modifier = Modifier
                .padding(
                    start = 20.dp,
                    top = 9.dp,
                    end = 20.dp,
                    bottom = 11.dp,
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only as many banners as exist, up to the limit, are drawn, with a thin vertical
            // divider before each one after the first.
            for (i in 0 until topBanners.size.coerceAtMost(bannerMaxCount)) {
                if (i != 0) {
                    Box(
                        Modifier
                            .padding(horizontal = 15.dp)
                            .width(1.dp)
                            .height(20.dp)
                            .background(colorResource(id = R.color.divider))
                    )
                }
                BookStoreTopItem(banner = topBanners[i], onCategoryClick = onCategoryClick)
            }
            // The weighted spacer pushes the all-category item to the row's end.
            Spacer(Modifier.weight(1f))
            BookStoreAllCategoryItem(banners = categories, onAllCategoryClick = onAllCategoryClick)
        }
    }
}

@Composable
fun BookStoreTopItem(banner: BookStoreBanner, onCategoryClick: (Category) -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsStateForElink()
    val backgroundColor = if (isPressed.value) Color.Black else Color.White
    // The clickable comes before the padding, so the touch area includes the 8dp vertical padding.
    // The background comes after it, so the black highlight covers only the text and arrow.
    Row(
        modifier = Modifier
            .clickable(interactionSource = interactionSource, indication = null) {
                KVLog.EInkLauncher.Bookstore_Category_Touch.report()
                // The banner must have at least one category, since first() throws on an empty
                // list.
                onCategoryClick(banner.categories.first())
            }
            .padding(vertical = 8.dp)
            .background(backgroundColor),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every occurrence of the character 榜 is removed from the banner name before display.
        val bannerCategoryName = banner.name.replace("榜", "")
        // Text and arrow invert to white on the black pressed background.
        val bannerNameTextColor = if (isPressed.value) Color.White else Color.Black
        Text(
            modifier = Modifier.padding(end = 2.dp),
            text = bannerCategoryName,
            color = bannerNameTextColor,
            fontSize = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(17), localFontSize.current).sp,
            fontWeight = FontWeight.Bold,
        )
        Image(
            painter = painterResource(id = R.drawable.icon_general_arrow),
            contentDescription = bannerCategoryName,
            colorFilter = ColorFilter.tint(bannerNameTextColor)
        )
    }
}

@Composable
fun bookStoreFontSizeAdjust(size: Int): Int {
    val screenSizeType = localScreenSize.current.type
    // The offset depends on screen type and is added to the base size. For example, 18 becomes 21
    // on Large, 16 on Small and stays 18 otherwise.
    return when (screenSizeType) {
        ScreenType.Large -> 3
        ScreenType.Small -> -2
        else -> 0
    } + size
}

/**
 * The default of 6 matches the guess-you-like section, which renders the result as three two-book
 * rows.
 */
fun getRenderBookListFromBanner(banner: BookStoreBanner, maxRenderSize: Int = 6): List<BookIntegration> {
    // Network novels and sold-out books are dropped before the count limit, so hidden books do not
    // use up slots.
    val filterBookList = banner.bookIntegrations.filter {
        !BookHelper.isNetworkNovel(it) && !BookHelper.isSoldOut(it)
    }
    // Takes at most maxRenderSize books as a view of the filtered list: 10 filtered books give the
    // first 6, and 4 give all 4.
    return filterBookList.subList(0, filterBookList.size.coerceAtMost(maxRenderSize))
}

fun simplifyBookName(input: String): String {
    // Removes ASCII and full-width parenthesised parts non-greedily, then collapses whitespace and
    // trims. For example, "Title (Annotated) Vol" becomes "Title Vol". With nesting, "A (b (c) d)
    // E" becomes "A d) E", because the match stops at the first closing bracket.
    val replacePunctuation = Regex("\\(.*?\\)|（.*?）").replace(input, "")
    val replaceMultipleSpaces = Regex("\\s+").replace(replacePunctuation, " ")
    return replaceMultipleSpaces.trim()
}

@Composable
fun BookStoreCategoryItem(
    banner: Category,
    onBannerClick: (Category) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The pressed state here drives only the margin box behind the cover, not the bordered card.
    val isPressedState = interactionSource.collectIsPressedAsStateForElink()
    // Cover background margin is given in pixels; convert it to dp
    val coverMargin = (WRCoverSizeCalculator.coverBgMargin / LocalDensity.current.density).dp
    // The clickable comes before the border, so the whole rounded card responds to taps. The start
    // padding takes away the cover margin, so the cover itself sits 16dp inside the border.
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable(
            interactionSource = interactionSource,
            indication = null
        ) {
            onBannerClick(banner)
        }
        .border(
            1.dp,
            colorResource(id = R.color.config_color_25_pure_black),
            RoundedCornerShape(12.dp)
        )
        .background(
            Color.Transparent, RoundedCornerShape(12.dp)
        )
       .padding(16.dp - coverMargin, 16.dp, 16.dp, 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            Modifier
                .background(
                    if (isPressedState.value) Color.Black else Color.Transparent
                )
                .padding(coverMargin),
            contentAlignment = Alignment.TopStart,
        ) {
            // A category with no cover list, or an empty one, passes an empty string as the URL.
            BookStoreCoverForCategory(url = banner.covers?.getOrNull(0) ?: "")
        }
        // The start padding takes away the margin added around the cover, so the title begins 12dp
        // from the cover.
        Column(
            modifier = Modifier
                .padding(start = 12.dp - coverMargin),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = banner.title,
                modifier = Modifier.fillMaxWidth(),
                color = Color.Black,
                fontSize = FontSizeManager.toFontSize(
                    bookStoreFontSizeAdjust(18),
                    localFontSize.current
                ).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = FontSizeManager.toFontSize(
                    bookStoreFontSizeAdjust(26),
                    localFontSize.current
                ).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // Only the count uses the bold numeric font, and only if FontRepo has it ready. The
            // fixed suffix keeps the text's base style.
            val text = buildAnnotatedString {
                withStyle(style = SpanStyle(fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf")?.let {
                    FontFamily(
                        it
                    )
                })) {
                    append(
                        banner.totalCount.toString()
                    )
                }
                append(" 本书籍")
            }
            Text(
                text = text,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                color = Color.Black,
                fontSize = FontSizeManager.toFontSize(
                    bookStoreFontSizeAdjust(14),
                    localFontSize.current
                ).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20)
                    , localFontSize.current).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
fun BookStoreCategoryPopup(banners: List<BookStoreBanner>, onCategoryClick: (Category) -> Unit) {
    // The popup is shown outside BookStoreScreen, so it supplies its own font-size provider.
    // BoxWithConstraints gives the content the available size.
    FontSizeProvider {
        BoxWithConstraints {
            BookStoreCategoryPopupContent(banners, onCategoryClick)
        }
    }
}
