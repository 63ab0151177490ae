/*
 * Identifies a card page by library, card and page ids, and derives locations from them: a data
 * directory under the shared base directory, a Destination built from the card and page ids, and a
 * slash-joined text form. Only the card id can change after construction.
 */
package ir.sybevio.root.ViewModelPackage;

import app.util.AppContext;

import java.io.File;

import action.Card;
import action.Element;
import action.Step;

import navigation.Destination;

public class CardPointer {

    private String libraryId;
    private String cardId;
    private String pageId;

    public CardPointer(String libraryId, String cardId, String pageId) {
        this.libraryId = libraryId;
        this.cardId = cardId;
        this.pageId = pageId;
    }

    /**
     * Returns null if either object or either id is null; otherwise joins them as step id, slash,
     * card id, e.g. "s1/c4".
     */
    public static String combineIds(Step step, Card card){
        if(step == null || card == null
                || step.getId() == null || card.getId() == null )
            return null;
        return (step.getId() + "/" + card.getId());
    }

    /**
     * The result always ends with a slash, so a file name such as getXmlFileName() can be appended
     * directly.
     */
    public String getDataPath() {
        // <base dir><libraryId>/
        String basePath = Element.BASE_DIR + getLibraryId() + "/";

        // if a data pack exists, include it in the base path:
        // <base dir><libraryId>/data.pack/
        File packDir = AppContext.findFile(basePath, "data.pack");
        if (packDir != null && packDir.exists())
            basePath += "data.pack/";
        return basePath;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public Destination createDataSource() {
        return new Destination(cardId, pageId);
    }

    public String getXmlFileName() {
        return "data.xml";
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public String toString() {
        // Ids lib, c4 and p2 give "lib/c4/p2"; a null id appears as the text null.
        return libraryId + "/" + cardId + "/" + pageId;
    }

    public class WrongCardPointerException extends Exception {

    }
}
