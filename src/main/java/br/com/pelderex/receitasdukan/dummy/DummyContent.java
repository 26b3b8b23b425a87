/*
 * Builds a fixed set of 25 sample items once, when the class is loaded. It keeps them in creation
 * order in ITEMS and by id in ITEM_MAP. Each item's id is its position as text, its content is
 * "Item n", and its details grow with n.
 */
package br.com.pelderex.receitasdukan.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dummy item backend.
 */
public class DummyContent {

    /**
     * An array of sample (dummy) items.
     */
    public static final List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    private static final int COUNT = 25;

    static {
        // Add some sample items.
        for (int i = 1; i <= COUNT; i++) {
            // addItem puts each item in both collections so they stay in step, and the ids "1" to
            // "25" are distinct, so no map entry is overwritten.
            addItem(createItem(i));
        }
    }

    private static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static DummyItem createItem(int position) {
        return new DummyItem(String.valueOf(position), "Item " + position, createDetails(position));
    }

    /**
     * One extra line per position: position 3 yields the header followed by three detail lines.
     */
    private static String createDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class DummyItem {
        public final String id;
        public final String content;
        public final String details;

        public DummyItem(String id, String content, String details) {
            this.id = id;
            this.content = content;
            this.details = details;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
