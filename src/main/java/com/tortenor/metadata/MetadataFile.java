/*
 * Parses metadata JSON into a tree of ConfigNode packages and records an MD5 hex checksum of the
 * raw text. parse reads the whole stream as one string, hashes it, and, if the text is non-empty,
 * hands the optional top-level "packages" array to parsePackages, which recurses into nested
 * "packages" arrays. Failures are logged rather than thrown, so callers get null from parse or a
 * shortened package list.
 */
package com.tortenor.metadata;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetadataFile {

    private static Logger logger = LoggerFactory.getLogger(MetadataFile.class);
    private List<ConfigNode> packages;
    /**
     * Hex MD5 of the exact text read; MetadataFetcher sends it as the Metadata-Checksum request
     * header.
     */
    private String checksum;

    /**
     * Reads the whole stream as JSON metadata and computes its MD5 checksum.
     * @param inputStream the stream holding the metadata JSON
     * @return the parsed metadata file, or null if the content is empty or could not be read
     */
    public static MetadataFile parse(InputStream inputStream) {
        List<ConfigNode> packages;
        String fileContentString;
        MetadataFile metadataFile = null;
        String checksum = "";

        try {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream has no token, hence the "" fallback.
            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
            fileContentString = scanner.hasNext() ? scanner.next() : "";

            // MD5 checksum of the file content
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(fileContentString.getBytes("UTF-8"));
            // The checksum is computed even for empty text, but it is then discarded because no
            // MetadataFile is built.
            checksum = toHex(md.digest());

            // Empty content makes parse return null rather than an object with null packages.
            if (fileContentString.length() != 0) {
                JSONArray packagesJson = new JSONObject(fileContentString).optJSONArray("packages");
                // A missing or non-array "packages" value leaves packages null, which getPackages
                // passes on to callers.
                packages = (packagesJson == null) ? null : parsePackages(packagesJson);
                metadataFile = new MetadataFile();
                metadataFile.checksum = checksum;
                metadataFile.packages = packages;
            }
        } catch (NoSuchAlgorithmException | IOException | JSONException e) {
            logger.error("%s: Failed during reading the file into a string: %s", MetadataFile.class.getSimpleName(), e.getMessage());
        }

        return metadataFile;
    }

    /**
     * Returns a hex Representation of the given byte array.
     *
     * @param bytes the byte array.
     * @return hex
     */
    private static String toHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        // The width is two hex digits per byte, so leading zeros survive; a 16-byte MD5 digest
        // gives "%032x", always 32 characters, and signum 1 keeps the value positive.
        return String.format("%0" + (bytes.length << 1) + "x", bi);
    }

    /**
     * Go through the Packages
     * @param packageJsonArray JSON array
     * @return A list of packages
     */
    private static List<ConfigNode> parsePackages(JSONArray packageJsonArray) {
        List<ConfigNode> packages = new ArrayList<>();

        // The try encloses the whole loop, so a package missing "identifier" or "metadata" ends
        // parsing and returns only the siblings added before it.
        try {
            for (int i = 0; i < packageJsonArray.length(); i++) {
                JSONObject jPackage = packageJsonArray.getJSONObject(i);
                String identifier = jPackage.getString("identifier");
                JSONObject metadata = jPackage.getJSONObject("metadata");

                Map<String, String> metadataMap = new HashMap<>();
                // Stays null when no value is an array, so ConfigNode then receives null instead
                // of an empty map.
                Map<String, IntRange[]> rangeMap = null;

                for (Iterator<?> iterator = metadata.keys(); iterator.hasNext(); ) {
                    String key = iterator.next().toString();
                    Object o = metadata.get(key);
                    if (o instanceof JSONArray) {
                        JSONArray ranges = (JSONArray)o;
                        IntRange[] tempMap = new IntRange[ranges.length()];
                        if (rangeMap == null) {
                            rangeMap = new HashMap<>();
                        }
                        for (int j = 0; j < ranges.length(); j++) {
                            JSONObject range = ranges.getJSONObject(j);
                            int from = range.getInt("from");
                            int to = range.getInt("to");
                            tempMap[j] = new IntRange(from, to);
                            // The key is stored only inside the loop, so an empty ranges array
                            // leaves the key absent from rangeMap.
                            rangeMap.put(key, tempMap);
                        }
                    } else if (o instanceof String) {
                        metadataMap.put(key, (String) o);
                    } else {
                        // Numbers, booleans and nested objects land here and are dropped from both
                        // maps.
                        logger.warn("%s: Unknown metadata value type detected: %s%n", MetadataFile.class.getSimpleName(), o);
                    }
                }

                ConfigNode node = new ConfigNode(identifier, metadataMap, rangeMap);

                // Add children as well
                if (jPackage.has("packages")) {
                    // Children follow the same rules, and a JSON error inside them only shortens
                    // that child list.
                    node.addChildren(parsePackages(jPackage.getJSONArray("packages")));
                }

                packages.add(node);
            }
        } catch (JSONException e) {
            logger.error("%s : Failed during reading JSON, something is amiss: %s", MetadataFile.class.getSimpleName(), e.getMessage());
        }

        return packages;
    }

    /**
     * @return the top level packages of this metadata file, or null if it defines none
     */
    public List<ConfigNode> getPackages() {
        return packages;
    }

    public String getChecksum() {
        return checksum;
    }
}
