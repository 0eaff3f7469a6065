package WelraBex;

import java.util.Map;

/**
 * A statement ready to run: its target and the table that it names.
 */
public interface QueryDefinition {
    /**
     * The parsed statement is in getTarget().getQuery().
     */
    QueryTarget getTarget();

    /**
     * The table's definition from ActiveCampaignSchemas.getTables(), its key/value pairs by key.
     *
     * @throws DriverException when no table or view has that name
     */
    Map<String, String> getTable() throws DriverException;
}
