/*
 * Checks MetadataUtils.listColumns and describeColumn against the bundled Contacts, Scores and
 * DealActivities scripts. listColumns yields one builder per attr element of a table's script, and
 * the helper builds these and picks one by name. describeColumn appends a row to a PropertyBag
 * that holds the connection. The tests pin which flags and other: properties carry through, that
 * inputs become pseudo columns, and that unknown nullability and size stay out of the row.
 */
package WelraBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ColumnsTest {
    private final Connection connection = new Connection(new SessionConfig(Map.of()));

    /**
     * Builds every builder anew on each call and takes the first exact name match. get() throws
     * when nothing matches, which fails the test.
     */
    private ColumnDescriptor column(List<ColumnDescriptor.ColumnDescriptorBuilder> columns, String name) {
        return columns.stream().map(ColumnDescriptor.ColumnDescriptorBuilder::build)
                .filter(c -> c.getName().equals(name)).findFirst().get();
    }

    @Test
    void listsEachColumnOfTheTablesScript() throws Exception {
        List<ColumnDescriptor.ColumnDescriptorBuilder> columns =
                MetadataUtils.listColumns("Contacts", "SELECT * FROM Contacts", connection);
        String script = ActiveCampaignSchemas.getActiveCampaign().getSetting("CONTACTSINTERNAL.RSD");
        // split gives one more piece than there are "<attr " separators, hence the minus one. For
        // example, a script with 3 attrs splits into 4 pieces and expects 3 columns.
        assertEquals(script.split("<attr ").length - 1, columns.size());
        ColumnDescriptor id = column(columns, "Id");
        assertTrue(id.isKey());
        assertTrue(id.isReadOnly());
        ColumnDescriptor email = column(columns, "Email");
        assertFalse(email.isKey());
        assertTrue(email.isRequiredOverride());
        // Script properties keep their other: prefix as the map key.
        assertEquals("email:=", email.getProperties().get("other:filtername"));
        assertEquals("/email", email.getProperties().get("other:xPath"));
        assertEquals(connection.getSchema(), email.getSchema());
        assertEquals(connection.getCatalog(), email.getCatalog());
        assertEquals("Contacts", email.getTable());
        // Id's path here differs from the Contacts paths, so each table's paths come from its own
        // script.
        assertEquals("/json/scores/id", column(MetadataUtils.listColumns("Scores", "SELECT * FROM Scores", connection), "Id")
                .getProperties().get("other:xPath"));
    }

    @Test
    void inputsBecomePseudoColumnsWithTheirValues() throws Exception {
        // The overload that takes catalog and schema; the schema given here, not the connection's,
        // ends up on each column.
        List<ColumnDescriptor.ColumnDescriptorBuilder> columns =
                MetadataUtils.listColumns("cat", "sch", "DealActivities", "SELECT * FROM DealActivities", connection);
        ColumnDescriptor exclude = column(columns, "Exclude");
        assertTrue(exclude.isPseudoColumn());
        assertEquals("email", exclude.getValues());
        assertEquals("sch", exclude.getSchema());
        assertFalse(column(columns, "Id").isPseudoColumn());
    }

    @Test
    void emptyQueryOrUnknownTableGivesNoColumns() throws Exception {
        assertTrue(MetadataUtils.listColumns("Contacts", "", connection).isEmpty());
        // Neither an empty query nor an unknown table throws; both give an empty list.
        assertTrue(MetadataUtils.listColumns("Nope", "SELECT * FROM Nope", connection).isEmpty());
    }

    @Test
    void describeLeavesOutUnknownNullabilityAndSize() throws Exception {
        PropertyBag bag = new PropertyBag();
        bag.put("connection", connection);
        ColumnDescriptor email = column(MetadataUtils.listColumns("Contacts", "SELECT * FROM Contacts", connection), "Email");
        MetadataUtils.describeColumn(email, bag, "Contacts");
        Map<String, Object> row = bag.getRows().get(0);
        assertEquals("Contacts", row.get("TableName"));
        assertEquals("Email", row.get("ColumnName"));
        // Flags land in the row as the text "true" or "false".
        assertEquals("true", row.get("IsRequired"));
        assertEquals("false", row.get("IsKey"));
        assertEquals("email:=", row.get("other:filtername"));
        assertFalse(row.containsKey("IsNullable"));
        assertFalse(row.containsKey("ColumnSize"));
    }

    @Test
    void describeWritesKnownValuesAndOwnPropertiesLast() throws Exception {
        PropertyBag bag = new PropertyBag();
        bag.put("connection", connection);
        ColumnDescriptor column = new ColumnDescriptor.ColumnDescriptorBuilder().name("Size").columnSize(12)
                .nullable(false).description("fixed").property("Description", "own").build();
        MetadataUtils.describeColumn(column, bag, "T");
        Map<String, Object> row = bag.getRows().get(0);
        assertEquals("12", row.get("ColumnSize"));
        assertEquals("false", row.get("IsNullable"));
        // The own property wins over the description() value, since own properties are written
        // last.
        assertEquals("own", row.get("Description"));
        assertEquals(connection.getCatalog(), row.get("BaseCatalogName"));
    }
}
