/*
 * Arabic font choices, each tied to the base name of a font file under fonts/ in the assets.
 */
package ui.typeface;

public enum ArabicFont implements FontFile{
    HARIR("Harir"), FARHANG("Farhang-Regular") ,
    IRANYEKAN("IRANYekanMobileRegular" ) ,
    IRAN_SANS("IRANSansMobile"), SAHEL("Sahel");

    public  String fileName;

    ArabicFont(String s) {
        fileName = s;
    }


    @Override
    public  String getFileName() {
        return fileName;
    }

    public static ArabicFont defaultFont = HARIR;

    /**
     * Matches on file name, not constant name. A null or unknown name falls back to defaultFont,
     * HARIR.
     */
    public static ArabicFont fromName(String name) {
        ArabicFont[] values = ArabicFont.values();
        for (ArabicFont text : values) {
            if (text.getFileName().equals(name)) {
                return text;
            }
        }

        return defaultFont;
    }
}
