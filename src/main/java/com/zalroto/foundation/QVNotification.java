package com.zalroto.foundation;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * A filled in envelope for a notification. Each notification has
 * a name, an object, and a companion object. The name is used to group
 * notifications. Multiple notifications of the same name are expected to be
 * somehow related. The object is the sender of the notification. Companion
 * objects contain associated information about the notification.
 * <p>
 * Companion objects are usually instances of some Java boxing class, e.g.
 * Boolean, String, etc., with the caliber of the data (boolean, java.lang.
 * String) included in the QVNotification name. Notification names should be
 * something like ObjectA.StateChanged'.
 * </p>
 */
public final class QVNotification {

    private final String fName;
    private final Object fObject;
    private final Object fUserObject;

    /**
     * Prepares a notification with the given name and sender. Nothing is done
     * to double check the name and usage of the given object which are
     * expected to be the caller's labors.
     *
     * @param name identifies the notification
     * @param object refers to the notification sender
     */
    public QVNotification(String name, Object object) {

        fName = name;
        fObject = object;
        // The empty map default lets getUserInfo() cast without a check.
        fUserObject = Collections.EMPTY_MAP;
    }

    /**
     * Prepares a notification with the given name and sender. Nothing is done
     * to double check the name and usage of the given object which are
     * expected to be the caller's labors.
     *
     * @param name identifies the notification
     * @param object refers to the notification sender
     * @param userObject information associated with the notification
     *
     * @see #getUserInfo()
     */
    public QVNotification(String name, Object object, Object userObject) {

        fName = name;
        fObject = object;
        // userObject may be any object or null. getUserInfo() then returns null, or throws
        // ClassCastException for a non-Map.
        fUserObject = userObject;
    }

    public boolean equals(Object object) {
        if (object instanceof QVNotification) {
            QVNotification note = (QVNotification) object;
            // The name must be non-null here; the sender and user object may be null on either
            // side.
            return fName.equals(note.fName) && Objects.equals(fObject, note.fObject)
                    && Objects.equals(fUserObject, note.fUserObject);
        }
        return false;
    }

    /**
     * Returns the name associated with the notification.
     */
    public String getName() {
        return fName;
    }

    /**
     * Returns the notification sender.
     */
    public Object getObject() {
        return fObject;
    }

    /**
     * Returns the userObject cast to a Map. Without a userObject given at
     * construction this is <code>Collections.EMPTY_MAP</code>. This is a
     * convenience method for use in the naive design in which a Map is passed
     * in as the userObject.
     *
     * @return user information as a map (possibly empty)
     */
    public Map getUserInfo() {
        return (Map) fUserObject;
    }

    /**
     * Returns the userObject as given at construction, maybe
     * <code>null</code>; <code>Collections.EMPTY_MAP</code> if none was
     * given.
     *
     * @return object as given at construction
     */
    public Object getUserObject() {
        return fUserObject;
    }

    public int hashCode() {
        // Hashes the name only, which is consistent with equals since equal notifications share a
        // name. The name must not be null.
        return fName.hashCode();
    }

    public String toString() {
        return "[" + fName + " : " + fObject + " : " + fUserObject + "]";
    }
}
