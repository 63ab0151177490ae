/*
 * Holds a three-state checked value for a text element and publishes each change to observers. The
 * state lives in an AtomicInteger as 1 for true, 0 for false and -1 for unset. Every update also
 * pushes the Boolean into a BlockingLiveData, which observeChecked exposes.
 */
package app.view;

import androidx.lifecycle.LiveData;

import action.ParamMap;
import app.util.LogHelper;
import app.util.StringUtils;
import elements.StringElement;
import livedata.events.BlockingLiveData;

import java.util.concurrent.atomic.AtomicInteger;

public class CheckableElement extends TextItem {
  private final BlockingLiveData<Boolean> checkedState = new BlockingLiveData<>(null);
  private final AtomicInteger checkedValue = new AtomicInteger(-1);
  private boolean checked;


  @Override
  protected void readAttributes(ParamMap attrs) {
    super.readAttributes(attrs);
    Boolean checked = getBooleanOr("checked", null);
    if (checked != null)
      this.checked = checked;
  }

  protected void copyCheckable(CheckableElement element) {
    super.copyTo(element);
    element.setChecked(getChecked());
  }

  public CheckableElement(ParamMap params, String name, String type, ViewType viewType) {
    super(params, name, type, viewType);
    if (this.checked)
      this.setChecked(true);
  }

  public Boolean getChecked() {
    int xvalue = checkedValue.get();
    return xvalue == 1 ?
        Boolean.TRUE : xvalue == 0 ?
            Boolean.FALSE : null;
  }

  protected void updateChecked(Boolean newValue) {
    LogHelper.verboseKeyValue("CLIVE", "onChecked ", checkedValue);
    // Maps null to -1, so getChecked returns null for an element that was never checked or
    // unchecked.
    checkedValue.set( newValue != null ? newValue ? 1 : 0 : -1);
    checkedState.publish(newValue);
  }

  public void setChecked(Boolean value) {
    LogHelper.verboseKeyValue("CLIVE", "setChecked ", value);
    // In debug builds an update equal to the current value is skipped, so observers get no
    // duplicate publish; in other builds every call publishes.
    if (StringUtils.isDebug()) {
      Boolean current = getChecked();
      if (current != value) {
        updateChecked(value);
      }
    } else
      updateChecked(value);
  }

  @Override
  protected void resolveSource() {
    // When a load source names a sibling string element, that element is resolved first so that
    // its text is ready to copy into this one.
    String source = getStringLoad();
    if ( StringUtils.isNotBlank(source) ) {
      StringElement element = findSibling( source );
      if(element != null) {
        element.resolve(); // Just fetch the text
        this.setText(element.getText());
      }
    }
  }

  public LiveData<Boolean> observeChecked() { return checkedState; }

  public boolean isCheckedTrue() {
    return checkedValue.get() == 1;
  }

}
