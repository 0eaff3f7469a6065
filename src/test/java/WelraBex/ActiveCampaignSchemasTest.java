/*
 * Checks the provider's bundled scripts and table list. Scripts are found by file name in any
 * case, a driver name that is not registered yields a provider with no scripts and no tables, and
 * each table entry is a kind followed by name/value pairs.
 */
package WelraBex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ActiveCampaignSchemasTest {
    @Test
    void servesScriptsByFileNameIgnoringCase() throws Exception {
        ActiveCampaignSchemas schemas = ActiveCampaignSchemas.getActiveCampaign();
        assertTrue(schemas.getSetting("contactsinternal.rsd").contains("<rsb:info title=\"Contacts\""));
        assertTrue(schemas.hasSetting("Sys_Tables.RSD"));
        // Pins the script count at 30, so adding or removing a bundled script means changing this
        // number.
        assertEquals(30, schemas.getSettingNames().length);
        // Empty and null names both give null rather than throwing.
        assertNull(schemas.getSetting(""));
        assertNull(schemas.getSetting(null));
        assertFalse(schemas.hasSetting("nothing.rsd"));
    }

    @Test
    void unregisteredDriverHasNothing() throws Exception {
        assertTrue(ActiveCampaignSchemas.isRegistered("activecampaign"));
        assertFalse(ActiveCampaignSchemas.isRegistered("other"));
        ActiveCampaignSchemas other = ActiveCampaignSchemas.forDriver("other");
        assertEquals(0, other.getSettingNames().length);
        assertTrue(other.getTables().isEmpty());
    }

    @Test
    void listsTablesAndViews() throws Exception {
        List<String[]> tables = ActiveCampaignSchemas.forDriver("ACTIVECAMPAIGN").getTables();
        assertEquals(22, tables.size());
        for (String[] table : tables) {
            assertTrue(table[0].equals("TABLE") || table[0].equals("VIEW"));
            // An odd length means the kind at index 0 is followed by whole name/value pairs, which
            // is the layout QueryResolver.getTable reads.
            assertEquals(1, table.length % 2);
            assertEquals("title", table[1]);
        }
        // get() throws when no entry is titled Campaigns, so a missing Campaigns also fails here.
        assertEquals("VIEW", tables.stream().filter(t -> t[2].equals("Campaigns")).findFirst().get()[0]);
    }
}
