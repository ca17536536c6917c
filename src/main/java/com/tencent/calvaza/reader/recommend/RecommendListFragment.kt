/*
 * Shows a book's reviews as a Compose page. `onCreateView` first gives `bookId` to the view model,
 * and `PageContent` then collects its book and review flows. A header row shows the combined good,
 * fair and poor count, and clicking it selects ALL. Below it comes the list of reviews captured at
 * the last selection, then a footer giving how many readers of the selected rating are not listed.
 * Top-level helpers convert dp to sp, draw a pill-shaped toggle button and strip symbol and
 * control characters from text.
 */
package com.tencent.calvaza.reader.recommend

import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.reader.container.pageview.coverpage.ReviewPopupListType
import com.tencent.calvaza.reader.container.pageview.coverpage.parseRatingCount
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.isSmallDevice
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink

class RecommendListFragment(val bookId: String, private val jumpType: Int, val ratingDetail: RatingDetail?) : ComposeFragment() {
    private val viewModel: RecommendListViewModel by viewModels()
    /**
     * Loaded once per fragment from the app assets; any failure leaves it null, so the spans that
     * use it fall back to the surrounding text's font family.
     */
    private val din: FontFamily? = try {
        FontFamily(Font("fonts/CalvaZaLS-Medium.otf", WRApplicationContext.sharedContext().assets))
    } catch (e: Throwable) {
        null
    }

    /**
     * Returns null for ALL or any unknown type, or when the shown reviews already cover the
     * category total. For example, good = 120 and showSize = 20 gives 100, so the text reads 还有
     * 100 位书友推荐 with the number in `din`.
     */
    fun hideRatingText(currentType: Int, showSize: Int): AnnotatedString? {
        val empty =  when (currentType) {
            // A missing `ratingDetail` counts as 0, so the difference is negative and no text is
            // built.
            ReviewPopupListType.GOOD.ordinal -> (ratingDetail?.good ?: 0L) - showSize
            ReviewPopupListType.FAIR.ordinal -> (ratingDetail?.fair ?: 0L) - showSize
            ReviewPopupListType.POOR.ordinal -> (ratingDetail?.poor ?: 0L) - showSize
            else -> 0L
        }
        if (empty > 0 ) {
            return buildAnnotatedString {
                append("还有 ")
                withStyle(SpanStyle(fontFamily = din)) {
                    append(empty.toString())
                }
                append(" 位书友")
                // Only GOOD and FAIR reach their own branches here; POOR falls to else, which is
                // safe because `empty` is 0 for any other type.
                when (currentType) {
                    ReviewPopupListType.GOOD.ordinal -> append("推荐")
                    ReviewPopupListType.FAIR.ordinal -> append("认为一般")
                    else -> append("认为不行")
                }
            }
        } else {
            return null
        }
    }

    /**
     * `rating` is a prefix placed before the count. When `parseRatingCount` yields a non-empty
     * second part, 万 is placed between the two numeric parts; otherwise only the first part
     * follows the prefix. Both numeric parts are styled with `din`.
     */
    fun ratingCountText(count: Long, rating: String): AnnotatedString {
        val countText = parseRatingCount(count)
        return if (countText.second.isNotEmpty()) {
            buildAnnotatedString {
                append(rating)
                withStyle(SpanStyle(fontFamily = din)) {
                    append(countText.first)
                }
                append("万")
                withStyle(SpanStyle(fontFamily = din)) {
                    append(countText.second)
                }
            }
        } else {
            buildAnnotatedString {
                append(rating)
                withStyle(SpanStyle(fontFamily = din)) {
                    append(countText.first)
                }
            }
        }
    }

    @Composable
    override fun PageContent() {
        // The flows start at null, so the title and list show their empty forms until the view
        // model emits.
        val book by  viewModel.book.collectAsState(null)
        val bookExtra by viewModel.bookExtra.collectAsState(null)
        val reviewsState = viewModel.reviewList.collectAsState(null)
        val screenWidth = try { QMUIDisplayHelper.getScreenWidth(context) / QMUIDisplayHelper.DENSITY } catch (e: Throwable) { null }
        // Holds a snapshot of the review list rather than the live state; it changes only when
        // `onClick` copies `reviewsState.value` into it.
        val reviews = remember { mutableStateOf(reviewsState.value) }
        val clickType = remember { mutableStateOf(ReviewPopupListType.ALL.ordinal) }
        // Throws if the shared storage has not been created.
        val storage = ReaderSQLiteStorage.sharedInstance()!!
        val setting = storage.setting
        // Font size indexes outside 0..11 fall back to 0
        val readingFontSize = if (setting.fontSize < 0 || setting.fontSize >= 12) 0 else setting.fontSize
        val density = LocalDensity.current.density
        // Starts from the pixel size of the reading font, subtracts 3 dp converted to pixels,
        // floors the result at 14 px and divides by density. For example, 50 px minus 9 px at
        // density 3 gives 41 px, and 41 / 3 ≈ 13.67, which is used as sp.
        val fontSills = ((FontSizeService.getFontSizeInPx(readingFontSize, false) - dip(3)).coerceAtLeast(14) / density)
        val reviewFontSize = FontSizeManager.toFontSize(13, LocalFontSize.current).sp
        // Keyed on the state holders, so the same lambda survives recompositions. It records the
        // selected type, then refreshes the snapshot from the latest flow value.
        val onClick: (Int) -> Unit = remember(clickType, reviews, reviewsState) {
            { type: Int ->
                clickType.value = type
                reviews.value = reviewsState.value
            }
        }
        // Opens the review detail screen with an exit animation, using request code 1.
        val goToReviewDetail = { review: Review ->
            val intent = CalvaZaFragmentActivity.paddingIntentWithExitAnimation(
                CalvaZaFragmentActivity.createIntentForReviewDetailFragment(activity, review.reviewId, review.type,
                        review.belongBookId, false, null, false,
                        false, false, 0, -1, review.isBookAuthor), 1
            )
            startActivityForResult(intent, 1)
        }
        // Runs on every composition, not just the first. Each recomposition therefore sets
        // `clickType` back to `jumpType` and re-snapshots the current review list.
        onClick(jumpType)
        // Small non-E-ink devices get a 30 dp side margin; every other case gets 68.5 dp.
        val horMargin = if (!ModuleContext.isEinkLauncher && isSmallDevice(context)) 30.dp else 68.5.dp
        val itemHorPadding = 16.dp

      LazyColumnWithBottomBar(
          title = "",
          onBack = { popBackStack() },
          bottomBar = {
                Box(modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp).padding(start = horMargin, end = horMargin, bottom = 6.dp), contentAlignment = Alignment.Center) {
                    // Falls back to a generic title while the book has not loaded.
                    val title = if (book != null) "《${book?.title}》书评" else "书评"
                    Text(text = title, color = Color.Black, fontSize = 19.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
          },
          content = {
              item {
                  // Clicking the header calls `onClick` with `ALL.ordinal`, by way of
                  // `RatingAllClickAction`.
                  Box(
                      modifier = Modifier
                          .fillMaxWidth()
                          .clickable(onClick = RatingAllClickAction(onClick))
                          .padding(horizontal = horMargin, vertical = itemHorPadding)
                  ) {
                      // Sums all three categories with an empty prefix; a null `ratingDetail`
                      // shows a total of 0.
                      Text(
                          text = ratingCountText((ratingDetail?.good ?: 0L) + (ratingDetail?.fair ?: 0L) + (ratingDetail?.poor ?: 0L), ""),
                          fontSize = reviewFontSize
                      )
                  }
              }
              val list = reviews.value.orEmpty()
              items(list) { review ->
                  Text(
                      text = review.content ?: "",
                      fontSize = fontSills.sp,
                      modifier = Modifier
                          .fillMaxWidth()
                          .clickable { goToReviewDetail(review) }
                          .padding(horizontal = horMargin, vertical = itemHorPadding)
                  )
              }
              item {
                  // Compares the category total against the number of reviews actually listed.
                  // Under ALL this always yields null, so the footer item stays empty.
                  hideRatingText(clickType.value, list.size)?.let {
                      Text(
                          text = it,
                          fontSize = reviewFontSize,
                          modifier = Modifier.padding(horizontal = horMargin, vertical = itemHorPadding)
                      )
                  }
              }
          }
      )
    }
    /**
     * The view model gets the book id before the base class builds the compose view, so the flows
     * read in `PageContent` belong to that book.
     */
    override fun onCreateView(): View? {
        viewModel.init(bookId)
        return super.onCreateView()
    }
}

/**
 * Converts using the current composition density, which includes the user's font scale.
 */
@Composable
fun dpToSp(dp: Dp): TextUnit {
    return LocalDensity.current.run { dp.toSp() }
}

/** The receiver form of [dpToSp], as `12.dp.dpToSp()`. */
@Composable
@JvmName("dpToSpOfReceiver")
fun Dp.dpToSp(): TextUnit = dpToSp(this)

/**
 * A circular, bordered toggle whose fill reflects both the checked state and a live press. The
 * label receives the press flag so it can switch its own colours.
 */
@Composable
fun RatingButton(modifier: Modifier, checked: Boolean, onClick: ()->Unit,label: @Composable (isPressed: Boolean) -> Unit) {
    // The same interaction source is handed to `clickable`, which is how the pressed state below
    // gets observed.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed  = interactionSource.collectIsPressedAsStateForElink()
    // Pressed or checked both give a black fill; only an idle, unchecked button is white.
    val bgColor = if (isPressed.value) Color.Black else if(checked) Color.Black else Color.White

    // Clipping comes before the border and background, so both follow the circle shape. With
    // `indication` set to null there is no ripple, and the fill change is the only press feedback.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .border(
                width = 1.dp,
                color = Color.Black,
                shape = CircleShape
            )
            .background(bgColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) { onClick() }
            .padding(horizontal = 0.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The live press state goes to the label so it can restyle while the button is held.
        label.invoke(if (isPressed.value) true else false)
    }
}

// Strips symbol and control characters and turns line breaks and special spaces into plain spaces.
fun replaceObjCharacter(input: String): String {
    // The regex removes runs of Unicode "other symbol" and "other" (control, format, private-use
    // and similar) characters but keeps newlines; these are then turned into spaces, along with
    // no-break spaces. For example, "a😀\nb" becomes "a\nb", then "a b".
    return Regex("[\\p{So}\\p{C}&&[^\\n]]+").replace(input, "").replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFD',' ').trim()
}

/** Extension form of [replaceObjCharacter]. */
@JvmName("replaceObjCharacterOf")
fun String.replaceObjCharacter(): String = replaceObjCharacter(this)
