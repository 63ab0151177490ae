/*
 * Turns a bundle XML string into a Bundle2 tree in a single pull-parser pass, through one shared
 * instance. parse keeps the current bundle, section and card in locals, a stack of open tag names
 * that tells each new tag what encloses it, and a stack of open container views for nested layout.
 * Structural tags build the model directly, link tags copy actions or layout from another card,
 * and layout tags become views on the current card's root layout. A misplaced section, card, asset
 * or content tag, or any parse error, makes parse return null.
 */
package action;

import app.util.LogHelper;
import app.util.StringUtils;
import app.view.LayoutView;
import app.view.RootLayout;
import app.view.UniversalView;
import elements.MenuElement;
import elements.StringElement;
import layout2.ElementFactory;
import navigation.Destination;

import java.io.IOException;
import java.io.StringReader;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BundleParser {

    private static BundleParser INSTANCE = new BundleParser();

    /**
     * The destination's section is looked up in this bundle first, then in fallbackBundle, and the
     * card is found among that section's children. An empty src, or a destination that is not
     * fully defined, gives null.
     */
    private Card resolveLink(String src, Bundle2 bundle, Bundle2 fallbackBundle) {
        if(StringUtils.isNotEmpty(src)) {
            Destination destination = new Destination(src);
            if(destination.isFullyDefined()) {
                Step step = bundle.getSections().get(destination.getSection());

                if(step == null && fallbackBundle != null) {step = fallbackBundle.getSections().get(destination.getSection());}

                if(step != null) {return step.findChild(destination.getCard());}
            }
        }

        return null;
    }

    /**
     * Attribute names are lowercased so tag attributes match the lowercase keys used everywhere
     * else; values keep their case.
     */
    private ParamMap readAttributes(XmlPullParser parser) {
        ParamMap param = new ParamMap();
        int count = parser.getAttributeCount();

        if(count > 0) {
            for(int i = 0; i < count; i++) {
                String key = parser.getAttributeName(i).toLowerCase();
                String value = parser.getAttributeValue(i);
                param.put(key, value);
            }
        }

        return param;
    }

    /**
     * Only creating the parser can throw out of this method; errors raised while reading are
     * caught below and turn into a null result.
     */
    public Bundle2 parse(String xml, Bundle2 fallbackBundle) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        String marker;

        try {
            int eventType;
            Bundle2 bundle = null;
            Step step = null;
            Card card = null;
            ParamMap param = null;

            String text = null;
            // markers holds the names of all open tags; before a push, its top is the tag that
            // encloses the one being read.
            Stack<String> markers = new Stack<>();
            // layouts holds the open container views; the id of the top one becomes the default
            // parent of views nested inside it.
            Stack<LayoutView> layouts = new Stack<>();

            parser.setInput(new StringReader(xml));
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String node;
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        node = parser.getName().toLowerCase();
                        // param survives past this event so that a leaf tag's end event can build
                        // its view from the attributes read here.
                        param = readAttributes(parser);

                        // marker is the immediate parent tag's name, or null for the document's
                        // root tag.
                        if (markers.empty()) {
                            marker = null;
                        } else {
                            marker = markers.peek();
                        }

                        if("bundle".equals(node)) {
                            bundle = new Bundle2(param);

                        } else if("section".equals(node)) {
                            // A section must sit directly inside bundle; anywhere else the whole
                            // parse is abandoned.
                            if ("bundle".equals(marker) && bundle != null) {
                                step = new Step(param, bundle);
                                bundle.addSection(step);

                            } else {
                                return null;
                            }

                        } else if("card".equals(node)) {
                            // Cards attach to the most recent section and must sit directly inside
                            // it, otherwise the parse is abandoned.
                            if ("section".equals(marker) && step != null) {
                                card = new Card(param, step);
                                step.addChild(card);

                            } else {
                                return null;
                            }

                        } else if("action".equals(node)) {
                            // Actions outside an actions tag, or before any card, are dropped
                            // without aborting the parse.
                            if ("actions".equals(marker) && card != null) {
                                card.addAction(new Action(param));
                            }

                        } else if("asset".equals(node)) {
                            // Assets are accepted only inside a card or its content; one without a
                            // type attribute is skipped, and an unknown type yields null, which
                            // addAsset ignores.
                            if (card == null) {
                                return null;
                            }

                            if ("card".equals(marker) || "content".equals(marker)) {
                                String assetType = param.get("type");
                                if (assetType != null) {card.addAsset(Asset.create(card, assetType, param));}

                            } else {
                                return null;
                            }

                        } else if("content".equals(node)) {
                            if ("card".equals(marker) && card != null) {
                                // Binding the root layout to the card lets views created later
                                // reach their page through it.
                                RootLayout root = new RootLayout(param);
                                root.setPage(card);
                                card.setContent(root);

                            } else {
                                return null;
                            }

                        } else if ("link".equals(node) && param.containsKey("src")) {
                            // Inside actions, the linked card's actions are appended to the
                            // current card's own list.
                            if ("actions".equals(marker)) {
                                Card basket = resolveLink(param.get("src"), bundle, fallbackBundle);
                                if (basket != null) {
                                    ActionList srcActions = basket.getActions();
                                    if (srcActions != null && card != null) {
                                        card.getActions().addAll(srcActions);
                                    }
                                }

                            } else if ("content".equals(marker) || !layouts.empty()) {
                                Card basket = resolveLink(param.get("src"), bundle, fallbackBundle);

                                LayoutView parent = layouts.empty() ? null : layouts.peek();
                                if (basket != null && card != null) {
                                    RootLayout myRoot = card.getContent();
                                    RootLayout srcRoot = basket.getContent();
                                    // An explicit parent attribute wins, otherwise the enclosing
                                    // container's id; directly under content with no parent
                                    // attribute this is null.
                                    String parentId = param.containsKey("parent") ? param.get("parent") : ((parent != null) ? parent.getId() : null);

                                    if (myRoot != null && srcRoot != null) {
                                        ElementList<UniversalView> items = srcRoot.getNodeIndex();

                                        // Copies are added only when parentId is known, and only
                                        // of source views whose parent is root; each is
                                        // re-parented under parentId and bound to this card.
                                        for (UniversalView view : items.getItems()) {
                                            UniversalView copy = view.copy();
                                            if (parentId != null && "root".equals(copy.getParent())) {
                                                copy.putAttribute("parent", parentId);
                                                copy.setPage(card);
                                                myRoot.addElement(copy);
                                            }
                                        }

                                        // Copying decorations
                                        for (MenuElement decoration : srcRoot.getDecorationIndex().getItems()) {
                                            // Decorations and shapes are copied whole and bound to
                                            // this card, without re-parenting.
                                            layout2.Element copy = decoration.copy();
                                            copy.setPage(card);
                                            myRoot.addElement(copy);
                                        }

                                        // Copying shapes
                                        for (StringElement shape : srcRoot.getShapeIndex().getItems()) {
                                            layout2.Element copy = shape.copy();
                                            copy.setPage(card);
                                            myRoot.addElement(copy);
                                        }
                                    }
                                }
                            }

                        } else {

                            // Containers are created at their start tag and pushed on layouts so
                            // children opened before the matching end tag can find them; leaf
                            // views wait for their end tag to receive their text.
                            if (ElementFactory.isContainer(node)) {
                                LayoutView parent = layouts.empty() ? null : layouts.peek();

                                if (parent != null || "content".equals(marker)) {
                                    if (card != null) {
                                        RootLayout root = card.getContent();
                                        if (root != null) {
                                            // An explicit parent attribute is kept; otherwise the
                                            // view nests under the enclosing container.
                                            if(parent != null && !param.containsKey("parent")) {
                                                param.put("parent", parent.getId());
                                            }

                                            layout2.Element element = ElementFactory.create(node, null, param);

                                            element.setPage(card);
                                            root.addElement(element);

                                            // The push relies on isContainer meaning the factory
                                            // returns a LayoutView for this node.
                                            layouts.push((LayoutView) element);
                                        }
                                    }
                                }

                            } else if("content".equals(marker)) {
                            }
                        }

                        // A self-closing tag has no text event, so clearing text keeps the
                        // previous element's text from reaching it at its end event.
                        if (parser.isEmptyElementTag()) {text = null;}
                        // Every start tag that gets this far is pushed, matching the pop at its
                        // end tag.
                        markers.push(node);

                        break;

                    case XmlPullParser.END_TAG:
                        node = parser.getName().toLowerCase();
                        // Popping first leaves the closing tag's parent on top of the stack.
                        markers.pop();

                        // Closing the bundle tag ends the parse at once; anything after it is
                        // ignored.
                        if(node.equals("bundle")) {
                            return bundle;
                        }

                        LayoutView parent;
                        if (layouts.empty()) {
                            parent = null;
                        } else {
                            parent = layouts.peek();
                        }

                        // View handling applies only inside an open container, or directly inside
                        // a card's content.
                        if (parent != null || (!markers.empty() && markers.peek().equals("content") && card != null)) {

                            if (ElementFactory.isContainer(node)) {
                                // Popping the finished container makes later siblings nest under
                                // the outer container again.
                                layouts.pop();
                            } else {

                                RootLayout root = card.getContent();
                                if (root != null) {
                                    if(parent != null && !param.containsKey("parent")) {
                                        param.put("parent", parent.getId());
                                    }

                                    // Leaf views are built from the last text read and the latest
                                    // start tag's attributes; for <x id="t">Hi</x> the factory
                                    // receives x, Hi and a map holding id=t, plus a parent when
                                    // inside a container.
                                    layout2.Element element = ElementFactory.create(node, text, param);

                                    // A null result from the factory is skipped.
                                    if (element != null) {
                                        element.setPage(card);
                                        root.addElement(element);
                                    }
                                }
                            }

                        }

                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                }

                eventType = parser.next();
            }

            // Reached when the document ends without a closing bundle tag; the bundle may then be
            // partly built or null.
            return bundle;

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            LogHelper.error("BundleParser", xml);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private BundleParser() {}

    public static BundleParser getInstance() { return INSTANCE;}
}
