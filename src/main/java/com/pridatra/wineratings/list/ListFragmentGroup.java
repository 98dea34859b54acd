/*
 * Holds one group row's text, optional description, action and list of children.
 */
package com.pridatra.wineratings.list;

import java.util.ArrayList;
import java.util.List;

public class ListFragmentGroup {

    private String text;
    private String description;
    private ListFragmentAction action;
    private List<ListFragmentChild> children;

    public ListFragmentGroup(String text, String description, ListFragmentAction action) {
        this.text = text;
        // A null description makes the adapter hide the description line.
        this.description = description;
        this.action = action;

        // Starts empty and mutable; getChildren returns this list itself, so callers add children
        // to it directly.
        this.children = new ArrayList<>();
    }

    public ListFragmentGroup(String text, String description) {
        // Groups made without an action use EXPAND.
        this(text, description, ListFragmentAction.EXPAND);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ListFragmentAction getAction() {
        return action;
    }

    public void setAction(ListFragmentAction action) {
        this.action = action;
    }

    public List<ListFragmentChild> getChildren() {
        return children;
    }

    public void setChildren(List<ListFragmentChild> children) {
        // Must not be null, since the adapter calls size() on it.
        this.children = children;
    }

}
