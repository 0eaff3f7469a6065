/*
 * Runs SQL statements end to end through MetadataUtils.runQuery against an ApiStub started fresh
 * for each test, so records and ids start over every time. ParsedQuery.parse binds the parameters.
 * Rows come back as ResultRow objects holding text, and a write returns the record it touched as
 * its first row. The tests pin what a later SELECT sees after each kind of write and which
 * statements end in a DriverException.
 */
package WelraBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import activecampaign.ApiStub;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RunQueryTest {
    private ApiStub api;
    private SessionConfig session;
    private Connection connection;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port. The same key goes to the ApiStub and to the
        // session, so requests are authorized.
        api = new ApiStub(0, "key");
        session = new SessionConfig(Map.of(ConfigKey.URL, api.getUrl(), ConfigKey.APIKey, "key"));
        connection = new Connection(session);
    }

    @AfterEach
    void stop() {
        api.stop();
    }

    private ResultRow insert(String email, String firstName) throws Exception {
        return MetadataUtils.runQuery(ParsedQuery.parse(
                "INSERT INTO Contacts (Email, FirstName) VALUES (?, ?)", email, firstName), connection)[0];
    }

    @Test
    void insertedContactsComeBackAsTextRows() throws Exception {
        ResultRow created = insert("a@example.com", "Ann");
        // Ids are text and start at 1 because each test gets a new ApiStub.
        assertEquals("1", created.get("Id"));
        assertEquals("a@example.com", created.get("Email"));
        insert("b@example.com", "Bob");

        ResultRow[] rows = MetadataUtils.runQuery("SELECT * FROM Contacts", connection);
        assertEquals(2, rows.length);
        assertEquals("Ann", rows[0].get("FirstName"));
        // A column the record never set reads as an empty string.
        assertEquals("", rows[0].get("Phone"));
        ResultRow[] bob = MetadataUtils.runQuery(ParsedQuery.parse(
                "SELECT Id, Email FROM Contacts WHERE FirstName = ? AND Id = '2'", "Bob"), connection);
        assertEquals(1, bob.length);
        assertEquals("b@example.com", bob[0].get("Email"));
        // A column left out of the select list gives null, which tells it apart from an empty
        // value.
        assertEquals(null, bob[0].get("FirstName"));
    }

    @Test
    void updateUpsertAndDeleteChangeWhatALaterSelectSees() throws Exception {
        insert("a@example.com", "Ann");
        insert("b@example.com", "Bob");
        ResultRow updated = MetadataUtils.runQuery(ParsedQuery.parse(
                "UPDATE Contacts SET Phone = ?, LastName = 'O''Neil' WHERE Id = ?", "555", 1), connection)[0];
        assertEquals("O'Neil", updated.get("LastName"));
        // With an Id that exists, UPSERT changes that record. The next UPSERT has no Id and
        // creates contact 3.
        MetadataUtils.runQuery("UPSERT INTO Contacts (Id, FirstName) VALUES ('2', 'Rob')", connection);
        MetadataUtils.runQuery("UPSERT INTO Contacts (Email) VALUES ('c@example.com')", connection);
        assertEquals("1", MetadataUtils.runQuery("DELETE FROM Contacts WHERE Id = 1", connection)[0].get("Id"));

        ResultRow[] rows = MetadataUtils.runQuery("SELECT Id, FirstName FROM Contacts", connection);
        // Ann is deleted, Bob is now Rob, and the upserted contact comes third, so rows follow
        // creation order.
        assertEquals(2, rows.length);
        assertEquals("Rob", rows[0].get("FirstName"));
        assertEquals("3", rows[1].get("Id"));
    }

    @Test
    void columnWithoutPathReadsTheFieldIgnoringCase() throws Exception {
        // Posts through the write reader chain to add an automation whose field names are all
        // lowercase.
        MetadataUtils.buildReader(session, AccessMode.WRITE, null).exchange("POST", "automations",
                Map.of(), "{\"automation\":{\"name\":\"Welcome\",\"status\":\"1\",\"userid\":\"3\"}}");
        ResultRow[] rows = MetadataUtils.runQuery(
                "SELECT Id, Name, UserId FROM Automations WHERE Status = '1'", connection);
        assertEquals(1, rows.length);
        assertEquals("1|Welcome|3", rows[0].get("Id") + "|" + rows[0].get("Name") + "|" + rows[0].get("UserId"));
    }

    @Test
    void refusedStatementsEndInDriverException() throws Exception {
        assertThrows(DriverException.class, () -> MetadataUtils.runQuery(
                "INSERT INTO Campaigns (Name) VALUES ('x')", connection));
        // No contact has Id 99, so the update is refused.
        assertThrows(DriverException.class, () -> MetadataUtils.runQuery(
                "UPDATE Contacts SET Phone = '1' WHERE Id = 99", connection));
        assertThrows(DriverException.class, () -> MetadataUtils.runQuery("SELECT * FROM Nowhere", connection));
        assertThrows(DriverException.class, () -> MetadataUtils.runQuery("SELECT Nope FROM Contacts", connection));
        assertThrows(DriverException.class, () -> MetadataUtils.runQuery("DELETE FROM Contacts", connection));
        // A placeholder without a value, or more values than placeholders, fails in parsing,
        // before any request is sent.
        assertThrows(DriverException.class, () -> ParsedQuery.parse("SELECT * FROM Contacts WHERE Id = ?"));
        assertThrows(DriverException.class, () -> ParsedQuery.parse("INSERT INTO Contacts (Email) VALUES (?)", 1, 2));
    }

    @Test
    void answerWithoutTheListCarriesTheApisMessage() {
        Connection wrongKey = new Connection(new SessionConfig(Map.of(ConfigKey.URL, api.getUrl(), ConfigKey.APIKey, "bad")));
        DriverException e = assertThrows(DriverException.class,
                () -> MetadataUtils.runQuery("SELECT * FROM Contacts", wrongKey));
        assertTrue(e.getMessage().contains("not authorized"));
    }

    @Test
    void limitBoundsTheRows() throws Exception {
        insert("a@example.com", "Ann");
        insert("b@example.com", "Bob");
        QueryDefinition all = new QueryResolver(connection, new QueryTarget(ParsedQuery.parse("SELECT * FROM Contacts"), 1));
        // Executes with a limit of 1, so only one of the two contacts comes back.
        RowCursor cursor = connection.getExecutor().executeQuery(all, new ExecutionOptions(), 1);
        assertEquals(1, cursor.size());
        assertTrue(cursor.next());
        assertFalse(cursor.next());
    }
}
