/*
 * Assembles stacks of ResultStream readers for a session, runs queries into rows of string values,
 * and derives column metadata from the rows of a column query. runQuery pulls every row from the
 * executor's cursor, turns each value into text, and closes the cursor before returning.
 * listColumns returns the builders made by collectColumns, and describeColumn copies a
 * ColumnDescriptor's fields into a PropertyBag and commits it.
 */
package WelraBex;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MetadataUtils {
    private static final int otherPrefixLength = "other:".length();
    private static final String[] tableFlagNames = {
            "IsHidden",
            "IsStandardTable",
            "IsInsertable",
            "IsUpdateable",
            "IsDeletable",
            "SupportGetDeleted"
    };

    public static ResultStream buildReader(Session session, AccessMode mode, ResultStream wrapper) throws Exception {
        return buildReader(session, mode, ReadOptions.DEFAULT, wrapper);
    }

    /**
     * Layers readers from the inside out: BaseReader first, then ValidatingReader for WRITE mode,
     * AuthReader when the UseOAuth property is non-empty, a fresh instance of wrapper's class, and
     * DiagnosticReader outermost when enabled. For a WRITE session with OAuth and no wrapper, the
     * result is AuthReader over ValidatingReader over BaseReader, with DiagnosticReader on top
     * when enabled.
     */
    public static ResultStream buildReader(Session session, AccessMode mode, ReadOptions options, ResultStream wrapper)
            throws Exception {
        // session must be a SessionConfig, or this cast throws ClassCastException.
        boolean oauth = !Strings.isEmpty(((SessionConfig) session).getProperty(ConfigKey.UseOAuth, null));
        boolean validateWrites = mode == AccessMode.WRITE;
        QueryContext queryContext = new QueryContext(session, null);
        BaseReader base = new BaseReader(session, queryContext);
        ResultStream current = validateWrites ? new ValidatingReader(session, base, options) : base;
        if (oauth) {
            current = new AuthReader(session, current);
        }
        if (wrapper != null) {
            // Only wrapper's class is used; it needs a public (Session, ResultStream) constructor
            // or getConstructor throws NoSuchMethodException, and the new instance wraps the
            // layers built so far.
            Constructor<?> ctor = wrapper.getClass().getConstructor(Session.class, ResultStream.class);
            current = (ResultStream) ctor.newInstance(session, current);
        }
        if (DiagnosticReader.enabled) {
            current = new DiagnosticReader(session, current);
        }
        return current;
    }

    public static ResultRow[] runQuery(String query, Connection connection) throws DriverException {
        return runQuery(ParsedQuery.parse(query), connection);
    }

    public static ResultRow[] runQuery(ParsedQuery parsed, Connection connection) throws DriverException {
        QueryResolver resolver = new QueryResolver(connection, new QueryTarget(parsed, 1));
        return runQuery(resolver, connection);
    }

    /**
     * Each column value is stored under its column name as its toString text, with null becoming
     * an empty string; any exception, including one from the cursor, is passed through
     * ErrorWrapper.wrap.
     */
    public static ResultRow[] runQuery(QueryDefinition def, Connection connection) throws DriverException {
        try {
            RowCursor cursor = connection.getExecutor().executeQuery(def, new ExecutionOptions(), 0);
            try {
                List<ResultRow> rows = new ArrayList<>();
                while (cursor.next()) {
                    ResultRow row = RowFactory.create();
                    for (ColumnInfo column : cursor.getColumns()) {
                        Object value = cursor.getValue(column.getIndex());
                        String text = value == null ? "" : value.toString();
                        row.set(column.getName(), text);
                    }
                    rows.add(row);
                }
                // When a write statement returns no rows, the rows held in the connection's state
                // are returned instead, e.g. an UPDATE with an empty cursor yields those state
                // rows, while a query that is not a write returns an empty array.
                if (rows.isEmpty()) {
                    QueryTarget target = def.getTarget();
                    ParsedQuery parsed = target == null ? null : target.getQuery();
                    if (parsed != null && isWriteType(parsed.getStatementType())) {
                        List<ResultRow> stateRows = connection.getState().getRows();
                        if (stateRows != null) {
                            Strings.addAll(rows, stateRows);
                        }
                    }
                }
                return rows.toArray(new ResultRow[0]);
            } finally {
                // Closed in finally so the cursor is released even when reading a row or the state
                // fallback throws.
                cursor.close();
            }
        } catch (Exception e) {
            throw ErrorWrapper.wrap(e);
        }
    }

    private static boolean isWriteType(StatementType type) {
        return type == StatementType.INSERT
                || type == StatementType.UPDATE
                || type == StatementType.DELETE
                || type == StatementType.UPSERT;
    }

    public static ArrayList<ColumnDescriptor.ColumnDescriptorBuilder> listColumns(
            String table, String query, Connection connection) throws DriverException {
        return listColumns(null, null, table, query, connection);
    }

    public static ArrayList<ColumnDescriptor.ColumnDescriptorBuilder> listColumns(
            String catalog, String schema, String table, String query, Connection connection)
            throws DriverException {
        ArrayList<ColumnDescriptor.ColumnDescriptorBuilder> list = new ArrayList<>();
        // Passing true keeps the builders unbuilt, so callers can still change them before calling
        // build.
        collectColumns(catalog, schema, table, query, list, connection, true);
        return list;
    }

    public static void describeColumn(ColumnDescriptor column, PropertyBag sb, String table) throws DriverException {
        // The bag must already hold the connection under "connection", which supplies the catalog
        // and schema when the column has none.
        Connection connection = (Connection) sb.get("connection");
        sb.put("TableName", table);
        sb.put("BaseCatalogName", Strings.isEmpty(column.getCatalog()) ? connection.getCatalog() : column.getCatalog());
        sb.put("BaseSchemaName", Strings.isEmpty(column.getSchema()) ? connection.getSchema() : column.getSchema());
        sb.put("IsKey", Strings.toText(column.isKey()));
        sb.put("IsReadOnly", Strings.toText(column.isReadOnly()));
        // When the override flag is set, IsRequired reflects it; otherwise the column's own flag
        // is used, so the override can force a column to be required but never the reverse.
        if (column.isRequiredOverride()) {
            sb.put("IsRequired", Strings.toText(column.isRequiredOverride()));
        } else {
            sb.put("IsRequired", Strings.toText(column.isRequired()));
        }
        Boolean nullable = column.isNullable();
        // IsNullable is left out entirely when nullability is unknown (null) rather than written
        // as false.
        if (nullable != null) {
            sb.put("IsNullable", Strings.toText(nullable));
        }
        sb.put("IsDBGenerated", Strings.toText(column.isDbGenerated()));
        sb.put("IsHidden", Strings.toText(column.isHidden()));
        sb.put("ColumnName", column.getName());
        sb.put("DataTypeName", column.getDataType());
        sb.put("IsPseudoColumn", Strings.toText(column.isPseudoColumn()));
        sb.put("other:internalname", column.getInternalName());
        sb.put("other:filterable", Strings.toText(column.isFilterable()));
        sb.put("other:filtername", column.getFilterName());
        sb.put("other:aggregate", column.getAggregate());
        sb.put("Description", column.getDescription());
        sb.put("Values", column.getValues());
        sb.put("default", column.getDefaultValue());
        sb.put("References", column.getReferences());
        sb.put("NumericPrecision", column.getPrecision());
        sb.put("NumericScale", column.getScale());
        // A size of -1, the default collectColumns uses for info:columnsize, means unknown and is
        // not written.
        if (column.getColumnSize() > -1) {
            sb.put("ColumnSize", column.getColumnSize() + "");
        }
        sb.put("IsStandardColumn", Strings.toText(column.isStandardColumn()));
        // Extra properties are written after the fixed keys; collectColumns stores every other:*
        // key there, so names such as other:internalname can be put twice.
        Enumeration<String> keys = column.getProperties().keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            sb.put(key, column.getProperties().get(key));
        }
        // Commit happens once, after every key has been put.
        sb.commit();
    }

    // Adds either the builders themselves or the built descriptors, depending on builderOnly.
    private static void collectColumns(
            String catalog, String schema, String table, String query,
            List out, Connection connection, boolean builderOnly)
            throws DriverException {
        // An empty query adds nothing. Any exception while preparing, executing or reading rows is
        // swallowed, so the list may be left empty or hold only the columns built before the
        // failure, with no error reported.
        if (Strings.isEmpty(query)) {
            return;
        }
        try {
            ColumnQuery columnQuery = new ColumnQuery(connection, null);
            QueryDefinition definition = columnQuery.prepare(query);
            ResultRow[] rows = columnQuery.execute(definition);
            for (ResultRow row : rows) {
                String type = row.get("info:type");
                // Only rows typed data or input (case-insensitively) become columns, and rows with
                // no type are skipped; input rows are marked as pseudo columns below.
                if (type == null || !type.equalsIgnoreCase("data") && !type.equalsIgnoreCase("input")) {
                    continue;
                }
                // Missing fields take defaults: data type "string", column size -1, standard
                // column true, the other flags false and the text fields empty.
                ColumnDescriptor.ColumnDescriptorBuilder builder = new ColumnDescriptor.ColumnDescriptorBuilder()
                        .name(row.get("info:name"))
                        .table(table)
                        .schema(Strings.orDefault(schema, connection.getSchema()))
                        .catalog(Strings.orDefault(catalog, connection.getCatalog()))
                        .key(Strings.toBoolean(row.get("info:iskey"), false))
                        .dataType(Strings.orDefault(row.get("info:datatype"), "string"))
                        .description(Strings.orDefault(row.get("info:description"), ""))
                        .filterable(Strings.toBoolean(row.get("info:filterable"), false))
                        .internalName(Strings.orDefault(row.get("other:internalname"), ""))
                        .filterName(Strings.orDefault(row.get("other:filtername"), ""))
                        .aggregate(Strings.orDefault(row.get("other:aggregate"), ""))
                        .hidden(Strings.toBoolean(row.get("other:ishidden"), false))
                        .columnSize(Strings.toInt(row.get("info:columnsize"), -1))
                        .readOnly(Strings.toBoolean(row.get("info:isreadonly"), false))
                        .required(Strings.toBoolean(row.get("info:required"), false))
                        .requiredOverride(Strings.toBoolean(row.get("other:isrequired"), false))
                        .references(Strings.orDefault(row.get("info:references"), ""))
                        .values(Strings.orDefault(row.get("info:values"), ""))
                        .defaultValue(Strings.orDefault(row.get("info:default"), ""))
                        .pseudoColumn(Strings.equalsIgnoreCase(row.get("info:type"), "input"))
                        .precision(Strings.orDefault(row.get("info:precision"), ""))
                        .scale(Strings.orDefault(row.get("info:scale"), ""))
                        .dbGenerated(Strings.toBoolean(row.get("info:isdbgenerated"), false))
                        .standardColumn(Strings.toBoolean(row.get("info:isstandardcolumn"), true));
                // Nullability is set only when the row gives a value, and the builder's nullable
                // is left unset otherwise.
                if (!Strings.isEmpty(row.get("info:isnullable"))) {
                    builder.nullable(Strings.toBoolean(row.get("info:isnullable"), false));
                }
                // Repeated info:value entries are joined with commas and replace info:values, e.g.
                // values a and b build "a,b," and cutting the last comma gives "a,b"; with no
                // entries, info:values stays.
                StringBuilder values = new StringBuilder();
                int count = row.count("info:value");
                for (int i = 0; i < count; i++) {
                    values.append(row.getAt("info:value", i)).append(",");
                }
                if (values.length() > 0) {
                    builder.values(values.substring(0, values.length() - 1));
                }
                // Every other:* key is also kept as a free-form property, including those already
                // mapped to fields above.
                for (String key : row.matchingKeys("other:*")) {
                    builder.property(key, row.get(key));
                }
                if (builderOnly) {
                    out.add(builder);
                } else {
                    out.add(builder.build());
                }
            }
        } catch (Exception ignored) {
        }
    }
}
