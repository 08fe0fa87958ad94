/*
 * Holds three public static int fields, each initialised to the number in its name.
 */
package app.ui.emit;

public abstract class StyleResources {
    public static int res2132017516 = 2132017516;
    public static int res2132017518 = 2132017518;
    public static int res2132017519 = 2132017519;
}
