package com.melvarel.timesheet.model;

import java.util.List;

import javax.store.FieldName;

/**
 * A stored row with an id and a title, shown in lists and pickers.
 */
public class ListItem {

    /**
     * -1 for an item not stored yet.
     */
    @FieldName("_id")
    public long id = -1;

    public String title;

    /**
     * @return the first item with the given id, or null
     */
    public static <T extends ListItem> T find(List<T> list, long id) {
        int index = indexOf(list, id);
        return index < 0 ? null : list.get(index);
    }

    /**
     * @return the index of the first item with the given id, or -1
     */
    public static int indexOf(List<? extends ListItem> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Array adapters show the title.
     */
    @Override
    public String toString() {
        return title;
    }
}
