/*
 * Finds the definition of the table a parsed query names: each provider entry becomes a map of its
 * name/value pairs, and the first map whose title equals the name, ignoring case, is returned. An
 * unknown name ends in a DriverException.
 */
package WelraBex;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the table that a query names among the provider's tables and views, ignoring case.
 */
public class QueryResolver implements QueryDefinition {
    private final QueryTarget target;

    public QueryResolver(Connection connection, QueryTarget target) {
        this.target = target;
    }

    @Override
    public QueryTarget getTarget() {
        return target;
    }

    @Override
    public Map<String, String> getTable() throws DriverException {
        String name = target.getQuery().getTable();
        for (String[] definition : ActiveCampaignSchemas.getActiveCampaign().getTables()) {
            Map<String, String> pairs = new HashMap<>();
            // Starts at 1 to skip the entry's kind. The i + 1 bound drops an unpaired last
            // element, so an entry of 5 elements gives pairs 1–2 and 3–4.
            for (int i = 1; i + 1 < definition.length; i += 2) {
                pairs.put(definition[i], definition[i + 1]);
            }
            if (name.equalsIgnoreCase(pairs.get("title"))) {
                return pairs;
            }
        }
        throw new DriverException("Unknown table: " + name);
    }
}
