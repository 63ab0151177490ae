/*
 * A section element of a Bundle2 document that holds an ordered list of child cards, a title, a
 * navigation parent, a base directory and optional step-indicator styling. readAttributes fills
 * these fields from the parameter map. getBasePath resolves the base directory against the
 * document's path. loadFromContext loads a document through a RemoteUrlSource and adopts one of
 * its sections with copyFrom. copyFrom parks the current load value in fallbackLoad, and
 * commitTitle later restores it if nothing replaced it.
 */
package action;

import android.content.Context;

import app.cardcontroller.DocumentLoader;
import app.util.StringUtils;
import cache.source.RemoteUrlSource;

import java.io.File;
import java.io.IOException;

public class Step extends Element {

    private CardList children = new CardList();
    /**
     * Owning document; getBasePath prefixes its base path and loadFromContext passes it to the
     * loader.
     */
    private Bundle2 document;
    private String title;
    private String navParent;
    private String baseDir;
    /**
     * Cached result of getBasePath; null means it must be recomputed.
     */
    private String path;
    /**
     * Created lazily, so a step with no styling attributes keeps it null and the getters return
     * null.
     */
    private StepStyle style;

    public Step(ParamMap params, Bundle2 d) {
        super(params);
         document=d;
    }

    private void ensureStyle(){
        if (style==null)
            style = new StepStyle();
    }

    @Override
    protected void readAttributes(ParamMap m){
        super.readAttributes(m);
        // The previous value is the fallback, so a missing "base" keeps the current directory, and
        // null becomes "" so getBasePath can concatenate it.
        baseDir=getStringOr("base",baseDir);
        if (baseDir==null)
            baseDir="";
        // Clears the cached path so the next getBasePath uses the new base.
        path=null;
        navParent=getStringOr("nav_parent",navParent);
        title = getStringOr("title", title);
        Boolean showSteps = getBooleanOr("show-steps",null);
        // Only an explicit true is stored; false or absent leaves any earlier setting untouched.
        if (showSteps!=null&&showSteps) {
            ensureStyle();
            style.showSteps = true;
        }
        Integer i = getIntegerOr("steps-count",null);
        // Zero or negative counts are ignored.
        if (i!=null && i>0) {
            ensureStyle();
            style.stepsCount = i;
        }
        i = getColorOr("steps-off-color",null);
        if (i!=null) {
            ensureStyle();
            style.offColor = i;
        }
        i = getColorOr("steps-on-color",null);
        if (i!=null) {
            ensureStyle();
            style.onColor = i;
        }
    }

    public String getBasePath() {
        if (StringUtils.isEmpty(path)){
            // With a document path "/data/doc/" and base "img", this yields "/data/doc/img/" after
            // the separator check below.
            path=document.getBasePath()+baseDir;
            if (path.charAt(path.length()-1)!=File.separatorChar)
                path+=File.separator;
        }
        return path;
    }

    public boolean loadFromContext(Context context){
        DocumentLoader loader = new DocumentLoader();
        try {
            RemoteUrlSource source = new RemoteUrlSource(this,context);
            // Any result other than LOADED, a missing bundle or no sections falls through to
            // return false.
            if (loader.load("",source,document)== DocumentLoader.LoadResult.LOADED){
                Bundle2 b = loader.getDocument().getBundle();
                if (b!=null) {
                    ElementList<Step> steps = b.getSections();
                    if (steps!=null && steps.size()>0) {
                        // Prefers the section whose key matches this step's id, otherwise takes
                        // the first one.
                        if (StringUtils.isNotEmpty(id) && steps.containsKey(id))
                            copyFrom(steps.get(id));
                        else
                            copyFrom(steps.get(0));
                        return true;
                    }
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }

    public void copyFrom(Step step){
        // The list object is shared with the source step, so each card is re-pointed to this
        // section.
        children=step.children;
        for (Card c:children.getItems()){
            c.setSection(this);
        }
        // The current load is kept aside and cleared; commitTitle puts it back if it is still
        // unset.
        fallbackLoad=load;
        load=null;
        setAttributes(step.getAttributes());
        // Only style values set on the source override this step's values, so local settings
        // survive where the source has none.
        if (step.style!=null) {
            ensureStyle();
            Boolean x = step.style.showSteps;
            if (x != null) style.showSteps = x;
            Integer y = step.style.stepsCount;
            if (y != null) style.stepsCount = y;
            y = step.style.onColor;
            if (y != null) style.onColor = y;
            y = step.style.offColor;
            if (y != null) style.offColor = y;
        }
    }

    public void commitTitle(){
        if (load==null && fallbackLoad!=null) {
            load = fallbackLoad;
            fallbackLoad=null;
        }
    }

    public void addChild(Card card){
        children.add(card);
    }

    public Card findChild(String cardId){
        return children.get(cardId);
    }
    public CardList getChildren() {
        return children;
    }

    public int childCount() {
        return children.size();
    }

    public Bundle2 getDocument() {
        return document;
    }

    public Integer getOffColor() {
        return style!=null ? style.offColor : null;
    }

    public Integer getOnColor() {
        return style!=null ? style.onColor : null;
    }

    public Integer getStepsCount() {
        return style!=null ? style.stepsCount : null;
    }

    public boolean hasChildren(){return children.hasItems();}
    /**
     * False when no style exists or showSteps was never set.
     */
    public boolean isShowSteps(){return style!=null && StringUtils.orDefault(style.showSteps,false);}


   /**
    * Null fields mean unset, which lets copyFrom merge styles field by field.
    */
   public class StepStyle {
        Boolean showSteps;
        Integer stepsCount;
        Integer onColor;
        Integer offColor;

   }
}
