/*
 * Event posted by a job row holder when a tap toggles its selection, tagged with the list it came
 * from.
 */
package com.cyretor.device.job.live;

public class ItemSelectionToggled {
    private final ItemList itemList;

    public ItemSelectionToggled(ItemList itemList) {
        this.itemList = itemList;
    }

    public ItemList getItemList() {
        return itemList;
    }
}
