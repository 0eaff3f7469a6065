/*
 * Runs the driver end to end against the API address in args[0] with the key in args[1]. It prints
 * how many tables and scripts are bundled, inserts a contact through a parameterized statement and
 * lists the contacts, and describes the first Contacts column into a PropertyBag. It then sends a
 * plain GET through a reader chain. One SessionConfig feeds both the Connection and the reader
 * chain, so every exchange uses the same address and key.
 */
import java.util.List;
import java.util.Map;

import WelraBex.AccessMode;
import WelraBex.ActiveCampaignSchemas;
import WelraBex.ColumnDescriptor;
import WelraBex.ConfigKey;
import WelraBex.Connection;
import WelraBex.MetadataUtils;
import WelraBex.ParsedQuery;
import WelraBex.PropertyBag;
import WelraBex.ResultRow;
import WelraBex.SessionConfig;

/**
 * Shows each job once against the API at args[0] with the key args[1].
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Map.of rejects null values, so both arguments must be given; a missing argument fails at
        // the array access first.
        SessionConfig session = new SessionConfig(Map.of(ConfigKey.URL, args[0], ConfigKey.APIKey, args[1]));
        Connection connection = new Connection(session);

        ActiveCampaignSchemas schemas = ActiveCampaignSchemas.getActiveCampaign();
        System.out.println("Tables and views: " + schemas.getTables().size());
        String[] names = schemas.getSettingNames();
        // names[0] throws when no scripts are bundled.
        System.out.println("One of " + names.length + " scripts: " + names[0]
                + " (" + schemas.getSetting(names[0]).length() + " characters)");

        // The two trailing arguments fill the two '?' in order; a count that differs makes parse
        // throw a DriverException.
        ResultRow[] inserted = MetadataUtils.runQuery(ParsedQuery.parse(
                "INSERT INTO Contacts (Email, FirstName) VALUES (?, ?)", "ada@example.com", "Ada"), connection);
        System.out.println("Inserted contact Id " + inserted[0].get("Id"));
        for (ResultRow row : MetadataUtils.runQuery("SELECT Id, Email, FirstName FROM Contacts", connection)) {
            System.out.println("Contact " + row.get("Id") + ": " + row.get("Email") + ", " + row.get("FirstName"));
        }

        List<ColumnDescriptor.ColumnDescriptorBuilder> columns =
                MetadataUtils.listColumns("Contacts", "SELECT * FROM Contacts", connection);
        System.out.println("Contacts columns: " + columns.size());
        PropertyBag bag = new PropertyBag();
        bag.put("connection", connection);
        MetadataUtils.describeColumn(columns.get(0).build(), bag, "Contacts");
        // getRows holds only committed rows, so get(0) throws unless describeColumn committed at
        // least one.
        Map<String, Object> described = bag.getRows().get(0);
        System.out.println("First column: " + described.get("ColumnName") + ", IsKey " + described.get("IsKey"));

        String answer = MetadataUtils.buildReader(session, AccessMode.READ, null).exchange("GET", "contacts", Map.of(), null);
        System.out.println("GET contacts through the reader chain: " + answer);
    }
}
