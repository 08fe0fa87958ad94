package app.render;

import P2.v_2;
import P2.w;

import a2.z0_2;

import d4.m_2;
import d4.n_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import z1.r_2;
import z1.t_2;

final class RemoteViewsLambda implements Function2 {
    public static final RemoteViewsLambda instance = new RemoteViewsLambda();

    public final void renderContent(r_2 composer, int changed) {
        // When the low two bits of changed are exactly 2 and h() holds, only N() runs and no text
        // is emitted.
        if ((changed & 3) == 2 && composer.h()) {
            composer.N();
            return;
        }
        if (t_2.k()) {
            t_2.o(1361214274, changed, -1, "quavatec.glance.ComposableSingletons$RemoteViewsGeneratorKt.lambda$1353147020.<anonymous> (RemoteViewsGenerator.kt:215)");
        }
        long sp = w.f(18);
        int fontWeight = d4.d_2.b.a();
        int textAlign = d4.e_2.b.a();
        e4.a_2 colorProvider = Y3.c_2.a(z0_2.d(2570861635L), z0_2.d(2582375413L));
        m_2.f("↻", null, new n_2(colorProvider, v_2.b(sp), d4.d_2.d(fontWeight), null, d4.e_2.f(textAlign), null, null, 104, null), 0, composer, 6, 10);
        // Pairs with the o() call above; both sit behind the same k() check.
        if (t_2.k()) {
            t_2.n();
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // p2 must be a Number; only its int value is passed on as the changed flags.
        renderContent((r_2) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
