/*
 * Recording item that sets up a RecorderEx with language, source text, font and word colours. On
 * sendResult it queues a correct event built from the "on-correct" attribute on a CardController.
 * The controller is held weakly and is supplied through setCallback. setPage can replace the
 * widget's text with a string element of the card found by the current text.
 */
package app.view;

import android.view.View;

import action.Card;
import action.ParamMap;
import app.cardcontroller.CardController;
import app.event.action.CorrectEventFactory;
import app.model2.Language;
import app.settings.AppSettings;
import app.util.LogHelper;
import app.util.StringUtils;
import elements.StringElement;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.recorder.RecorderEx;
import layout2.Element;

import java.lang.ref.WeakReference;

public class RecorderWidget extends UniversalView {

  private String onCorrectAction;
  /**
   * The weak reference lets the controller be collected; sendResult then does nothing.
   */
  private WeakReference<CardController> callbackRef = null;

  public RecorderWidget(ParamMap attributes, String source) {
    super(attributes, source, "recorder", ViewType.RECORDER);
  }

  private void loadOnCorrect(final Card source) {
    if (getText() != null && source != null && source.getContent() != null) {
      // The current text is used as a key, and the element found, which must be a StringElement,
      // replaces that text.
      final Element e = source.getContent().getShapeIndex().get(getText());
      if (e != null)
        setText(((StringElement)e).getText());
    }
  }

  @Override
  protected void readAttributes(ParamMap attributes) {
    super.readAttributes(attributes);
    this.onCorrectAction = getStringOr("on-correct", this.onCorrectAction);

  }

  @Override
  public void applyViewSettings(View view) {
    super.applyViewSettings(view);

    if (view instanceof RecorderEx) {
      final RecorderEx widget = (RecorderEx) view;
      final Language lang = getLanguage();
      if (lang != null) {
        widget.setLanguage(lang);
      }

      if (this.text != null)
        widget.setSourceText(this);

      widget.setTypeface(AppSettings.FontSizes.getFontManager().getTypefaceForLanguage(getLanguage(), AppSettings.FontRole.ENGLISH));
      int fontSize = (int) AppSettings.FontSizes.getDefaultFontSize();
      // The size comes from the app's default font size, truncated to an int.
      widget.setFontSize(0, fontSize);

      widget.setColors(AppSettings.ThemeColors.wordColors);
    }
    else
      LogHelper.warnFor(this, "Not instance of Recorder!");
  }

  @Override
  public RecorderWidget copy() {
    RecorderWidget result = new RecorderWidget(getAttributes(), this.text);
    copyInto(result);
    return result;
  }

  protected void copyInto(RecorderWidget other) {
    super.copyInto(other);
    other.onCorrectAction = this.onCorrectAction;
  }

  public void sendResult() {
    // Does nothing when there is no on-correct action, no callback, or the controller has been
    // collected. Errors raised while queueing are printed.
    if (StringUtils.isBlank(this.onCorrectAction))
      return;
    final WeakReference<CardController> callback = this.callbackRef;
    if(callback != null) {
      final CardController controller = callback.get();
      if (controller != null)
        try {
          controller.onQueueAction(CorrectEventFactory.createCorrectEvent(this.onCorrectAction, this.getId(), controller.getCurrentDocument()));
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
  }


  @Override
  public void setPage(Card page) {
    super.setPage(page);

    loadOnCorrect(page);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.universal_recorder;
  }

  public void setCallback(final CardController callback) {
    // A null callback is ignored and any earlier reference is kept.
    if (callback != null)
      this.callbackRef = new WeakReference<CardController>(callback);
  }


}
