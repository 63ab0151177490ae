/*
 * Shared contract for font enums: the asset font file's base name.
 */
package ui.typeface;

public interface FontFile {

    public abstract String getFileName() ;
}
