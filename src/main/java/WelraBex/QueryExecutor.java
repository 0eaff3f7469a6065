/*
 * Runs one parsed statement against the API through reader chains from MetadataUtils.buildReader.
 * executeQuery gets the table's columns, drops the pseudo-columns and then dispatches. select GETs
 * the resource, takes the array named by the last step of other:relativexpath, keeps the records
 * that pass every WHERE test and projects the chosen columns. write resolves UPSERT, checks the
 * table's flags and the Id, sends one JSON record and stores the answered row in the connection's
 * state. fieldOf, read and put map columns onto dotted JSON paths.
 */
package WelraBex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs statements against the API, each exchange through a reader chain from
 * MetadataUtils.buildReader. A SELECT reads the table's collection and keeps the rows that match
 * its WHERE; a write sends one record and keeps the answered row in the connection's state.
 */
public class QueryExecutor {
    private final Connection connection;
    private final SessionConfig session;

    /**
     * Package-private; each Connection makes its own, and the session is used to build every
     * reader chain.
     */
    QueryExecutor(Connection connection, SessionConfig session) {
        this.connection = connection;
        this.session = session;
    }

    /**
     * @param maxRows the most rows to give, or 0 for all
     */
    public RowCursor executeQuery(QueryDefinition definition, ExecutionOptions options, int maxRows) throws Exception {
        ParsedQuery query = definition.getTarget().getQuery();
        Map<String, String> table = definition.getTable();
        String title = table.get("title");
        List<ColumnDescriptor> columns = new ArrayList<>();
        for (ColumnDescriptor.ColumnDescriptorBuilder builder
                : MetadataUtils.listColumns(title, "SELECT * FROM " + title, connection)) {
            ColumnDescriptor column = builder.build();
            // Dropped columns are unknown to find, so naming a pseudo-column in SELECT, WHERE or
            // SET throws.
            if (!column.isPseudoColumn()) {
                columns.add(column);
            }
        }
        RowCursor cursor = query.getStatementType() == StatementType.SELECT
                ? select(query, table, columns)
                : write(query, table, columns);
        // Only a positive maxRows wraps the cursor; 0 or a negative value returns it unbounded.
        return maxRows > 0 ? new BoundedRowCursor(cursor, maxRows) : cursor;
    }

    private RowCursor select(ParsedQuery query, Map<String, String> table, List<ColumnDescriptor> columns)
            throws Exception {
        // For * the selection is the column list itself; named columns are added in query order,
        // repeats allowed.
        List<ColumnDescriptor> selected = query.getColumns().isEmpty() ? columns : new ArrayList<>();
        for (String name : query.getColumns()) {
            selected.add(find(columns, name, table));
        }
        String relative = table.get("other:relativexpath");
        // For example, a/b/contacts gives contacts; a path with no slash is used whole.
        String listKey = lastStep(relative);
        JSONObject answer = new JSONObject(MetadataUtils.buildReader(session, AccessMode.READ, null)
                .exchange("GET", resourcePath(table), Map.of(), null));
        // optJSONArray gives null when the key is missing or is not an array; the answer's
        // message, if present, then becomes the error.
        JSONArray records = answer.optJSONArray(listKey);
        if (records == null) {
            throw new DriverException(answer.optString("message", "The API's answer holds no " + listKey));
        }
        ColumnInfo[] infos = new ColumnInfo[selected.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new ColumnInfo(i, selected.get(i).getName());
        }
        List<Object[]> rows = new ArrayList<>();
        for (int r = 0; r < records.length(); r++) {
            JSONObject record = records.getJSONObject(r);
            boolean match = true;
            for (Map.Entry<String, Object> condition : query.getConditions().entrySet()) {
                // Values are compared as text, so JSON 5 matches '5' and a missing field matches
                // ''. An unknown WHERE column throws only when at least one record arrives.
                Object value = read(record, fieldOf(find(columns, condition.getKey(), table), relative));
                match &= text(value).equals(String.valueOf(condition.getValue()));
            }
            if (match) {
                Object[] values = new Object[infos.length];
                for (int i = 0; i < values.length; i++) {
                    // Projected values stay as their JSON types, such as String, Number or
                    // JSONObject.
                    values[i] = read(record, fieldOf(selected.get(i), relative));
                }
                rows.add(values);
            }
        }
        return new ListRowCursor(infos, rows);
    }

    /**
     * INSERT posts the record, UPDATE puts it to path/{id}, DELETE deletes path/{id}, and UPSERT
     * updates when it names an Id and inserts otherwise.
     */
    private RowCursor write(ParsedQuery query, Map<String, String> table, List<ColumnDescriptor> columns)
            throws Exception {
        StatementType type = query.getStatementType();
        boolean byWhere = type == StatementType.UPDATE || type == StatementType.DELETE;
        // UPDATE and DELETE take the Id from WHERE, INSERT and UPSERT from the assigned values,
        // with the name matched ignoring case.
        Object id = valueOf(byWhere ? query.getConditions() : query.getAssignments(), "Id");
        if (type == StatementType.UPSERT) {
            // An UPSERT with an Id becomes a PUT to path/{id}; without one it becomes a POST.
            type = id == null ? StatementType.INSERT : StatementType.UPDATE;
        }
        String flag = type == StatementType.INSERT ? "other:isInsertable"
                : type == StatementType.UPDATE ? "other:isUpdateable" : "other:isDeletable";
        // A missing flag counts as false, which rejects the write.
        if (!Strings.toBoolean(table.get(flag), false)) {
            throw new DriverException(table.get("title") + " does not allow " + type);
        }
        if (type != StatementType.INSERT && id == null) {
            throw new DriverException(type + " on " + table.get("title") + " needs WHERE Id = value");
        }
        // For example, resource contacts with Id 12 gives contacts/12.
        String path = resourcePath(table) + (type == StatementType.INSERT ? "" : "/" + id);
        ResultStream reader = MetadataUtils.buildReader(session, AccessMode.WRITE, null);
        ResultRow row = RowFactory.create();
        if (type == StatementType.DELETE) {
            reader.exchange("DELETE", path, Map.of(), null);
            // The DELETE answer is ignored; the state row holds only the Id.
            row.set("Id", id.toString());
        } else {
            String relative = table.get("other:relativexpath");
            // The record is wrapped under this key, for example {"contact": {...}}, and the answer
            // must hold the same key or getJSONObject throws.
            String recordKey = lastStep(table.get("other:singlerelativexpath"));
            JSONObject fields = new JSONObject();
            for (Map.Entry<String, Object> assignment : query.getAssignments().entrySet()) {
                // Id goes in the path, not the body.
                if (!assignment.getKey().equalsIgnoreCase("Id")) {
                    put(fields, fieldOf(find(columns, assignment.getKey(), table), relative), assignment.getValue());
                }
            }
            String answer = reader.exchange(type == StatementType.INSERT ? "POST" : "PUT", path, Map.of(),
                    new JSONObject().put(recordKey, fields).toString());
            JSONObject record = new JSONObject(answer).getJSONObject(recordKey);
            for (ColumnDescriptor column : columns) {
                // Every non-pseudo column is stored as text, with '' for an absent field.
                row.set(column.getName(), text(read(record, fieldOf(column, relative))));
            }
        }
        // Replaces the previous write's rows; callers read them through getState().getRows().
        connection.getState().setRows(List.of(row));
        // Writes return an empty cursor; their result lives in the connection state.
        return new ListRowCursor(new ColumnInfo[0], List.of());
    }

    /**
     * The first path of other:get, else other:resourceName.
     */
    private static String resourcePath(Map<String, String> table) {
        String get = table.get("other:get");
        // For example, "a, b" gives a.
        return get == null ? table.get("other:resourceName") : get.split(",")[0].trim();
    }

    private static String lastStep(String xPath) {
        return xPath.substring(xPath.lastIndexOf('/') + 1);
    }

    /**
     * A column's JSON field: its internal name, else its xPath less the table's relativexpath,
     * else its name. A dotted field is nested.
     */
    private static String fieldOf(ColumnDescriptor column, String relativeXPath) {
        if (!Strings.isEmpty(column.getInternalName())) {
            return column.getInternalName();
        }
        String xPath = column.getProperties().get("other:xPath");
        if (Strings.isEmpty(xPath)) {
            return column.getName();
        }
        if (xPath.startsWith(relativeXPath + "/")) {
            // Keeps the leading slash, which the next line drops; an xPath outside the table's
            // path keeps its full text.
            xPath = xPath.substring(relativeXPath.length());
        }
        // For example, relativexpath /r/contacts and xPath /r/contacts/fieldValues/value give
        // fieldValues.value.
        return xPath.substring(1).replace('/', '.');
    }

    private static ColumnDescriptor find(List<ColumnDescriptor> columns, String name, Map<String, String> table)
            throws DriverException {
        for (ColumnDescriptor column : columns) {
            // The first column whose name matches ignoring case wins.
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        throw new DriverException("Unknown column " + name + " in " + table.get("title"));
    }

    private static Object valueOf(Map<String, Object> values, String name) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * A field of the record, each step by its exact name, else by the name that equals it ignoring case.
     */
    private static Object read(JSONObject record, String field) {
        Object value = record;
        for (String step : field.split("\\.")) {
            // Returns null when the path runs through a value that is not an object, such as a.b
            // where a is a string.
            if (!(value instanceof JSONObject)) {
                return null;
            }
            JSONObject object = (JSONObject) value;
            // An exact key is preferred; otherwise the first key equal ignoring case, in whatever
            // order keySet gives; with no match opt returns null.
            value = object.has(step) ? object.opt(step) : object.opt(object.keySet().stream()
                    .filter(step::equalsIgnoreCase).findFirst().orElse(step));
        }
        // JSON null becomes Java null, which text turns into ''.
        return value == JSONObject.NULL ? null : value;
    }

    private static void put(JSONObject record, String field, Object value) {
        String[] steps = field.split("\\.");
        JSONObject target = record;
        for (int i = 0; i < steps.length - 1; i++) {
            // Creates missing intermediate objects and replaces any value at that key that is not
            // an object.
            if (target.optJSONObject(steps[i]) == null) {
                target.put(steps[i], new JSONObject());
            }
            target = target.getJSONObject(steps[i]);
        }
        // JSONObject.put with null would remove the key, so JSONObject.NULL is stored to send an
        // explicit JSON null.
        target.put(steps[steps.length - 1], value == null ? JSONObject.NULL : value);
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
