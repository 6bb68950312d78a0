/*
 * Maps field names to the byte width of their stored value, and builds, for an ordered list of
 * names, a parallel array of those widths. The static table is filled once when the class loads.
 * valueOf is the only way to get an instance, and the private constructor resolves each name
 * through the table.
 */
package com.zalroto.geopoint.gpf;

import java.util.TreeMap;

public class FieldMetadata {
    /**
     * Each type code equals the field's size in bytes: 1, 2 and 4.
     */
    public static final int BYTE = 1;
    public static final int INT16 = 2;
    public static final int INT32 = 4;

    /**
     * Keys are exact, case-sensitive field names, and values are the shared Integer type codes
     * made below.
     */
    public static final TreeMap nameToType = new TreeMap();

    static {
        Integer typeByte = new Integer(BYTE);
        Integer typeInt16 = new Integer(INT16);
        Integer typeInt32 = new Integer(INT32);

        nameToType.put("VALID", typeByte);
        nameToType.put("CONTINENT_CODE", typeByte);
        nameToType.put("REGION_CODE", typeInt16);
        nameToType.put("COUNTRY_CODE", typeInt16);
        nameToType.put("STATE_CODE", typeByte);
        nameToType.put("CITY_CODE", typeInt16);
        nameToType.put("DMA_CODE", typeInt16);
        nameToType.put("MSA_CODE", typeInt16);
        nameToType.put("PMSA_CODE", typeInt16);
        nameToType.put("CITY_CF", typeByte);
        nameToType.put("STATE_CF", typeByte);
        nameToType.put("COUNTRY_CF", typeByte);
        nameToType.put("REGION_CF", typeByte);
        nameToType.put("CONTINENT_CF", typeByte);
        nameToType.put("MSA_CF", typeByte);
        nameToType.put("DMA_CF", typeByte);
        nameToType.put("PMSA_CF", typeByte);
        nameToType.put("ZIP_CODE", typeInt32);
        nameToType.put("ZIP_CF", typeByte);
        nameToType.put("CONNECTION_CODE", typeByte);
        nameToType.put("MESSAGE_CODE", typeByte);
        nameToType.put("SLD_CODE", typeInt32);
        nameToType.put("TLD_CODE", typeInt16);
        nameToType.put("IP_ROUTINGTYPE_ID", typeByte);
        nameToType.put("IP_ROUTINGTYPE_CF", typeByte);
        nameToType.put("AOL_FLAG", typeByte);
        nameToType.put("ASN_ID", typeInt16);
        nameToType.put("AREA_CODE", typeInt32);
    }

    public static FieldMetadata valueOf(String[] names) {
        return new FieldMetadata(names);
    }

    private String[] fFieldNames;
    private int[] fFieldTypes;

    /**
     * Keeps the caller's array itself, not a copy, and fills fFieldTypes in the same order; for
     * example, {"VALID", "ZIP_CODE"} gives {1, 4}.
     */
    private FieldMetadata(String[] fieldNames) {
        fFieldNames = fieldNames;
        fFieldTypes = new int[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            String name = fieldNames[i];
            Integer type = (Integer) nameToType.get(name);
            // throws null pointer if not found
            fFieldTypes[i] = type.intValue();
        }
    }

    public String[] getFieldNames() {
        return fFieldNames;
    }

    /**
     * Entry i is the width code for entry i of getFieldNames.
     */
    public int[] getFieldTypes() {
        return fFieldTypes;
    }
}
