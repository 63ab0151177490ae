/*
 * An image asset that also reads a scale attribute and reports its type as image.
 */
package action;

public class ImageAsset extends Asset {
    private String scale;

    @Override
    protected void readAttributes(ParamMap param) {
        super.readAttributes(param);
        scale = getStringOr("scale", scale);
    }

    public ImageAsset(ParamMap param, Card card) {
        super(param, card);
    }

    @Override
    public AssetType getType() {
        return AssetType.image;
    }

    public String getScale() {
        return scale;
    }
}
