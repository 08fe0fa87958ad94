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
 * Composable entry point for a lazily filled vertical grid of an element's content. It shares the
 * alignment lookup with LazyColumnKt.
 */
public abstract class LazyVerticalGridKt {
    /**
     * The flag layout matches LazyColumn: mask 6 of i for element and mask 48 for modifier. Bit 1
     * of i2 marks element as defaulted and bit 2 marks modifier as defaulted.
     */
    public static final void LazyVerticalGrid(
            QuavatecElement element,

            GlanceModifier modifier,
            Composer composer,
            int i,
            int i2
    ) {
        Intrinsics.checkNotNullParameter(element, "element");
        int i3;
        Composer composerStartRestartGroup = composer.startRestartGroup(-1453382917);
        // A defaulted element is recorded as settled (6), so it is never handed to the composer
        // for comparison.
        if ((i2 & 1) != 0) {
            i3 = i | 6;
        } else {
            i3 = i;
            if ((i & 6) == 0) {
                i3 |= composerStartRestartGroup.changedInstance(element) ? 4 : 2;
            }
        }
        GlanceModifier modifier2 = modifier;
        // The same scheme applies to modifier at mask 48, using 32 or 16 when it is compared.
        if ((i2 & 2) != 0) {
            i3 |= 48;
        } else if ((i & 48) == 0) {
            i3 |= composerStartRestartGroup.changed(modifier2) ? 32 : 16;
        }
        // The value 18 needs element at 2, modifier at 16 and bit 0 clear. Anything else renders
        // in full.
        if ((i3 & 19) == 18 && composerStartRestartGroup.getSkipping()) {
            composerStartRestartGroup.skipToGroupEnd();
        } else {
            // A defaulted modifier is dropped here, so the props-derived modifier is used even if
            // a value was passed.
            GlanceModifier modifier3 = (i2 & 2) != 0 ? null : modifier2;
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1453382917, i3, -1, "quavatec.glance.components.QuavatecLazyVerticalGrid (QuavatecLazyVerticalGrid.kt:18)");
            }
            RenderState renderState = (RenderState) composerStartRestartGroup.consume(RenderContextLocals.getLocalRenderContext());
            Map<String, Object> props = element.getProps();
            GlanceModifier modifierWithProps = InputPanel.resolveModifier(props, renderState.getTheme(), composerStartRestartGroup, 0).getModifier();
            // A caller-supplied modifier replaces the props-derived one and is not merged with it.
            GlanceModifier modifier4 = modifier3 == null ? modifierWithProps : modifier3;
            Map<String, Object> props2 = element.getProps();
            String label = element.getLabel();
            GlanceModifier modifierApplyModifiers = InputPanel.applyModifiers(modifier4, props2, label, renderState.getColors(), element.getType(), element.hashCode(), composerStartRestartGroup, 0);
            // The column spec and the alignment are read from props on every pass, outside the
            // remembered lambda. A props change therefore reaches them even when the lambda is
            // reused.
            GridCells gridCellsGridColumnsOf = gridColumnsOf(element.getProps());
            int horizontalAlignmentOf = LazyColumnKt.horizontalAlignmentOf(element.getProps());
            composerStartRestartGroup.startReplaceGroup(-1633490746);
            // The content lambda is rebuilt only when the element or the render state changes
            boolean changed = composerStartRestartGroup.changedInstance(element) | composerStartRestartGroup.changedInstance(renderState);
            Object objRememberedValue = composerStartRestartGroup.rememberedValue();
            // The slot is also refilled when it still holds the empty marker, which keeps the cast
            // below from seeing that marker.
            if (changed || objRememberedValue == Composer.Companion.getEmpty()) {
                // The lambda captures element and renderState, so reusing it after either changes
                // would lay out stale children.
                objRememberedValue = (Function1) scope -> populateLazyVerticalGrid(element, renderState, (LazyVerticalGridScope) scope);
                composerStartRestartGroup.updateRememberedValue(objRememberedValue);
            }
            Function1 function1 = (Function1) objRememberedValue;
            composerStartRestartGroup.endReplaceGroup();
            ComposeEntries.lazyVerticalGrid(gridCellsGridColumnsOf, modifierApplyModifiers, horizontalAlignmentOf, function1, composerStartRestartGroup, GridCells.$stable, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // Registered after the group ends so that a later re-run calls LazyVerticalGrid again with
        // the same arguments.
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composerStartRestartGroup.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.updateScope((composer2, i4) -> rebuildLazyVerticalGrid(element, modifier, i, i2, (Composer) composer2, (Integer) i4));
        }
    }

    /**
     * Content handling matches the column. A ChildList adds one cell per child, and a ChildRef is
     * looked up in renderState's children. Other non-null content becomes one cell, and null
     * content leaves the grid empty.
     */
    private static final Unit populateLazyVerticalGrid(
            QuavatecElement element,
            RenderState renderState,
            LazyVerticalGridScope $this$LazyVerticalGrid
    ) {
        Intrinsics.checkNotNullParameter($this$LazyVerticalGrid, "$this$LazyVerticalGrid");
        QuavatecNode content = element.getContent();
        if (content instanceof QuavatecNode.Array) {
            // The cell count is fixed here, while renderItem indexes the same list. A list that
            // shrinks later makes get(index) throw IndexOutOfBoundsException.
            ComposeEntries.items(
                    $this$LazyVerticalGrid,
                    ((QuavatecNode.Array) content).getItems().size(),
                    null,
                    ComposableLambdaKt.composableLambdaInstance(
                            -496292830,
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
                                                -496292830,
                                                changedFlags,
                                                -1,
                                                "quavatec.glance.components.QuavatecLazyVerticalGrid.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyVerticalGrid.kt:39)"
                                        );
                                    }
                                    ChartRenderer.render(
                                            (QuavatecNode) ((QuavatecNode.Array) content).getItems().get(index),
                                            comp,
                                            0
                                    );
                                    if (ComposerKt.isTraceInProgress()) {
                                        ComposerKt.traceEventEnd();
                                    }
                                }

                                // o2 and o4 must be Numbers, or the unboxing cast throws
                                // ClassCastException.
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
        } else if (content instanceof QuavatecNode.Ref) {
            // Without a children list, the lookup is skipped and resolved stays null.
            List list = renderState.getChildren();
            QuavatecNode resolved = list != null
                    ? (QuavatecNode) CollectionsKt.getOrNull(
                    list,
                    ((QuavatecNode.Ref) content).getRef()
            )
                    : null;
            // Only a referenced ChildList expands into cells. Any other result, including null, is
            // rendered as a single cell.
            if (resolved instanceof QuavatecNode.Array) {
                ComposeEntries.items(
                        $this$LazyVerticalGrid,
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
                                                (QuavatecNode) ((QuavatecNode.Array) resolved).getItems().get(index),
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
                // This cell renders the lookup result as is, which may be null.
                ComposeEntries.item(
                        $this$LazyVerticalGrid,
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
            ComposeEntries.item(
                    $this$LazyVerticalGrid,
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
        return Unit.INSTANCE;
    }

    /**
     * Reads "columns" from props. A Number is truncated by intValue before use, so 2.9 gives 2 and
     * -1.5 gives -1. A String goes through the "a:" rule below. Any other type, a missing key or a
     * null map gives new GridCells.Fixed(2).
     */
    private static final GridCells gridColumnsOf(Map<String, ? extends Object> $this$gridColumnsOf) {
        Object raw = $this$gridColumnsOf != null
                ? $this$gridColumnsOf.get("columns")
                : null;
        if (raw instanceof Number) {
            return new GridCells.Fixed(
                    RangesKt.coerceAtLeast(
                            ((Number) raw).intValue(),
                            1
                    )
            );
        }
        // A string without the prefix, or one whose remainder yields null, gives the same result
        // as a missing key.
        if (raw instanceof String) {
            // "a:<n>" selects adaptive cells of at least n; any other string falls back to two fixed columns
            Integer raw3 = StringsKt.startsWith((String) raw, "a:", false)
                    ? StringsKt.toIntOrNull(
                    StringsKt.substringAfter((String) raw, "a:", (String) raw)
            )
                    : null;
            return raw3 != null
                    ? ComposeEntries.adaptiveCells(
                    ComposeEntries.dp(
                            RangesKt.coerceAtLeast((int) raw3, 1)
                    ),
                    null
            )
                    : new GridCells.Fixed(2);
        }
        return new GridCells.Fixed(2);
    }

    /**
     * The trailing int from the callback is ignored. i is forwarded with bit 0 set, and i2 is
     * kept, so defaulted parameters remain defaulted.
     */
    private static final Unit rebuildLazyVerticalGrid(
            QuavatecElement quavatecElement,
            GlanceModifier modifier,
            int i,
            int i2,
            Composer composer,
            int i3
    ) {
        LazyVerticalGrid(quavatecElement, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1), i2);
        return Unit.INSTANCE;
    }
}
