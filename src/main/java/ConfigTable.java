import java.util.Hashtable;

/**
 * Settings read from a text resource: "[name]" opens a section, and "key=value" (or "Key: Value"
 * where no '=' stands, as in a manifest) files the value under the section, or under no section
 * (null) before the first one.
 */
public final class ConfigTable {
    private Hashtable values;

    public ConfigTable(int capacity) {
        this.values = new Hashtable(capacity);
    }

    public final void load(TextResource resource) {
        String section = null;
        while (!resource.isEnd()) {
            String line = resource.readLine().trim();
            int split = line.indexOf('=');
            if (split == -1) {
                split = line.indexOf(':');
            }

            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
            } else if (split > 0) {
                this.values.put(name(section, line.substring(0, split).trim()), line.substring(split + 1).trim());
            }
        }
    }

    private static String name(String section, String key) {
        return section == null ? key : "[".concat(section).concat("]").concat(key);
    }

    public final String getString(String section, String key, String defaultValue) {
        String value = (String) this.values.get(name(section, key));
        return value == null ? defaultValue : value;
    }

    public final int getInt(String section, String key, int defaultValue) {
        String value = getString(section, key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public final boolean getBoolean(String section, String key, boolean defaultValue) {
        String value = getString(section, key, null);
        return value == null ? defaultValue : value.toLowerCase().equals("true");
    }

    /**
     * Hex RRGGBB or AARRGGBB.
     */
    public final int getColor(String section, String key, int defaultValue) {
        String value = getString(section, key, null);
        return value == null ? defaultValue : (int) Long.parseLong(value, 16);
    }

    public final void clear() {
        this.values.clear();
    }
}
