/*
 * Builds the Android view hierarchy for a quiz card from the RootLayout tree supplied by
 * QuizPresenter. init must run first, because it creates the ViewStyler, ImageLoader and
 * ExtraViewApplier that inflateNode uses and then starts the recursive buildGroup from the root.
 * buildGroup inflates each group, sets percent weight sums, sends read-only children back into
 * buildGroup and the rest into inflateNode, and fills drag groups. Node views are recorded in
 * viewsByNode, and overlay and draggable views in viewsByItem, so model objects can be mapped back
 * to views after the build.
 */
package app.ui.builder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatTextView;

import ir.sybevio.root.customviews.AutoTableLayout;
import ir.sybevio.root.customviews.MediaButtonPackage.MediaButtonBundle;
import ir.sybevio.root.customviews.recorder.RecorderEx;
import ir.sybevio.root.liveviews.DragGroupLive;
import ir.sybevio.root.liveviews.DraggableLive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dragdrop.DraggableItem;
import app.cardcontroller.CardController;
import app.model2.Language;
import app.settings.AppSettings;
import app.util.StringUtils;
import app.view.DragsElement;
import app.view.ImageWidget;
import app.view.LayoutView;
import app.view.RecorderWidget;
import app.view.RootLayout;
import app.view.TextItem;
import app.view.UniversalView;
import action.ElementList;
import elements.ColorElement;
import layout2.ElementSource;
import quiz.answer.ViewBinder;
import quiz.screen.QuizPresenter;
import ui.binding.UpdateCallback;
import ui.binding.ViewAttacher;
import cardparts.CardControllerProvider;
import cardparts.ExtraViewApplier;
import cardparts.ImageLoader;
import cardparts.ViewStyler;

public class ViewTreeBuilder {
    private final LayoutInflater inflater;
    private final RootLayout rootNode;
    /**
     * When true, any group or child whose language is PERSIAN is skipped during the build.
     */
    private final boolean persianMode;
    private final QuizPresenter dataSource;
    private final ViewGroup rootContainer;
    private final CardController controller;
    private final CardControllerProvider listener;
    private final HashMap<UniversalView, View> viewsByNode;
    /**
     * Shared with the overlay and draggable views through attachViews and bindQuestion, so they
     * can find the views of other items.
     */
    private final HashMap<ViewBinder, View> viewsByItem;
    /**
     * These three are null until init runs. inflateNode fails if it is reached before init.
     */
    private ViewStyler styleApplier;
    private ImageLoader imageLoader;
    protected ExtraViewApplier extraApplier;

    public ViewTreeBuilder(LayoutInflater inflater, ViewGroup rootContainer,
                           CardControllerProvider listener, QuizPresenter controller, CardController presenter) {
        this.inflater = inflater;
        this.rootContainer = rootContainer;
        this.listener = listener;
        this.dataSource = controller;
        this.rootNode = controller.getQuizRoot();
        this.persianMode = AppSettings.SettingsStore.isFeatureEnabled();
        this.controller = presenter;
        this.viewsByNode = new HashMap<>();
        this.viewsByItem = new HashMap<>();
    }

    private void populateDragGroup(DragsElement dragElement, DragGroupLive container) {
        ElementList<ColorElement> itemIds = dragElement.getItems();
        // A drag element with no items, or a presenter without an answer map, leaves the group
        // empty.
        if (itemIds == null || StringUtils.isNullOrEmpty(itemIds.getItems())) {
            return;
        }
        Map<ColorElement, DraggableItem> answerMap = dataSource.getAnswerMap();
        if (answerMap == null) {
            return;
        }
        for (ColorElement elementRef : itemIds.getItems()) {
            DraggableItem item = answerMap.get(elementRef);
            // Items that have no answer in the map are skipped without inflating anything.
            if (item == null) {
                continue;
            }
            // With attachToRoot set to true, inflate returns the container, so the new view is
            // fetched as the container's last child.
            inflater.inflate(item.getLayoutRes(), container, true);
            View inflated = container.getChildAt(container.getChildCount() - 1);
            if (inflated instanceof DraggableLive) {
                DraggableLive draggable = (DraggableLive) inflated;
                item.bind(draggable, dragElement);
                draggable.bindQuestion(item, viewsByItem);
            }
        }
    }

    private ViewGroup createRootGroup() {
        // When the root has a wrapper, the wrapper is inflated into rootContainer first and the
        // root group goes inside it.
        ViewGroup parentForChild = rootContainer;
        LayoutView wrapper = rootNode.getWrapper();
        if (wrapper != null) {
            parentForChild = inflateGroupDefault(wrapper, rootContainer);
        }
        // The layout is inflated against its parent without attaching, so the XML layout params
        // are generated before applyLayoutParams adjusts them.
        ViewGroup rootGroup = (ViewGroup) inflater.inflate(rootNode.getLayoutResId(), parentForChild, false);
        rootNode.applyViewSettings(rootGroup);
        rootGroup.setLayoutParams(rootNode.applyLayoutParams(rootGroup.getLayoutParams()));
        parentForChild.addView(rootGroup);
        return rootGroup;
    }

    private View inflateNode(UniversalView element, ViewGroup container) {
        UniversalView.ViewType type = element.getType();
        int layoutId = element.getLayoutResId();
        View view = inflater.inflate(layoutId, container, false);
        // Views placed in an AutoTableLayout get TableRow params first, so applyLayoutParams works
        // on table row params and not on the inflated ones.
        if (container instanceof AutoTableLayout) {
            view.setLayoutParams(new TableRow.LayoutParams());
        }
        element.applyViewSettings(view);
        view.setLayoutParams(element.applyLayoutParams(view.getLayoutParams()));
        viewsByNode.put(element, view);
        container.addView(view);
        // Text, edit, checkbox, radio and button views are cast to UpdateCallback and registered
        // with the styler. Only text views also get overlay items.
        switch (type) {
            case TEXTVIEW:
                styleApplier.register((UpdateCallback) view);
                addItemsToTextView((TextItem) element, (AppCompatTextView) view);
                break;
            case EDIT:
                styleApplier.register((UpdateCallback) view);
                break;
            case CHECKBOX:
                styleApplier.register((UpdateCallback) view);
                break;
            case RADIO:
                styleApplier.register((UpdateCallback) view);
                break;
            case BUTTON:
                styleApplier.register((UpdateCallback) view);
                break;
            default:
                // Image, player and recorder views are wired here. Any other type gets no extra
                // setup.
                switch (type) {
                    case IMAGE:
                        ImageView imgView = (ImageView) view;
                        imageLoader.load((ImageWidget) element, imgView);
                        break;
                    case PLAYER:
                        ((MediaButtonBundle) view).setController(controller);
                        break;
                    case RECORDER:
                        RecorderEx recorderController = (RecorderEx) view;
                        ((RecorderWidget) element).setCallback(controller);
                        // A recorder listener is set only when the provider implements
                        // RecorderEx.RecorderListener.
                        if (listener instanceof RecorderEx.RecorderListener) {
                            recorderController.setListener((RecorderEx.RecorderListener) listener);
                        }
                        break;
                }
                break;
        }
        if (element instanceof ElementSource) {
            extraApplier.apply((ElementSource) element, view);
        }
        // Each view that implements UpdateCallback is refreshed once with the controller, after it
        // has been attached and configured.
        if (view instanceof UpdateCallback) {
            ((UpdateCallback) view).onUpdate(controller);
        }
        return view;
    }

    private ViewGroup inflateGroupDefault(LayoutView element, ViewGroup container) {
        return inflateGroup(element, container, null);
    }

    private ViewGroup buildGroup(LayoutView element, ViewGroup container) {
        // Returns null for a missing element or for a Persian group in Persian mode, so nothing is
        // inflated and its children are skipped.
        if ((element == null) || (persianMode && (element.getLanguage() == Language.PERSIAN))) {
            return null;
        }
        ViewGroup groupView = element.getType() == UniversalView.ViewType.ROOT
                ? createRootGroup()
                : inflateGroupDefault(element, container);
        viewsByNode.put(element, groupView);
        List<UniversalView> children = element.getChildren().getItems();
        if (children != null) {
            boolean weighted = false;
            // Percent-sized children that are visible are skipped, while each hidden or suppressed
            // one subtracts its percent from 100. For example, a visible 70% child and a hidden
            // 30% child give a weight sum of 70, so the visible child fills the group.
            float totalWeight = 100;
            for (UniversalView child : children) {
                if (!child.getHeight().isPercent() && !child.getWidth().isPercent()) {
                    continue;
                }
                weighted = true;
                if (!child.isHidden() && !(persianMode && (child.getLanguage() == Language.PERSIAN))) {
                    continue;
                }
                totalWeight -= (child.getHeight().isPercent() ? child.getHeight() : child.getWidth()).getPercent();
            }
            // If the subtractions reach zero or below, the sum goes back to 100 so the weight sum
            // stays positive.
            if (totalWeight <= 0) {
                totalWeight = 100;
            }
            if (weighted && groupView instanceof LinearLayout) {
                ((LinearLayout) groupView).setWeightSum(totalWeight);
            }
            for (UniversalView child : children) {
                ViewGroup childContainer;
                LayoutView wrapper = child.getWrapper();
                if (wrapper != null) {
                    // A child with a wrapper is placed inside a new wrapper group, and the child's
                    // group tag is applied to that wrapper.
                    childContainer = inflateGroup(wrapper, groupView, child);
                } else {
                    childContainer = groupView;
                }

                // Read-only children are cast to LayoutView and built as nested groups. Other
                // children become single views.
                if (child.isReadOnly()) {
                    buildGroup((LayoutView) child, childContainer);
                } else {
                    inflateNode(child, childContainer);
                }
                // The group is told about every child, and the wrapper too when there is one.
                // Children that buildGroup skipped are reported as well.
                element.onChildAdded(child, wrapper);
                if (wrapper != null) {
                    wrapper.onChildAdded(child, null);
                }
            }
        }
        // Draggable answers are added after the regular children, so they come last in the group.
        if (element.getType() == UniversalView.ViewType.DRAGS) {
            populateDragGroup((DragsElement) element, (DragGroupLive) groupView);
        }
        element.onGroupAttached(container);
        return groupView;
    }

    private ViewGroup inflateGroup(LayoutView element, ViewGroup container, UniversalView child) {
        int layoutId = element.getLayoutResId();
        ViewGroup newGroup = (ViewGroup) inflater.inflate(layoutId, container, false);
        if (child != null) {
            child.applyGroupTag(newGroup);
        }
        // The params are read before applyViewSettings and then passed through applyLayoutParams
        // before the group is attached.
        ViewGroup.LayoutParams layoutParams = newGroup.getLayoutParams();
        element.applyViewSettings(newGroup);
        newGroup.setLayoutParams(element.applyLayoutParams(layoutParams));
        container.addView(newGroup);
        return newGroup;
    }

    public void init(CardControllerProvider liveController) {
        styleApplier = new ViewStyler();
        imageLoader = new ImageLoader(liveController);
        extraApplier = new ExtraViewApplier(liveController);
        // The root's type decides whether buildGroup goes through createRootGroup or through a
        // plain group inflation.
        buildGroup(rootNode, rootContainer);
    }

    public ExtraViewApplier getExtraApplier() {
        return extraApplier;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ViewStyler getStyleApplier() {
        return styleApplier;
    }

    public HashMap<UniversalView, View> getViewsByNode() {
        return viewsByNode;
    }

    /**
     * Inflates each overlay item of a text view next to it and defers the item's action until
     * layout has happened.
     */
    private void addItemsToTextView(TextItem element, AppCompatTextView parentView) {
        ArrayList<ViewBinder> itemsOfThisView = element.getListeners();
        if (StringUtils.isNullOrEmpty(itemsOfThisView)) {
            return;
        }
        // The text view's parent must be a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout parentLayout = ((RelativeLayout) parentView.getParent());
        for (ViewBinder item : itemsOfThisView) {
            // The overlays are siblings of the text view inside the RelativeLayout, each fetched
            // as the last child after inflation.
            inflater.inflate(item.getLayoutId(), parentLayout, true);
            final View inflatedChild = parentLayout.getChildAt(parentLayout.getChildCount() - 1);
            viewsByItem.put(item, inflatedChild);
            item.applyStyle(inflatedChild);
            if (inflatedChild instanceof ViewAttacher) {
                ((ViewAttacher) inflatedChild).attachViews(item, viewsByItem);
            }
            // handleAction runs on each layout pass of the text view until it returns true. After
            // that the listener removes itself.
            parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewActionListener(parentView, inflatedChild, item) {
                @Override
                public boolean onLayoutReady(AppCompatTextView parentView, View inflatedChild, ViewBinder item) {
                    return item.handleAction(inflatedChild, parentView);
                }
            });
        }
    }
}
