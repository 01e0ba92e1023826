package com.beldavio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.beldavio.app.R
import com.beldavio.app.data.api.ProductCard
import com.beldavio.app.ui.Money
import com.beldavio.app.ui.formatRating
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType
import com.beldavio.app.ui.theme.softShadow
import com.beldavio.app.ui.upperTr

@Composable
fun ProductImage(image: String?, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Crop) {
    // One painter serves as the placeholder while loading, the error image on failure and the
    // fallback when image is null, so a missing or broken photo shows the skeleton colour instead
    // of an empty gap. The image itself has no description; callers that need a label, such as the
    // gallery pages, attach it through the modifier's semantics.
    val placeholder = ColorPainter(BuldukTheme.colors.skeleton)
    AsyncImage(
        model = image,
        contentDescription = null,
        placeholder = placeholder,
        error = placeholder,
        fallback = placeholder,
        modifier = modifier,
        contentScale = scale,
    )
}

/**
 * A gallery of a product's photos, paged with a swipe. With fewer than two photos it shows a
 * single static image.
 */
@Composable
fun ProductGallery(
    images: List<String>,
    modifier: Modifier = Modifier,
    state: PagerState = rememberPagerState { images.size },
    scale: ContentScale = ContentScale.Crop,
    onClick: (() -> Unit)? = null,
) {
    // The clickable is added to the caller's modifier once, and that result is used by both
    // branches below, so the single image and the paged gallery respond to taps the same way; with
    // no onClick nothing is made clickable.
    val open = if (onClick != null) {
        modifier.clickable(role = Role.Button, onClick = onClick)
    } else {
        modifier
    }
    // With no photos, firstOrNull gives null and ProductImage falls back to the placeholder; with
    // one photo it shows that photo. In both cases no pager or dots are built.
    if (images.size < 2) {
        ProductImage(images.firstOrNull(), open, scale)
        return
    }

    Box(open) {
        // matchParentSize sizes the pager to the Box without affecting the Box's own measurement,
        // so the gallery's size comes only from the caller's modifier. The spoken position is
        // one-based: the third of five photos gets 3 and 5.
        HorizontalPager(state, Modifier.matchParentSize()) { page ->
            val description = stringResource(R.string.photo_position, page + 1, images.size)
            ProductImage(
                images[page],
                Modifier
                    .fillMaxSize()
                    .semantics { contentDescription = description },
                scale,
            )
        }
        // Reading state.currentPage here makes the dots recompose as the pager moves, so the
        // highlighted dot follows the swipe.
        PageDots(images.size, state.currentPage, Modifier.align(Alignment.BottomCenter).padding(bottom = 10.dp))
    }
}

/** Page indicator dots on a translucent backing over the photo. */
@Composable
private fun PageDots(count: Int, current: Int, modifier: Modifier) {
    Row(
        modifier
            .clip(BuldukShapes.pill)
            .background(Color.Black.copy(alpha = 0.32f))
            .padding(horizontal = 7.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One dot per photo; only the dot whose index equals current is fully opaque. For example,
        // with count 4 and current 2, the third dot has alpha 1 and the rest 0.5. If current is
        // outside 0 until count, every dot stays dimmed.
        repeat(count) { index ->
            val alpha = if (index == current) 1f else 0.5f
            Box(
                Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = alpha)),
            )
        }
    }
}

/** Small pill naming the store. */
@Composable
fun StoreBadge(name: String) {
    val colors = BuldukTheme.colors
    // maxLines 1 keeps the pill one line high; a long name is cut off rather than wrapped.
    Text(
        text = name,
        modifier = Modifier
            .clip(BuldukShapes.pill)
            .background(colors.badge)
            .padding(horizontal = 8.dp, vertical = 5.dp),
        color = colors.text,
        style = BuldukType.badge,
        maxLines = 1,
    )
}

/** A card showing a [ProductCard]. Holds no state of its own. */
@Composable
fun ProductCardView(
    card: ProductCard,
    saved: Boolean,
    onOpen: () -> Unit,
    onBuy: () -> Unit,
    onToggleSave: () -> Unit,
    modifier: Modifier = Modifier,
    compared: Boolean = false,
    onCompare: () -> Unit = {},
) {
    val colors = BuldukTheme.colors
    // The card has a fixed width of 252dp. softShadow comes before clip, so the clip does not
    // apply to it. Background, border and clip share the r20 shape, and clickable is last, so the
    // whole rounded card opens the product.
    Column(
        modifier
            .width(252.dp)
            .softShadow(shape = BuldukShapes.r20)
            .clip(BuldukShapes.r20)
            .background(colors.surface)
            .border(1.dp, colors.border, BuldukShapes.r20)
            .clickable(role = Role.Button, onClick = onOpen),
    ) {
        // The image area is a fixed 164dp high. The gallery fills it, and the Row declared after
        // it is drawn on top as an overlay.
        Box(Modifier.fillMaxWidth().height(164.dp)) {
            ProductGallery(card.photos, Modifier.matchParentSize())

            Row(
                Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                if (card.sponsored) {
                    Text(
                        text = stringResource(R.string.sponsored),
                        modifier = Modifier
                            .clip(BuldukShapes.pill)
                            .background(colors.sponsored)
                            .padding(horizontal = 9.dp, vertical = 5.dp),
                        color = colors.onSponsored,
                        style = BuldukType.badge.copy(fontWeight = null),
                    )
                } else {
                    // Under SpaceBetween a lone child sits at the start, so this 1dp spacer keeps
                    // the heart button at the end when there is no sponsored label.
                    Spacer(Modifier.size(1.dp))
                }

                // The icon, its description and its tint all follow saved. The button only calls
                // onToggleSave, so the heart changes only when the caller passes a new saved
                // value.
                MediaIconButton(
                    icon = if (saved) R.drawable.ic_heart_filled else R.drawable.ic_heart,
                    description = stringResource(if (saved) R.string.unsave else R.string.save),
                    onClick = onToggleSave,
                    size = 38.dp,
                    tint = if (saved) colors.primary else colors.onMedia,
                )
            }
        }

        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // The row appears if either brand or store is present; a null brand becomes empty text
            // through orEmpty.
            if (card.brand != null || card.store != null) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight with fill false lets a long brand shrink and ellipsize instead of
                    // pushing the store badge out, while a short brand keeps its natural width.
                    Text(
                        text = upperTr(card.brand.orEmpty()),
                        style = BuldukType.brand,
                        color = colors.muted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f, fill = false).padding(end = 8.dp),
                    )
                    card.store?.let { StoreBadge(it) }
                }
            }

            Text(
                text = card.title,
                style = BuldukType.cardTitle,
                color = colors.text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // The whole rating row is skipped when rating is null; the review count is passed to
            // formatRating alongside it.
            card.rating?.let { rating ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painterResource(R.drawable.ic_star),
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color.Unspecified,
                    )
                    Text(
                        text = formatRating(rating, card.reviews),
                        style = BuldukType.caption,
                        color = colors.muted,
                    )
                }
            }

            // With no price this section is skipped, so an old price is never shown on its own.
            // alignByBaseline lines up the two differently styled texts on their baselines. For
            // example, price 80 with old price 100 shows both, while old price 80 shows only the
            // current price.
            card.price?.let { price ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = Money.format(price),
                        style = BuldukType.price,
                        color = colors.text,
                        modifier = Modifier.alignByBaseline(),
                    )
                    // Shown only when the old price is higher than the current one.
                    card.oldPrice?.takeIf { it > price }?.let { old ->
                        Text(
                            text = Money.format(old),
                            style = BuldukType.caption.copy(textDecoration = TextDecoration.LineThrough),
                            color = colors.muted,
                            modifier = Modifier.alignByBaseline(),
                        )
                    }
                }
            }

            // The recommendation reason is shown only when present, next to a decorative sparkle
            // icon tinted with the primary colour.
            card.reason?.let { reason ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Icon(
                        painterResource(R.drawable.ic_sparkles),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = colors.primary,
                    )
                    Text(
                        text = reason,
                        style = BuldukType.captionLoose,
                        color = colors.muted,
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Buy is disabled when buyUrl is null. onBuy takes no arguments, so the caller
                // decides what buying opens. weight(1f) gives it all the width left beside the
                // compare button.
                PrimaryButton(
                    text = stringResource(R.string.buy),
                    onClick = onBuy,
                    modifier = Modifier.weight(1f),
                    enabled = card.buyUrl != null,
                )
                // compared defaults to false and onCompare to a no-op, so a caller that passes
                // neither still shows the button, but tapping it does nothing.
                CompareButton(selected = compared, onClick = onCompare)
            }
        }
    }
}
