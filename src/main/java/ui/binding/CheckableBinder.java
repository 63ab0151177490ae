/*
 * Keeps a CompoundButton and a CheckableElement's checked state in step. bindModel observes the
 * model's checked LiveData and pushes each value into the button through applyChecked, and
 * updateModel writes a button change back to the model. Observing needs the context to be a
 * LifecycleOwner.
 */
package ui.binding;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.lifecycle.LifecycleOwner;

import app.util.StringUtils;
import app.view.CheckableElement;

public class CheckableBinder {
    private final CompoundButton view;
    private final Context context;
    private CheckableElement viewModel;

    public CheckableBinder(CompoundButton view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void applyChecked(Boolean value) {
        // A null value counts as unchecked.
        boolean newValue = StringUtils.orDefault(value, false);
        if (newValue == view.isChecked()) return;
        view.setChecked(newValue);
    }

    public void updateModel(boolean checked) {
        // Writes only when the value really changes; with no bound model the call does nothing.
        if (viewModel != null && viewModel.isCheckedTrue() != checked) {
            viewModel.setChecked(checked);
        }
    }

    public void bindModel(CheckableElement viewModel) {
        if (this.viewModel != null) {
            if (context instanceof LifecycleOwner) {
                // removeObservers drops every observer this lifecycle owner has on that LiveData,
                // not only the one added below.
                this.viewModel.observeChecked().removeObservers((LifecycleOwner) context);
            }
        }

        this.viewModel = viewModel;
        // If the context is not a LifecycleOwner, the model is still stored and updateModel still
        // writes to it, but the button is not updated from it.
        if (viewModel != null) {
            if (context instanceof LifecycleOwner) {
                viewModel.observeChecked().observe((LifecycleOwner) context,this::applyChecked);
            }
        }
    }

    public CheckableElement getModel() {
        return viewModel;
    }
}
