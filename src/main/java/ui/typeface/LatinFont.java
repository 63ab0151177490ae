/*
 * Latin font choices, each tied to the base name of a .ttf file under fonts/ in the assets.
 */
package ui.typeface;

public enum  LatinFont implements FontFile{
    ALLER("Aller_Rg"),
    OPENSANS("OpenSans-Regular"),
    PACIFICO("Pacifico-Regular"),
    CASTORO("Castoro-Regular"),
    LATO("Lato-Regular"),
    ARCHITECT("ArchitectsDaughter-Regular"),
    MERRIWEATHER("Merriweather-Regular"),
    UBUNTU("Ubuntu-Regular");

    public  String fileName;

    LatinFont(String s) {
        fileName = s;
    }


    @Override
    public  String getFileName() {
        return fileName;
    }


    public static LatinFont defaultFont =ALLER;

    /**
     * Matches on file name; for example, "Lato-Regular" gives LATO. A null or unknown name gives
     * defaultFont, ALLER.
     */
    public static LatinFont fromName( String name) {
        for (LatinFont text : LatinFont.values()) {
            if (text.getFileName().equals(name)) {
                return text;
            }
        }

        return defaultFont;
    }
}
