package store;

import java.util.LinkedHashMap;

import db.AnswerMap;

/**
 * An AnswerMap that keeps its entries in the order they were put.
 */
public class LinkedAnswerMap<K, V> extends LinkedHashMap<K, V> implements AnswerMap<K, V> {
}
