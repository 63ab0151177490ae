/*
 * Media-button item that binds a sound asset and a playback range to a MediaButtonBundle. The
 * width always comes from a dimension resource. The range can come from the "range" attribute or,
 * when setPage is called, from a string element of the card found by the widget's text. A range
 * that fails to parse becomes MediaRange.DEFAULT.
 */
package app.view;

import android.view.View;

import action.Card;
import action.ParamMap;
import action.SoundAsset;
import app.util.StringUtils;
import elements.StringElement;
import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.MediaButtonPackage.MediaButtonBundle;
import layout2.Dimension;
import layout2.Element;
import widget.playbutton.MediaRange;

public class MediaPlayerWidget extends UniversalView implements ElementSource {

  private MediaRange range;
  private String onCompletion;
  private String sound;

  public MediaPlayerWidget(ParamMap attributes, String source) {
    super(attributes, source, "player", ViewType.PLAYER);
  }

  /**
   * Any parse failure is printed and turned into the default range, so range is non-null after
   * every call.
   */
  private void setRange(String value) {
    try {
      this.range = new MediaRange(value);
    } catch (Exception e) {
      e.printStackTrace();
      this.range = MediaRange.DEFAULT;
    }
  }

  @Override
  protected void readAttributes(ParamMap attributes) {
    super.readAttributes(attributes);
    // Set after the attributes are read, so any width attribute is always replaced by the media
    // button size.
    this.width = new Dimension((int)MyApp.appContext.getResources().getDimension(R.dimen.universal_media_button_size));
    String range = getStringOr("range", null);
    // A blank or missing range keeps the current range, which getRange reports as the default when
    // it is null.
    if (StringUtils.isNotBlank(range))
      setRange(range);
    this.onCompletion = getStringOr("on-completion", null);
    this.sound = getStringOr("sound", this.sound);
  }


  @Override
  public void applyViewSettings(View view) {
    super.applyViewSettings(view);

    if (view instanceof MediaButtonBundle) {
      final MediaButtonBundle button = (MediaButtonBundle) view;
      final SoundAsset sound = getMediaPlayer();
      // A missing sound leaves the button unbound and without content.
      if (sound != null) {
        button.bind(sound, getRange());
        button.setContent(this);
      }
    }
  }

  @Override
  public MediaPlayerWidget copy() {
    MediaPlayerWidget result = new MediaPlayerWidget(getAttributes(), this.text);
    copyInto(result);
    return result;
  }

  protected void copyInto(MediaPlayerWidget other) {
    super.copyInto(other);
    other.range = this.range;
    other.onCompletion = this.onCompletion;
    other.sound = this.sound;
  }

  protected void loadRangeFromData(Card source) {
    if (getText() != null && source != null && source.getContent() != null) {
      // The widget's text acts as a key into the card's shape index; a matching element must be a
      // StringElement holding the range text.
      Element e = source.getContent().getShapeIndex().get(getText());
      if (e != null) {
        setRange(((StringElement)e).getText());
      }
    }
  }

  @Override
  public void setPage(Card page) {
    super.setPage(page);

    // Runs after the superclass has recorded the page, and can replace a range read from the
    // attributes.
    loadRangeFromData(page);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.universal_media_button;
  }

  public SoundAsset getMediaPlayer() {
    return ElementLookup.findSoundElement(this);
  }

  public String getOnCompletion() {
    return onCompletion;
  }

  public MediaRange getRange() {
    return (this.range == null) ? MediaRange.DEFAULT : this.range;
  }

  @Override
  public String getElementName() {
    return this.sound;
  }
}
