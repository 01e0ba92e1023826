/*
 * Draws the app's loading visuals: a status row with a rotating loader icon, and skeleton
 * placeholders shaped like the carousel, history, saved, profile and purchases screens. Every
 * skeleton is built from the private Bone helper plus plain theme-coloured boxes, taking colours,
 * shapes and type from the Bulduk theme objects. The only animated state is the rotation angle
 * held inside SearchStatus. The skeletons hold no state and take only an optional modifier,
 * applied to their outer container.
 */
package com.beldavio.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.beldavio.app.R
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/** A spinning loader chip next to the given text and a fixed "comparing" status line. */
@Composable
fun SearchStatus(text: String, modifier: Modifier = Modifier) {
    // The theme colours are read once here and reused for the chip background, icon tint and both
    // text lines.
    val colors = BuldukTheme.colors
    // The angle runs linearly from 0 to 360 over 1000 ms and repeats, giving one full turn per
    // second. The repeat mode is the default restart, which causes no visible jump because 360 and
    // 0 degrees look the same.
    val spin by rememberInfiniteTransition(label = "status").animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing)),
        label = "spin",
    )
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 32dp circular chip around an 18dp icon leaves 7dp of chip on each side of the centred
        // icon.
        Box(
            Modifier.size(32.dp).clip(CircleShape).background(colors.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description marks the icon as decorative. The rotate modifier comes
            // after size, so the icon spins about the centre of its own 18dp box.
            Icon(
                painterResource(R.drawable.ic_loader_circle),
                null, Modifier.size(18.dp).rotate(spin), tint = colors.primary,
            )
        }
        // The caller's text sits above a status line that always comes from a string resource,
        // spaced 3dp apart.
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(text, style = BuldukType.text14, color = colors.text)
            Text(stringResource(R.string.status_comparing), style = BuldukType.small, color = colors.muted)
        }
    }
}

/** A flat placeholder bone for any skeleton; full width with rounded corners when no width is given, a pill otherwise. */
@Composable
private fun Bone(w: Dp?, h: Dp) {
    // With no width, the bone fills the parent's width and gets r16 corners. With a width, it gets
    // the pill shape. The height is always h.
    Box(
        (if (w != null) Modifier.width(w) else Modifier.fillMaxWidth())
            .height(h).clip(if (w == null) BuldukShapes.r16 else BuldukShapes.pill)
            .background(BuldukTheme.colors.skeleton),
    )
}

/**
 * A 252dp-wide surface card with 12dp padding, so the null-width image bone is 228dp wide and
 * 150dp tall.
 */
@Composable
private fun SkeletonCard() {
    Column(
        Modifier.width(252.dp).clip(BuldukShapes.r20)
            .background(BuldukTheme.colors.surface).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Bone(w = null, h = 150.dp)
        Bone(w = 184.dp, h = 14.dp)
        Bone(w = 132.dp, h = 11.dp)
        Bone(w = 92.dp, h = 20.dp)
    }
}

/** Two placeholder cards in a horizontally clipped row. */
@Composable
fun SkeletonCarousel(modifier: Modifier = Modifier) {
    // wrapContentWidth with unbounded = true lets the row lay out both cards at full size (252 +
    // 12 + 252 = 516dp) even when that is wider than the screen. clipToBounds comes before the
    // padding, so the overflow is cut at the row's full-width edge rather than inside the 16dp
    // start inset.
    Row(
        modifier.fillMaxWidth()
            .clipToBounds().padding(start = 16.dp)
            .wrapContentWidth(Alignment.Start, unbounded = true),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SkeletonCard()
        SkeletonCard()
    }
}

/** History placeholder rows. */
@Composable
fun HistorySkeleton(modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Five fixed 74dp rows with 4dp gaps give a column 5 × 74 + 4 × 4 = 386dp tall.
        repeat(5) {
            Row(
                Modifier.fillMaxWidth().height(74.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 44dp circle stands in for the leading avatar or icon of each history row.
                Box(Modifier.size(44.dp).clip(CircleShape).background(BuldukTheme.colors.skeleton))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Bone(w = 180.dp, h = 14.dp)
                    Bone(w = 110.dp, h = 12.dp)
                }
            }
        }
    }
}

/** Saved placeholder — a title bone over a two-by-two grid. */
@Composable
fun SavedSkeleton(modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        Bone(w = 56.dp, h = 13.dp)
        // Two rows of two columns each. weight(1f) splits the space left after the 16dp gap
        // equally between the two columns.
        repeat(2) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                repeat(2) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The image height is the column width divided by this ratio, so it is a
                        // little shorter than it is wide. For example, a 160dp column gives an
                        // image about 156dp tall.
                        Box(
                            Modifier.fillMaxWidth().aspectRatio(1.0229886f)
                                .clip(BuldukShapes.r16).background(BuldukTheme.colors.skeleton),
                        )
                        Bone(w = 120.dp, h = 13.dp)
                        Bone(w = 80.dp, h = 14.dp)
                    }
                }
            }
        }
    }
}

/** Profile placeholder — an avatar header followed by five rows. */
@Composable
fun ProfileSkeleton(modifier: Modifier = Modifier) {
    // An avatar header, then five list rows, with every block spaced 18dp apart.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(56.dp).clip(CircleShape).background(BuldukTheme.colors.skeleton))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Bone(w = 140.dp, h = 16.dp)
                Bone(w = 110.dp, h = 12.dp)
            }
        }
        repeat(5) {
            Row(
                Modifier.height(56.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Unlike the circles used elsewhere, this row icon placeholder is a 40dp square
                // with r12 corners.
                Box(Modifier.size(40.dp).clip(BuldukShapes.r12).background(BuldukTheme.colors.skeleton))
                Bone(w = 160.dp, h = 14.dp)
            }
        }
    }
}

/** Purchases placeholder — a header bone followed by three cards. */
@Composable
fun PurchasesSkeleton(modifier: Modifier = Modifier) {
    // A 60dp full-width header bone, then three surface cards, with 12dp gaps throughout.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Bone(w = null, h = 60.dp)
        repeat(3) {
            Column(
                Modifier.fillMaxWidth().clip(BuldukShapes.r16)
                    .background(BuldukTheme.colors.surface).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Bone(w = 180.dp, h = 14.dp)
                Bone(w = 120.dp, h = 11.dp)
                Bone(w = 90.dp, h = 15.dp)
                // The null width makes this bone fill the card's inner width, which is the card
                // width minus 28dp of horizontal padding.
                Bone(w = null, h = 48.dp)
            }
        }
    }
}
