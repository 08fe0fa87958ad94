package app.lazy;

import app.chart.ChartRenderer;
import app.render.InputPanel;
import app.render.RenderContextLocals;
import app.render.RenderState;
import quavatec.models.ElementContent;
import quavatec.models.QuavatecElement;

import O3.z_2;

import T3.h_2;
import T3.q_2;
import T3.t_2;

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

            z_2 modifier,
            r_2 composer,
            int i,
            int i2
    ) {
        zi.s_2.h(element, "element");
        int i3;
        r_2 composerStartRestartGroup = composer.g(429035579);
        // A defaulted element is recorded as settled (6), so it is never handed to the composer
        // for comparison.
        if ((i2 & 1) != 0) {
            i3 = i | 6;
        } else {
            i3 = i;
            // Only when the caller left the element bits at zero is the element passed to the
            // composer, which yields 4 or 2.
            if ((i & 6) == 0) {
                i3 |= composerStartRestartGroup.F(element) ? 4 : 2;
            }
        }
        z_2 modifier2 = modifier;
        // The same scheme applies to modifier, at mask 48, with 32 or 16.
        if ((i2 & 2) != 0) {
            i3 |= 48;
        } else if ((i & 48) == 0) {
            i3 |= composerStartRestartGroup.U(modifier2) ? 32 : 16;
        }
        // 19 keeps bit 0 plus the low bit of each pair. Only element at 2 and modifier at 16 with
        // bit 0 clear gives 2 | 16 = 18. Any 4, 32 or set bit 0 forces the full branch.
        if ((i3 & 19) == 18 && composerStartRestartGroup.h()) {
            composerStartRestartGroup.N();
        } else {
            // A defaulted modifier is discarded even if its slot holds a value, so the
            // props-derived modifier takes its place.
            z_2 modifier3 = (i2 & 2) != 0 ? null : modifier2;
            if (z1.t_2.k()) {
                z1.t_2.o(429035579, i3, -1, "quavatec.glance.components.QuavatecLazyColumn (QuavatecLazyColumn.kt:17)");
            }
            RenderState renderState = (RenderState) composerStartRestartGroup.L(RenderContextLocals.getLocalRenderContext());
            Map<String, Object> props = element.getProps();
            z_2 modifierWithProps = InputPanel.resolveModifier(props, renderState.getTheme(), composerStartRestartGroup, 0).getModifier();
            // A caller-supplied modifier replaces the props-derived one entirely; the two are
            // never combined.
            z_2 modifier4 = modifier3 == null ? modifierWithProps : modifier3;
            Map<String, Object> props2 = element.getProps();
            String label = element.getLabel();
            String type2 = null;
            z_2 modifierApplyModifiers = InputPanel.applyModifiers(modifier4, props2, label, renderState.getColors(), element.getType(), element.hashCode(), composerStartRestartGroup, 0);
            int horizontalAlignmentOf = horizontalAlignmentOf(element.getProps());
            composerStartRestartGroup.V(-1633490746);
            // The content lambda is rebuilt only when the element or the render state changes
            boolean changed = composerStartRestartGroup.F(element) | composerStartRestartGroup.F(renderState);
            Object objRememberedValue = composerStartRestartGroup.D();
            // The slot is also refilled on the first pass, when it still holds the empty marker,
            // so the cast on the next line never sees that marker.
            if (changed || objRememberedValue == r_2.a.a()) {
                // The lambda captures both element and renderState. Reusing an old one would draw
                // stale children, which is why both are keys.
                objRememberedValue = (Function1) scope -> populateLazyColumn(element, renderState, (t_2) scope);
                composerStartRestartGroup.u(objRememberedValue);
            }
            Function1 function1 = (Function1) objRememberedValue;
            composerStartRestartGroup.Q();
            q_2.i(modifierApplyModifiers, horizontalAlignmentOf, function1, composerStartRestartGroup, 0, 0);
            if (z1.t_2.k()) {
                z1.t_2.n();
            }
        }
        // The callback is registered after the group ends, so a later re-run re-enters LazyColumn
        // with the same element, modifier and flags.
        d2_2 scopeUpdateScopeEndRestartGroup = composerStartRestartGroup.l();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.a((composer2, i4) -> rebuildLazyColumn(element, modifier, i, i2, (r_2) composer2, (Integer) i4));
        }
    }

    /**
     * A ChildList adds one item per child. A ChildRef is looked up in renderState's children. Any
     * other non-null content becomes one item, and null content adds nothing, leaving the column
     * empty.
     */
    private static final M_2 populateLazyColumn(
            QuavatecElement element,
            RenderState renderState,
            t_2 $this$LazyColumn
    ) {
        zi.s_2.h($this$LazyColumn, "$this$LazyColumn");
        ElementContent content = element.getContent();
        if (content instanceof ElementContent.ChildList) {
            // The item count is read once here, and renderItem indexes the same list. If that list
            // shrinks afterwards, get(index) throws IndexOutOfBoundsException. An empty list adds
            // zero items.
            t_2.e(
                    $this$LazyColumn,
                    ((ElementContent.ChildList) content).getChildren().size(),
                    null,
                    m_2.b(
                            -172351669,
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
                                                -172351669,
                                                changedFlags,
                                                -1,
                                                "quavatec.glance.components.QuavatecLazyColumn.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyColumn.kt:37)"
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

                                // The boxed arguments are unwrapped here. o2 and o4 must be
                                // Numbers, or the cast throws ClassCastException.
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
            // Only a referenced ChildList expands into several items. Any other result, null
            // included, becomes a single item.
            if (resolved instanceof ElementContent.ChildList) {
                t_2.e(
                        $this$LazyColumn,
                        ((ElementContent.ChildList) resolved).getChildren().size(),
                        null,
                        m_2.b(
                                1881892935,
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
                                                    1881892935,
                                                    changedFlags,
                                                    -1,
                                                    "quavatec.glance.components.QuavatecLazyColumn.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyColumn.kt:45)"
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
                // This single item renders whatever the lookup produced, which may be null.
                t_2.d(
                        $this$LazyColumn,
                        0L,
                        m_2.b(
                                -286203415,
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
                                                    -286203415,
                                                    changedFlags,
                                                    -1,
                                                    "quavatec.glance.components.QuavatecLazyColumn.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyColumn.kt:48)"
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
            t_2.d(
                    $this$LazyColumn,
                    0L,
                    m_2.b(
                            -826311699,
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
                                                -826311699,
                                                changedFlags,
                                                -1,
                                                "quavatec.glance.components.QuavatecLazyColumn.<anonymous>.<anonymous>.<anonymous> (QuavatecLazyColumn.kt:55)"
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
                        return Z3.a_2.b_2.b.a();
                    }
                } else if (value.equals("start")) {
                    return Z3.a_2.b_2.b.c();
                }
            } else if (value.equals("end")) {
                return Z3.a_2.b_2.b.b();
            }
        }
        return Z3.a_2.b_2.b.c();
    }

    /**
     * The trailing int from the callback is not forwarded. i is passed on with bit 0 set, and i2
     * is unchanged, so parameters that were defaulted stay defaulted.
     */
    private static final M_2 rebuildLazyColumn(
            QuavatecElement quavatecElement,
            z_2 modifier,
            int i,
            int i2,
            r_2 composer,
            int i3
    ) {
        LazyColumn(quavatecElement, modifier, composer, G1_2.a(i | 1), i2);
        return M_2.a;
    }
}
