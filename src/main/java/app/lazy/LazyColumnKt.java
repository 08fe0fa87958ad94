/*
 * Renders an element as a Glance lazy column during composition. LazyColumn reads the render state
 * from the composition local, builds the modifier from the element's props and shared styles, and
 * picks the alignment with horizontalAlignmentOf. It then hands a remembered populate lambda to
 * ComposeEntries.lazyColumn. That lambda calls populateLazyColumn, which turns the element's
 * content into lazy items that each draw one node through ChartRenderer.render. After the restart
 * group closes, rebuildLazyColumn is registered as the callback that reruns LazyColumn with the
 * same element, modifier and flags.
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
 * Holds only static functions and no fields, so nothing is shared between calls except what the
 * composer and the render state carry.
 */
public abstract class LazyColumnKt {
    /**
     * Two bits of changedFlags per parameter record how each argument compared with the previous
     * pass: mask 6 for element and mask 48 for modifier. Bit 1 of defaultFlags marks element as
     * defaulted and bit 2 marks modifier as defaulted.
     */
    public static final void LazyColumn(
            QuavatecElement element,

            GlanceModifier modifier,
            Composer composer,
            int changedFlags,
            int defaultFlags
    ) {
        // A null element throws here, before startRestartGroup, so a failed call never leaves a
        // group open in the composer.
        Intrinsics.checkNotNullParameter(element, "element");
        int dirty;
        // Every path that gets past the null check reaches endRestartGroup, both the skip path and
        // the render path, so the group is always balanced.
        Composer restartComposer = composer.startRestartGroup(429035579);
        // A defaulted element gets both state bits, 6, and is never compared. Otherwise it is
        // compared only when the caller left those bits clear, adding 4 for a different instance
        // or 2 for the same one.
        if ((defaultFlags & 1) != 0) {
            dirty = changedFlags | 6;
        } else {
            dirty = changedFlags;
            if ((changedFlags & 6) == 0) {
                dirty |= restartComposer.changedInstance(element) ? 4 : 2;
            }
        }
        // The modifier follows the same scheme one field higher: 48 when defaulted, otherwise 32
        // or 16. It uses changed, an equality test, where the element uses changedInstance, an
        // identity test.
        if ((defaultFlags & 2) != 0) {
            dirty |= 48;
        } else if ((changedFlags & 48) == 0) {
            dirty |= restartComposer.changed(modifier) ? 32 : 16;
        }
        // Mask 19 keeps bit 0, bit 1 (value 2) and bit 4 (value 16). For example, an unchanged
        // element (2) with an unchanged modifier (16) and bit 0 clear gives 18, and the body can
        // be skipped. A changed element (4) gives 16, and any set bit 0 gives an odd result, so in
        // both cases the body runs. A defaulted parameter contributes 6 or 48, which include 2 or
        // 16, so it counts as unchanged.
        if ((dirty & 19) == 18 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            // When bit 2 of defaultFlags is set, the modifier argument is ignored even if it is
            // non-null, and the props-based modifier is used instead.
            GlanceModifier givenModifier = (defaultFlags & 2) != 0 ? null : modifier;
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(429035579, dirty, -1, "quavatec.glance.components.QuavatecLazyColumn (QuavatecLazyColumn.kt:17)");
            }
            // renderState supplies the shared styles, colors and shared elements used both here
            // and later inside the populate lambda.
            RenderState renderState = restartComposer.consume(RenderContextLocals.getLocalRenderContext());
            Map<String, Object> props = element.getProps();
            // resolveModifier runs on every pass, even when a given modifier replaces its result
            // on the next line, so the composer sees the same calls either way.
            GlanceModifier modifierWithProps = InputPanel.resolveModifier(props, renderState.getSharedStyles(), restartComposer, 0).getModifier();
            GlanceModifier baseModifier = givenModifier == null ? modifierWithProps : givenModifier;
            String label = element.getLabel();
            // The element's props, label, colors, type and hashCode are layered onto whichever
            // base modifier was chosen, so a caller's modifier still receives them.
            GlanceModifier appliedModifier = InputPanel.applyModifiers(baseModifier, props, label, renderState.getColors(), element.getType(), element.hashCode(), restartComposer, 0);
            // Unknown or missing alignment values fall back to start.
            int horizontalAlignment = horizontalAlignmentOf(element.getProps());
            restartComposer.startReplaceGroup(-1633490746);
            // The content lambda is rebuilt only when the element or the render state changes
            boolean changed = restartComposer.changedInstance(element) | restartComposer.changedInstance(renderState);
            Object remembered = restartComposer.rememberedValue();
            // rememberedValue returns the Empty marker when nothing has been stored yet, so the
            // first pass always creates the lambda.
            if (changed || remembered == Composer.Companion.getEmpty()) {
                // The lambda only captures element and renderState; populateLazyColumn runs later,
                // when the lazy list asks for its contents.
                remembered = (Function1) scope -> populateLazyColumn(element, renderState, (LazyListScope) scope);
                restartComposer.updateRememberedValue(remembered);
            }
            Function1 populate = (Function1) remembered;
            restartComposer.endReplaceGroup();
            // The column gets the fully applied modifier, not baseModifier.
            ComposeEntries.lazyColumn(appliedModifier, horizontalAlignment, populate, restartComposer, 0, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // endRestartGroup yields null when the runtime has no way to restart this group, and in
        // that case no rerun callback is registered.
        ScopeUpdateScope recomposeScope = restartComposer.endRestartGroup();
        if (recomposeScope != null) {
            // The callback captures the caller's original changedFlags and defaultFlags rather
            // than dirty, so a rerun compares its arguments afresh.
            recomposeScope.updateScope((scopeComposer, scopeFlags) -> rebuildLazyColumn(element, modifier, changedFlags, defaultFlags, scopeComposer, scopeFlags));
        }
    }

    /**
     * An Array adds one item per child. A Ref is looked up in renderState's sharedElements. Any
     * other non-null content becomes one item, and null content adds nothing, leaving the column
     * empty.
     */
    private static final Unit populateLazyColumn(
            QuavatecElement element,
            RenderState renderState,
            LazyListScope lazyScope
    ) {
        Intrinsics.checkNotNullParameter(lazyScope, "$this$LazyColumn");
        // Content is read once per populate call. Array is tested before Ref, and an element whose
        // content is null falls through every branch.
        QuavatecNode content = element.getContent();
        if (content instanceof QuavatecNode.Array) {
            // The item count is the array's size when populate runs, so an empty array adds no
            // items. The key argument is null.
            ComposeEntries.items(
                    lazyScope,
                    ((QuavatecNode.Array) content).getItems().size(),
                    null,
                    ComposableLambdaKt.composableLambdaInstance(
                            -172351669,
                            true,
                            new Function4() {
                                // index ranges from 0 to size minus 1 and selects which child this
                                // item draws.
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
                                    // The child is fetched from the array when the item is drawn,
                                    // not when populate builds the list.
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
                                    // Unboxes the Number index and flags from the generic call,
                                    // then returns Unit to satisfy Function4.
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
            // getOrNull returns null for any ref outside the list's bounds. For example, ref 5
            // with three shared elements gives null, and so does ref -1.
            QuavatecNode resolved = list != null
                    ? CollectionsKt.getOrNull(
                    list,
                    ((QuavatecNode.Ref) content).getRef()
            )
                    : null;
            // Only a referenced Array expands into several items. Any other result, null
            // included, becomes a single item.
            if (resolved instanceof QuavatecNode.Array) {
                // Mirrors the direct Array branch, but the children come from the referenced node.
                ComposeEntries.items(
                        lazyScope,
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
                // This fallback draws resolved as it stands, which covers both a non-array node
                // and null.
                ComposeEntries.item(
                        lazyScope,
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
                                        // resolved is passed even when it is null; what happens
                                        // then is up to ChartRenderer.render.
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
            // Content that is neither an Array nor a Ref is drawn as a single item.
            ComposeEntries.item(
                    lazyScope,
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
        // Returning Unit lets this method serve as the body of the populate Function1.
        return Unit.INSTANCE;
    }

    /**
     * Accepts only the exact, case-sensitive strings start, end and center-horizontally. A null
     * map, a missing key, a non-String value or any other text gives start, so "End" or "center"
     * also give start.
     */
    public static final int horizontalAlignmentOf(Map<String, ? extends Object> elementProps) {
        Object raw = elementProps != null
                ? elementProps.get("horizontalAlignment")
                : null;
        String value = raw instanceof String ? (String) raw : null;
        if (value != null) {
            // Each branch matches on the hash first and then confirms with equals, so a different
            // string with the same hash still falls through to start.
            int valueHash = value.hashCode();
            if (valueHash != 100571) {
                if (valueHash != 109757538) {
                    if (valueHash == 1718086441 && value.equals("center-horizontally")) {
                        return ComposeEntries.horizontalCenter();
                    }
                } else if (value.equals("start")) {
                    return ComposeEntries.horizontalStart();
                }
            } else if (value.equals("end")) {
                return ComposeEntries.horizontalEnd();
            }
        }
        // This is reached by every input that none of the three exact matches accepted.
        return ComposeEntries.horizontalStart();
    }

    /**
     * The trailing int from the callback is not forwarded. changedFlags is passed on with bit 0 set,
     * and defaultFlags is unchanged, so parameters that were defaulted stay defaulted.
     */
    private static final Unit rebuildLazyColumn(
            QuavatecElement quavatecElement,
            GlanceModifier modifier,
            int changedFlags,
            int defaultFlags,
            Composer composer,
            int scopeFlags
    ) {
        // The same element and modifier captured by the first call are passed again with the
        // callback's composer, so the rerun opens a fresh restart group and registers its own
        // callback.
        LazyColumn(quavatecElement, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1), defaultFlags);
        return Unit.INSTANCE;
    }
}
