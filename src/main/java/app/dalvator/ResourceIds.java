package app.dalvator;

/**
 * These fields are public and not final, so any code can reassign these ids.
 */
public abstract class ResourceIds {
    public static int iconRes1 = 2131230973;
    public static int iconRes2 = 2131230974;
    public static int iconRes3 = 2131230975;
    public static int iconRes4 = 2131230977;
    public static int iconRes5 = 2131230978;
    public static int iconRes6 = 2131230979;

    public static int iconRes7 = 2131230980;


}
