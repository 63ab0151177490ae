package app.ui.builder;

/**
 * A card fragment that can ask to be made again when its card is shown again.
 */
public interface ReloadableFragment {
    boolean shouldReload();
}
