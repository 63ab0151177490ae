package app.products;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.Source;
import app.util.StringUtils;

import java.util.List;

/**
 * Both lists are kept by reference, so the old list must not change while this callback is in use.
 */
public class MainAdapterDiffCallback extends DiffUtil.Callback {

    private List<Source> oldItems;
    private List<Source> newItems;

    public MainAdapterDiffCallback(List<Source> oldList, List<Source> newList) {
        oldItems = oldList;
        newItems = newList;
    }

    /**
     * Compares the displayed fields of both categories.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final Source oldItem = oldItems.get(oldItemPosition);
        final Source newItem = newItems.get(newItemPosition);

        return StringUtils.areEqual(oldItem.getName(), newItem.getName())
                && oldItem.getPriority() == newItem.getPriority()
                && oldItem.getKind() == newItem.getKind()
                && oldItem.getPageSize() == newItem.getPageSize()
                && StringUtils.areEqual(oldItem.getLastChecked(), newItem.getLastChecked());
    }

    /**
     * Compares the type of both categories.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Only type is compared, so any two entries of the same type match here.
        final Source newItem = newItems.get(newItemPosition);
        final Source oldItem = oldItems.get(oldItemPosition);
        return newItem.getType() == oldItem.getType();
    }

    // The new category is handed to the adapter as payload
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // MainAdapter's payload bind looks this Source up in nestedAdapters.
        return newItems.get(newItemPosition);
    }

    @Override
    public int getNewListSize() {
        // This is the new size and getOldListSize gives the old size; swapping them misreports both lists.
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }
}
