/*
 * Lays out a group of draggable items whose labels come from this element's name. The name is
 * split on the pipe character into color elements that share this element's group and color. The
 * list is rebuilt in saveImage, so getItems returns null until that has run. setEnabled and
 * refresh share one LiveData: each refresh posts a new random id, which gives DragGroupLive views
 * a new value to react to.
 */
package app.view;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import action.Card;
import action.ParamMap;
import app.registry.SearchList;
import app.util.StringUtils;
import elements.ColorElement;
import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.DragGroupLive;

import java.util.concurrent.atomic.AtomicBoolean;

public class DragsElement extends LayoutView {
  private SearchList dragItems;
  private String name;
  private AtomicBoolean enabled = null;
  private MutableLiveData<Long> liveEnabled =null;

  public DragsElement(ParamMap attr, String name) {
    super(attr, "drags", ViewType.DRAGS );
    this.name = name;
  }

  /**
   * Returns null rather than an empty list for a null or empty array; a name such as "red|blue"
   * yields two items labelled red and blue.
   */
  private SearchList parseItems(String[] labels) {
    SearchList items = null;

    if ( labels != null && labels.length > 0) {
      items = new SearchList();
      // Create any single items as a color element
      for (String label : labels) {
        items.add(new ColorElement(null, label, this.group, this.color) );
      }
    }
    return items;
  }

  @Override
  public void applyViewSettings(View view) {
    super.applyViewSettings(view);
    if (view instanceof DragGroupLive) {
      ((DragGroupLive)view).setContent(this );
    }
  }

  @Override
  public boolean saveImage(Card card) {
    boolean result = super.saveImage(card);
    if (this.name != null) {
      this.dragItems = parseItems(this.name.split("\\|"));
    } else {
      this.dragItems = null;
    }
    return result;
  }

  @Override
  public DragsElement copy() {
    DragsElement e = new DragsElement(getAttributes(), this.name);
    this.copyInto( e );
    return e;
  }

  protected void copyInto(DragsElement element) {
    super.copyInto(element);
  }

  // Return the items parsed from the name of this element
  public SearchList getItems() { return this.dragItems; }

  /**
   * Sets the status of the draggable elements and refreshes this element
   *
   * @param enabled the new status
   */
  public void setEnabled(boolean enabled) {
    // The flag is created on first use, so isEnabled reports false until setEnabled has been
    // called.
    if (this.enabled == null)
      this.enabled = new AtomicBoolean(enabled);
    else
      this.enabled.set(enabled);
    // Refresh so that observers see the change
    this.refresh();
  }

  // Is the object enabled
  public boolean isEnabled() {
    return (this.enabled != null && StringUtils.isTrue(this.enabled.get()));
  }

  @Override
  public void refresh() {
    super.refresh();
    if (this.liveEnabled == null)
      this.liveEnabled = new MutableLiveData<>();
    // postValue delivers the value on the main thread, so refresh can be called from any thread; a
    // new random id is posted on each call.
    this.liveEnabled.postValue(this.getRandomId());
  }

  private LiveData<Long> createLiveData() {
    this.liveEnabled = new MutableLiveData<>(this.getRandomId());
    return this.liveEnabled;
  }

  /**
   * When no refresh has happened yet, the LiveData is created here with an initial random id, so a
   * new observer gets a value at once.
   */
  public LiveData<Long> getLiveData() { return this.liveEnabled != null ? this.liveEnabled : this.createLiveData(); }

  @Override
  public int getLayoutResId() {
    return R.layout.universal_drags_layout;
  }

}
