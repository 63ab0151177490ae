/*
 * Parses a navigation target, either "section/card" or a bare card name, and reports which
 * keywords its parts hold. SectionCursor.navigateTo interprets the keywords "next", "prev", "top",
 * "$last_card" and the "lastcontain:" prefix.
 */
package navigation;

import app.util.StringUtils;

public class Destination {
    private String section;
    private String card;

    /**
     * Splits at the first slash, so "intro/next" gives section "intro" and card "next"; a bare
     * "$last_card" fills both fields so isLastCard holds; null or empty text leaves both null.
     */
    public Destination(String text) {
        if (StringUtils.isNotEmpty(text)) {
            int pos = text.indexOf("/");
            if (pos != -1) {
                section = text.substring(0, pos);
                card = text.substring(pos + 1);
            } else {
                section = null;
                card = text;
                if ("$last_card".equals(text)) {
                    section = card;
                }
            }
        } else {
            section = null;
            card = null;
        }
    }

    /**
     * "lastcontain:quiz" as the section gives "quiz"; without that prefix the result is null.
     */
    public String getLastContainName() {
        String text = null;
        if (StringUtils.isNotEmpty(section) && section.startsWith("lastcontain:")) {
            text = section.substring("lastcontain:".length());
        }
        return text;
    }

    public Destination(String section, String card) {
        this.section = section;
        this.card = card;
    }

    /**
     * A null part is written as the text "null" by string concatenation, the same as in toString.
     */
    public static String join(String section, String card) {
        return section + "/" + card;
    }

    public String getCard() {
        return card;
    }

    public String getSection() {
        return section;
    }


    public boolean isNextCard() {
        return "next".equals(card);
    }

    public boolean isPrevCard() {
        return "prev".equals(card);
    }

    /**
     * True only when both parts are empty, which navigateTo treats as nothing to do.
     */
    public boolean isComplete() {
        return StringUtils.isEmpty(section) && StringUtils.isEmpty(card);
    }

    public boolean isLastCard() {
        return "$last_card".equals(section);
    }

    public boolean isNextSection() {
        return "next".equals(section);
    }

    public boolean isPrevSection() {
        return "prev".equals(section);
    }

    public boolean isTopSection() {
        return "top".equals(section);
    }

    public boolean isFullyDefined() {
        return StringUtils.isNotEmpty(section) && StringUtils.isNotEmpty(card);
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setSection(String section) {
        this.section = section;
    }

    @Override
    public String toString() {
        return section + "/" + card;
    }
}
