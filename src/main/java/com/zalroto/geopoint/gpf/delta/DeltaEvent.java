package com.zalroto.geopoint.gpf.delta;

import java.util.EventObject;
import java.util.Map;
import java.util.TreeMap;

public class DeltaEvent extends EventObject {
    // < DeltaEvent.Kind
    public static class Kind {
        /**
         * Must stay declared above the static block. That block starts DeltaEvent's constants,
         * whose constructors put into this map.
         */
        static private Map idKindMap = new TreeMap();

        static {
            // forces DeltaEvent to initialize so that idKindMap holds all kinds
            Kind kind = DeltaEvent.ADD_NETBLOCK;
        }

        public static Kind valueOf(String kindID) {
            return (Kind) idKindMap.get(kindID);
        }

        // fields
        private final String fID;

        // constructor
        private Kind(String kindID) {
            fID = kindID;
            // IDs must be unique, because a repeated ID would replace the earlier kind in the
            // lookup.
            idKindMap.put(kindID, this);
        }

        // override
        public String toString() {
            return fID;
        }
    }

    // > DeltaEvent.Kind

    // < public static 'enum' values for DeltaEvent.Kind
    // add NetBlock
    public static final Kind ADD_NETBLOCK = new Kind("ab");
    // delete NetBlock
    public static final Kind DEL_NETBLOCK = new Kind("db");
    // replace FileHeader
    public static final Kind REP_FILEHEADER = new Kind("rh");
    // replace NetBlock
    public static final Kind REP_NETBLOCK = new Kind("rb");
    // > public static 'enum' values for DeltaEvent.Kind

    // the type of event
    private Kind fKind;

    // the index of the object effected (or inserted)
    private int fIndex;
    // the object that is effected
    private Object fObject;

    public DeltaEvent(Object source, Kind kind, int index, Object object) {
        super(source);

        fKind = kind;
        fIndex = index;
        fObject = object;
    }

    /**
     * Returns the object index of the event. Objects include FileHeader and NetBlock instances.
     * <p>First object is index 0</p>
     *
     * @return int
     */
    public int getIndex() {
        return fIndex;
    }

    public Kind getKind() {
        return fKind;
    }

    public Object getObject() {
        return fObject;
    }
}
