/*
 * Builds the scoring model of one quiz screen from a layout copy. It resolves shape strings,
 * gathers views, sorts each interactive view into typed rule lists, links drop targets to
 * draggables with the same name, and sets up step progress when the enclosing section shows steps.
 * The constructor keeps a fixed order, because bindViews needs eventListener filled and initItems
 * needs items filled. Every scoreable rule reports to the one shared callback, and the getters
 * expose the results.
 */
package quiz.screen;

import action.Card;
import action.ElementList;
import action.MarkupNode;
import action.Step;
import app.dragdrop.DraggableItem;
import app.dragdrop.DroppableItem;
import app.registry.FeatureList;
import app.registry.ModuleList;
import app.registry.PluginList;
import app.registry.ServiceList;
import app.util.LogHelper;
import app.util.StringUtils;
import app.view.CheckBoxElement;
import app.view.DragsElement;
import app.view.EditWidget;
import app.view.RadioWidget;
import app.view.RootLayout;
import app.view.TextItem;
import app.view.TrueFalseItem;
import app.view.UniversalView;
import db.AnswerMap;
import elements.ColorElement;
import elements.StringElement;
import layout2.Element;
import livedata.events.SingleLiveEvent;
import navigation.ActionAvailability;
import quiz.answer.InlineEditable;
import quiz.answer.RadioRule;
import quiz.answer.RuleList;
import quiz.answer.RuleNode;
import quiz.choice.ChoiceQuestion;
import store.LinkedAnswerMap;
import stream.Flow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class QuizPresenter {

    /**
     * Shared by all instances; nextId advances it atomically and wraps before it reaches
     * Integer.MAX_VALUE.
     */
    private static AtomicInteger idCounter = new AtomicInteger();

    private final SingleLiveEvent<Object> callback;

    /**
     * All setup reads and styles quizRoot; root is used again only for its decoration index when
     * settings is built.
     */
    private final RootLayout quizRoot;

    private String title;

    private final PluginList questionSet;
    private final ServiceList settings;

    private final ModuleList eventListener;
    private final FeatureList dragList;
    private TextItem debugView; // used only to print out debug info

    private final int instanceId;

    /**
     * Every rule added to a typed list is also added to items, and only items gets the callback; a
     * radio group appears once per shared name, not once per button.
     */
    private final RuleList items,         // collection of all the scoreable items
            textItems,                    // collection of inline editable text nodes or fields
            linkItems,                    // collection of the choice question nodes
            choiceItems,                  // collection of all the droppable items
            radioGroups,                  // collection of all the mutual exclusive items
            trueFalseItems,               // collection of all the true false items
            checkboxItems;                // collection of all the checkbox items

    /**
     * Keyed by each linked draggable's host element and filled only by linkChoice during
     * bindViews.
     */
    private final AnswerMap<ColorElement, DraggableItem> answerMap;

    private final ActionAvailability dispatcher;

    private final DragArea dragArea;

    public QuizPresenter(final RootLayout root, final Card request, SingleLiveEvent<Object> callback) {

        // The first instance gets id 0, since nextId returns the value from before the increment.
        instanceId = nextId();

        this.callback = callback;
        this.quizRoot = root.copy();

        questionSet = quizRoot.getShapeIndex();

        if (questionSet != null) {
            for (StringElement se : questionSet.getItems()) {
                se.setStyle(quizRoot);
                se.resolve();
            }
        }

        settings = root.getDecorationIndex().create();

        // Must follow the questionSet assignment, because the title is read from its "title"
        // element.
        loadTitle();

        eventListener = new ModuleList();
        dragList = new FeatureList();

        // Fills eventListener with the views that bindViews switches over and findDebugView
        // searches, so it must run before both.
        quizRoot.visitViews(eventListener);

        quizRoot.collectDescendants(dragList);

        // Null entries in the node index are skipped; each other element is styled against
        // quizRoot and then passed the card request through saveImage.
        for (Element e: quizRoot.getNodeIndex().getItems()) {
            if (e != null) {
                e.setStyle(quizRoot);
                e.saveImage(request);
            }
        }

        findDebugView();

        items = new RuleList();
        textItems = new RuleList();
        linkItems = new RuleList();
        choiceItems = new RuleList();
        answerMap = new LinkedAnswerMap<>();

        radioGroups = new RuleList();
        trueFalseItems = new RuleList();
        checkboxItems = new RuleList();

        // Runs after every list exists and before initItems, which attaches the callback only to
        // rules already in items.
        bindViews();
        initItems();

        dispatcher = new ActionAvailability(eventListener);

        Step parentSection;
        // The total is the first non-null of the section's step count and its child count. The
        // current step prefers the card's step number and otherwise uses its 1-based index among
        // the children, so the third child gets 3; a card that is not a child gets -1 + 1 = 0.
        if ( !((parentSection = request.getSection()) == null) && parentSection.isShowSteps() && parentSection.hasChildren()) {
            dragArea = new DragArea(
                            StringUtils.firstNonNull(parentSection.getStepsCount(), parentSection.childCount()),
                            StringUtils.firstNonNull(request.getStepNumber(), parentSection.getChildren().indexOf(request) + 1),
                            parentSection.getOffColor(), parentSection.getOnColor());
        } else dragArea = null;
    }

    /**
     * Sorts each view in eventListener into rule lists by its type. It first gathers every
     * draggable from all DRAGS views on the page so that drop targets can be linked to them by
     * name. Types outside the five cases are ignored.
     */
    private void bindViews() {
        ElementList items;
        FeatureList tempFeatures = new FeatureList();
        quizRoot.collectByType(tempFeatures, UniversalView.ViewType.DRAGS);
        ArrayList<DraggableItem> availableDrags = new ArrayList<>();

        // collect the items demanding from entire page
        for (UniversalView v : tempFeatures.getItems()) {
            // This local items shadows the field, which is why rules below are added through
            // this.items.
            if ((items = ((DragsElement)v).getItems()) != null && StringUtils.hasItems(items.getItems())) {
                for (ColorElement e : (List<ColorElement>) items.getItems()) {
                    availableDrags.add(new DraggableItem(e));
                }
            }
        }

        // loop through the nodes
        for (TextItem v : eventListener.getItems()) {
            switch (v.getType()) {
                case EDIT:
                    EditWidget vw = (EditWidget)v;
                    textItems.add(vw);
                    this.items.add(vw);
                    break;

                // One text view can yield three rule kinds: an InlineEditable for each descendant
                // node, a ChoiceQuestion for each node from getAllNodes, and a DroppableItem for
                // each node that has a group. Each one is registered as a listener on the view.
                case TEXTVIEW:
                    List<MarkupNode> singlePick = v.getDescendants();
                    if (StringUtils.hasItems(singlePick)) {
                        for (MarkupNode addElement : singlePick) {
                            InlineEditable c = new InlineEditable(addElement, v);
                            textItems.add(c);
                            v.addListener(c);
                            this.items.add(c);
                        }
                    }

                    List<MarkupNode> multiPick = v.getAllNodes();
                    if (StringUtils.hasItems(multiPick)) {
                        for (MarkupNode addElement : multiPick) {
                            ChoiceQuestion c = new ChoiceQuestion(addElement, v);
                            linkItems.add(c);
                            this.items.add(c);
                            v.addListener(c);
                        }
                    }

                    List<MarkupNode> toDrag = v.getNodes();
                    if (StringUtils.hasItems(toDrag)) {
                        for (MarkupNode addElement : toDrag) {

                            final String targetName = addElement.getGroup();
                            if (StringUtils.isEmpty(targetName)) {
                                // no name of target draggable item is provided => so, this activeArea doesn't have any items to drag
                                continue; // leaving activeArea with data purely corresponding to mockup
                            }

                            // create droppable item for the markup node
                            DroppableItem c = new DroppableItem(addElement, v);

                            // register droppable item to collections
                            this.items.add(c);
                            choiceItems.add(c);
                            v.addListener(c);

                            // Every draggable whose name equals the group is linked, so one target
                            // can accept several; when none match, the target stays registered
                            // with no draggable linked here. The map is logged before and after
                            // linking.
                            LogHelper.verboseValue(this, answerMap);

                            // pre-filling functionality //
                            // connect droppable item to draggable item in Answer Map
                            Flow.of(availableDrags)
                                    .filter(r -> matchesName(targetName, r))
                                    .forEach(r -> linkChoice(c, r));

                            LogHelper.verboseValue(this, answerMap);

                        }
                    }

                    break;

                // Buttons that share a name share one RadioRule. The first button creates it with
                // its own value and adds it to items, and later buttons only add themselves as
                // conditions. Every button reports selection to that rule.
                case RADIO:
                    RadioWidget fullChoice = (RadioWidget)v;
                    final String mutualId = fullChoice.getName();
                    RadioRule r = (RadioRule) radioGroups.findByName(mutualId);
                    if (r == null) {
                        r = new RadioRule(mutualId, fullChoice.getValue());
                        radioGroups.add(r);
                        this.items.add(r);
                    }

                    r.addCondition(fullChoice);

                    fullChoice.setSelectListener(r);

                    break;

                // Checkbox and true/false views are rules themselves, so they are added directly.
                case CHECKBOX:
                    CheckBoxElement checkBox = (CheckBoxElement)v;

                    checkboxItems.add(checkBox);
                    this.items.add(checkBox);

                    break;

                case TRUEFALSE:
                    TrueFalseItem trueFalse = (TrueFalseItem)v;

                    trueFalseItems.add(trueFalse);
                    this.items.add(trueFalse);

                    break;
            }
        }

    }

    /**
     * Returns the value from before the increment and retries the compare-and-set until no other
     * thread changed the counter in between. A next value of Integer.MAX_VALUE becomes 1, so after
     * MAX_VALUE - 1 is returned the ids restart at 1; MAX_VALUE is never returned.
     */
    public static int nextId() {
        int next;
        int current;
        do {
            current = idCounter.get();
            next = current + 1;
            if (next == Integer.MAX_VALUE) {
                next = 1;
            }
        } while (!idCounter.compareAndSet(current, next));
        return current;
    }

    /**
     * Adds the draggable as an accepted answer of the target and records it in answerMap under its
     * host element.
     */
    private void linkChoice(DroppableItem dropTarget, DraggableItem dragItem) {
        dropTarget.addCondition(dragItem);
        answerMap.put(dragItem.getHost(), dragItem);
    }

    private void findDebugView() {
        if (eventListener != null) {
            debugView = eventListener.get("debug");
        }
    }

    /**
     * Only rules already in items get the callback, so a rule added after construction would not
     * report events.
     */
    private void initItems() {
        for (RuleNode c : items) {
            c.setListener(callback); // stream available scoring events to the screen
        }
    }

    private void loadTitle() {
        if (questionSet != null) {
            Element titleElement = questionSet.get("title");
            title = (titleElement != null) ? titleElement.getText() : null;
        }
    }

    private static boolean matchesName(String templateName, DraggableItem arg) {
        // Exact, case-sensitive match. templateName is never empty here, because the caller
        // skips a node with an empty group.
        return templateName.equals(arg.getName());
    }

    public AnswerMap<ColorElement, DraggableItem> getAnswerMap() {
        return answerMap;
    }

    public RuleList getItems() {
        return items;
    }

    public FeatureList getDragList() {
        return dragList;
    }

    public TextItem getDebugView() {
        return debugView;
    }

    public ActionAvailability getDispatcher() {
        return dispatcher;
    }

    public ServiceList getSettings() {
        return settings;
    }

    public RootLayout getQuizRoot() {
        return quizRoot;
    }

    /**
     * Returns null unless a drag area exists with a positive step total and a positive current
     * step, so callers need only a null check.
     */
    public DragArea getDragArea() {
        return dragArea != null && dragArea.getTotalSteps() > 0 && dragArea.getCurrentStep() > 0 ? dragArea : null;
    }

    public PluginList getQuestionSet() {
        return questionSet;
    }

    public ModuleList getEventListener() {
        return eventListener;
    }

    public String getTitle() {
        return title;
    }
}
