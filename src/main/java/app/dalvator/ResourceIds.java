/*
 * Integer icon resource ids held in public static fields, which other code can read or reassign.
 */
package app.dalvator;

public abstract class ResourceIds {
    public static int clipIcon = 2131230973;
    public static int noteIcon = 2131230974;
    public static int pasteIcon = 2131230975;
    public static int recordIcon = 2131230977;
    public static int sendIcon = 2131230978;
    public static int stopIcon = 2131230979;

    public static int todoIcon = 2131230980;
}
