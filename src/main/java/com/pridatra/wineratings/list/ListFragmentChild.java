/*
 * Holds one child row's text, action and lock state; a child can be shown locked only while it is
 * lockable.
 */
package com.pridatra.wineratings.list;

public class ListFragmentChild {

    private String text;
    private boolean lockable;
    private boolean locked;
    private ListFragmentAction action;

    public ListFragmentChild(String text, boolean lockable, boolean locked, ListFragmentAction action) {
        this.text = text;
        this.lockable = lockable;
        this.locked = locked;
        this.action = action;
    }

    /**
     * The shorter constructors default the action to NEXT and, where not given, lockable and
     * locked to false.
     */
    public ListFragmentChild(String text, boolean lockable, boolean locked) {
        this(text, lockable, locked, ListFragmentAction.NEXT);
    }

    public ListFragmentChild(String text, ListFragmentAction action) {
        this(text, false, false, action);
    }

    public ListFragmentChild(String text) {
        this(text, false, false, ListFragmentAction.NEXT);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isLocked() {
        // Checks lockable again, so clearing lockable later also unlocks the child.
        return this.lockable && locked;
    }

    public void setLocked(boolean locked) {
        // For example, with lockable false, setLocked(true) stores false.
        this.locked = this.lockable && locked;
    }

    public ListFragmentAction getAction() {
        return action;
    }

    public void setAction(ListFragmentAction action) {
        this.action = action;
    }

    public boolean isLockable() {
        return lockable;
    }

    public void setLockable(boolean lockable) {
        this.lockable = lockable;
    }

}
