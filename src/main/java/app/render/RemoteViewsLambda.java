/*
 * Composable body that emits one Glance text item showing the ↻ glyph at 18 sp, styled with
 * weight, alignment and a color provider built from two fixed colors through ComposeEntries. The
 * Compose runtime calls it through invoke with a Composer and change flags; trace events wrap the
 * emission only while tracing is active.
 */
package app.render;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.unit.TextUnitKt;
import androidx.glance.text.TextKt;
import androidx.glance.unit.ColorProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class RemoteViewsLambda implements Function2 {
    public static final RemoteViewsLambda instance = new RemoteViewsLambda();

    public final void renderContent(Composer composer, int changed) {
        // When the low two bits of changed are exactly 2 and the composer is skipping, only skipToGroupEnd() runs and no text
        // is emitted.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1361214274, changed, -1, "quavatec.glance.ComposableSingletons$RemoteViewsGeneratorKt.lambda$1353147020.<anonymous> (RemoteViewsGenerator.kt:215)");
        }
        long sp = TextUnitKt.getSp(18);
        int fontWeight = ComposeEntries.fontWeightBold();
        int textAlign = ComposeEntries.textAlignCenter();
        // The two colors go to ComposeEntries.dayNightColor, which yields the ColorProvider used
        // in the text style below.
        ColorProvider colorProvider = ComposeEntries.dayNightColor(ColorKt.Color(2570861635L), ColorKt.Color(2582375413L));
        TextKt.Text("↻", null, ComposeEntries.textStyle(colorProvider, ComposeEntries.boxTextUnit(sp), ComposeEntries.boxFontWeight(fontWeight), null, ComposeEntries.boxTextAlign(textAlign), null, null, 104, null), 0, composer, 6, 10);
        // Pairs with the traceEventStart call above; both sit behind the same isTraceInProgress() check.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // p1 must be a Composer and p2 a Number, or the casts throw ClassCastException; the Unit
        // return satisfies the Function2 contract.
        renderContent((Composer) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
