/*
 * Shows the current document's menu items in a recycler, either as a thumbnail grid or as a list.
 * onCreateView binds the host and reads the card display presenter and its item list. It then
 * settles style, caption and direction from saved state, then from the current card, then from
 * defaults, before building the adapter and layout manager. Clicks go to the card controller.
 * toggleStyle rebuilds the adapter, and the three settings are saved for recreation.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import action.Card;
import action.Step;

import app.cardcontroller.CardController;
import app.registry.ServiceList;
import app.ui.builder.BaseCardFragment;
import app.ui.builder.CardSource;
import app.ui.callback.ItemClickListener;
import app.util.LogHelper;
import app.util.StringUtils;
import app.view.TextDirection;

import quiz.screen.QuizPresenter;

import ir.sybevio.root.R;
import ir.sybevio.root.ViewModelPackage.CardPointer;

import elements.MenuElement;

public class CardListFragment extends BaseCardFragment implements ItemClickListener, CardSource {
    private ServiceList dataSource;
    private RecyclerView recyclerView;
    private CardListAdapter adapter;
    private String style;
    private TextDirection direction;
    private Boolean captionEnabled;
    /**
     * Presenter for the current document's card display, set in onCreateView and returned by
     * getCard; null before then.
     */
    private QuizPresenter cardData2;

    /**
     * The path is stored under "card_interface" in the fragment arguments.
     */
    public static CardListFragment newInstance(String path) {

        CardListFragment fragment = new CardListFragment();
        Bundle args = new Bundle();
        args.putString("card_interface", path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the adapter and layout manager from the current fields. It does nothing without a
     * host, and the host must be an Activity Context.
     */
    private void setupRecycler(@Nullable Card activeCard) {
        if (this.host == null) {
            return;
        }
        Context context = (Context)this.host;
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = (int)(displayMetrics.widthPixels / displayMetrics.density);
        LogHelper.verbose("LIBER_UIF_Menu", "Screen width : " + screenWidth);

        // The column count comes from a resource, so it can vary with configuration; the adapter
        // divides the width by the same count.
        int columns = getResources().getInteger(R.integer.thumbs_count);
        this.adapter = new CardListAdapter(context,this.dataSource, this, this.style, columns, this.captionEnabled, this.direction);
        this.recyclerView.setAdapter(this.adapter); // Set the adapter

        RecyclerView.LayoutManager layoutManager = null;
        // Only "thumbnail" gets the grid; any other style is shown as a list, as the adapter does.
        if ("thumbnail".equals(this.style)) {
            layoutManager = new GridLayoutManager(context,columns);
        } else {
            layoutManager = new LinearLayoutManager(context);
        }

        // restore the saved scroll position of the active card
        if (activeCard != null) {
            Step activeSection = activeCard.getSection();
            if (activeSection != null) {

                Parcelable state = this.host.getScrollState(CardPointer.combineIds(activeSection, activeCard));
                if (state != null && layoutManager != null) {
                    layoutManager.onRestoreInstanceState(state);
                }
            }
        }
        this.recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Turns list into thumbnail and thumbnail into list; any other value becomes thumbnail. It
     * needs style and recyclerView set by onCreateView, because a null style makes the string
     * switch throw NullPointerException. Passing null to setupRecycler skips scroll restore.
     */
    public void toggleStyle() {
        switch (this.style) {
            case "list": {
                this.style = "thumbnail";
                break;
            }
            case "thumbnail": {

                this.style = "list";
                break;
            }
            default: {
                this.style = "thumbnail";
                break;
            }

        }
        this.recyclerView.setAdapter(null);
        this.setupRecycler(null);
    }

    /**
     * Returns null before the recycler exists or before it has a layout manager. Otherwise it
     * returns the manager's own saved state.
     */
    public Parcelable getLayoutState() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return null;
        }
        return manager.onSaveInstanceState();
    }

    @Override
    public void onItemClick(MenuElement card) {

        if (card == null) {
            return;
        }
        CardController fragment = this.cardData;
        if (fragment == null) {
            return;
        }
        fragment.onItemSelected(card);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        LogHelper.verbose("LIBER_UIF_Menu", "onCreateView");
        View layoutView = inflater.inflate(R.layout.fragment_menu, container, false);

        // The activity is bound as host when no controller is set. If there is still none, no view
        // is returned.
        if (this.cardData == null) {
            this.bindHost(this.getActivity());
        }
        if (this.cardData == null) {
            return null;
        }
        // When the controller is not loaded or has no card display, the inflated layout is
        // returned without an adapter.
        if (!this.cardData.isLoaded()) {
            return layoutView;
        }

        this.cardData2 = this.cardData.getCurrentDocument().getCardDisplay();
        if (this.cardData2 == null) {
            return layoutView;
        }
        this.showMessage(this.cardData2.getTitle());

        this.sendToHost(this.cardData2.getDragArea());

        this.dataSource = this.cardData2.getSettings();

        // Restored values take priority. A missing caption key reads as false, and any saved
        // direction other than 1 becomes LTR.
        if (savedInstanceState != null) {
            this.style = savedInstanceState.getString("card.uif_menu.style");
            this.captionEnabled = savedInstanceState.getBoolean("card.uif_menu.caption");
            this.direction = savedInstanceState.getInt("card.uif_menu.direction", 0) == 1?TextDirection.RTL:TextDirection.LTR;
        }
        Card initialCard = null;
        // Any exception while reading the current card is treated as no card.
        try {
            initialCard = this.cardData.getCurrentDocument().getCurrentCard();
        } catch (Exception ex) {
            initialCard = null;
        }
        // The current card fills only the fields that are still unset. Caption becomes true only
        // for the exact text "true".
        if (initialCard != null)
        {
            if (StringUtils.isEmpty(this.style)) {
                this.style = initialCard.getMenuStyle();
            }
            if (this.direction == null) {
                this.direction = initialCard.getDirection();
            }
            if (this.captionEnabled == null) {
                this.captionEnabled = "true".equals(initialCard.getAttributeValue("caption"));
            }
        }
        // Default used when neither saved state nor the card gave a style.
        if (StringUtils.isEmpty(this.style)) {
            this.style = "thumbnail";
        }

        this.recyclerView = layoutView.findViewById(R.id.recycler);
        this.setupRecycler(initialCard);
        this.refreshMenu();

        return layoutView;
    }

    /**
     * Binds the menu's items again.
     */
    public void refreshMenu() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Rebinds before super.onResume so that rows show changes made while the fragment was
        // paused.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys and the direction code (LTR 0, anything else 1) match the restore in
        // onCreateView. Null or empty fields are not written.
        super.onSaveInstanceState(outState);
        if (StringUtils.isNotEmpty(this.style)) {
            outState.putString("card.uif_menu.style", this.style);
        }
        if (this.captionEnabled != null) {
            outState.putBoolean("card.uif_menu.caption", this.captionEnabled);
        }
        if (this.direction != null) {
            outState.putInt("card.uif_menu.direction", this.direction == TextDirection.LTR?0:1);
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getPosition() {
        // Returns a menu resource id, not an index.
        return R.menu.fragment_menu;
    }

    public boolean shouldUseGrid()
    {
        // True for every style except "list", e.g. "thumbnail" or null give true and "list" gives
        // false.
        return !"list".equals(this.style) || "thumbnail".equals(this.style);
    }

    @Override
    public QuizPresenter getCard() {
        return this.cardData2;
    }
}
