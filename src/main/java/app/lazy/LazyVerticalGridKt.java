/*
 * Renders an element as a Glance lazy vertical grid, following the same steps as the lazy column.
 * LazyVerticalGrid reads the render state, builds and applies the modifier, picks the column
 * layout with gridColumnsOf and reuses LazyColumnKt.horizontalAlignmentOf. It then passes a
 * remembered populate lambda to ComposeEntries.lazyVerticalGrid. populateLazyVerticalGrid turns
 * the element's content into grid cells drawn by ChartRenderer.render, and rebuildLazyVerticalGrid
 * is registered so the runtime can rerun the grid with the original arguments.
 */
package app.lazy;

import app.chart.ChartRenderer;
import app.render.InputPanel;
import app.render.RenderContextLocals;
import app.render.RenderState;
import app.render.ComposeEntries;
import quavatec.models.QuavatecNode;
import quavatec.models.QuavatecElement;

import androidx.glance.GlanceModifier;

import androidx.glance.appwidget.lazy.GridCells;
import androidx.glance.appwidget.lazy.LazyVerticalGridScope;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import androidx.glance.appwidget.lazy.LazyItemScope;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Stateless static holder; the alignment logic lives in LazyColumnKt, so changing it there changes
 * both the column and the grid.
 */
public abstract class LazyVerticalGridKt {
    /**
     * The flag layout matches LazyColumn: mask 6 of changedFlags for element and mask 48 for
     * modifier. Bit 1 of defaultFlags marks element as defaulted and bit 2 marks modifier as
     * defaulted.
     */
    public static final void LazyVerticalGrid(
            QuavatecElement element,

            GlanceModifier modifier,
            Composer composer,
            int changedFlags,
            int defaultFlags
    ) {
        // The null check runs before the restart group opens, so a null element never leaves an
        // unbalanced group.
        Intrinsics.checkNotNullParameter(element, "element");
        int dirty;
        // The restart group opened here is closed further down by endRestartGroup, on both the
        // skip path and the render path.
        Composer restartComposer = composer.startRestartGroup(-1453382917);
        // A defaulted element gets 6 without any comparison. Otherwise changedInstance runs only
        // when the caller left both bits clear, adding 4 for a new instance and 2 for the same
        // one.
        if ((defaultFlags & 1) != 0) {
            dirty = changedFlags | 6;
        } else {
            dirty = changedFlags;
            if ((changedFlags & 6) == 0) {
                dirty |= restartComposer.changedInstance(element) ? 4 : 2;
            }
        }
        // The modifier gets 48 when defaulted. Otherwise changed compares it by equality and adds
        // 32 or 16.
        if ((defaultFlags & 2) != 0) {
            dirty |= 48;
        } else if ((changedFlags & 48) == 0) {
            dirty |= restartComposer.changed(modifier) ? 32 : 16;
        }
        // Skipping needs dirty & 19 to equal 18: element unchanged (2), modifier unchanged (16)
        // and bit 0 clear. For example, 2|16 skips, while 4|16 gives 16 and renders. A defaulted
        // parameter counts as unchanged because 6 and 48 contain 2 and 16.
        if ((dirty & 19) == 18 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            // A set default bit discards the modifier argument, even a non-null one, in favour of
            // the props-based one.
            GlanceModifier givenModifier = (defaultFlags & 2) != 0 ? null : modifier;
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1453382917, dirty, -1, "quavatec.glance.components.QuavatecLazyVerticalGrid (QuavatecLazyVerticalGrid.kt:18)");
            }
            // The same renderState is used here for styles and colors, and later by the populate
            // lambda for shared elements.
            RenderState renderState = restartComposer.consume(RenderContextLocals.getLocalRenderContext());
            Map<String, Object> props = element.getProps();
            // The props modifier is resolved on every pass whether or not it ends up as the base,
            // which keeps the composer's calls the same on each pass.
            GlanceModifier modifierWithProps = InputPanel.resolveModifier(props, renderState.getSharedStyles(), restartComposer, 0).getModifier();
            GlanceModifier baseModifier = givenModifier == null ? modifierWithProps : givenModifier;
            String label = element.getLabel();
            GlanceModifier appliedModifier = InputPanel.applyModifiers(baseModifier, props, label, renderState.getColors(), element.getType(), element.hashCode(), restartComposer, 0);
            // The grid layout is computed fresh on each pass from the current props; it is not
            // remembered.
            GridCells gridCells = gridColumnsOf(element.getProps());
            // The column's alignment rules are reused unchanged here.
            int horizontalAlignment = LazyColumnKt.horizontalAlignmentOf(element.getProps());
            restartComposer.startReplaceGroup(-1633490746);
            // The content lambda is rebuilt only when the element or the render state changes
            boolean changed = restartComposer.changedInstance(element) | restartComposer.changedInstance(renderState);
            Object remembered = restartComposer.rememberedValue();
            // The first pass always sees the Empty marker, so the populate lambda is created at
            // least once.
            if (changed || remembered == Composer.Companion.getEmpty()) {
                // Building the lambda does not read the content yet; the content is read only when
                // the grid invokes it.
                remembered = (Function1) scope -> populateLazyVerticalGrid(element, renderState, (LazyVerticalGridScope) scope);
                restartComposer.updateRememberedValue(remembered);
            }
            Function1 populate = (Function1) remembered;
            restartComposer.endReplaceGroup();
            // The grid receives the applied modifier, the computed cells and the alignment
            // together.
            ComposeEntries.lazyVerticalGrid(gridCells, appliedModifier, horizontalAlignment, populate, restartComposer, GridCells.$stable, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // No rerun callback is registered when endRestartGroup returns null.
        ScopeUpdateScope recomposeScope = restartComposer.endRestartGroup();
        if (recomposeScope != null) {
            // The original flags are captured rather than dirty, so a rerun recomputes what
            // changed.
            recomposeScope.updateScope((scopeComposer, scopeFlags) -> rebuildLazyVerticalGrid(element, modifier, changedFlags, defaultFlags, scopeComposer, scopeFlags));
        }
    }

    /**
     * Content handling matches the column. An Array adds one cell per child, and a Ref is
     * looked up in renderState's sharedElements. Other non-null content becomes one cell, and null
     * content leaves the grid empty.
     */
    private static final Unit populateLazyVerticalGrid(
            QuavatecElement element,
            RenderState renderState,
            LazyVerticalGridScope lazyScope
    ) {
        Intrinsics.checkNotNullParameter(lazyScope, "$this$LazyVerticalGrid");
        // Array is checked first, then Ref, then any other non-null node.
        QuavatecNode content = element.getContent();
        if (content instanceof QuavatecNode.Array) {
            // One cell is added per child, counted when populate runs, so an empty array yields no
            // cells.
            ComposeEntries.items(
                    lazyScope,
                    ((QuavatecNode.Array) content).getItems().size(),
                    null,
                    ComposableLambdaKt.composableLambdaInstance(
                            -496292830,
                            true,
                            new Function4() {
                                // The grid passes the cell's position, from 0 to size minus 1, as
                                // index.
                                public final void renderItem(
                                        LazyItemScope items,
                                        int index,
                                        Composer comp,
                                        int changedFlags
                                ) {
                                    Intrinsics.checkNotNullParameter(items, "$this$items");
                                    if (ComposerKt.isTraceInProgress()) {
                                        ComposerKt.traceEventStart(
                                                -496292830,
                                                changedFlags,
                                                -1,
                                                "quavatec.glance.components.QuavatecLazyVerticalGrid.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyVerticalGrid.kt:39)"
                                        );
                                    }
                                    // The child at index is looked up each time this cell is
                                    // drawn.
                                    ChartRenderer.render(
                                            ((QuavatecNode.Array) content).getItems().get(index),
                                            comp,
                                            0
                                    );
                                    if (ComposerKt.isTraceInProgress()) {
                                        ComposerKt.traceEventEnd();
                                    }
                                }

                                @Override
                                public Object invoke(Object o1, Object o2, Object o3, Object o4) {
                                    // Unboxes the Number index and flags from the generic call and
                                    // returns Unit for Function4.
                                    renderItem(
                                            (LazyItemScope) o1,
                                            ((Number) o2).intValue(),
                                            (Composer) o3,
                                            ((Number) o4).intValue()
                                    );
                                    return Unit.INSTANCE;
                                }
                            }
                    ),
                    2,
                    null
            );
        } else if (content instanceof QuavatecNode.Ref) {
            // Without a sharedElements list, the lookup is skipped and resolved stays null.
            List<QuavatecNode> list = renderState.getSharedElements();
            // getOrNull gives null for an out-of-range ref. For example, with two shared elements,
            // refs 2 and -1 both give null.
            QuavatecNode resolved = list != null
                    ? CollectionsKt.getOrNull(
                    list,
                    ((QuavatecNode.Ref) content).getRef()
            )
                    : null;
            // Only a referenced Array expands into cells. Any other result, including null, is
            // rendered as a single cell.
            if (resolved instanceof QuavatecNode.Array) {
                // A referenced Array is expanded cell by cell, just like direct Array content.
                ComposeEntries.items(
                        lazyScope,
                        ((QuavatecNode.Array) resolved).getItems().size(),
                        null,
                        ComposableLambdaKt.composableLambdaInstance(
                                2048848414,
                                true,
                                new Function4() {
                                    public final void renderItem(
                                            LazyItemScope items,
                                            int index,
                                            Composer comp,
                                            int changedFlags
                                    ) {
                                        Intrinsics.checkNotNullParameter(items, "$this$items");
                                        if (ComposerKt.isTraceInProgress()) {
                                            ComposerKt.traceEventStart(
                                                    2048848414,
                                                    changedFlags,
                                                    -1,
                                                    "quavatec.glance.components.QuavatecLazyVerticalGrid.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyVerticalGrid.kt:47)"
                                            );
                                        }
                                        ChartRenderer.render(
                                                ((QuavatecNode.Array) resolved).getItems().get(index),
                                                comp,
                                                0
                                        );
                                        if (ComposerKt.isTraceInProgress()) {
                                            ComposerKt.traceEventEnd();
                                        }
                                    }

                                    @Override
                                    public Object invoke(Object o1, Object o2, Object o3, Object o4) {
                                        renderItem(
                                                (LazyItemScope) o1,
                                                ((Number) o2).intValue(),
                                                (Composer) o3,
                                                ((Number) o4).intValue()
                                        );
                                        return Unit.INSTANCE;
                                    }
                                }
                        ),
                        2,
                        null
                );
            } else {
                // Any referenced node that is not an Array, or a null lookup result, produces
                // exactly one cell.
                ComposeEntries.item(
                        lazyScope,
                        0L,
                        ComposableLambdaKt.composableLambdaInstance(
                                -220478144,
                                true,
                                new Function3() {
                                    public final void renderSingleItem(
                                            LazyItemScope item,
                                            Composer comp,
                                            int changedFlags
                                    ) {
                                        Intrinsics.checkNotNullParameter(item, "$this$item");
                                        if (ComposerKt.isTraceInProgress()) {
                                            ComposerKt.traceEventStart(
                                                    -220478144,
                                                    changedFlags,
                                                    -1,
                                                    "quavatec.glance.components.QuavatecLazyVerticalGrid.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyVerticalGrid.kt:50)"
                                            );
                                        }
                                        // resolved may be null here and is passed to
                                        // ChartRenderer.render as it is.
                                        ChartRenderer.render(resolved, comp, 0);
                                        if (ComposerKt.isTraceInProgress()) {
                                            ComposerKt.traceEventEnd();
                                        }
                                    }

                                    @Override
                                    public Object invoke(Object o1, Object o2, Object o3) {
                                        renderSingleItem(
                                                (LazyItemScope) o1,
                                                (Composer) o2,
                                                ((Number) o3).intValue()
                                        );
                                        return Unit.INSTANCE;
                                    }
                                }
                        ),
                        1,
                        null
                );
            }
        } else if (content != null) {
            // Plain non-null content that is neither an Array nor a Ref becomes one cell that
            // draws it.
            ComposeEntries.item(
                    lazyScope,
                    0L,
                    ComposableLambdaKt.composableLambdaInstance(
                            914498116,
                            true,
                            new Function3() {
                                public final void renderSingleItem(
                                        LazyItemScope item,
                                        Composer comp,
                                        int changedFlags
                                ) {
                                    Intrinsics.checkNotNullParameter(item, "$this$item");
                                    if (ComposerKt.isTraceInProgress()) {
                                        ComposerKt.traceEventStart(
                                                914498116,
                                                changedFlags,
                                                -1,
                                                "quavatec.glance.components.QuavatecLazyVerticalGrid.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyVerticalGrid.kt:57)"
                                        );
                                    }
                                    ChartRenderer.render(content, comp, 0);
                                    if (ComposerKt.isTraceInProgress()) {
                                        ComposerKt.traceEventEnd();
                                    }
                                }

                                @Override
                                public Object invoke(Object o1, Object o2, Object o3) {
                                    renderSingleItem(
                                            (LazyItemScope) o1,
                                            (Composer) o2,
                                            ((Number) o3).intValue()
                                    );
                                    return Unit.INSTANCE;
                                }
                            }
                    ),
                    1,
                    null
            );
        }
        // Returning Unit makes this method fit the populate Function1.
        return Unit.INSTANCE;
    }

    /**
     * Reads "columns" from props. A Number is truncated by intValue before use, so 2.9 gives 2 and
     * -1.5 gives -1. A String goes through the "a:" rule below. Any other type, a missing key or a
     * null map gives new GridCells.Fixed(2).
     */
    private static final GridCells gridColumnsOf(Map<String, ? extends Object> elementProps) {
        // A null map behaves the same as a missing key and ends in two fixed columns.
        Object raw = elementProps != null
                ? elementProps.get("columns")
                : null;
        // Results below 1 are raised to 1. For example, 0 gives 1, -1.5 truncates to -1 and then
        // becomes 1, and 3.7 gives 3.
        if (raw instanceof Number) {
            return new GridCells.Fixed(
                    RangesKt.coerceAtLeast(
                            ((Number) raw).intValue(),
                            1
                    )
            );
        }
        // The prefix test is case-sensitive, so "A:120" gives two fixed columns. Examples: "a:120"
        // gives adaptive cells of at least 120 dp, "a:" and "a:x" fail toIntOrNull and give two
        // fixed columns, and "3" without the prefix also gives two fixed columns.
        if (raw instanceof String) {
            // "a:<n>" selects adaptive cells of at least n; any other string falls back to two fixed columns
            Integer adaptiveMinSize = StringsKt.startsWith((String) raw, "a:", false)
                    ? StringsKt.toIntOrNull(
                    StringsKt.substringAfter((String) raw, "a:", (String) raw)
            )
                    : null;
            // A parsed size below 1 is raised to 1, so "a:0" and "a:-5" both give adaptive cells
            // of at least 1 dp.
            return adaptiveMinSize != null
                    ? ComposeEntries.adaptiveCells(
                    ComposeEntries.dp(
                            RangesKt.coerceAtLeast((int) adaptiveMinSize, 1)
                    ),
                    null
            )
                    : new GridCells.Fixed(2);
        }
        // This is the fallback for a Boolean, a list or any other value that is neither a Number
        // nor a String.
        return new GridCells.Fixed(2);
    }

    /**
     * The trailing int from the callback is ignored. changedFlags is forwarded with bit 0 set, and
     * defaultFlags is kept, so defaulted parameters remain defaulted.
     */
    private static final Unit rebuildLazyVerticalGrid(
            QuavatecElement quavatecElement,
            GlanceModifier modifier,
            int changedFlags,
            int defaultFlags,
            Composer composer,
            int scopeFlags
    ) {
        // The same element and modifier are passed again with the callback's composer, so the
        // rerun opens its own restart group and registers a new callback.
        LazyVerticalGrid(quavatecElement, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1), defaultFlags);
        return Unit.INSTANCE;
    }
}
