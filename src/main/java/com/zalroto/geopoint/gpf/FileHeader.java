/*
 * Wraps a header's key/value map and its ordered field names. Record count and record size are
 * pulled from the map at construction, and field metadata is built lazily on first request.
 */
package com.zalroto.geopoint.gpf;

import java.util.Arrays;
import java.util.Map;

public class FileHeader {
    private String[] fFieldNames;
    private FieldMetadata fMetadata;
    private Map fMap;

    private Integer fRecCount;
    private Integer fRecSize;

    public FileHeader(Map map, String[] fieldNames) {
        fFieldNames = fieldNames;
        fMap = map;

        // The map values must be Integer, or the cast throws ClassCastException; a missing key
        // stores null, and getRecCount or getRecSize then throw NullPointerException.
        fRecCount = (Integer) map.get("NoOfRecords");
        fRecSize = (Integer) map.get("RecordSize");
    }

    // override
    public boolean equals(Object obj) {
        // Record count and record size take part in equality only through the map they were read
        // from.
        if (obj instanceof FileHeader) {
            FileHeader fh2 = (FileHeader) obj;
            return Arrays.equals(fFieldNames, fh2.fFieldNames) &&
                    fMap.equals(fh2.fMap);
        }
        return false;
    }

    public FieldMetadata getFieldMetadata() {
        if (fMetadata == null)
            fMetadata = FieldMetadata.valueOf(fFieldNames);
        return fMetadata;
    }

    public String[] getFieldNames() {
        return fFieldNames;
    }

    public Map getMap() {
        return fMap;
    }

    public int getRecCount() {
        return fRecCount.intValue();
    }

    public int getRecSize() {
        return fRecSize.intValue();
    }

    // override
    public String toString() {
        return "FileHeader{" +
                "recCount=" + fRecCount +
                ", recSize=" + fRecSize +
                "}";
    }
}
