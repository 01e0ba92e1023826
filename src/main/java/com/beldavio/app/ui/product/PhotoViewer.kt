/*
 * Shows a list of image models full screen inside a dialog, one pinch-zoomable image per page of a
 * horizontal pager. Each page keeps its own scale, offset and viewport size and reports whether it
 * is zoomed through a callback, which the content composable uses to switch off pager swiping so
 * drags pan the image instead. Pinch and double tap both go through applyTransform, which stores
 * the scale, clamps the offset and reports the zoom flag. Changing page clears the flag, and pages
 * that stop being current reset themselves to scale one.
 */
package com.beldavio.app.ui.product

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import com.beldavio.app.R
import com.beldavio.app.ui.components.IconSlot
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukType

/** Displays product photos in an edge-to-edge overlay with horizontal paging and pinch zoom. */
@Composable
fun PhotoViewer(
    images: List<String>,
    initialPage: Int,
    onDismiss: () -> Unit,
) {
    // Turning off the platform width and system-window fitting lets the black backdrop fill the
    // screen behind the status bar, which is why the counter and close button add
    // statusBarsPadding.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        PhotoViewerContent(
            images = images,
            initialPage = initialPage,
            onClose = onDismiss,
        )
    }
}

@Composable
fun PhotoViewerContent(
    images: List<String>,
    initialPage: Int,
    onClose: () -> Unit,
) {
    // The page count is read from images.size, so an empty list gives a pager with no pages.
    val pagerState = rememberPagerState(initialPage = initialPage) { images.size }
    val isZoomed = remember { mutableStateOf(false) }

    // The newly current page starts unzoomed, so the flag is cleared here; otherwise swiping would
    // stay disabled after a page change.
    LaunchedEffect(pagerState.currentPage) { isZoomed.value = false }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // While any page reports a zoom, horizontal drags go to that image's pan handling rather
        // than flipping pages.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            userScrollEnabled = !isZoomed.value,
        ) { page ->
            ZoomableImage(
                model = images[page],
                contentDescription = stringResource(R.string.photo_position, page + 1, images.size),
                active = page == pagerState.currentPage,
                onZoomedChange = { isZoomed.value = it },
            )
        }

        // The counter is one-based: the third of five photos has currentPage 2 and shows 3 of 5.
        if (images.size > 1) {
            Text(
                text = stringResource(
                    R.string.photo_counter,
                    pagerState.currentPage + 1,
                    images.size,
                ),
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(top = 18.dp)
                    .clip(BuldukShapes.pill)
                    .background(Color.White.copy(alpha = 0.16f))
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                color = Color.White,
                style = BuldukType.label13,
            )
        }

        // Declared after the pager so it draws on top of the image and receives taps first.
        IconSlot(
            icon = R.drawable.ic_close,
            contentDescription = stringResource(R.string.close),
            onClick = onClose,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(8.dp),
            tint = Color.White,
        )
    }
}

@Composable
private fun ZoomableImage(
    model: String,
    contentDescription: String,
    active: Boolean,
    onZoomedChange: (Boolean) -> Unit,
) {
    // Scale stays within 1 to MAX_ZOOM, and offset is the translation in pixels from the centered
    // position.
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // Measured size of the image area, used only for the pan limits; it is zero until the first
    // layout, which allows no panning.
    val viewport = remember { mutableStateOf(IntSize.Zero) }

    // A page that is no longer current returns to its unzoomed state, so coming back to it shows
    // the whole photo.
    LaunchedEffect(active) {
        if (!active) {
            scale.floatValue = 1f
            offset.value = Offset.Zero
        }
    }

    // Zoom multiplies the current scale and rotation is ignored; from scale 3 a pinch of 1.5 gives
    // 4.5, clamped to 4. The pan is added to the current offset before clamping.
    val transformState = rememberTransformableState { zoomChange, panChange, _ ->
        val nextScale = (scale.floatValue * zoomChange).coerceIn(1f, MAX_ZOOM)
        applyTransform(scale, offset, viewport, onZoomedChange, nextScale, offset.value + panChange)
    }

    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { viewport.value = it }
            .pointerInput(Unit) {
                // Any scale above 1 goes back to 1, otherwise it zooms to DOUBLE_TAP_ZOOM; either
                // way the image is re-centered.
                detectTapGestures(
                    onDoubleTap = {
                        val nextScale = if (scale.floatValue > 1f) 1f else DOUBLE_TAP_ZOOM
                        applyTransform(scale, offset, viewport, onZoomedChange, nextScale, Offset.Zero)
                    },
                )
            }
            .transformable(
                state = transformState,
                canPan = { scale.floatValue > 1f },
            )
            .graphicsLayer {
                // The layer scales about its center, so a zero offset keeps the zoomed image
                // centered.
                scaleX = scale.floatValue
                scaleY = scale.floatValue
                translationX = offset.value.x
                translationY = offset.value.y
            },
        contentScale = ContentScale.Fit,
    )
}

// Clamps the offset so the scaled image cannot be panned past its own edges.
private fun applyTransform(
    scale: MutableFloatState,
    offset: MutableState<Offset>,
    viewport: MutableState<IntSize>,
    onZoomedChange: (Boolean) -> Unit,
    nextScale: Float,
    proposedOffset: Offset,
) {
    // Scaling about the center makes the image overhang each side by half the extra size: width
    // 1000 at scale 2.5 gives maxX 750, so a proposed x of 900 becomes 750. At scale 1 both limits
    // are zero and the offset is forced back to zero.
    val maxX = viewport.value.width * (nextScale - 1f) / 2f
    val maxY = viewport.value.height * (nextScale - 1f) / 2f
    scale.floatValue = nextScale
    offset.value = Offset(
        x = proposedOffset.x.coerceIn(-maxX, maxX),
        y = proposedOffset.y.coerceIn(-maxY, maxY),
    )
    // Reports true for any scale above 1, which the pager uses to decide whether swiping is
    // allowed.
    onZoomedChange(nextScale > 1f)
}

/**
 * Upper bound for pinch zoom; DOUBLE_TAP_ZOOM sits below it, so a double tap never needs clamping.
 */
private const val MAX_ZOOM = 4f
private const val DOUBLE_TAP_ZOOM = 2.5f
