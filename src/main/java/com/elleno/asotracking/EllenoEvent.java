/*
 * Holds an event as a string map of parameters, with the event name stored under the "event" key,
 * plus an optional map of collected device data attached later. The Parameter key strings are the
 * map keys, and equality compares both maps.
 */
package com.elleno.asotracking;

import java.util.HashMap;
import java.util.Map;

final class EllenoEvent {

    enum Type {

        CONVERSION("Conversion"),
        LAUNCH("Launch"),
        RESUME("Resume"),
        REGISTRATION("Registration"),
        PURCHASE("Purchase"),
        CUSTOM_EVENT_01("Custom01");

        private final String mName;

        private Type(String name) {

            mName = name;

        }

        final String keyString() { return mName; }

    }

    enum Parameter {

        EVENT("event"),
        USERNAME("username"),
        IVALUE("ivalue"),
        FVALUE("fvalue"),
        TVALUE("tvalue"),
        PURCHASE_RECEIPT_DATA("purchase_receipt_data");

        private final String mName;

        private Parameter(String name) {

            mName = name;

        }

        final String keyString() { return mName; }

    }

    private final HashMap<String, String> mParameters;

    private Map<String, String> mCollectedData;

    /**
     * Copies the given map, so later changes to it do not reach the event.
     */
    private EllenoEvent(Map<String, String> parameters) {

        mParameters = new HashMap<String, String>(parameters);

    }

    EllenoEvent(Type type) {

        this(type.keyString());

    }

    /**
     * Accepts any name; the Type constructor passes its display string here, so LAUNCH stores
     * event=Launch.
     */
    @Deprecated
    EllenoEvent(String name) {

        mParameters = new HashMap<String, String>();

        mParameters.put(Parameter.EVENT.keyString(), name);

    }

    final String nameString() { return mParameters.get(Parameter.EVENT.keyString()); }

    void put(Parameter key, String value) {

         // Null keys or values are ignored, leaving any earlier value in place; a repeated key
         // overwrites.
         if ((value != null) && (key != null)) {

             mParameters.put(key.keyString(), value);

         }
    }

    /**
     * Returns the internal map, not a copy, so changes made by callers alter the event.
     */
    public Map<String, String> getParameters() { return mParameters; }

    public Map<String, String> getCollectedData() { return mCollectedData; }

    void setCollectedData(Map<String, String> collectedData) {

        mCollectedData = collectedData;

    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("parameters: " + mParameters.toString());

        if (mCollectedData != null) {

            sb.append(" collectedData: " + mCollectedData.toString());

        }

        return sb.toString();

    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (!(o instanceof EllenoEvent)) return false;

        EllenoEvent event = (EllenoEvent) o;

        // A null collected map equals only another null one.
        return mParameters.equals(event.mParameters) &&
                (mCollectedData == null ? event.mCollectedData == null :
                        mCollectedData.equals(event.mCollectedData));

    }

}
