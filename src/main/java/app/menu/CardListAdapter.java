/*
 * Binds menu elements from a service list into recycler rows, choosing a list or thumbnail row
 * layout once in the constructor from the style, text direction and caption flag. On each bind it
 * caches a size resource from the screen's dp width per column. It then either loads the element's
 * image or applies its shape and color, and finally hands the holder to the element. The thumbnail
 * pixel size is learned from the first measured image view and reused for later rows. Each holder
 * forwards card clicks to the shared item listener.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.Language;
import app.registry.ServiceList;
import app.settings.AppSettings;
import app.ui.callback.ItemClickListener;
import app.util.StringUtils;
import app.view.TextDirection;

import action.ElementList;

import elements.MenuElement;

import ir.sybevio.root.R;
import ir.sybevio.root.customviews.MenuNumberImageView;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder>
{
    private ServiceList dataSource;
    private ItemClickListener listener;
    private Context context;
    /**
     * Dimension resource chosen on the first bind and kept for the adapter's life; thumbnails use
     * it while their view still reports zero size.
     */
    private Integer sizeResId = null;
    /**
     * Pixel size of the first thumbnail view measured with non-zero width and height. It stays
     * null until then and is shared by all rows.
     */
    private Integer thumbHeight;
    private Integer thumbWidth;
    private Boolean captionEnabled;
    private TextDirection direction;

    /**
     * Row layout inflated for every view type, fixed by the constructor.
     */
    int layoutRes;
    private CardStyle style;
    private int columns;

    public CardListAdapter(@NonNull Context context,
                    @NonNull ServiceList dataSource,
                    @NonNull ItemClickListener listener,
                    String style,
                    int columns,
                    Boolean captionEnabled,
                    TextDirection direction) {
        this.context = context;
        this.dataSource = dataSource;
        this.listener = listener;
        this.columns = columns;
        this.captionEnabled = captionEnabled;
        this.thumbWidth = null;
        this.thumbHeight = null;
        this.direction  = direction;

        // Any other style text, including null, falls back to LIST.
        if ("thumbnail".equals(style)) {
           this.style = CardStyle.THUMBNAIL;

        } else if ("list".equals(style)) {
            this.style = CardStyle.LIST;
        } else {
            this.style = CardStyle.LIST;
        }
        // List rows pick the right-to-left layout for any non-null direction other than LTR.
        // Thumbnails pick the captioned layout only when captionEnabled is true, with null
        // counting as false.
        if (this.style == CardStyle.LIST) {
            if (direction != null && direction != TextDirection.LTR) {
                this.layoutRes = R.layout.list_card_rtl;
            } else {
                this.layoutRes = R.layout.list_card_ltr;
            }
        } else {
            this.layoutRes = captionEnabled != null && captionEnabled?
                            R.layout.list_card_thumb_captioned :
                            R.layout.list_card_thumb_colored;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        ElementList dataSource = this.dataSource;
        // Rows stay as inflated when the list or its items are null.
        if (dataSource == null || dataSource.getItems() == null)
            return;

        // Every item must be a MenuElement, or this cast throws ClassCastException.
        MenuElement card = (MenuElement) dataSource.getItems().get(position);
        // Worked example: 1080 px at density 3 is 360 dp; with 2 columns each cell is 180 dp,
        // which gives dim_200. Cells of 1000 dp or more all map to dim_1500. The context must be
        // an Activity for the window manager cast, and columns must be non-zero.
        if (sizeResId == null)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int width = (int) (displayMetrics.widthPixels / displayMetrics.density);

            width /= this.columns;
            if (width < 100) {
                sizeResId = R.dimen.dim_100;
            } else if (width < 200) {
                sizeResId = R.dimen.dim_200;
            } else if (width < 300) {
                sizeResId = R.dimen.dim_300;
            } else if (width < 400) {
                sizeResId = R.dimen.dim_400;
            } else if (width < 500) {
                sizeResId = R.dimen.dim_500;
            } else if (width < 600) {
                sizeResId = R.dimen.dim_600;
            } else if (width < 1000) {
                sizeResId = R.dimen.dim_1000;
            } else if (width < 1500) {
                sizeResId = R.dimen.dim_1500;
            } else {
                sizeResId = R.dimen.dim_1500;
            }
        }

        // Set on every bind because a recycled holder keeps the previous row's visibility.
        holder.lockedView.setVisibility(card.isLocked() ? View.VISIBLE : View.GONE);
        MenuNumberImageView.ShapeType shape = card.getShapeType();
        // With no shape, any shape left from a recycled row is cleared, then a picture sized for
        // the style is loaded.
        if (shape == null) {
            if (holder.menuImageView != null) {
                holder.menuImageView.setShape(null);
            }
            if (this.style == CardStyle.LIST) {

                // List rows always load with the fixed list thumbnail dimension resources.
                card.loadImage(context, holder, R.dimen.list_menu_thumb_width, R.dimen.list_menu_thumb_height ,true, true);
            } else if (style == CardStyle.THUMBNAIL){
                // Once a size has been measured, later thumbnail rows load with it directly.
                if (thumbWidth != null && thumbHeight != null) {
                    card.loadImage(context, holder, thumbWidth, thumbHeight ,false, true);
                }
                else {
                    // Wait for the first layout pass to learn the thumbnail size
                    final ImageView view = holder.imageView;
                    ViewTreeObserver observer = holder.imageView.getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so the load runs once per bind rather than on every
                            // later layout pass.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int width = view.getWidth();
                            int height = view.getHeight();

                            // A view that is not yet sized falls back to the cached size resource
                            // for both sides. Otherwise the measured size is kept for every later
                            // row.
                            if (width == 0 || height == 0) {
                                card.loadImage(context, holder, sizeResId, sizeResId, true, true);
                            } else {
                                thumbWidth = width;
                                thumbHeight = height;
                                card.loadImage(context, holder, width, height, false, true);
                            }
                        }
                    });
                }
            }

        } else {
            // Shape rows load no image here. Shape and optional back color are applied only when
            // the image view is a MenuNumberImageView.
            if (holder.menuImageView != null) {
                holder.menuImageView.setShape(shape);
                if (card.getShapeColor() != null) {
                    holder.menuImageView.setBackColor(card.getShapeColor());
                }
            }

        }

        // The card is stored before bind so that a click reports the element just bound.
        holder.setCard(card);
        card.bind(holder);
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
       CardViewHolder holder = new CardViewHolder(row);

        return holder;
    }

    @Override
    public int getItemCount() {
        ElementList dataSource = this.dataSource;
        // A null list gives zero rows.
        return dataSource != null ? dataSource.size() : 0;
    }

    enum CardStyle
    {
        LIST,
        THUMBNAIL
    }
    /**
     * Holds the row's views. Any view that is missing from the inflated layout stays null; setTint
     * and setOverlay check the view they touch.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements
                                                                       View.OnTouchListener,
                                                                        View.OnLongClickListener,
                                                                        View.OnClickListener
    {
        protected AppCompatImageView imageView;
        protected MenuNumberImageView menuImageView;
        protected AppCompatImageView lockedView;
        protected AppCompatTextView titleView;
        protected AppCompatTextView headerView;
        protected AppCompatTextView overlayView;
        protected AppCompatImageView backgroundView;
        protected CardView cardView;
        protected MenuElement card;

        public CardViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.image);
            // Stays null unless the image view is the custom MenuNumberImageView, so shape and
            // tint calls need that view type.
            this.menuImageView = imageView instanceof MenuNumberImageView?(MenuNumberImageView)imageView:null;
            this.titleView = view.findViewById(R.id.title);
            this.headerView = view.findViewById(R.id.header);
            this.overlayView = view.findViewById(R.id.overlay);
            this.backgroundView = view.findViewById(R.id.background_view);
            this.lockedView = view.findViewById(R.id.locked);

            // The inflated root must be a CardView, or this cast throws ClassCastException. Only
            // the root gets the click listener.
            this.cardView = (CardView)view;
            this.card = null;
            this.cardView.setOnClickListener(this);
            if (this.overlayView != null) {
                // Overlay text always uses the English typeface, whatever the menu language.
                AppSettings.FontSizes.getFontManager().setLanguageTypeface(overlayView, Language.ENGLISH);
            }
        }


        /**
         * Does nothing when the image view is not a MenuNumberImageView.
         */
        public void setTint(PorterDuff.Mode mode, Integer color) {
            if (this.menuImageView != null) {
                this.menuImageView.setTintColor(color);
                this.menuImageView.setTintMode(mode);
            }
        }

        /**
         * Null or empty overlay text hides the view. Otherwise color, visibility and text are set
         * together.
         */
        public void setOverlay(String overlay, Integer color) {
            if (this.overlayView == null) {
                return;
            }
            if (StringUtils.isNotEmpty(overlay)) {
                this.overlayView.setTextColor(color);
                this.overlayView.setVisibility(View.VISIBLE);
                this.overlayView.setText(overlay);
            } else {
                this.overlayView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(this.card);
            }
        }

        public AppCompatImageView getBackgroundView() {
            return this.backgroundView;
        }

        public TextView getHeaderView() {
            return headerView;
        }

        public AppCompatImageView getImageView() {
            return imageView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setCard(MenuElement card)
        {
            this.card = card;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            onClick(v);
            return false;
        }
    }

}
