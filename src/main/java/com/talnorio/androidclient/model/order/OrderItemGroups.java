/*
 * Groups an order's items for display by guest position, menu category or course, using
 * index-aligned lists: itemsGroups at i holds the items shown under itemsGroupHeaders at i. In
 * position or course mode, itemsPositionGroups or itemsCourseGroups at i holds the number behind
 * that header. sortItems rebuilds the lists from the order's sort setting, and insertItemToGroup,
 * the add, remove and assign methods then edit them in place, so each edit must keep the indexes
 * aligned. addPosition and addCourse insert a number and header in ascending order, keeping the 0
 * entry (table or unassigned) last once it exists, but leave the matching item list to the caller.
 * The remaining methods read payment and hold/fire state of a single group.
 */
package com.talnorio.androidclient.model.order;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import unnamed.DateFormats;
import unnamed.Logger;

public class OrderItemGroups implements Serializable {

    private final OrderDetails orderDetails;
    /**
     * Position numbers, aligned with itemsGroupHeaders in position mode; 0 stands for the table
     * group and, once added, stays last.
     */
    private final ArrayList<Integer> itemsPositionGroups = new ArrayList<>();
    private final ArrayList<String> itemsGroupHeaders = new ArrayList<>();
    /**
     * One item list per header at the same index. It stays empty in item mode and after
     * resetGroups.
     */
    private final ArrayList<ArrayList<OrderItem>> itemsGroups = new ArrayList<>();
    /**
     * Course numbers, aligned with itemsGroupHeaders in course mode; 0 is the unassigned course
     * and, once added, stays last.
     */
    private final ArrayList<Integer> itemsCourseGroups = new ArrayList<>();
    /**
     * Position numbers the user removed. updatePositionGroupHeaders skips them when it creates
     * guest positions, and assignPositionToPosition takes its target back out.
     */
    private final ArrayList<Integer> deletedPositions = new ArrayList<>();
    /**
     * Course numbers recorded by removeCourseGroup; assignCourseToCourse takes its target back
     * out.
     */
    private final ArrayList<Integer> deletedCourses = new ArrayList<>();
    /**
     * Index into itemsGroups, not bounds-checked by the setter. insertItemToGroup uses it when
     * positions or courses are not prompted on add.
     */
    private int selectedGroupIndex = 0;
    private ArrayList<OrderItem> selectedGroup;

    public OrderItemGroups(final OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
    }

    public ArrayList<OrderItem> getSelectedGroup() {
        // Throws IndexOutOfBoundsException when the index is not a valid group, for example after
        // sortItemsByItem has emptied the groups.
        return itemsGroups.get(selectedGroupIndex);
    }

    public Integer getSelectedPosition() {
        // Falls back to 0 when the index is past the number list, as in category mode, where that
        // list is empty.
        return selectedGroupIndex < itemsPositionGroups.size() ? itemsPositionGroups.get(selectedGroupIndex) : Integer.valueOf(0);
    }

    public Integer getSelectedCourse() {
        return selectedGroupIndex < itemsCourseGroups.size() ? itemsCourseGroups.get(selectedGroupIndex) : Integer.valueOf(0);
    }

    /**
     * Returns the live list, so callers that add or remove groups must also update the header and
     * number lists at the same index.
     */
    public ArrayList<ArrayList<OrderItem>> getItemsGroups() {
        return itemsGroups;
    }

    public ArrayList<String> getItemsGroupHeaders() {
        return itemsGroupHeaders;
    }

    public ArrayList<Integer> getItemsCourseGroups() {
        return itemsCourseGroups;
    }

    public ArrayList<Integer> getItemsPositionGroups() {
        return itemsPositionGroups;
    }

    public int getSelectedGroupIndex() {
        return selectedGroupIndex;
    }

    public void setSelectedGroupIndex(int selectedGroupIndex) {
        this.selectedGroupIndex = selectedGroupIndex;
    }

    /**
     * Paid means the group is non-empty and the search below finds no item whose payment id is
     * null or 0. An empty group counts as not paid.
     */
    public boolean isPositionPaid(int groupIndex) {
        boolean result = false;
        ArrayList<OrderItem> items = itemsGroups.get(groupIndex);
        if (items.size() > 0) {
            Object o = IterableUtils.find(items, new Predicate<OrderItem>() {
                @Override
                public boolean evaluate(OrderItem orderItem) {
                    return (orderItem.getPaymentInfoId() == null || orderItem.getPaymentInfoId() == 0);
                }
            });
            if (o == null)
                result = true;
        }
        return result;
    }

    /**
     * True as soon as one item has a non-zero payment id, so a fully paid group also returns true;
     * an empty group returns false.
     */
    public boolean isPositionPartialPaid(int groupIndex) {
        boolean result = false;
        ArrayList<OrderItem> items = itemsGroups.get(groupIndex);
        if (items.size() > 0) {
            Object o = IterableUtils.find(items, new Predicate<OrderItem>() {
                @Override
                public boolean evaluate(OrderItem orderItem) {
                    return (orderItem.getPaymentInfoId() != null && orderItem.getPaymentInfoId() != 0);
                }
            });
            if (o != null)
                result = true;
        }
        return result;
    }

    public void sortItems() {
        // Any sort value other than the three listed falls to sortItemsByItem, which leaves no
        // groups at all.
        switch (orderDetails.getSortOrderItemsBy()) {
            case Position:
                sortItemsByPosition();
                break;
            case Category:
                sortItemsByCategory();
                break;
            case Course:
                sortItemsByCourse();
                break;
            default:
                sortItemsByItem();
                break;
        }
    }

    /**
     * Unequal sizes mean the number list and the item lists are out of step.
     */
    public boolean canResetPositionGroups() {
        return itemsPositionGroups.size() != itemsGroups.size();
    }

    public void sortItemsByPosition() {

        // The number list is cleared only when out of step, so a position added by addNewPosition
        // with an empty group survives a re-sort.
        if (canResetPositionGroups())
            resetGroups();

        // With reset true, this clears itemsGroups once headers exist, so the loop below rebuilds
        // exactly one empty list per header.
        updatePositionGroupHeaders(true);

        for (int i = 0; i < itemsGroupHeaders.size(); i++) {
            itemsGroups.add(new ArrayList<OrderItem>());
        }

        // The header refresh has already added every item's position, so each item finds its index
        // here; items keep their order-list order inside a group.
        for (OrderItem item : orderDetails.getOrderItems()) {
            int index = itemsPositionGroups.indexOf(item.getPositionNo());
            if (index >= 0) {
                itemsGroups.get(index).add(item);
            }
        }
    }

    /**
     * Returns the index where the number and header went. Example: with [1,3,0], adding 2 stops at
     * 3 (the first larger entry) and inserts at index 1, giving [1,2,3,0].
     */
    public int addPosition(final Integer position) {
        Object tempPosition = IterableUtils.find(itemsPositionGroups, new Predicate<Integer>() {
            @Override
            public boolean evaluate(Integer integer) {
                return integer.intValue() == position.intValue();
            }
        });
        int insertIndex = 0;
        // An existing number changes nothing and returns 0, not its actual index.
        if (tempPosition == null) {
            if (position > 0) {
                // The last entry decides where a number larger than all others goes: before a
                // trailing 0, so the table stays last.
                Integer previousMaxPosition = (itemsPositionGroups.size() > 0) ? itemsPositionGroups.get(itemsPositionGroups.size() - 1) : null;
                for (insertIndex = 0; insertIndex < itemsPositionGroups.size(); insertIndex++) {
                    if (itemsPositionGroups.get(insertIndex).compareTo(position) > 0) {
                        break;
                    }
                }
                if (insertIndex < itemsPositionGroups.size()) {
                    itemsPositionGroups.add(insertIndex, position);
                    itemsGroupHeaders.add(insertIndex, talnorio.getInstance().getString(R.string.PositionNumber, (position.compareTo(0) == 0) ? "T" : position));
                } else if (previousMaxPosition != null && previousMaxPosition.compareTo(0) == 0) {
                    insertIndex = itemsPositionGroups.size() - 1;
                    itemsPositionGroups.add(insertIndex, position);
                    itemsGroupHeaders.add(insertIndex, talnorio.getInstance().getString(R.string.PositionNumber, (position.compareTo(0) == 0) ? "T" : position));
                } else {
                    insertIndex = itemsPositionGroups.size();
                    itemsPositionGroups.add(position);
                    itemsGroupHeaders.add(talnorio.getInstance().getString(R.string.PositionNumber, (position.compareTo(0) == 0) ? "T" : position));
                }
            } else {
                // Any position of 0 or below is stored as 0 with the table header and is appended
                // at the end.
                insertIndex = itemsPositionGroups.size();
                itemsPositionGroups.add(0);
                itemsGroupHeaders.add(talnorio.getInstance().getString(R.string.Table));
            }
        }
        return insertIndex;
    }

    /**
     * Adds the next position number, inserts its empty group and selects it.
     */
    public void addNewPosition() {
        int insertIndex;

        if (itemsPositionGroups.size() > 1) {
            // Uses the second-to-last entry because the last is taken to be the table 0. Example:
            // [1,2,0] adds 3 at index 2.
            insertIndex = addPosition(itemsPositionGroups.get(itemsPositionGroups.size() - 2) + 1);
        } else if (itemsPositionGroups.size() == 1) {
            // With one entry, such as [0], position 1 goes before the trailing 0, at index 0.
            insertIndex = addPosition(1);
        } else {
            // On an empty list, the table entry and its group come first, so position 1 and its
            // group are then inserted at index 0, ahead of them.
            addPosition(0);
            itemsGroups.add(new ArrayList<OrderItem>());
            insertIndex = addPosition(1);
        }
        itemsGroups.add(insertIndex, new ArrayList<OrderItem>());
        selectedGroupIndex = insertIndex;
    }

    /**
     * Adds position numbers for the guest count and for every item without removing any. With
     * reset true, it then clears itemsGroups so the caller can rebuild them.
     */
    public void updatePositionGroupHeaders(boolean reset) {

        if (orderDetails.getNumGuests() > 0) {
            if (itemsPositionGroups.size() > 0) {

                // Headers minus one leaves out the table slot. New positions are needed only when
                // guests outnumber the existing positions.
                if (orderDetails.getNumGuests() > itemsGroupHeaders.size() - 1) {
                    // Example: 4 guests with headers [1,2,T] gives totalIndex 2. posIndex 1 and 2
                    // already exist, so 3 and 4 are added.
                    int totalIndex = orderDetails.getNumGuests().intValue() - itemsGroupHeaders.size() + 1;
                    int index = 0;
                    int posIndex = 1;
                    while (index < totalIndex) {
                        boolean isDeleted = false;
                        for (Integer deletedPosition : deletedPositions) {
                            // A deleted position still counts toward totalIndex without being
                            // re-added. With 3 deleted in the example above, the result is 1, 2
                            // and 4 plus the table.
                            if (deletedPosition == posIndex) {
                                isDeleted = true;
                                break;
                            }
                        }
                        if (!isDeleted) {
                            boolean isExisted = false;
                            for (Integer positionNo : itemsPositionGroups) {
                                if (positionNo == posIndex) {
                                    isExisted = true;
                                }
                            }
                            if (!isExisted) {
                                addPosition(posIndex);
                                index++;
                            }
                        } else {
                            index++;
                        }
                        posIndex++;
                    }

                }
                // Item positions outside the guest range are also added; numbers already listed
                // are ignored by addPosition.
                for (OrderItem item : orderDetails.getOrderItems()) {
                    addPosition(item.getPositionNo());
                }
            } else {
                // Starting with no positions, creates guests 1..numGuests, skipping deleted ones,
                // and then appends the table so it lands last.
                for (int i = 0; i < orderDetails.getNumGuests(); i++) {
                    Integer position = i + 1;

                    boolean isDeleted = false;
                    for (Integer deletedPosition : deletedPositions) {
                        if (deletedPosition.compareTo(position) == 0) {
                            isDeleted = true;
                            break;
                        }
                    }
                    if (!isDeleted)
                        addPosition(position);
                }
                addPosition(0);
                for (OrderItem item : orderDetails.getOrderItems()) {
                    addPosition(item.getPositionNo());
                }
            }
            if (reset)
                itemsGroups.clear();
        } else {
            // With no guest count, only item positions appear, and the table is added only if at
            // least one other position exists.
            for (OrderItem item : orderDetails.getOrderItems()) {
                addPosition(item.getPositionNo());
            }
            if (itemsPositionGroups.size() > 0)
                addPosition(0);
        }
        if (reset) {
            if (itemsGroupHeaders.size() > 0)
                itemsGroups.clear();
        }
    }

    /**
     * Records the position as deleted (once) and removes the same index from all three aligned
     * lists. An index past the end is ignored.
     */
    public void removePositionGroup(int index) {
        if (index < itemsGroupHeaders.size()) {
            final Integer position = itemsPositionGroups.get(index);
            if (IterableUtils.find(deletedPositions, new Predicate<Integer>() {
                @Override
                public boolean evaluate(Integer integer) {
                    return integer.compareTo(position) == 0;
                }
            }) == null)
                deletedPositions.add(position);
            itemsGroupHeaders.remove(index);
            itemsGroups.remove(index);
            itemsPositionGroups.remove(index);
        }
    }


    /**
     * Both parameters are position numbers, not list indexes. Moves every item in the source group
     * to the target position and then removes the source group.
     */
    public void assignPositionToPosition(Integer fromIndex, Integer toIndex) {
        int index = itemsPositionGroups.indexOf(fromIndex);
        int newIndex = itemsPositionGroups.indexOf(toIndex);
        if (index >= 0) {
            ArrayList<OrderItem> selectedItems = itemsGroups.get(index);
            for (OrderItem item : selectedItems) {
                // Renumbered first so that the scan of the order's items at the target finds the
                // moved items too.
                item.setPositionNo(toIndex);
            }
            if (newIndex < 0) {
                int indexPos = addPosition(toIndex);
                // The moved list fills the new slot. The source index is looked up again because
                // an insert before it shifts it by one.
                itemsGroups.add(indexPos, selectedItems);
                index = itemsPositionGroups.indexOf(fromIndex);
            } else {
                // The target group is rebuilt from every order item now at the target position,
                // using item.clone() results rather than the items held in the source group.
                ArrayList<OrderItem> containedItems = new ArrayList<>();
                for (OrderItem item : orderDetails.getOrderItems()) {
                    if (item.getPositionNo().compareTo(toIndex) == 0)
                        containedItems.add(item.clone());
                }
                itemsGroups.remove(newIndex);
                if (newIndex < itemsGroups.size())
                    itemsGroups.add(newIndex, containedItems);
                else
                    itemsGroups.add(containedItems);
            }
            // toIndex is an Integer, so this removes that number by value, not by list index.
            deletedPositions.remove(toIndex);
            // Also records the source position as deleted, so a header refresh does not re-create
            // it.
            removePositionGroup(index);
        }
    }

    /**
     * Leaves the deleted lists and selectedGroupIndex untouched.
     */
    public void resetGroups() {
        itemsGroups.clear();
        itemsGroupHeaders.clear();
        itemsPositionGroups.clear();
        itemsCourseGroups.clear();
    }

    public ArrayList<MenuCategory> categories() {
        return talnorio.getInstance().getMenuRegistry().getMenu().getCategories();
    }

    /**
     * Buckets the items by category type name, then orders the groups by the menu's category
     * order.
     */
    public void sortItemsByCategory() {
        resetGroups();
        HashMap<String, ArrayList<OrderItem>> categorizedGroups = new HashMap<>();
        for (OrderItem orderItem : orderDetails.getOrderItems()) {
            MenuCategory category = talnorio.getInstance().getMenuRegistry().findCategoryById(orderItem.getCategoryId());
            // Items whose category id is not found go into the "" bucket.
            String categoryName = (category != null) ? category.getCategoryType() : "";
            ArrayList<OrderItem> categoryItems = categorizedGroups.get(categoryName);
            if (categoryItems == null) {
                categoryItems = new ArrayList<>();
                categorizedGroups.put(categoryName, categoryItems);
            }
            categoryItems.add(orderItem);
        }

        ArrayList<MenuCategory> itemCategories = new ArrayList<>();

        // Only menu categories that have items get a group, in menu order. A non-empty bucket name
        // that matches no menu category gets no group.
        for (MenuCategory menuCategory : categories()) {
            if (categorizedGroups.get(menuCategory.getCategoryType()) != null) {
                itemCategories.add(menuCategory);
            }
        }

        for (int i = 0; i < itemCategories.size(); i++) {
            String categoryName = itemCategories.get(i).getCategoryType();
            if (categoryName != null) {
                itemsGroupHeaders.add(categoryName);
                itemsGroups.add(categorizedGroups.get(categoryName));
            }
        }
        // Items without a known category form one last group with an empty header.
        if (categorizedGroups.get("") != null) {
            Logger.debug("Categories from order items don't match with menu categories (" + itemCategories.size() + " vs " + categorizedGroups.size() + ")");
            itemsGroupHeaders.add("");
            itemsGroups.add(categorizedGroups.get(""));
        }
    }


    /**
     * Item mode shows no groups, so all lists are simply cleared.
     */
    public void sortItemsByItem() {
        resetGroups();
    }

    /**
     * Places one new item into the current grouping without a full re-sort.
     */
    public void insertItemToGroup(OrderItem item) {
        switch (orderDetails.getSortOrderItemsBy()) {

            case Course: {
                if (talnorio.getInstance().getAppComponent().getMerchantData().isPromptPositionCourseWhenAdd()) {
                    // The snapshot lets addGroupsForNewNumbers insert empty groups only where the
                    // header refresh added numbers.
                    ArrayList<Integer> previousCourses = new ArrayList<>(itemsCourseGroups);
                    orderDetails.getOrderItemGroups().updateCourseGroupHeaders(false);
                    addGroupsForNewNumbers(previousCourses, itemsCourseGroups);
                    Integer keyCourseNo = item.getCourseNo();
                    int index = itemsCourseGroups.indexOf(keyCourseNo);

                    // Numbers added by refreshing the headers get an empty group at their own
                    // index, and groups are then padded up to the index. An item whose number is not listed is not added
                    // anywhere.
                    if (index >= 0) {
                        // Pads with empty lists when the item's index is beyond the existing
                        // groups.
                        if (index >= itemsGroups.size())
                            for (int i = itemsGroups.size(); i <= index; i++) {
                                itemsGroups.add(new ArrayList<OrderItem>());
                            }
                        itemsGroups.get(index).add(item);
                    }
                } else {
                    // Without the prompt, the item takes the selected group's course and joins
                    // that group.
                    if (itemsGroups.size() > 0) {
                        item.setCourseNo(itemsCourseGroups.get(selectedGroupIndex));
                        itemsGroups.get(selectedGroupIndex).add(item);
                    } else {
                        // This first group gets no course number or header, so the lists differ in
                        // size and the next sortItemsByCourse resets them.
                        itemsGroups.add(new ArrayList<>(Arrays.asList(item)));
                    }
                }
                break;
            }
            case Category: {
                MenuCategory category = talnorio.getInstance().getMenuRegistry().findCategoryById(item.getCategoryId());
                String categoryName = (category != null) ? category.getCategoryType() : "";
                // An existing header takes the item directly; otherwise a new group is placed by
                // menu order.
                int index = itemsGroupHeaders.indexOf(categoryName);
                if (index >= 0) {
                    itemsGroups.get(index).add(item);
                } else {
                    if (categoryName.length() > 0) {
                        // Example: with menu order Starters, Mains, Desserts and headers
                        // [Starters, Desserts], adding Mains lists all three in menu order, finds
                        // Mains at 1 and inserts it there.
                        ArrayList<String> anyNames = new ArrayList<>();
                        anyNames.addAll(itemsGroupHeaders);
                        anyNames.add(categoryName);
                        ArrayList<MenuCategory> itemMenuCategories = new ArrayList<>();

                        for (MenuCategory menuCategory : categories()) {
                            for (String catName : anyNames) {
                                if (menuCategory.getCategoryType().equals(catName)) {
                                    itemMenuCategories.add(menuCategory);
                                    break;
                                }
                            }
                        }

                        index = -1;
                        for (int i = 0; i < itemMenuCategories.size(); i++) {
                            String name = itemMenuCategories.get(i).getCategoryType();
                            if (name.equals(categoryName)) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            itemsGroupHeaders.add(index, categoryName);
                            ArrayList<OrderItem> categoryItems = new ArrayList<>();
                            categoryItems.add(item);
                            itemsGroups.add(index, categoryItems);
                        } else {
                            // A name missing from the menu gets its group appended at the end.
                            Logger.debug("Add item " + item.getProductId() + " " + item.getName() + " with category name " + categoryName + " not in menu");
                            itemsGroupHeaders.add(categoryName);
                            ArrayList<OrderItem> categoryItems = new ArrayList<>();
                            categoryItems.add(item);
                            itemsGroups.add(categoryItems);
                        }

                    } else {
                        // An empty category name also gets a group appended at the end.
                        Logger.debug("Add item " + item.getProductId() + " " + item.getName() + " with empty category name");
                        itemsGroupHeaders.add(categoryName);
                        ArrayList<OrderItem> categoryItems = new ArrayList<>();
                        categoryItems.add(item);
                        itemsGroups.add(categoryItems);
                    }
                }
                break;
            }

            case Position: {
                if (talnorio.getInstance().getAppComponent().getMerchantData().isPromptPositionCourseWhenAdd()) {
                    ArrayList<Integer> previousPositions = new ArrayList<>(itemsPositionGroups);
                    orderDetails.getOrderItemGroups().updatePositionGroupHeaders(false);
                    addGroupsForNewNumbers(previousPositions, itemsPositionGroups);
                    Integer keyPositionNo = item.getPositionNo();
                    int index = itemsPositionGroups.indexOf(keyPositionNo);

                    if (index >= 0) {
                        if (index >= itemsGroups.size())
                            for (int i = itemsGroups.size(); i <= index; i++) {
                                itemsGroups.add(new ArrayList<OrderItem>());
                            }
                        itemsGroups.get(index).add(item);
                    }
                } else {
                    if (itemsGroups.size() > 0) {
                        // Without the prompt, the item is renumbered to the selected group's
                        // position.
                        item.setPositionNo(itemsPositionGroups.get(selectedGroupIndex));
                        itemsGroups.get(selectedGroupIndex).add(item);
                    } else {
                        // addPosition supplies the header and number, so the first group stays
                        // aligned with them.
                        addPosition(item.getPositionNo());
                        itemsGroups.add(new ArrayList<>(Arrays.asList(item)));
                    }
                }
                break;
            }
        }
    }

    /**
     * Inserts an empty group at the index of each number absent from the snapshot. Example:
     * snapshot [1,3,0] and numbers [1,2,3,0] insert an empty group at 1. The bound i <= size
     * allows an insert at the very end.
     */
    private void addGroupsForNewNumbers(ArrayList<Integer> previousNumbers, ArrayList<Integer> numbers) {
        for (int i = 0; i < numbers.size() && i <= itemsGroups.size(); i++) {
            if (!previousNumbers.contains(numbers.get(i)))
                itemsGroups.add(i, new ArrayList<OrderItem>());
        }
    }

    /**
     * Adds the course after the highest one, inserts its empty group and selects it.
     */
    public void addNewCourse() {
        int insertIndex;

        if (itemsCourseGroups.size() > 1) {
            // A trailing 0 is the unassigned course, so the entry before it is taken as the
            // maximum. Example: [1,2,0] adds 3 at index 2.
            Integer maxCourse = itemsCourseGroups.get(itemsCourseGroups.size() - 1);
            if (maxCourse == 0)
                maxCourse = itemsCourseGroups.get(itemsCourseGroups.size() - 2);
            insertIndex = addCourse(maxCourse + 1);
        } else if (itemsCourseGroups.size() == 1) {
            // With a single entry 0, this adds course 1, which goes before the 0.
            insertIndex = addCourse(itemsCourseGroups.get(itemsCourseGroups.size() - 1) + 1);
        } else {
            insertIndex = addCourse(1);
        }

        itemsGroups.add(insertIndex, new ArrayList<OrderItem>());
        selectedGroupIndex = insertIndex;
    }

    /**
     * Works like addPosition, except that only exactly 0 becomes the unassigned entry; negative
     * numbers sort to the front.
     */
    private int addCourse(int courseNo) {
        int insertIndex;
        if (!itemsCourseGroups.contains(courseNo)) {
            if (courseNo != 0) {
                Integer previousMaxCourse = (itemsCourseGroups.size() > 0) ? itemsCourseGroups.get(itemsCourseGroups.size() - 1) : null;
                for (insertIndex = 0; insertIndex < itemsCourseGroups.size(); insertIndex++) {

                    if (itemsCourseGroups.get(insertIndex).compareTo(courseNo) > 0) {
                        break;
                    }
                }

                if (insertIndex < itemsCourseGroups.size()) {
                    itemsCourseGroups.add(insertIndex, courseNo);
                    itemsGroupHeaders.add(insertIndex, talnorio.getInstance().getString(R.string.CourseNumber, courseNo));
                } else if (previousMaxCourse != null && previousMaxCourse == 0) {
                    insertIndex = itemsCourseGroups.size() - 1;
                    itemsCourseGroups.add(insertIndex, courseNo);
                    itemsGroupHeaders.add(insertIndex, talnorio.getInstance().getString(R.string.CourseNumber, courseNo));
                } else {
                    insertIndex = itemsCourseGroups.size();
                    itemsCourseGroups.add(courseNo);
                    itemsGroupHeaders.add(talnorio.getInstance().getString(R.string.CourseNumber, courseNo));
                }
            } else {
                insertIndex = itemsCourseGroups.size();
                itemsCourseGroups.add(0);
                itemsGroupHeaders.add(talnorio.getInstance().getString(R.string.Unassigned));
            }
        } else {
            // A course already listed changes nothing and returns 0.
            insertIndex = 0;
        }
        return insertIndex;
    }

    public boolean canResetCourseGroups() {
        return itemsCourseGroups.size() != itemsGroups.size();
    }

    public void sortItemsByCourse() {

        // Courses added by addNewCourse are kept when the lists are still in step.
        if (canResetCourseGroups())
            resetGroups();

        // Rebuilds the headers, then the loop creates one empty list per header for the items to
        // fill.
        updateCourseGroupHeaders(true);

        for (int i = 0; i < itemsGroupHeaders.size(); i++) {
            itemsGroups.add(new ArrayList<OrderItem>());
        }

        for (OrderItem item : orderDetails.getOrderItems()) {
            int index = itemsCourseGroups.indexOf(item.getCourseNo());
            if (index >= 0) {
                itemsGroups.get(index).add(item);
            }
        }

        // Remove the trailing unassigned group if it is empty
        if (itemsGroups.size() > 0) {
            int lastIndex = itemsGroups.size() - 1;
            if (itemsCourseGroups.get(lastIndex) == 0) {
                // Removing it also records course 0 in deletedCourses.
                if (itemsGroups.get(lastIndex).size() == 0)
                    removeCourseGroup(lastIndex);
            }
        }
    }

    /**
     * Adds the course numbers of every item, plus the unassigned 0 at the end once any course
     * exists. deletedCourses is not consulted.
     */
    public void updateCourseGroupHeaders(boolean reset) {
        for (OrderItem item : orderDetails.getOrderItems()) {
            addCourse(item.getCourseNo());
        }

        if (itemsCourseGroups.size() > 0) {
            addCourse(0);
        }

        if (reset && itemsGroupHeaders.size() > 0) {
            itemsGroups.clear();
        }
    }

    /**
     * Records the course as deleted (once) and removes the same index from all three aligned
     * lists. An index past the end is ignored.
     */
    public void removeCourseGroup(int index) {
        if (index < itemsGroupHeaders.size()) {
            Integer course = itemsCourseGroups.get(index);
            if (!deletedCourses.contains(course))
                deletedCourses.add(course);
            itemsGroupHeaders.remove(index);
            itemsGroups.remove(index);
            itemsCourseGroups.remove(index);
        }
    }

    /**
     * Both parameters are course numbers. The source course must be listed; otherwise the lookup
     * below gets index -1 and throws.
     */
    public void assignCourseToCourse(int fromIndex, int toIndex) {
        int index = itemsCourseGroups.indexOf(fromIndex);
        int newIndex = itemsCourseGroups.indexOf(toIndex);
        ArrayList<OrderItem> selectedItems = itemsGroups.get(index);
        for (OrderItem item : selectedItems) {
            item.setCourseNo(toIndex);
        }
        if (newIndex < 0) {
            int indexPos = addCourse(toIndex);
            itemsGroups.add(indexPos, selectedItems);
            index = itemsCourseGroups.indexOf(fromIndex);
        } else {
            ArrayList<OrderItem> containedItems = new ArrayList<>();
            for (OrderItem item : orderDetails.getOrderItems()) {
                // The target group is rebuilt from item.clone() results of every order item now in
                // that course, including the moved ones.
                if (item.getCourseNo() == toIndex)
                    containedItems.add(item.clone());
            }
            itemsGroups.remove(newIndex);
            if (newIndex < itemsGroups.size())
                itemsGroups.add(newIndex, containedItems);
            else
                itemsGroups.add(containedItems);
        }

        if (deletedCourses.contains(toIndex)) {
            // Boxing makes this a remove by value; an int argument would remove by position.
            deletedCourses.remove(Integer.valueOf(toIndex));
        }
        removeCourseGroup(index);
    }

    /**
     * Matches by reference, so a group holding clone() results only loses the exact object passed
     * in. Stops after the first match.
     */
    public void removeOrderItem(OrderItem item) {
        boolean isRemoved = false;
        for (int j = 0; j < getItemsGroups().size(); j++) {
            ArrayList groupsItems = getItemsGroups().get(j);
            for (int i = 0; i < groupsItems.size(); i++) {
                OrderItem obj = (OrderItem) groupsItems.get(i);
                if (obj == item) {
                    groupsItems.remove(i);
                    isRemoved = true;
                    break;
                }
            }
            if (isRemoved)
                break;
        }
    }

    /**
     * Returns the status with the lowest ordinal among the group's items. It starts from Fired, so
     * an empty or out-of-range group gives Fired.
     */
    public OrderItem.HoldFireStatus getCourseGroupHoldFireStatusWithIndex(int courseIndex) {
        OrderItem.HoldFireStatus result = OrderItem.HoldFireStatus.Fired;
        if (courseIndex < getItemsGroups().size()) {
            for (OrderItem item : getItemsGroups().get(courseIndex)) {
                if (item.getHoldFireStatus().ordinal() < result.ordinal()) {
                    result = item.getHoldFireStatus();
                }
            }
        }
        return result;
    }

    /**
     * An out-of-range index gives ToBeHeld; otherwise the combined status comes from
     * OrderItem.getUserSetHoldFireStatusOfItems.
     */
    public OrderItem.UserSetHoldFireStatus getCourseGroupUserSetHoldFireStatusWithIndex(int courseIndex) {
        OrderItem.UserSetHoldFireStatus result = OrderItem.UserSetHoldFireStatus.ToBeHeld;
        if (courseIndex < getItemsGroups().size()) {
            ArrayList<OrderItem> orderItems = getItemsGroups().get(courseIndex);
            result = OrderItem.getUserSetHoldFireStatusOfItems(orderItems);
        }
        return result;
    }

    /**
     * Maps a course number to its group index; an unlisted course gives ToBeHeld.
     */
    public OrderItem.UserSetHoldFireStatus getCourseGroupUserSetHoldFireStatusForCourseNo(Integer courseNo) {
        OrderItem.UserSetHoldFireStatus result = OrderItem.UserSetHoldFireStatus.ToBeHeld;
        int index = getItemsCourseGroups().indexOf(courseNo);
        if (index >= 0) {
            result = getCourseGroupUserSetHoldFireStatusWithIndex(index);
        }
        return result;

    }

    /**
     * Takes the latest fire time in the group, read as Unix seconds. Returns null when the group
     * is out of range, empty or has no time above 0.
     */
    public Date getFiredTimeOfCourseGroupWithIndex(int courseIndex) {
        Long firedTime = 0L;
        if (courseIndex < getItemsGroups().size()) {
            for (OrderItem item : getItemsGroups().get(courseIndex)) {
                if (item.getFireTime() > firedTime) {
                    firedTime = item.getFireTime();
                }
            }
        }
        return (firedTime > 0) ? DateFormats.fromUnixSeconds(firedTime) : null;
    }

    /**
     * Sets the status on every item in the group; an out-of-range index does nothing.
     */
    public void setUserSetHoldFireStatusForCourseGroupWithIndex(int courseIndex, OrderItem.UserSetHoldFireStatus status) {
        if (courseIndex < getItemsGroups().size()) {
            for (OrderItem item : getItemsGroups().get(courseIndex)) {
                item.setUserSetHoldFireStatus(status);
            }
        }
    }

    /**
     * The course must be listed, because index -1 makes the group lookup throw. Returns true on
     * the first item with exactly this status.
     */
    public boolean hasItemForCourseGroupInStatus(Integer courseNo, OrderItem.HoldFireStatus status) {
        boolean result = false;
        int courseIndex = getItemsCourseGroups().indexOf(courseNo);
        for (OrderItem item : getItemsGroups().get(courseIndex)) {
            if (item.getHoldFireStatus() == status) {
                result = true;
                break;
            }
        }
        return result;
    }

}
