package app.lazy;

import app.chart.ChartRenderer;
import app.render.InputPanel;
import app.render.RenderContextLocals;
import app.render.RenderState;
import app.render.ComposeEntries;
import quavatec.models.QuavatecNode;
import quavatec.models.QuavatecElement;

import androidx.glance.GlanceModifier;

import androidx.glance.appwidget.lazy.LazyItemScope;
import androidx.glance.appwidget.lazy.LazyListScope;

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
 * Composable entry point for a lazily filled column of an element's content, plus the alignment
 * lookup that the grid also uses.
 */
public abstract class LazyColumnKt {
    /**
     * Two bits of i per parameter record how each argument compared with the previous pass: mask 6
     * for element and mask 48 for modifier. Bit 1 of i2 marks element as defaulted and bit 2 marks
     * modifier as defaulted.
     */
    public static final void LazyColumn(
            QuavatecElement element,

            GlanceModifier modifier,
            Composer composer,
            int i,
            int i2
    ) {
        Intrinsics.checkNotNullParameter(element, "element");
        int i3;
        Composer composerStartRestartGroup = composer.startRestartGroup(429035579);
        // A defaulted element is recorded as settled (6), so it is never handed to the composer
        // for comparison.
        if ((i2 & 1) != 0) {
            i3 = i | 6;
        } else {
            i3 = i;
            // Only when the caller left the element bits at zero is the element passed to the
            // composer, which yields 4 or 2.
            if ((i & 6) == 0) {
                i3 |= composerStartRestartGroup.changedInstance(element) ? 4 : 2;
            }
        }
        GlanceModifier modifier2 = modifier;
        // The same scheme applies to modifier, at mask 48, with 32 or 16.
        if ((i2 & 2) != 0) {
            i3 |= 48;
        } else if ((i & 48) == 0) {
            i3 |= composerStartRestartGroup.changed(modifier2) ? 32 : 16;
        }
        // 19 keeps bit 0 plus the low bit of each pair. Only element at 2 and modifier at 16 with
        // bit 0 clear gives 2 | 16 = 18. Any 4, 32 or set bit 0 forces the full branch.
        if ((i3 & 19) == 18 && composerStartRestartGroup.getSkipping()) {
            composerStartRestartGroup.skipToGroupEnd();
        } else {
            // A defaulted modifier is discarded even if its slot holds a value, so the
            // props-derived modifier takes its place.
            GlanceModifier modifier3 = (i2 & 2) != 0 ? null : modifier2;
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(429035579, i3, -1, "quavatec.glance.components.QuavatecLazyColumn (QuavatecLazyColumn.kt:17)");
            }
            RenderState renderState = (RenderState) composerStartRestartGroup.consume(RenderContextLocals.getLocalRenderContext());
            Map<String, Object> props = element.getProps();
            GlanceModifier modifierWithProps = InputPanel.resolveModifier(props, renderState.getTheme(), composerStartRestartGroup, 0).getModifier();
            // A caller-supplied modifier replaces the props-derived one entirely; the two are
            // never combined.
            GlanceModifier modifier4 = modifier3 == null ? modifierWithProps : modifier3;
            Map<String, Object> props2 = element.getProps();
            String label = element.getLabel();
            String type2 = null;
            GlanceModifier modifierApplyModifiers = InputPanel.applyModifiers(modifier4, props2, label, renderState.getColors(), element.getType(), element.hashCode(), composerStartRestartGroup, 0);
            int horizontalAlignmentOf = horizontalAlignmentOf(element.getProps());
            composerStartRestartGroup.startReplaceGroup(-1633490746);
            // The content lambda is rebuilt only when the element or the render state changes
            boolean changed = composerStartRestartGroup.changedInstance(element) | composerStartRestartGroup.changedInstance(renderState);
            Object objRememberedValue = composerStartRestartGroup.rememberedValue();
            // The slot is also refilled on the first pass, when it still holds the empty marker,
            // so the cast on the next line never sees that marker.
            if (changed || objRememberedValue == Composer.Companion.getEmpty()) {
                // The lambda captures both element and renderState. Reusing an old one would draw
                // stale children, which is why both are keys.
                objRememberedValue = (Function1) scope -> populateLazyColumn(element, renderState, (LazyListScope) scope);
                composerStartRestartGroup.updateRememberedValue(objRememberedValue);
            }
            Function1 function1 = (Function1) objRememberedValue;
            composerStartRestartGroup.endReplaceGroup();
            ComposeEntries.lazyColumn(modifierApplyModifiers, horizontalAlignmentOf, function1, composerStartRestartGroup, 0, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // The callback is registered after the group ends, so a later re-run re-enters LazyColumn
        // with the same element, modifier and flags.
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composerStartRestartGroup.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.updateScope((composer2, i4) -> rebuildLazyColumn(element, modifier, i, i2, (Composer) composer2, (Integer) i4));
        }
    }

    /**
     * A ChildList adds one item per child. A ChildRef is looked up in renderState's children. Any
     * other non-null content becomes one item, and null content adds nothing, leaving the column
     * empty.
     */
    private static final Unit populateLazyColumn(
            QuavatecElement element,
            RenderState renderState,
            LazyListScope $this$LazyColumn
    ) {
        Intrinsics.checkNotNullParameter($this$LazyColumn, "$this$LazyColumn");
        QuavatecNode content = element.getContent();
        if (content instanceof QuavatecNode.Array) {
            // The item count is read once here, and renderItem indexes the same list. If that list
            // shrinks afterwards, get(index) throws IndexOutOfBoundsException. An empty list adds
            // zero items.
            ComposeEntries.items(
                    $this$LazyColumn,
                    ((QuavatecNode.Array) content).getItems().size(),
                    null,
                    ComposableLambdaKt.composableLambdaInstance(
                            -172351669,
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
                                                -172351669,
                                                changedFlags,
                                                -1,
                                                "quavatec.glance.components.QuavatecLazyColumn.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyColumn.kt:37)"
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

                                // The boxed arguments are unwrapped here. o2 and o4 must be
                                // Numbers, or the cast throws ClassCastException.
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
            // Only a referenced ChildList expands into several items. Any other result, null
            // included, becomes a single item.
            if (resolved instanceof QuavatecNode.Array) {
                ComposeEntries.items(
                        $this$LazyColumn,
                        ((QuavatecNode.Array) resolved).getItems().size(),
                        null,
                        ComposableLambdaKt.composableLambdaInstance(
                                1881892935,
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
                                                    1881892935,
                                                    changedFlags,
                                                    -1,
                                                    "quavatec.glance.components.QuavatecLazyColumn.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyColumn.kt:45)"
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
                // This single item renders whatever the lookup produced, which may be null.
                ComposeEntries.item(
                        $this$LazyColumn,
                        0L,
                        ComposableLambdaKt.composableLambdaInstance(
                                -286203415,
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
                                                    -286203415,
                                                    changedFlags,
                                                    -1,
                                                    "quavatec.glance.components.QuavatecLazyColumn.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyColumn.kt:48)"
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
                    $this$LazyColumn,
                    0L,
                    ComposableLambdaKt.composableLambdaInstance(
                            -826311699,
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
                                                -826311699,
                                                changedFlags,
                                                -1,
                                                "quavatec.glance.components.QuavatecLazyColumn.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyColumn.kt:55)"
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
     * Reads "horizontalAlignment" from props. Only "start", "end" and "center-horizontally" are
     * recognised, and matching is case-sensitive, so "End" falls through. A missing key, a
     * non-String value or a null map also gives the same result as "start".
     */
    public static final int horizontalAlignmentOf(Map<String, ? extends Object> $this$horizontalAlignmentOf) {
        Object raw = $this$horizontalAlignmentOf != null
                ? $this$horizontalAlignmentOf.get("horizontalAlignment")
                : null;
        String value = raw instanceof String ? (String) raw : null;
        if (value != null) {
            // Every hash branch is confirmed with equals on the same literal, so another string
            // with a colliding hash still reaches the default.
            int iHashCode = value.hashCode();
            if (iHashCode != 100571) {
                if (iHashCode != 109757538) {
                    if (iHashCode == 1718086441 && value.equals("center-horizontally")) {
                        return ComposeEntries.horizontalCenter();
                    }
                } else if (value.equals("start")) {
                    return ComposeEntries.horizontalStart();
                }
            } else if (value.equals("end")) {
                return ComposeEntries.horizontalEnd();
            }
        }
        return ComposeEntries.horizontalStart();
    }

    /**
     * The trailing int from the callback is not forwarded. i is passed on with bit 0 set, and i2
     * is unchanged, so parameters that were defaulted stay defaulted.
     */
    private static final Unit rebuildLazyColumn(
            QuavatecElement quavatecElement,
            GlanceModifier modifier,
            int i,
            int i2,
            Composer composer,
            int i3
    ) {
        LazyColumn(quavatecElement, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1), i2);
        return Unit.INSTANCE;
    }
}
