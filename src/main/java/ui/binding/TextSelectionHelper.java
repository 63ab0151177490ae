/*
 * Connects a TextView to a TextItem model. Each touch records the character offset under the
 * finger through TextPositioner. A later long click asks the editor's current document for the
 * range at that offset and queues a player event for it, and a tap may open an ActionPopup there.
 * refresh runs when the model's refresh signal changes: it redraws the text, measures where the
 * view sits inside its NestedScrollView, and scrolls the first line the model can locate into
 * view, waiting for the next pre-draw to do so. Long clicks need setEditor to have been called.
 */
package ui.binding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;

import action.MarkupNode;

import app.cardcontroller.CardController;
import app.event.action.PlayerEventFactory;
import app.model.SelectableRange;
import app.model2.Language;
import app.settings.AppSettings;
import app.ui.builder.TextPositioner;
import app.util.LogHelper;
import app.util.StringUtils;
import app.view.TextItem;

import navigation.ActionAvailability;

import popup.ActionPopup;

import java.util.ArrayList;

public class TextSelectionHelper {
	private final boolean selectable;
	private final Context context;
	private TextItem viewModel = null;
	private final TextView textView;
	private ActionPopup popup;
	/**
	 * Set by autoScroll to the target node's end and start respectively; scrollToSelection reads
	 * them.
	 */
	private Integer startOffset;
	private Integer endOffset;
	private NestedScrollView scrollView;
	/**
	 * Top of the text view in the scroll content's coordinates, from computeScrollOffset; null
	 * when there is no scroll view.
	 */
	private Integer scrollOffset;
	private long lastVersion;
	/**
	 * Character offset under the latest touch, written by recordTouch before the click or
	 * long-click handlers read it.
	 */
	private int touchOffset;
	private CardController editor;
	private final TextPositioner touchTracker;

	/**
	 * Last refresh-signal value acted on; it starts at 0.
	 */
	private long lastTimestamp;

	public TextSelectionHelper(TextView textView, boolean selectable, Context context) {
		this.textView = textView;
		this.touchTracker = new TextPositioner(textView);
		this.selectable = selectable;
		this.context = context;
	}

	private void autoScroll() {
		if (viewModel == null) return;
		ArrayList<String> lines = viewModel.getLines();
		if (StringUtils.isNullOrEmpty(lines)) return;
		// The first line with a matching node decides the scroll. A failure on one line is logged
		// and the next line is tried.
		for (String line : lines) {
			try {
				MarkupNode node = viewModel.findNode(line);
				if (node == null) {
					continue;
				}
				LogHelper.debugFor(this, "Auto scroll to " + node.getStart());
				// With a scroll view, the scroll waits for the next pre-draw so the text layout
				// exists. Otherwise the TextView scrolls itself, bringing the start in last.
				if (getScrollView() != null) {
					// startOffset takes the node's end and endOffset its start. scrollToSelection
					// goes on only when the first is larger, so an empty node is not scrolled to.
					this.startOffset = node.getEnd();
					this.endOffset = node.getStart();
					textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
				} else {
                    textView.bringPointIntoView(node.getEnd());
                    textView.bringPointIntoView(node.getStart());
                }
				break;
			} catch (Exception ex) {
				LogHelper.errorFor(this, "Auto scroll error");
				ex.printStackTrace();
			}
		}
	}

	private NestedScrollView findScrollView() {
		ViewParent parent = this.textView.getParent();
		// Walks up from the parent to the nearest NestedScrollView ancestor, or returns null once
		// the chain leaves ViewGroups.
		if (!(parent instanceof ViewGroup)) return null;
		ViewGroup viewGroup = (ViewGroup) parent;
		ViewGroup current = viewGroup;
		while (!(current instanceof NestedScrollView)) {
			if (!(current.getParent() instanceof ViewGroup)) return null;
			current = (ViewGroup) current.getParent();
		}
		return (NestedScrollView) current;
	}

	private Integer computeScrollOffset() {
		NestedScrollView scrollView = getScrollView();
		if (scrollView == null || textView.getParent() == null) return null;
		// Adds the tops of the text view and each ancestor below the scroll view's direct child.
		// For example, text top 40 inside a layout at top 200 inside that child gives 240.
		int offset = 0;
		View previous = this.textView;
		ViewGroup viewGroup = (ViewGroup) this.textView.getParent();
		while (viewGroup != null) {
			if (viewGroup == scrollView) return offset;
			offset += previous.getTop();
			previous = viewGroup;
			viewGroup = (ViewGroup) viewGroup.getParent();
		}
		if (viewGroup == scrollView) return offset;
		return null;
	}

	private boolean onTextLongClick(View view) {
		LogHelper.debugFor(this, "Long click on text");
		// A null availability leaves the long press unconsumed.
		ActionAvailability nav = editor.getCurrentDocument().getAvailability();
		if (nav == null) return false;
		SelectableRange caption = nav.findTriggerFor(viewModel, this.touchOffset);
		// A press with no trigger range at the touch offset is still consumed.
		if (null == caption) return true;
		LogHelper.debugFor(this, "Long click on text with time : " + (caption.getStart() != null ? caption.getStart() : "Null"));
		try {
			// Any failure while building or queuing the event is printed, and the press still
			// counts as handled.
			editor.onQueueAction(PlayerEventFactory.createPlayerEvent(caption, editor.getCurrentDocument()));
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}

	private void onTextClick(View view) {
		LogHelper.debugFor(this, "click on text");
		// Taps that resolve to offset 0 or less show no popup, including a tap on the very first
		// character.
		if (this.touchOffset <= 0) return;
		Language language = viewModel.getLanguage();
		// The language must be a configured one, Persian or unset. The view must also not be an
		// EditText, the model must have a non-blank behaviour, and the helper must be selectable.
		boolean isLanguageOk = AppSettings.languages.contains(language) || language == Language.PERSIAN || language == null;
		isLanguageOk = isLanguageOk && !(view instanceof EditText);
		if (isLanguageOk && !StringUtils.isBlank(viewModel.getBehaviour()) && selectable) {
			popup = new ActionPopup(touchOffset, textView, viewModel);
			popup.show();
		}
	}

	private void onTimestampChanged(Long timestamp) {
		// Refreshes only for a non-null value that differs from the last one. Because
		// lastTimestamp starts at 0, a first signal of 0 is skipped.
		if (timestamp != null && lastTimestamp != timestamp) {
			refresh();
			lastTimestamp = timestamp;
		}
	}

	private void scrollToSelection() {
		NestedScrollView scrollView = getScrollView();
		Layout layout = textView.getLayout();
		if (layout == null) {
			return;
		}
		// Needs laid-out text, both offsets set with start past end, and a known scrollOffset.
		if (this.startOffset == null || this.endOffset == null || this.startOffset <= this.endOffset || this.scrollOffset == null)
			return;
		// These locals shadow the fields. startOffset here is the top pixel of the node's first
		// line and endOffset the bottom of its last line, both in scroll content coordinates.
		int startOffset = layout.getLineTop(layout.getLineForOffset(this.endOffset)) + this.scrollOffset;
		int endOffset = layout.getLineBottom(layout.getLineForOffset(this.startOffset)) + this.scrollOffset;
		int scrollY = scrollView.getScrollY();
		int height = scrollView.getHeight();
		// Aims to place the range near the middle of the viewport. For example, top 1000, bottom
		// 1100 and height 800 give 1000 - (800 - 50) / 2 = 625.
		int targetY = startOffset - ((height - (endOffset - startOffset) / 2) / 2);
		if (targetY < 0) {
			targetY = 0;
		}
		// If the range would run past the viewport from targetY, scroll to its top instead.
		if ((endOffset - startOffset) + targetY > scrollY + height) {
			targetY = startOffset;
		}
		// Scrolls only when part of the range is outside the visible window. In the example above,
		// with scrollY 0, bottom 1100 exceeds 800, so it scrolls to 625.
		if (startOffset < scrollY || endOffset > scrollY + height) {
			scrollView.smoothScrollTo(0, targetY);
		}
	}

	private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (getScrollView() != null) {
				scrollToSelection();
				// Removed after one run once a scroll view exists; returning true lets the frame
				// draw.
				textView.getViewTreeObserver().removeOnPreDrawListener(this);
			}
			return true;
		}
	};

	private void updateScrollView() {
		NestedScrollView sv = findScrollView();
		// A scroll view found earlier is kept when none is found now.
		if (sv != null) this.scrollView = sv;
	}

	@SuppressLint("ClickableViewAccessibility")
	public void bindListeners() {
		this.lastVersion = -1;
		this.startOffset = null;
		this.endOffset = null;
		// Returning false from recordTouch lets click and long-click handling still run after each
		// offset is recorded.
		textView.setOnTouchListener((view, event) -> recordTouch(view, event));
		textView.setOnLongClickListener(view -> onTextLongClick(view));
		MultiClickListener.attach(textView, view -> onTextClick(view));
		updateScrollView();
	}

	public void setEditor(CardController editor) {
		this.editor = editor;
		updateScrollView();
	}

	public void setViewModel(TextItem viewModel) {
		// Rebinding the same model does nothing. A new model takes over the refresh observer from
		// the old one.
		if (this.viewModel == viewModel) return;
		if (this.viewModel != null && context instanceof LifecycleOwner) {
			this.viewModel.getRefreshSignal().removeObservers((LifecycleOwner) context);
		}
		this.viewModel = viewModel;
		if (viewModel != null && context instanceof LifecycleOwner) {
			viewModel.getRefreshSignal().observe((LifecycleOwner) context, time -> this.onTimestampChanged(time));
			viewModel.getLinesLiveData().observe((LifecycleOwner) context, caps -> onListChanged(caps));
		}
	}

	private static void onListChanged(ArrayList captions) {
	}

	public void refresh() {
		if (viewModel == null) return;
		LogHelper.debugFor(this, "update!");
		this.viewModel.applyToView(this.textView);
		// scrollOffset must be computed before autoScroll, because the deferred scroll reads it.
		this.scrollOffset = computeScrollOffset();
		autoScroll();
		this.lastVersion = viewModel.getNodeId();
	}

	private boolean recordTouch(View view, MotionEvent event) {
		this.touchOffset = touchTracker.offsetAt(event.getX(), event.getY());
		return false;
	}

	public TextItem getViewModel() {
		return this.viewModel;
	}

	public NestedScrollView getScrollView() {
		return scrollView;
	}
}
