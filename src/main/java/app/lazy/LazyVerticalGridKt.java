package app.lazy;

import app.chart.ChartRenderer;
import app.render.InputPanel;
import app.render.RenderContextLocals;
import app.render.RenderState;
import quavatec.models.ElementContent;
import quavatec.models.QuavatecElement;

import O3.z_2;

import T3.D_2;
import T3.G_2;
import T3.g_2;
import T3.h_2;

import L1.m_2;

import z1.G1_2;
import z1.d2_2;
import z1.r_2;

import ji.M_2;

import ki.u_2;

import yi.o_2;
import yi.p_2;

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

            z_2 modifier,
            r_2 composer,
            int i,
            int i2
    ) {
        zi.s_2.h(element, "element");
        int i3;
        r_2 composerStartRestartGroup = composer.g(-1453382917);
        // A defaulted element is recorded as settled (6), so it is never handed to the composer
        // for comparison.
        if ((i2 & 1) != 0) {
            i3 = i | 6;
        } else {
            i3 = i;
            if ((i & 6) == 0) {
                i3 |= composerStartRestartGroup.F(element) ? 4 : 2;
            }
        }
        z_2 modifier2 = modifier;
        // The same scheme applies to modifier at mask 48, using 32 or 16 when it is compared.
        if ((i2 & 2) != 0) {
            i3 |= 48;
        } else if ((i & 48) == 0) {
            i3 |= composerStartRestartGroup.U(modifier2) ? 32 : 16;
        }
        // The value 18 needs element at 2, modifier at 16 and bit 0 clear. Anything else renders
        // in full.
        if ((i3 & 19) == 18 && composerStartRestartGroup.h()) {
            composerStartRestartGroup.N();
        } else {
            // A defaulted modifier is dropped here, so the props-derived modifier is used even if
            // a value was passed.
            z_2 modifier3 = (i2 & 2) != 0 ? null : modifier2;
            if (z1.t_2.k()) {
                z1.t_2.o(-1453382917, i3, -1, "quavatec.glance.components.QuavatecLazyVerticalGrid (QuavatecLazyVerticalGrid.kt:18)");
            }
            RenderState renderState = (RenderState) composerStartRestartGroup.L(RenderContextLocals.getLocalRenderContext());
            Map<String, Object> props = element.getProps();
            z_2 modifierWithProps = InputPanel.resolveModifier(props, renderState.getTheme(), composerStartRestartGroup, 0).getModifier();
            // A caller-supplied modifier replaces the props-derived one and is not merged with it.
            z_2 modifier4 = modifier3 == null ? modifierWithProps : modifier3;
            Map<String, Object> props2 = element.getProps();
            String label = element.getLabel();
            z_2 modifierApplyModifiers = InputPanel.applyModifiers(modifier4, props2, label, renderState.getColors(), element.getType(), element.hashCode(), composerStartRestartGroup, 0);
            // The column spec and the alignment are read from props on every pass, outside the
            // remembered lambda. A props change therefore reaches them even when the lambda is
            // reused.
            g_2 gridCellsGridColumnsOf = gridColumnsOf(element.getProps());
            int horizontalAlignmentOf = LazyColumnKt.horizontalAlignmentOf(element.getProps());
            composerStartRestartGroup.V(-1633490746);
            // The content lambda is rebuilt only when the element or the render state changes
            boolean changed = composerStartRestartGroup.F(element) | composerStartRestartGroup.F(renderState);
            Object objRememberedValue = composerStartRestartGroup.D();
            // The slot is also refilled when it still holds the empty marker, which keeps the cast
            // below from seeing that marker.
            if (changed || objRememberedValue == r_2.a.a()) {
                // The lambda captures element and renderState, so reusing it after either changes
                // would lay out stale children.
                objRememberedValue = (Function1) scope -> populateLazyVerticalGrid(element, renderState, (G_2) scope);
                composerStartRestartGroup.u(objRememberedValue);
            }
            Function1 function1 = (Function1) objRememberedValue;
            composerStartRestartGroup.Q();
            D_2.j(gridCellsGridColumnsOf, modifierApplyModifiers, horizontalAlignmentOf, function1, composerStartRestartGroup, g_2.a, 0);
            if (z1.t_2.k()) {
                z1.t_2.n();
            }
        }
        // Registered after the group ends so that a later re-run calls LazyVerticalGrid again with
        // the same arguments.
        d2_2 scopeUpdateScopeEndRestartGroup = composerStartRestartGroup.l();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.a((composer2, i4) -> rebuildLazyVerticalGrid(element, modifier, i, i2, (r_2) composer2, (Integer) i4));
        }
    }

    /**
     * Content handling matches the column. A ChildList adds one cell per child, and a ChildRef is
     * looked up in renderState's children. Other non-null content becomes one cell, and null
     * content leaves the grid empty.
     */
    private static final M_2 populateLazyVerticalGrid(
            QuavatecElement element,
            RenderState renderState,
            G_2 $this$LazyVerticalGrid
    ) {
        zi.s_2.h($this$LazyVerticalGrid, "$this$LazyVerticalGrid");
        ElementContent content = element.getContent();
        if (content instanceof ElementContent.ChildList) {
            // The cell count is fixed here, while renderItem indexes the same list. A list that
            // shrinks later makes get(index) throw IndexOutOfBoundsException.
            G_2.d(
                    $this$LazyVerticalGrid,
                    ((ElementContent.ChildList) content).getChildren().size(),
                    null,
                    m_2.b(
                            -496292830,
                            true,
                            new p_2() {
                                public final void renderItem(
                                        h_2 items,
                                        int index,
                                        r_2 comp,
                                        int changedFlags
                                ) {
                                    zi.s_2.h(items, "$this$items");
                                    if (z1.t_2.k()) {
                                        z1.t_2.o(
                                                -496292830,
                                                changedFlags,
                                                -1,
                                                "quavatec.glance.components.QuavatecLazyVerticalGrid.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyVerticalGrid.kt:39)"
                                        );
                                    }
                                    ChartRenderer.render(
                                            (ElementContent) ((ElementContent.ChildList) content)
                                                    .getChildren()
                                                    .get(index),
                                            comp,
                                            0
                                    );
                                    if (z1.t_2.k()) {
                                        z1.t_2.n();
                                    }
                                }

                                // o2 and o4 must be Numbers, or the unboxing cast throws
                                // ClassCastException.
                                @Override
                                public Object g(Object o1, Object o2, Object o3, Object o4) {
                                    renderItem(
                                            (h_2) o1,
                                            ((Number) o2).intValue(),
                                            (r_2) o3,
                                            ((Number) o4).intValue()
                                    );
                                    return M_2.a;
                                }
                            }
                    ),
                    2,
                    null
            );
        } else if (content instanceof ElementContent.ChildRef) {
            // Without a children list, the lookup is skipped and resolved stays null.
            List list = renderState.getChildren();
            ElementContent resolved = list != null
                    ? (ElementContent) u_2.w0(
                    list,
                    ((ElementContent.ChildRef) content).getKey()
            )
                    : null;
            // Only a referenced ChildList expands into cells. Any other result, including null, is
            // rendered as a single cell.
            if (resolved instanceof ElementContent.ChildList) {
                G_2.d(
                        $this$LazyVerticalGrid,
                        ((ElementContent.ChildList) resolved).getChildren().size(),
                        null,
                        m_2.b(
                                2048848414,
                                true,
                                new p_2() {
                                    public final void renderItem(
                                            h_2 items,
                                            int index,
                                            r_2 comp,
                                            int changedFlags
                                    ) {
                                        zi.s_2.h(items, "$this$items");
                                        if (z1.t_2.k()) {
                                            z1.t_2.o(
                                                    2048848414,
                                                    changedFlags,
                                                    -1,
                                                    "quavatec.glance.components.QuavatecLazyVerticalGrid.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyVerticalGrid.kt:47)"
                                            );
                                        }
                                        ChartRenderer.render(
                                                (ElementContent) ((ElementContent.ChildList) resolved)
                                                        .getChildren()
                                                        .get(index),
                                                comp,
                                                0
                                        );
                                        if (z1.t_2.k()) {
                                            z1.t_2.n();
                                        }
                                    }

                                    @Override
                                    public Object g(Object o1, Object o2, Object o3, Object o4) {
                                        renderItem(
                                                (h_2) o1,
                                                ((Number) o2).intValue(),
                                                (r_2) o3,
                                                ((Number) o4).intValue()
                                        );
                                        return M_2.a;
                                    }
                                }
                        ),
                        2,
                        null
                );
            } else {
                // This cell renders the lookup result as is, which may be null.
                G_2.e(
                        $this$LazyVerticalGrid,
                        0L,
                        m_2.b(
                                -220478144,
                                true,
                                new o_2() {
                                    public final void renderSingleItem(
                                            h_2 item,
                                            r_2 comp,
                                            int changedFlags
                                    ) {
                                        zi.s_2.h(item, "$this$item");
                                        if (z1.t_2.k()) {
                                            z1.t_2.o(
                                                    -220478144,
                                                    changedFlags,
                                                    -1,
                                                    "quavatec.glance.components.QuavatecLazyVerticalGrid.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyVerticalGrid.kt:50)"
                                            );
                                        }
                                        ChartRenderer.render(resolved, comp, 0);
                                        if (z1.t_2.k()) {
                                            z1.t_2.n();
                                        }
                                    }

                                    @Override
                                    public Object invoke(Object o1, Object o2, Object o3) {
                                        renderSingleItem(
                                                (h_2) o1,
                                                (r_2) o2,
                                                ((Number) o3).intValue()
                                        );
                                        return M_2.a;
                                    }
                                }
                        ),
                        1,
                        null
                );
            }
        } else if (content != null) {
            G_2.e(
                    $this$LazyVerticalGrid,
                    0L,
                    m_2.b(
                            914498116,
                            true,
                            new o_2() {
                                public final void renderSingleItem(
                                        h_2 item,
                                        r_2 comp,
                                        int changedFlags
                                ) {
                                    zi.s_2.h(item, "$this$item");
                                    if (z1.t_2.k()) {
                                        z1.t_2.o(
                                                914498116,
                                                changedFlags,
                                                -1,
                                                "quavatec.glance.components.QuavatecLazyVerticalGrid.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyVerticalGrid.kt:57)"
                                        );
                                    }
                                    ChartRenderer.render(content, comp, 0);
                                    if (z1.t_2.k()) {
                                        z1.t_2.n();
                                    }
                                }

                                @Override
                                public Object invoke(Object o1, Object o2, Object o3) {
                                    renderSingleItem(
                                            (h_2) o1,
                                            (r_2) o2,
                                            ((Number) o3).intValue()
                                    );
                                    return M_2.a;
                                }
                            }
                    ),
                    1,
                    null
            );
        }
        return M_2.a;
    }

    /**
     * Reads "columns" from props. A Number is truncated by intValue before use, so 2.9 gives 2 and
     * -1.5 gives -1. A String goes through the "a:" rule below. Any other type, a missing key or a
     * null map gives new g_2.b_2(2).
     */
    private static final g_2 gridColumnsOf(Map<String, ? extends Object> $this$gridColumnsOf) {
        Object raw = $this$gridColumnsOf != null
                ? $this$gridColumnsOf.get("columns")
                : null;
        if (raw instanceof Number) {
            return new g_2.b_2(
                    Fi.k_2.f(
                            ((Number) raw).intValue(),
                            1
                    )
            );
        }
        // A string without the prefix, or one whose remainder yields null, gives the same result
        // as a missing key.
        if (raw instanceof String) {
            // "a:<n>" selects adaptive cells of at least n; any other string falls back to two fixed columns
            Integer raw3 = Tj.s_2.V(
                    (String) raw,
                    "a:",
                    false,
                    2,
                    null
            )
                    ? Tj.s_2.v(
                    Tj.s_2.f1((String) raw, "a:", null, 2, null)
            )
                    : null;
            return raw3 != null
                    ? new g_2.a_2(
                    P2.h_2.m(
                            Fi.k_2.f(raw3, 1)
                    ),
                    null
            )
                    : new g_2.b_2(2);
        }
        return new g_2.b_2(2);
    }

    /**
     * The trailing int from the callback is ignored. i is forwarded with bit 0 set, and i2 is
     * kept, so defaulted parameters remain defaulted.
     */
    private static final M_2 rebuildLazyVerticalGrid(
            QuavatecElement quavatecElement,
            z_2 modifier,
            int i,
            int i2,
            r_2 composer,
            int i3
    ) {
        LazyVerticalGrid(quavatecElement, modifier, composer, G1_2.a(i | 1), i2);
        return M_2.a;
    }
}
