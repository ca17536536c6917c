/*
 * Builds the e-ink bookstore home screen in Compose and its embedded pieces. BookStoreView passes
 * a StoreViewModel, its list state and click handlers to BookStoreScreen. Those handlers route
 * taps to category lists, rank lists or the reader. The recent-book, search-bar and user-info
 * wrappers host existing Android views through AndroidView and push Flow values into them on each
 * update. RecentBookNewComposeView instead draws the recent-book row natively, sizing covers with
 * WRCoverSizeCalculator and recomputing those sizes when its row changes size.
 */
package com.tencent.calvaza.store.fragment

import android.content.Context
import android.graphics.Typeface
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.SiYuanSongTiHeavyText
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.discover.shelfupdate.domain.UpdateBookInfo
import com.tencent.calvaza.discover.view.RecentBooksView
import com.tencent.calvaza.discover.view.UserInfoView
import com.tencent.calvaza.ds.PlayerSeekBar
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.store.model.StoreViewModel
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.ui.search.TopSearchBar
import com.tencent.calvaza.util.WRCoverSizeCalculator
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.util.WRReadBookHelper
import kotlin.math.min
import kotlinx.coroutines.flow.Flow

/**
 * Wires the store screen to navigation: every tap becomes a fragment or activity start on the
 * given fragment, and list positioning and all-category taps are forwarded unchanged.
 */
@Composable
fun BookStoreView(
    viewModel: StoreViewModel,
    fragment: CalvaZaFragment,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit,
    onListGloballyPositioned: () -> Unit,
    topSearch: @Composable () -> Unit = {},
    userInfo: @Composable () -> Unit = {},
    recentBook: @Composable () -> Unit = {},
) {
    // Arguments are positional, so their order must follow BookStoreScreen's parameter list; the
    // third argument is a handler that does nothing.
    BookStoreScreen(
        viewModel,
        viewModel.storeListState,
        {},
        {
            // An item with a category id opens that category's book list.
            val categoryId = it.categoryId
            fragment.startFragment(CategoryBookListFragment(categoryId))
        },
        { book ->
            WRReadBookHelper.ReadBook(
                fragment,
                book, { fragment.startActivity(ReaderFragmentActivity.createIntentForReadBook(fragment.context, it.bookId)) },
                from = BaseReviewRichDetailFragment.RichDetailFrom.BookStore
            )
        },
        {
            // The tap is logged with its type before dispatch, so it is recorded even when no
            // branch below matches.
            KVLog.EInkLauncher.Bookstore_All_Button_Touch.report(it.type.toString())
            // Type ranges pick the target: for example 150 opens a category list, 1050 opens a
            // rank list, and 200 only gets logged.
            when (it.type) {
                in 101 until 200 -> {
                    // first() needs at least one category; with an empty list it throws instead of
                    // navigating.
                    val categoryId = it.categories.first().categoryId
                    fragment.startFragment(CategoryBookListFragment(categoryId))
                }

                in 1001 until 1100 -> {
                    // getCategoryItem may return null, and then the tap only logs; otherwise the
                    // rank list also gets the item's storeType.
                    val category = it.getCategoryItem(0)
                    if (category != null) {
                        val categoryId = category.categoryId
                        fragment.startFragment(RankListFragment(categoryId, storeType = it.storeType))
                    }
                }
            }
        },
        onListGloballyPositioned,
        onAllCategoryClick,
        topSearch,
        userInfo,
        recentBook,
    )
}

/**
 * Shows recently read books and shelf-update info in a RecentBooksView, forwarding book taps to
 * action.
 */
@Composable
fun RecentBookComposeView(
    context: Context,
    flow: Flow<List<Book>>,
    updateBookFlow: Flow<List<UpdateBookInfo>>,
    action: (book: Book) -> Unit
) {
    // Both lists start empty until their flows emit, and each emission recomposes and reruns
    // update.
    val recentBook by flow.collectAsState(emptyList())
    val checkUpdateBook by updateBookFlow.collectAsState(emptyList())
    // remember keeps one view for the life of this composable, so factory hands AndroidView the
    // same instance every time.
    val recentBooksView: RecentBooksView = remember {
        RecentBooksView(context)
    }

    // Horizontal padding is the tab padding minus the cover background margin, so covers line up
    // with other content while their backgrounds reach into the margin.
    AndroidView(
        factory = { recentBooksView },
        modifier = Modifier.fillMaxWidth().padding(
            horizontal = dimensionResource(com.tencent.qbar.R.dimen.home_tab_horizontal_padding) - dimensionResource(com.tencent.calvaza.qr.R.dimen.book_cover_bg_margin)
        ),
        update = {
            it.onClickBook(action)
            if (recentBook.isNotEmpty() || checkUpdateBook.isNotEmpty()) {
                // The view is only fed data once either list is non-empty, so the first empty
                // state leaves it untouched; render runs before refresh.
                it.render(recentBook)
                it.refresh(checkUpdateBook)
            }
        }
    )
}

/**
 * Draws a header and one row of recent-book covers, as many as the computed span count allows.
 * Taps go to action, or to ttsAction for a slot flagged as playing, which also gets a playing icon
 * and a played/total duration strip.
 */
@Composable
fun RecentBookNewComposeView(
    context: Context,
    flow: Flow<List<Book>>,
    durationFlow: Flow<Triple<Long, Long, Boolean>>,
    action: (book: Book) -> Unit,
    ttsAction: (book: Book) -> Unit,
) {
    // WRCoverSizeCalculator works in pixels; dividing by density turns those values into Dp.
    val localDensity = LocalDensity.current

    val recentBook by flow.collectAsState(emptyList())

    // The cover size is computed once at start and again only when the row's measured size
    // changes.
    var wrCoverSize by remember {
        mutableStateOf(WRCoverSizeCalculator.getShelfCoverSizeForCompose(context))
    }

    // Last measured row size in pixels; starting at 0 means the first non-empty layout always
    // triggers a recompute.
    var lastWidth by remember {
        mutableStateOf(0)
    }
    var lastHeight by remember {
        mutableStateOf(0)
    }

    // Until the flow emits, both durations are 0 and the flag is read from the audio service; only
    // the two durations are used below.
    val durationState by durationFlow.collectAsState(Triple(0L, 0L, AudioPlayService.isGlobalPlayingNotPaused()))

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .height(56.dp)
                .padding(
                    horizontal = dimensionResource(com.tencent.qbar.R.dimen.home_tab_horizontal_padding)
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Header title at base size 24, scaled by the current LocalFontSize setting, drawn in
            // opaque black.
            SiYuanSongTiHeavyText(
                "最近阅读",
                Modifier.padding(
                    top = 4.dp
                ),
                FontSizeManager.toFontSize(24, LocalFontSize.current),
                0xFF000000.toInt()
            )
        }
        // One-dp divider under the header, inset like the header.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(com.tencent.qbar.R.dimen.home_tab_horizontal_padding)
                )
                .height(1.dp)
                .background(color = colorResource(com.tencent.qbar.R.color.divider))
        )
        // Padding is reduced by the cover background margin on every side. For example, 24dp of
        // tab padding and a 6px margin at density 2 leave 21dp horizontally and 17dp vertically,
        // so the cover itself keeps the nominal spacing.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(com.tencent.qbar.R.dimen.home_tab_horizontal_padding) -
                            Dp(WRCoverSizeCalculator.coverBgMargin / localDensity.density),
                    vertical = 20.dp - Dp(WRCoverSizeCalculator.coverBgMargin / localDensity.density)
                )
                // room for the cover plus its background margin above and below
                .requiredHeight(
                    Dp(wrCoverSize.height / localDensity.density) +
                            Dp(WRCoverSizeCalculator.coverBgMargin / localDensity.density * 2)
                )
                .onGloballyPositioned {
                    // The recompute only runs when the size actually differs, so writing
                    // wrCoverSize does not retrigger itself on every layout pass.
                    if (lastWidth != it.size.width || lastHeight != it.size.height) {
                        lastWidth = it.size.width
                        lastHeight = it.size.height
                        wrCoverSize = WRCoverSizeCalculator.getShelfCoverSizeForCompose(context)
                    }
                },
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // Never more slots than books: a span count of 5 with 3 recent books shows 3 covers.
            val spanCount = min(wrCoverSize.spanCount, recentBook.size)
            var bookIndex = 0
            for (index in 0 until spanCount) {
                // bookIndex moves in step with index, so each slot takes the next book, and the
                // loop stops at the first missing one.
                val (usedBook, isPlaying) = recentBook.getOrNull(bookIndex) to false
                bookIndex++
                if (usedBook == null) break
                // remember inside the loop is tied to iteration order, so each slot position keeps
                // its own interaction source across recompositions.
                val interactionSource = remember { MutableInteractionSource() }
                // While a slot is pressed its tile turns black, giving visible feedback with the
                // ripple indication turned off.
                val bgColor = if (interactionSource.collectIsPressedAsStateForElink().value) Color.Black else Color.Transparent
                // A spacer of gap width comes before every cover except the first, so gaps appear
                // only between covers.
                Box(modifier = Modifier.width(
                    if (index == 0) 0.dp else Dp(
                        wrCoverSize.gap.toFloat() / localDensity.density
                    )
                ))
                // The background is applied before the padding, so the pressed colour fills the
                // margin ring around the cover.
                ConstraintLayout(
                    modifier = Modifier
                        .background(bgColor)
                        .padding(Dp(WRCoverSizeCalculator.coverBgMargin / localDensity.density))
                        .clickable(interactionSource = interactionSource, indication = null) {
                            if (isPlaying) {
                                ttsAction(usedBook)
                            } else {
                                action(usedBook)
                            }
                        }
                ) {
                    // Refs let the playing icon and duration strip be placed against the cover's
                    // edges.
                    val (coverRef, playingRef, durationRef) = createRefs()
                    Box(modifier = Modifier.constrainAs(coverRef) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    }) {
                        // The cover is given both a Dp size for layout and a pixel size for image
                        // loading, taken from the same computed values.
                        BookStoreCoverWithWidthAndHeight(
                            usedBook,
                            Dp(wrCoverSize.width / localDensity.density),
                            Dp(wrCoverSize.height / localDensity.density),
                            Covers.Size(
                                wrCoverSize.width,
                                wrCoverSize.height,
                            )
                        )
                    }
                    // Playing overlay: a 48dp icon sits at the right edge, above a 28dp black
                    // duration strip pinned to the cover's bottom.
                    if (isPlaying) {
                        Image(
                            painter = painterResource(com.tencent.calvaza.eink.R.drawable.icon_tts_playing),
                            contentDescription = "播放中",
                            modifier = Modifier
                                .constrainAs(playingRef) {
                                    bottom.linkTo(durationRef.top)
                                    end.linkTo(parent.end)
                                }
                                .width(48.dp)
                                .height(48.dp)
                        )
                        // The played and total durations come from the first two parts of the
                        // duration triple.
                        val playedDuration = durationState.first
                        val totalDuration = durationState.second
                        Box(
                            modifier = Modifier
                                .constrainAs(durationRef) {
                                    bottom.linkTo(coverRef.bottom)
                                    start.linkTo(coverRef.start)
                                    end.linkTo(coverRef.end)
                                }
                                .requiredHeight(28.dp)
                                .background(Color.Black)
                        ) {
                            // The font is used only if already loaded; a null typeface falls back
                            // to the default font family.
                            val typeface: Typeface? = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
                            Text(
                                text = "${PlayerSeekBar.formatDuration(playedDuration)} / ${PlayerSeekBar.formatDuration(totalDuration)}",
                                modifier = Modifier.align(Alignment.Center).padding(2.dp),
                                color = Color.White,
                                fontSize = 11.sp,
                                fontFamily = typeface?.let { FontFamily(it) },
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Hosts a TopSearchBar view, keeping its hint and tap handler in step with the latest arguments.
 */
@Composable
fun TopSearchBarComposeView(
    hint: String,
    clickAction: () -> Unit,
) {
    AndroidView(
        factory = { TopSearchBar(it) },
        modifier = Modifier.fillMaxWidth(),
        update = {
            it.hint = hint
            it.searchBar.onClick {
                // The listener is reattached on each update, so taps always call the clickAction
                // from the most recent composition.
                clickAction()
            }
        }
    )
}

/**
 * Hosts a UserInfoView that shows the collected user and a member-card receive section whose
 * visibility and text come from flows.
 */
@Composable
fun UserInfoComposeView(
    initUser: User,
    user: Flow<User>,
    receiveMemberCardShow: Flow<Boolean>,
    receiveMemberCardShowText: Flow<CharSequence>,
    receiveMemberCardClickAction: () -> Unit
) {
    // Until the flows emit, the receive section is hidden with empty text and the view shows
    // initUser.
    val isReceiveMemberCardShow by receiveMemberCardShow.collectAsState(false)
    val receiveMemberCardText by receiveMemberCardShowText.collectAsState("")
    val userState: User by user.collectAsState(initUser)

    // Each update re-renders the user, toggles the receive section and rebinds its click handler.
    AndroidView(
        factory = { UserInfoView(it) },
        modifier = Modifier.fillMaxWidth().padding(horizontal = dimensionResource(com.tencent.qbar.R.dimen.home_tab_horizontal_padding)),
        update = {
            it.render(userState)
            it.toggleReceivePart(isReceiveMemberCardShow, receiveMemberCardText)
            it.receivePartClickAction {
                // Called through the handler rebound on each update, so the latest
                // receiveMemberCardClickAction runs.
                receiveMemberCardClickAction()
            }
        }
    )
}
