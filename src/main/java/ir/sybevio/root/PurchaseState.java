/*
 * Lists the purchase and download steps a product screen can be in; toString gives each constant's
 * text, which matches its name except CHECK_FILES, which gives "CHECKFILES".
 */
package ir.sybevio.root;

enum PurchaseState {
    LOAD("LOAD"),
    BUY("BUY"),
    BUY_WAIT("BUY_WAIT"),
    DOWNLOAD("DOWNLOAD"),
    DOWNLOAD_WAIT("DOWNLOAD_WAIT"),
    OPEN("OPEN"),
    UPDATE("UPDATE"),
    DOWNLOADING("DOWNLOADING"),
    CHECK_FILES("CHECKFILES"),
    PENDING("PENDING");

    private final String value;

    PurchaseState(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
