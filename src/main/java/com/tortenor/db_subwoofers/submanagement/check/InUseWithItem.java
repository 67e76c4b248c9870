/*
 * Wraps one metadata node as an "in use with" entry, reading its id from the node name and its
 * name, order and image from attributes. The node's children are searched twice: by name as a
 * revision to find Base64-encoded filter coefficients, and by name as a language code to pick a
 * description.
 */
package com.tortenor.db_subwoofers.submanagement.check;

import android.util.Base64;

import com.tortenor.metadata.ConfigNode;

import java.util.List;
import java.util.Locale;

public class InUseWithItem {

    private final ConfigNode data;

    public InUseWithItem(ConfigNode data) {
        this.data = data;
    }

    /**
     * A null node name yields 0, the id the repository gives its added 'Other Speakers' entry; a
     * non-numeric name makes parseInt throw NumberFormatException.
     */
    public Integer getId() {
        String id = data.getName();
        if (id == null) {
            return 0;
        }
        return Integer.parseInt(id);
    }

    public String getNameOrDefault(String defaultValue) {
        String name = getName();
        if (name == null) {
            return defaultValue;
        }
        return name;
    }

    public String getName() {
        return data.getAttribute("name");
    }

    public byte[] getCoefficients(String revision) {
        String coeff = null;
        // The first child whose name equals revision wins; null is returned when no child matches
        // or the match has no coefficients attribute.
        for (ConfigNode filters : data.getChildren()) {
            if (filters.getName().equals(revision)) {
                coeff = filters.getAttribute("coefficients");
                break;
            }
        }
        if (coeff == null) {
            return null;
        }
        return Base64.decode(coeff, Base64.DEFAULT);
    }

    public int getOrder() {
        return Integer.parseInt(data.getAttribute("order"));
    }

    public String getImage() {
        return data.getAttribute("image");
    }

    public String getDescription() {
        List<ConfigNode> descNodes = data.getChildren();

        String currentLang = Locale.getDefault().getLanguage();
        String defaultDesc = null;

        // A child matching the device language returns at once; otherwise the last "en" child seen
        // is the fallback, and null results when neither exists.
        for (int i = 0; i < descNodes.size(); i++) {
            ConfigNode node = descNodes.get(i);
            String lang = node.getName();
            if (currentLang.equalsIgnoreCase(lang)) {
                return node.getAttribute("description");
            } else if ("en".equalsIgnoreCase(lang)) {
                defaultDesc = node.getAttribute("description");
            }
        }

        return defaultDesc;
    }
}
