/*
 * Answers action-press and readiness queries; both return false as written.
 */
package unnamed;

public final class InputHandler {

    public static byte ACTION_PRIMARY = 0;
    public static byte ACTION_SECONDARY = 1;

    public final boolean isActionPressed(byte action) {
        return false;
    }

    public final boolean isReady() {
        return false;
    }
}
