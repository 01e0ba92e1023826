package com.beldavio.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.beldavio.app.R
import com.beldavio.app.data.api.FavoriteBrands
import com.beldavio.app.data.api.SizeOptions
import com.beldavio.app.data.api.Sizes
import com.beldavio.app.ui.components.PrimaryButton
import com.beldavio.app.ui.components.QuickReplyChip
import com.beldavio.app.ui.theme.BuldukShapes
import com.beldavio.app.ui.theme.BuldukTheme
import com.beldavio.app.ui.theme.BuldukType

/**
 * Bottom-sheet chrome shared by the Profile preference sheets —
 * a scrollable body holding [content], with an optional
 * [leading] control placed below it (the save button on every sheet).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileSheetFrame(
  title: String,
  onDismiss: () -> Unit,
  leading: (@Composable () -> Unit)? = null,
  content: @Composable ColumnScope.() -> Unit,
) {
  // skipPartiallyExpanded opens the sheet fully, with no half-height stop.
  ModalBottomSheet(
    onDismissRequest = onDismiss,
    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    containerColor = BuldukTheme.colors.surface,
    shape = BuldukShapes.sheetTop,
  ) {
    // navigationBarsPadding keeps the save control clear of the system navigation bar.
    Column(
      Modifier
        .navigationBarsPadding()
        .padding(bottom = 24.dp),
    ) {
      // The weight with fill = false lets this body shrink to its content when short, and scroll
      // when too tall, so the save control below it stays on screen.
      Column(
        Modifier
          .weight(1f, fill = false)
          .verticalScroll(rememberScrollState())
          .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
      ) {
        Text(title, color = BuldukTheme.colors.text, style = BuldukType.sheetTitle)
        content()
      }
      // With no leading control, the padded row under the body is left out too.
      if (leading != null) {
        Box(Modifier.padding(start = 24.dp, end = 24.dp, top = 14.dp)) { leading() }
      }
    }
  }
}

/** Pill-shaped text field showing [hint] while empty. */
@Composable
fun SheetField(
  value: String,
  onValueChange: (String) -> Unit,
  hint: String,
  modifier: Modifier = Modifier,
  keyboardType: KeyboardType = KeyboardType.Text,
  imeAction: ImeAction = ImeAction.Done,
  onDone: () -> Unit = {},
) {
  val colors = BuldukTheme.colors
  // The hint is also set as the content description because its visible text disappears once the
  // field has a value. Every IME action, not only Done, calls onDone.
  BasicTextField(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier
      .heightIn(min = 52.dp)
      .clip(BuldukShapes.pill)
      .background(colors.canvas)
      .border(1.dp, colors.border, BuldukShapes.pill)
      .padding(horizontal = 18.dp, vertical = 15.dp)
      .semantics { contentDescription = hint },
    textStyle = BuldukType.text14.copy(color = colors.text),
    singleLine = true,
    keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
    keyboardActions = KeyboardActions(onAny = { onDone() }),
    cursorBrush = SolidColor(colors.primary),
    decorationBox = { inner ->
      Box {
        // The hint is drawn before inner(), so the cursor and text sit on top of it. It shows only
        // while the value is the empty string.
        if (value.isEmpty()) {
          Text(hint, color = colors.muted, style = BuldukType.text14)
        }
        inner()
      }
    },
  )
}

/** Full-width primary save button, disabled while saving. */
@Composable
private fun SaveButton(isSaving: Boolean, onClick: () -> Unit) {
  // Disabling the button while saving blocks a second tap from sending another save before the
  // first finishes.
  PrimaryButton(
    text = stringResource(R.string.profile_save),
    onClick = onClick,
    enabled = !isSaving,
    modifier = Modifier.fillMaxWidth(),
  )
}

/**
 * The shared body of the size, brand and store pickers: an uppercase [label] and
 * [chip]s that wrap across rows.
 */
@Composable
private fun ChoiceGroup(
  label: String?,
  choices: List<String>,
  chip: @Composable (String) -> Unit,
) {
  Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
    if (label != null) {
      // uppercase() uses root-locale rules, not the device locale.
      Text(label.uppercase(), color = BuldukTheme.colors.muted, style = BuldukType.sectionLabel)
    }
    FlowRow(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { choices.forEach { chip(it) } }
  }
}

/** A selectable group of chips; [selectable] caps how many may be on. */
@Composable
private fun MultiChoiceGroup(
  label: String?,
  options: List<String>,
  selected: List<String>,
  selectable: Int,
  onChange: (List<String>) -> Unit,
) {
  ChoiceGroup(label, choicesWith(options, selected)) { option ->
    val isSelected = selected.any { it.equals(option, ignoreCase = true) }
    QuickReplyChip(
      text = option,
      onClick = { onChange(toggleChoice(selected, option, options, selectable)) },
      selected = isSelected,
    )
  }
}

/**
 * One group of single-select size chips. A saved size the catalog does not
 * list is shown as its own chip.
 */
@Composable
private fun SizeGroup(
  label: String,
  options: List<String>,
  selected: String,
  onSelect: (String) -> Unit,
) {
  // A blank saved size adds no chip. Selection here is an exact, case-sensitive match, unlike the
  // case-insensitive match in MultiChoiceGroup.
  ChoiceGroup(label, choicesWith(options, listOf(selected).filter { it.isNotBlank() })) { option ->
    QuickReplyChip(
      text = option,
      onClick = { onSelect(option) },
      selected = option == selected,
    )
  }
}

/**
 * The sizes sheet — one chip group per category.
 * The selection is saved only when the save button is tapped.
 */
@Composable
fun SizesSheet(
  sizes: Sizes,
  options: SizeOptions,
  isSaving: Boolean,
  onSave: (Sizes) -> Unit,
  onDismiss: () -> Unit,
) {
  // A null size starts as "", which matches no chip. rememberSaveable keeps picks across
  // configuration changes and reads sizes only on first composition, so later changes to sizes do
  // not reset the picks.
  var selectedTops by rememberSaveable { mutableStateOf(sizes.tops.orEmpty()) }
  var selectedBottoms by rememberSaveable { mutableStateOf(sizes.bottoms.orEmpty()) }
  var selectedShoes by rememberSaveable { mutableStateOf(sizes.shoes.orEmpty()) }
  // Only the save button sends the picks. Dismissing the sheet drops them.
  ProfileSheetFrame(
    title = stringResource(R.string.profile_sizes),
    onDismiss = onDismiss,
    leading = { SaveButton(isSaving) { onSave(Sizes(selectedTops, selectedBottoms, selectedShoes)) } },
  ) {
    SizeGroup(stringResource(R.string.size_tops), options.tops, selectedTops) {
      selectedTops = toggleSize(selectedTops, it)
    }
    SizeGroup(stringResource(R.string.size_bottoms), options.bottoms, selectedBottoms) {
      selectedBottoms = toggleSize(selectedBottoms, it)
    }
    SizeGroup(stringResource(R.string.size_shoes), options.shoes, selectedShoes) {
      selectedShoes = toggleSize(selectedShoes, it)
    }
  }
}

/**
 * The favorite-brands sheet — multi-select chips per category, at most [MaxBrands]
 * per category; saved brands missing from [options] are still shown.
 */
@Composable
fun BrandsSheet(
  brands: FavoriteBrands,
  options: FavoriteBrands,
  isSaving: Boolean,
  onSave: (FavoriteBrands) -> Unit,
  onDismiss: () -> Unit,
) {
  var fashion by rememberSaveable { mutableStateOf(brands.fashion) }
  var electronics by rememberSaveable { mutableStateOf(brands.electronics) }
  ProfileSheetFrame(
    title = stringResource(R.string.profile_brands),
    onDismiss = onDismiss,
    leading = {
      SaveButton(isSaving) { onSave(FavoriteBrands(fashion = fashion, electronics = electronics)) }
    },
  ) {
    // MaxBrands is passed as selectable, the per-category cap for each brand group.
    MultiChoiceGroup(stringResource(R.string.brands_fashion), options.fashion, fashion, MaxBrands) {
      fashion = it
    }
    MultiChoiceGroup(stringResource(R.string.brands_electronics), options.electronics, electronics, MaxBrands) {
      electronics = it
    }
  }
}

/**
 * The offered-stores sheet — a hint and a flat chip group of at most [MaxStores] stores.
 */
@Composable
fun StoresSheet(
  stores: List<String>,
  offered: List<String>,
  isSaving: Boolean,
  onSave: (List<String>) -> Unit,
  onDismiss: () -> Unit,
) {
  var selected by rememberSaveable { mutableStateOf(stores) }
  ProfileSheetFrame(
    title = stringResource(R.string.profile_stores),
    onDismiss = onDismiss,
    leading = { SaveButton(isSaving) { onSave(selected) } },
  ) {
    Text(stringResource(R.string.stores_hint), color = BuldukTheme.colors.muted, style = BuldukType.stateBody)
    // A null label leaves out the section heading, so the hint above acts as the group's label. At
    // most MaxStores stores are selectable.
    MultiChoiceGroup(null, offered, selected, MaxStores) { selected = it }
  }
}
