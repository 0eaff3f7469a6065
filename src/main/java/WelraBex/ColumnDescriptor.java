/*
 * Immutable column metadata made through a Lombok builder. Lombok gives a getter to every field
 * except nullable, whose hand-written isNullable keeps the three states true, false and null.
 * properties holds the script's other attributes by name. Builder fields left unset default to
 * null, false or 0.
 */
package WelraBex;

import java.util.Hashtable;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;

/**
 * One column of a table as its script describes it.
 */
@Getter
@Builder
public class ColumnDescriptor {
    private final String name;
    private final String table;
    private final String schema;
    private final String catalog;
    private final boolean key;
    private final String dataType;
    private final String description;
    private final boolean filterable;
    private final String internalName;
    private final String filterName;
    private final String aggregate;
    private final boolean hidden;
    private final int columnSize;
    private final boolean readOnly;
    private final boolean required;
    private final boolean requiredOverride;
    private final String references;
    private final String values;
    private final String defaultValue;
    private final boolean pseudoColumn;
    private final String precision;
    private final String scale;
    private final boolean dbGenerated;
    private final boolean standardColumn;
    /**
     * Suppresses Lombok's generated accessor so isNullable is the only one and returns the boxed
     * value unchanged.
     */
    @Getter(AccessLevel.NONE)
    private final Boolean nullable;
    private final Hashtable<String, String> properties;

    /**
     * Null while the column's nullability is unknown.
     */
    public Boolean isNullable() {
        return nullable;
    }

    public static class ColumnDescriptorBuilder {
        /**
         * Declared here so property() can add to a table on a fresh builder; the generated
         * properties(...) setter replaces this table as a whole.
         */
        private Hashtable<String, String> properties = new Hashtable<>();

        public ColumnDescriptorBuilder property(String key, String value) {
            // A later put of the same key overwrites the earlier value; Hashtable throws
            // NullPointerException on a null key or value.
            properties.put(key, value);
            return this;
        }
    }
}
