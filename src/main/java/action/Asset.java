/*
 * Wraps a media reference held in the value attribute, with the owning card supplying the base
 * path it resolves against. The parser builds instances through create, which picks the image or
 * sound subclass by type name.
 */
package action;

public class Asset extends Element {
    public enum AssetType {
        image,
        sound;
    }

    protected AssetType type;

    private String value;
    private Card card;

    public Asset(ParamMap param, Card card) {
        super(param);
        // Assigned after the base constructor, so readAttributes runs while card is still null and
        // getBasePath then falls back to the base directory.
        this.card = card;
    }

    /**
     * Type names are matched case-sensitively; a null card or type, or any name other than image
     * or sound, gives null, which Card.addAsset ignores.
     */
    public static Asset create(Card card, String type, ParamMap param) {
        if (card == null || type == null) {
            return null;
        } else if ("image".equals(type)) {
            return new ImageAsset(param, card);
        } else if ("sound".equals(type)) {
            return new SoundAsset(param, card);
        }
        return null;
    }

    @Override
    protected void readAttributes(ParamMap param) {
        super.readAttributes(param);
        this.value = getStringOr("value", value);
    }

    @Override
    public String getBasePath() {
        return card != null ? card.getBasePath() : super.getBasePath();
    }

    public String getValue() {
        return value;
    }

    public AssetType getType() {
        return type;
    }

    public void setCard(Card card) {
        this.card = card;
    }
}
