package db;

import java.util.Map;

/**
 * The answers of a card's drag items, keyed by the item's element.
 */
public interface AnswerMap<K, V> extends Map<K, V> {
}
