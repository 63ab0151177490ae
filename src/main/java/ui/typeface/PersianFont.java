/*
 * Persian font choices, each naming an asset font file. Several share file names with ArabicFont
 * constants but belong to a separate type.
 */
package ui.typeface;

public enum PersianFont implements FontFile{
    IRAN_SANS("IRANSansMobile"),
    IRANYEKAN("IRANYekanMobileRegular" ) ,
    SAHEL("Sahel"),
    FARHANG("Farhang-Regular"),
    DAAL("DaalRegular"),
    HARIR("Harir");

    public  String fileName;

    PersianFont(String s) {
        fileName = s;
    }


    @Override
    public  String getFileName() {
        return fileName;
    }


    public static PersianFont defaultFont = PersianFont.IRAN_SANS;

    /**
     * Matches on file name. An unmatched or null name returns defaultFont, IRAN_SANS.
     */
    public static PersianFont fromName(String name) {
        PersianFont[] values = PersianFont.values();
        for (PersianFont text : values) {
            if (text.getFileName().equals(name)) {
                return text;
            }
        }

        return defaultFont;
    }
}
