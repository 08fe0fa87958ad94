/*
 * Gives the Java rendering code plain static functions for Glance lazy lists and grids, units,
 * alignments, text styles and colours. A Java caller opens a list or grid with lazyColumn or
 * lazyVerticalGrid, then adds rows through item and items, passing the scope explicitly along with
 * the mask and marker of a '$default' call. Those entries wrap the Java-side Function3 and
 * Function4 objects into composable lambdas. The JvmName annotations fix the names Java links
 * against.
 */
@file:JvmName("ComposeEntries")

package app.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.lazy.GridCells
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.LazyItemScope
import androidx.glance.appwidget.lazy.LazyListScope
import androidx.glance.appwidget.lazy.LazyVerticalGrid
import androidx.glance.appwidget.lazy.LazyVerticalGridScope
import androidx.glance.color.ColorProvider
import androidx.glance.layout.Alignment
import androidx.glance.text.FontFamily
import androidx.glance.text.FontStyle
import androidx.glance.text.FontWeight
import androidx.glance.text.TextAlign
import androidx.glance.text.TextDecoration
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

// Entries for the Java files into Compose and Glance members whose compiled names Java can't spell
// (value-class names with '-', synthetic '$default' members). Each hands on to the member it names.

@JvmName("lazyColumn")
@Composable
fun lazyColumn(
    modifier: GlanceModifier = GlanceModifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: LazyListScope.() -> Unit,
) = LazyColumn(modifier, horizontalAlignment, content)

/**
 * Works like lazyColumn but lays items out in a grid whose columns come from gridCells, for
 * example cells built by adaptiveCells.
 */
@JvmName("lazyVerticalGrid")
@Composable
fun lazyVerticalGrid(
    gridCells: GridCells,
    modifier: GlanceModifier = GlanceModifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: LazyVerticalGridScope.() -> Unit,
) = LazyVerticalGrid(gridCells, modifier, horizontalAlignment, content)

/** LazyListScope.items with its defaults as the '$default' call gives them (mask bit 2: no item id). */
fun items(scope: LazyListScope, count: Int, itemId: ((Int) -> Long)?, itemContent: Function4<LazyItemScope, Int, Composer, Int, Any?>, mask: Int, marker: Any?) =
    if (itemId == null || mask and 2 != 0) scope.items(count, itemContent = composable4(itemContent))
    else scope.items(count, itemId, composable4(itemContent))

/** LazyListScope.item with its defaults as the '$default' call gives them (mask bit 1: no item id). */
fun item(scope: LazyListScope, itemId: Long, content: Function3<LazyItemScope, Composer, Int, Any?>, mask: Int, marker: Any?) =
    if (mask and 1 != 0) scope.item(content = composable3(content)) else scope.item(itemId, composable3(content))

/**
 * This is the grid form of the list items entry. When itemId is null or mask bit 2 is set,
 * Glance's own ids are used, so mask 2 with a non-null itemId still drops it. Otherwise itemId
 * maps each index to a stable id.
 */
fun items(scope: LazyVerticalGridScope, count: Int, itemId: ((Int) -> Long)?, itemContent: Function4<LazyItemScope, Int, Composer, Int, Any?>, mask: Int, marker: Any?) =
    if (itemId == null || mask and 2 != 0) scope.items(count, itemContent = composable4(itemContent))
    else scope.items(count, itemId, composable4(itemContent))

/**
 * This is the grid form of item. With mask bit 1 set, itemId is ignored, so a Java caller passing
 * 0 with mask 1 gets Glance's default id rather than id 0.
 */
fun item(scope: LazyVerticalGridScope, itemId: Long, content: Function3<LazyItemScope, Composer, Int, Any?>, mask: Int, marker: Any?) =
    if (mask and 1 != 0) scope.item(content = composable3(content)) else scope.item(itemId, composable3(content))

/**
 * Turns a Java function taking (scope, index, composer, changed) into a composable item lambda. It
 * hands over the composer current where the lambda runs and passes 0 as the changed flags.
 */
private fun composable4(f: Function4<LazyItemScope, Int, Composer, Int, Any?>): @Composable LazyItemScope.(Int) -> Unit =
    { index -> f(this, index, currentComposer, 0) }

/**
 * Applies the same wrapping to single-item content, which takes no index.
 */
private fun composable3(f: Function3<LazyItemScope, Composer, Int, Any?>): @Composable LazyItemScope.() -> Unit =
    { f(this, currentComposer, 0) }

/**
 * GridCells.Adaptive fits as many columns as the width allows, each at least minSize wide.
 */
@JvmName("adaptiveCells")
fun adaptiveCells(minSize: Dp, marker: Any?): GridCells = GridCells.Adaptive(minSize)

/**
 * Turns a bare float into a Dp; for example, 12f gives 12.dp.
 */
@JvmName("dp")
fun dp(value: Float): Dp = value.dp

/**
 * These three getters return Glance's start, centre and end horizontal alignments as plain calls.
 */
@JvmName("horizontalStart")
fun horizontalStart(): Alignment.Horizontal = Alignment.Horizontal.Start

@JvmName("horizontalCenter")
fun horizontalCenter(): Alignment.Horizontal = Alignment.Horizontal.CenterHorizontally

@JvmName("horizontalEnd")
fun horizontalEnd(): Alignment.Horizontal = Alignment.Horizontal.End

@JvmName("fontWeightBold")
fun fontWeightBold(): FontWeight = FontWeight.Bold

/**
 * Widening to the nullable type gives the boxed form of the value class, which textStyle's
 * nullable parameters take.
 */
@JvmName("boxFontWeight")
fun boxFontWeight(value: FontWeight): FontWeight? = value

@JvmName("textAlignCenter")
fun textAlignCenter(): TextAlign = TextAlign.Center

/**
 * Boxes the alignment for textStyle's nullable textAlign in the same way.
 */
@JvmName("boxTextAlign")
fun boxTextAlign(value: TextAlign): TextAlign? = value

/**
 * Boxes the unit for textStyle's nullable fontSize.
 */
@JvmName("boxTextUnit")
fun boxTextUnit(value: TextUnit): TextUnit? = value

/**
 * Returns only the number, without its unit; for example, 14.sp gives 14f.
 */
@JvmName("textUnitValue")
fun textUnitValue(value: TextUnit): Float = value.value

/**
 * Packs the colour into a 32-bit ARGB int; for example, opaque red gives 0xFFFF0000.
 */
@JvmName("toArgb")
fun toArgb(color: Color): Int = color.toArgb()

/**
 * The provider resolves to day in light mode and to night in dark mode.
 */
@JvmName("dayNightColor")
fun dayNightColor(day: Color, night: Color): ColorProvider = ColorProvider(day, night)

/**
 * Returns the width in dp as a bare float; size must not be null.
 */
@JvmName("dpSizeWidth")
fun dpSizeWidth(size: DpSize?): Float = size!!.width.value

/**
 * Returns the height in dp as a bare float; size must not be null.
 */
@JvmName("dpSizeHeight")
fun dpSizeHeight(size: DpSize?): Float = size!!.height.value

/** Glance's TextStyle as its '$default' constructor gives it: the defaulted arguments are null. */
@JvmName("textStyle")
fun textStyle(
    color: ColorProvider, fontSize: TextUnit?, fontWeight: FontWeight?, fontStyle: FontStyle?, textAlign: TextAlign?,
    textDecoration: TextDecoration?, fontFamily: FontFamily?, mask: Int, marker: Any?,
) = TextStyle(color, fontSize, fontWeight, fontStyle, textAlign, textDecoration, fontFamily)
