/*
 * Reads comma-separated IP assignment rows from numbered block files in a source directory, using
 * column names from header.dat and column types from types.dat. getRowAsList first loads the
 * headers and the geographic reference data, then reads the next line and, when mangling is on,
 * replaces state and city ids with renumbered ones. grabLPTRefData renumbers states within each
 * country and cities within each country and state, filling the maps that mangle reads. fetchRef
 * separately loads id-to-name tables on demand for the REF_ constants. dumpLPT4Refs writes the
 * reference files to another directory, with the renumbered state and city tables in place of the
 * copied ones.
 */
package com.zalroto.datafile;

import com.zalroto.Util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignmentDump {
    // symbolic and functional constants
    public static final int REF_CONTINENT = 0;
    public static final int REF_COUNTRY = 1;
    public static final int REF_REGION = 2;
    public static final int REF_STATE = 3;
    public static final int REF_CITY = 4;
    public static final int REF_CONNECTIONTYPE = 5;
    public static final int REF_IP_ROUTINGTYPE = 6;
    public static final int REF_AREACODE = 7;
    public static final int REF_ZIPCODE = 8;
    public static final int REF_ORGANIZATION = 9;
    public static final int REF_SLD = 10;
    public static final int REF_TLD = 11;
    public static final int REF_COUNTRY_ISO2 = 12;
    public static final int REF_LINESPEED = 13;
    public static final int REF_STATE_ABBREV = 14;
    public static final int REF_DMA_CITIES = 15;
    /**
     * Sizes the per-set arrays, so every REF_ constant must stay below this value.
     */
    private static final int REFCOUNT = 16;
    /**
     * Matches the number of entries in fRefFilesOut.
     */
    private static final int LPTREFCOUNT = 11;

    // lookup table contents
    private static String[] fRefFilesIn = new String[REFCOUNT];
    /**
     * One lazily built map pair per reference set; a null slot means fetchRef has not loaded that
     * set yet, and the two maps are inverses of each other.
     */
    private Map[] fIdsToRefs = new HashMap[REFCOUNT];
    private Map[] fRefsToIds = new HashMap[REFCOUNT];

    static {
        fRefFilesIn[REF_CONTINENT] = "continents.ref";
        fRefFilesIn[REF_COUNTRY] = "countries.ref";
        fRefFilesIn[REF_REGION] = "regions.ref";
        fRefFilesIn[REF_STATE] = "states.ref";
        fRefFilesIn[REF_CITY] = "cities.ref";
        fRefFilesIn[REF_CONNECTIONTYPE] = "connections.ref";
        fRefFilesIn[REF_IP_ROUTINGTYPE] = "routings.ref";
        fRefFilesIn[REF_AREACODE] = "areacodes.ref";
        fRefFilesIn[REF_ZIPCODE] = "zips.ref";
        fRefFilesIn[REF_ORGANIZATION] = "orgs.ref";
        fRefFilesIn[REF_SLD] = "slds.ref";
        fRefFilesIn[REF_TLD] = "tlds.ref";
        fRefFilesIn[REF_COUNTRY_ISO2] = "countries_iso2.ref";
        fRefFilesIn[REF_LINESPEED] = "linespeeds.ref";
        fRefFilesIn[REF_STATE_ABBREV] = "state_abbrevs.ref";
        // DMA cities reuse the state abbreviation file
        fRefFilesIn[REF_DMA_CITIES] = "state_abbrevs.ref";
    }

    /**
     * Reference files copied as-is by copyLPTRefs; ref_states.dat and ref_cities.dat are then
     * replaced by dumpLPT4Refs.
     */
    private static String[] fRefFilesOut = new String[LPTREFCOUNT];

    static {
        fRefFilesOut[0] = "ref_carriers.dat";
        fRefFilesOut[1] = "ref_continents.dat";
        fRefFilesOut[2] = "ref_cities.dat";
        fRefFilesOut[3] = "ref_connections.dat";
        fRefFilesOut[4] = "ref_countries.dat";
        fRefFilesOut[5] = "ref_messages.dat";
        fRefFilesOut[6] = "ref_regions.dat";
        fRefFilesOut[7] = "ref_sldomains.dat";
        fRefFilesOut[8] = "ref_tldomains.dat";
        fRefFilesOut[9] = "ref_states.dat";
        fRefFilesOut[10] = "ref_zipcodes.dat";
    }

    // fields representing the current state of ongoing conversion
    private List fCountries;
    /**
     * Each entry is one split line of ref_states.dat whose state column holds the renumbered id.
     */
    private List fStates;
    private List fCities;
    private Map fCountryMap;
    /**
     * Country id to a one-element int array used as a counter that can be updated in place through
     * the map.
     */
    private Map fCountryStatesMap;
    /**
     * Original state id to renumbered state id; the key holds no country, so the same original id
     * in two countries keeps only the last mapping.
     */
    private Map fStateMap;
    /**
     * Keyed by country id followed directly by original state id, for example "5" and "12" give
     * "512".
     */
    private Map fCountryStatesCitiesMap;
    private Map fCityMap;
    private File fDir;
    private String[] fFieldNames;
    private Map fFieldNameMap;
    private String[] fFieldTypes;
    private Map fFieldTypeMap;
    /**
     * Next block number for getRow to search for, from 0 up to 255.
     */
    private int fCurrentClass = 0;
    private File[] fFileList;
    /**
     * Null between files, which tells getRow to look for the next block file.
     */
    private BufferedReader fCurrentFile;
    private List fCurrentRow = null;
    private int fStartBlock = 0;
    private static final Integer zero = new Integer(0);
    /**
     * These stay 0 until getHeaders finds the matching column names.
     */
    private int fStatePosition = 0;
    private int fCityPosition = 0;
    private int fMetroCityPosition = 0;
    private int fMetroStatePosition = 0;
    private boolean fMangle = true;
    private boolean fCompressed = true;
    public AssignmentDump(String sourceDir) throws IOException {
        this(new File(sourceDir));
    }

    /**
     * Only checks the directory here; header, type and reference files are read on the first call
     * that needs them.
     */
    public AssignmentDump(File sourceDir) throws IOException {
        if (!sourceDir.isDirectory()) {
            throw new IOException(
                    "'" + sourceDir.getAbsolutePath() + "' is not a directory");
        }
        if (!sourceDir.canRead()) {
            throw new IOException(
                    "can't read directory '" + sourceDir.getAbsolutePath() + "'");
        }
        this.fDir = sourceDir;
    }

    public File getSource() {
        return fDir;
    }

    public void setCompressed(boolean compress) {
        fCompressed = compress;
    }

    public boolean getCompressed() {
        return fCompressed;
    }

    public void setMangle(boolean mangle) {
        fMangle = mangle;
    }

    public boolean getMangle() {
        return fMangle;
    }

    /**
     * returns the next row of the source assignment file.
     */
    public List getRowAsList() throws IOException {
        // Headers come first because they set the column positions that mangle compares against,
        // and grabLPTRefData fills the state and city maps mangle looks up.
        getHeaders();
        grabLPTRefData();

        String rowstring = getRow();
        if (rowstring == null) {
            return null;
        }
        // split drops trailing empty strings, so a row ending in empty fields yields fewer
        // elements than there are header columns.
        String[] rowfields = rowstring.split(",");
        List row = new ArrayList(rowfields.length);
        for (int i = 0; i < rowfields.length; i++) {
            if (fMangle) {
                row.add(mangle(i, rowfields[i]));
            } else {
                row.add(rowfields[i]);
            }

        }
        return row;
    }

    /**
     * returns the index of name in the current row, or -1 if not found
     */
    public int getColumnIndex(String name) throws IOException {
        getHeaders();
        // Duplicate header names map to their last position.
        Integer zIndex = (Integer) fFieldNameMap.get(name);
        if (zIndex != null) {
            return zIndex.intValue();
        }
        return -1;
    }

    /**
     * returns the name of the column at position index, or null if
     * position invalid
     */
    public String getColumnName(int index) throws IOException {
        getHeaders();
        if (index < 0 || index >= fFieldNames.length) {
            return null;
        }
        return fFieldNames[index];
    }

    /**
     * returns the type of the column at position index, or null if
     * position invalid
     */
    public String getColumnType(int index) throws IOException {
        getHeaders();
        if (index < 0 || index >= fFieldTypes.length) {
            return null;
        }
        return fFieldTypes[index];
    }

    /**
     * retrieves a reference, given its id in the given reference set
     */
    public String getRefForId(int refSetType, int id) throws IOException {
        fetchRef(refSetType);
        // Returns null when the id is not in the set.
        return (String) fIdsToRefs[refSetType].get(new Integer(id));
    }

    public String getRefForId(int refSetType, Integer id) throws IOException {
        fetchRef(refSetType);
        return (String) fIdsToRefs[refSetType].get(id);
    }

    /**
     * retrieves a reference id, given the reference in the given reference set,
     * or 0 if not found
     */
    public int getIdForRef(int refSetType, String ref) throws IOException {
        fetchRef(refSetType);
        // A missing name gives 0, so an id of 0 in the file cannot be told apart from absence.
        Integer value = (Integer) fRefsToIds[refSetType].get(ref);
        if (value == null) {
            return 0;
        }
        return value.intValue();
    }

    public void dumpLPT4Refs(String dir) throws IOException {
        grabLPTRefData();
         // Copying first and then writing the two tables lets the renumbered states and cities
         // replace the copied originals.
         copyLPTRefs(dir);
        File   outFile = new File(dir, "ref_states.dat");
        PrintWriter    statesOut = new PrintWriter(new FileWriter(outFile));

        // Rows are joined with "|", the same separator grabLPTRefData split them on, so only the
        // renumbered columns differ from the source.
        for (int row = 0; row < fStates.size(); row++)
             statesOut.println(StringUtil.join((String[]) fStates.get(row), "|"));
         statesOut.close();

         outFile = new File(dir, "ref_cities.dat");
         PrintWriter   cityOut = new PrintWriter(new FileWriter(outFile));

         for (int row = 0; row < fCities.size(); row++)
             cityOut.println(StringUtil.join((String[]) fCities.get(row), "|"));
         cityOut.close();
    }

    public void copyLPTRefs(String dir) throws IOException {
         int            i;
         BufferedReader in;
         PrintWriter    out;
         String         inString;

         // Each file is read from the source directory; a missing one makes FileReader throw
         // FileNotFoundException and ends the copy.
         for (i = 0; i < fRefFilesOut.length; i++) {
             in = new BufferedReader(new FileReader(new File(fDir, fRefFilesOut[i])));
             out = new PrintWriter(new FileWriter(new File(dir, fRefFilesOut[i])));
             while (true) {
                    inString = in.readLine();
                    if (inString == null)
                           break;
                    // println rewrites each line with the platform line separator.
                    out.println(inString);
             }
             in.close();
             out.close();
         }
    }

    private void grabLPTRefData() throws IOException {
         File           inFile;
         BufferedReader statesIn;
         BufferedReader citiesIn;
         String         inString;
         String[]       inArray;
         String         country;
         String         state;
         String         city;
         int[]            statesCount;
         int[]            tmpCount;

         // Only the first call loads the data; fCountries being non-null marks the whole structure
         // as built.
         if (fCountries != null)
            return;

         // set up the lookup data
         fCountries = new ArrayList();
         fStates = new ArrayList();
         fCities = new ArrayList();
         fStateMap = new HashMap();
              fCityMap = new HashMap();
         fCountryStatesMap = new HashMap();
         fCountryStatesCitiesMap = new HashMap();

         // traverse the country file, setting up some aggregating structures.
         inFile = new File(fDir, "ref_countries.dat");
         BufferedReader countriesIn = new BufferedReader(new FileReader(inFile));
         for (int i = 1; true; i++) {
             inString = countriesIn.readLine();
             if (inString == null)
                 break;
             inArray = inString.split("\\|");
             country = inArray[0];
             fCountries.add(inArray);
             // initializes to zero states for this country
             fCountryStatesMap.put(country, new int[1]);
             // initializes to zero the number of cities for the unassigned state
             fCountryStatesCitiesMap.put(country+"0", new int[1]);
         }
         countriesIn.close();

         // traverse the states file, transcribing into map and array
         inFile = new File(fDir, "ref_states.dat");
         statesIn = new BufferedReader(new FileReader(inFile));
         while (true) {
             inString = statesIn.readLine();
             if (inString == null)
                    break;
             inArray = inString.split("\\|");
             country = inArray[0];
             statesCount = (int[]) fCountryStatesMap.get(country);

             state = inArray[1];
             // set the state's slot accordingly and increment the state count
             // for this country
             if (state.equals("0"))
                    inArray[1] = "0";
             else {
                    statesCount[0] = ++statesCount[0];
                    inArray[1] = new String("" + statesCount[0]);
             }
             // add the array to the cumulative array list
             fStates.add(inArray);
             // map this country's states to the new IDs
             fStateMap.put(state, inArray[1]);
             // initialize the city count for this country/state
             fCountryStatesCitiesMap.put(country+state, new int[1]);
         }
          statesIn.close();

         // traverse the cities file, transcribing it as we go
         inFile = new File(fDir, "ref_cities.dat");
         citiesIn = new BufferedReader(new FileReader(inFile));
         while (true) {
             inString = citiesIn.readLine();
             if (inString == null)
                    break;

             inArray = inString.split("\\|");
             country = inArray[0];
             state = inArray[1];
             city = inArray[2];

             // Replaces the city row's state with the renumbered id; a state absent from fStateMap
             // leaves null in that column.
             inArray[1] = (String) fStateMap.get(state);
             // Prints a trace line for every city of country "3".
             if (country.equals("3"))
                 System.out.println("in " + country + ", " + state + ", " + city + " out " + inArray[1]);
             // The counter is looked up by the original state id, not the renumbered one.
             tmpCount = (int[]) fCountryStatesCitiesMap.get(country + state);
             if (tmpCount == null)
                    System.out.println("no entry for " + country + "|" + state + "?");
             // Cities are numbered from 1 within each country and state, so the third city of a
             // state gets "3".
             tmpCount[0] = ++tmpCount[0];
             inArray[2] = new String("" + tmpCount[0]);
             // Each city row must split into at least ten fields, since columns 8 and 9 are
             // overwritten with "0".
             inArray[8] = "0";
             inArray[9] = "0";

             fCities.add(inArray);
             // Keyed only by the original city id, so mangle can translate a city column without
             // knowing its state.
             fCityMap.put(city, inArray[2]);
         }
         citiesIn.close();
    }

    // given a column position (index) and a value, return a mangled version of the value,
    // if the column at index represents a geographical column which is unique.
    // This one works for city and state

    private String mangle(int index, String value) {
       String result = value;

       if (result == null)
            throw new NullPointerException("mangle arg");

       // The value "0" passes through untouched in every column.
       if (!result.equals("0")) {
            // Since positions default to 0, a header without CITY_ID makes column 0 be translated
            // as a city.
            if ((index == fCityPosition) || (index == fMetroCityPosition))
                result = (String) fCityMap.get(value);
            else if ((index == fStatePosition) || (index == fMetroStatePosition))
                result = (String) fStateMap.get(value);

            // Throws with the column name and value when a state or city id has no renumbered
            // entry.
            if (result == null)
                throw new NullPointerException("mangle result " + fFieldNames[index] + " '" + value + "'");
       }

       return result;
    }

    private void fetchRef(int refSetType) throws IOException {
        // Each set is read at most once per instance; REF_DMA_CITIES and REF_STATE_ABBREV read the
        // same file but are cached separately.
        if (fRefsToIds[refSetType] != null) {
            return;
        }
        fRefsToIds[refSetType] = new HashMap();
        fIdsToRefs[refSetType] = new HashMap();
        File refFile = new File(fDir, fRefFilesIn[refSetType]);
        BufferedReader br = new BufferedReader(new FileReader(refFile));
        String bigLine;
        while (true) {
            bigLine = br.readLine();
            if (bigLine == null) {
                break;
            }
            String[] lines = bigLine.split("\\|");
            // A line whose first field is empty stops reading, ignoring any lines after it.
            if (lines[0].equals("")) {
                break;
            }

            // Lines look like id|name; a non-numeric id throws NumberFormatException.
            Integer zAsInt = new Integer(lines[0]);
            // A repeated name keeps the last id, and a repeated id keeps the last name.
            fRefsToIds[refSetType].put(lines[1], zAsInt);
            fIdsToRefs[refSetType].put(zAsInt, lines[1]);
        }
        br.close();
    }

    private String getRow() throws IOException {
        if (fFileList == null) {
            // The directory listing is taken once, so files added later are not seen.
            fFileList = fDir.listFiles();
        }

        while (true) {
            if (fCurrentFile == null) {
                boolean foundLetsRoll = false;
                while (!foundLetsRoll) {
                    // After block 255 has been searched, every later call returns null.
                    if (fCurrentClass > 255) {
                        return null;
                    }
                    for (int i = 0; i < fFileList.length; i++) {
                        // For a name like "data_block7.csv", ends points just past the last
                        // "block" and the text up to the next dot, "7", is the block number.
                        int ends = fFileList[i].getName().lastIndexOf("block");
                        if (ends >= 0) {
                            ends += 5;
                            int dotAt = fFileList[i].getName().indexOf(".", ends);
                            if (dotAt >= 0) {
                                // A name with non-digits between "block" and the dot makes
                                // parseInt throw NumberFormatException.
                                if (Integer.parseInt(fFileList[i].getName().substring(ends, dotAt)) == fCurrentClass) {
                                    System.out.println("using file " + fFileList[i].getName());
                                    fCurrentFile = new BufferedReader(new FileReader(fFileList[i]));
                                    foundLetsRoll = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Advances after every search, matched or not, so each block number is tried
                    // once and only its first matching file is read.
                    fCurrentClass++;
                }
            }
            String line = fCurrentFile.readLine();
            if (line == null) {
                fCurrentFile.close();
                // Clearing the reader sends the loop back to search for the next block number.
                fCurrentFile = null;
            } else {
                return line;
            }
        }
    }

    private void getHeaders() throws IOException {
        // Only the first line of header.dat is used; an empty file gives a null line and split
        // throws NullPointerException.
        if (fFieldNames == null) {
            File headerFile = new File(fDir, "header.dat");
            BufferedReader br = new BufferedReader(new FileReader(headerFile));
            String line = br.readLine();
            br.close();
            fFieldNames = line.split(",");
            fFieldNameMap = new HashMap();
            for (int i = 0; i < fFieldNames.length; i++) {
                fFieldNameMap.put(fFieldNames[i], new Integer(i));
                // Records where the geographic columns sit so mangle can recognise them by
                // position.
                if (fFieldNames[i].equals("CITY_ID")) {
                    fCityPosition = i;
                }
                else if (fFieldNames[i].equals("STATE_ID")) {
                    fStatePosition = i;
                }
                else if (fFieldNames[i].equals("METRO_CITY_POSITION")) {
                    fMetroCityPosition = i;
                }
                else if (fFieldNames[i].equals("METRO_STATE_POSITION"))
                     fMetroStatePosition = i;
            }
        }
        if (fFieldTypes == null) {
            File typeFile = new File(fDir, "types.dat");
            BufferedReader br = new BufferedReader(new FileReader(typeFile));
            String line = br.readLine();
            br.close();
            fFieldTypes = line.split(",");
            fFieldTypeMap = new HashMap();
            for (int i = 0; i < fFieldTypes.length; i++) {
                // Maps each type name to the last column carrying it.
                fFieldTypeMap.put(fFieldTypes[i], new Integer(i));
            }
        }
    }

    public static void main(String[] args) {
        try {
            // Expects the source directory as the first argument.
            AssignmentDump ad = new AssignmentDump(args[0]);
            int z = ad.getColumnIndex("START_IP_INT");
            String type = ad.getColumnType(z);
            int y = ad.getColumnIndex("START_IP");
            String type2 = ad.getColumnType(y);
            // Prints at most ten rows, stopping earlier if the blocks run out.
            for (int i = 0; i < 10; i++) {
                List row = ad.getRowAsList();
                if (row == null) {
                    break;
                }
                System.out.println(row.get(z)+" "+type+", "+row.get(y)+" "+type2);
            }
            System.out.println("continent 1 = "+ad.getRefForId(AssignmentDump.REF_CONTINENT, 1));
            System.out.println("country 17 = "+ad.getRefForId(AssignmentDump.REF_COUNTRY, 17));
            System.out.println("state 245 = "+ad.getRefForId(AssignmentDump.REF_STATE, 245));
            System.out.println("areacode 900 = "+ad.getRefForId(AssignmentDump.REF_AREACODE, 900));
            System.out.println("zip 1022 = "+ad.getRefForId(AssignmentDump.REF_ZIPCODE, 1022));
            // getRefForId returns null for an unknown id, which prints as "null".
            System.out.println("(should fail) routing 22 = "+ad.getRefForId(AssignmentDump.REF_IP_ROUTINGTYPE, 22));
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.exit(1);
        }
    }
}
