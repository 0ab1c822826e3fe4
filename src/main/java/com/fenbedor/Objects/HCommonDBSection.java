/*
 * Keeps an in-memory list of HCommonDBItem records for one named section and forwards load,
 * update, add and delete requests to an HDBItem parent, passing the section name each time.
 * LoadItems replaces the cached list with what the parent returns. The add and remove methods
 * change both the parent and the cached list, while UpdateItems and DeleteItems only call the
 * parent. The many GetItems methods scan the cached list and return new lists of the items whose
 * ID, intVal, doubleVal, stringVal, regdate or updatedate compares to a given value, so they see
 * only what the last load and later add or remove calls left in memory. Every method that calls
 * the parent returns early when the parent is null, and all but the two remove methods also need a
 * non-empty section.
 */
package com.fenbedor.Objects;

import java.util.ArrayList;

/**
 * Instances hold no synchronization, and every method reads or writes the same ArrayList field.
 */
public class HCommonDBSection {
    /**
     * Parent that performs every load, add, update and delete for this section. It is public and
     * can be reassigned at any time, and a null value makes those methods return without effect.
     */
    public HDBItem dbParent = null;
    /**
     * Section name passed as the first argument to most parent calls. It stays null when the
     * constructor gets null or an empty string, which turns the section-checked methods into
     * no-ops.
     */
    public String section = null;
    /**
     * Cached items from the last load, plus later add calls and minus remove calls. Each load
     * replaces this field with a new list instead of refilling the current one.
     */
    private ArrayList<HCommonDBItem> ltDBItems = new ArrayList<HCommonDBItem>();

    /**
     * A non-empty _section is copied into a new String. For example, new HCommonDBSection(p, "")
     * leaves section null, so LoadItems, UpdateItems, DeleteItems and both add methods on that
     * instance return early.
     */
    public HCommonDBSection(HDBItem _parent, String _section) {
        dbParent = _parent;
        if ( _section != null && _section.length()>0 )
            section = new String(_section);
    }

    /**
     * Returns the cached list itself, not a copy, so a caller's changes show up in size, get and
     * every filter. After the next LoadItems, that reference still points at the old list, which
     * the load has emptied.
     */
    public ArrayList<HCommonDBItem> GetItemList() {
        return ltDBItems;
    }

    /**
     * Loads the whole section; it behaves exactly like LoadItems(null, null, 0, -1).
     */
    public void LoadItems() {
        if ( dbParent==null || section == null || section.length()==0 )
            return;

        // Clearing the old list before replacing it means any reference handed out earlier by
        // GetItemList ends up empty. The null test allows for an earlier load that stored null.
        if ( ltDBItems != null )
            ltDBItems.clear();
        // Whatever the parent returns becomes the cache, and get, size and all filters then work
        // on that list.
        ltDBItems = dbParent.GetCommonDBItems(section, null, null, 0, -1);
    }
    /**
     * Forwards where, order, startPos and count unchanged to the parent along with the section.
     * The same early return and clear-then-replace steps as the no-argument load apply.
     */
    public void LoadItems(String where, String order, int startPos, int count) {
        if ( dbParent==null || section == null || section.length()==0 )
            return;

        // The old list is emptied here as well, before the parent's result takes its place.
        if ( ltDBItems != null )
            ltDBItems.clear();
        ltDBItems = dbParent.GetCommonDBItems(section, where, order, startPos, count);

    }

    /**
     * Only forwards where and order to the parent. The cached items keep their current field
     * values, so a reload is needed to see any change in memory.
     */
    public void UpdateItems(String where, String order) {
        if ( dbParent==null || section == null || section.length()==0 )
            return;

        dbParent.UpdateCommonDBItem(section, where, order);
    }

    /**
     * Only the parent is asked to delete. Items already in ltDBItems stay there, and the filters
     * keep returning them, until the next LoadItems.
     */
    public void DeleteItems(String where) {
        if ( dbParent==null || section == null || section.length()==0 )
            return;

        dbParent.DeleteCommonDBItem(section, where);
    }

    /**
     * Asks the parent to create an item for the section, appends the returned object to the end of
     * the cache and returns it. When the parent or section is missing, null comes back with no
     * parent call. If the parent itself returns null, that null is appended and returned.
     */
    public HCommonDBItem add() {
        if ( dbParent==null || section == null || section.length()==0 )
            return null;

        // The parent call comes first, so the cache only ever gains an object that the parent
        // produced.
        HCommonDBItem item = dbParent.AddCommonDBItem(section);
        ltDBItems.add(item);
        return item;
    }
    /**
     * Inserts the new item at position. ArrayList.add(int, E) accepts 0 to size(), so with three
     * cached items position 3 appends, while position 4 throws IndexOutOfBoundsException after
     * AddCommonDBItem has already run.
     */
    public HCommonDBItem add(int position) {
        if ( dbParent==null || section == null || section.length()==0 )
            return null;

        HCommonDBItem item = dbParent.AddCommonDBItem(section);
        ltDBItems.add(position, item);
        return item;
    }

    /**
     * Unlike ArrayList.get, an index outside 0 to size()-1 gives null instead of throwing. With
     * two cached items, get(2) and get(-1) both return null.
     */
    public HCommonDBItem get(int position) {
        if (position<0 || position>=ltDBItems.size())
            return null;
        return ltDBItems.get(position);
    }

    /**
     * Tells the parent to delete by item.ID and then drops the object from the cache. This runs
     * even when section is null, and the parent call happens whether or not item is in the list.
     * ArrayList.remove(Object) drops only the first element equal to item.
     */
    public void remove(HCommonDBItem item) {
        if ( dbParent==null || item==null )
            return;
        dbParent.DeleteCommonDBItem(item.ID);
        ltDBItems.remove(item);
    }
    /**
     * Bounds-checks position like get, then deletes the item's ID in the parent. The cache removal
     * goes by object, not index, so the first equal element is removed. That is the one at
     * position unless an equal element appears earlier in the list.
     */
    public void remove(int position) {
        if ( dbParent==null || position<0 || position >= ltDBItems.size() )
            return;
        HCommonDBItem item = ltDBItems.get(position);
        dbParent.DeleteCommonDBItem(item.ID);
        ltDBItems.remove(item);
    }

    /**
     * Counts cached items only, not records held by the parent.
     */
    public int size() {
        return ltDBItems.size();
    }

    /**
     * Linear scan that returns the first cached item whose ID equals the argument, or null when
     * nothing matches or the cache is empty. With IDs 4, 7, 7, a search for 7 returns the item at
     * index 1.
     */
    public HCommonDBItem GetItemEqualID(int ID) {
        HCommonDBItem item = null;
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            item = ltDBItems.get(i);
            if ( item.ID == ID )
                return item;
        }
        return null;
    }
    /**
     * The ID filters share one pattern: a new list of the cached items, in cache order, whose ID
     * passes the comparison. The entries are the same objects as in the cache, and an empty cache
     * or no match gives an empty list, never null. With IDs 3, 5, 8 and an argument of 5, GT gives
     * [8], GTE [5, 8], LT [3] and LTE [3, 5].
     */
    public ArrayList<HCommonDBItem> GetItemsGTID(int ID) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.ID > ID )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Inclusive bound: an item whose ID equals the argument is kept.
     */
    public ArrayList<HCommonDBItem> GetItemsGTEID(int ID) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.ID >= ID )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly below the argument, so an equal ID is left out.
     */
    public ArrayList<HCommonDBItem> GetItemsLTID(int ID) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.ID < ID )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Keeps IDs at or below the argument. Combined with GetItemsGTID on the same value, it splits
     * the cache into two disjoint lists that together hold every item.
     */
    public ArrayList<HCommonDBItem> GetItemsLTEID(int ID) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.ID <= ID )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The int filters read intVal[0], intVal[1] and intVal[2] for the suffixes 1, 2 and 3. An item
     * whose intVal array is null or too short makes the scan throw partway through. With intVal[0]
     * values 2, 2, 6, GetItemsEqualInt1(2) returns the first two items.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualInt1(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[0] == _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * With intVal[0] values 2, 2, 6 and an argument of 2, this returns only the item holding 6.
     */
    public ArrayList<HCommonDBItem> GetItemsGTInt1(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[0] > _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Inclusive form of the previous test; with the same values and an argument of 2, all three
     * items are kept.
     */
    public ArrayList<HCommonDBItem> GetItemsGTEInt1(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[0] >= _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strict lower test on intVal[0]; an argument equal to the smallest stored value gives an
     * empty list.
     */
    public ArrayList<HCommonDBItem> GetItemsLTInt1(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[0] < _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Keeps items whose intVal[0] is at or below the argument. Since int comparison is exact, this
     * result and GetItemsGTInt1 on the same value never share an item.
     */
    public ArrayList<HCommonDBItem> GetItemsLTEInt1(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[0] <= _value )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The same five comparisons as the Int1 group, applied to intVal[1], so each item needs at
     * least two int entries.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualInt2(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[1] == _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly greater than the argument on intVal[1].
     */
    public ArrayList<HCommonDBItem> GetItemsGTInt2(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[1] > _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEInt2(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[1] >= _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly less than the argument on intVal[1]; an equal value is excluded.
     */
    public ArrayList<HCommonDBItem> GetItemsLTInt2(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[1] < _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTEInt2(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[1] <= _value )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The Int3 group reads intVal[2], the highest int index used anywhere here, so every cached
     * item needs at least three int entries.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualInt3(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[2] == _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly greater on intVal[2]; results keep cache order, not value order.
     */
    public ArrayList<HCommonDBItem> GetItemsGTInt3(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[2] > _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEInt3(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[2] >= _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTInt3(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[2] < _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Inclusive upper bound on intVal[2].
     */
    public ArrayList<HCommonDBItem> GetItemsLTEInt3(int _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.intVal[2] <= _value )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The double filters compare doubleVal[0] to doubleVal[2] with Java's primitive operators. An
     * item holding NaN never matches any of the five tests, and 0.0 counts as equal to -0.0.
     * Equality is exact, so a stored value computed as 0.1 + 0.2 does not equal an argument of
     * 0.3.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualDouble1(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[0] == _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * With doubleVal[0] values 1.5 and 2.5 and an argument of 2.5, this returns an empty list
     * while GetItemsGTEDouble1 returns the 2.5 item.
     */
    public ArrayList<HCommonDBItem> GetItemsGTDouble1(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[0] > _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEDouble1(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[0] >= _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * A NaN argument makes this and every other double test false for all items, giving an empty
     * list.
     */
    public ArrayList<HCommonDBItem> GetItemsLTDouble1(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[0] < _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTEDouble1(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[0] <= _value )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * Same five comparisons on doubleVal[1], with the same NaN and exact-equality behaviour.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualDouble2(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[1] == _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTDouble2(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[1] > _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Inclusive lower bound on doubleVal[1].
     */
    public ArrayList<HCommonDBItem> GetItemsGTEDouble2(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[1] >= _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTDouble2(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[1] < _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTEDouble2(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[1] <= _value )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The Double3 group reads doubleVal[2], so each item needs at least three double entries or
     * the scan throws.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualDouble3(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[2] == _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTDouble3(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[2] > _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEDouble3(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[2] >= _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTDouble3(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[2] < _value )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Inclusive upper bound on doubleVal[2]; results are in cache order.
     */
    public ArrayList<HCommonDBItem> GetItemsLTEDouble3(double _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.doubleVal[2] <= _value )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The string filters use String.compareTo, which orders by UTF-16 char values and is
     * case-sensitive: "Apple" sorts before "apple" because 'A' (65) is below 'a' (97). A null
     * argument, or a null entry at the index read in any cached item, throws NullPointerException.
     * A compareTo result of zero means the strings hold the same characters.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualString1(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[0].compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * "abc".compareTo("abd") is negative, so GetItemsGTString1("abc") keeps items holding "abd" or
     * "abcd" but not "ab" or "abc". A longer string sorts after its own prefix.
     */
    public ArrayList<HCommonDBItem> GetItemsGTString1(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[0].compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEString1(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[0].compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly before the argument in char order; for example "Zebra" is before "apple" because
     * 'Z' (90) is below 'a' (97).
     */
    public ArrayList<HCommonDBItem> GetItemsLTString1(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[0].compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTEString1(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[0].compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The String2 group applies the same five compareTo tests to stringVal[1].
     */
    public ArrayList<HCommonDBItem> GetItemsEqualString2(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[1].compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTString2(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[1].compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Inclusive lower bound on stringVal[1], so an exact match is kept.
     */
    public ArrayList<HCommonDBItem> GetItemsGTEString2(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[1].compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTString2(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[1].compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTEString2(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[1].compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The String3 group reads stringVal[2] with the same rules.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualString3(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[2].compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTString3(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[2].compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEString3(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[2].compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly before the argument on stringVal[2].
     */
    public ArrayList<HCommonDBItem> GetItemsLTString3(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[2].compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTEString3(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[2].compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The String4 group reads stringVal[3].
     */
    public ArrayList<HCommonDBItem> GetItemsEqualString4(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[3].compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTString4(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[3].compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEString4(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[3].compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTString4(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[3].compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Inclusive upper bound on stringVal[3].
     */
    public ArrayList<HCommonDBItem> GetItemsLTEString4(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[3].compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The String5 group reads stringVal[4], so items need at least five string entries here.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualString5(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[4].compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTString5(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[4].compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEString5(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[4].compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTString5(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[4].compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTEString5(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[4].compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The String6 group reads stringVal[5].
     */
    public ArrayList<HCommonDBItem> GetItemsEqualString6(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[5].compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTString6(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[5].compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEString6(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[5].compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly before the argument on stringVal[5].
     */
    public ArrayList<HCommonDBItem> GetItemsLTString6(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[5].compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTEString6(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[5].compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The String7 group reads stringVal[6].
     */
    public ArrayList<HCommonDBItem> GetItemsEqualString7(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[6].compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTString7(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[6].compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEString7(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[6].compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTString7(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[6].compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTEString7(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[6].compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The String8 group reads stringVal[7], the highest string index any method here touches, so
     * items need at least eight string entries for these five filters.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualString8(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[7].compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTString8(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[7].compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEString8(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[7].compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTString8(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[7].compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Inclusive upper bound on stringVal[7]; an empty argument "" keeps only items whose entry is
     * also "".
     */
    public ArrayList<HCommonDBItem> GetItemsLTEString8(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.stringVal[7].compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The regdate filters compare the text with String.compareTo, not as dates, so ordering
     * follows character codes: "10" sorts before "9" because '1' is below '9'. Comparisons only
     * agree with time order when all values share one fixed-width layout with the largest unit
     * first. A null regdate in any item, or a null argument, throws NullPointerException.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualRegdate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.regdate.compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly after the argument in char order; equal text is excluded.
     */
    public ArrayList<HCommonDBItem> GetItemsGTRegdate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.regdate.compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTERegdate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.regdate.compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly before the argument in char order on regdate.
     */
    public ArrayList<HCommonDBItem> GetItemsLTRegdate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.regdate.compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsLTERegdate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.regdate.compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }

    /**
     * The update-date filters follow the regdate rules but read the updatedate field, which may
     * differ from regdate on the same item.
     */
    public ArrayList<HCommonDBItem> GetItemsEqualUpdateDate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.updatedate.compareTo(_value) == 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly after the argument on updatedate.
     */
    public ArrayList<HCommonDBItem> GetItemsGTUpdateDate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.updatedate.compareTo(_value) > 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    public ArrayList<HCommonDBItem> GetItemsGTEUpdateDate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.updatedate.compareTo(_value) >= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Strictly before the argument on updatedate.
     */
    public ArrayList<HCommonDBItem> GetItemsLTUpdateDate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.updatedate.compareTo(_value) < 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
    /**
     * Inclusive upper bound on updatedate. Like every filter in this class, it reads only the
     * cached list and never calls the parent.
     */
    public ArrayList<HCommonDBItem> GetItemsLTEUpdateDate(String _value) {
        ArrayList<HCommonDBItem> ltItems = new ArrayList<>();
        int i;
        for ( i=0; i<ltDBItems.size(); i++ ) {
            HCommonDBItem item = ltDBItems.get(i);
            if ( item.updatedate.compareTo(_value) <= 0 )
                ltItems.add(item);
        }
        return ltItems;
    }
}
