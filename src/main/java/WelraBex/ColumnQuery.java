package WelraBex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the column metadata of the table that a query names from the table's script: one row for
 * each attr ("info:type" data) and each input ("info:type" input) of its rsb:info.
 */
public class ColumnQuery {
    // The scripts are not well-formed XML: attribute values hold a raw '<' and the prefixes are
    // never declared, so the tags are read with a pattern.
    private static final Pattern TAG = Pattern.compile("<(attr|input)((?:\\s+[\\w:#]+=\"[^\"]*\")*)\\s*/?>");
    /**
     * This reads the name="value" pairs of TAG's second group. A value cannot hold '"'. For
     * example, ` name="Email" xs:type="string"` gives (name, Email) and (xs:type, string).
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:#]+)=\"([^\"]*)\"");

    private final Connection connection;

    /**
     * @param options options of the execution, or null; none apply to reading a script
     */
    public ColumnQuery(Connection connection, ExecutionOptions options) {
        this.connection = connection;
    }

    public QueryDefinition prepare(String query) throws DriverException {
        // Parse errors surface here as DriverException.
        return new QueryResolver(connection, new QueryTarget(ParsedQuery.parse(query), 1));
    }

    public ResultRow[] execute(QueryDefinition definition) throws DriverException {
        // This throws DriverException when no table or view has the query's name.
        Map<String, String> table = definition.getTable();
        // Internal tables keep their script under the name with INTERNAL added.
        String key = table.get("title").toUpperCase()
                + (Strings.toBoolean(table.get("other:isinternal"), false) ? "INTERNAL" : "") + ".RSD";
        String script = ActiveCampaignSchemas.getActiveCampaign().getSetting(key);
        if (script == null) {
            throw new DriverException("No script for table " + table.get("title"));
        }
        List<ResultRow> rows = new ArrayList<>();
        Matcher tag = TAG.matcher(script);
        // Rows follow the order of the tags in the script. Both self-closing and open tags match.
        while (tag.find()) {
            ResultRow row = RowFactory.create();
            row.set("info:type", tag.group(1).equals("attr") ? "data" : "input");
            Matcher attribute = ATTRIBUTE.matcher(tag.group(2));
            while (attribute.find()) {
                row.set(infoName(attribute.group(1)), attribute.group(2));
            }
            rows.add(row);
        }
        return rows.toArray(new ResultRow[0]);
    }

    /**
     * For example, "xs:type" gives "info:datatype", "other:xPath" stays as it is, and "columnsize"
     * gives "info:columnsize".
     */
    private static String infoName(String attribute) {
        switch (attribute) {
            case "name":
                return "info:name";
            case "xs:type":
                return "info:datatype";
            case "desc":
                return "info:description";
            case "readonly":
                return "info:isreadonly";
            case "key":
                return "info:iskey";
            default:
                return attribute.startsWith("other:") ? attribute : "info:" + attribute;
        }
    }
}
