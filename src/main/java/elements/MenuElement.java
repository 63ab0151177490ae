/*
 * Models one menu card: it reads its display and navigation settings from attributes, then paints
 * them onto a recycled card view holder. readAttributes fills the fields, and bind writes text,
 * typeface, overlay, tint and background onto the holder. loadImage then requests the card image
 * through Picasso, and createItems yields the action that opens the linked card. Because holders
 * are reused, bind resets every view property it may have set for an earlier card.
 */
package elements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import com.squareup.picasso.RequestCreator;

import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.MenuNumberImageView;

import action.ImageAsset;
import action.ParamMap;

import app.action.Action;
import app.action.ActionFactory;
import app.menu.CardListAdapter;
import app.model2.Language;
import app.settings.AppSettings;
import app.util.StringUtils;

import cache.source.PackedFileLoader;

import layout2.Element;
import layout2.ElementSource;

import navigation.RunnerContext;


public class MenuElement extends Element implements ElementSource{
    /**
     * Used by getOverlayColor when no overlay-color attribute was given.
     */
    private final static Integer DEFAULT_OVERLAY_COLOR = Color.WHITE;

    private Integer shapeColor;
    private Integer tint;
    private String title;
    private String header;
    private String imagePath;
    private String link;
    private Boolean locked;
    private Language language;
    private String shape;
    private String tintMode;
    private Integer overlayColor;
    private String overlayText;


    public MenuElement(ParamMap attributes, String text) {
        super(attributes, text, "menu");
    }

    @Override
    protected void readAttributes(ParamMap attributes) {
        super.readAttributes(attributes);
        imagePath = getStringOr("image", imagePath);
        title = getStringOr("title", title);
        header = getStringOr("header", header);
        link = getStringOr("to", link);
        locked = getBooleanOr("locked", locked);
        tint = getColorOr("tint", tint);
        tintMode = getStringOr("tint-mode", tintMode);
        shape = getStringOr("shape", shape);
        shapeColor = getColorOr("shape-color", shapeColor);
        overlayText = getStringOr("overlay-text", overlayText);
        overlayColor = getColorOr("overlay-color", overlayColor);
        String localLanguage = getRawValue("language");
        if (StringUtils.isNotEmpty(localLanguage)) {
            // Only a non-empty attribute is passed on. An unrecognised name is dropped to null by
            // setLanguage.
            setLanguage(localLanguage);
        }
    }

    public void setLanguage(String language) {
        this.language = Language.fromEnglishName(language);
        // Storing null instead of UNKNOWN lets getLanguage fall back to guessing from the title.
        if (this.language == Language.UNKNOWN) {
            this.language = null;
        }
    }

    @Override
    public Action[] createItems(RunnerContext runner) {
        // Always a single action that goes to the card named by the "to" attribute.
        return new Action[]{ActionFactory.createGotoCard(link, runner)};
    }

    public ImageAsset getImageFile() {
        return findImage(imagePath);
    }

    public Language getExplicitLanguage() {
        return language;
    }

    /**
     * Explicit language wins. Otherwise a title detected as Persian gives PERSIAN, and anything
     * else, including a null title, gives ENGLISH.
     */
    public Language getLanguage() {
        Language ret = getExplicitLanguage();
        if (ret == null || ret == Language.UNKNOWN) {
            if (StringUtils.isPersian(title)) {
                ret = Language.PERSIAN;
            } else {
                ret = Language.ENGLISH;
            }
        }

        return ret;
    }

    public void bind(CardListAdapter.CardViewHolder holder) {
        TextView titleView = holder.getTitleView();
        Language titleLanguage = getLanguage();
        // The tag stores the language code. The typeface is replaced only when this check finds
        // that the tag differs.
        if (!titleLanguage.equals(titleView.getTag(R.id.HOLDER_TYPEFACE_LANGUAGE))) {
            titleView.setTag(R.id.HOLDER_TYPEFACE_LANGUAGE, titleLanguage.getCode());
            titleView.setTypeface(AppSettings.FontSizes.getFontManager().getTypefaceForLanguage(
                    titleLanguage, AppSettings.FontRole.ENGLISH));
        }
        // A null title is shown as an empty string, so text from a previously bound card does not
        // remain.
        titleView.setText(title == null ? "" : title);

        TextView headerView = holder.getHeaderView();
        // The header is shown only when non-empty. Its language is detected from its own text,
        // independently of the title.
        if (StringUtils.isNotEmpty(header)) {
            headerView.setText(header);
            headerView.setVisibility(View.VISIBLE);
            Language headerLanguage;
            if (StringUtils.isPersian(header)) {
                headerLanguage = Language.PERSIAN;
            } else {
                headerLanguage = Language.ENGLISH;
            }

            if (!headerLanguage.equals(headerView.getTag(R.id.HOLDER_TYPEFACE_LANGUAGE))) {
                headerView.setTag(R.id.HOLDER_TYPEFACE_LANGUAGE, headerLanguage.getCode());
                headerView.setTypeface(AppSettings.FontSizes.getFontManager().getTypefaceForLanguage(
                        headerLanguage, AppSettings.FontRole.ENGLISH));
            }
        } else {
            // Hidden rather than cleared, so no space is taken.
            headerView.setVisibility(View.GONE);
        }

        holder.setOverlay(getOverlayText(), getOverlayColor());
        Integer tint = getTint();
        if (tint != null) {
            PorterDuff.Mode mode = getTintMode();
            ImageViewCompat.setImageTintMode(holder.getImageView(), mode);
            ImageViewCompat.setImageTintList(holder.getImageView(), ColorStateList.valueOf(tint));
            holder.setTint(mode, tint);
        } else {
            ImageViewCompat.setImageTintList(holder.getImageView(), null);
            holder.setTint(null, null);
        }

        ImageView background = holder.getBackgroundView();
        // Read raw from the attributes on each bind rather than cached in a field.
        String backgroundColor = getAttributeValue("background-color");
        if (background != null && StringUtils.isNotEmpty(backgroundColor)) {
            try {
                background.setBackgroundColor(Color.parseColor(backgroundColor));
                if (tint != null) {
                    ViewCompat.setBackgroundTintMode(background, getTintMode());
                    ViewCompat.setBackgroundTintList(background, ColorStateList.valueOf(tint));
                } else {
                    ViewCompat.setBackgroundTintMode(background, null);
                    ViewCompat.setBackgroundTintList(background, null);
                }
            } catch (Exception e) {
                background.setBackgroundColor(Color.WHITE);
            }
        } else if (background != null) {
            ViewCompat.setBackgroundTintList(background, null);
            background.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Returns null for an empty or unrecognised shape name, for example "square".
     */
    public MenuNumberImageView.ShapeType getShapeType() {
        MenuNumberImageView.ShapeType ret = null;
        if (!StringUtils.isEmpty(shape)) {
            switch (shape) {
                case "circle":
                    ret = MenuNumberImageView.ShapeType.CIRCLE;
                    break;

                case "squircle":
                    ret = MenuNumberImageView.ShapeType.SQUIRCLE;
                    break;

                case "superellipse1":
                    ret = MenuNumberImageView.ShapeType.SUPERELLIPSE_1;
                    break;

                case "superellipse2":
                    ret = MenuNumberImageView.ShapeType.SUPERELLIPSE_2;
                    break;

            }
        }

        return ret;
    }

    /**
     * A missing or unrecognised mode falls back to MULTIPLY. For example, "screen" gives SCREEN
     * and "burn" gives MULTIPLY.
     */
    public PorterDuff.Mode getTintMode() {
        if (tintMode == null) {
            return PorterDuff.Mode.MULTIPLY;
        }

        PorterDuff.Mode ret;
        switch (tintMode) {
            case "screen":
                ret = PorterDuff.Mode.SCREEN;
                break;

            case "darken":
                ret = PorterDuff.Mode.DARKEN;
                break;

            case "lighten":
                ret = PorterDuff.Mode.LIGHTEN;
                break;

            case "overlay":
                ret = PorterDuff.Mode.OVERLAY;
                break;

            case "multiply":
            default:
                ret = PorterDuff.Mode.MULTIPLY;
                break;
        }

        return ret;
    }

    @Override
    public MenuElement copy() {
        MenuElement ret = new MenuElement(getAttributes(), text);
        copyInto(ret);
        return ret;
    }

    /**
     * Copies the parsed fields as they stand, so values changed after construction, for example by
     * setLanguage, carry over to the copy.
     */
    protected void copyInto(MenuElement el) {
        super.copyTo(el);
        el.imagePath = imagePath;
        el.title = title;
        el.header = header;
        el.link = link;
        el.locked = locked;
        el.tint = tint;
        el.tintMode = tintMode;
        el.shape = shape;
        el.shapeColor = shapeColor;
        el.overlayText = overlayText;
        el.overlayColor = overlayColor;
        el.language = language;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    public Integer getShapeColor() {
        return shapeColor;
    }

    public Integer getTint() {
        return tint;
    }

    public boolean isLocked() {
        return StringUtils.isTrue(locked);
    }

    /**
     * Null overlay colour becomes white.
     */
    public Integer getOverlayColor() {
        Integer ret = overlayColor;
        if (ret == null) {
            ret = DEFAULT_OVERLAY_COLOR;
        }

        return ret;
    }

    public String getOverlayText() {
        return overlayText;
    }

    /**
     * Does nothing when no image asset is found for the image path.
     */
    public void loadImage(Context context, CardListAdapter.CardViewHolder holder, Integer width, Integer height,
                          boolean allowIncrease, Boolean fitBitmap) {

        ImageAsset imageFile = getImageFile();
        if (imageFile != null) {
            try {
                RequestCreator creator = new PackedFileLoader(imageFile, context).load(MyApp.picassoInstance());
                if (creator != null) {
                    if (width != null) {
                        boolean hasHeight = height != null;
                        // Resizing is skipped for "fit" images, since Picasso does not allow
                        // resize together with fit(). Resizing also needs both width and height.
                        if (!"fit".equals(imageFile.getScale()) & hasHeight) {
                            if (allowIncrease) {
                                // resizeDimen reads width and height as dimension resource ids,
                                // while resize takes pixel sizes.
                                creator.resizeDimen(width, height);
                            } else {
                                creator.resize(width, height);
                            }

                            // The request is resized only when the source image is larger than the
                            // target.
                            creator.onlyScaleDown();
                        }
                    }

                    // The view's scale type is set to match the Picasso transform: "inside" gives
                    // centre-inside, "fit" gives fit-centre, and any other value gives
                    // centre-crop.
                    if (fitBitmap != null && fitBitmap) {
                        if ("inside".equals(imageFile.getScale())) {
                            creator.centerInside();
                            holder.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else if ("fit".equals(imageFile.getScale())) {
                            creator.fit();
                            holder.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            creator.centerCrop();
                            holder.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }

                    creator.into(holder.getImageView());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

    }


}
