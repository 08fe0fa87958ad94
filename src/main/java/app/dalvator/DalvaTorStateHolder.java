/*
 * Holds the current UiState for the whole process, plus at most one listener. updateState ignores
 * a state equal to the current one; otherwise it stores the state and then calls the listener with
 * it. toMap turns a state into four boolean entries keyed by name.
 */
package app.dalvator;

import java.util.Map;

import kotlin.TuplesKt;

import kotlin.Unit;

import kotlin.collections.MapsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class DalvaTorStateHolder {
    public static final DalvaTorStateHolder INSTANCE = new DalvaTorStateHolder();

    /**
     * The first state has all four flags false. volatile makes a newly stored state visible to
     * other threads.
     */
    private static volatile UiState state = new UiState(false, false, false, false);
    /**
     * Holds a single listener. A new callback replaces the old one, and null removes it.
     */
    private static volatile Function1<? super UiState, Unit> onStateChanged = null;

    private DalvaTorStateHolder() {
    }

    public final UiState getState() {
        return state;
    }

    public final void setOnStateChanged(Function1<? super UiState, Unit> callback) {
        onStateChanged = callback;
    }

    public final void updateState(UiState nextState) {
        Intrinsics.checkNotNullParameter(nextState, "nextState");
        // States are compared by equals, so an equal but separate instance fires no callback.
        if (Intrinsics.areEqual(state, nextState)) {
            return;
        }
        state = nextState;
        // The listener is read into a local once, so the null check and the call use the same
        // callback even if it is replaced at that moment.
        Function1<? super UiState, Unit> callback = onStateChanged;
        if (callback != null) {
            callback.invoke(nextState);
        }
    }

    public static Map toMapDefault(DalvaTorStateHolder dalvaTorStateHolder, UiState uiState, int mask,
            Object marker) {
        // When bit 0 of mask is set, the current state replaces the argument. Mask 1 maps the held
        // state, and mask 0 maps the given one.
        if ((mask & 1) != 0) {
            uiState = state;
        }
        return dalvaTorStateHolder.toMap(uiState);
    }

    public final Map<String, Object> toMap(UiState uiState) {
        Intrinsics.checkNotNullParameter(uiState, "state");
        // The key "expanded" comes from isPanelExpanded; the other three keys match their getters.
        return MapsKt.mapOf(
                TuplesKt.to("clipping", uiState.isClipping()),
                TuplesKt.to("expanded", uiState.isPanelExpanded()),
                TuplesKt.to("recording", uiState.isRecording()),
                TuplesKt.to("running", uiState.isRunning()));
    }
}
