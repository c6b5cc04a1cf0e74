package owon.vds.extension.record;

import java.beans.PropertyChangeEvent;

public class OpenPropertyChangeEvent extends PropertyChangeEvent
{
       /**
        * The constructor does not set this field. It stays 0 unless the sender assigns it after
        * creating the event, and it is kept apart from newValue.
        */
       public int newInt=0;

    /**
     *  A PropertyChangeEvent object is sent as an argument to the
     *  PropertyChangeListener and VetoableChangeListener methods.
     *  <p>
     *  Normally PropertyChangeEvents are accompanied by the name and the old and
     *  new value of the changed property.  If the new value is a primitive type
     *  (such as int or boolean) it must be wrapped as the
     *  corresponding java.lang.* Object type (such as Integer or Boolean).
     *  <p>
     *  Null values may be provided for the old and the new values if their
     *  true values are not known.
     *  <p>
     *  An event source may send a null object as the name to indicate that an
     *  arbitrary set of if its properties have changed. In this case the
     *  old and new values should also be null.
     *
     * @param source        The bean that fired the event.
     * @param propertyName  The programmatic name of the property
     *                      that was changed.
     * @param oldValue      The old value of the property.
     * @param newValue      The new value of the property.
     */
    public OpenPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue)
    {
        // The superclass keeps all four values and rejects a null source with an
        // IllegalArgumentException.
        super(source, propertyName, oldValue, newValue);
    }
}
