package camera.resolution;

/**
 * Exposes a single open or closed state, polled through isOpen.
 */
public interface Gate {

    /**
     * Whether the gate is open.
     */
    boolean isOpen();
}
