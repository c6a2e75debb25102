/*
 * Plain holder for one list box row: its label and whether it is preselected, enabled, shown as
 * multi-choice and checked, all read by ListBoxAdapter.
 */
package com.tencent.mtt.base.listbox;

public class ListItem {
    public String text;
    public boolean initiallySelected;
    public boolean enabled;
    public boolean multiChoice;
    public boolean checked;

    public ListItem(String text, boolean initiallySelected, boolean enabled, boolean multiChoice, boolean checked) {
        this.text = text;
        this.initiallySelected = initiallySelected;
        this.enabled = enabled;
        this.multiChoice = multiChoice;
        this.checked = checked;
    }
}
